package com.jrummyapps.android.downloader;

/**
 * Exposes the two downloader layout resource ids as static fields.
 */
public final class DownloadLayoutIds {

  public static final int firstLayoutId;
  public static final int secondLayoutId;

  static {
    firstLayoutId = R.layout.downloader_layout1;
    secondLayoutId = R.layout.downloader_layout2;
  }
}
