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
 * Scenarist Closed Captions (.scc): CEA-608 byte pairs, in hex, each line starting at a
 * 29.97 fps time code ("HH:MM:SS:FF", or "HH:MM:SS;FF" for drop frame). Pop-on captions
 * (shown at end-of-caption), roll-up and paint-on captions (shown as their characters come)
 * are read; positions, colours and styles are dropped.
 */
public class SccFormat implements SubtitleFormat {
    private static final Pattern LINE = Pattern.compile("^(\\d{2}):(\\d{2}):(\\d{2})([:;.,])(\\d{2})\\s+(.*)$");
    private static final long LAST_CUE_DURATION = 3000;

    /** CEA-608 characters 0x20-0x7F where they differ from ASCII. */
    private static final String BASIC = " !\"#$%&'()á+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[é]íóúabcdefghijklmnopqrstuvwxyzç÷Ññ\u2588";
    /** Special characters, second byte 0x30-0x3F after 0x11. */
    private static final String SPECIAL = "®°½¿™¢£♪à èâêîôû";
    /** Extended characters, second byte 0x20-0x3F after 0x12 and after 0x13. */
    private static final String EXTENDED_12 = "ÁÉÓÚÜü‘¡*'—©℠•“”ÀÂÇÈÊËëÎÏïÔÙùÛ«»";
    private static final String EXTENDED_13 = "ÃãÍÌìÒòÕõ{}\\^_|~ÄäÖöß¥¤│ÅåØø┌┐└┘";

    private enum Mode { POP_ON, ROLL_UP, PAINT_ON }

    private TimedText result;
    private Mode mode;
    private int rollUpRows;
    private List<StringBuilder> memory;
    private List<StringBuilder> screen;
    private List<String> shown;
    private long shownSince;
    private long typedSince;

    @Override
    public TimedText parseFile(String fileName, InputStream input) throws IOException, FormatParseException {
        String[] lines = TimedText.readLines(input);
        if (lines.length == 0 || !lines[0].trim().startsWith("Scenarist_SCC")) {
            throw new FormatParseException("No Scenarist_SCC header in " + fileName);
        }
        result = new TimedText(fileName);
        mode = Mode.POP_ON;
        rollUpRows = 2;
        memory = new ArrayList<>();
        screen = new ArrayList<>();
        shown = new ArrayList<>();
        typedSince = -1;
        long time = 0;
        for (String line : lines) {
            Matcher matcher = LINE.matcher(line.trim());
            if (!matcher.matches()) {
                continue;
            }
            time = timeCode(matcher);
            int previousControl = -1;
            String[] words = matcher.group(6).trim().split("\\s+");
            for (int k = 0; k < words.length; k++) {
                if (!words[k].matches("[0-9a-fA-F]{4}")) {
                    throw new FormatParseException("Bad byte pair " + words[k]);
                }
                int pair = Integer.parseInt(words[k], 16);
                int first = (pair >> 8) & 0x7F;
                int second = pair & 0x7F;
                long at = time + k * 1001L / 30;
                if (first >= 0x10 && first <= 0x1F) {
                    int control = (first << 8) | second;
                    // control codes are sent twice; the copy is skipped
                    if (control != previousControl) {
                        control(first & 0x17, second, at);
                    }
                    previousControl = control == previousControl ? -1 : control;
                } else {
                    previousControl = -1;
                    type(first, at);
                    type(second, at);
                }
            }
        }
        flushTyped();
        show(shownSince + LAST_CUE_DURATION);
        return result;
    }

    private void control(int first, int second, long at) {
        if ((first == 0x14 || first == 0x15) && second >= 0x20 && second <= 0x2F) {
            flushTyped();
            switch (second) {
                case 0x20: // resume caption loading
                    mode = Mode.POP_ON;
                    break;
                case 0x25: // roll-up, 2 to 4 rows
                case 0x26:
                case 0x27:
                    mode = Mode.ROLL_UP;
                    rollUpRows = second - 0x23;
                    break;
                case 0x29: // resume direct captioning
                    mode = Mode.PAINT_ON;
                    break;
                case 0x21: // backspace
                    StringBuilder row = currentRow(false);
                    if (row != null && row.length() > 0) {
                        row.setLength(row.length() - 1);
                    }
                    break;
                case 0x2C: // erase displayed memory
                    screen.clear();
                    show(at);
                    break;
                case 0x2D: // carriage return
                    if (mode == Mode.ROLL_UP) {
                        screen.add(new StringBuilder());
                        while (screen.size() > rollUpRows) {
                            screen.remove(0);
                        }
                    }
                    break;
                case 0x2E: // erase non-displayed memory
                    memory.clear();
                    break;
                case 0x2F: // end of caption: swap the memories
                    List<StringBuilder> swap = screen;
                    screen = memory;
                    memory = swap;
                    show(at);
                    break;
                default:
                    break;
            }
        } else if (first == 0x11 && second >= 0x20 && second <= 0x2F) {
            append(' ', at); // mid-row style change, shown as a space
        } else if (first == 0x11 && second >= 0x30 && second <= 0x3F) {
            append(SPECIAL.charAt(second - 0x30), at);
        } else if ((first == 0x12 || first == 0x13) && second >= 0x20 && second <= 0x3F) {
            // an extended character replaces the standard one sent before it
            StringBuilder row = currentRow(false);
            if (row != null && row.length() > 0) {
                row.setLength(row.length() - 1);
            }
            append((first == 0x12 ? EXTENDED_12 : EXTENDED_13).charAt(second - 0x20), at);
        } else if (first >= 0x10 && first <= 0x17 && second >= 0x40) {
            // preamble address code: a new row, except in roll-up, where rows come from CR
            if (mode != Mode.ROLL_UP) {
                StringBuilder row = currentRow(false);
                if (row != null && row.length() > 0) {
                    target().add(new StringBuilder());
                }
            }
        }
    }

    private void type(int code, long at) {
        if (code >= 0x20) {
            append(BASIC.charAt(code - 0x20), at);
        }
    }

    private void append(char c, long at) {
        currentRow(true).append(c);
        if (mode != Mode.POP_ON && typedSince < 0) {
            typedSince = at;
        }
    }

    private List<StringBuilder> target() {
        return mode == Mode.POP_ON ? memory : screen;
    }

    private StringBuilder currentRow(boolean create) {
        List<StringBuilder> rows = target();
        if (rows.isEmpty()) {
            if (!create) {
                return null;
            }
            rows.add(new StringBuilder());
        }
        return rows.get(rows.size() - 1);
    }

    /** Characters typed straight onto the screen show from the time the first of them came. */
    private void flushTyped() {
        if (typedSince >= 0) {
            show(typedSince);
            typedSince = -1;
        }
    }

    /** The screen changes at {@code at}: the text shown until now becomes a cue. */
    private void show(long at) {
        if (!shown.isEmpty()) {
            result.add(shownSince, at, shown);
        }
        shown = new ArrayList<>();
        for (StringBuilder row : screen) {
            if (row.toString().trim().length() > 0) {
                shown.add(row.toString().trim());
            }
        }
        shownSince = at;
    }

    private static long timeCode(Matcher m) {
        long hours = Long.parseLong(m.group(1));
        long minutes = hours * 60 + Long.parseLong(m.group(2));
        long frames = (minutes * 60 + Long.parseLong(m.group(3))) * 30 + Long.parseLong(m.group(5));
        if (!m.group(4).equals(":")) {
            // drop frame: two frame numbers are skipped each minute, except every tenth minute
            frames -= 2 * (minutes - minutes / 10);
        }
        return frames * 1001 / 30;
    }
}
