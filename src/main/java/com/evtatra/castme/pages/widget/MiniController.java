/*
 * Compact cast control bar that shows the current media's title, artwork and playback progress,
 * with a play/pause button. The constructor inflates the layout, binds views, and registers a
 * listener on the app-wide CastManager. Position updates set the progress bar, and a stopped
 * session refreshes the title and artwork. A tap on the bar opens ExpandedControlsActivity.
 * Because registration happens at construction, the owner must call stopListening to unregister.
 */
package com.evtatra.castme.pages.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtatra.castme.App;
import com.evtatra.castme.cast.CastManager;
import com.evtatra.castme.cast.ExpandedControlsActivity;
import com.vicast.R;

import com.bumptech.glide.Glide;

public class MiniController extends LinearLayout implements View.OnClickListener {

    private final CastManager.CastListener progressListener = new CastManager.CastListener() {
        @Override
        public void onPositionChanged(long newPositionMillis) {
            // Uses 0 when there is no current media, which the next step turns into 0% progress.
            double duration = castManager.getCurrentMedia().isPresent() ?
                    castManager.getCurrentMedia().get().getDuration() : 0;

            // The zero check keeps a missing duration at 0 instead of dividing by zero. For
            // example, a position of 30000 and a duration of 120000 give 0.25 * 100 = 25.
            int progress = duration != 0 ?
                    (int) ((newPositionMillis / duration) * 100) : 0;

            progressBar.setProgress(progress);
        }

        @Override
        public void onSessionStopped() {
            // Runs the CastListener base behaviour first, then updates the title and artwork from
            // whatever media is current after the stop.
            super.onSessionStopped();
            refreshMetadata();
        }
    };
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.button_1)
    ImageView playPauseButton;
    @BindView(R.id.icon_view)
    ImageView iconView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private CastManager castManager;

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * Does nothing when there is no current media. Otherwise it sets the title and loads artwork
     * into iconView with Glide.
     */
    private void refreshMetadata() {
        if (castManager.getCurrentMedia().isPresent()) {
            titleView.setText(castManager.getCurrentMedia().get().getTitle());

            // The cover path is used only when it is present and not the literal text "null".
            // Otherwise the media URI itself is given to Glide as the image source.
            if (castManager.getCurrentMedia().isPresent() && castManager.getCurrentMedia().get().getAlbumCoverPath().isPresent() && !castManager.getCurrentMedia().get().getAlbumCoverPath().get().equals("null"))
                Glide.with(getContext())
                        .load(castManager.getCurrentMedia().get().getAlbumCoverPath().get())
                        .into(iconView);
            else
                Glide.with(getContext())
                        .load(castManager.getCurrentMedia().get().getUri())
                        .into(iconView);
        }
    }

    private void setup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this bar and ButterKnife
        // can find them in it.
        inflater.inflate(R.layout.mini_controller, this, true);

        ButterKnife.bind(this);
        // The whole bar is clickable, and onClick opens the expanded controls.
        setOnClickListener(this);

        castManager = App.getCastManager();
        // Stays registered until stopListening is called.
        castManager.addListener(progressListener);
    }

    public void stopListening() {
        castManager.removeListener(progressListener);
    }

    @Override
    public void onClick(View v) {
        getContext().startActivity(new Intent(getContext(), ExpandedControlsActivity.class));
    }

    @OnClick(R.id.button_1)
    void playOrPause() {
        // If canPause() (playing) is true, this pauses and shows the play icon. Otherwise, if
        // canResume() (paused) is true, it resumes and shows the pause icon. If neither is
        // true, nothing changes.
        if (castManager.canPause()) {
            // The icon is switched before the CastManager call, without waiting for any playback
            // callback.
            playPauseButton.setImageDrawable(getResources()
                    .getDrawable(R.drawable.mr_media_play_light));

            castManager.pause();
        } else if (castManager.canResume()) {
            playPauseButton.setImageDrawable(getResources()
                    .getDrawable(R.drawable.mr_media_pause_light));

            castManager.resume();
        }
    }
}
