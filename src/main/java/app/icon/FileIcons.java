/*
 * Holds the drawable id drawn for each kind of file, visible only inside this package; the private
 * constructor keeps the class from being instantiated.
 */
package app.icon;

import com.valdaza.busybox.installer.R;

/**
 * The icon drawn inside the coloured circle of each kind of file.
 */
final class FileIcons {

  /**
   * Each field is an R.drawable id, so it can go wherever a drawable resource id is taken, and
   * renaming a drawable in res means renaming it here as well.
   */
  static final int APK = R.drawable.ic_file_apk;
  static final int ARCHIVE = R.drawable.ic_file_archive;
  static final int AUDIO = R.drawable.ic_file_audio;
  static final int IMAGE = R.drawable.ic_file_image;
  static final int DATABASE = R.drawable.ic_file_database;
  static final int CODE = R.drawable.ic_file_code;
  static final int DOCUMENT = R.drawable.ic_file_document;
  static final int FONT = R.drawable.ic_file_font;
  static final int SPREADSHEET = R.drawable.ic_file_spreadsheet;
  static final int EXCEL = R.drawable.ic_file_excel;
  static final int POWERPOINT = R.drawable.ic_file_powerpoint;
  static final int WORD = R.drawable.ic_file_word;
  static final int PDF = R.drawable.ic_file_pdf;
  static final int WEB = R.drawable.ic_file_web;
  static final int VIDEO = R.drawable.ic_file_video;
  static final int FOLDER = R.drawable.ic_file_folder;
  static final int FILE = R.drawable.ic_file_file;

  private FileIcons() {}
}
