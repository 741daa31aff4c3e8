/*
 * Reserves DIVIDER_HEIGHT pixels under each child through getItemOffsets and paints a light grey
 * rectangle into that gap in onDraw. The line spans the RecyclerView's width inside its left and
 * right padding.
 */
package com.dornelix.sdk.app.ui.adapters.recyclerdecorations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel grey line under each row of a vertical list.
 */
public class RecyclerDividerDefaultDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_HEIGHT = 1;

    private final Paint mPaint = new Paint();

    public RecyclerDividerDefaultDecoration() {
        mPaint.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset is set, so ten rows make the content ten pixels taller.
        outRect.set(0, 0, 0, DIVIDER_HEIGHT);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Starts below the child's bottom margin, which is where the reserved one-pixel inset
            // lies.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            // Runs from the left padding to the width minus the right padding, and is one pixel
            // tall.
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + DIVIDER_HEIGHT, mPaint);
        }
    }
}
