/*
 * Lists the UPnP media servers found on the network, lets the user browse a chosen server's
 * content directory folder by folder, and hands playable items to MainActivity.playMedia. onCreate
 * binds the Cling AndroidUpnpService; once it is connected, registryListener feeds discovered
 * devices into deviceAdapter, while FolderBrowse requests fill folderAdapter with folder and file
 * entries. The ListView switches between these two adapters, and showingDevices records which one
 * is active. folderStack holds the opened folders so that back presses walk up toward the device
 * list. A Wi-Fi state receiver clears or reloads the lists as connectivity changes, and adapter
 * changes made from Cling callbacks are posted through runOnUiThread.
 */
package com.evtatra.castme.pages.dlna;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtatra.castme.media.playback.AudioItem2;
import com.evtatra.castme.media.playback.ImageItem2;
import com.evtatra.castme.media.playback.VideoItem2;
import com.evtatra.castme.pages.MainActivity;
import com.evtatra.castme.ui.common.BackHandlingFragment;
import com.vicast.R;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.DIDLObject.Property.UPNP;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.AudioItem;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;

public class DLNAFragment extends BackHandlingFragment {
    @BindView(R.id.dlna_items_list)
    ListView list;

    @BindView(R.id.wifi_warning)
    TextView wifiWarning;

    @BindView(R.id.empty_list_msg)
    TextView emptyMsg;

    private Activity activity;
    private ArrayAdapter<ListItem> deviceAdapter, folderAdapter;
    private AndroidUpnpService upnpService;
    /**
     * Stays true until a device has been put into deviceAdapter; addDevice reads it to decide
     * whether the empty-list message should appear when a device without a usable service is
     * reported.
     */
    private boolean noDevicesYet = true;
    /**
     * Disabled Wi-Fi clears both lists and shows the warning, and an unknown state only shows the
     * warning. Enabled Wi-Fi hides the warning, rescans devices and then reloads whichever view is
     * current. Transitional states such as enabling or disabling match no case and change nothing.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A broadcast without the extra is treated as unknown, so it shows the warning but
                // leaves the lists alone.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        wifiWarning.setVisibility(View.VISIBLE);
                        deviceAdapter.clear();
                        folderAdapter.clear();
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        wifiWarning.setVisibility(View.VISIBLE);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        wifiWarning.setVisibility(View.GONE);
                        rescanDevices();
                        reloadCurrent();
                        break;
                }
            }
        }
    };
    private DeviceListener registryListener = new DeviceListener();
    /**
     * The most recently opened folder is on top. An empty stack means either the root of
     * currentDevice or the device list is on screen, depending on showingDevices.
     */
    private ArrayDeque<DlnaEntry> folderStack = new ArrayDeque<>();
    /**
     * True while deviceAdapter is on screen; openDevice sets it to false, and navigateUp sets it
     * back once the folder stack is empty.
     */
    private Boolean showingDevices = true;
    /**
     * reloadCurrent uses this to browse the device root again when no folder is on the stack.
     */
    private DeviceItem currentDevice = null;
    /**
     * The listener is registered before the known devices are copied, so a device that appears
     * between the two steps is still reported. Duplicates are harmless because addDevice replaces
     * an existing row in place. The asynchronous search then delivers its answers through
     * registryListener.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;

            // Get ready for future device advertisements
            upnpService.getRegistry().addListener(registryListener);

            // Now add all devices to the list we already know about
            for (Device device : upnpService.getRegistry().getDevices()) {
                registryListener.addDevice(device);
            }

            // Search asynchronously for all devices, they will respond soon
            upnpService.getControlPoint().search();
        }

        public void onServiceDisconnected(ComponentName className) {
            // reloadCurrent, rescanDevices and navigateUp check for null and do nothing until the
            // service connects again.
            upnpService = null;
        }
    };

    /**
     * Binds through the application context, so the binding is not tied to whichever activity
     * hosts this retained fragment. Returns false only when that context is null.
     */
    private Boolean bindUpnpService() {
        Context appContext = activity.getApplicationContext();
        if (appContext == null) return false;
        appContext.bindService(
                new Intent(activity, AndroidUpnpServiceImpl.class),
                serviceConnection, Context.BIND_AUTO_CREATE
        );
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // navigateUp returns true only when the device list is already showing with an empty
        // stack, so only then is false returned here. In every other case the press was used to go
        // up one level.
        return !navigateUp();
    }

