package com.evtatra.castme.host;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.evtatra.castme.util.BackgroundService;
import com.google.android.gms.cast.framework.CastContext;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;

import stubs.mediastore.MediaStoreProvider;
import stubs.opensubtitles.OpenSubtitlesServer;

/**
 * Does the host's part for the start command and the tests: storage permission and volumes, Wi-Fi
 * connected at 127.0.0.1, service binding, the cast receiver, and the stand-ins for the MediaStore, the
 * DLNA server and OpenSubtitles over a folder.
 */
public final class Host {

    private static OpenSubtitlesServer subtitleServer;

    public static void setUp(File mediaFolder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The system binds services; here each is built and its binder handed to binders.
        for (Class<? extends Service> serviceClass : Arrays.asList(BackgroundService.class, AndroidUpnpServiceImpl.class)) {
            Intent intent = new Intent(app, serviceClass);
            Service service = Robolectric.buildService(serviceClass, intent).create().get();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, serviceClass), service.onBind(intent));
        }

        // Google Play services publishes the receiver's route; the DLNA server shares the folder.
        CastContext.getSharedInstance(app);
        AndroidUpnpServiceImpl.setMediaFolder(mediaFolder);
        if (subtitleServer == null) {
            subtitleServer = new OpenSubtitlesServer();
            subtitleServer.start(0);
            System.setProperty("opensubtitles.endpoint", subtitleServer.getEndpoint());
        }

        // The device's storage volumes: the media folder as shared storage, and the app's own folder on it.
        ShadowEnvironment.setExternalStorageState(mediaFolder.getCanonicalFile(), Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(app.getExternalFilesDir(null).getCanonicalFile(), Environment.MEDIA_MOUNTED);
        MediaStoreProvider.setFolder(mediaFolder);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // As the media scanner does, tell the index's observers that it changed.
        app.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    /** Runs the main looper, letting background work post back, until the condition holds. */
    public static void runUntil(java.util.function.BooleanSupplier condition, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of each row that the lists under root show, a row's texts joined by " | ". */
    public static List<String> rowsShown(View root) {
        List<String> rows = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return rows;
        }
        if (root instanceof RecyclerView || root instanceof AbsListView) {
            ViewGroup list = (ViewGroup) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                rows.add(String.join(" | ", texts));
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                rows.addAll(rowsShown(group.getChildAt(i)));
            }
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
