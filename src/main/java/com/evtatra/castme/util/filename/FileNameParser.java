/*
 * Splits a media file name into title, season, episode and extension. parse first picks a
 * separator, which both title and episode extraction use. For "Show.Name.S02E05.mkv" it gives
 * title "Show Name", season 2, episode 5, extension "mkv".
 */
package com.evtatra.castme.util.filename;

import java.util.regex.Pattern;

import ru.lanwen.verbalregex.VerbalExpression;

public class FileNameParser {

	private static int parseEpisode(String fileName, String separator) {

		VerbalExpression.Builder r = VerbalExpression.regex();
		r.oneOf("e", "E");
		r.digit();
		r.oneOrMore();

		r.oneOf(separator, ".");

		String res = r.build().getText(fileName);

		r = VerbalExpression.regex();		
		r.digit();
		r.oneOrMore();

		res = r.build().getText(res);

		if ("".equals(res)) {
			return 0;
		}
		// A digit run too long for an int makes Integer.valueOf throw NumberFormatException; no
		// match gives 0.
		return Integer.valueOf(res);
	}

	private static String extractExtension(String fileName) {
		if (! fileName.contains(".")) {
			return "";
		}
		// The text after the last dot, e.g. "archive.tar.gz" gives "gz".
		String[] str = fileName.split("[.]");
		return str[str.length - 1];
	}

	/**
	 * The first of dot, underscore, hyphen or space found wins, e.g. "My_Movie.mp4" gives "_"; a
	 * name with none defaults to space.
	 */
	private static String detectSeparator(String filenameClean) {
		for (char c : filenameClean.toCharArray()) {
			if (c == '.') {
				return ".";
			}
			if (c == '_') {
				return "_";
			}
			if (c == '-') {
				return "-";
			}
			if (c == ' ') {
				return " ";
			}
		}
		return " ";
	}

	private static int parseSeason(String fileName) {
		VerbalExpression.Builder r = VerbalExpression.regex();
		r.oneOf("s", "S");
		r.digit();
		r.oneOrMore();

		String res = r.build().getText(fileName);

		r = VerbalExpression.regex();
		r.digit();
		r.oneOrMore();

		res = r.build().getText(res);

		if ("".equals(res)) {
			return 0;
		}
		return Integer.valueOf(res);
	}

	private static String extractTitle(String fileName, String separator) {
		VerbalExpression.Builder r = VerbalExpression.regex();
		r.oneOf("s", "S");
		r.digit();
		r.oneOrMore();

		String res = r.build().getText(fileName);

		// Without a season marker, every dot-part except the last (taken as the extension) is
		// split on the separator, e.g. "My_Movie.mp4" gives "My Movie".
		if ("".equals(res)) {
			if (! fileName.contains(".")) {
				return fileName;
			} else {
				String[] str = fileName.split("[.]");
				StringBuilder sTitle = new StringBuilder();
				for(int x = 0; x < str.length - 1; x++) {
					String[] titleSplit = str[x].split(Pattern.quote(separator));
					for(int y = 0; y < titleSplit.length; y++) {
						sTitle.append(titleSplit[y]).append(" ");
					}
				}
				return sTitle.toString().trim();
			}
		} else {
			// With a marker, the title is the text before it, e.g. "Show.Name." split on "." gives
			// "Show Name".
			String titleOriginal = fileName.substring(0, fileName.indexOf(res));
			String[] str = titleOriginal.split(Pattern.quote(separator));
			StringBuilder sTitle = new StringBuilder();
			for(int x = 0; x < str.length; x++) {
				sTitle.append(str[x]).append(" ");
			}
			return sTitle.toString().trim();
		}
	}

	public static ParsedFileName parse(String fileName) {
		
		String separator = detectSeparator(fileName);
		
		String title = extractTitle(fileName, separator);
		
		int season = parseSeason(fileName);
		int episode = parseEpisode(fileName, separator);

		String extension = extractExtension(fileName);
		
		return new ParsedFileName(title, season, episode, extension);
	}
}
