/*
 * Turns release file names into plain titles, downloads gzip-compressed subtitles over HTTP,
 * rewrites them and saves them as UTF-8 text. It also builds the device's Wi-Fi base URL and
 * compact tag{name=value} log strings. A download runs downloadSubtitles, parseSubtitles,
 * readText, SubtitleParser, saveLines, saveString, saveStream, readText again, then writeFile. So
 * the text passes through charset detection twice before it is written. Nothing is shared between
 * calls except the constants.
 */
package com.evtatra.castme.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evtatra.castme.App;
import com.evtatra.castme.util.subtitle.SubtitleInputStream;
import com.evtatra.castme.util.subtitle.model.SubtitleRequest;
import com.evtatra.castme.util.subtitle.parser.SubtitleFile;
import com.evtatra.castme.util.subtitle.parser.SubtitleParser;

import org.apache.commons.io.FilenameUtils;
import org.mozilla.universalchardet.UniversalDetector;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Utility class.
 */
public class SubtitleUtils {

    private static final String TAG = "SubtitleUtils";

    /**
     * Tags are matched as plain, case-insensitive substrings through indexOf, not as regexes. The
     * leading space in " HC" means it only matches where a word starts with HC.
     */
    private static final String[] RELEASE_TAGS = new String[]{
            "HDTV", "BRRip", "x264", "480p", "720p", "1080p",
            "TELESYNC", "NEWSOURCE", "TRUEFRENCH", "UNCUT",
            "HDTC", "HDTS", " HC", "TCRip", "HDCAM", "XVID", "DVDRip",
            "WEB-DL", "DVD", "WEBRip", "HQCAM", "DVDSCR", "BDRip", "HDRip", "PROPER", "Vol",
            "HD-TS", "/", "\\\\"};


    /**
     * Strips out potential release tags from given fileName
     *
     * @param fileName input filename
     * @return clean title without appended tags or empty string if input was null object
     */
    public static String stripReleaseTags(String fileName) {

        // A null name gives an empty title instead of throwing.
        if (fileName == null) return "";

        // Uses commons-io, which drops everything after the last dot that follows the last path
        // separator.
        String result = FilenameUtils.removeExtension(fileName);
        // The bracket patterns are non-greedy, so "[a] Title [b]" loses each group separately and
        // keeps " Title ".
        result = result.replaceAll("\\[(.*?)]", ""); // simple brackets []
        result = result.replaceAll("\\{(.*?)}", ""); // simple brackets {}
        result = result.replaceAll("\\((.*?)\\)", ""); // simple brackets ()
        // A run of these characters becomes one space, e.g. "The.Movie_Name+2010" becomes "The
        // Movie Name 2010".
        result = result.replaceAll("[_.+]+", " "); // dots, pluses and underscores
        // Removes brackets left unmatched by the three group patterns above.
        result = result.replaceAll("[\\{\\[\\]\\(\\)\\}]+", ""); // sole brackets

        // Starting at the full length means a name with no tags is kept whole.
        int minimumTitleLength = result.length();

        for (final String tag : RELEASE_TAGS) {
            final int tagPosition = result.toLowerCase(Locale.US).indexOf(tag.toLowerCase(Locale.US));
            // A position of 0 is ignored, so a name that starts with a tag is not cut to nothing.
            // Example: in "Movie Name 2010 720p HDTV x264", "720p" is found at 16, the earliest
            // tag, so the result is "Movie Name 2010 ".
            if (tagPosition > 0) {
                final String titleCandidate = result.substring(0, tagPosition);
                if (minimumTitleLength > titleCandidate.length()) {
                    minimumTitleLength = titleCandidate.length();
                }
            }
        }

        result = result.substring(0, minimumTitleLength);

        final String excess = "\\s+";
        result = result.replaceAll(excess, " ");

        // The 40-character cap applies after the whitespace collapse, and the trim comes after the
        // cut.
        final int maximumTitleLength = 40;

        return result.substring(0, Math.min(result.length(), maximumTitleLength)).trim();
    }

