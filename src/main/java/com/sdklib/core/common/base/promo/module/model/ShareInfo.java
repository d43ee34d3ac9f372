/*
 * All fields are fixed at construction except status, which starts at 0 and is the only one that
 * changes.
 */
package com.sdklib.core.common.base.promo.module.model;

/**
 * One promoted game: its image, how it is shown (1 full screen, 2 panel) and the store package it
 * leads to. Status 1 means it has been shown.
 */
public class ShareInfo {
    private final int id;
    private final int showType;
    private final String packageName;
    private final String imageUrl;
    private final String actionCode;
    private int status = 0;

    public ShareInfo(int id, int showType, String packageName, String imageUrl, String actionCode) {
        this.id = id;
        this.showType = showType;
        this.packageName = packageName;
        this.imageUrl = imageUrl;
        this.actionCode = actionCode;
    }

    public int getId() {
        return id;
    }

    public int getShowType() {
        return showType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getActionCode() {
        return actionCode;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Setting 1 makes BitmapCache skip this promo's image on later loads; any other value lets it
     * load again when not cached.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