    /**
     * Three cases apply. With an empty stack on the device list, there is nowhere to go. With an
     * empty stack inside a device, the list switches back to the devices. Otherwise the top folder
     * is popped and its parent is browsed. Example: after opening A and then B, the stack is [B,
     * A]; back pops B and browses B's parent, which is A, leaving [A]. Pressing back again pops A
     * and browses A's parent, and a third press returns to the device list.
     */
    private boolean navigateUp() {
        if (folderStack.isEmpty()) {
            if (showingDevices) {
                return true;
            } else {
                // Open devices
                showingDevices = true;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(deviceAdapter);
                    }
                });
            }
        } else {
            if (upnpService != null) {
                // When the service is not connected nothing is popped, yet false is still
                // returned, so the back press is consumed without moving.
                DlnaEntry folder = folderStack.pop();
                upnpService.getControlPoint().execute(
                        new FolderBrowse(folder.getService(), folder.getDidlObject().getParentID())
                );
            }
        }

        return false;
    }

    private void onItemSelected(final Object item) {
        if (item instanceof DeviceItem) {
            openDevice((DeviceItem) item);
        } else if (item instanceof DlnaEntry) {
            openEntry((DlnaEntry) item);
        }
    }

    /**
     * Returns silently when the entry lacks a DIDL object, first resource, ID or resource URL.
     * Otherwise it wraps the resource URL in the playback type that matches the DIDL class, and
     * the content type comes from the first resource's protocol info. Objects that are not audio,
     * video or image items are ignored.
     */
    private void playEntry(DlnaEntry entry) {

        if (entry == null || entry.getDidlObject() == null || entry.getDidlObject().getFirstResource() == null || entry.getDidlObject().getId() == null || entry.getResourceUrl() == null) {
            return;
        }

        DIDLObject obj = entry.getDidlObject();
        String contentType = obj.getFirstResource().getProtocolInfo().getContentFormat();
        if (obj instanceof AudioItem) {
            AudioItem2 ai = AudioItem2.fromUri(Uri.parse(entry.getResourceUrl()), obj.getTitle(), contentType);
            ((MainActivity) getActivity()).playMedia(ai);
        } else if (obj instanceof VideoItem) {
            // A missing icon property yields an empty string, so Uri.parse gets "" rather than
            // null. A missing title becomes "No title".
            URI uriAlbumArt = ((VideoItem) obj).getFirstPropertyValue(UPNP.ICON.class);
            String albumArtString = uriAlbumArt != null ? uriAlbumArt.toString() : "";

            VideoItem2 vi = new VideoItem2(
                    Uri.parse(entry.getResourceUrl()), obj.getTitle() != null ? obj.getTitle() : "No title", contentType, 0,
                    Uri.parse(albumArtString), 0);
            ((MainActivity) getActivity()).playMedia(vi);
        } else if (obj instanceof ImageItem) {
            ImageItem2 ii = new ImageItem2(Uri.parse(entry.getResourceUrl()), obj.getTitle(), contentType, 0);
            ((MainActivity) getActivity()).playMedia(ii);
        }
    }

    /**
     * Only a fully hydrated device, one whose service descriptors have all been retrieved, can be
     * browsed; otherwise a toast asks the user to wait. "0" is the root container ID of a UPnP
     * ContentDirectory.
     */
    private void openDevice(DeviceItem device) {
        if (device.getDevice().isFullyHydrated()) {
            Service ser = device.getService();
            if (ser != null) {
                upnpService.getControlPoint().execute(new FolderBrowse(ser, "0"));
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    folderAdapter.clear();
                    list.setAdapter(folderAdapter);
                }
            });
            // This is set after the browse is queued, so results that arrive quickly land in
            // folderAdapter, which is already the one being filled.
            showingDevices = false;
            currentDevice = device;
        } else {
            Toast.makeText(activity, R.string.info_still_loading, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For a folder, the entry is pushed unless the top of the stack already has the same ID, so
     * opening the same folder twice in a row stores it once; then its direct children are browsed.
     * Entries that are not folders are passed to playEntry.
     */
    private void openEntry(DlnaEntry folder) {
        if (folder.isFolder()) {
            // If stack is empty, push current object into queue
            // Otherwise check if new folder is a children or a brother
            if (folderStack.isEmpty())
                folderStack.push(folder);
            else if (!folderStack.peek().getId().equals(folder.getId()))
                folderStack.push(folder);

            // Show the directory
            upnpService.getControlPoint().execute(
                    new FolderBrowse(folder.getService(), folder.getId())
            );
        } else {
            playEntry(folder);
        }
    }

    /**
     * Repeats the request behind the current view. On the device list, it drops remote devices
     * from the registry, re-reports the devices that remain and searches again. Inside a device,
     * it re-browses the top folder, or the device root when the stack is empty. It does nothing
     * while the service is disconnected.
     */
    private void reloadCurrent() {
        if (upnpService == null) return;

        // showingDevices is a boxed Boolean, so null is checked before unboxing.
        if (showingDevices != null && showingDevices) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(deviceAdapter);
                }
            });

            upnpService.getRegistry().removeAllRemoteDevices();

            // Now add all devices to the list we already know about
            for (Device device : upnpService.getRegistry().getDevices()) {
                registryListener.addDevice(device);
            }

            // Search asynchronously for all devices, they will respond soon
            upnpService.getControlPoint().search();
        } else if (!folderStack.isEmpty()) {
            DlnaEntry folder = folderStack.peek();
            if (folder == null) return;

            upnpService.getControlPoint().execute(
                    new FolderBrowse(folder.getService(), folder.getId())
            );
        } else {
            // Browse the root of the current device
            if (currentDevice != null) {
                Service ser = currentDevice.getService();
                if (ser != null) {
                    upnpService.getControlPoint().execute(new FolderBrowse(ser, "0"));
                }
            }
        }
    }

    /**
     * Performs the same registry refresh as the device branch of reloadCurrent, but without
     * switching the list's adapter.
     */
    private void rescanDevices() {
        if (upnpService == null) return;

        upnpService.getRegistry().removeAllRemoteDevices();

        // Now add all devices to the list we already know about
        for (Device device : upnpService.getRegistry().getDevices()) {
            registryListener.addDevice(device);
        }

        // Search asynchronously for all devices, they will respond soon
        upnpService.getControlPoint().search();
    }

    /**
     * WIFI_STATE_CHANGED_ACTION is a sticky broadcast, so the receiver is also called with the
     * current state soon after it is registered. onDestroy unregisters it from the same
     * application context.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        activity.getApplicationContext().registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * The listener is removed first, so that registry events no longer post into this fragment
     * once it is being torn down. Returns false only when the application context is null.
     */
    private Boolean unbindUpnpService() {
        if (upnpService != null)
            upnpService.getRegistry().removeListener(registryListener);

        Context appContext = activity.getApplicationContext();
        if (appContext == null) return false;
        appContext.unbindService(serviceConnection);
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context == null) return;
        // The cached activity backs every runOnUiThread call and preference lookup; because the
        // fragment is retained, onAttach replaces it with the new host after each recreation.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its binding, adapters and folder stack across configuration
        // changes, so onCreate and onDestroy run once per fragment lifetime and the service is
        // bound only once.
        setRetainInstance(true);
        bindUpnpService();

        // Binding is asynchronous and onServiceConnected runs later on the main thread, so these
        // adapters exist before any device callback uses them.
        deviceAdapter = new ItemAdapter(activity);
        folderAdapter = new ItemAdapter(activity);

        registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dlna_fragment_layout, container, false);
        // Fills list, wifiWarning and emptyMsg from the inflated layout, as done in
        // DLNAFragment_ViewBinding.
        ButterKnife.bind(this, v);

        list.setAdapter(deviceAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's adapter object decides the action: devices are opened, and
                // DLNA entries are browsed or played.
                onItemSelected(parent.getItemAtPosition(position));
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Registered on the application context, which outlives the activities this retained
        // fragment is attached to.
        activity.getApplicationContext().unregisterReceiver(wifiReceiver);

        // Called after the receiver is unregistered, so a late Wi-Fi broadcast cannot trigger a
        // rescan against a service that is being unbound.
        unbindUpnpService();
    }


    @Override
    public void onStart() {
        super.onStart();

        getActivity().setTitle(R.string.label_dlna);
    }

    /**
     * Requests the direct children of one container, asking for all properties ("*") from index 0
     * with up to 99999 results, sorted ascending by dc:title. The results replace the contents of
     * folderAdapter.
     */
    private class FolderBrowse extends Browse {
        private Service service;

        /**
         * The service is kept so that each entry built from the response can issue its own browse
         * later.
         */
        FolderBrowse(Service service, String id) {
            //noinspection unchecked
            super(service, id, BrowseFlag.DIRECT_CHILDREN, "*", 0, (long) 99999, new SortCriterion(true, "dc:title"));

            this.service = service;
            // This runs as soon as the request object is built, before it is executed, so each
            // navigation shows an empty folder list until results or an error arrive.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    folderAdapter.clear();
                    list.setAdapter(folderAdapter);
                }
            });
        }

        @Override
        public void updateStatus(Status status) {

        }

        /**
         * Replaces the folder list with a single warning row that carries the failure message
         * built from the invocation. The isAdded check skips this after the fragment has been
         * detached, because getResources needs a host.
         */
        @Override
        public void failure(ActionInvocation invocation, UpnpResponse operation, final String defaultMsg) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        folderAdapter.clear();
                        folderAdapter.add(new ListItem(R.drawable.ic_warning,
                                getResources().getString(R.string.info_errorlist_folders), false,
                                createDefaultFailureMessage(invocation, operation), null, null));
                    }
                }
            });
        }

        /**
         * Every entry starts with the folder icon. Items switch to the file icon and apply two
         * user preferences, one that hides the entry and one that shows file extensions.
         */
        private DlnaEntry toEntry(DIDLObject obj) {
            DlnaEntry df = new DlnaEntry(getResources(), R.drawable.ic_folder, service, obj);
            URI uriAlbumArt = obj.getFirstPropertyValue(UPNP.ICON.class);
            if (uriAlbumArt != null) df.setTitle(uriAlbumArt.toString());

            if (obj instanceof Item) {
                df.setIconRes(R.drawable.ic_file);

                // Preferences are read again for each item, so a changed setting applies to the
                // next browse without a restart.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                if (prefs.getBoolean("settings_hide_file_icons", false))
                    df.setHidden(true);
                if (prefs.getBoolean("settings_show_extensions", false))
                    df.setShowExtension(true);
            }
            return df;
        }

        @Override
        @SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
        public void received(ActionInvocation actionInvocation, DIDLContent didl) {
            // The list is built on the callback thread and handed whole to the UI thread; it is
            // not touched after the post.
            final ArrayList<DlnaEntry> nl = new ArrayList<>();

            try {
                // Containers are added before items, so folders are always listed above files,
                // each group in the order the server returned it.
                for (Container container : didl.getContainers()) {
                    nl.add(toEntry(container));
                }

                for (Item item : didl.getItems()) {
                    nl.add(toEntry(item));
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only update the real arraylist on main thread

                        folderAdapter.clear();
                        folderAdapter.addAll(nl);
                    }
                });

            } catch (Exception ex) {
                // Any exception while the entries are built is recorded on the invocation and
                // routed through failure, with no UPnP response, so the user sees the same warning
                // row as for a failed request.
                actionInvocation.setFailure(new ActionException(
                        ErrorCode.ACTION_FAILED,
                        "Can't create list childs: " + ex, ex)
                );
                failure(actionInvocation, null, ex.getMessage());
            }
        }
    }

    /**
     * Used when device validation is on: the root container is browsed only to prove the server
     * answers, and the device is listed only on success. failure does nothing, so a device that
     * does not answer never appears.
     */
    private class DeviceBrowse extends Browse {
        private Device device;

        DeviceBrowse(final Device device, Service service) {
            //noinspection unchecked
            super(service, "0", BrowseFlag.DIRECT_CHILDREN, "*", 0, (long) 99999, new SortCriterion(true, "dc:title"));
            this.device = device;
        }

        @Override
        public void updateStatus(Status status) {

        }

        @Override
        public void failure(ActionInvocation invocation, UpnpResponse operation, final String defaultMsg) {

        }

        @Override
        public void received(ActionInvocation actionInvocation, DIDLContent didl) {
            final DeviceItem item = new DeviceItem(R.drawable.ic_device, device);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noDevicesYet = false;

                    // getPosition finds an existing row that equals the new item; removing it and
                    // inserting at the same index refreshes the stored object while keeping the
                    // list order.
                    int pos = deviceAdapter.getPosition(item);
                    if (pos >= 0) {
                        // Device already in the list, re-set new value at same position
                        deviceAdapter.remove(item);
                        deviceAdapter.insert(item, pos);
                    } else {
                        deviceAdapter.add(item);
                    }

                    emptyMsg.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Maps registry events to list updates. Discovery start and device addition add a row, while
     * discovery failure and removal remove it, for both remote and local devices. A device
     * reported at discovery start may not be hydrated yet, which openDevice guards against.
     */
    private class DeviceListener extends DefaultRegistryListener {
        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
            addDevice(device);
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
            removeDevice(device);
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            addDevice(device);
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {
            removeDevice(device);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            addDevice(device);
        }

        @Override
        public void localDeviceRemoved(Registry registry, final LocalDevice device) {
            removeDevice(device);
        }

        /**
         * A device with a service is either validated with DeviceBrowse, when the preference is on
         * and the device is fully hydrated, or added to the list directly. A device without a
         * service is not listed; it only updates the empty-list message. With validation on, a
         * device that is not yet hydrated is skipped here and is reported again later by
         * remoteDeviceAdded.
         */
        void addDevice(final Device device) {
            final DeviceItem item = new DeviceItem(R.drawable.ic_device, device);
            Service service = item.getService();

            if (service != null) {
                // If service verification is active, try to issue a browse request
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("settings_validate_devices", false)) {
                    // Trigger a device browse, asking for root container
                    if (device.isFullyHydrated()) {
                        upnpService.getControlPoint().execute(
                                new DeviceBrowse(device, service)
                        );
                    }
                } else {
                    // Add without issuing the request
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noDevicesYet = false;

                            int pos = deviceAdapter.getPosition(item);
                            if (pos >= 0) {
                                // Device already in the list, re-set new value at same position
                                deviceAdapter.remove(item);
                                deviceAdapter.insert(item, pos);
                            } else {
                                deviceAdapter.add(item);
                            }

                            emptyMsg.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The message stays visible only while nothing has been added yet.
                        // Example: if the first two reports both lack a service, it remains shown;
                        // after one device has been listed it stays hidden.
                        emptyMsg.setVisibility(noDevicesYet ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }

        void removeDevice(final Device device) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removal builds a fresh DeviceItem for the device and relies on the adapter's
                    // equality lookup to match the row that is already listed.
                    deviceAdapter.remove(new DeviceItem(R.drawable.ic_device, device));
                }
            });
        }
    }
}
