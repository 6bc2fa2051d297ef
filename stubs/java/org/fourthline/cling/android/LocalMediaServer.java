/*
 * Stand-in for Cling (org.fourthline.cling), a UPnP stack that is not served from Maven Central:
 * the one media server the stand-in finds on this machine. Its ContentDirectory browses the folder
 * AndroidUpnpServiceImpl.getMediaFolder() and its items' URLs are served over HTTP on 127.0.0.1.
 */
package org.fourthline.cling.android;

import fi.iki.elonen.NanoHTTPD;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionExecutor;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ErrorCode;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.AudioItem;
import org.fourthline.cling.support.model.item.ImageItem;
import org.fourthline.cling.support.model.item.Item;
import org.fourthline.cling.support.model.item.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the ContentDirectory Browse action in-process, through a direct call to execute, where a
 * real UPnP device receives it as a SOAP request over HTTP; only the media files themselves go
 * over HTTP, through FileServer on 127.0.0.1.
 */
class LocalMediaServer implements ActionExecutor {

    static final String FRIENDLY_NAME = "Media server on this machine";
    static final ServiceType CONTENT_DIRECTORY = new UDAServiceType("ContentDirectory");
    private static final String ROOT_ID = "0";

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] types = {
                "mp4", "video/mp4", "m4v", "video/mp4", "mkv", "video/x-matroska", "webm", "video/webm",
                "avi", "video/x-msvideo", "mov", "video/quicktime", "ts", "video/mp2t", "3gp", "video/3gpp",
                "mpg", "video/mpeg", "mpeg", "video/mpeg", "wmv", "video/x-ms-wmv", "flv", "video/x-flv",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg",
                "oga", "audio/ogg", "opus", "audio/opus", "flac", "audio/flac", "wav", "audio/wav",
                "wma", "audio/x-ms-wma",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "bmp", "image/bmp", "webp", "image/webp"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    private final UDN udn = new UDN(
            UUID.nameUUIDFromBytes(FRIENDLY_NAME.getBytes(StandardCharsets.UTF_8)).toString());
    private FileServer httpServer;

    UDN getUdn() {
        return udn;
    }

    /**
     * The device as the network shows it. Before it is described (its service description read),
     * its ContentDirectory has no actions that can be called.
     */
    RemoteDevice createDevice(boolean described) {
        return new RemoteDevice(new DeviceIdentity(udn), new DeviceDetails(FRIENDLY_NAME),
                new Service(CONTENT_DIRECTORY, described ? this : null));
    }

    synchronized void start() throws IOException {
        if (httpServer == null) {
            FileServer server = new FileServer();
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            httpServer = server;
        }
    }

    synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
    }

    private synchronized int getPort() {
        return httpServer != null ? httpServer.getListeningPort() : -1;
    }

    /** The ContentDirectory's Browse (direct children of a folder; "0" is the media folder). */
    @Override
    public void execute(ActionInvocation invocation) {
        // Browse is the only action handled; a standard ContentDirectory also offers
        // GetSearchCapabilities, GetSortCapabilities and GetSystemUpdateID, which fail here.
        if (!"Browse".equals(invocation.getActionName())) {
            fail(invocation, "No such action: " + invocation.getActionName());
            return;
        }
        // BrowseFlag and Filter are never read, so a BrowseMetadata request still lists direct
        // children, unlike the standard Browse, which then returns the object itself.
        String objectId = (String) invocation.getInput("ObjectID");
        File folder = resolve(objectId);
        if (folder == null || !folder.isDirectory()) {
            fail(invocation, "No such container: " + objectId);
            return;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            fail(invocation, "Cannot read folder " + folder);
            return;
        }

        List<DIDLObject> children = new ArrayList<>();
        for (File file : files) {
            DIDLObject child = toObject(objectId, file);
            if (child != null) children.add(child);
        }
        // SortCriteria is read as a SortCriterion array, where the standard action passes a string
        // such as "+dc:title".
        Collections.sort(children, comparator((SortCriterion[]) invocation.getInput("SortCriteria")));

        int start = (int) Math.min(children.size(), (Long) invocation.getInput("StartingIndex"));
        long count = (Long) invocation.getInput("RequestedCount");
        int end = count <= 0 ? children.size() : (int) Math.min(children.size(), start + count);
        DIDLContent didl = new DIDLContent();
        for (DIDLObject child : children.subList(start, end)) {
            if (child instanceof Container) {
                didl.addContainer((Container) child);
            } else {
                didl.addItem((Item) child);
            }
        }
        // Result holds a DIDLContent object rather than DIDL-Lite XML text, and UpdateID, a
        // standard Browse output, is never set.
        invocation.setOutput("Result", didl);
        invocation.setOutput("NumberReturned", (long) (end - start));
        invocation.setOutput("TotalMatches", (long) children.size());
    }

    private static void fail(ActionInvocation invocation, String message) {
        invocation.setFailure(new ActionException(ErrorCode.ACTION_FAILED, message));
    }

    /** The file an object ID names: "0" is the media folder, others are paths below it. */
    private static File resolve(String objectId) {
        File file = AndroidUpnpServiceImpl.getMediaFolder();
        if (objectId == null || file == null) return null;
        if (ROOT_ID.equals(objectId)) return file;
        for (String segment : objectId.split("/")) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) return null;
            file = new File(file, segment);
        }
        return file;
    }

    private DIDLObject toObject(String parentId, File file) {
        String name = file.getName();
        if (name.startsWith(".")) return null;
        String id = ROOT_ID.equals(parentId) ? name : parentId + "/" + name;
        if (file.isDirectory()) {
            return new Container(id, parentId, name);
        }
        String mimeType = mimeType(name);
        if (mimeType == null) return null;

        Res res = new Res(new ProtocolInfo("http-get:*:" + mimeType + ":*"), file.length(), url(id));
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        if (mimeType.startsWith("video/")) return new VideoItem(id, parentId, title, res);
        if (mimeType.startsWith("audio/")) return new AudioItem(id, parentId, title, res);
        return new ImageItem(id, parentId, title, res);
    }

    private static String mimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private String url(String objectId) {
        try {
            return new URI("http", null, "127.0.0.1", getPort(), "/" + objectId, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Folders first, then the sort criteria; only dc:title is known, other properties are ignored. */
    private static Comparator<DIDLObject> comparator(final SortCriterion[] criteria) {
        return new Comparator<DIDLObject>() {
            @Override
            public int compare(DIDLObject a, DIDLObject b) {
                boolean aFolder = a instanceof Container;
                if (aFolder != (b instanceof Container)) return aFolder ? -1 : 1;
                if (criteria != null) {
                    for (SortCriterion criterion : criteria) {
                        if (!"dc:title".equals(criterion.getPropertyName())) continue;
                        int result = a.getTitle().compareToIgnoreCase(b.getTitle());
                        if (result != 0) return criterion.isAscending() ? result : -result;
                    }
                }
                return 0;
            }
        };
    }

    /** Serves the media files by their object ID path, with single byte ranges. */
    private static class FileServer extends NanoHTTPD {

        FileServer() {
            super("127.0.0.1", 0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            String path = session.getUri();
            while (path.startsWith("/")) path = path.substring(1);
            File file = path.isEmpty() ? null : resolve(path);
            String mimeType = file != null ? mimeType(file.getName()) : null;
            if (file == null || !file.isFile() || mimeType == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }

            long length = file.length();
            long start = 0;
            long end = length - 1;
            String range = session.getHeaders().get("range");
            boolean partial = range != null && range.startsWith("bytes=");
            if (partial) {
                String spec = range.substring(6).split(",")[0].trim();
                int dash = spec.indexOf('-');
                try {
                    if (dash == 0) {
                        start = Math.max(0, length - Long.parseLong(spec.substring(1)));
                    } else if (dash > 0) {
                        start = Long.parseLong(spec.substring(0, dash));
                        if (dash < spec.length() - 1) end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    } else {
                        partial = false;
                    }
                } catch (NumberFormatException e) {
                    partial = false;
                    start = 0;
                    end = length - 1;
                }
                if (partial && (start >= length || start > end)) {
                    Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                    response.addHeader("Content-Range", "bytes */" + length);
                    return response;
                }
            }

            try {
                FileInputStream in = new FileInputStream(file);
                in.getChannel().position(start);
                Response response = newFixedLengthResponse(
                        partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK, mimeType, in, end - start + 1);
                response.addHeader("Accept-Ranges", "bytes");
                if (partial) response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
                return response;
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
            }
        }
    }
}
