// Stand-in for the subtitleformat converter library (AssFormat, SccFormat, ...), which no
// repository serves: parses ASS, SCC, TTML-XML and EBU-STL subtitles into timed cues and
// writes them as WebVTT.
package subtitleformat;

import java.io.IOException;
import java.io.InputStream;

/**
 * A subtitle file format that can be read into timed cues.
 */
public interface SubtitleFormat {

    /**
     * Reads the whole stream and closes it.
     *
     * @throws FormatParseException when the content is not in this format
     */
    TimedText parseFile(String fileName, InputStream input) throws IOException, FormatParseException;
}
