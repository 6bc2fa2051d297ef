/*
 * Holds the process-wide services. onCreate stores this instance in a static field and builds each
 * service once, passing the App itself, and the static getters read them through that field. Every
 * getter dereferences instance, so one called before onCreate throws a NullPointerException. While
 * onCreate runs, a getter for a service not yet built returns null, so an object built earlier
 * cannot reach one built later through its getter.
 */
package com.evtatra.castme;

import android.app.Application;

import com.evtatra.castme.ads.AdsManager;
import com.evtatra.castme.analytics.AnalyticsTracker;
import com.evtatra.castme.analytics.CompositeTracker;
import com.evtatra.castme.analytics.FirebaseTracker;
import com.evtatra.castme.audio.AudioRepository;
import com.evtatra.castme.billing.BillingManager;
import com.evtatra.castme.cast.CastManager;
import com.evtatra.castme.cast.session.CastRouteManager;
import com.evtatra.castme.ffmpeg.FfmpegTaskQueue;
import com.evtatra.castme.image.ImageRepository;
import com.evtatra.castme.video.library.VideoLibrary;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Collections;

import okhttp3.OkHttpClient;

/**
 * The application: builds the app-wide objects on the main thread, in the order their
 * constructors need them, and hands them out.
 */
public class App extends Application {

    private static App instance;

    private AnalyticsTracker analyticsTracker;
    /**
     * Holds the FfmpegTaskQueue returned by getConnectionManager.
     */
    private FfmpegTaskQueue connectionManager;
    private AppSettings settings;
    private CastManager castManager;
    private CastRouteManager castRouteManager;
    private VideoLibrary videoLibrary;
    private AudioRepository audioRepository;
    private ImageRepository imageRepository;
    private AdsManager adsManager;
    private BillingManager billingManager;
    private OkHttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any service is built, so constructors that call the static getters find this
        // App rather than null.
        instance = this;
        // HlsServer takes the ffmpeg queue and CastManager the tracker while they are built.
        analyticsTracker = new CompositeTracker(
                Collections.singletonList(new FirebaseTracker(FirebaseAnalytics.getInstance(this))));
        connectionManager = new FfmpegTaskQueue(this);
        settings = new AppSettings(this);
        // One client, shared through getHttpClient.
        httpClient = new OkHttpClient();
        castManager = new CastManager(this);
        castRouteManager = new CastRouteManager(this);
        videoLibrary = new VideoLibrary(this);
        audioRepository = new AudioRepository(this);
        imageRepository = new ImageRepository(this);
        adsManager = new AdsManager(this);
        billingManager = new BillingManager(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static AnalyticsTracker getAnalyticsTracker() {
        return instance.analyticsTracker;
    }

    public static FfmpegTaskQueue getConnectionManager() {
        return instance.connectionManager;
    }

    public static AppSettings getSettings() {
        return instance.settings;
    }

    public static CastManager getCastManager() {
        return instance.castManager;
    }

    public static CastRouteManager getCastRouteManager() {
        return instance.castRouteManager;
    }

    public static VideoLibrary getVideoLibrary() {
        return instance.videoLibrary;
    }

    public static AudioRepository getAudioRepository() {
        return instance.audioRepository;
    }

    public static ImageRepository getImageRepository() {
        return instance.imageRepository;
    }

    public static AdsManager getAdsManager() {
        return instance.adsManager;
    }

    public static BillingManager getBillingManager() {
        return instance.billingManager;
    }

    public static OkHttpClient getHttpClient() {
        return instance.httpClient;
    }

    /**
     * A new File on each call; the directory is not created here. When getExternalFilesDir returns
     * null, the result is the relative path "subs".
     */
    public static File getSubsDirectory() {
        return new File(instance.getExternalFilesDir(null), "subs");
    }
}
