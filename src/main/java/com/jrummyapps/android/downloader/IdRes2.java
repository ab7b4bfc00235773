/*
 * Maps the download dialogs' view names onto R.id values of this package's own R class, which the
 * unqualified R resolves to without an import.
 */
package com.jrummyapps.android.downloader;

/**
 * The view ids of the download dialogs: views of their layouts and the rows that
 * ManageDownloadDialog adds.
 */
public final class IdRes2 {

  public static final int contentTitle = R.id.downloader_content_title;
  public static final int downloadName = R.id.downloader_name;
  public static final int progressBar = R.id.downloader_progress_bar;
  public static final int downloadTime = R.id.downloader_time;
  public static final int downloadStatus = R.id.downloader_status;
  public static final int infoTable = R.id.downloader_info_table;
  /**
   * From textName on, each id has a StringRes2 label with the same suffix, such as labelName and
   * labelFilename.
   */
  public static final int textName = R.id.downloader_text_name;
  public static final int textFilename = R.id.downloader_text_filename;
  public static final int textUri = R.id.downloader_text_uri;
  public static final int textContentTitle = R.id.downloader_text_content_title;
  public static final int textPath = R.id.downloader_text_path;
  public static final int textSize = R.id.downloader_text_size;
  public static final int textProgress = R.id.downloader_text_progress;
}
