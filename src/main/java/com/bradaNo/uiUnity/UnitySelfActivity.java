/*
 * Shows a promotional image for another app, either full screen or as a centred panel, with a
 * close button, and opens that app's Play Store page when the image is tapped. It is driven by the
 * static fields shareInfo and resultListener, which are read when the activity builds its layout,
 * so shareInfo must be set before launch. layoutUi picks the arrangement from shareInfo's show
 * type, 1 or 2; any other value sets no content view and leaves only the window background. The
 * image comes from BitmapCache under the promo's id: when present, the promo's status is set to 1
 * and the entry is removed from the cache, and when absent the activity is finished. Both close
 * and tap report to resultListener with the tag "full".
 */
package com.bradaNo.uiUnity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sdklib.core.common.base.promo.module.cache.BitmapCache;
import com.sdklib.core.common.base.promo.module.model.ShareInfo;
import com.sdklib.core.common.base.promo.module.listener.ActionListener;
import com.sdklib.core.common.base.promo.module.util.ResourceLoader;
import com.sdklib.core.common.base.promo.module.util.ShareUtils;
import com.sdklib.core.common.base.ResourceIds;

public class UnitySelfActivity extends Activity {
    /**
     * Static, shared across instances and read without a null check in layoutUi, so it must hold
     * the promo to show before this activity starts.
     */
    public static ShareInfo shareInfo = null;
    /**
     * Optional; every call through it is guarded by a null check.
     */
    public static ActionListener resultListener = null;
    private Context context = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before layoutUi, which uses it for every view and resource lookup.
        context = this;
        layoutUi();
    }

    private void layoutUi(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        final int width = outMetrics.widthPixels;
        final int height = outMetrics.heightPixels;

        getWindow().setBackgroundDrawable(ResourceLoader.getInstance(context).getDrawable(ResourceIds.Drawables.background));

        // Show type 1: the image fills the whole screen and the close button is placed straight on
        // the root.
        if(shareInfo.getShowType() == 1){

            final RelativeLayout rootLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(backLayoutParams);

            RelativeLayout panelLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams panelParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            panelLayout.setLayoutParams(panelParams);

            // Added to the root after the panel, so it is drawn over the image in the top-right
            // corner.
            ImageView closeButton = new ImageView(this);
            RelativeLayout.LayoutParams closeButtonParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButton.setLayoutParams(closeButtonParams);
            // The close icon is loaded at 2× scale in both show types.
            Bitmap bm = ((BitmapDrawable) ResourceLoader.getInstance(context).getScaledDrawable(ResourceIds.Drawables.closeIcon,2.0f)).getBitmap();
            closeButton.setImageBitmap(bm);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(resultListener != null){
                        // Reports the close before finish.
                        resultListener.onClose("full");
                    }
                    finish();
                }
            });

            ImageView promoImage = new ImageView(context);
            promoImage.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            try {
                // finish below only schedules the close and does not leave this method, so with a
                // missing bitmap the image is set to null and the layout is still built before the
                // activity goes away.
                Bitmap bitmap = BitmapCache.getInstance().getBitmap(shareInfo.getId());
                if (bitmap!=null) {
                    // Status 1 is set only when the bitmap was found.
                    shareInfo.setStatus(1);
                }else{
                    finish();
                }

                promoImage.setImageBitmap(bitmap);
                // In this branch the cache entry is removed whether or not a bitmap was found; in
                // show type 2 it is removed only when found.
                BitmapCache.getInstance().removeBitmap(shareInfo.getId());
                BitmapCache.getInstance().loadBitmaps(null,null);
            }catch (Exception e){
                e.printStackTrace();

            }
            promoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is pinned to the Play Store package. If that app is absent,
                    // startActivity throws ActivityNotFoundException, which is caught.
                    Uri uri = Uri.parse("market://details?id=" + shareInfo.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.setPackage("com.android.vending");
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The listener is told about the click even when the Play Store could not be
                    // opened.
                    if(resultListener != null){
                        // The action code is looked up from the promo id by ShareUtils and passed
                        // along with the "full" tag.
                        String actionCode = ShareUtils.getActionCode(shareInfo.getId());
                        resultListener.onClick( "full",actionCode);
                    }
                }
            });

            panelLayout.addView(promoImage);
            rootLayout.addView(panelLayout);
            rootLayout.addView(closeButton);
            setContentView(rootLayout);

        }else if(shareInfo.getShowType() == 2){

            final RelativeLayout rootLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(backLayoutParams);

            RelativeLayout panelLayout = new RelativeLayout(context);
            // Show type 2: a centred panel at 212/300 of each side. Multiplying before dividing
            // keeps integer precision: 1920x1080 gives 407040/300=1356 by 228960/300=763.
            RelativeLayout.LayoutParams panelParams= new RelativeLayout.LayoutParams(width*212/300, height*212/300);
            panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            panelLayout.setLayoutParams(panelParams);

            ImageView closeButton = new ImageView(this);
            RelativeLayout.LayoutParams closeButtonParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButton.setLayoutParams(closeButtonParams);
            Bitmap bm = ((BitmapDrawable) ResourceLoader.getInstance(context).getScaledDrawable(ResourceIds.Drawables.closeIcon,2.0f)).getBitmap();
            closeButton.setImageBitmap(bm);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(resultListener != null){
                        resultListener.onClose("full");
                    }
                    finish();
                }
            });
            RelativeLayout displayLayout = new RelativeLayout(context);
            // The image area is 2/3 of the screen and centred in the larger panel; for 1920x1080
            // it is 1280x720, leaving a 38-pixel border on each side around it.
            RelativeLayout.LayoutParams displayParams= new RelativeLayout.LayoutParams(width*2/3, height*2/3);
            displayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            displayLayout.setLayoutParams(displayParams);

            ImageView promoImage = new ImageView(context);
            promoImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            try {
                Bitmap bitmap = BitmapCache.getInstance().getBitmap(shareInfo.getId());
                if (bitmap!=null) {
                    shareInfo.setStatus(1);
                    // Removal from the cache happens only when a bitmap was found.
                    BitmapCache.getInstance().removeBitmap(shareInfo.getId());

                }else{
                    finish();
                }
                promoImage.setImageBitmap(bitmap);
                BitmapCache.getInstance().loadBitmaps(null,null);
            }catch (Exception e){
                e.printStackTrace();

            }

            promoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=" + shareInfo.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.setPackage("com.android.vending");
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    if(resultListener != null){
                        String actionCode = ShareUtils.getActionCode(shareInfo.getId());
                        resultListener.onClick( "full",actionCode);
                    }
                }
            });

            displayLayout.addView(promoImage);
            panelLayout.addView(displayLayout);
            // Added after the image area, so the close button draws on top at the panel's
            // top-right corner.
            panelLayout.addView(closeButton);
            rootLayout.addView(panelLayout);
            setContentView(rootLayout);


        }

    }
}
