/*
 * Serves files from device storage over HTTP, turning the decoded request path into a filesystem
 * path. serve chooses between a bundled placeholder image, a whole-file response from serveFile,
 * and a partial response from serveRange when a Range header is present. Images are re-encoded
 * through Glide when a context is available. Any failure along the way becomes a 404. The context
 * is held weakly and supplied after construction through setContext.
 */
package com.evtatra.castme.cast;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.evtatra.castme.util.HttpServer;
import com.evtatra.castme.util.MediaTypes;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class FileServer extends HttpServer {
    private static final String TAG = "FileServer";

    /**
     * Starts empty, so before setContext the placeholder and image re-encoding are skipped.
     */
    private WeakReference<Context> contextRef = new WeakReference<>(null);

    FileServer(int port) {
        super(port);
    }

    private Response serveFile(File toServe, String mimeType)
            throws FileNotFoundException, InterruptedException, ExecutionException {
        Context context = contextRef.get();
        // Without a context, images fall through to the plain chunked stream below.
        if (MediaTypes.isImage(toServe) && context != null) {
            // Images are re-encoded as JPEG scaled down to at most 1280x720
            BitmapRequestBuilder<File, byte[]> request = Glide.with(context)
                    .load(toServe)
                    .asBitmap()
                    .toBytes(Bitmap.CompressFormat.JPEG, 80);
            request.atMost();
            // Blocks the serving thread until Glide has produced the JPEG bytes.
            byte[] bytes = request.into(1280, 720).get();
            return newFixedLengthResponse(
                    Response.Status.OK,
                    "image/jpeg",
                    new ByteArrayInputStream(bytes),
                    bytes.length);
        }

        FileInputStream fis = new FileInputStream(toServe);
        Response r = newChunkedResponse(Response.Status.OK, mimeType, fis);
        r.addHeader("Access-Control-Allow-Origin", "*");
        return r;
    }

    /**
     * Accepts "bytes=-N" (the last N bytes), "bytes=S-" and "bytes=S-E". "bytes=-500" on a
     * 1000-byte file gives 500-999. "bytes=100-" splits to just ["100"], since split drops the
     * trailing empty string, so that range runs to the end of the file.
     */
    private Response serveRange(File toServe, String rangeHeader, String mimeType) throws IOException {
        long startByte;
        long endByte;
        String range = rangeHeader.trim().substring("bytes=".length());
        long fileSize = toServe.length();

        if (range.startsWith("-")) {
            endByte = fileSize - 1;
            startByte = Math.max(0, fileSize - Long.parseLong(range.substring("-".length())));
        } else {
            String[] rangePart = range.split("-");
            startByte = Long.parseLong(rangePart[0]);
            endByte = (rangePart.length > 1 ) ? Long.parseLong(rangePart[1]) : fileSize - 1;
        }

        // Serve at most 3,000,000 bytes per request
        long newLen;
        // Start 0 and end 9,999,999 become end 2,999,999, a 3,000,000-byte response. The end is
        // then clamped to the last byte of the file.
        if (endByte - startByte > 3000_000) {
            newLen = startByte + (3000_000 - 1);
        } else {
            newLen = endByte;
        }
        if (newLen > fileSize - 1) {
            newLen = fileSize - 1;
        }
        endByte = newLen;

        // A start past the clamped end, such as byte 2000 of a 1000-byte file, gets 416.
        if (startByte <= endByte) {
            long contentLength = endByte - startByte + 1;
            FileInputStream fileInputStream = new FileInputStream(toServe);
            // Moves to the range start; the fixed content length then stops the response at
            // endByte.
            fileInputStream.skip(startByte);

            Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, fileInputStream, contentLength);

            response.addHeader("Content-Length", "" + contentLength);
            response.addHeader("Content-Range", "bytes " + startByte + "-" + endByte + "/" + fileSize);
            response.addHeader("Content-Type", mimeType);
            response.addHeader("Access-Control-Allow-Origin", "*");
            return response;
        }

        return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, mimeType, rangeHeader);
    }

    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> headers,
                          Map<String, String> params, Map<String, String> files) {
        Log.d(TAG, "Serve " + uri);
        Response r = null;

        // If the asset can't be opened, the request continues as an ordinary file request.
        if (uri.endsWith("placeholder-audio.jpg") && contextRef.get() != null) {
            try {
                InputStream fis = contextRef.get().getAssets().open("images/placeholder-audio.jpg");
                r = newChunkedResponse(Response.Status.OK, "image/*", fis);
                return r;
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }

        File f = new File(Uri.decode(uri));

        String mimeType = MediaTypes.getFileMimeType(f);
        String rangeHeader = headers.get("range");

        try {
            // Only files on the device's storage volumes (shared storage, SD cards) are served.
            String storageState = Environment.getExternalStorageState(f.getCanonicalFile());
            // The canonical path has symlinks and ".." resolved first. A path on no volume reports
            // an unknown state and ends as a 404 in the catch below.
            if (!Environment.MEDIA_MOUNTED.equals(storageState) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
                throw new FileNotFoundException(f.getPath() + " is not on a storage volume");
            }
            r = rangeHeader == null ? serveFile(f, mimeType) : serveRange(f, rangeHeader, mimeType);
        } catch (Exception e) {
            // Parse errors, missing files and Glide failures all end here as 404.
            Log.w(TAG, "Exception serving file: " + f.getName(), e);
            r = newFixedLengthResponse(Response.Status.NOT_FOUND, mimeType, "File not found");
        }
        return r;
    }
}
