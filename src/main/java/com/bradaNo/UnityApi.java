/*
 * A single static setting, empty until the game assigns it.
 */
package com.bradaNo;

public class UnityApi {
    /**
     * The Unity game object that receives handleResult messages; the game sets it.
     */
    public static String handleName = "";
}
