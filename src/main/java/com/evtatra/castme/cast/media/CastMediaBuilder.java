/*
 * Turns a playable item (video, audio or image) into a Cast MediaInfo and delivers it through a
 * Promise. createMediaInfo is the entry point: it empties the connection manager's queue, then
 * dispatches on the item's kind. Audio and image items are built synchronously; local files point
 * at URLs under getLocalUrl(1234) and remote ones at their own URI. Video items first go through a
 * ThumbnailExtractor enqueued on the connection manager, and the VideoInfo it returns selects one
 * of three outcomes: direct playback, direct playback with HLS custom data, or an HLS playlist URL
 * under getLocalUrl(1235). Videos longer than five minutes then pass through an RxJava chain that
 * searches and converts subtitles on io threads, attaches them as text tracks, looks up a poster,
 * and resolves on the main thread.
 */
package com.evtatra.castme.cast.media;

import android.net.Uri;
import android.util.Log;

import com.evtatra.castme.App;
import com.evtatra.castme.analytics.AnalyticsTracker;
import com.evtatra.castme.common.LoggingCallback;
import com.evtatra.castme.common.Optional;
import com.evtatra.castme.common.SubtitleUtils;
import com.evtatra.castme.media.playback.AudioItem2;
import com.evtatra.castme.media.playback.ImageItem2;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.video.model.VideoInfo;
import com.evtatra.castme.util.ResultCallback2;
import com.evtatra.castme.util.UriUtils;
import com.evtatra.castme.util.filename.FileNameParser;
import com.evtatra.castme.util.filename.ParsedFileName;
import com.evtatra.castme.util.subtitle.SubtitleConverter;
import com.evtatra.castme.util.subtitle.SubtitleSearchProvider;
import com.evtatra.castme.util.subtitle.model.SubtitleRequest;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import app.promise.Callback;
import app.promise.Deferred;
import app.promise.Promise;
import app.promise.Promises;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

