/*
 * Binds MiniController's four view fields by id from the given root and sends clicks on button_1
 * to playOrPause.
 */
package com.evtatra.castme.pages.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vicast.R;

public class MiniController_ViewBinding implements Unbinder {
    private View playPauseView;

    public MiniController_ViewBinding(final MiniController target, View source) {
        // Each lookup throws if the id is missing or the view has the wrong type, naming the field
        // in the message.
        target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
        // button_1 is looked up once because it serves both a field and a click method. castView
        // then checks that it is an ImageView.
        View playPause = Utils.findRequiredView(source, R.id.button_1, "field 'playPauseButton' and method 'playOrPause'");
        target.playPauseButton = Utils.castView(playPause, R.id.button_1, "field 'playPauseButton'", ImageView.class);
        playPauseView = playPause;
        // Debounced, so rapid double taps call playOrPause only once and do not toggle twice.
        playPause.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.playOrPause();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
