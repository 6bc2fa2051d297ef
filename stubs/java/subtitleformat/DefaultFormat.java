// Stand-in for the subtitleformat converter library (AssFormat, SccFormat, ...), which no
// repository serves: parses ASS, SCC, TTML-XML and EBU-STL subtitles into timed cues and
// writes them as WebVTT.
package subtitleformat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text files whose cues start with a "start --> end" line (SubRip and WebVTT).
 */
public class DefaultFormat implements SubtitleFormat {
    private static final Pattern TIMING = Pattern.compile(
            "^\\s*((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3})\\s*-->\\s*((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3}).*$");

    @Override
    public TimedText parseFile(String fileName, InputStream input) throws IOException, FormatParseException {
        String[] lines = TimedText.readLines(input);
        TimedText result = new TimedText(fileName);
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = TIMING.matcher(lines[i]);
            if (!matcher.matches()) {
                continue;
            }
            List<String> text = new ArrayList<>();
            int j = i + 1;
            for (; j < lines.length && !lines[j].trim().isEmpty(); j++) {
                // WebVTT markup and character references become plain text
                text.add(lines[j].replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
                        .replace("&nbsp;", " ").replace("&amp;", "&"));
            }
            result.add(clock(matcher.group(1)), clock(matcher.group(2)), text);
            i = j - 1;
        }
        if (result.getCues().isEmpty()) {
            throw new FormatParseException("No timed cues in " + fileName);
        }
        return result;
    }

    private static long clock(String time) {
        String[] parts = time.split("[,.]");
        long seconds = 0;
        for (String field : parts[0].split(":")) {
            seconds = seconds * 60 + Long.parseLong(field);
        }
        return seconds * 1000 + Long.parseLong((parts[1] + "00").substring(0, 3));
    }
}
