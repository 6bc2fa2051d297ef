/*
 * Binds RateAppPopupFragment's four view fields by id from the given root view and sends clicks on
 * the "don't ask me again" view to onRejectClicked.
 */
package com.evtatra.castme.pages.rate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vicast.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class RateAppPopupFragment_ViewBinding implements Unbinder {
    private View dontAskMeAgainView;

    public RateAppPopupFragment_ViewBinding(final RateAppPopupFragment target, View source) {
        // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
        // quoted text names the field in that error.
        target.labelsContainerView = Utils.findRequiredViewAsType(source, R.id.popup_background, "field 'labelsContainerView'", ViewGroup.class);
        target.descriptionView = Utils.findRequiredViewAsType(source, R.id.rate_bar_description, "field 'descriptionView'", TextView.class);
        target.userIconView = Utils.findRequiredViewAsType(source, R.id.circle_medalion, "field 'userIconView'", CircleImageView.class);
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", StarsBarView.class);
        // This view only gets a click handler and is not stored on the target. The description
        // string names the method in the error raised if the id is missing.
        View rejectView = Utils.findRequiredView(source, R.id.dont_ask_me_again, "method 'onRejectClicked'");
        dontAskMeAgainView = rejectView;
        // ButterKnife's debouncing listener ignores repeat clicks until the main thread re-enables
        // it, so a quick double tap calls onRejectClicked only once.
        rejectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRejectClicked();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
