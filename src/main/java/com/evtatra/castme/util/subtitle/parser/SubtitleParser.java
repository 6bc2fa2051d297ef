package com.evtatra.castme.util.subtitle.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the lines of a text subtitle file. Known formats: SubRip (SRT), WebVTT, MicroDVD
 * ({@code {start}{end}text}, frames), MPL2 ({@code [start][end]text}, tenths of a second) and
 * SubViewer 2 ({@code 00:00:01.00,00:00:03.00} followed by the text).
 */
public class SubtitleParser {
    private static final double DEFAULT_FPS = 23.976;
    private static final long DEFAULT_DURATION = 3000;

    /** SRT and WebVTT cue timing line; hours are optional in WebVTT. */
    private static final Pattern ARROW = Pattern.compile(
            "^\\s*((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3})\\s*-->\\s*((?:\\d+:)?\\d{1,2}:\\d{1,2}[,.]\\d{1,3}).*$");
    private static final Pattern MICRO_DVD = Pattern.compile("^\\{(\\d+)\\}\\{(\\d*)\\}(.*)$");
    private static final Pattern MPL2 = Pattern.compile("^\\[(\\d+)\\]\\[(\\d*)\\](.*)$");
    private static final Pattern SUBVIEWER = Pattern.compile(
            "^(\\d+):(\\d{2}):(\\d{2})\\.(\\d{2}),(\\d+):(\\d{2}):(\\d{2})\\.(\\d{2})\\s*$");
    /** Markup SRT does not know; {@code <i>}, {@code <b>} and {@code <u>} stay. */
    private static final Pattern OTHER_TAGS = Pattern.compile("<(?!/?[ibu]>)[^>]*>");

    /**
     * @return the cues, or null when the lines are in no known format or hold no cue
     */
    public SubtitleFile parse(String fileName, String[] lines) {
        List<String> clean = new ArrayList<>();
        for (String line : lines) {
            clean.add(line.replace("\uFEFF", "").replace("\r", ""));
        }
        List<SubtitleFile.Cue> cues = null;
        for (String line : clean) {
            String text = line.trim();
            if (text.isEmpty()) {
                continue;
            }
            if (MICRO_DVD.matcher(text).matches()) {
                cues = parseFramed(clean, MICRO_DVD, true);
            } else if (MPL2.matcher(text).matches()) {
                cues = parseFramed(clean, MPL2, false);
            } else if (text.startsWith("[INFORMATION]") || SUBVIEWER.matcher(text).matches()) {
                cues = parseSubViewer(clean);
            } else {
                cues = parseArrowed(clean);
            }
            break;
        }
        if (cues == null || cues.isEmpty()) {
            return null;
        }
        return new SubtitleFile(fileName, cues);
    }

    /** SRT and WebVTT: a timing line, then text lines up to an empty line. */
    private List<SubtitleFile.Cue> parseArrowed(List<String> lines) {
        List<SubtitleFile.Cue> cues = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            Matcher matcher = ARROW.matcher(lines.get(i));
            if (!matcher.matches()) {
                continue;
            }
            List<String> text = new ArrayList<>();
            int j = i + 1;
            for (; j < lines.size() && !lines.get(j).trim().isEmpty(); j++) {
                // a cue number directly followed by a timing line starts the next cue
                if (j + 1 < lines.size() && ARROW.matcher(lines.get(j + 1)).matches()) {
                    break;
                }
                addText(text, lines.get(j));
            }
            if (!text.isEmpty()) {
                cues.add(new SubtitleFile.Cue(clock(matcher.group(1)), clock(matcher.group(2)), text));
            }
            i = j - 1;
        }
        return cues;
    }

    /**
     * MicroDVD counts frames (a first cue {1}{1} may give the frame rate), MPL2 tenths of a second;
     * both split lines at '|'.
     */
    private List<SubtitleFile.Cue> parseFramed(List<String> lines, Pattern pattern, boolean frames) {
        double fps = DEFAULT_FPS;
        List<long[]> times = new ArrayList<>();
        List<List<String>> texts = new ArrayList<>();
        for (String line : lines) {
            Matcher matcher = pattern.matcher(line.trim());
            if (!matcher.matches()) {
                continue;
            }
            long start = Long.parseLong(matcher.group(1));
            long end = matcher.group(2).isEmpty() ? -1 : Long.parseLong(matcher.group(2));
            String body = matcher.group(3);
            if (frames && times.isEmpty() && texts.isEmpty() && start <= 1 && end <= 1) {
                try {
                    fps = Double.parseDouble(body.trim());
                    continue;
                } catch (NumberFormatException notFrameRate) {
                    // an ordinary first cue
                }
            }
            List<String> text = new ArrayList<>();
            for (String part : body.split("\\|")) {
                part = frames ? part.replaceAll("\\{[^}]*\\}", "") : part.replaceFirst("^\\s*/", "");
                addText(text, part);
            }
            if (!text.isEmpty()) {
                times.add(new long[]{start, end});
                texts.add(text);
            }
        }
        double unit = frames ? 1000 / fps : 100;
        List<SubtitleFile.Cue> cues = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            long start = Math.round(times.get(i)[0] * unit);
            long end;
            if (times.get(i)[1] >= 0) {
                end = Math.round(times.get(i)[1] * unit);
            } else if (i + 1 < times.size()) {
                end = Math.round(times.get(i + 1)[0] * unit);
            } else {
                end = start + DEFAULT_DURATION;
            }
            cues.add(new SubtitleFile.Cue(start, end, texts.get(i)));
        }
        return cues;
    }

    /** SubViewer 2: a timing line, then one text line with [br] line breaks. */
    private List<SubtitleFile.Cue> parseSubViewer(List<String> lines) {
        List<SubtitleFile.Cue> cues = new ArrayList<>();
        for (int i = 0; i + 1 < lines.size(); i++) {
            Matcher m = SUBVIEWER.matcher(lines.get(i).trim());
            if (!m.matches()) {
                continue;
            }
            List<String> text = new ArrayList<>();
            for (String part : lines.get(i + 1).split("(?i)\\[br\\]")) {
                addText(text, part);
            }
            if (!text.isEmpty()) {
                long start = ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60
                        + Long.parseLong(m.group(3))) * 1000 + Long.parseLong(m.group(4)) * 10;
                long end = ((Long.parseLong(m.group(5)) * 60 + Long.parseLong(m.group(6))) * 60
                        + Long.parseLong(m.group(7))) * 1000 + Long.parseLong(m.group(8)) * 10;
                cues.add(new SubtitleFile.Cue(start, end, text));
            }
            i++;
        }
        return cues;
    }

    private static void addText(List<String> text, String line) {
        String clean = OTHER_TAGS.matcher(line).replaceAll("").trim();
        if (!clean.isEmpty()) {
            text.add(clean);
        }
    }

    /** "01:02:03,456", "02:03.456" or "1:02:03.4" to milliseconds. */
    private static long clock(String time) {
        String[] parts = time.split("[,.]");
        long seconds = 0;
        for (String field : parts[0].split(":")) {
            seconds = seconds * 60 + Long.parseLong(field);
        }
        String fraction = (parts[1] + "00").substring(0, 3);
        return seconds * 1000 + Long.parseLong(fraction);
    }
}
