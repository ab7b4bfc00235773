/*
 * Runs as a background task that gathers displayable details for one file into two lists of
 * FileMeta rows. General facts include location, paths, dates, size, checksum and ownership, and
 * type-specific metadata covers audio, image, font and video files. doInBackground fills both
 * lists through the static helpers, each of which builds and returns a fresh list and can also be
 * called on its own. onPostExecute then posts the task on the default EventBus for subscribers to
 * read, and the task is parcelable, carrying both lists and the file.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;

import app.core2.AppContext;
import app.res.StringResources;
import app.util.FileStreams;
import app.util.DateFormats;
import app.util.ImageUtils;
import app.util.TextUtil;
import app.util.TypefaceCache;
import app.fonts.parser.FontInfo;

import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.StorageChecks;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FileInformation extends AsyncTask<Void, Void, Void> implements Parcelable {

  /**
   * generalInfo and typeInfo are filled in doInBackground, so they should be read only after the
   * task has posted itself.
   */
  @NonNull public final List<FileMeta> generalInfo;
  @NonNull public final List<FileMeta> typeInfo;
  @NonNull public final LocalFile file;

  /**
   * Pairs of display label and ExifInterface tag name, read in this order by getImageMetadata; the
   * tag name also selects the special handling there.
   */
  private static final String[][] exifTags = {
      {"Date", ExifInterface.TAG_DATETIME},
      {"Exposure", ExifInterface.TAG_EXPOSURE_TIME},
      {"Aperture", ExifInterface.TAG_F_NUMBER},
      {"Focal length", ExifInterface.TAG_FOCAL_LENGTH},
      {"ISO", ExifInterface.TAG_ISO_SPEED_RATINGS},
      {"Make", ExifInterface.TAG_MAKE},
      {"Model", ExifInterface.TAG_MODEL},
      {"Orientation", ExifInterface.TAG_ORIENTATION},
      {"White balance", ExifInterface.TAG_WHITE_BALANCE},
      {"Flash", ExifInterface.TAG_FLASH},
      {"GPS ALT", ExifInterface.TAG_GPS_ALTITUDE},
      {"GPS LAT", ExifInterface.TAG_GPS_LATITUDE},
      {"GPS LONG", ExifInterface.TAG_GPS_LONGITUDE}};

  public FileInformation(@NonNull LocalFile file) {
    this.generalInfo = new ArrayList<FileMeta>();
    this.typeInfo = new ArrayList<FileMeta>();
    this.file = file;
  }

  /**
   * Splits a millisecond duration into days, hours, minutes and seconds, taking each off the
   * remainder before the next smaller unit is computed, then joins the non-zero parts with commas.
   * For 3723000 ms in short form this gives 0 days, then 1 hour leaving 123000, then 2 minutes
   * leaving 3000, then 3 seconds: "1 hour, 2 mins, 3 secs". Leftover milliseconds are dropped.
   */
  public static String formatDuration(long duration, boolean longFormat) {
    // Below one second every unit would be zero and the builder empty, so this case returns early;
    // at or above one second, at least one part is non-zero.
    if (duration < 1000) {
      return String.format("0 %s", longFormat ? "seconds" : "secs");
    }

    String[] units = {"day", "hour", longFormat ? "minute" : "min", longFormat ? "second" : "sec"};
    long[] dur = {
        TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS),
        0, 0, 0
    };

    duration -= TimeUnit.MILLISECONDS.convert(dur[0], TimeUnit.DAYS);
    dur[1] = TimeUnit.HOURS.convert(duration, TimeUnit.MILLISECONDS);
    duration -= TimeUnit.MILLISECONDS.convert(dur[1], TimeUnit.HOURS);
    dur[2] = TimeUnit.MINUTES.convert(duration, TimeUnit.MILLISECONDS);
    duration -= TimeUnit.MILLISECONDS.convert(dur[2], TimeUnit.MINUTES);
    dur[3] = TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS);

    final StringBuilder res = new StringBuilder();
    for (int i = 0; i < dur.length; i++) {
      if (dur[i] > 0) {
        // The plural "s" is added only for counts above one.
        res.append(String.format(Locale.ENGLISH, "%d %s%s, ", dur[i], units[i], dur[i] <= 1 ? "" : "s"));
      }
    }
    // Cuts the trailing ", " after the last part.
    return res.toString().substring(0, res.length() - 2);
  }

  /**
   * Reads audio tags through MediaMetadataRetriever into rows for artist, genre, bitrate,
   * duration, year, title and album. A RuntimeException while opening or reading is logged and the
   * rows gathered so far are returned; the retriever is released in every case.
   */
  @SneakyThrows
  public static List<FileMeta> getAudioMetadata(final File file) {
    final List<FileMeta> meta = new ArrayList<FileMeta>();
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
    retriever.setDataSource(file.getAbsolutePath());
    meta.add(new FileMeta(StringResources.artist, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
    meta.add(new FileMeta(StringResources.genre, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)));
    meta.add(new FileMeta(StringResources.bitrate, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
    try {
      // extractMetadata gives null when the duration is absent, and Long.parseLong throws
      // NumberFormatException on null or non-numeric text, so only the duration row is skipped.
      final long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      meta.add(new FileMeta(StringResources.duration, formatDuration(duration, false)));
    } catch (NumberFormatException ignored) {
    }
    meta.add(new FileMeta(StringResources.year, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)));
    meta.add(new FileMeta(StringResources.title, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)));
    meta.add(new FileMeta(StringResources.album, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)));
    } catch (RuntimeException e) {
      Log.e("FileInformation", "Error reading audio file: " + file, e);
    } finally {
      retriever.release();
    }
    return meta;
  }

  /**
   * Builds image rows: a dimensions row when ImageUtils reports both a non-zero width and height,
   * then one row per exifTags entry.
   */
  public static List<FileMeta> getImageMetadata(final File file) {
    final List<FileMeta> meta = new ArrayList<FileMeta>();

    int[] dimens = ImageUtils.getImageSize(file.getAbsolutePath());
    if (dimens[0] != 0 && dimens[1] != 0) {
      meta.add(new FileMeta("Dimensions", String.format(Locale.ENGLISH, "%d x %d", dimens[0], dimens[1])));
    }

    try {
      final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
      for (String[] tag : exifTags) {
        // Switching on the tag name picks orientation and altitude for special handling; every
        // other tag is added with its raw attribute text, which may be null when the tag is
        // missing.
        switch (tag[1]) {
          case ExifInterface.TAG_ORIENTATION:
            meta.add(new FileMeta(tag[0], orientationName(exif.getAttributeInt(tag[1], -1))));
            break;
          case ExifInterface.TAG_GPS_ALTITUDE:
            // -1 is the default returned when no altitude is stored, and continue then moves to
            // the next tag without adding a row.
            double altitude = exif.getAttributeDouble(tag[1], -1);
            if (altitude == -1)
              continue;
            meta.add(new FileMeta(tag[0], Double.toString(altitude) + " meters"));
            break;
          default:
            meta.add(new FileMeta(tag[0], exif.getAttribute(tag[1])));
            break;
        }
      }
    } catch (IOException ignored) {
    }
    return meta;

  }

  /**
   * Maps an EXIF orientation code to readable text; the -1 default for a missing tag, like any
   * other unknown code, yields null.
   */
  private static String orientationName(int orientation) {
    switch (orientation) {
      case ExifInterface.ORIENTATION_UNDEFINED:
        return "undefined";
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        return "flip horizontal";
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        return "flip vertical";
      case ExifInterface.ORIENTATION_ROTATE_180:
        return "rotate 180";
      case ExifInterface.ORIENTATION_ROTATE_90:
        return "rotate 90";
      case ExifInterface.ORIENTATION_ROTATE_270:
        return "rotate 270";
      case ExifInterface.ORIENTATION_TRANSPOSE:
        return "transpose";
      case ExifInterface.ORIENTATION_TRANSVERSE:
        return "transverse";
      case ExifInterface.ORIENTATION_NORMAL:
        return "normal";
      default:
        return null;
    }
  }

  @NonNull
  public static List<FileMeta> getGeneralInfo(@NonNull File f) {
    final List<FileMeta> meta = new ArrayList<FileMeta>();

    // A plain File is wrapped in LocalFile so the permission and path helpers below are available.
    final LocalFile file = f instanceof LocalFile ? (LocalFile) f : new LocalFile(f);

    meta.add(new FileMeta(StringResources.location, getLocationName(file)));

    meta.add(new FileMeta(StringResources.path, file.path));
    // The canonical path is listed only when it differs from the absolute path, such as when a
    // link is followed.
    if (!file.getCanonicalPath().equals(file.getAbsolutePath())) {
      meta.add(new FileMeta(StringResources.canonicalPath, file.getCanonicalPath()));
    }

    final SimpleDateFormat formatter = DateFormats.getDateFormat();

    final long modified = file.lastModified();
    // timestamps up to 2007-01-11 are shown as unknown
    if (modified > 1168473600000L) {
      meta.add(new FileMeta(StringResources.lastModified, formatter.format(modified)));
    } else {
      meta.add(new FileMeta(StringResources.lastModified, "N/A"));
    }

    // Size and checksum apply only to regular files, so directories skip the content digest.
    if (file.isFile()) {
      meta.add(new FileMeta(StringResources.fileSize, Formatter.formatFileSize(AppContext.getApplication(), file.length())));
      meta.add(new FileMeta(StringResources.checksum, FileStreams.computeDefaultDigest(file)));
    }

    final FilePermission filePermission = file.getPermission();
    // getPermission may return null, which leaves out the size, permission and ownership rows; a
    // size of -1 omits only the byte count.
    if (filePermission != null) {
      if (filePermission.size != -1) {
        meta.add(new FileMeta(StringResources.sizeInBytes, Long.toString(filePermission.size)));
      }
      // Shows the symbolic and octal permissions joined by a slash; the group and owner rows below
      // likewise show numeric id, slash, name.
      meta.add(new FileMeta(StringResources.permissions, filePermission.permissions + "/" + filePermission.octal));
      meta.add(new FileMeta(StringResources.group,
                            String.format(Locale.ENGLISH, "%d/%s", filePermission.groupId, filePermission.getGroupName())));
      meta.add(new FileMeta(StringResources.owner,
                            String.format(Locale.ENGLISH, "%d/%s", filePermission.ownerId, filePermission.getOwnerName())));
    }

    return meta;
  }

  /**
   * Picks a display name for the area holding the file. Internal storage is checked before
   * external storage. A file with no parent, or whose parent sits directly under "/", is labelled
   * the root directory. Otherwise the first segment of the resolved absolute path is used, with
   * "data" becoming the user-data string and anything else capitalized, so a resolved path
   * /system/app/x.apk gives "System".
   */
  public static String getLocationName(@NonNull File file) {
    if (StorageChecks.isInternalStorage(file) || StorageChecks.isOnInternalStorage(file)) {
      return AppContext.getApplication().getString(StringResources.internalStorage);
    } else if (StorageChecks.isExternalStorageRoot(file) || StorageChecks.isOnExternalStorage(file)) {
      return AppContext.getApplication().getString(StringResources.externalStorage);
    }
    final File parent = file.getParentFile();
    if (parent == null || TextUtils.equals(parent.getParent(), "/")) {
      return AppContext.getApplication().getString(StringResources.rootDirectory);
    }
    // The leading "/" is cut off so that indexOf finds the separator ending the first segment;
    // with no separator, the whole remainder is the name.
    String path = StorageChecks.resolveFile(file).getAbsolutePath().substring(1);
    String name = path.substring(0, path.indexOf(File.separator) == -1 ? path.length() : path.indexOf(File.separator));
    if (name.equals("data")) {
      name = AppContext.getApplication().getString(StringResources.userData);
    } else {
      name = TextUtil.capitalize(name);
    }
    return name;
  }

  /**
   * Reads the font name, family and subfamily, a style made of the numeric weight plus "italic"
   * when the loaded Typeface is italic, and any ligatures. An IOException while parsing is logged
   * and the rows built so far are returned.
   */
  public static List<FileMeta> getFontMetadata(File file) {
    final List<FileMeta> meta = new ArrayList<FileMeta>();
    try {
      FontInfo font = FontInfo.fromFile(file);
      meta.add(new FileMeta(StringResources.fontName, font.getName()));
      meta.add(new FileMeta(StringResources.fontFamily, font.getFamily()));
      meta.add(new FileMeta(StringResources.fontSubfamily, font.getSubfamily()));

      String style = Integer.toString(font.getWeight());
      Typeface typeface = TypefaceCache.loadTypefaceFromFile(file);
      if (typeface != null && typeface.isItalic()) {
        style = style + "italic";
      }
      meta.add(new FileMeta(StringResources.fontStyle, style));

      // Ligatures are joined only when present, so trimming the trailing ", " never runs on an
      // empty builder.
      if (!font.getLigatures().isEmpty()) {
        StringBuilder ligatures = new StringBuilder();
        for (String l : font.getLigatures()) {
          ligatures.append(l).append(", ");
        }
        meta.add(new FileMeta(StringResources.fontLigatures, ligatures.toString().substring(0, ligatures.length() - 2)));
      }
    } catch (IOException e) {
      Log.e("FileInformation", "Error parsing font file: " + file, e);
    }
    return meta;
  }

  /**
   * Reads video bitrate, duration, width and height the same way as audio: errors are logged,
   * partial rows are returned and the retriever is always released.
   */
  @SneakyThrows
  public static List<FileMeta> getVideoMetadata(final File file) {
    final List<FileMeta> meta = new ArrayList<FileMeta>();
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
    retriever.setDataSource(file.getAbsolutePath());
    meta.add(new FileMeta(StringResources.bitrate, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
    try {
      final long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      meta.add(new FileMeta(StringResources.duration, formatDuration(duration, false)));
    } catch (NumberFormatException ignored) {
    }
    meta.add(new FileMeta(StringResources.width, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
    meta.add(new FileMeta(StringResources.height, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
    } catch (RuntimeException e) {
      Log.e("FileInformation", "Error reading video file: " + file, e);
    } finally {
      retriever.release();
    }
    return meta;
  }

  /**
   * Clears both lists first so a repeated call on the same object does not duplicate rows. General
   * info is always gathered, while type rows come from the helper matching the file's FileType;
   * any other type leaves typeInfo empty.
   */
  @Override public Void doInBackground(Void... voids) {
    generalInfo.clear();
    typeInfo.clear();

    generalInfo.addAll(getGeneralInfo(file));

    FileType fileType = file.getType();
    if (fileType == FileType.AUDIO) {
      typeInfo.addAll(getAudioMetadata(file));
    } else if (fileType == FileType.BITMAP) {
      typeInfo.addAll(getImageMetadata(file));
    } else if (fileType == FileType.FONT) {
      typeInfo.addAll(getFontMetadata(file));
    } else if (fileType == FileType.VIDEO) {
      typeInfo.addAll(getVideoMetadata(file));
    }

    return null;
  }

  /**
   * Runs on the main thread after doInBackground and posts this task, with both lists filled, to
   * subscribers of the default EventBus.
   */
  @Override public void onPostExecute(Void aVoid) {
    EventBus.getDefault().post(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written as general list, type list, file, and the Parcel constructor reads them back in the
    // same order.
    dest.writeTypedList(this.generalInfo);
    dest.writeTypedList(this.typeInfo);
    dest.writeParcelable(this.file, 0);
  }

  protected FileInformation(Parcel in) {
    this.generalInfo = in.createTypedArrayList(FileMeta.CREATOR);
    this.typeInfo = in.createTypedArrayList(FileMeta.CREATOR);
    this.file = in.readParcelable(LocalFile.class.getClassLoader());
  }

  public static final Creator<FileInformation> CREATOR = new Creator<FileInformation>() {
    public FileInformation createFromParcel(Parcel source) {
      return new FileInformation(source);
    }

    public FileInformation[] newArray(int size) {
      return new FileInformation[size];
    }
  };
}
