/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * the Android service that runs the UPnP stack. Instead of the network it knows one media server
 * on this machine (LocalMediaServer), whose ContentDirectory browses the folder set with
 * setMediaFolder. Registry listeners and action callbacks are called on one background thread, as
 * a real stack calls them off the main thread.
 */
package org.fourthline.cling.android;

import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.registry.RegistryListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class AndroidUpnpServiceImpl extends android.app.Service {

    private static volatile File mediaFolder;

    /** Sets the folder the media server shares; null goes back to the default. */
    public static void setMediaFolder(File folder) {
        mediaFolder = folder;
    }

    /** The folder the media server shares; by default the device's shared storage. */
    public static File getMediaFolder() {
        File folder = mediaFolder;
        return folder != null ? folder : Environment.getExternalStorageDirectory();
    }

    private final Binder binder = new Binder();
    private ExecutorService executor;
    private LocalMediaServer mediaServer;
    private final StandInRegistry registry = new StandInRegistry();
    private final ControlPoint controlPoint = new StandInControlPoint();

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "upnp");
                thread.setDaemon(true);
                return thread;
            }
        });
        mediaServer = new LocalMediaServer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        mediaServer.stop();
        super.onDestroy();
    }

    private Future<?> submit(Runnable task) {
        try {
            return executor.submit(task);
        } catch (RejectedExecutionException e) {
            // The service is shutting down; nothing more is reported.
            return null;
        }
    }

    protected class Binder extends android.os.Binder implements AndroidUpnpService {

        @Override
        public Registry getRegistry() {
            return registry;
        }

        @Override
        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }

    private class StandInRegistry implements Registry {

        private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();
        private final Map<UDN, Device> devices = new LinkedHashMap<>();

        @Override
        public void addListener(RegistryListener listener) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        @Override
        public void removeListener(RegistryListener listener) {
            listeners.remove(listener);
        }

        @Override
        public synchronized Collection<Device> getDevices() {
            return Collections.unmodifiableList(new ArrayList<>(devices.values()));
        }

        @Override
        public void removeAllRemoteDevices() {
            final List<RemoteDevice> removed = new ArrayList<>();
            synchronized (this) {
                for (Iterator<Device> it = devices.values().iterator(); it.hasNext(); ) {
                    Device device = it.next();
                    if (device instanceof RemoteDevice) {
                        removed.add((RemoteDevice) device);
                        it.remove();
                    }
                }
            }
            submit(new Runnable() {
                @Override
                public void run() {
                    for (RemoteDevice device : removed) {
                        for (RegistryListener listener : listeners) {
                            listener.remoteDeviceRemoved(StandInRegistry.this, device);
                        }
                    }
                }
            });
        }

        synchronized boolean contains(UDN udn) {
            return devices.containsKey(udn);
        }

        synchronized void add(RemoteDevice device) {
            devices.put(device.getIdentity().getUdn(), device);
        }
    }

    /**
     * search() is answered by the media server on this machine: a new server is first reported as
     * discovered, then (once its HTTP server runs) as added; a server already known is left as is.
     */
    private class StandInControlPoint implements ControlPoint {

        @Override
        public void search() {
            submit(new Runnable() {
                @Override
                public void run() {
                    if (registry.contains(mediaServer.getUdn())) return;

                    RemoteDevice found = mediaServer.createDevice(false);
                    for (RegistryListener listener : registry.listeners) {
                        listener.remoteDeviceDiscoveryStarted(registry, found);
                    }
                    try {
                        mediaServer.start();
                    } catch (IOException e) {
                        for (RegistryListener listener : registry.listeners) {
                            listener.remoteDeviceDiscoveryFailed(registry, found, e);
                        }
                        return;
                    }
                    RemoteDevice described = mediaServer.createDevice(true);
                    registry.add(described);
                    for (RegistryListener listener : registry.listeners) {
                        listener.remoteDeviceAdded(registry, described);
                    }
                }
            });
        }

        @Override
        public Future<?> execute(ActionCallback callback) {
            return submit(callback);
        }
    }
}
