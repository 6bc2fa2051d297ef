// Stand-in for tinyMediaManager's scraper API (org.tinymediamanager:api-scraper), whose served
// versions differ from the API this app calls.
package org.tinymediamanager.scraper.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Language code conversions.
 */
public class LanguageUtils {

    /**
     * ISO 639-1 codes whose ISO 639-2 bibliographic (B) code differs from the terminology (T)
     * code that {@link Locale#getISO3Language()} gives.
     */
    private static final Map<String, String> BIBLIOGRAPHIC = new HashMap<>();

    static {
        String[] pairs = {
                "sq", "alb", "hy", "arm", "eu", "baq", "bo", "tib", "my", "bur",
                "cs", "cze", "zh", "chi", "cy", "wel", "de", "ger", "nl", "dut",
                "el", "gre", "fa", "per", "fr", "fre", "ka", "geo", "is", "ice",
                "mk", "mac", "mi", "mao", "ms", "may", "ro", "rum", "sk", "slo"};
        for (int i = 0; i < pairs.length; i += 2) {
            BIBLIOGRAPHIC.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * Converts an ISO 639-1 code ("fr") to its ISO 639-2/B code ("fre").
     *
     * @throws IllegalArgumentException when the code is not a known language
     */
    public static String getISO3BLanguage(String language) {
        if (language == null || language.trim().isEmpty()) {
            throw new IllegalArgumentException("No language code given");
        }
        String code = new Locale(language.trim()).getLanguage();
        if (!Arrays.asList(Locale.getISOLanguages()).contains(code)) {
            throw new IllegalArgumentException("Not an ISO 639-1 language code: " + language);
        }
        String bibliographic = BIBLIOGRAPHIC.get(code);
        if (bibliographic != null) {
            return bibliographic;
        }
        try {
            return new Locale(code).getISO3Language();
        } catch (MissingResourceException e) {
            throw new IllegalArgumentException("No ISO 639-2 code for " + language, e);
        }
    }
}
