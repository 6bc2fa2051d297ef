/*
 * Classifies Android URIs as local files (file scheme) or remote (http or https), returning false
 * or absent for a null URI.
 */
package com.evtatra.castme.util;

import android.net.Uri;

import com.evtatra.castme.common.Optional;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class UriUtils {

	public static boolean isLocalFile(Uri uri) {
		return getFile(uri).isPresent();
	}

    public static boolean isRemoteUri(Uri uri) {
        return uri != null && isRemoteScheme(uri.getScheme());
    }

	private static boolean isRemoteScheme(String scheme) {
		// The scheme is lowercased here, so "HTTPS" counts as remote, while the file check below
		// is case-sensitive.
		return scheme != null && remoteSchemes.contains(scheme.toLowerCase());
	}

	private static boolean isFileScheme(String scheme) {
		return "file".equals(scheme);
	}	

	/**
	 * The URI path is wrapped as is; the file is not checked for existence.
	 */
	public static Optional<File> getFile(Uri uri) {
		return (uri != null && isFileScheme(uri.getScheme())) ?
			Optional.of(new File(uri.getPath())) :
			Optional.absent();
	}

    private static final List<String> remoteSchemes = Arrays.asList("http", "https");
}
