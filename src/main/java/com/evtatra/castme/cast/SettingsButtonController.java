/*
 * Controller for the settings button on the expanded controller. While a Cast session is
 * connected, a tap opens SettingsActivity. The button is disabled while a media request is in
 * progress and enabled again on each status update.
 */
package com.evtatra.castme.cast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evtatra.castme.pages.SettingsActivity;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.vicast.R;

import java.lang.ref.WeakReference;

class SettingsButtonController extends UIController {

    private final ImageView button;
    /**
     * Weak, so the controller does not hold the Activity after it is gone. The click handler
     * checks for this.
     */
    private final WeakReference<Activity> activityRef;
    private final View.OnClickListener clickListener;

    SettingsButtonController(ImageView button, Activity activity) {
        this.button = button;
        button.setImageResource(R.drawable.settings_icon);

        activityRef = new WeakReference<>(activity);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                Intent intent = new Intent(activity,SettingsActivity.class);
                activity.startActivity(intent);
            }
        };
    }

    private void enableButton() {
            button.setEnabled(true);
    }

    @Override
    public void onMediaStatusUpdated() {
        // Unlike the captions button, this re-enables unconditionally on every status update,
        // whatever the media type.
        enableButton();
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        // Enabled again by the next onMediaStatusUpdated call.
        button.setEnabled(false);
    }

    @Override
    public void onSessionConnected(CastSession castSession) {
        super.onSessionConnected(castSession);
        // Taps do nothing until a session connects. The listener is removed again when the session
        // ends.
        button.setOnClickListener(clickListener);
        enableButton();
    }

    @Override
    public void onSessionEnded() {
        button.setOnClickListener(null);
        super.onSessionEnded();
    }
}
