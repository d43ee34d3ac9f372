// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): called members only.
// show() starts the share screen for a result, carrying the link; the outcome is the screen's.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only for link content, with no SDK check that a share dialog can open.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
