/*
 * Turns a flat list of camera videos and images into grid rows sorted newest first, with a date
 * header before each day's items. setItems builds the ListRow list, where each row holds either a
 * day or a media item. View type 0 means header and 1 means content, and isDateItem exposes this
 * so the grid can give headers a full row. Binding loads thumbnails with Glide, shows duration and
 * play icon only for videos, and marks the row whose URI equals the selected item; clicks go to
 * the listener the owning screen supplies.
 */
package com.evtatra.castme.ui.screens.cameragallery;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.App;
import com.evtatra.castme.common.Optional;
import com.evtatra.castme.utils.files.TimeFormatter;
import com.evtatra.castme.media.playback.ImageItem2;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.media.playback.VideoItem2;
import com.vicast.R;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    interface OnItemClickListener {

        void onItemClick(MediaItem item);
    }

    static class DateItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.date_view)
        TextView dateView;

        DateItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class ContentItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view)
        ImageView imageView;

        @BindView(R.id.duration_view)
        TextView durationView;

        @BindView(R.id.play_icon_view)
        View playIconView;

        ContentItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Exactly one of date and item is non-null, depending on the constructor used; isDate relies
     * on that to choose the view type.
     */
    private static class ListRow {

        private final Date date;
        private final MediaItem item;

        ListRow(Date date) {
            this.date = date;
            this.item = null;
        }

        ListRow(MediaItem item) {
            this.date = null;
            this.item = item;
        }

        boolean isDate() {
            return date != null;
        }
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final List<ListRow> items = new ArrayList<>();
    /**
     * Compared by URI rather than identity, so a reloaded instance of the same media still shows
     * as selected.
     */
    private MediaItem selectedItem;

    ItemsAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Images use their own file as the thumbnail, and videos use their thumbnail URI if present;
     * with no file the view is left blank. Clearing the drawable first stops a recycled view from
     * showing the previous row's picture while Glide loads. The request scales to 200 by 200 and
     * crops the overflow.
     */
    private void loadThumbnail(MediaItem item, ImageView view) {
        File thumbnailFile = null;
        if (item.getKind() == MediaItem.MediaType2.Image) {
            thumbnailFile = new File(item.getUri().getPath());
        }
        if (item.getKind() == MediaItem.MediaType2.Video) {
            Optional<Uri> optionalUri = ((VideoItem2) item).getThumbnailUri();
            if (optionalUri.isPresent()) {
                thumbnailFile = new File(optionalUri.get().getPath());
            }
        }

        view.setVisibility(View.VISIBLE);
        view.setImageDrawable(null);

        if (thumbnailFile != null) {
            DrawableRequestBuilder<File> request = Glide.with(App.getInstance()).load(thumbnailFile);
            request.override(200, 200);
            request.centerCrop();
            request.into(view);
        }
    }

    boolean isDateItem(int position) {
        return getItemViewType(position) == 0;
    }

    /**
     * Skips the redraw when nothing changes, that is, when both are null or both have the same
     * URI. Otherwise it stores the item and rebinds every row, since the old and new highlight
     * positions are not tracked.
     */
    void setSelectedItem(MediaItem item) {
        if (selectedItem != null && item != null && selectedItem.getUri().equals(item.getUri())) {
            return;
        } else if (selectedItem == null && item == null) {
            return;
        }
        selectedItem = item;
        notifyDataSetChanged();
    }

    /**
     * Copies the input so sorting leaves the caller's list untouched, then rebuilds every row.
     */
    void setItems(List<MediaItem> newItems) {
        final List<MediaItem> list = new ArrayList<>(newItems);
        // Newest items first.
        Collections.sort(list, new Comparator<MediaItem>() {

            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                // Images sort by date taken and videos by last modified; any other kind counts as
                // 0 and sinks to the end. For example, 10:00 against 09:30 returns -1, so 10:00
                // comes first.
                long lhsDate = 0;
                if (lhs.getKind() == MediaItem.MediaType2.Video) {
                    lhsDate = ((VideoItem2) lhs).getLastModifiedDate().getTime();
                }
                if (lhs.getKind() == MediaItem.MediaType2.Image) {
                    lhsDate = ((ImageItem2) lhs).getDateTaken().getTime();
                }
                long rhsDate = 0;
                if (rhs.getKind() == MediaItem.MediaType2.Video) {
                    rhsDate = ((VideoItem2) rhs).getLastModifiedDate().getTime();
                }
                if (rhs.getKind() == MediaItem.MediaType2.Image) {
                    rhsDate = ((ImageItem2) rhs).getDateTaken().getTime();
                }
                return lhsDate > rhsDate ? -1 : (lhsDate < rhsDate) ? 1 : 0;
            }
        });

        items.clear();
        // Formatting and then parsing with a day-only pattern truncates a timestamp to midnight of
        // its day in the default time zone, so 14:35 becomes 00:00 of the same day. Items from one
        // day therefore give equal Date values.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date lastDate = null;
        // A date header row is inserted whenever the day changes.
        for (MediaItem item : list) {
            Date itemDate = null;
            if (item.getKind() == MediaItem.MediaType2.Image) {
                itemDate = ((ImageItem2) item).getDateTaken();
            } else {
                itemDate = ((VideoItem2) item).getLastModifiedDate();
            }
            Date itemDay = new Date(0);
            try {
                itemDay = format.parse(format.format(itemDate));
            } catch (ParseException e) {
                // Date parsing failed, fall back to the epoch date.
            }
            // lastDate starts null and equals never matches null, so the first item always gets a
            // header. Because the list is sorted, a day's items are adjacent; two items from one
            // day and one from an earlier day give five rows: header, item, item, header, item.
            if (!itemDay.equals(lastDate)) {
                items.add(new ListRow(itemDay));
                lastDate = itemDay;
            }
            items.add(new ListRow(item));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These numbers must match the cases in onCreateViewHolder, onBindViewHolder and
        // onViewRecycled and the check in isDateItem.
        return items.get(position).isDate() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ListRow row = items.get(position);

        switch (holder.getItemViewType()) {
            case 0:

                DateItemViewHolder dateHolder = (DateItemViewHolder) holder;
                Calendar calendarContent = Calendar.getInstance();
                calendarContent.setTime(row.date);
                String format = "EEE, d LLL";
                // The year is appended only for days before the current year; this pattern uses
                // the configuration locale, while setItems uses the default locale.
                if (calendarContent.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)) {
                    format += "  y";
                } else {
                    format += " ";
                }
                Configuration config = context.getResources().getConfiguration();
                Locale locale = config.locale;
                SimpleDateFormat sdf = new SimpleDateFormat(format, locale);

                dateHolder.dateView.setText(sdf.format(row.date));
                break;
            default:
                ContentItemViewHolder cntHolder = (ContentItemViewHolder) holder;
                final MediaItem item = row.item;
                loadThumbnail(item, cntHolder.imageView);

                // Both branches set visibility because a holder last bound to a video may be
                // reused for an image.
                if (item.getKind() == MediaItem.MediaType2.Video) {
                    VideoItem2 videoItem = (VideoItem2) item;
                    cntHolder.durationView.setText(TimeFormatter.formatDuration(videoItem
                            .getDuration()));
                    cntHolder.durationView.setVisibility(View.VISIBLE);
                    cntHolder.playIconView.setVisibility(View.VISIBLE);
                } else {
                    cntHolder.durationView.setVisibility(View.GONE);
                    cntHolder.playIconView.setVisibility(View.GONE);
                }
                // Reset on every bind so a click reports the item now shown, not the one a
                // recycled holder showed before.
                cntHolder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item);
                    }
                });
                // The highlight uses the image view's selected state, recomputed on each bind and
                // so on every notifyDataSetChanged.
                cntHolder.imageView.setSelected(selectedItem != null && selectedItem.getUri().equals(item.getUri()));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                return new DateItemViewHolder(layoutInflater.inflate(R.layout.screen_camera_gallery_date_item, parent, false));
            default:
                return new ContentItemViewHolder(layoutInflater.inflate(R.layout.screen_camera_gallery_content_item, parent, false));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        switch (holder.getItemViewType()) {
            case 0:
                break;
            case 1:
                ContentItemViewHolder contentHolder = (ContentItemViewHolder) holder;
                contentHolder.imageView.setImageDrawable(null);
                break;
        }
    }
}
