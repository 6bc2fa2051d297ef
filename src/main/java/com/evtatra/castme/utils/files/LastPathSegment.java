package com.evtatra.castme.utils.files;

public final class LastPathSegment
{
	/**
	 * Returns the directory name before the last '/'. For example, "/a/b/c.mp4" gives "b",
	 * "dir/file" gives "dir", and a path with no directory name gives "".
	 */
	public static String extractLastSegment(String filePath) {
		int lastSlash = filePath.lastIndexOf('/');
		if(lastSlash <= 0) {
			return "";
		}
		int segmentStart = lastSlash - 1;
		while(segmentStart > 0 && filePath.charAt(segmentStart) != '/') {
			segmentStart--;
		}
		if(filePath.charAt(segmentStart) == '/') {
			segmentStart++;
			return filePath.substring(segmentStart, lastSlash);
		} else {
			return filePath.substring(segmentStart, lastSlash);
		}
	}
}
