/*
 * Maps the download dialogs' string names onto R.string values of this package's own R class,
 * which the unqualified R resolves to without an import.
 */
package com.jrummyapps.android.downloader;

/**
 * The strings of the download dialogs.
 */
public final class StringRes2 {

  /**
   * Download.getSizeText shows this when the total length is zero or less, that is, unknown.
   */
  public static final int notAvailable = R.string.downloader_not_available;
  public static final int titleDownloadProgress = R.string.downloader_title_progress;
  public static final int titleManageDownload = R.string.downloader_title_manage;
  public static final int pathUnknown = R.string.downloader_path_unknown;
  public static final int labelName = R.string.downloader_label_name;
  public static final int labelFilename = R.string.downloader_label_filename;
  public static final int labelUri = R.string.downloader_label_uri;
  public static final int labelContentTitle = R.string.downloader_label_content_title;
  public static final int labelPath = R.string.downloader_label_path;
  public static final int labelSize = R.string.downloader_label_size;
  public static final int labelProgress = R.string.downloader_label_progress;
  /**
   * The negative button reads the close string and the positive one the cancel string.
   * positiveButtonDone holds a separate done label.
   */
  public static final int negativeButton = R.string.downloader_close;
  public static final int positiveButton = R.string.downloader_cancel;
  public static final int positiveButtonDone = R.string.downloader_done;
  public static final int errorOpeningFile = R.string.downloader_error_opening_file;
}
