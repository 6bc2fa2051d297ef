// Stand-in for the subtitleformat converter library (AssFormat, SccFormat, ...), which no
// repository serves: parses ASS, SCC, TTML-XML and EBU-STL subtitles into timed cues and
// writes them as WebVTT.
package subtitleformat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Timed cues read from a subtitle file, written out as WebVTT by {@link #toLines()}.
 */
public class TimedText {

    /**
     * Text shown from {@code start} to {@code end} (milliseconds); lines are plain text.
     */
    public static class Cue {
        public final long start;
        public final long end;
        public final List<String> lines;

        public Cue(long start, long end, List<String> lines) {
            this.start = start;
            this.end = end;
            this.lines = lines;
        }
    }

    private final String fileName;
    private final List<Cue> cues = new ArrayList<>();

    public TimedText(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public List<Cue> getCues() {
        return cues;
    }

    /**
     * Adds a cue unless it has no text or does not last.
     */
    void add(long start, long end, List<String> lines) {
        List<String> text = new ArrayList<>();
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                text.add(line.trim());
            }
        }
        if (!text.isEmpty() && end > start) {
            cues.add(new Cue(start, end, text));
        }
    }

    /**
     * The WebVTT file: the header, then each cue's timing line, its text and an empty line.
     */
    public String[] toLines() {
        List<Cue> sorted = new ArrayList<>(cues);
        Collections.sort(sorted, new Comparator<Cue>() {
            @Override
            public int compare(Cue a, Cue b) {
                return Long.compare(a.start, b.start);
            }
        });
        List<String> out = new ArrayList<>();
        out.add("WEBVTT");
        out.add("");
        for (Cue cue : sorted) {
            out.add(time(cue.start) + " --> " + time(cue.end));
            for (String line : cue.lines) {
                // WebVTT cue text is markup: &, < and > are escaped
                out.add(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            }
            out.add("");
        }
        return out.toArray(new String[0]);
    }

    private static String time(long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

    static byte[] readAll(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * The stream's text as lines: UTF-8 (a byte order mark dropped) unless it is not valid
     * UTF-8, then ISO-8859-1.
     */
    static String[] readLines(InputStream input) throws IOException {
        byte[] bytes = readAll(input);
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString();
        } catch (java.nio.charset.CharacterCodingException notUtf8) {
            text = new String(bytes, StandardCharsets.ISO_8859_1);
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text.split("\r\n|\r|\n");
    }
}