import org.json.JSONException;
import org.json.JSONObject;
import org.tinymediamanager.scraper.MediaSearchOptions;
import org.tinymediamanager.scraper.MediaSearchResult;
import org.tinymediamanager.scraper.SubtitleSearchOptions;
import org.tinymediamanager.scraper.SubtitleSearchResult;
import org.tinymediamanager.scraper.entities.MediaType;
import org.tinymediamanager.scraper.imdb.ImdbMetadataProvider;
import org.tinymediamanager.scraper.util.LanguageUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

  /**
   * Its only instance state is the analytics tracker; each build creates its own Deferred, so
   * separate calls do not share results.
   */
  class CastMediaBuilder {
  private static final String logTag  =  "CastMediaBuilder";
  /**
   * Matched by exact equality in isVideoSupported, so a codec string must equal one of these
   * entries exactly, case included.
   */
  private static final List<String> supportedVideoCodecs = Arrays.asList("h264",
      "vp8"
  );
  /**
   * Matched by substring in isAudioSupported, so any reported codec name that contains one of
   * these, such as "mp3float", counts as supported.
   */
  private static final List<String> supportedAudioCodecs = Arrays.asList("aac",
      "vorbis",
      "mp3"
  );
  /**
   * Shared immutable empty list, passed as the tracks when no subtitles are attached.
   */
  private static final List<MediaTrack> emptyTracks = Collections.emptyList();
  /**
   * Set at construction; each successful build path logs one event recording local or remote and
   * which transcoding branch was taken.
   */
  private final AnalyticsTracker analytics = App.getAnalyticsTracker();

  /**
   * Only a case-insensitive "file" scheme counts as local here, whereas images and videos ask
   * UriUtils.isLocalFile. Anything thrown, including a missing mime type or a null scheme, is
   * caught and becomes a failed promise, so the promise is already settled when this returns.
   */
  private Promise<MediaInfo> createAudioMedia (AudioItem2 audioItem) {
    Deferred<MediaInfo> deferred = Deferred.create();
    try {
      if (audioItem.getUri().getScheme().equalsIgnoreCase("file")) {
        deferred.succeed(buildLocalAudioInfo(audioItem));
      } else {
        deferred.succeed(buildRemoteAudioInfo(audioItem));
      }
    } catch (Exception e) {
      deferred.fail(e);
    }
    return deferred.getPromise();
  }

  /**
   * Same synchronous pattern as audio: the promise is settled before it is returned, and it fails
   * if either builder throws.
   */
  private Promise<MediaInfo> createImageMedia (ImageItem2 imageItem) {
    Deferred<MediaInfo> deferred = Deferred.create();
    try {
      if (UriUtils.isLocalFile(imageItem.getUri())) {
        deferred.succeed(buildLocalImageInfo(imageItem));
      } else {
        deferred.succeed(buildRemoteImageInfo(imageItem));
      }
    } catch (Exception e) {
      deferred.fail(e);
    }
    return deferred.getPromise();
  }

  /**
   * There is no try here; failures arrive later through the promise returned by the local or
   * remote video path.
   */
  private Promise<MediaInfo> createVideoMedia ( VideoItem2 videoItem, boolean forceFullTranscode, boolean transcodeAc3) {
   return  UriUtils.isLocalFile(videoItem.getUri()) ? createLocalVideoMedia(videoItem, forceFullTranscode,
        transcodeAc3) : createRemoteVideoMedia(videoItem, forceFullTranscode, transcodeAc3);
  }

  private MediaInfo buildLocalAudioInfo (final AudioItem2 audioItem) throws Exception {
    Uri uri = audioItem.getUri();
    String mimeType = audioItem.getMimeType();
    // An empty mime type is rejected rather than sent without a content type; createAudioMedia
    // turns the exception into the promise's failure.
    if (mimeType.isEmpty()) {
      throw new Exception("Absent mime type for " + audioItem);
    }
    File audioFile = new File(uri.getPath());
    // Uri.encode places the whole file path into a single path segment, so "/sdcard/a b.mp3"
    // becomes "%2Fsdcard%2Fa%20b.mp3", appended after one slash.
    String contentUrl = SubtitleUtils.getLocalUrl(1234) +
        "/" +
        Uri.encode(audioFile.getPath());
    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
    metadata.putString(MediaMetadata.KEY_TITLE, audioItem.getTitle());
    // Local audio always gets the fixed placeholder image from the same base URL, whatever album
    // cover the item has.
    String posterUrl = SubtitleUtils.getLocalUrl(1234) + "/placeholder-audio.jpg";
    metadata.addImage(new WebImage(Uri.parse(posterUrl)));
    // getExtension takes the text after the last dot, so "/music/song.flac" logs "flac", and a
    // name with no dot logs an empty string.
    analytics.logLocalAudio(FilenameUtils.getExtension(uri.getPath()));
    return buildMediaInfo(contentUrl, mimeType, null, metadata, emptyTracks);
  }

  private MediaInfo buildLocalImageInfo (ImageItem2 imageItem) throws Exception {
    Uri uri = imageItem.getUri();
    String mimeType = imageItem.getMimeType();
    if (mimeType.isEmpty()) {
      throw new Exception("Absent mime type for " + imageItem);
    }
    File imageFile = new File(uri.getPath());
    String contentPath = SubtitleUtils.getLocalUrl(1234) +
        "/" +
        Uri.encode(imageFile.getPath());
    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
    // Decodes the encoded content URL and takes its last path component, which yields the file's
    // own name, such as "photo.jpg".
    metadata.putString(MediaMetadata.KEY_TITLE,
        FilenameUtils.getName(Uri.decode(contentPath))
    );
    // The thumbnail URL appends the raw, unencoded path to the base, while the content URL uses
    // the encoded single-segment form.
    String imageUrl = SubtitleUtils.getLocalUrl(1234) + uri.getPath();
    metadata.addImage(new WebImage(Uri.parse(imageUrl)));
    analytics.logLocalImage();
    return buildMediaInfo(contentPath, mimeType, null, metadata, emptyTracks);
  }

  /**
   * Resolves only after the ThumbnailExtractor reports back. An extraction error fails the
   * promise; on success, the VideoInfo codecs and duration drive the branch choice below.
   */
  private Promise<MediaInfo> createLocalVideoMedia ( final VideoItem2 videoItem, final boolean forceFullTranscode, final boolean transcodeAc3) {
    final Deferred<MediaInfo> deferred = Deferred.create();
    ThumbnailExtractor thumbExtractor = new ThumbnailExtractor(videoItem.getUri(), videoItem.getDuration(), false, new ResultCallback2<VideoInfo>() {
      @Override
      public void onSuccess ( VideoInfo videoInfo) {
        String mimeType = videoItem.getMimeType();
        // The check runs inside the callback, so an item with no mime type still waits for
        // extraction before it fails.
        if (mimeType.isEmpty()) {
          deferred.fail(new Exception("Absent MimeType for " + videoItem));
          return;
        }
        String customData = null;
        Uri uri = videoItem.getUri();
        File videoFile = new File(uri.getPath());
        String contentPath;
        // Direct playback needs a listed video codec, plus audio that is supported, absent, or
        // AC-3 while transcodeAc3 is set. For example, h264 with "ac3" audio plays directly only
        // when transcodeAc3 is true; otherwise it falls through to the next tests.
        if (isVideoSupported(videoInfo) && (isAudioSupported(videoInfo) ||
                (transcodeAc3 && hasAc3Audio(videoInfo)))) {
          Log.d(logTag, "video and audio codec supported true");
          contentPath = SubtitleUtils.getLocalUrl(1234) +
              "/" +
              Uri.encode(videoFile.getPath());
          analytics.logLocalVideoWithoutTranscoding();
        } else if ((isVideoSupported(videoInfo) && forceFullTranscode) ||
            (isVideoSupported(videoInfo) && !forceFullTranscode && isDtsOrVorbis(videoInfo))) {
          // Reached when the video codec is supported but the audio was not accepted above, and
          // either forceFullTranscode is set or the audio is exactly "dts" or "vorbis". The
          // content URL stays the direct file URL, and the HLS details travel only in customData.
          Log.d(logTag, "video codec supported true");
          contentPath = SubtitleUtils.getLocalUrl(1234) +
              "/" +
              Uri.encode(videoFile.getPath());
          // The custom data takes the same encoded path as the content URL, plus the extracted
          // duration, which sets the segment count.
          customData = buildHlsCustomData(Uri.encode(videoFile.getPath()), videoInfo.getDuration());
          analytics.logLocalVideoAudioOnlyTranscoding();
        } else {
          Log.d(logTag, "CodecsSupported false");
          // Every other case, including any unsupported or absent video codec, is served as an HLS
          // playlist whose name embeds the duration and the encoded path. For example, duration
          // 600000 and path "/sdcard/a.mkv" give "600000_%2Fsdcard%2Fa.mkv.m3u8" under
          // getLocalUrl(1235).
          contentPath = SubtitleUtils.getLocalUrl(1235) +
              "/" +
              videoInfo.getDuration() +
              "_" +
              Uri.encode(uri.getPath()) +
              ".m3u8";
          analytics.logLocalVideoAudioFullTranscoding();
          // Replaces the item's own mime type, because the receiver now loads a playlist rather
          // than the original container.
          mimeType = "application/x-mpegURL";
        }
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        String posterUrl;
        // An image is added only when a thumbnail is present, and its path is re-served from the
        // getLocalUrl(1234) base. Without one, the metadata has no image unless fetchPoster adds
        // one.
        if (videoItem.getThumbnailUri().isPresent()) {
          String posterPath = videoItem.getThumbnailUri().get().getPath();
          posterUrl = SubtitleUtils.getLocalUrl(1234) + posterPath;
          metadata.addImage(new WebImage(Uri.parse(posterUrl)));
        }
        metadata.putString(MediaMetadata.KEY_TITLE, videoItem.getTitle());
         // Forwards the outcome of the subtitle and poster stage to the promise returned to the
         // caller.
         createMediaInfoAsync(videoItem, videoInfo, mimeType, contentPath, customData, metadata).then
            (new Callback<MediaInfo>() {
              @Override
              public void onFailure ( Exception e) {
                deferred.fail(e);
              }
              @Override
              public void onSuccess ( MediaInfo mediaInfo) {
                deferred.succeed(mediaInfo);
              }
            });
        }
        @Override
        public void onError ( Exception e) {
        deferred.fail(e);
      }
    });
    // createMediaInfo clears this same queue before dispatching here, so the extractor is enqueued
    // only after that clear.
    App.getConnectionManager().enqueue(thumbExtractor);
    return deferred.getPromise();
  }

  /**
   * Remote audio plays straight from its own URI; when an album cover is present, it becomes the
   * only image.
   */
  private MediaInfo buildRemoteAudioInfo(AudioItem2 audioItem) throws Exception {
    Uri uri = audioItem.getUri();
    String mimeType = audioItem.getMimeType();
    if (mimeType.isEmpty()) {
      throw new Exception("Absent mime type for " + audioItem);
    }
    String contentUrl = uri.toString();
    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
    metadata.putString(MediaMetadata.KEY_TITLE, audioItem.getTitle());

    if (audioItem.getAlbumCoverPath().isPresent()) {
      // String.valueOf followed by Uri.parse turns the cover path value into a Uri, whatever type
      // it is held as.
      metadata.addImage(new WebImage(Uri.parse(String.valueOf(audioItem.getAlbumCoverPath().get()))));
    }
    analytics.logRemoteAudio();
    return buildMediaInfo(contentUrl, mimeType, null, metadata, emptyTracks);
  }

  private MediaInfo buildRemoteImageInfo ( ImageItem2 imageItem) throws Exception {
    Uri uri = imageItem.getUri();
    String mimeType = imageItem.getMimeType();
    if (mimeType.isEmpty()) {
      throw new Exception("Absent mime type for " + imageItem);
    }
    // Played directly from the source URI, with no getLocalUrl base involved.
    String url = uri.toString();
    MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
    metadata.putString(MediaMetadata.KEY_TITLE, imageItem.getTitle());
    // The remote image is its own thumbnail.
    metadata.addImage(new WebImage(uri));
    analytics.logRemoteImage();
    return buildMediaInfo(url, mimeType, null, metadata, emptyTracks);
  }

  /**
   * Uses the same branch conditions as createLocalVideoMedia, but the first two branches point the
   * receiver at the original URI, and the encoded form is the whole URI string rather than a file
   * path.
   */
  private Promise<MediaInfo> createRemoteVideoMedia ( final VideoItem2 videoItem, final boolean forceFullTranscode, final boolean transcodeAc3) {
    final Deferred<MediaInfo> deferred = Deferred.create();
    ThumbnailExtractor thumbExtractor = new ThumbnailExtractor(videoItem.getUri(), videoItem
        .getDuration(), false, new ResultCallback2<VideoInfo>() {
      @Override
      public void onSuccess ( VideoInfo videoInfo) {
        String mimeType = videoItem.getMimeType();
        if (mimeType.isEmpty()) {
          deferred.fail(new Exception("Absent MimeType for " + videoItem));
          return;
        }
        String customData = null;
        Uri uri = videoItem.getUri();
        String contentPath;
        if (isVideoSupported(videoInfo) && (isAudioSupported(videoInfo) ||
                (transcodeAc3 && hasAc3Audio(videoInfo)))) {
          Log.d(logTag, "video and audio codec supported true");
          // Direct playback from the remote URI itself.
          contentPath = uri.toString();
          analytics.logRemoteVideoWithoutTranscoding();
        } else if ((isVideoSupported(videoInfo) && forceFullTranscode) ||
            (isVideoSupported(videoInfo) && !forceFullTranscode && isDtsOrVorbis(videoInfo))) {
          Log.d(logTag, "video codec supported true");
          contentPath = uri.toString();
          customData = buildHlsCustomData(Uri.encode(uri.toString()), videoInfo.getDuration());
          analytics.logRemoteVideoAudioOnlyTranscoding();
        } else {
          Log.d(logTag, "CodecsSupported false");
          // Remote sources that need full transcoding are also routed through the
          // getLocalUrl(1235) playlist URL, with the encoded remote URI inside the playlist name.
          contentPath = SubtitleUtils.getLocalUrl(1235) +
              "/" +
              videoInfo.getDuration() +
              "_" +
              Uri.encode(uri.toString()) +
              ".m3u8";
          analytics.logRemoteVideoAudioFullTranscoding();
          mimeType = "application/x-mpegURL";
        }
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if (videoItem.getThumbnailUri().isPresent()) {
          // The thumbnail URI is used as it is, whereas the local path is rewritten onto the
          // getLocalUrl(1234) base.
          metadata.addImage(new WebImage(videoItem.getThumbnailUri().get()));
        }
        metadata.putString(MediaMetadata.KEY_TITLE, videoItem.getTitle());
         createMediaInfoAsync(videoItem, videoInfo, mimeType, contentPath, customData, metadata).then
            (new Callback<MediaInfo>() {
              @Override
              public void onFailure ( Exception e) {
                deferred.fail(e);
              }
              @Override
              public void onSuccess ( MediaInfo mediaInfo) {
                deferred.succeed(mediaInfo);
              }
            });
        }
        @Override
        public void onError ( Exception e) {
        deferred.fail(e);
      }
    }
    );
    App.getConnectionManager().enqueue(thumbExtractor);
    return deferred.getPromise();
  }

  /**
   * Track ids start at 0 and follow the map's iteration order; with the HashMap from
   * convertSubtitles that order is unspecified, so ids do not reflect search rank. Each key,
   * "Language : Release", serves as both the track's name and its language.
   */
  private MediaInfo buildMediaInfoWithTracks ( Map<String, File> subs, String contentUrl, String mimeType, MediaMetadata metadata, String customData ) {
    List<MediaTrack> tracks = new ArrayList<>();
    int i = 0;
    for (String language : subs.keySet()) {
      // Subtitle files are served from the getLocalUrl(1234) base, with the whole path encoded
      // into one segment as for other local media.
      MediaTrack subTrack = new MediaTrack
          .Builder(i, MediaTrack.TYPE_TEXT).setName(language)
          .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
          .setContentType("text/vtt")
          .setContentId(SubtitleUtils.getLocalUrl(1234) + "/" +
              Uri.encode(subs.get(language).getPath()))
          .setLanguage(language).build();
      tracks.add(subTrack);
        i++;
    }
    return buildMediaInfo(contentUrl, mimeType, customData, metadata, tracks);
  }

  /**
   * Short videos get plain info at once; longer ones fall back to plain info when the subtitle
   * search fails or the stream errors.
   */
  private Promise<MediaInfo> createMediaInfoAsync ( final VideoItem2 videoItem, final VideoInfo videoInfo, final String mimeType, final String contentUrl, final String customData, final MediaMetadata metadata) {
    final Deferred<MediaInfo> deferred = Deferred.create();
    long FIVE_MINUTES = 300000L;
    // Subtitles and posters are only looked up for videos longer than five minutes
    boolean isMovie = videoInfo.getDuration() > FIVE_MINUTES;
    // A duration of exactly 300000 does not count as a movie; 300001 does.
    if (isMovie) {
      searchSubtitles(videoItem
          .getTitle()).flatMap(new Func1<List<SubtitleRequest>, Observable<MediaInfo>>() {
        @Override
        public Observable<MediaInfo> call ( List<SubtitleRequest> subs) {
          // The subtitle setting is read only after the search finishes, so the search runs even
          // when subtitles are off; in that case its results are discarded and no tracks are
          // added.
          return App.getSettings()
              .isSubtitlesEnabled() ?
              convertSubtitles(contentUrl,  mimeType,  customData,  metadata, subs, videoItem
                  .getTitle())
              : Observable
              .just(buildMediaInfo(contentUrl,
                  mimeType,
                  customData,
                  metadata,
                  Collections.<MediaTrack>emptyList()
              )
              );
        }
      })
          .onErrorReturn(new Func1<Throwable, MediaInfo>() {
            @Override
            public MediaInfo call ( Throwable throwable ) {
              // A search error or the 10-second timeout is replaced here with track-less info, so
              // the poster lookup still runs.
              Log.d(logTag, "Loading subs was unsuccessful, try to load poster.");
              return buildMediaInfo(contentUrl,  mimeType,  customData,  metadata,
                  Collections.<MediaTrack>emptyList());
            }
          }).flatMap(new Func1<MediaInfo, Observable<MediaInfo>>() {
            @Override
            public Observable<MediaInfo> call ( final MediaInfo mediaInfo ) {
              // fetchPoster emits the same MediaInfo it received, with its image possibly
              // replaced, and catches errors thrown by the poster search itself.
              return fetchPoster(videoItem
                  .getTitle(), mediaInfo);
            }
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new LoggingCallback<MediaInfo>() {
            // Any later failure still yields plain media info without tracks. This method never
            // calls deferred.fail.
            @Override
            public void onError ( Throwable throwable ) {
              // super.onError logs the error; the fallback then discards any subtitle tracks or
              // poster already built.
              super.onError(throwable);
              deferred.succeed(buildMediaInfo(contentUrl,  mimeType,  customData,  metadata,  emptyTracks));
            }
            @Override
            public void onNext ( MediaInfo mediaInfo ) {
              // Runs on the main thread because of the observeOn above.
              deferred.succeed(mediaInfo);
            }
          });
      } else {
      // Short clips resolve synchronously, before the promise is even returned.
      deferred.succeed(buildMediaInfo(contentUrl,  mimeType,  customData,  metadata,
          emptyTracks));
    }
    return deferred.getPromise();
  }

  // Custom data describing the HLS stream served on the local port 1235
  private static String buildHlsCustomData ( String videoName,  long duration ) {
    // Rounds duration / 10000 + 0.5, so 95000 gives 10.0, which is 10 segments, and 91000 gives
    // 9.6, also 10. With millisecond durations, as the five-minute check uses, each segment
    // matches segmentDuration: 10.
    int segments = Math.round(duration / 10000.0F + 0.5F);
    String hlsServerUrl = SubtitleUtils.getLocalUrl(1235);
    // The keys are unquoted, and buildMediaInfo parses this with JSONObject; a JSONException there
    // only drops the custom data. Uri.encode percent-encodes double quotes, so the video name
    // cannot close its string value early.
    return String.format(Locale.ENGLISH, "{ segmentDuration: 10, segmentsCount: %d, serverUrl: \"%s\", videoFileName :\"%s\"}",
        segments,
        hlsServerUrl,
        videoName
    );
  }

  private MediaInfo buildMediaInfo ( String contentUrl,  String mimeType,  String customData,  MediaMetadata metadata,  List<MediaTrack> tracks ) {
    MediaInfo.Builder builder = (new MediaInfo
        .Builder(contentUrl))
        .setContentType(mimeType)
        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
        .setMetadata(metadata);
    // Null customData, as in the direct and full-HLS branches, leaves custom data unset.
    if (customData != null) {
      try {
        builder.setCustomData(new JSONObject(customData));
      } catch (JSONException exception) {
        Log.w(logTag, exception);
      }
    }
    // Both branches set tracks, so the built MediaInfo carries an empty track list when there are
    // no subtitles.
    if (!tracks.isEmpty()) {
      builder.setMediaTracks(tracks);
    } else {
      builder.setMediaTracks(Collections.EMPTY_LIST);
    }
    return builder.build();
  }

  private Observable<MediaInfo> convertSubtitles ( final String contentUrl,  final String mimeType,  final String customData,  final MediaMetadata metadata, final List<SubtitleRequest> subRequests,  final String title) {
    // Runs on an io thread and tries every request in turn. A failed download or conversion is
    // logged and skipped, so one map, possibly empty, is emitted.
    return Observable.create(new Observable.OnSubscribe<Map<String, File>>() {
      @Override
      public void call ( Subscriber<? super Map<String, File>> subscriber ) {
        Map<String, File> converted = new HashMap();
        for (SubtitleRequest subRequest : subRequests) {
          Log.d(logTag, "SubData: " + subRequest.name);
          // A false return skips the request without attempting conversion.
          if (SubtitleUtils.downloadSubtitles(subRequest)) {
            try {
              File convertedSubtitle = SubtitleConverter.getInstance()
                  .convert(new File(subRequest.path),  App.getSubsDirectory(), subRequest.name);

              // Recursively lists the whole subs directory, only for this debug log, after each
              // conversion.
              Log.d(logTag, "createMediaInfoWithSubs content subs dir: " + FileUtils.listFiles(App.getSubsDirectory(),
                      TrueFileFilter.TRUE, TrueFileFilter.TRUE
                  )

              );
              // A null result from the converter is skipped, so that request adds no track.
              if (convertedSubtitle != null) {
                Log.d(logTag, "SubtitleConverter file : " + convertedSubtitle.getPath());
                // Keys are request names, so two requests with the same "Language : Release" name
                // keep only the later file.
                converted.put(subRequest.name, convertedSubtitle);
              }
            } catch (IOException e) {
              Log.e(logTag, "Exception during convert subs file.", e);
            }
          } else {
            Log.e(logTag, "Could not download file: " + subRequest.name);
          }
        }
        subscriber.onNext(converted);
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.io()).map(new Func1<Map<String, File>, MediaInfo>() {
      @Override
      public MediaInfo call ( Map<String, File> files ) {
        // An empty map yields an empty track list, which buildMediaInfo handles like the
        // no-subtitle case.
        return buildMediaInfoWithTracks(files, contentUrl,  mimeType,  metadata,  customData);
      }
    });
  }

  private boolean hasAc3Audio (VideoInfo videoInfo) {
    // Substring match, so any codec name that contains "ac3", such as "eac3", counts.
    return (videoInfo.getAudioCodec().isPresent() && videoInfo.getAudioCodec().get().contains("ac3"));
  }

  private static boolean isAudioSupported (VideoInfo videoInfo) {
    // Absent audio counts as supported, which lets the first video branch play the item directly.
    if (!videoInfo.getAudioCodec().isPresent()) {
      return true;
    }
    String audioCodec = videoInfo.getAudioCodec().get();
    for (String codec : supportedAudioCodecs) {
      if (audioCodec.contains(codec)) {
        return true;
      }
    }
    return false;
  }

  private boolean isDtsOrVorbis (VideoInfo videoInfo) {
    Optional<String> audio = videoInfo.getAudioCodec();
    // Exact equality, unlike the substring checks, so only the strings "dts" and "vorbis"
    // themselves match.
    return (audio.isPresent() && (audio.get().equals("dts") || audio.get().equals(
        "vorbis")));
  }

  private static boolean isVideoSupported ( VideoInfo videoInfo ) {
    // An absent video codec counts as unsupported, which sends the item down the full HLS branch.
    return (videoInfo.getVideoCodec().isPresent() && supportedVideoCodecs.contains(videoInfo
        .getVideoCodec()
        .get()));
  }

  /**
   * Runs on an io thread, changes the given MediaInfo's metadata in place and emits it again; a
   * failed search leaves the existing images as they are.
   */
  private Observable<MediaInfo> fetchPoster ( final String videoName,  final MediaInfo mediaInfo) {
    return Observable.create(new Observable.OnSubscribe<MediaInfo>() {
      @Override
      public void call ( Subscriber<? super MediaInfo> subscriber ) {
        ImdbMetadataProvider provider = new ImdbMetadataProvider();
        ParsedFileName fileName = FileNameParser.parse(videoName);
        String year = SubtitleUtils.extractYear(videoName);
        Log.d(logTag, "Metadata, year = " + year);
        MediaSearchOptions options;
        // An episode and a season that are both 0 mean a movie search by the title stripped of
        // release tags; otherwise it is a TV search by the parsed show title.
        if (fileName.getEpisode() == 0 && fileName.getSeason() == 0) {
          Log.d(logTag, "Metadata, movie = " + SubtitleUtils.cleanTitle(videoName));
          options = new MediaSearchOptions(MediaType.MOVIE, SubtitleUtils.stripReleaseTags(videoName));
          // Only a non-empty extracted year is parsed and set, narrowing the movie search.
          if (!year.isEmpty()) {
            options.setYear(Integer.parseInt(year));
          }
        } else {
          Log.d(logTag, "Metadata, show = " + fileName);
          options = new MediaSearchOptions(MediaType.TV_SHOW, fileName.getTitle());
        }
        // Results are requested in the device's default language, converted to the code form
        // LanguageUtils returns.
        options.setLanguage(LanguageUtils.getISO3BLanguage(Locale.getDefault().getLanguage()));
        try {
          List<MediaSearchResult> searchResults = provider.search(options);
          if (!searchResults.isEmpty()) {
            Log.d(logTag, "MediaSearch result  = " + searchResults.get(0));
            // The first result's poster replaces every existing image, including a thumbnail added
            // earlier; an empty result list leaves them untouched.
            mediaInfo.getMetadata().getImages().clear();
            Uri uri = Uri.parse(searchResults.get(0).getPosterUrl());
            mediaInfo.getMetadata().addImage(new WebImage(uri));
          }
        } catch (Exception e) {
          // The error is swallowed here, so the chain continues with the unchanged MediaInfo.
          Log.e(logTag, "Exception occurred while fetch movie poster.");
        }
        subscriber.onNext(mediaInfo);
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.io());
  }

  private Observable<List<SubtitleRequest>> searchSubtitles ( final String title) {
    // Emits one list of download requests on an io thread, or an error when the search throws. The
    // timeout raises an error after 10 seconds, which createMediaInfoAsync turns into track-less
    // info.
    return Observable.create(new Observable.OnSubscribe<List<SubtitleRequest>>() {
      @Override
      public void call ( Subscriber<? super List<SubtitleRequest>> subscriber ) {
        SubtitleSearchOptions searchOptions = new SubtitleSearchOptions();
        String query = SubtitleUtils.cleanTitle(title);
        searchOptions.setQuery(query);
        Log.d(logTag, "query: " + query);

        String languagesString = App.getSettings().getSubtitleLanguages();
        // The setting is split on ", " exactly, so "en, fr" gives two entries while "en,fr" gives
        // one, and an empty setting gives one empty entry.
        List<String> languages = splitLanguages(languagesString);
        List<SubtitleRequest> requests = new ArrayList();
        String languagesIds = "";
        // Builds a comma-separated code list with no trailing comma: two languages give
        // "code1,code2", and one gives only its code.
        for (int i = 0; i < languages.size(); i++) {
          Log.d(logTag, "loadSubtitles, language = " + languages.get(i));
          languagesIds = languagesIds.concat(LanguageUtils.getISO3BLanguage(languages.get(i)));
          if (i != languages.size() - 1) {
            languagesIds = languagesIds.concat(",");
          }
        }
        Log.d(logTag, "loadSubtitles, languagesIds = " + languagesIds);
        searchOptions.setLanguage(languagesIds);
        try {
          SubtitleSearchProvider scraper = new SubtitleSearchProvider();
          List<SubtitleSearchResult> searchResults = scraper.search(searchOptions);
          // Only the first ten results are kept, which bounds the downloads done in
          // convertSubtitles.
          if (searchResults.size() > 10) {
            searchResults = searchResults.subList(0, 10);
          }
          Log.d(logTag, "loadSubtitles, results = " + searchResults);
          for (SubtitleSearchResult result : searchResults) {
            String url = result.getUrl();
            // Each path combines the title with its extension removed, a dash, the result id and
            // ".srt", so results with different ids map to different files.
            String subPath = SubtitleUtils.removeExtension(App
                .getSubsDirectory() + "/" + title) +
                "-" + result.getId() +
                ".srt";

            Log.d(logTag, "result title : " + result.getTitle());
            // The name "Language : Release" later becomes both the converted file's name and the
            // track label.
            SubtitleRequest request = new SubtitleRequest(url, subPath, result
                .getLanguageName() + " : " + result
                .getReleaseName());
            requests.add(request);
          }
        } catch (Exception e) {
          Log.e(logTag, "Exception occurred while subs search was performed.", e);
          // The error ends the stream without emitting a list; the return keeps onNext and
          // onCompleted from also being called.
          subscriber.onError(e);
          return;
        }
        subscriber.onNext(requests);
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.io()).timeout(10L, TimeUnit.SECONDS);
  }

  private List<String> splitLanguages ( String languages ) {
    // Arrays.asList wraps the split array as a fixed-size list.
    return Arrays.asList(languages.split(", "));
  }

  /**
   * Package-private entry point; each call returns a new promise, and only the Video, Audio and
   * Image kinds are built.
   */
  Promise<MediaInfo> createMediaInfo ( MediaItem item,  boolean forceFullTranscode,  boolean transcodeAc3) {
    // clearQueue runs before any media is built, whatever the item kind.
    App.getConnectionManager().clearQueue();
    switch (item.getKind()) {
      case Video: return createVideoMedia((VideoItem2) item, forceFullTranscode,
          transcodeAc3);
      case Audio: return createAudioMedia((AudioItem2) item);
      case Image: return createImageMedia((ImageItem2) item);
    }
    // Any other kind reaches this point and gets an already-failed promise instead of an
    // exception.
    return Promises.failed(new Exception("Unknown media item."));
  }
}