    /**
     * Cuts fileName at the first year found, keeping only the part before it.
     *
     * @param fileName the release name
     * @return trimmed string
     */
    private static String trimAfterYear(String fileName) {
        // Finds the first four-digit run starting with 19 or 20 and keeps only the text before it.
        // For "Movie Name 2010" that is "Movie Name"; a name that starts with a year gives "".
        final Pattern yearPattern = Pattern.compile("(19|20)\\d{2}");
        final Matcher matcher = yearPattern.matcher(fileName);
        return (matcher.find() ? fileName.substring(0, matcher.start()) : fileName).trim();
    }

    /**
     * Call to retrieve year part from fileName
     *
     * @param fileName the release name
     * @return the release year if able to find it. Empty string otherwise.
     */
    public static String extractYear(String fileName) {
        final Pattern yearPattern = Pattern.compile("(19|20)\\d{2}");
        final Matcher matcher = yearPattern.matcher(fileName);
        // group(0) is the whole four-digit match, e.g. "2010".
        return matcher.find() ? matcher.group(0) : "";
    }

    /**
     * Remove a three-character file extension suffix from a fileName.
     *
     * @param fileName the release name
     * @return fileName without suffix (if there was a suffix) or just the release name.
     */
    public static String removeExtension(String fileName) {
        // Only exactly three letters or digits after a final dot are removed: ".mkv" goes, but
        // ".webm" stays.
        return fileName.replaceAll("\\.[a-zA-Z0-9]{3}$", "");
    }

    /**
     * Release tags are stripped first and then the year cut is applied, e.g.
     * "Movie.Name.2010.720p.mkv" gives "Movie Name".
     */
    public static String cleanTitle(String title) {
        return trimAfterYear(stripReleaseTags(title));
    }


    /**
     * Returns true only when the server answers 200 and the gzip body was decoded, parsed and
     * saved without an exception. Every failure is logged and reported as false; nothing is thrown
     * to the caller.
     */
    public static boolean downloadSubtitles(SubtitleRequest request) {

        Log.d(TAG, "Starting download of subtitle in " + request.name + " , language" + ", to location: " + request.path);

        final OkHttpClient client = new OkHttpClient();
        Response response;
        InputStream zis = null;
        boolean didSucceed = false;

        try {
            final Request httpRequest = new Request.Builder().url(request.url).build();
            // execute() blocks the calling thread until the response headers arrive.
            response = client.newCall(httpRequest).execute();


            // A 404 is only logged here; it then reaches the non-200 branch below and fails like
            // any other status.
            if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                Log.e(TAG, "Subs flow daily limit probably exhausted.");
            }

            if (response.code() == HttpURLConnection.HTTP_OK) {


                final File subsPath = new File(request.path);

                Log.d(TAG, "Subs flow subsPath : " + subsPath);
                if (!subsPath.exists()) {

                    // The same path is later handed to writeFile as the output file, and writeFile
                    // deletes any existing entry there before writing.
                    subsPath.mkdirs();
                }

                zis = response.body().byteStream();
                // GZIPInputStream reads the gzip header in its constructor, so a body that is not
                // gzip fails here with an IOException and the method returns false.
                zis = new GZIPInputStream(zis);
                parseSubtitles(request.url, subsPath, request.name, zis);

                didSucceed = true;

            } else {
                // The response is closed before throwing so its connection is released; its status
                // message becomes the logged error.
                response.close();
                throw new IOException(response.message());
            }
        } catch (FileNotFoundException fileNotFoundError) {
            Log.e(TAG, fileNotFoundError.getMessage(), fileNotFoundError);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Closing the gzip stream also closes the response body stream it wraps.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return didSucceed;
    }

    private static void parseSubtitles(String url, File subsPath, String language, InputStream targetStream) throws IOException {

        Log.d(TAG, " Parsing subtitles...");
        // Splits on "\n" or "\r\n", so both line-ending styles give clean lines; a lone "\r" stays
        // inside its line.
        final String[] inputSubs = readText(targetStream, language).split("\n|\r\n");

        final SubtitleParser parser = new SubtitleParser();
        final SubtitleFile sub = parser.parse(url, inputSubs);

        // A null parse result writes nothing, yet downloadSubtitles still reports success.
        if (sub != null) {
            saveLines(sub.toLines(), subsPath );
        }
    }



