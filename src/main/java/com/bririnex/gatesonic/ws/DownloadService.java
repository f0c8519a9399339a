/*
 * Handles each intent on the IntentService worker thread, one at a time. It opens the URL through
 * Util.retrieveStream and copies it in chunks to a file in the files dir. It then sends a local
 * broadcast with the path and a result code, whether the download worked or not.
 */
package com.bririnex.gatesonic.ws;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bririnex.gatesonic.utils.Util;
import com.bririnex.phonetools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads the file at the "urlpath" extra into the app's files under the "filename" extra, then
 * tells the app through the local broadcast NOTIFICATION, with the file's path and the result.
 */
public class DownloadService extends IntentService {

	public static final String NOTIFICATION = "com.bririnex.gatesonic.service.receiver";
	public static final String FILENAME = "filename";
	public static final String URL = "urlpath";
	public static final String FILEPATH = "filepath";
	public static final String RESULT = "result";

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Built before the download, so the broadcast carries the path even on failure. The
		// FILENAME extra is required, since a null child name makes File throw.
		File output = new File(getFilesDir(), intent.getStringExtra(FILENAME));
		// Stays RESULT_CANCELED unless the copy finishes and the file closes.
		int result = Activity.RESULT_CANCELED;
		// A null stream skips straight to the broadcast, which still reports RESULT_CANCELED.
		InputStream stream = Util.retrieveStream(intent.getStringExtra(URL));
		if (stream != null) {
			try {
				FileOutputStream fos = new FileOutputStream(output);
				byte[] buffer = new byte[4096];
				int read;
				while ((read = stream.read(buffer)) != -1) {
					fos.write(buffer, 0, read);
				}
				fos.close();
				// Set only after close, so a failing close still counts as a failure.
				result = Activity.RESULT_OK;
			} catch (Exception e) {
				Log.e("Error downloading file. " + e.getMessage());
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
					Log.e("Error closing download stream. " + e.getMessage());
				}
			}
		}
		Intent notification = new Intent(NOTIFICATION);
		notification.putExtra(FILEPATH, output.getAbsolutePath());
		notification.putExtra(RESULT, result);
		// Local, so only receivers in this app get it.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(notification);
	}
}
