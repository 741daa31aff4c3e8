/*
 * Stand-in for the circular progress library, which no registry serves here: see the class comment.
 */
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the CircleProgressView of the "Circle-Progress-View" library (at.grabner.circleprogress),
 * which no package registry here serves. Only the members the app calls: a View that draws its
 * value (0 to 100) as an arc, clockwise from the top, in the bar colour.
 */
public class CircleProgressView extends View {

    private static final float MAX_VALUE = 100f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mValue;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(12 * context.getResources().getDisplayMetrics().density);
        mBarPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    public void setValue(float value) {
        mValue = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    /**
     * Moves the arc from the current value to the given one.
     */
    public void setValueAnimated(float value) {
        ValueAnimator animator = ValueAnimator.ofFloat(mValue, value);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setValue((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * The bar is drawn in the first colour; further ones (a gradient in the library) are ignored.
     */
    public void setBarColor(int... colors) {
        if (colors.length > 0) {
            mBarPaint.setColor(colors[0]);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mBarPaint.getStrokeWidth() / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, -90, 360 * mValue / MAX_VALUE, false, mBarPaint);
    }
}