    public static String getLocalUrl(final int port) {

        final WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        final int ipAddress = wifiInfo.getIpAddress();
        return String.format(Locale.US, "http://%d.%d.%d.%d:%d",
                (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff), port);
    }

    private static void saveStream(InputStream inputStream, File outputFile) throws IOException {
        final String subtitlesContent = SubtitleUtils.readText(inputStream, null);
        writeFile(subtitlesContent, outputFile, "UTF-8");
    }

    private static void saveString(String inputString, File outputFile) throws IOException {
        // getBytes() uses the platform default charset; readText then detects the charset of those
        // bytes again.
        saveStream(new ByteArrayInputStream(inputString.getBytes()), outputFile);
    }

    /**
     * Every line, the last included, is followed by "\n". An empty array writes an empty file.
     */
    private static void saveLines(String[] inputSubs, File subsPath) throws IOException {

        StringBuilder builder = new StringBuilder();

        for (String line : inputSubs) {
            builder.append(line);
            builder.append("\n");
        }
        saveString(builder.toString(), subsPath);

    }

    /**
     * Reads the whole stream into memory. Only the leading bytes go to the charset detector, until
     * it reports it is done. The text is then decoded in the detected charset, with UTF-8 when
     * nothing is detected.
     */
    public static String readText(InputStream inputStream, String encoding) throws IOException {

        final UniversalDetector detector = new UniversalDetector(null);
        final ByteArrayOutputStream saved = new ByteArrayOutputStream();


        final SubtitleInputStream stream = new SubtitleInputStream(inputStream);
        // prepare() has to run before the first read from the wrapped stream.
        stream.prepare();

        byte[] buf = new byte[1024];

        int len;

        while ((len = stream.read(buf)) != -1) {

            if (!detector.isDone()) {
                detector.handleData(buf, 0, len);
            }
            saved.write(buf, 0, len);
        }

        // dataEnd() makes the detector settle its guess; getDetectedCharset may return null if
        // nothing was recognised.
        detector.dataEnd();
        String detectedCharset = detector.getDetectedCharset();


        detector.reset();

        if (detectedCharset == null || detectedCharset.isEmpty()) {
            detectedCharset = "UTF-8";
        } else if ("MACCYRILLIC".equals(detectedCharset)) {
            detectedCharset = "Windows-1256";
        }


        byte bytes[] = saved.toByteArray();

        // An unsupported charset name makes Charset.forName throw an unchecked exception, which
        // reaches the generic catch in downloadSubtitles.
        CharsetDecoder decoder = Charset.forName(detectedCharset).newDecoder();

        try {
            // A decoder from newDecoder() reports malformed input as an exception instead of
            // replacing it.
            CharBuffer charBuffer = decoder.decode(ByteBuffer.wrap(bytes));
            return charBuffer.toString();
        } catch (CharacterCodingException ex) {
            // Fallback decoding replaces malformed bytes, so some text is still returned for mixed
            // or broken input.
            return new String(bytes, detectedCharset);
        }
    }

