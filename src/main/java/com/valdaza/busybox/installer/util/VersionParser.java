/*
 * Downloads a JSON manifest once, when the object is constructed, and keeps the raw text in mJson.
 * Each getter parses that text again and reads one field. On any parse failure it falls back to a
 * built-in value: a spin position of 3, a version taken from preferences, or a hard-coded list of
 * binaries. If the download fails, only partial text or none is kept, so the getters end up on
 * those fallbacks.
 */
package com.valdaza.busybox.installer.util;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionParser {
	
	private static final String TAG = "VersionParser";
	
	private static final String MANIFEST_URL = "http://files.example/misc/busybox/busybox.js";
	
	/**
	 * Raw manifest text, set once by the constructor and never changed afterwards.
	 */
	private String mJson;
	
	/**
	 * Performs blocking network I/O, so constructing this object on a thread that must not block
	 * will stall it.
	 */
	public VersionParser() {
		mJson = readFromUrl(MANIFEST_URL);
	}
	
	/**
	 * Reads the whole response one character at a time through a UTF-8 decoder. Errors are logged
	 * and not thrown, so the caller gets whatever was read before the failure.
	 */
	public static String readFromUrl(String url) {
	    StringBuilder manifest = new StringBuilder();
	    InputStream is = null;
	    try {
	      is = new URL(url).openStream();
	      BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
	      int cp;
	      while ((cp = rd.read()) != -1) {
	        manifest.append((char) cp);
	      }
	    } catch (MalformedURLException e) {
			Log.d(TAG, "Failed reading url " + url, e);
		} catch (IOException e) {
			Log.d(TAG, "Failed reading url " + url, e);
		} finally {
			// The stream is closed whether or not reading succeeded; a failure to close is only
			// logged.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.d(TAG, "Failed closing url " + url, e);
				}
			}
		}
	    return manifest.toString();
	}

	/**
	 * Returns 3 unless the manifest parses and has an integer "spin_position".
	 */
	public int getInitialSpinPosition() {
		int position = 3;
		try {
			JSONObject jManifest = new JSONObject(mJson);
			position = jManifest.getInt("spin_position");
		} catch (JSONException e) {
			Log.i(TAG, "Failed getting initial spin position", e);
		}
		return position;
	}
	
	/**
	 * The fallback is the value stored under "last_busybox_version", or 1194 if none is stored. A
	 * valid "latest_version" in the manifest overrides it. Nothing is written back to the
	 * preferences.
	 */
	public int getLatestVersion(SharedPreferences prefs) {
		int version = prefs.getInt("last_busybox_version", 1194);
		try {
			JSONObject jManifest = new JSONObject(mJson);
			version = jManifest.getInt("latest_version");
		} catch (JSONException e) {
			Log.i(TAG, "Failed getting initial spin position", e);
		}
		return version;
	}
	
	/**
	 * Builds one map per manifest entry, with the keys "name", "url" and "binary", in manifest
	 * order.
	 */
	public List<HashMap<String, String>> getBusyboxVersions() {
	    List<HashMap<String, String>> busyboxes = new ArrayList<HashMap<String,String>>();

	    try {
	    	JSONObject jManifest = new JSONObject(mJson);
	    	JSONArray jBinaries = jManifest.getJSONArray("binaries");
	    	// Every entry needs all three string fields, or the whole manifest list is abandoned.
	    	for (int i = 0; i < jBinaries.length(); i++) {
	    		JSONObject jB = jBinaries.getJSONObject(i);
	    		String name = jB.getString("name");
	    		String url = jB.getString("url");
	    		String binary = jB.getString("binary");
	    		HashMap<String, String> hm = new HashMap<String, String>();
	    		hm.put("name", name);
	    		hm.put("url", url);
	    		hm.put("binary", binary);
	    		busyboxes.add(hm);
	    	}
	    } catch (JSONException e) {
			Log.i(TAG, "Failed parsing http://files.example/misc/busybox/busybox.js", e);
			// Clearing drops entries added before the failing one. For example, if the third of
			// three entries lacks "url", the two already added are removed and replaced by the 20
			// defaults, so the two sources are never mixed.
			busyboxes.clear();
			busyboxes.addAll(getDefaultVersions());
		}

	    return busyboxes;
	}

	/**
	 * Offline fallback with the same map shape as getBusyboxVersions. Three standalone tools come
	 * first, followed by BusyBox builds from newest to oldest, and every BusyBox entry uses the
	 * binary name "busybox".
	 */
	private List<HashMap<String, String>> getDefaultVersions() {
		List<HashMap<String, String>> binaries = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("name", "sqlite3");
		hm.put("url", "http://files.example/misc/busybox/sqlite3_3.7.11");
		hm.put("binary", "sqlite3");
		binaries.add(hm);
		// A fresh map is needed for each entry; reusing hm would make every list element point to
		// the last one filled.
		hm = new HashMap<String, String>();
		hm.put("name", "zip");
		hm.put("url", "http://files.example/misc/busybox/zip");
		hm.put("binary", "zip");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "zipalign");
		hm.put("url", "http://files.example/misc/busybox/zipalign");
		hm.put("binary", "zipalign");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.20");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.20");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.19.4");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.19.4");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.19.3");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.19.3");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.19.2");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.19.2");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.19");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.19");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.18.4");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.18.4");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.18.3");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.18.3");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.18.2");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.18.2");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.18.1");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.18.1");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.18.0");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.18.0");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.17.4");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.17.4");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.17.2");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.17.2");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.17.1");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.17.1");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.16.2");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.16.2");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.16.1");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.16.1");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.15.2");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.15.2");
		hm.put("binary", "busybox");
		binaries.add(hm);
		hm = new HashMap<String, String>();
		hm.put("name", "BusyBox v1.14.3");
		hm.put("url", "http://files.example/misc/busybox/BusyBox_v1.14.3");
		hm.put("binary", "busybox");
		binaries.add(hm);
		return binaries;
	}
	
	
}
