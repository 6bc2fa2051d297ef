package com.evtatra.castme.utils.files;

public final class LastPathSegment
{
	/**
	 * Returns the directory name before the last '/'. For example, "/a/b/c.mp4" gives "b",
	 * "dir/file" gives "dir", and a path with no directory name gives "".
	 */
	public static String extractLastSegment(String filePath) {
		int extensionEnd = filePath.lastIndexOf('/');
		if(extensionEnd <= 0) {
			return "";
		}
		int pathSeparator = extensionEnd - 1;
		while(pathSeparator > 0 && filePath.charAt(pathSeparator) != '/') {
			pathSeparator--;
		}
		if(filePath.charAt(pathSeparator) == '/') {
			pathSeparator++;
			return filePath.substring(pathSeparator, extensionEnd);
		} else {
			return filePath.substring(pathSeparator, extensionEnd);
		}
	}
}
