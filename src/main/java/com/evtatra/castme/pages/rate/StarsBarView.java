/*
 * Draws a horizontal row of five clickable star images and reports the user's choice as a Rating.
 * A tap on a star rebuilds all five children so that stars up to and including the tapped one are
 * filled. The rating is then read back by counting the filled StarTag objects on the children and
 * passed to the listener. The selection is stored only in those view tags, with no separate field.
 */
package com.evtatra.castme.pages.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evtatra.castme.common.Preconditions;
import com.vicast.R;

public final class StarsBarView extends LinearLayout {

    /**
     * For example, a tap on the third star (tag position 2) calls fillStars(3), and getRating then
     * counts 3.
     */
    private final View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StarTag tag = (StarTag) v.getTag();
            fillStars(tag.position + 1);
            // Called after fillStars so that getRating counts the freshly built children.
            ratingListener.onRatingChanged(getRating());
        }
    };

    /**
     * Does nothing until setRatingChangedListener replaces it, so clicks never find a null
     * listener.
     */
    private RatingChangedListener ratingListener = new RatingChangedListener() {
        @Override
        public void onRatingChanged(Rating rating) {
        }
    };

    public StarsBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarsBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
        // Starts with five empty stars, so getRating returns 0 stars before any tap.
        fillStars(0);
    }

    private ImageView createEmptyStar() {
        ImageView star = createStarView();
        star.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_gold_off_24dp));
        return star;
    }

    private ImageView createFilledStar() {
        ImageView star = createStarView();
        star.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_gold_on_24dp));
        return star;
    }

    private ImageView createStarView() {
        ImageView star = new ImageView(getContext());
        star.setLayoutParams(getStarLayoutParams());
        star.setOnClickListener(starClickListener);
        return star;
    }

    /**
     * Throws away the current children and builds five new ones. Stars whose index is below count
     * are filled. A count of 0 or less leaves all empty, and 5 or more fills all.
     */
    private void fillStars(int count) {
        removeAllViews();

        for (int i = 0; i < 5; ++i) {
            boolean filled = i < count;
            ImageView star = filled ? createFilledStar() : createEmptyStar();

            // getRating and the click listener cast every child's tag to StarTag, so every child
            // added here needs one.
            star.setTag(new StarTag(i, filled));
            addView(star);
        }
    }

    /**
     * Each star gets new layout params sized from the star width and height dimensions.
     */
    private MarginLayoutParams getStarLayoutParams() {
        return new MarginLayoutParams(getResources().getDimensionPixelOffset(R.dimen.rate_bar_star_width),
                getResources().getDimensionPixelOffset(R.dimen.rate_bar_star_height));
    }

    /**
     * Counts the filled tags on the current children, which gives 0 to 5 for the row built by
     * fillStars.
     */
    public Rating getRating() {
        int filledCount = 0;

        for (int i = 0; i < getChildCount(); ++i) {
            boolean filled = ((StarTag) getChildAt(i).getTag()).filled;

            if (filled) {
                ++filledCount;
            }
        }

        return new Rating(filledCount, 5);
    }

    public void setRatingChangedListener(RatingChangedListener ratingListener) {
        // Rejects null so that starClickListener can always call ratingListener.
        Preconditions.checkNotNull(ratingListener);
        this.ratingListener = ratingListener;
    }

    public interface RatingChangedListener {
        void onRatingChanged(Rating rating);
    }

    /**
     * Per-star tag holding the star's index and whether it was drawn filled.
     */
    private static class StarTag {

        final int position;
        final boolean filled;

        private StarTag(int position, boolean filled) {
            this.position = position;
            this.filled = filled;
        }
    }

    /**
     * Holds only the number of filled stars. The private constructor means only StarsBarView
     * creates these.
     */
    public static final class Rating {
        private final int stars;

        private Rating(int stars, int maxStars) {
            this.stars = stars;
        }

        public int getStars() {
            return stars;
        }
    }
}
