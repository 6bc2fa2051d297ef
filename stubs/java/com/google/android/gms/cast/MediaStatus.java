// Stand-in for Google Play services' Cast SDK, which needs Google Play services (absent here).
package com.google.android.gms.cast;

/** A snapshot of the receiver's player: the loaded item (queue item 1), its state and tracks. */
public class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_LOADING = 5;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    private static final int ITEM_ID = 1;

    private final MediaQueueItem item;
    private final int playerState;
    private final long[] activeTrackIds;

    /** Stand-in only: made by RemoteMediaClient. */
    public MediaStatus(MediaInfo mediaInfo, int playerState, long[] activeTrackIds) {
        this.item = new MediaQueueItem(ITEM_ID, mediaInfo);
        this.playerState = playerState;
        this.activeTrackIds = activeTrackIds;
    }

    public MediaInfo getMediaInfo() {
        return item.getMedia();
    }

    public int getPlayerState() {
        return playerState;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }

    public int getCurrentItemId() {
        return ITEM_ID;
    }

    public MediaQueueItem getQueueItemById(int itemId) {
        return itemId == ITEM_ID ? item : null;
    }
}
