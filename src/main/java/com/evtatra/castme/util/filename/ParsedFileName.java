/*
 * Holds the title, season and episode numbers, and extension produced by FileNameParser; only
 * classes in this package can construct it.
 */
package com.evtatra.castme.util.filename;

public class ParsedFileName {

	private String title;
	private int season;
	private int episode;
	private String extension;

	ParsedFileName(String title, int season, int episode, String extension) {
		this.title = title;
		this.season = season;
		this.episode = episode;
		this.extension = extension;
	}

	private String getExtension() {
		return this.extension;
	}
	
	public int getEpisode() {
		return this.episode;
	}

	public String getTitle() {
		return this.title;
	}

	public int getSeason() {
		return this.season;
	}

	/**
	 * Joins the fields with " : ", e.g. "Show Name : 2 : 5 : mkv"; season and episode print 0 when
	 * not found.
	 */
	@Override
	public String toString() {
		return getTitle()
		+ " : " + getSeason()
		+ " : " + getEpisode()
		+ " : " + getExtension();
	}
}
