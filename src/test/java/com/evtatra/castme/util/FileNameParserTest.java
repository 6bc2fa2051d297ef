/*
 * Checks that FileNameParser splits file names into title, season, episode and extension. Also
 * checks that LastPathSegment names the parent folder and that TimeFormatter formats milliseconds.
 */
package com.evtatra.castme.util;

import static org.junit.Assert.assertEquals;

import com.evtatra.castme.util.filename.FileNameParser;
import com.evtatra.castme.util.filename.ParsedFileName;
import com.evtatra.castme.utils.files.LastPathSegment;
import com.evtatra.castme.utils.files.TimeFormatter;

import org.junit.Test;

public class FileNameParserTest {
    @Test
    public void parsesShowsAndMovies() {
        ParsedFileName episode = FileNameParser.parse("My.Show.S01E02.720p.mkv");
        // Dots become spaces, the quality tag is dropped, and toString joins the parts with " : ".
        assertEquals("My Show : 1 : 2 : mkv", episode.toString());

        ParsedFileName movie = FileNameParser.parse("The_Movie_2010.mp4");
        assertEquals("The Movie 2010", movie.getTitle());
        assertEquals(0, movie.getSeason());
        assertEquals(0, movie.getEpisode());

        // A name with no extension or episode keeps its whole text as the title.
        assertEquals("clip", FileNameParser.parse("clip").getTitle());
    }

    @Test
    public void namesTheParentFolderAndFormatsDurations() {
        assertEquals("b", LastPathSegment.extractLastSegment("/a/b/c.mp4"));
        assertEquals("dir", LastPathSegment.extractLastSegment("dir/file"));

        // Seconds are truncated, not rounded: 125999 ms is 2 min 5.999 s and shows as 2:05.
        // 3725000 ms is 1 h 2 min 5 s.
        assertEquals("2:05", TimeFormatter.formatDuration(125_999));
        assertEquals("1:02:05", TimeFormatter.formatDuration(3_725_000));
    }
}
