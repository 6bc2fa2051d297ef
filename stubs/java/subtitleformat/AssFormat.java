// Stand-in for the subtitleformat converter library (AssFormat, SccFormat, ...), which no
// repository serves: parses ASS, SCC, TTML-XML and EBU-STL subtitles into timed cues and
// writes them as WebVTT.
package subtitleformat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Advanced SubStation Alpha (.ass) and SubStation Alpha (.ssa): the "Dialogue:" lines of the
 * [Events] section, laid out by its "Format:" line.
 */
public class AssFormat implements SubtitleFormat {

    @Override
    public TimedText parseFile(String fileName, InputStream input) throws IOException, FormatParseException {
        String[] lines = TimedText.readLines(input);
        TimedText result = new TimedText(fileName);
        boolean events = false;
        List<String> format = null;
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                events = trimmed.equalsIgnoreCase("[Events]");
                continue;
            }
            if (!events) {
                continue;
            }
            if (trimmed.regionMatches(true, 0, "Format:", 0, 7)) {
                format = Arrays.asList(trimmed.substring(7).replace(" ", "").toLowerCase().split(","));
            } else if (trimmed.regionMatches(true, 0, "Dialogue:", 0, 9) && format != null) {
                // the text is the last field and may itself hold commas
                String[] fields = trimmed.substring(9).split(",", format.size());
                int start = format.indexOf("start");
                int end = format.indexOf("end");
                int text = format.indexOf("text");
                if (fields.length < format.size() || start < 0 || end < 0 || text < 0) {
                    continue;
                }
                result.add(clock(fields[start]), clock(fields[end]), Arrays.asList(plain(fields[text]).split("\n")));
            }
        }
        if (format == null) {
            throw new FormatParseException("No [Events] format line in " + fileName);
        }
        return result;
    }

    /** Drops override blocks {...}; \N and \n break lines, \h is a space. */
    private static String plain(String text) {
        return text.replaceAll("\\{[^}]*\\}", "")
                .replace("\\N", "\n").replace("\\n", "\n").replace("\\h", " ");
    }

    /** "H:MM:SS.cc" to milliseconds. */
    private static long clock(String time) throws FormatParseException {
        try {
            String[] parts = time.trim().split("[:.]");
            long millis = ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 1000;
            return millis + Long.parseLong((parts[3] + "00").substring(0, 3));
        } catch (RuntimeException e) {
            throw new FormatParseException("Bad time " + time, e);
        }
    }
}
