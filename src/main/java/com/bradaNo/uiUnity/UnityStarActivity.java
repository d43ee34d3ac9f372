/*
 * Draws a row of five stars as a View and tracks a rating from 0 to 5 that follows a finger
 * dragged across it. initStars sizes the stars from the display, loads an outline drawable, and
 * turns a filled-star drawable into a bitmap used as fillPaint's shader, so any rectangle drawn
 * with fillPaint shows the filled star through it. onTouchEvent maps the touch x to a value and
 * passes it to setPointStarMark, which rounds it, notifies the listener and redraws. onDraw paints
 * every outline and then fills whole and partial stars up to the value.
 */
package com.bradaNo.uiUnity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sdklib.core.common.base.AppContext;
import com.sdklib.core.common.base.ResourceIds;
import com.sdklib.core.common.base.promo.module.util.ResourceLoader;

public class UnityStarActivity extends View {
    /**
     * Horizontal gap between stars in pixels, set from the display in initStars.
     */
    private int starSpacing = 0;
    public interface OnStarChangeListener {
        void onStarChanged(float pointValue);
    }
    private int starCount=5;
    private int starSize;
    private Drawable starDrawable;
    private Paint fillPaint;
    private Bitmap starBitmap;
    private OnStarChangeListener changeListener;
    /**
     * When true, setPointStarMark rounds up to a whole star instead of to tenths.
     */
    private boolean integerMarkOnly = false;
    private float pointValue = 0f;

    public UnityStarActivity(Context context) {
        super(context);
        initStars(context);
    }

    public UnityStarActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStars(context);
    }

    public UnityStarActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStars(context);
    }

    /**
     * Sizes depend on orientation: portrait 1080 wide gives spacing 43 and star 108; landscape
     * 1920 wide gives spacing 54 and star 128. starSize is set before toBitmap runs, because
     * toBitmap uses it for the bitmap's dimensions.
     */
    private void initStars(Context context){
        setClickable(true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        if(width < height){
            starSpacing = width/25;
            starSize= width/10;
        }else{
            starSpacing = width/35;
            starSize= width/15;
        }
        starCount = 5;
        starDrawable = ResourceLoader.getInstance(AppContext.getContext()).getScaledDrawable(ResourceIds.Drawables.star, 2.0f);
        starBitmap = toBitmap(ResourceLoader.getInstance(AppContext.getContext()).getScaledDrawable(ResourceIds.Drawables.starFill, 2.0f));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // A shader is positioned in the canvas's local coordinates, so a rect at 0..starSize shows
        // one filled star; onDraw translates the canvas to move the shader to later slots. CLAMP
        // extends the edge pixels past starSize.
        fillPaint.setShader(new BitmapShader(starBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));


    }


    public void setPointIntegerMark(boolean needPointInteger){
        integerMarkOnly = needPointInteger;

    }
    public void setPointStarMark(float pointValueIn){
        if(integerMarkOnly){
            // Rounds up: 2.1 becomes 3 and 0.01 becomes 1.
            pointValue = (int)Math.ceil(pointValueIn);
        }else{
            // keep one decimal place
            int tenthsMarkPoint = Math.round(pointValueIn*10);
            pointValue = tenthsMarkPoint/10.0f;
        }

        // Called on every set, including each touch move, even when the value has not changed.
        if(changeListener != null){
            changeListener.onStarChanged(pointValue);
        }
        invalidate();
    }
    public float getPointStarMark(){
        return pointValue;
    }



    public void setOnStarChangeListener(OnStarChangeListener listener) {
        changeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs. With star 108 and spacing 43 the width is
        // 108*5+43*4=712 and the height is 108.
        setMeasuredDimension(starSize * starCount + starSpacing * (starCount-1), starSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.starBitmap == null || this.starDrawable==null) return;
        for(int n =0;n<starCount;n++){
            // Star n starts at n*(starSize+starSpacing), matching the translate step used for the
            // fills.
            this.starDrawable.setBounds(n*(starSize+starSpacing),0,n*(starSize+starSpacing) + starSize,starSize);
            this.starDrawable.draw(canvas);
        }
        // Values of exactly 1 or below go to the else branch, which fills only the first star.
        if(pointValue >1){
            canvas.drawRect(0,0,starSize,starSize, fillPaint);
            // Whole value, for example 3: the first star is filled here, and the loop runs for n=1
            // and 2, translating twice, giving three full stars.
            if (pointValue-(int)pointValue == 0){
                for(int n=1;n<pointValue;n++){
                    canvas.translate(starSize+starSpacing,0);
                    canvas.drawRect(0,0,starSize,starSize, fillPaint);
                }
            }else{
                // Fractional value, for example 3.4: the loop runs while n<2.4, filling stars 2
                // and 3; star 4 then gets 0.4 of its width.
                for(int n=1;n<pointValue-1;n++){
                    canvas.translate(starSize+starSpacing,0);
                    canvas.drawRect(0,0,starSize,starSize, fillPaint);
                }
                // partially filled last star
                canvas.translate(starSize+starSpacing,0);
                canvas.drawRect(0,0,starSize*(Math.round((pointValue-(int)pointValue)*10)*1.0f/10),starSize, fillPaint);
            }

        }else {
            // 0 draws nothing, 0.5 fills the left half of the first star, and 1 fills it
            // completely.
            canvas.drawRect(0, 0, starSize * pointValue, starSize, fillPaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int touchXPosition = (int)event.getX();
        if(touchXPosition<0) touchXPosition = 0;
        if(touchXPosition > getMeasuredWidth()) touchXPosition = getMeasuredWidth();


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Maps x linearly across the whole measured width, spacing included, onto 0 to 5.
                // With width 712, x=356 gives 356/142.4=2.5; the clamping above keeps the value
                // within 0 to 5.
                float touchPointValue = (touchXPosition)*1.0f/((getMeasuredWidth()*1.0f)/starCount);
                setPointStarMark(touchPointValue);
                break;
            case MotionEvent.ACTION_MOVE:
                float touchPointValueMove = (touchXPosition)*1.0f/((getMeasuredWidth()*1.0f)/starCount);
                setPointStarMark(touchPointValueMove);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger keeps the last value set by down or move.
                break;

            default:
                break;
        }
        invalidate();

        // setClickable(true) in initStars makes the base View claim the gesture, so move events
        // keep arriving after the down event.
        return super.onTouchEvent(event);

    }

    private Bitmap toBitmap(Drawable d) {
        if (d == null) return null;

        // The filled-star drawable is drawn into a starSize square, so the shader bitmap matches
        // one star slot exactly.
        Bitmap bmp = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, starSize, starSize);
        d.draw(canvas);
        return bmp;
    }


}
