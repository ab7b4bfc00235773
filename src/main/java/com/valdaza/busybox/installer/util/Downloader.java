/*
 * Downloads a URL to a file when run on a thread. It reports its state to a Handler as
 * STATUS_UPDATE messages whose arg1 is the task id and whose arg2 is one of the status codes. run
 * resets the progress and the stop flag, then download streams the body in 10 KB chunks and
 * creates the file only once the first chunk arrives. setProgress sends a message only when the
 * whole-number percentage changes. setHandler must be called before run, and receivers read
 * getProgress or getErrorMsg when a message arrives.
 */
package com.valdaza.busybox.installer.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader implements Runnable {

	public static final int ERROR_OCCURRED = 0;
	public static final int PROGRESS_CHANGED = 1;
	public static final int DOWNLOAD_FINISHED = 2;
	public static final int DOWNLOAD_ABORTED = 3;
	public static final int STATUS_UPDATE = 153;

	private String url;
	private String filename;
	private int id;
	private static final int MAX_BUFFER = 1024 * 10;
	private Handler handler;
	private String errMsg = "";
	private int progress = -1;
	/**
	 * Set from another thread by stopDownload; volatile so that the read loop sees the change.
	 */
	private volatile boolean stopDownload = false;

	public Downloader(String url, String filename) {
		this.url = url;
		this.filename = filename;
		id = 0;
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}

	private void download(String urlString, String filename) {
		InputStream in = null;
		FileOutputStream out = null;

		try {
			byte[] buffer = new byte[MAX_BUFFER];
			int length;
			long downloaded = 0;

			try {
				File f = new File(filename);

				// Parent directories are created only when the target file does not yet exist.
				if (!f.exists()) {
					new File(f.getParent()).mkdirs();
				}

				HttpURLConnection c = (HttpURLConnection) new URL(urlString).openConnection();
				c.connect();

				int responseCode = c.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new Exception("Invalid response code: " + responseCode);
				}

				int fileSize = c.getContentLength();
				// getContentLength returns -1 when the length is unknown, so downloads without a
				// length header are rejected.
				if (fileSize < 1) {
					throw new Exception("Invalid content length!");
				}

				in = c.getInputStream();

				while ((length = in.read(buffer)) != -1) {
					if (!stopDownload) {
						if (out == null) {
							f.createNewFile();

							out = new FileOutputStream(f);
							setProgress(0);
						}

						out.write(buffer, 0, length);
						downloaded += length;
						// Example: 5,120 of 20,480 bytes gives 5,120 * 100 / 20,480 = 25.
						int progress = (int) (downloaded * 100 / fileSize);
						setProgress(progress);
					}
					else {
						handler.obtainMessage(STATUS_UPDATE, id, DOWNLOAD_ABORTED).sendToTarget();
						return;
					}
				}

				// Catches a stop requested after the last chunk was read.
				if (stopDownload) {
					handler.obtainMessage(STATUS_UPDATE, id, DOWNLOAD_ABORTED).sendToTarget();
					return;
				}

				// Every announced byte must have arrived before the download counts as finished.
				if (downloaded != fileSize)
					throw new Exception("Download incomplete!");
				
				// This sends DOWNLOAD_FINISHED only if the last in-loop update had not already
				// reached 100.
				setProgress(100);
				
			} catch (Exception e) {
				setErrorMsg(e.getMessage());
			}

		} 
		finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					setErrorMsg(e.getMessage());
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					setErrorMsg(e.getMessage());
				}
			}
		}
	}

	private void setProgress(int percent) {
		if (progress != percent) {
			progress = percent;
			if (percent < 100)
				handler.obtainMessage(STATUS_UPDATE, id, PROGRESS_CHANGED).sendToTarget();
			else
				handler.obtainMessage(STATUS_UPDATE, id, DOWNLOAD_FINISHED).sendToTarget();
		}
	}

	public int getProgress() {
		return progress;
	}

	private void setErrorMsg(String msg) {
		errMsg = msg;
		handler.obtainMessage(STATUS_UPDATE, id, ERROR_OCCURRED).sendToTarget();
	}

	public String getErrorMsg() {
		return errMsg;
	}

	@Override
	public void run() {
		progress = -1;
		stopDownload = false;
		download(url, filename);
	}
	
	public void stopDownload() {
		stopDownload = true;
	}
	
	public void setId(int taskId) {
		id = taskId;
	}
}
