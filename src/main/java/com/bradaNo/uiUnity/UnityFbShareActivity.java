/*
 * Shows a panel with a share image and a close button, and posts a link to this app's Play Store
 * page through the Facebook share dialog when the image is tapped. onCreate registers the share
 * callback first, then builds the layout, then stores the open time in the "isSharedToday"
 * preferences. layoutUi reads the display size to choose a landscape or portrait arrangement, and
 * uses 1.5× images when width plus height is over 2000 pixels. shareLink ignores repeat taps
 * through a static flag that a background thread clears after two seconds. The dialog's result
 * comes back through onActivityResult to callbackManager; success records a second timestamp,
 * sends "1" to Unity and reports a stats event, and success, cancel and error each finish the
 * activity.
 */
package com.bradaNo.uiUnity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sdklib.core.common.base.promo.module.util.ResourceLoader;
import com.sdklib.core.common.base.ResourceIds;
import com.sdklib.core.common.base.stats.StatsReporter;
import com.sdklib.core.common.AppLogger;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bradaNo.UnityApi;
import com.zenbevio.UnityConfig;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityFbShareActivity extends Activity {
    /**
     * Top-level container, created once and kept across layoutUi calls, so a repeat call adds its
     * new panel to the same root.
     */
    private RelativeLayout rootLayout = null;
    private RelativeLayout contentLayout = null;

    /**
     * Replaced with a new instance on every layoutUi call, as is closeButton.
     */
    private RelativeLayout panelLayout = null;
    /**
     * Set only on a repeat layoutUi call, to the panel that contentLayout sat in, so that panel
     * can be taken off rootLayout.
     */
    private ViewGroup parentView;
    private ImageView closeButton;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private ImageView shareButton;
    /**
     * Static, so one flag is shared by every instance of this activity in the process; shareLink
     * sets it and the unlock thread clears it.
     */
    private static boolean clickLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates callbackManager and shareDialog, which shareLink and onActivityResult use, so
        // this runs before any tap or activity result can arrive.
        initShareCallback();
        layoutUi();
        // Records when the panel was opened under "sharetime"; commit writes synchronously and its
        // boolean result is ignored. A successful share is stored separately under
        // "share_suctime".
        SharedPreferences sharedPreferences = getSharedPreferences( "isSharedToday",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("sharetime", System.currentTimeMillis()).commit();
    }

    /**
     * Rebuilds the whole view tree from the current pixel size of the default display, deciding
     * orientation by comparing width with height rather than reading the configuration.
     */
    public void layoutUi(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        getWindow().setBackgroundDrawable(ResourceLoader.getInstance(this).getDrawable(ResourceIds.Drawables.background));
        // A view can have only one parent, so on a repeat call contentLayout is detached from its
        // old panel, shareButton from contentLayout, and the old panel from rootLayout, before
        // they are added again. On the first call it is still null and this is skipped.
        if(contentLayout != null) {
            parentView = (ViewGroup) contentLayout.getParent();
            parentView.removeView(contentLayout);
            contentLayout.removeView(shareButton);
            rootLayout.removeView(parentView);
            shareButton.setImageDrawable(null);
            closeButton.setImageDrawable(null);
        }

        if(rootLayout == null) {
            rootLayout = new RelativeLayout(this);
        }
        //转屏
        Bitmap bm;
        // Landscape branch. For 1920x1080 the panel and content area are 960x540 and centred, the
        // close button has a top margin of 1920/70=27 and a right margin of 1920/80=24, and
        // 1920+1080=3000 is over 2000, so 1.5× images are used.
        if (width > height) {

            RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(backLayoutParams);

            panelLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams panelParams= new RelativeLayout.LayoutParams(width/2, height/2);
            panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            panelLayout.setLayoutParams(panelParams);

            closeButton = new ImageView(this);
            RelativeLayout.LayoutParams closeButtonParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeButtonParams.setMargins(0,width/70,width/80,0);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButton.setLayoutParams(closeButtonParams);
            // The threshold is on the sum of both sides: 1280x720 gives exactly 2000, which is not
            // greater, so it gets the 1.0× image.
            if(width+height>2000) {
                bm = ((BitmapDrawable) ResourceLoader.getInstance(this).getScaledDrawable(ResourceIds.Drawables.closeLandscape, 1.5F)).getBitmap();
            }else{
                bm = ((BitmapDrawable) ResourceLoader.getInstance(this).getScaledDrawable(ResourceIds.Drawables.closeLandscape, 1.0F)).getBitmap();
            }

            closeButton.setImageBitmap(bm);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            // contentLayout and shareButton are created only once and reused on later calls,
            // unlike closeButton and panelLayout.
            if(contentLayout == null) {
                contentLayout = new RelativeLayout(this);
            }
            // Same size as the panel and centred in it, and the share image fills it with
            // MATCH_PARENT.
            RelativeLayout.LayoutParams contentLayoutParams= new RelativeLayout.LayoutParams(width/2, height/2);
            contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.setLayoutParams(contentLayoutParams);

            if(shareButton == null) {
                shareButton = new ImageView(this);
            }
            RelativeLayout.LayoutParams shareButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            shareButton.setLayoutParams(shareButtonParams);
            if (width + height > 2000) {
                bm = ((BitmapDrawable) ResourceLoader.getInstance(this).getScaledDrawable(ResourceIds.Drawables.shareLandscape, 1.5F)).getBitmap();
            } else {
                bm = ((BitmapDrawable) ResourceLoader.getInstance(this).getScaledDrawable(ResourceIds.Drawables.shareLandscape, 1.0F)).getBitmap();
            }

            shareButton.setImageBitmap(bm);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareLink();
                }
            });
            contentLayout.addView(shareButton);

            // Content is added before the close button; a RelativeLayout draws children in the
            // order added, so the close button sits on top of the share image in the corner.
            panelLayout.addView(contentLayout);
            panelLayout.addView(closeButton);//关闭按钮
        }else {
            // Portrait branch: the root wraps its content and the panel is half the screen wide,
            // with height taken from the share image.
            RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(backLayoutParams);

            panelLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams panelParams= new RelativeLayout.LayoutParams(width/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
            panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            panelLayout.setLayoutParams(panelParams);

            closeButton = new ImageView(this);
            // Fixed square close button. For a width of 1080 it is 1080/23=46 px, with a top
            // margin of 54 and a right margin of 18.
            RelativeLayout.LayoutParams closeButtonParams= new RelativeLayout.LayoutParams(width/23,width/23);
            closeButtonParams.setMargins(0,width/20,width/60,0);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButton.setLayoutParams(closeButtonParams);
            if(width+height>2000) {
                bm = ((BitmapDrawable) ResourceLoader.getInstance(this).getScaledDrawable(ResourceIds.Drawables.closePortrait, 1.5F)).getBitmap();
            }else{
                bm = ((BitmapDrawable) ResourceLoader.getInstance(this).getScaledDrawable(ResourceIds.Drawables.closePortrait, 1.0F)).getBitmap();
            }

            closeButton.setImageBitmap(bm);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            if(contentLayout == null) {
                contentLayout = new RelativeLayout(this);
            }
            // Content spans the full panel width and wraps the share image's height.
            RelativeLayout.LayoutParams contentLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.setLayoutParams(contentLayoutParams);

            if(shareButton == null) {
                shareButton = new ImageView(this);
            }
            RelativeLayout.LayoutParams shareButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            shareButton.setLayoutParams(shareButtonParams);
            if (width + height > 2000) {
                bm = ((BitmapDrawable) ResourceLoader.getInstance(this).getScaledDrawable(ResourceIds.Drawables.sharePortrait, 1.5F)).getBitmap();
            } else {
                bm = ((BitmapDrawable) ResourceLoader.getInstance(this).getScaledDrawable(ResourceIds.Drawables.sharePortrait, 1.0F)).getBitmap();
            }

            shareButton.setImageBitmap(bm);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareLink();
                }
            });
            contentLayout.addView(shareButton);

            panelLayout.addView(contentLayout);
            panelLayout.addView(closeButton);//关闭按钮
        }
        // setContentView on a repeat call replaces the previous tree with the rebuilt root.
        rootLayout.addView(panelLayout);//界面
        setContentView(rootLayout);
    }

    /**
     * Binds one callback manager and one share dialog to this activity instance; the callback
     * below only fires once onActivityResult forwards the result.
     */
    private void initShareCallback() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object resultObject) {
                // The callback is registered as a raw FacebookCallback, so the result arrives as
                // Object and is cast to Sharer.Result here.
                Sharer.Result result = (Sharer.Result) resultObject;
                Log.i("Logger", "onSuccess" + result.getPostId());
                SharedPreferences sharedPreferences= getSharedPreferences( "isSharedToday",MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("share_suctime", System.currentTimeMillis()).commit();

                // Tells the Unity object named by UnityApi.handleName that the share worked. Only
                // success sends this; cancel and error send nothing to Unity.
                UnityPlayer.UnitySendMessage(UnityApi.handleName, "handleResult", "1");

                AppLogger.log("上传分享信息，分享");
                // Stats payload with share_type 1; if the put fails, the trace is printed and the
                // report still goes out with an empty object.
                JSONObject params = new JSONObject();
                try {
                    params.put("share_type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reports to the URL from UnityConfig before closing, using this activity as the
                // context.
                StatsReporter.getInstance(UnityFbShareActivity.this).report(UnityConfig.getInstance().getURL_UNITY_FB_SHARE_LOG(),params);
                finish();

            }
            @Override
            public void onCancel() {
                Log.i("Logger", "onCancel");
                // A cancelled share closes the panel without storing a time or notifying Unity.
                finish();


            }
            @Override
            public void onError(FacebookException error) {
                Log.i("Logger", "onError" + error);
                finish();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Logger", "requestCode" + requestCode + "resultCode" + resultCode);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the share dialog, at most once per two-second window across all instances.
     */
    public void shareLink() {
        // A tap while the flag is set does nothing. The flag is set before the dialog opens, so a
        // quick double tap opens only one dialog.
        if(!clickLocked) {
            clickLocked = true;
            // release the click lock after two seconds
            Thread clickUnlockThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        clickLocked = false;
                    }catch (Exception e){
                        AppLogger.logError(e);
                    }
                }
            };
            clickUnlockThread.start();
            // If the dialog cannot show link content, nothing happens and the activity stays open;
            // the lock is still released after two seconds.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // The shared link is the Play Store page for this app's own package name.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))
                        .build();

                shareDialog.show(linkContent);
            }
        }
    }
}
