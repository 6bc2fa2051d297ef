/*
 * Drives the closed-captions button on the expanded controller. It is enabled only while connected
 * and the current media is not audio-only. A tap opens TracksChooserDialog for the current queue
 * item's text tracks. The Cast framework calls the overrides as the session and media status
 * change. These attach or detach the click listener and recompute whether the button is enabled.
 */
package com.evtatra.castme.cast;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.vicast.R;

import java.lang.ref.WeakReference;

/**
 * {@link UIController} for the closed captions button in {@link ExpandedControlsActivity}.
 */
class ClosedCaptionsController extends UIController {

    private final ImageView button;
    /**
     * Weak, so the controller does not keep a finished Activity alive. Each click re-checks it.
     */
    private final WeakReference<Activity> activityRef;
    private final String captionsLabel;
    private final String unavailableLabel;
    private final View.OnClickListener clickListener;

    ClosedCaptionsController(ImageView button, Activity activity) {
        this.button = button;
        button.setImageResource(R.drawable.quantum_ic_closed_caption_white_36);

        captionsLabel = activity.getString(R.string.cast_closed_captions);
        unavailableLabel = activity.getString(R.string.cast_closed_captions_unavailable);
        activityRef = new WeakReference<>(activity);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
                // Without an active media session there are no tracks to choose from, so the tap
                // is ignored.
                if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
                    return;
                }

                // The dialog can only be shown from a FragmentActivity.
                if (!(activity instanceof FragmentActivity)) {
                    return;
                }
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                // Removes an existing tracks dialog before showing a new one, so at most one is on
                // screen.
                Fragment prev = fragmentActivity.getSupportFragmentManager()
                        .findFragmentByTag("TRACKS_CHOOSER_DIALOG_TAG");
                if (prev != null) {
                    ft.remove(prev);
                }
                // Adds to the back stack so Back undoes this transaction.
                ft.addToBackStack(null);

                MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                MediaInfo mediaInfo = null;
                // Looks up the item that is playing now. If the lookup fails, mediaInfo stays null
                // and the dialog lists only "None".
                MediaQueueItem item = mediaStatus.getQueueItemById(mediaStatus.getCurrentItemId());
                if (item != null) {
                    mediaInfo = item.getMedia();
                }

                DialogFragment dialogFragment = TracksChooserDialog.newInstance(mediaInfo,
                        mediaStatus.getActiveTrackIds());
                // newInstance in this code never returns null, so the dialog is always shown once
                // this line is reached.
                if (dialogFragment != null) {
                    dialogFragment.show(ft, "TRACKS_CHOOSER_DIALOG_TAG");
                }
            }
        };
    }

    private void updateButtonState() {
        // Defaults to enabled. Only a known content type starting with "audio/", such as
        // "audio/mpeg", disables the button. No session or no content type leaves it enabled.
        boolean isVideo = true;

        RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
            if (mediaInfo != null) {
                String contentType = mediaInfo.getContentType();
                if (contentType != null && contentType.startsWith("audio/")) {
                    isVideo = false;
                }
            }
        }
        button.setEnabled(isVideo);
        button.setContentDescription(isVideo ? captionsLabel : unavailableLabel);
        // 64 out of 255 is about 25% opacity, which dims the button while captions are
        // unavailable.
        button.setImageAlpha(isVideo ? 255 : 64);
    }

    @Override
    public void onMediaStatusUpdated() {
        updateButtonState();
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        // Disabled while a request is in progress. The next status update recomputes the state
        // through updateButtonState.
        button.setEnabled(false);
    }

    @Override
    public void onSessionConnected(CastSession castSession) {
        super.onSessionConnected(castSession);
        // The click listener is attached only while a session is connected, and removed again in
        // onSessionEnded.
        button.setOnClickListener(clickListener);
        updateButtonState();
    }

    @Override
    public void onSessionEnded() {
        button.setOnClickListener(null);
        super.onSessionEnded();
    }
}
