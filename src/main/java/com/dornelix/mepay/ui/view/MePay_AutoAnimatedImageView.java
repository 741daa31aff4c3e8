/*
 * Image view that starts its drawable when it is an AnimationDrawable: first on the first draw,
 * and again each time it is made visible. init posts the start call to the view's message queue
 * rather than calling it directly. Subclasses override init to change how the animation is
 * started.
 */
package com.dornelix.mepay.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MePay_AutoAnimatedImageView extends ImageView {

    /**
     * Set on the first onDraw so that only that draw triggers init; later draws do not, while
     * visibility changes trigger it every time.
     */
    protected boolean isInitialized = false;

    public MePay_AutoAnimatedImageView(Context context) {
        super(context);
    }

    public MePay_AutoAnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MePay_AutoAnimatedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MePay_AutoAnimatedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!isInitialized){
            isInitialized = true;
            init();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            init();
        }
    }

    protected void init(){
        final Drawable drawable = getDrawable();
        if(drawable != null && drawable instanceof AnimationDrawable){
            post(new Runnable() {
                @Override
                public void run() {
                    ((AnimationDrawable)drawable).start();
                }
            });
        }
    }
}
