/*
 * Dialog that lists the current media's text tracks, with "None" first, and checks the track that
 * is active now. newInstance packs the text tracks and active ids into the arguments. onCreate
 * unpacks them and puts a "None" track with id -1 in front. onCreateDialog builds the list.
 * Picking a row sets the receiver's active text track, or clears the active tracks for "None",
 * then closes the dialog.
 */
package com.evtatra.castme.cast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.vicast.R;

import java.util.ArrayList;
import java.util.List;

public class TracksChooserDialog extends DialogFragment {

    /**
     * Text tracks with the "None" entry at index 0, so list positions and track indexes match.
     */
    private List<MediaTrack> tracks;
    private long[] activeTrackIds;

    /**
     * Returns a new {@link TracksChooserDialog} built using the passed {@link MediaInfo}
     * and active tracks list.
     */
    public static TracksChooserDialog newInstance(MediaInfo mediaInfo, long[] activeTrackIds) {
        List<MediaTrack> tracks = null;
        if (mediaInfo == null) {
            tracks = null;
        } else {
            tracks = mediaInfo.getMediaTracks();
        }
        // A null mediaInfo gives a null list, which the filter turns into an empty list.
        ArrayList<MediaTrack> textTracks = filterTracksByType(tracks, MediaTrack.TYPE_TEXT);

        TracksChooserDialog tracksChooserDialog = new TracksChooserDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_tracks_type_text", textTracks);
        bundle.putLongArray("extra_active_track_ids", activeTrackIds);
        tracksChooserDialog.setArguments(bundle);
        return tracksChooserDialog;
    }

    private static int indexOfActiveTrack(List<MediaTrack> tracks, long[] activeTracks,
            int defaultPosition) {
        // Missing ids or tracks fall back to defaultPosition.
        if (activeTracks == null || tracks == null) {
            return defaultPosition;
        }

        // Returns the first track, in list order, whose id is in activeTracks. For example, tracks
        // [None -1, A 5, B 7] with active [3, 7] gives 2. With active [3] there is no match, so
        // defaultPosition is returned.
        for (int i = 0; i < tracks.size(); i++) {
            for (long activeTrack : activeTracks) {
                if (activeTrack == tracks.get(i).getId()) {
                    return i;
                }
            }
        }

        return defaultPosition;
    }

    private static ArrayList<MediaTrack> filterTracksByType(List<MediaTrack> tracks, int type) {
        ArrayList<MediaTrack> result = new ArrayList<>();
        if (tracks != null) {
            for (MediaTrack track : tracks) {
                if (track.getType() == type) {
                    result.add(track);
                }
            }
        }
        return result;
    }

    private MediaTrack createNoneTrack() {
        // Id -1 marks "None". The click handler maps it to an empty active-track array.
        return (new MediaTrack.Builder(-1, MediaTrack.TYPE_TEXT))
                .setName(getActivity().getString(R.string.cast_tracks_chooser_dialog_none))
                .setSubtype(MediaTrack.SUBTYPE_CAPTIONS)
                .setContentId("")
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains the fragment across configuration changes; onDestroyView relies on this.
        setRetainInstance(true);

        // Copies the list so that inserting "None" does not change the list stored in the
        // arguments.
        tracks = new ArrayList<>(getArguments().<MediaTrack>getParcelableArrayList("extra_tracks_type_text"));
        tracks.add(0, createNoneTrack());
        activeTrackIds = getArguments().getLongArray("extra_active_track_ids");
    }

    private Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // With defaultPosition 0, "None" is checked when no text track is active.
        int selectedTextPosition = indexOfActiveTrack(tracks, activeTrackIds, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.cast_tracks_chooser_dialog_layout, null);

        // Lists the tracks by name with the active one checked. A pick becomes the receiver's
        // active text track ("None" clears it) and closes the dialog.
        List<String> names = new ArrayList<>();
        for (MediaTrack track : tracks) {
            names.add(track.getName());
        }
        ListView listView = (ListView) dialogView.findViewById(R.id.text_list_view);
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_single_choice, names));
        listView.setItemChecked(selectedTextPosition, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes tracks directly, because names was built from tracks in the
                // same order.
                long trackId = tracks.get(position).getId();
                CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession()
                        .getRemoteMediaClient()
                        .setActiveMediaTracks(trackId == -1 ? new long[0] : new long[] {trackId});
                dismiss();
            }
        });
        dialog = builder.setView(dialogView).create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Keep the retained dialog from being dismissed when its view is destroyed.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
