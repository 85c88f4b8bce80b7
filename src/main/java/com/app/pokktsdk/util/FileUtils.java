package com.app.pokktsdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's files: videos, banner images and notification images, each with a folder for the
 * downloads in progress, kept per application id under the app's files directory, e.g.
 * "files/tellalin/APP_ID/videos".
 */
public class FileUtils {

	private static String getAppFolderName(String applicationId) {
		return "tellalin/" + applicationId;
	}

	/** @return the folder name of the cached videos */
	public static String getVideoFolderName(String applicationId) {
		return getAppFolderName(applicationId) + "/videos";
	}

	/** @return the folder name of the videos being downloaded */
	public static String getVideoPartFolderName(String applicationId) {
		return getAppFolderName(applicationId) + "/videos_part";
	}

	/** @return the folder name of the cached banner images */
	public static String getImageFolderName(String applicationId) {
		return getAppFolderName(applicationId) + "/images";
	}

	/** @return the folder name of the banner images being downloaded */
	public static String getImagePartFolderName(String applicationId) {
		return getAppFolderName(applicationId) + "/images_part";
	}

	/** @return the folder name of the notification images */
	public static String getNotiImageFolderName(String applicationId) {
		return getAppFolderName(applicationId) + "/notification_images";
	}

	/** @return the folder name of the notification images being downloaded */
	public static String getNotiImagePartFolderName(String applicationId) {
		return getAppFolderName(applicationId) + "/notification_images_part";
	}

	/**
	 * @param context any context of the app
	 * @param folderName a folder name from the get*FolderName methods
	 * @return the absolute path of the folder, without a trailing "/"
	 */
	public static String getFilePath(Context context, String folderName) {
		return new File(context.getFilesDir(), folderName).getAbsolutePath();
	}

	/**
	 * Gives the local file of a URL: the network name, the URL's hash and the last segment of its
	 * path, e.g. "TELLALIN_1a2b3c_ad.mp4", in the folder. The same URL, with or without surrounding
	 * spaces, always gives the same path.
	 *
	 * @param createFolder whether to create the folder when it is missing; the path is the same
	 *            either way
	 * @return the absolute path of the file
	 */
	public static String getFileName(Context context, String url, String folderName, boolean createFolder,
			String networkName) {
		File folder = new File(getFilePath(context, folderName));
		if (createFolder && !folder.exists() && !folder.mkdirs()) {
			Logger.e("Could not create folder " + folder.getAbsolutePath());
		}
		String trimmedUrl = url.trim();
		String path = trimmedUrl;
		int queryStart = path.indexOf('?');
		if (queryStart >= 0) {
			path = path.substring(0, queryStart);
		}
		String lastSegment = path.substring(path.lastIndexOf('/') + 1);
		return folder.getAbsolutePath() + "/" + networkName + "_" + Integer.toHexString(trimmedUrl.hashCode()) + "_"
				+ lastSegment;
	}

	/**
	 * @return the names (not paths) of the files in the folder, an empty list when there are none
	 */
	public static List<String> getAllFiles(Context context, String folderName) {
		String[] names = new File(getFilePath(context, folderName)).list();
		if (names == null) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(names));
	}

	/**
	 * Copies source to destination, replacing what destination held.
	 *
	 * @return true when the copy succeeded
	 */
	public static boolean copyFile(File source, File destination) {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(source);
			output = new FileOutputStream(destination);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			Logger.printStackTrace("Copy of " + source + " failed", e);
			return false;
		} finally {
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ex) {
				Logger.printStackTrace(ex);
			}
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		if (file.exists() && !file.delete()) {
			Logger.e("Could not delete " + file.getAbsolutePath());
		}
	}
}
