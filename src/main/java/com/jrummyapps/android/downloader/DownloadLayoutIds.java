/*
 * Exposes two layout resource ids as public constants, assigned once in the static initializer
 * from the generated R class.
 */
package com.jrummyapps.android.downloader;

public final class DownloadLayoutIds {

  public static final int manageDownloadLayoutId;
  public static final int downloadProgressLayoutId;

  static {
    manageDownloadLayoutId = R.layout.downloader_layout1;
    downloadProgressLayoutId = R.layout.downloader_layout2;
  }
}
