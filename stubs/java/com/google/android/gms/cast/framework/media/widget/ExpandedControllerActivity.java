// Stand-in for Google Play services' Cast framework, which needs Google Play services (absent here).
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

import java.util.Locale;

/**
 * Full-screen controls of the cast media, built in code: title, player state and position, and a
 * row of four button slots for the subclass with play/pause in the middle. It closes when the
 * session ends.
 */
public abstract class ExpandedControllerActivity extends AppCompatActivity {

    private static final int SLOT_COUNT = 4;
    /**
     * The library's screen shows a seek bar and no state name. Here a status text line shows the
     * state instead, using the MediaStatus player-state code (0 to 5) as an index into these
     * names, with the position as minutes and seconds.
     */
    private static final String[] STATE_NAMES = {"Unknown", "Idle", "Playing", "Paused", "Buffering", "Loading"};

    private final ImageView[] slots = new ImageView[SLOT_COUNT];
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The library moves its seek bar on progress updates from the client; here this ticker redraws
     * the status once a second, between onResume and onPause.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showStatus();
            handler.postDelayed(this, 1000);
        }
    };
    private UIMediaController uiMediaController;
    private TextView titleView;
    private TextView statusView;
    private ImageView playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getSupportActionBar() == null) {
            Toolbar toolbar = new Toolbar(this);
            root.addView(toolbar);
            setSupportActionBar(toolbar);
        }
        titleView = new TextView(this);
        titleView.setTextSize(20);
        statusView = new TextView(this);
        root.addView(titleView);
        root.addView(statusView);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        playPauseButton = new ImageView(this);
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (i == SLOT_COUNT / 2) {
                buttons.addView(playPauseButton, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            slots[i] = new ImageView(this);
            buttons.addView(slots[i], new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);

        uiMediaController = new UIMediaController(this);
        playPauseButton.setOnClickListener(view -> {
            RemoteMediaClient client = uiMediaController.getRemoteMediaClient();
            if (client != null && client.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                client.pause();
            } else if (client != null) {
                client.play();
            }
        });
        uiMediaController.bindViewToUIController(playPauseButton, new UIController() {
            @Override
            public void onMediaStatusUpdated() {
                showStatus();
            }

            @Override
            public void onSessionEnded() {
                super.onSessionEnded();
                finish();
            }
        });
        showStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(ticker);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(ticker);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        uiMediaController.dispose();
        super.onDestroy();
    }

    public final int getButtonSlotCount() {
        return SLOT_COUNT;
    }

    public final ImageView getButtonImageViewAt(int slotIndex) {
        if (slotIndex < 0 || slotIndex >= SLOT_COUNT) {
            throw new IndexOutOfBoundsException("slot " + slotIndex);
        }
        return slots[slotIndex];
    }

    public UIMediaController getUIMediaController() {
        return uiMediaController;
    }

    private void showStatus() {
        RemoteMediaClient client = uiMediaController.getRemoteMediaClient();
        MediaInfo info = client == null ? null : client.getMediaInfo();
        MediaMetadata metadata = info == null ? null : info.getMetadata();
        String title = metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE);
        titleView.setText(title == null ? "" : title);

        int state = client == null ? MediaStatus.PLAYER_STATE_IDLE : client.getPlayerState();
        String stateName = client != null && state == MediaStatus.PLAYER_STATE_IDLE
                && client.getIdleReason() == MediaStatus.IDLE_REASON_ERROR ? "Error" : STATE_NAMES[state];
        long seconds = client == null ? 0 : client.getApproximateStreamPosition() / 1000;
        statusView.setText(String.format(Locale.US, "%s  %d:%02d", stateName, seconds / 60, seconds % 60));

        boolean playing = state == MediaStatus.PLAYER_STATE_PLAYING;
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        playPauseButton.setContentDescription(playing ? "Pause" : "Play");
        playPauseButton.setEnabled(client != null && client.hasMediaSession());
    }
}
