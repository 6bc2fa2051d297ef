// Stand-in for tinyMediaManager's IMDb scraper (org.tinymediamanager.plugins:scraper-imdb), whose
// served versions differ from the API this app calls. It searches a small title list instead of
// the IMDb web site.
package org.tinymediamanager.scraper.imdb;

import org.tinymediamanager.scraper.MediaSearchOptions;
import org.tinymediamanager.scraper.MediaSearchResult;
import org.tinymediamanager.scraper.entities.MediaType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Searches the tab-separated title list named by the system property {@code imdb.titles}
 * (default {@code stubs/data/imdb-titles.tsv}); each line holds title, year, type (movie or tv)
 * and poster URL. A title matches when it has every query word (a word equal to the year asked
 * for is left out), when its type fits, and when its year fits a year that was set.
 */
public class ImdbMetadataProvider {
    public static final String TITLES_PROPERTY = "imdb.titles";
    private static final String DEFAULT_TITLES = "stubs/data/imdb-titles.tsv";

    public List<MediaSearchResult> search(MediaSearchOptions options) throws Exception {
        List<String> queryWords = new ArrayList<>(words(options.getQuery()));
        if (options.getYear() > 0) {
            queryWords.remove(String.valueOf(options.getYear()));
        }
        List<MediaSearchResult> results = new ArrayList<>();
        if (queryWords.isEmpty()) {
            return results;
        }
        File titles = new File(System.getProperty(TITLES_PROPERTY, DEFAULT_TITLES));
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(titles), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                if (fields.length < 4 || line.startsWith("#")) {
                    continue;
                }
                int year = Integer.parseInt(fields[1].trim());
                MediaType type = "tv".equalsIgnoreCase(fields[2].trim()) ? MediaType.TV_SHOW : MediaType.MOVIE;
                if (type != options.getMediaType()
                        || (options.getYear() > 0 && options.getYear() != year)
                        || !words(fields[0]).containsAll(queryWords)) {
                    continue;
                }
                results.add(new MediaSearchResult(fields[0].trim(), year, type, fields[3].trim()));
            }
        } finally {
            reader.close();
        }
        return results;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text == null) {
            return words;
        }
        for (String word : Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }
}
