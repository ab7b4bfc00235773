/*
 * Downloads one URL on an AsyncTask background thread and hands the result to native code. It uses
 * an ETag to skip the download when the native cache already holds the same version. The task
 * takes three string parameters in order: the cache name, the URL and the stored ETag, which may
 * be null or empty. Outcomes go back through native callbacks: loaded from cache, downloaded with
 * the bytes and new ETag, or download error.
 */
package com.torverel.ivorysdk.core;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPFileDownloader extends AsyncTask<String, Void, Void> {
    public String _url;

    HTTPFileDownloader() {

    }

    @Override
    protected Void doInBackground(String... params) {
        // These are indexed before the try block, so fewer than three parameters throws out of
        // doInBackground without any callback.
        String cacheName = params[0];
        String url = params[1];
        String eTag = params[2];

        InputStream is = null;
        HttpURLConnection conn = null;

        try {
            URL urlObj = new URL(url);
            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setUseCaches(true);
            conn.setConnectTimeout(1000 * 10);

            if (eTag != null && !eTag.isEmpty()) {
                // Sends the stored ETag so the server may answer 304 Not Modified instead of
                // sending the body.
                conn.setRequestProperty("If-None-Match", eTag);
            }

            conn.connect();

            String receivedETag = "";
            if (conn.getHeaderField("ETag") != null && !conn.getHeaderField("ETag").isEmpty()) {
                // Quotes are stripped, so the stored ETag must be in unquoted form for the
                // comparison below to match; the stripped value is also what OnHTTPFileDownloaded
                // receives.
                receivedETag = conn.getHeaderField("ETag").replace("\"", "");
            }

            boolean loadedFromCache = false;
            // The cache is used only when the server's ETag equals the stored one and the native
            // cache load succeeds. A failed load falls through to the response check, where a 304
            // reply is not HTTP_OK and ends in OnHTTPFileDownloadError.
            if (eTag != null && !eTag.isEmpty() && eTag.equals(receivedETag)) {
                if (TryLoadDataFromCache(cacheName)) {
                    loadedFromCache = true;
                }
            }

            if (loadedFromCache) {
                OnHTTPFileLoadedFromCache(cacheName);
            }
            else {
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();

                    try {
                        byte[] buffer = new byte[4096];
                        ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();

                        int bytesRead;
                        // Reads until read returns -1 at the end of the stream (or 0), holding the
                        // whole body in memory.
                        while ((bytesRead = is.read(buffer)) > 0) {
                            responseBuffer.write(buffer, 0, bytesRead);
                        }

                        OnHTTPFileDownloaded(cacheName, receivedETag, responseBuffer.toByteArray(), responseBuffer.toByteArray().length);
                    } catch (IOException e) {
                        PlatformHelper.Instance.LogErrorNative("Failed while reading bytes from " + urlObj.toExternalForm() + ":" + e.getMessage());
                        e.printStackTrace();
                        OnHTTPFileDownloadError(cacheName);
                    }
                } else {
                    OnHTTPFileDownloadError(cacheName);
                }
            }
        } catch (Exception e) {
            // Catches any other failure, such as a malformed URL or a connect timeout after 10
            // seconds, and reports it as a download error.
            PlatformHelper.Instance.LogErrorNative("Exception when downloading file:\n" + e.getMessage());
            OnHTTPFileDownloadError(cacheName);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Starts the task with the same three parameters and returns it, so it can later be passed to
     * CancelHTTPFileDownloader.
     */
    public static HTTPFileDownloader RunHTTPFileDownloader(String... params) {
        HTTPFileDownloader fh = new HTTPFileDownloader();
        fh.execute(params);
        return fh;
    }

    /**
     * The argument is taken as Object and cast, so anything other than an HTTPFileDownloader
     * throws ClassCastException; cancel(true) interrupts the running thread.
     */
    public static void CancelHTTPFileDownloader(@NonNull Object asyncClass_) {
        HTTPFileDownloader asyncClass = (HTTPFileDownloader) asyncClass_;
        asyncClass.cancel(true);
    }


    public native boolean TryLoadDataFromCache(String cacheName);
    public native void OnHTTPFileLoadedFromCache(String cacheName);
    public native void OnHTTPFileDownloaded(String cacheName, String etag, byte[] data, int dataLen);
    public native void OnHTTPFileDownloadError(String cacheName);
}
