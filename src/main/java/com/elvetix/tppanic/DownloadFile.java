/*
 * Runs the download through AsyncTask: onPreExecute shows the dialog on the main thread.
 * doInBackground copies the URL's body into a private app file 1 KB at a time, publishing
 * percentages, then unzips it into a folder named by the file without .zip. onPostExecute
 * dismisses the dialog and calls DoneDownloading only when all of that succeeded.
 */
package com.elvetix.tppanic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a comic's zip into the app's files, unpacks it and tells the cover it is done.
 */
public class DownloadFile extends AsyncTask<String, Integer, Boolean> {
	ComicCover cover;
	ProgressDialog mProgressDialog;
	String fileName;

	public DownloadFile(ComicCover comicCover, ProgressDialog progressDialog, String file) {
		cover = comicCover;
		mProgressDialog = progressDialog;
		fileName = file;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		try {
			URLConnection connection = new URL(urls[0]).openConnection();
			int length = connection.getContentLength();
			InputStream input = new BufferedInputStream(connection.getInputStream());
			OutputStream output = cover.context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] data = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// The content length is -1 when the server sends none, so progress is published
				// only for a known size. For 500 of 1000 bytes, 500*100/1000 gives 50. total is a
				// long, so the multiplication cannot overflow int on large files.
				if (length > 0) {
					publishProgress((int) (total * 100 / length));
				}
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			// For shortage.zip the target folder is shortage/.
			new Decompress(fileName, fileName.replace(".zip", "/"), cover.model).unzip();
			return true;
		} catch (Exception e) {
			// Any failure, whether network, file or unzip, ends as false, so the cover is never
			// told it is done.
			Log.e("DownloadFile", "download", e);
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mProgressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		mProgressDialog.dismiss();
		if (done) {
			cover.DoneDownloading();
		}
	}
}
