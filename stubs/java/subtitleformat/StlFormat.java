// Stand-in for the subtitleformat converter library (AssFormat, SccFormat, ...), which no
// repository serves: parses ASS, SCC, TTML-XML and EBU-STL subtitles into timed cues and
// writes them as WebVTT.
package subtitleformat;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Arrays;

/**
 * EBU subtitling data exchange format (EBU Tech 3264, .stl): a 1024-byte General Subtitle
 * Information block, then 128-byte Text and Timing Information blocks. Times count from the
 * programme start the GSI gives; text is read as the Latin (ISO 6937) code table; teletext
 * colours and boxing are dropped.
 */
public class StlFormat implements SubtitleFormat {
    private static final int GSI_SIZE = 1024;
    private static final int TTI_SIZE = 128;
    /** ISO 6937 characters 0xA0-0xFF; 0xC1-0xCF are accents on the next letter. */
    private static final String HIGH = " ¡¢£$¥#§¤‘“«←↑→↓°±²³×µ¶·÷’”»¼½¾¿                ―¹®©™♪¬¦    ⅛⅜⅝⅞ΩÆĐªĦ ĲĿŁØŒºÞŦŊŉĸæđðħıĳŀłøœßþŧŋ ";
    /** Combining marks for the accent bytes 0xC0-0xCF. */
    private static final String ACCENTS = "\u0000\u0300\u0301\u0302\u0303\u0304\u0306\u0307\u0308\u0308\u030A\u0327\u0000\u030B\u0328\u030C";

    @Override
    public TimedText parseFile(String fileName, InputStream input) throws IOException, FormatParseException {
        byte[] data = TimedText.readAll(input);
        if (data.length < GSI_SIZE || !new String(data, 3, 3, "US-ASCII").equals("STL")) {
            throw new FormatParseException("No EBU-STL header in " + fileName);
        }
        String diskFormat = new String(data, 3, 8, "US-ASCII");
        int fps = diskFormat.startsWith("STL30") ? 30 : 25;
        long programmeStart = gsiTimeCode(new String(data, 256, 8, "US-ASCII"), fps);

        TimedText result = new TimedText(fileName);
        StringBuilder text = new StringBuilder();
        for (int block = GSI_SIZE; block + TTI_SIZE <= data.length; block += TTI_SIZE) {
            int extension = data[block + 3] & 0xFF;
            boolean comment = data[block + 15] == 1;
            if (extension == 0xFE || comment) {
                continue;
            }
            text.append(decode(Arrays.copyOfRange(data, block + 16, block + TTI_SIZE)));
            if (extension != 0xFF) {
                continue; // the text goes on in the next block
            }
            long start = ttiTimeCode(data, block + 5, fps);
            long end = ttiTimeCode(data, block + 9, fps);
            if (start >= programmeStart) {
                start -= programmeStart;
                end -= programmeStart;
            }
            result.add(start, end, Arrays.asList(text.toString().split("\n")));
            text.setLength(0);
        }
        return result;
    }

    private static String decode(byte[] field) {
        StringBuilder out = new StringBuilder();
        char accent = 0;
        for (byte b : field) {
            int c = b & 0xFF;
            if (c == 0x8A) {
                out.append('\n');
            } else if (c < 0x20) {
                out.append(' '); // teletext colour and size codes take a space
            } else if (c < 0x7F) {
                out.append((char) c);
                if (accent != 0) {
                    out.append(accent);
                    accent = 0;
                }
            } else if (c >= 0xC0 && c <= 0xCF) {
                accent = ACCENTS.charAt(c - 0xC0);
            } else if (c >= 0xA0) {
                out.append(HIGH.charAt(c - 0xA0));
            }
            // 0x7F-0x9F: styles, reserved codes and the 0x8F filler
        }
        return Normalizer.normalize(out.toString().replaceAll(" +", " "), Normalizer.Form.NFC);
    }

    /** Four binary bytes: hours, minutes, seconds, frames. */
    private static long ttiTimeCode(byte[] data, int offset, int fps) {
        return ((data[offset] * 60L + data[offset + 1]) * 60 + data[offset + 2]) * 1000
                + data[offset + 3] * 1000L / fps;
    }

    /** "HHMMSSFF" text; 0 when absent. */
    private static long gsiTimeCode(String time, int fps) {
        if (!time.matches("\\d{8}")) {
            return 0;
        }
        return ((Long.parseLong(time.substring(0, 2)) * 60 + Long.parseLong(time.substring(2, 4))) * 60
                + Long.parseLong(time.substring(4, 6))) * 1000 + Long.parseLong(time.substring(6, 8)) * 1000 / fps;
    }
}
