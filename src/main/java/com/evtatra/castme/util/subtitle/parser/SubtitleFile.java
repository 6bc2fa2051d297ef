package com.evtatra.castme.util.subtitle.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Timed subtitle cues read by {@link SubtitleParser}, written back out as SubRip (SRT).
 */
public class SubtitleFile {

    /**
     * One subtitle shown from {@code start} to {@code end} (milliseconds).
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
    private final List<Cue> cues;

    public SubtitleFile(String fileName, List<Cue> cues) {
        this.fileName = fileName;
        this.cues = cues;
    }

    public String getFileName() {
        return fileName;
    }

    public List<Cue> getCues() {
        return cues;
    }

    /**
     * Numbered SRT blocks, each ended by an empty line.
     */
    public String[] toLines() {
        List<String> out = new ArrayList<>();
        int number = 1;
        for (Cue cue : cues) {
            out.add(String.valueOf(number++));
            out.add(time(cue.start) + " --> " + time(cue.end));
            out.addAll(cue.lines);
            out.add("");
        }
        return out.toArray(new String[0]);
    }

    private static String time(long millis) {
        return String.format(Locale.US, "%02d:%02d:%02d,%03d",
                millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }
}