    /**
     * Replaces any existing file with data encoded as requested. If the parent directory can
     * neither be created nor found, nothing is written and no error is raised.
     */
    private static void writeFile(String data, File file, String encoding) throws IOException {

        Log.d(TAG, "Saving to path: " + file.toString());
        if (file.exists()) {
            file.delete();
        }
        // mkdirs() returns false when the directory already exists, hence the extra exists()
        // check.
        if (file.getParentFile().mkdirs() || file.getParentFile().exists()) {
            // exists() is true here only if the delete above failed; FileOutputStream then
            // truncates and overwrites the file.
            if (file.exists() || file.createNewFile()) {
                // try-with-resources flushes the buffered writer and closes the file even if write
                // throws.
                try (Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding))) {
                    output.write(data);
                }
                Log.d(TAG, "Saved!");
            }
        }
    }

    /**
     * Resolves relativePath against the "user.dir" system property and writes one line per
     * element. Errors are printed, not thrown, so a caller cannot tell whether the write
     * succeeded.
     */
    public static void writeLines(String relativePath, String[] lines) {
        FileWriter fileWriter = null;
        PrintWriter printWriter = null;
        try {
            fileWriter = new FileWriter(System.getProperty("user.dir") + "/" + relativePath);
            printWriter = new PrintWriter(fileWriter);
            for (int i = 0; i < lines.length; i++) {
                printWriter.println(lines[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (printWriter != null) {
                try {
                    printWriter.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates a new logging builder for the provided tag, which should be a class.
     *
     * @param tag The tag should refer to the class being logged.
     * @return The builder.
     */
    public static LogBuilder newLogBuilder(Class<?> tag) {
        return new LogBuilder(simpleName(tag));
    }

    /**
     * Gets the part of the class name after the last '$' or '.', with numbered
     * inner class suffixes reduced to a bare '$'.
     */
    private static String simpleName(Class<?> cls) {
        // Numbered anonymous-class parts collapse to a bare "$" before the last '$' or '.' is
        // found. "a.b.Outer$1$Inner" gives "Inner", "a.b.VideoInfo" gives "VideoInfo", and a name
        // with neither character is returned whole.
        String name = cls.getName().replaceAll("\\$[0-9]+", "\\$");
        int start = name.lastIndexOf('$');
        if (start == -1) {
            start = name.lastIndexOf('.');
        }
        return name.substring(start + 1);
    }

    /**
     * Builder for a {@code tag{name=value, ...}} string.
     */
    public static final class LogBuilder {

        /**
         * A singly linked list node. name is null for entries added through addValue.
         */
        private static final class Node {
            String name;
            Object value;
            Node next;
        }

        private final String tag;
        /**
         * head is a sentinel that carries no entry; real entries start at head.next, and tail is
         * where the next node is linked.
         */
        private Node head;
        private Node tail;
        /**
         * The constructor sets this to false, so toString prints null values as "null".
         */
        private boolean skipNulls;

        private LogBuilder(String tag) {
            // The sentinel is created before the tag check, so head and tail are never null.
            head = new Node();
            tail = head;


            Preconditions.checkNotNull(tag);
            this.skipNulls = false;
            this.tag = tag;
        }

        /**
         * The long is stored as its string form, so it prints the same as an addProperty call with
         * that number.
         */
        public LogBuilder addLong(String name, long value) {
            addEntry(name, String.valueOf(value));
            return this;
        }

        /**
         * Adds a key-value pair.
         */
        public LogBuilder addProperty(String name, Object value) {
            addEntry(name, value);
            return this;
        }

        private LogBuilder addEntry(String name, Object value) {
            // The node is linked at the tail before the name check runs.
            final Node node = newNode();
            node.value = value;
            Preconditions.checkNotNull(name);
            node.name = name;
            return this;
        }



        /**
         * Adds a (usually single) object.
         */
        public LogBuilder addValue(Object value) {
            appendValue(value);
            return this;
        }

        /**
         * The name is left null, so toString prints only the value, with no "name=" prefix.
         */
        private LogBuilder appendValue(Object value) {
            final Node node = newNode();
            node.value = value;
            return this;
        }



        private Node newNode() {
            final Node node = new Node();
            // Linking at the tail keeps entries in the order they were added, in constant time.
            tail.next = node;
            tail = node;
            return node;
        }

        @Override
        public String toString() {

            final boolean skipNulls = this.skipNulls;
            final StringBuilder builder = new StringBuilder(32).append(tag).append('{');
            String separator = "";
            // The separator is empty before the first printed entry and ", " after it. Example:
            // tag "VideoInfo", entry ("a", 1), then value "x", gives "VideoInfo{a=1, x}".
            for (Node node = head.next; node != null; node = node.next) {

                // Optionally skip null values
                if (!skipNulls || node.value != null) {
                    builder.append(separator);
                    separator = ", ";

                    if (node.name != null) {
                        builder.append(node.name).append('=');
                    }
                    builder.append(node.value);
                }
            }
            return builder.append('}').toString();
        }
    }
}
