/*
 * Constant asset file names in a nested class. The close and share images come in landscape and
 * portrait forms, and the star comes in a plain and a filled form.
 */
package com.sdklib.core.common.base;

/**
 * Names of the images shipped in the library's assets; ResourceLoader opens them by these names.
 */
public class ResourceIds {
    public static class Drawables {
        public static final String background = "background.png";
        public static final String closeLandscape = "closeLandscape.png";
        public static final String shareLandscape = "shareLandscape.png";
        public static final String closePortrait = "closePortrait.png";
        public static final String sharePortrait = "sharePortrait.png";
        public static final String closeIcon = "closeIcon.png";
        public static final String star = "star.png";
        public static final String starFill = "starFill.png";
    }
}
