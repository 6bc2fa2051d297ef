/*
 * Hosts the app's main screen: a fragment container driven by a navigation drawer, a cast mini
 * controller, and the cast icons in the toolbar. onCreate checks for Google Play services, takes
 * shared managers and media repositories from App, starts and binds BackgroundService, builds the
 * drawer, and opens the camera gallery screen. onStart registers the billing, cast and route
 * listeners and handles the launching intent; onStop unregisters them. Media from view/send
 * intents, the Drive picker or the screens goes through playMedia, which needs Wi-Fi, asks for a
 * cast route when none is connected, and may show an interstitial before CastManager loads the
 * item. The cast listener keeps the progress dialog, mini controller and options menu in step with
 * CastManager's state.
 */
package com.evtatra.castme.pages;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtatra.castme.App;
import com.evtatra.castme.ads.AdsManager;
import com.evtatra.castme.analytics.AnalyticsTracker;
import com.evtatra.castme.billing.BillingManager;
import com.evtatra.castme.cast.CastManager;
import com.evtatra.castme.cast.session.CastController;
import com.evtatra.castme.cast.session.CastRouteManager;
import com.evtatra.castme.common.Optional;
import com.evtatra.castme.audio.AudioRepository;
import com.evtatra.castme.image.ImageRepository;
import com.evtatra.castme.media.playback.AudioItem2;
import com.evtatra.castme.media.playback.ImageItem2;
import com.evtatra.castme.media.playback.MediaItem;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.video.library.VideoLibrary;
import com.evtatra.castme.pages.dlna.DLNAFragment;
import com.evtatra.castme.pages.rate.RatePopupManager;
import com.evtatra.castme.pages.widget.MiniController;
import com.evtatra.castme.pages.widget.RouteChooserDialog;
import com.evtatra.castme.ui.common.BackHandlingFragment;
import com.evtatra.castme.ui.screens.browse.BrowseScreen;
import com.evtatra.castme.ui.screens.cameragallery.CameraGalleryScreen;
import com.evtatra.castme.ui.screens.image.ImageScreen;
import com.evtatra.castme.ui.screens.music.MusicScreen;
import com.evtatra.castme.ui.screens.video.VideoScreen;
import com.evtatra.castme.util.BackgroundService;
import com.evtatra.castme.util.MediaTypes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.vicast.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity {
  private static final String TAG = MainActivity.class.getSimpleName();
  /**
   * Request codes that onActivityResult switches on to pick a branch, so the two values must
   * differ.
   */
  private static final int REQUEST_CODE_SIGN_IN = 0;
  private static final int REQUEST_CODE_OPEN_ITEM = 1;

  /**
   * The views below are injected by ButterKnife.bind in onCreate. They stay null until then, and
   * they stay null for good when onCreate takes its early exit because Play services are missing.
   */
  @BindView(R.id.fragments_container)
  FrameLayout fragmentsContainer;
  @BindView(R.id.toolbar)
  Toolbar toolbarView;
  @BindView(R.id.drawer_layout)
  DrawerLayout drawerLayout;
  @BindView(R.id.no_permissions_view)
  View noPermissionsView;
  /**
   * The collaborators below are fetched from App in onCreate only after the Play services check
   * passes. They stay null when it fails, which is why onStart, onStop and onDestroy repeat that
   * check before using them.
   */
  private VideoLibrary videoRepository;
  private AudioRepository audioRepository;
  private ImageRepository imageRepository;
  private BillingManager billingManager;
  private CastManager castManager;
  private CastRouteManager castDeviceFinder;
  private DriveResourceClient driveResourceClient;
  private SharedPreferences preferences;
  private DriveClient driveClient;
  /**
   * Turns the Drive picker's activity result into a Task. openDriveFilePicker replaces it with a
   * new source, and onActivityResult completes it under REQUEST_CODE_OPEN_ITEM. Only one pending
   * pick is tracked at a time.
   */
  private TaskCompletionSource<DriveId> pendingDriveIdSource;
  /**
   * Non-null only while the loading dialog is on screen. showProgressDialog and
   * dismissProgressDialog use it as their guard, so at most one such dialog exists.
   */
  private Dialog progressDialog;
  private MiniController miniController;
  private AdsManager adManager;
  /**
   * Set once the service connects; onDestroy checks it so unbindService is called only after a
   * successful bind.
   */
  private boolean isServiceBound;
  private AnalyticsTracker analytics;

  /**
   * Once BackgroundService binds, the service and CastManager are given references to each other.
   */
  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      isServiceBound = true;
      // The cast to LocalBinder holds because this connection is only passed to bindService for
      // the in-process BackgroundService.
      BackgroundService service = ((BackgroundService.LocalBinder) iBinder).getService();
      service.setCastController(castManager);
      castManager.setService(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }
  };

  /**
   * Reacts to cast state changes. onStart also calls onSessionStopped directly, so the UI matches
   * CastManager before any event arrives.
   */
  private final CastManager.CastListener castManagerListener = new CastManager.CastListener() {
    @Override
    public void onError() {
      MaterialDialog.Builder b = new MaterialDialog.Builder(MainActivity.this);
      b.content(R.string.preparing_failed);
      b.positiveText(android.R.string.ok);
      b.show();
    }

    @Override
    public void onSessionStopped() {
      // While CastManager still reports a load in progress, the spinner is shown; in any other
      // state, an open spinner is closed.
      if (castManager.isLoading()) {
        showProgressDialog();
      } else {
        dismissProgressDialog();
      }
      updateMiniControllerVisibility();

      // Forces onPrepareOptionsMenu to run again, so the toolbar switches between the "device
      // available" and "device connected" cast icons.
      invalidateOptionsMenu();
    }
  };
  private final CastRouteManager.RouteListener castDeviceListener = new CastRouteManager.RouteListener() {
    @Override
    public void onRoutesChanged() {
      // Route discovery changed, so the menu is rebuilt; onPrepareOptionsMenu shows the
      // "available" icon only when routes exist.
      invalidateOptionsMenu();
    }
  };
  private final BillingManager.PurchaseListener billingListener = new BillingManager.PurchaseListener() {
    @Override
    public void onPurchaseChanged() {
      // Ads are reloaded on every purchase change unless removal was bought. onStart also calls
      // this directly, so ads get loaded at start.
      if (!billingManager.isAdsRemoved()) {
        adManager.loadAllAds();
      }
    }
  };

  /**
   * Shows the mini controller for current non-image media and reserves matching space under the
   * fragments. Example: current audio item → bottom margin = mini_controller_icon_height,
   * controller VISIBLE. Image or no media → margin 0, controller GONE.
   */
  private void updateMiniControllerVisibility() {
    Optional<MediaItem> mediaToPlay = castManager.getCurrentMedia();
    boolean isImage = mediaToPlay.isPresent() && mediaToPlay.get().getKind() == MediaItem.MediaType2.Image;
    boolean needToShow = mediaToPlay.isPresent() && !isImage;
    if (needToShow) {
      setFragmentsBottomMargin(getResources().getDimensionPixelOffset(R.dimen.mini_controller_icon_height));
      miniController.setVisibility(View.VISIBLE);
    } else {
      setFragmentsBottomMargin(0);
      miniController.setVisibility(View.GONE);
    }
  }

  /**
   * Picks the message that matches the Play services status. SERVICE_DISABLED, and any status not
   * listed, keep the default "enable" text. The title string is formatted with the app name as its
   * argument.
   */
  @SuppressWarnings("deprecation")
  private void showPlayServicesError() {
    GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
    int status = instance.isGooglePlayServicesAvailable(this);
    int messageResId = R.string.common_google_play_services_enable_text;
    if (status == ConnectionResult.SERVICE_MISSING) {
      messageResId = R.string.common_google_play_services_install_text;
    } else if (status == ConnectionResult.SERVICE_UPDATING) {
      messageResId = R.string.common_google_play_services_updating_text;
    } else if (status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
      messageResId = R.string.common_google_play_services_update_text;
    } else if (status == ConnectionResult.SERVICE_DISABLED) {
      // keeps the "enable" message
    } else if (status == ConnectionResult.SERVICE_INVALID) {
      messageResId = R.string.common_google_play_services_unsupported_text;
    }

    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setTitle(getString(messageResId, getString(R.string.app_name)));
    b.setPositiveButton(android.R.string.ok, null);
    b.show();
  }

  private void showProgressDialog() {
    // Returning early when a dialog already exists keeps a second spinner from covering the first
    // and losing its reference.
    if (progressDialog != null) return;
    MaterialDialog.Builder b = new MaterialDialog.Builder(MainActivity.this);
    b.content(R.string.progress_dialog);
    b.progress(true, 0);
    progressDialog = b.show();
    // A tap outside does not close it; dismissProgressDialog closes it.
    progressDialog.setCanceledOnTouchOutside(false);
  }

  /**
   * Shows the bundled privacy policy page in a WebView. Only the OK button records acceptance. If
   * the dialog is closed any other way, the flag stays unset and onCreate shows the dialog again
   * on the next launch.
   */
  private void showPrivacyPolicy(){

    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    View myView = LayoutInflater.from(this).inflate(R.layout.privacy_policy_popup_layout, null, false);
    WebView myWebView = myView.findViewById(R.id.html_content);
    myWebView.loadUrl("file:///android_asset/privacy_policy.html");
    myWebView.setVerticalScrollBarEnabled(true);
    myWebView.setHorizontalScrollBarEnabled(false);
    adb.setView(myView);
    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        setPrivacyPolicyAccepted();
        dialog.dismiss();
      }
    });
    adb.show();
  }

  /**
   * Opens a top-level screen. The back stack is cleared first, so Back from here leaves the
   * activity instead of returning to an older screen.
   */
  private void showScreen(Fragment fragment) {
    showFragmentMaybeStacked(fragment, /*addToStack=*/false);
  }

  private void showNotConnectedToWifiError() {
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setTitle(R.string.not_connected_to_wifi_msg);
    b.setPositiveButton(android.R.string.ok, null);
    b.show();
  }

  /**
   * The service is both started and bound. Starting it lets it outlive the unbind in onDestroy,
   * and BIND_AUTO_CREATE creates it if it is not yet running.
   */
  private void startBackgroundService() {
    Intent intent = new Intent(this, BackgroundService.class);
    startService(intent);
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Returns null when the container is empty. It relies on every fragment placed in
   * fragments_container extending BackHandlingFragment, because the cast would throw otherwise.
   */
  private BackHandlingFragment getCurrentScreen() {
    return (BackHandlingFragment) getSupportFragmentManager().findFragmentById(R.id.fragments_container);
  }

  private void dismissProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Builds both Drive clients for the signed-in account and opens the Drive picker limited to
   * image MIME types. A successful pick leads to a metadata lookup, and the result is converted to
   * an ImageItem2 and played. Only success listeners are attached.
   */
  private void initDriveClients(GoogleSignInAccount account) {
    driveClient = Drive.getDriveClient(getApplicationContext(), account);
    driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), account);
    OpenFileActivityOptions openFileActivityOptions =
      new OpenFileActivityOptions.Builder()
        .setMimeType(MediaTypes.getImageMimeTypes())
        .build();

    Task<DriveId> openFileTask = openDriveFilePicker(openFileActivityOptions);
    openFileTask.addOnSuccessListener(
      new OnSuccessListener<DriveId>() {
        @Override
        public void onSuccess(DriveId driveId) {
          Task<Metadata> retrieveMetadata = driveResourceClient.getMetadata(driveId.asDriveResource());
          retrieveMetadata.addOnSuccessListener(
            new OnSuccessListener<Metadata>() {
              @Override
              public void onSuccess(Metadata metadata) {
                ImageItem2 media = ImageItem2.fromMetadata(metadata);
                playMedia(media);
              }
            });
        }
      });
  }

  /**
   * Only Wi-Fi counts. Mobile data gives false, and so does a device with no Wi-Fi interface,
   * where getNetworkInfo returns null.
   */
  private boolean isWifiConnected() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    return wifi != null && wifi.isConnected();
  }

  private boolean isPlayServicesAvailable() {
    GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
    int status = instance.isGooglePlayServicesAvailable(this);

    // Any status other than SUCCESS counts as unavailable, including one that an update would fix.
    return status == ConnectionResult.SUCCESS;
  }

  /**
   * Builds a MediaItem from a view intent's URI, or returns absent. The URI needs at least one
   * path segment, and a MIME type must come from the intent or from the path's file name. How the
   * item is found depends on the URI scheme.
   */
  private Optional<MediaItem> resolveIntentMedia(Intent intent) {
    Uri mediaUri = intent.getData();
    if (mediaUri == null || mediaUri.getPath() == null || mediaUri.getPathSegments().isEmpty()) {
      return Optional.absent();
    }

    String mimeType;
    if (intent.getType() != null) {
      mimeType = intent.getType();
    } else {
      mimeType = MediaTypes.getMimeTypeFromName(mediaUri.getPath());
    }

    if (mimeType == null) {
      return Optional.absent();
    }

    MediaItem media = null;

    String scheme = mediaUri.getScheme();
    // For file URIs the kind is decided again from the File, so mimeType only acts as the non-null
    // gate above. The checks are not exclusive, so a later match overwrites an earlier one. A
    // repository entry is preferred; otherwise an item is built straight from the file.
    if ("file".equals(scheme)) {
      File file = new File(mediaUri.getPath());
      if (MediaTypes.isVideo(file)) {
        media = videoRepository.getVideoByPath(file.getPath()).or(VideoItem2.fromFile(file));
      }
      if (MediaTypes.isAudio(file)) {
        media = audioRepository.findByPath(file.getPath()).or(AudioItem2.fromFile(file));
      }
      if (MediaTypes.isImage(file)) {
        media = imageRepository.findByPath(file.getPath()).or(ImageItem2.fromFile(file));
      }
    } else if ("content".equals(scheme)) {
      // For content URIs the last path segment is used as the repository id. Example: path
      // segments ending in "42" with type video/mp4 → videoRepository.getVideoById("42"). An
      // unknown id yields absent.
      int lastSegmentIndex = mediaUri.getPathSegments().size() - 1;
      String lastSegment = mediaUri.getPathSegments().get(lastSegmentIndex);
      if (MediaTypes.isVideoMimeType(mimeType)) {
        media = videoRepository.getVideoById(lastSegment).orNull();
      } else if (MediaTypes.isAudioMimeType(mimeType)) {
        media = audioRepository.findById(lastSegment).orNull();
      } else if (MediaTypes.isImageMimeType(mimeType)) {
        media = imageRepository.findById(lastSegment).orNull();
      }
    } else {
      // Any other scheme gets an item built from the URI itself, using the last path segment and
      // the MIME type.
      int lastSegmentIndex = mediaUri.getPathSegments().size() - 1;
      String lastSegment = mediaUri.getPathSegments().get(lastSegmentIndex);
      if (MediaTypes.isVideoMimeType(mimeType)) {
        media = VideoItem2.fromUri(mediaUri, lastSegment, mimeType);
      }
      if (MediaTypes.isAudioMimeType(mimeType)) {
        media = AudioItem2.fromUri(mediaUri, lastSegment, mimeType);
      }
      if (MediaTypes.isImageMimeType(mimeType)) {
        media = ImageItem2.fromUri(mediaUri, lastSegment, mimeType);
      }
    }

    return Optional.fromNullable(media);

  }

  /**
   * Creates a fresh completion source before launching the picker; the returned Task completes
   * when onActivityResult receives REQUEST_CODE_OPEN_ITEM. If getting the IntentSender failed,
   * getResult throws, and the continuation fails instead of launching the picker.
   */
  private Task<DriveId> openDriveFilePicker(OpenFileActivityOptions openOptions) {
    pendingDriveIdSource = new TaskCompletionSource<>();

    driveClient
      .newOpenFileActivityIntentSender(openOptions)
      .continueWith(
        new Continuation<IntentSender, Void>() {
          @SuppressWarnings("deprecation")
          @Override
          public Void then(Task<IntentSender> task) throws Exception {
            startIntentSenderForResult(task.getResult(), REQUEST_CODE_OPEN_ITEM, null, 0, 0, 0);
            return null;
          }
        });
    return pendingDriveIdSource.getTask();
  }

  private void setPrivacyPolicyAccepted(){
    SharedPreferences.Editor editor = preferences.edit();
    // true under "PRIVACY_SHOW" means the policy was accepted; onCreate reads it to decide whether
    // to show the dialog.
    editor.putBoolean("PRIVACY_SHOW", true);
    editor.apply();
  }
  /**
   * Asks only when read access is not yet granted. The answer arrives in
   * onRequestPermissionsResult, which reloads the repositories.
   */
  private void requestStoragePermission() {
    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
    }
  }

  /**
   * Consumes the current intent once: it is called from onStart and ends by replacing the intent
   * with ACTION_MAIN, so a later onStart does not replay it. A view intent plays the resolved
   * media or shows an "unknown media" dialog. A send intent carrying text is turned into a view
   * intent and handled again.
   */
  private void handleIntent() {
    Intent intent = getIntent();
    if (intent == null) return;

    String action = intent.getAction();
    if (action != null) {
      analytics.logAppOpenedByIntent(action);
    }

    Intent newIntent = null;

    if (Intent.ACTION_VIEW.equals(action)) {
      Optional<MediaItem> media = resolveIntentMedia(intent);
      if (media.isPresent()) {
        playMedia(media.get());
      } else {
        AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
        b.setTitle(R.string.unknown_media_message_title);
        b.setMessage(R.string.unknown_media_message_description);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        b.show();
      }
    } else if (Intent.ACTION_SEND.equals(action) && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
      // The shared text is parsed as a URI. For "text/plain" the type comes from its path's file
      // name; otherwise the sent type is kept. If the path is null, the view intent has no type,
      // and the recursive call then reports unknown media.
      Uri uri = Uri.parse(intent.getStringExtra(Intent.EXTRA_TEXT));
      newIntent = new Intent(Intent.ACTION_VIEW, uri);

      if ("text/plain".equals(intent.getType())) {
        if (uri.getPath() != null) {
          newIntent.setDataAndType(uri, MediaTypes.getMimeTypeFromName(uri.getPath()));
        }
      } else {
        if (uri != null) {
          newIntent.setDataAndType(uri, intent.getType());
        }
      }

      setIntent(newIntent);
      // The new intent's action is ACTION_VIEW, so this recursion goes only one level deep.
      // Analytics records both the send and the view action.
      handleIntent();
    } else if ("OPEN_FROM_CAST_SERVICE_NOTIFICATION_ACTION".equals(action)) {
      castManager.getCurrentMedia().isPresent();
    }
    setIntent(new Intent(Intent.ACTION_MAIN));
  }

  /**
   * Rewrites all four margins, so left, top and right are forced to 0 along with the new bottom
   * value.
   */
  private void setFragmentsBottomMargin(int bottomMargin) {
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragmentsContainer.getLayoutParams();
    params.setMargins(0, 0, 0, bottomMargin);
    fragmentsContainer.setLayoutParams(params);
  }

  /**
   * Inflates one drawer row per DrawerItem in enum order. A divider follows BROWSE_DEVICE and
   * another follows REMOVE_ADS_FOREVER. The one-element arrays let the listeners, created once,
   * reach the ad rows that are assigned inside the loop.
   */
  private void setupNavigationDrawer() {
    ViewGroup itemsContainer = findViewById(R.id.items_container);
    LayoutInflater inflater = LayoutInflater.from(this);

    final View divider1 = inflater.inflate(R.layout.navigation_drawer_divider, itemsContainer, /*attachToRoot=*/false);
    final View divider2 = inflater.inflate(R.layout.navigation_drawer_divider, itemsContainer, /*attachToRoot=*/false);
    final View removeAdsForTwoHoursItem[] = new View[1];
    final View removeAdsForeverItem[] = new View[1];
    for (final DrawerItem item : DrawerItem.values()) {
      View navigationItem = inflater.inflate(R.layout.navigation_drawer_item, itemsContainer, /*attachToRoot=*/false);
      ImageView iconView = navigationItem.findViewById(R.id.icon_view);
      TextView titleView = navigationItem.findViewById(R.id.title_view);

      navigationItem.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          if (item == DrawerItem.CAMERA_GALLERY) {
            showScreen(new CameraGalleryScreen());
          }

          if (item == DrawerItem.VIDEO) {
            showScreen(new VideoScreen());
          }

          if (item == DrawerItem.MUSIC) {
            showScreen(new MusicScreen());
          }

          if (item == DrawerItem.IMAGE) {
            showScreen(new ImageScreen());
          }

          if (item == DrawerItem.DLNA) {
            showScreen(new DLNAFragment());
          }

          if (item == DrawerItem.BROWSE_DEVICE) {
            showScreen(new BrowseScreen());
          }

          if (item == DrawerItem.REMOVE_ADS_FOR_TWO_HOURS) {
            // When no rewarded video is ready, the click only closes the drawer.
            if (adManager.isRewardedVideoReady()) {
              adManager.showRewardedVideo();
            }
          }

          if (item == DrawerItem.REMOVE_ADS_FOREVER) {
            billingManager.purchaseRemoveAds(MainActivity.this);
          }

          if (item == DrawerItem.SETTINGS) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
          }

          if (item == DrawerItem.PRIVACY_POLICY) {
            showPrivacyPolicy();
          }
          drawerLayout.closeDrawers();
        }
      });

      iconView.setImageResource(item.iconRes);
      titleView.setText(item.titleRes);

      itemsContainer.addView(navigationItem);

      if (item == DrawerItem.BROWSE_DEVICE) {
        itemsContainer.addView(divider1);
      }

      if (item == DrawerItem.REMOVE_ADS_FOR_TWO_HOURS) {
        removeAdsForTwoHoursItem[0] = navigationItem;
      }

      if (item == DrawerItem.REMOVE_ADS_FOREVER) {
        itemsContainer.addView(divider2);
        removeAdsForeverItem[0] = navigationItem;
      }
    }

    // The ad rows' visibility is recomputed once per opening. The first slide with a positive
    // offset after a close does the work and clears the flag, and onDrawerClosed sets it again.
    // The AtomicBoolean serves as a mutable flag that the anonymous listener can capture.
    final AtomicBoolean isNeedUpdateVisibility = new AtomicBoolean(true);
    drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
      @Override
      public void onDrawerOpened(View drawerView) {
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        isNeedUpdateVisibility.set(true);
      }

      @Override
      public void onDrawerStateChanged(int newState) {
      }

      @Override
      public void onDrawerSlide(View arg0, float slideOffset) {
        if (isNeedUpdateVisibility.get() && slideOffset > 0) {
          // The two-hour row hides when ads were bought off, when a recent reward is active, or
          // when no rewarded video is loaded. The forever row hides only after purchase. The
          // second divider hides only when both rows are hidden.
          if (billingManager.isAdsRemoved() || adManager.hasRecentReward() || !adManager.isRewardedVideoReady()) {
            removeAdsForTwoHoursItem[0].setVisibility(View.GONE);
          } else {
            removeAdsForTwoHoursItem[0].setVisibility(View.VISIBLE);
          }

          if (billingManager.isAdsRemoved()) {
            removeAdsForeverItem[0].setVisibility(View.GONE);
          } else {
            removeAdsForeverItem[0].setVisibility(View.VISIBLE);
          }

          if (removeAdsForTwoHoursItem[0].getVisibility() == View.GONE
            && removeAdsForeverItem[0].getVisibility() == View.GONE) {
            divider2.setVisibility(View.GONE);
          } else {
            divider2.setVisibility(View.VISIBLE);
          }

          isNeedUpdateVisibility.set(false);
        }
      }
    });
    // The mini controller is looked up here, so updateMiniControllerVisibility, first reached
    // through onStart, relies on this method having run in onCreate.
    miniController = findViewById(R.id.mini_controller);
  }

  /**
   * After the user picks a route, the session is handed to CastManager, and any pending item is
   * played again through playMedia, so the Wi-Fi and ad checks run once more. A null item, as from
   * the toolbar, only connects.
   */
  private void showRouteChooser(final MediaItem mediaToPlay) {
    RouteChooserDialog deviceChooser = new RouteChooserDialog();
    deviceChooser.setOnRouteSelectedListener(new RouteChooserDialog.OnRouteSelectedListener() {
      @Override
      public void onRouteSelected(CastController castController) {
        castManager.setCastSession(castController);
        if (mediaToPlay != null) {
          playMedia(mediaToPlay);
        }
      }
    });
    deviceChooser.show(getSupportFragmentManager(), /*tag=*/null);
  }

  /**
   * When stacked, the fragment replaces the current one and Back returns to it. When not stacked,
   * popBackStackImmediate runs until it reports nothing was popped, and the new fragment becomes
   * the only screen.
   */
  public void showFragmentMaybeStacked(Fragment fragment, boolean addToStack) {
    if (addToStack) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.fragments_container, fragment);
      ft.addToBackStack(fragment.getTag());
      ft.commit();
    } else {
      // empty the whole back stack first
      while (getSupportFragmentManager().popBackStackImmediate()) ;

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.fragments_container, fragment);
      ft.commit();
    }
  }

  /**
   * Requires Wi-Fi first. Without a connected cast session it asks for a route and plays after
   * selection; with one, it may show an interstitial, and loading is then deferred to onAdClosed.
   */
  public void playMedia(final MediaItem item) {
    if (!isWifiConnected()) {
      showNotConnectedToWifiError();
      return;
    }

    if (!castManager.isConnected()) {
      showRouteChooser(item);
    } else {
      // Long media means 3 min (180000 ms) or more, or a video whose duration is 0. Example:
      // 120000 ms audio → not long, loaded at once; video with duration 0 → long, so it can get an
      // ad.
      boolean isLong = item.getDuration() >= 3 * 60 * 1000 || (item.getKind() == MediaItem.MediaType2.Video && item.getDuration() == 0);
      boolean isAdsAvailable = !billingManager.isAdsRemoved() && !adManager.hasRecentReward() && adManager.isInterstitialReady();
      boolean needToShowAd = isLong && isAdsAvailable;
      if (needToShowAd) {
        adManager.showInterstitial(new AdListener() {
          @Override
          public void onAdClosed() {
            castManager.loadMedia(item);
          }
        });
      } else {
        castManager.loadMedia(item);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    switch (requestCode) {
      case REQUEST_CODE_SIGN_IN:
        // A failed or cancelled sign-in finishes the activity, because the Drive flow cannot
        // continue without an account.
        if (resultCode != Activity.RESULT_OK) {
          Log.e(TAG, "Sign-in failed.");
          finish();
          return;
        }

        Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(intent);
        if (getAccountTask.isSuccessful()) {
          initDriveClients(getAccountTask.getResult());
        } else {
          Log.e(TAG, "Sign-in failed.");
          finish();
        }
        break;

      case REQUEST_CODE_OPEN_ITEM:
        if (resultCode == Activity.RESULT_OK) {
          // The picked file's id is read from the "response_drive_id" extra. Completing the
          // pending source resumes the metadata lookup in initDriveClients. On failure, the
          // exception means that success listener never runs.
          DriveId driveId = intent.getParcelableExtra("response_drive_id");
          pendingDriveIdSource.setResult(driveId);
        } else {
          pendingDriveIdSource.setException(new RuntimeException("Unable to open file"));
        }
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // The current screen handles back first. The activity's default runs when there is no screen
    // or the screen reports it did not consume the press.
    BackHandlingFragment currentScreen = getCurrentScreen();
    if (currentScreen == null || !currentScreen.onBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Preferences are read before the Play services check, but they are only used on the
    // full-setup path.
    preferences = App.getInstance().getSharedPreferences("SharedPreferencesMain", Context.MODE_PRIVATE);

    // Without Play services the activity shows an explanation and a fallback layout and skips all
    // other setup. Fields, views and listeners stay unset, and the later lifecycle methods guard
    // against that.
    if (!isPlayServicesAvailable()) {
      showPlayServicesError();
      setContentView(R.layout.no_service_screen);
      return;
    }

    adManager = App.getAdsManager();
    analytics = App.getAnalyticsTracker();
    billingManager = App.getBillingManager();
    videoRepository = App.getVideoLibrary();
    audioRepository = App.getAudioRepository();
    imageRepository = App.getImageRepository();
    castManager = App.getCastManager();
    castDeviceFinder = App.getCastRouteManager();

    // The service is started before the layout is set. Its binding callback only touches
    // castManager, which is already assigned above.
    startBackgroundService();
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);
    setSupportActionBar(toolbarView);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_24dp);

    // Must run before the first screen is shown and before onStart, because it also looks up the
    // mini controller.
    setupNavigationDrawer();

    if (preferences != null  &&  !preferences.getBoolean("PRIVACY_SHOW", false)) {
      showPrivacyPolicy();
    }
    showScreen(new CameraGalleryScreen());

  }

  /**
   * Only inflates the menu; onPrepareOptionsMenu decides which cast item is visible.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // castManager and miniController were never set when Play services were missing, so teardown
    // is skipped entirely.
    if (!isPlayServicesAvailable()) {
      return;
    }

    // Subtitle files are kept while casting is still playing. Otherwise the directory's contents
    // are deleted, and FileUtils.cleanDirectory leaves the directory itself. The braceless if
    // covers only this try, so the lines after it always run.
    if (!castManager.isPlaying())
      try {
        File subsDir = App.getSubsDirectory();
        if (subsDir.exists()) {
          org.apache.commons.io.FileUtils.cleanDirectory(subsDir);
        }
      } catch (IOException e) {
        Log.e(TAG, "Exception occurred while trying to clean subs directory.", e);
      }
    miniController.stopListening();
    if (isServiceBound) {
      unbindService(serviceConnection);
    }
  }

  /**
   * Opens this app's system details page, where the user can grant the storage permission by hand.
   */
  @OnClick(R.id.grant_permissions)
  public void onGrantPermissionsClick() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", getPackageName(), null));
    startActivity(intent);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The intent is only stored here; handleIntent reads it on the next onStart.
    setIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      drawerLayout.openDrawer(Gravity.LEFT);
    }

    if (item.getItemId() == R.id.cast_device_available_item) {
      // No pending media, so choosing a route only connects.
      showRouteChooser(null);
    }

    if (item.getItemId() == R.id.cast_device_connected_item) {
      // When a session is connected, the mediarouter library's controller dialog is shown instead
      // of the chooser.
      androidx.mediarouter.app.MediaRouteDialogFactory.getDefault().onCreateControllerDialogFragment().show(getSupportFragmentManager(), /*tag=*/null);
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    dismissProgressDialog();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    RatePopupManager.Instance.maybeShowPopup(this);
  }

  /**
   * Three states: connected shows only the "connected" item; not connected with discovered routes
   * shows only the "available" item; with neither, both are hidden.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem deviceAvailable = menu.findItem(R.id.cast_device_available_item);
    MenuItem castDeviceConnected = menu.findItem(R.id.cast_device_connected_item);
    if (castManager.isConnected()) {
      deviceAvailable.setVisible(/*visible=*/false);
      castDeviceConnected.setVisible(true);
    } else {
      if (castDeviceFinder.hasRoutes()) {
        deviceAvailable.setVisible(/*visible=*/true);
        castDeviceConnected.setVisible(false);
      } else {
        deviceAvailable.setVisible(false);
        castDeviceConnected.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // All three repositories are told to reload, whatever the request code or grant result.
    videoRepository.refreshIfPermitted();
    audioRepository.reloadIfPermitted();
    imageRepository.reloadIfPermitted();
  }

  /**
   * Registers the listeners and then calls them once by hand, so ads, the spinner, the mini
   * controller and the menu reflect the current state without waiting for a change. The intent is
   * handled after this setup, so playMedia sees current cast state. The permission request comes
   * last.
   */
  @Override
  protected void onStart() {
    super.onStart();
    if (!isPlayServicesAvailable()) {
      return;
    }

    analytics.logPageOpened("MainActivityPage");
    billingManager.addListener(billingListener);
    billingListener.onPurchaseChanged();
    castManager.addListener(castManagerListener);
    castManagerListener.onSessionStopped();
    castDeviceFinder.startDiscovery();
    castDeviceFinder.addListener(castDeviceListener);
    invalidateOptionsMenu();
    handleIntent();
    requestStoragePermission();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (!isPlayServicesAvailable()) {
      return;
    }

    // Mirrors onStart: listeners are removed and discovery stops, so no callbacks reach the
    // activity while it is stopped.
    billingManager.removeListener(billingListener);
    castManager.removeListener(castManagerListener);
    castDeviceFinder.stopDiscovery();
    castDeviceFinder.removeListener(castDeviceListener);
  }

  /**
   * Both overloads send titles to the toolbar set as the support action bar, and not to the window
   * title.
   */
  @Override
  public void setTitle(int titleId) {
    getSupportActionBar().setTitle(titleId);
  }

  @Override
  public void setTitle(CharSequence title) {
    getSupportActionBar().setTitle(title);
  }

  /**
   * Declaration order is the order of the drawer rows, and setupNavigationDrawer places the
   * dividers relative to specific entries. Each entry carries the icon and title resources for its
   * row.
   */
  private enum DrawerItem {
    CAMERA_GALLERY(R.drawable.ic_camera_24dp, R.string.label_camera_gallery),
    VIDEO(R.drawable.ic_video_library_24dp, R.string.label_videos),
    MUSIC(R.drawable.ic_library_music_24dp, R.string.label_music),
    IMAGE(R.drawable.ic_photo_library_24dp, R.string.label_images),
    DLNA(R.drawable.ic_wifi_24dp, R.string.label_dlna),
    BROWSE_DEVICE(R.drawable.ic_folder_24dp, R.string.label_browse_device),
    REMOVE_ADS_FOR_TWO_HOURS(R.drawable.ic_av_timer_24dp, R.string.label_remove_ads_for_two_hours),
    REMOVE_ADS_FOREVER(R.drawable.ic_star, R.string.label_remove_ads_forever),
    SETTINGS(R.drawable.ic_settings_24dp, R.string.label_settings),
    PRIVACY_POLICY(R.drawable.ic_assignment, R.string.label_privacy_policy);

    private final int iconRes;
    private final int titleRes;

    DrawerItem(int iconRes, int titleRes) {
      this.iconRes = iconRes;
      this.titleRes = titleRes;
    }
  }
}
