// Stand-in for the subtitleformat converter library (AssFormat, SccFormat, ...), which no
// repository serves: parses ASS, SCC, TTML-XML and EBU-STL subtitles into timed cues and
// writes them as WebVTT.
package subtitleformat;

/**
 * The content is not in the format it was read as.
 */
public class FormatParseException extends Exception {

    public FormatParseException(String message) {
        super(message);
    }

    public FormatParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
