/*
 * Draws a divider drawable under each visible child of a RecyclerView, spanning the list's width
 * inside its left and right padding.
 */
package com.evtatra.castme.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vicast.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once per decoration and reused by moving its bounds for each child.
     */
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.screen_music_item_divider);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        final int left = recyclerView.getPaddingLeft();
        final int right = recyclerView.getWidth() - recyclerView.getPaddingRight();

        final int childCount = recyclerView.getChildCount();

        // Only attached children are visited, so only on-screen rows get a divider.
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Placed just below the child's margin box, e.g. a child bottom of 200 with an 8
            // margin puts the divider from 208 down by its intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
