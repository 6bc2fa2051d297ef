/*
 * Shows a dialog that asks the user to rate the app with a row of stars and reports the outcome to
 * a RateResultListener. After ButterKnife binds the views in onViewCreated, a star tap passes the
 * Rating to onRated and closes the dialog half a second later. A tap on the "don't ask me again"
 * view calls onDismissed and closes it at once. The back key is consumed so it cannot close the
 * dialog, and the container is widened to the screen width minus a padding dimension.
 */
package com.evtatra.castme.pages.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtatra.castme.common.Preconditions;
import com.evtatra.castme.pages.BaseDialogFragment;
import com.vicast.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class RateAppPopupFragment extends BaseDialogFragment {

    public static final String TAG = RateAppPopupFragment.class.getCanonicalName();

    @BindView(R.id.popup_background)
    ViewGroup labelsContainerView;
    @BindView(R.id.rate_bar_description)
    TextView descriptionView;

    @BindView(R.id.circle_medalion)
    CircleImageView userIconView;
    @BindView(R.id.rating_bar)
    StarsBarView ratingBar;
    /**
     * Does nothing by default, so a star tap or reject before setRateListener is called has no
     * effect.
     */
    private RateResultListener rateListener = new RateResultListener() {
        @Override
        public void onRated(StarsBarView.Rating rating) {
        }

        @Override
        public void onDismissed() {
        }
    };

    private void resizeLabelsContainer() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // The padding dimension is subtracted once from the full display width, for example 1080
        // px minus 64 px gives 1016 px. getActivity() must be attached, which holds when this runs
        // from onViewCreated.
        int labelsContainerWidth = size.x - getResources().getDimensionPixelOffset(R.dimen.rate_popup_screen_edges_padding);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) labelsContainerView.getLayoutParams();
        layoutParams.width = labelsContainerWidth;
        labelsContainerView.setLayoutParams(layoutParams);
    }

    public void setRateListener(RateResultListener rateListener) {
        // Rejects null so that rateListener is never null when the click handlers call it.
        Preconditions.checkNotNull(rateListener);
        this.rateListener = rateListener;
    }

    @OnClick(R.id.dont_ask_me_again)
    void onRejectClicked() {
        // The listener is told before dismiss() so it can react while the fragment is still
        // attached.
        rateListener.onDismissed();
        dismiss();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.please_rate_app_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Must come before the lines below, which use ratingBar and labelsContainerView.
        ButterKnife.bind(this, view);

        // Swallow the back key so the popup can't be closed with it
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for KEYCODE_BACK consumes both its down and up events. Every
                // other key returns false and keeps its default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        ratingBar.setRatingChangedListener(new StarsBarView.RatingChangedListener() {
            @Override
            public void onRatingChanged(StarsBarView.Rating rating) {
                rateListener.onRated(rating);

                // The 500 ms delay keeps the newly filled stars visible briefly.
                // dismissAllowingStateLoss lets the dismissal go through even if the host's state
                // has been saved by the time it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissAllowingStateLoss();
                    }
                }, 500);
            }
        });

        // Runs after binding because it reads labelsContainerView's layout params.
        resizeLabelsContainer();
    }

    public interface RateResultListener {
        void onRated(StarsBarView.Rating rating);

        void onDismissed();
    }
}
