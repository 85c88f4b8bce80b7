/*
 * Downloads one campaign asset (a video, an image or a notification image) over HTTP into a part
 * folder, then copies it into the final folder for the app id and deletes the part file. A partial
 * wake lock keeps the CPU running during the download. onPreExecute takes it when the WAKE_LOCK
 * permission is granted, and doInBackground releases it. On failure the part file is removed, and
 * for videos the offer or the cached video is removed too. On success TELLALIN offers are recorded
 * through DbManager, and the result carries the download time in seconds, or the saved path for
 * notification images.
 */
package com.app.pokktsdk.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Only params[0] is read, so one task downloads exactly one DownloaderInfo.
 */
public class DownloadTask extends BaseAsyncTask<DownloaderInfo> {

	public DownloadTask(Context context, TellalinConfig tellalinConfig,TaskCallback callback) {
		super(context, tellalinConfig,callback);
	}
	
	/**
	 * Stays null when the WAKE_LOCK permission is missing, so every release first checks for null
	 * and isHeld. It is written in onPreExecute and read in doInBackground.
	 */
	private PowerManager.WakeLock mWakeLock;

	@SuppressLint("Wakelock")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// take CPU lock to keep the CPU running during download

		if (AndroidDeviceInfo.isPermissionAvailable(context,android.Manifest.permission.WAKE_LOCK)) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps only the CPU awake, and the lock is tagged with this
			// class's name.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
		}
	}
	
	@Override
	protected TaskResult doInBackground(DownloaderInfo... params) {
		
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		// These stay empty for any download type that has no case in the switch below.
		String folderName = "";
		String partFolderName = "";
		String fullFileName = "";
		String partFileName = "";
		String responseString = null;
		double startTime = 0;
		double downloadTime = 0;
		DownloaderInfo downloadInfo = params[0];
		AdCampaign adCampaign = downloadInfo.getCampaign();
		
		// A video that is already cached needs no network call. The lock is released here because
		// this return comes before the try whose finally would release it, and the reported time
		// is 0.0.
		if (downloadInfo.getDownloadType() == DownloadType.VIDEO_DOWNLOAD
				&& TellalinUtils.isVideoExists(context, tellalinConfig, adCampaign)) {
			if (mWakeLock != null && mWakeLock.isHeld())
				mWakeLock.release();
			return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[] { Double.toString(downloadTime) });
		}

		switch (downloadInfo.getDownloadType()) {
		case VIDEO_DOWNLOAD:
			folderName = FileUtils.getVideoFolderName(tellalinConfig.getApplicationId());
			partFolderName = FileUtils.getVideoPartFolderName(tellalinConfig.getApplicationId());
			break;
		case IMAGE_DOWNLOAD:
			folderName = FileUtils.getImageFolderName(tellalinConfig.getApplicationId());
			partFolderName = FileUtils.getImagePartFolderName(tellalinConfig.getApplicationId());
			break;
		case NOTIFICATION_IMAGE_DOWNLOAD:
			folderName = FileUtils.getNotiImageFolderName(tellalinConfig.getApplicationId());
			partFolderName = FileUtils.getNotiImagePartFolderName(tellalinConfig.getApplicationId());
			break;
		}

		try {
			URL url = new URL(downloadInfo.getUrl());
			connection = (HttpURLConnection) url.openConnection();
			// The read timeout is fixed at 10000 ms, while the connect timeout, also in
			// milliseconds, comes from the DownloaderInfo.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(downloadInfo.getConnectTimeOut());
			startTime = System.currentTimeMillis();
			Logger.e("downloading startTime :: " + startTime);
			// A non-200 status returns from inside the try, so the finally still closes,
			// disconnects and releases the lock, but the part-file and offer cleanup further down
			// does not run.
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] { "Server returned HTTP "
						+ connection.getResponseCode() + " "
						+ connection.getResponseMessage()}  );

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();

			// resolve the final and the part file paths
			fullFileName = FileUtils.getFileName(context,
					downloadInfo.getUrl(), folderName, true, adCampaign.getNetwork()
					.getName());
			// Both paths come from the same URL and network name and differ only in folder, so the
			// later copy maps the part file onto its final name.
			partFileName = FileUtils.getFileName(context,
					downloadInfo.getUrl(), partFolderName, true, adCampaign.getNetwork()
					.getName());

			// A part file left from an earlier attempt is removed first; if deletion fails it is
			// only logged and writing still goes ahead.
			File partFile = new File(partFileName);
			if (partFile.exists() && !partFile.delete()) {
				Logger.e("With downloadType "
						+ downloadInfo.getDownloadType().getDescription() +
						" could not delete existing part file.");
			}

			output = new FileOutputStream(partFileName);

			// Reads in 4096-byte chunks. With a known length, for example 2048 of 8192 bytes read,
			// progress is 2048*100/8192 = 25 and is only logged. total is a long, so total*100
			// does not overflow.
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// allow canceling
				if (isCancelled()) {
					// Setting responseString sends a cancelled run down the failure path below,
					// which deletes the part file.
					input.close();
					responseString = "Cancelled";
					break;
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) {
					// only if total length is known
					int progress = (int) (total * 100 / fileLength);
					Logger.e("downloading progress :: "
							+ progress + "% in "
							+ (System.currentTimeMillis()) + " secs");
				}
				output.write(data, 0, count);
			}
		} catch (FileNotFoundException fnfe) {
			Logger.printStackTrace(fnfe);
			responseString = "DownloadTask File not found !";
		} catch (IOException e) {
			Logger.printStackTrace(e);
			responseString = "DownloadTask IOException !";
		} catch (Exception e) {
			Logger.printStackTrace(e);
			responseString = "DownloadTask Exception !";
		} finally {
			// Errors while closing are ignored. Output is closed before input, and the connection
			// is disconnected after both.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ex) {
			}

			if (connection != null)
				connection.disconnect();

			if (mWakeLock != null && mWakeLock.isHeld())
				mWakeLock.release();
		}

		// Elapsed time is in seconds, rounded to three places; for example a start of 1000 ms and
		// an end of 3456 ms give 2.456.
		double endTime = System.currentTimeMillis();
		Logger.e("downloading endTime :: " + endTime);
		downloadTime = ((endTime - startTime) / 1000);
		downloadTime = (double) Math.round(downloadTime * 1000) / 1000;

		Logger.e("downloading result :: " + responseString);

		// A non-null responseString, whether from an exception or a cancel, marks the download as
		// failed.
		if (responseString != null) {
			responseString ="cache error: "+responseString;

			// On a failed video download, TELLALIN offers are removed through deleteVideoOffer, and
			// files from other networks are deleted from the final folder by path.
			if (downloadInfo.getDownloadType() == DownloadType.VIDEO_DOWNLOAD) {
				if ("TELLALIN".equalsIgnoreCase(adCampaign.getNetwork().getName())) {
					TellalinUtils.deleteVideoOffer(context,
							downloadInfo.getOfferId(),downloadInfo.getAdConfig());
				} else {
					try {
						FileUtils.deleteFiles(new File(adCampaign.getVideoUrl(context, folderName)));
					} catch (Exception e) {
						Logger.printStackTrace(e);
					}
				}
			}
			// On this failure path the part file is discarded so a later attempt starts without
			// it.
			if (!new File(partFileName).delete()) {
				Logger.e("With downloadType "
						+ downloadInfo.getDownloadType().getDescription() +
						" could not delete downloaded part file for error.");
			}
			return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] {responseString} );

		} else {
			// The part file is copied to its final name and then deleted whether or not the copy
			// worked; a failed copy is reported as a failure.
			boolean bResult = FileUtils.copyFile( new File(partFileName), new File(fullFileName) );
			if (!new File(partFileName).delete()) {
				Logger.e("With downloadType "
						+ downloadInfo.getDownloadType().getDescription()+
						" could not delete downloaded part file for error.");
			}

			if (!bResult) {
				return  new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] {"File Downloaded but copy failed!!"});
			}
			else if (downloadInfo.getDownloadType() == DownloadType.NOTIFICATION_IMAGE_DOWNLOAD) {
				// Notification images return the saved path instead of the time and are not
				// written to the database.
				return  new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[] {fullFileName} );
			}
			else if (adCampaign != null && "TELLALIN".equalsIgnoreCase(adCampaign.getNetwork().getName())) {
				try {
					// Only TELLALIN campaigns are stored, with their expiry days, form URL and
					// local path. A database error turns the completed download into a failure
					// that carries the exception message.
					DbManager.addOrUpdateOffer(context,
						downloadInfo.getOfferId(),
						downloadInfo.getExpiryDays(), adCampaign.getCampaignFormUrl(),
						fullFileName, downloadInfo.getDownloadType());
				} catch (Exception e) {
					Logger.printStackTrace(e);
					return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] { e.getMessage() } );
				}
			}

			return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[] { Double.toString(downloadTime) } );
		}
	}
}
