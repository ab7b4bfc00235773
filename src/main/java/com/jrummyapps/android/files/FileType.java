package com.jrummyapps.android.files;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.util.FileStreams;

import java.io.File;
import java.util.Locale;

/**
 * Groups file-name extensions into broad kinds. An extension may belong to several constants; for
 * example, "apk" appears in both APK and ARCHIVE.
 */
public enum FileType implements Parcelable
{
    /**
     * Declaration order decides which type wins in fromExtension, so "svg" resolves to SVG rather
     * than VECTOR and "zip" to ZIP rather than ARCHIVE. Reordering also changes the ordinals used
     * for parceling.
     */
    PDF("pdf"), SVG("svg"), APK("apk"), JAR("jar"), SEVENZIP("7z", "7zip"),
    ZIP("z01", "z02", "z03", "z04", "z05", "zip"), RAR("r01", "r02", "r03", "r04", "r05", "rar"),
    TAR("bz2", "lz", "lzma", "tar", "gz", "taz", "tbz", "tgz", "tlz", "txz"), FONT("eot", "fnt", "font", "otf", "ttc", "ttf", "woff"),
    EBOOK("azw", "azw3", "cbr", "cbz", "epub", "fb2", "iba", "ibooks", "lit", "mobi"),
    AUDIO("3ga", "aac", "aiff", "amr", "cda", "dvf", "flac", "gpx", "logic", "m4a", "m4b", "m4p", "midi", "mp3", "ogg", "pcm", "snd", "sng", "uax", "vlc", "wav", "wma", "wpl"),
    VIDEO("264", "3g2", "3gp", "asf", "asx", "avi", "bik", "dash", "dvr", "flv", "h264", "m2t", "m2ts", "m4v", "mkv", "mod", "mov", "movie", "mp4", "mpeg", "mpeg-4", "mpg", "mswmm", "mts", "ogv", "prproj", "rec", "rmvb", "sfm", "tod", "tp", "ts", "vob", "webm", "wmv"),
    BITMAP("bmp", "dib", "dng", "dt2", "emf", "gif", "ico", "icon", "jpeg", "jpg", "map", "pcx", "pic", "png", "psd", "raw", "tga", "thm", "tif", "tiff", "wbmp", "wdp", "webp", "yuv"),
    CAMERA("arw", "cr2", "crw", "dcr", "dng", "fpx", "mrw", "nef", "orf", "pcd", "ptx", "raf", "raw", "rw2"),
    VECTOR("ai", "cdr", "csh", "drw", "emz", "odg", "pic", "sda", "svg", "swf", "wmf"),
    MSWORD("doc", "docm", "docx", "docxml", "dot", "dotm", "dotx", "mcw", "wps"),
    MSEXCEL("xl", "xls", "xlsb", "xlsm", "xlsx", "xlt", "xlthtml", "xltm", "xltx", "xlw"),
    MSPOWERPOINT("pot", "pps", "ppt", "pptx", "pptm", "potx", "potm", "pps", "ppsx", "ppsm"),
    ARCHIVE("001", "002", "003", "004", "005", "006", "007", "008", "009", "010", "7z", "7zip", "a00", "a01", "a02", "a03", "a04", "a05", "ace", "air", "apk", "arc", "arj", "asec", "bar", "c00", "c01", "c02", "c03", "cab", "cbr", "cbz", "cso", "deb", "dlc", "gz", "gzip", "hqx", "inv", "ipa", "isz", "jar", "msu", "MSU", "nbh", "pak", "r00", "r01", "r02", "r03", "r04", "r05", "r06", "r07", "r08", "r09", "r10", "rar", "rpm", "sis", "sit", "sitd", "sitx", "tar", "tgz", "tgz", "webarchive", "xap", "z01", "z02", "z03", "z04", "z05", "zip"),
    WEB("cfm", "htaccess", "htm", "html", "phtml", "rss", "xhtm", "xhtml", "xml"),
    EXECUTABLE("bin", "exe", "prg"),
    DATABASE("accdb", "cdb", "db", "dbf", "dsn", "frm", "mdb", "sdb", "sql", "sqlite", "sqlitedb"),
    DISK("cif", "cso", "disc", "dmg", "dsk", "img", "iso", "omg", "sdi", "toast", "vcd", "vdi"),
    SYS("bashrc", "cfg", "cnf", "conf", "config", "dat", "inf", "ini", "ins", "prf", "prop", "properties", "sys", "system"),
    SHELL("bsh", "rc", "sh"),
    SOURCE("actionscript", "as", "bas", "bash", "bat", "bsh", "c", "c#", "c++", "cbl", "cc", "ccp", "ccs", "cfm", "cgi", "chh", "cls", "cmd", "cob", "cobol", "coffee", "cp", "cpp", "cs", "css", "dif", "diff", "for", "h", "java", "js", "json", "ksh", "less", "lisp", "lsp", "lua", "make", "pas", "perl", "php", "pl", "prl", "py", "rb", "scpt", "sh", "smali", "vb", "vbs"),
    SPREADSHEET("csv", "gsheet", "nb", "numbers", "ods", "sdc", "sxc", "xls", "xlsm", "xlsx"),
    DOCUMENT("abw", "aww", "chm", "cnt", "dbx", "djvu", "doc", "docm", "docx", "dot", "dotm", "dotx", "eml", "epub", "ind", "indd", "key", "keynote", "mht", "mpp", "mpt", "odf", "ods", "odt", "ott", "oxps", "pages", "pdf", "pmd", "pot", "potx", "pps", "ppsx", "ppt", "pptm", "pptx", "prn", "prproj", "pub", "pwi", "rep", "rtf", "sdd", "sdw", "shs", "snp", "sxw", "tpl", "vsd", "wlmp", "wpd", "wps", "wri", "xps"),
    TEXT("alx", "application", "asp", "csv", "eng", "htm", "html", "ini", "jad", "log", "lrc", "lst", "nfo", "opml", "plist", "pts", "reg", "rep", "rtf", "srt", "sub", "tbl", "text", "txt", "xml", "xsd", "xls", "xslt"),
    /**
     * FOLDER has no extensions and so never matches one; it only comes from fromFile for a
     * directory.
     */
    FOLDER,
    /**
     * UNKNOWN must stay last. matchesExtension returns true for it on any input, so a constant
     * declared after it could never be returned.
     */
    UNKNOWN;

    public final String[] extensions;

    FileType(String... extensions)
    {
        this.extensions = extensions;
    }

    /**
     * Get the type of the {@code file} based on its filename extension.
     * <p>
     * This method will return {@link FileType#FOLDER} if {@code file} is a directory or {@link FileType#UNKNOWN} if {@code file} does not
     * have a filename extension or the extension is unrecognized.
     *
     * @param file the file to get the type of
     * @return the type of the file
     */
    public static FileType fromFile(File file)
    {
        // Directories are checked first, so a folder named "photos.zip" is FOLDER.
        return file.isDirectory() ? FOLDER : fromExtension(FileStreams.getExtension(file));
    }

    /**
     * Get the type of file with the specified extension.
     *
     * @param extension the filename extension of a file
     * @return the type of file or {@link FileType#UNKNOWN} if no matching type was found
     */
    public static FileType fromExtension(String extension)
    {
        // The first match in declaration order wins. An empty or null extension matches nothing
        // except UNKNOWN.
        for (FileType type : values())
        {
            if (type.matchesExtension(extension))
            {
                return type;
            }
        }

        return UNKNOWN;
    }

    /**
     * Returns {@code true} if the {@code extension} matches one of the extensions for this type.
     *
     * @param extension the file extension to match
     * @return {@code true} if the {@code extension} matches one of the extensions for this type
     */
    public boolean matchesExtension(String extension)
    {
        if (!TextUtils.isEmpty(extension))
        {
            // The input is lowercased so "PDF" resolves like "pdf", while list entries are
            // compared exactly as written.
            extension = extension.toLowerCase(Locale.ROOT);

            if (extensions != null && extensions.length > 0)
            {
                for (String e : extensions)
                {
                    if (extension.equals(e))
                    {
                        return true;
                    }
                }
            }
        }

        // Reached when nothing matched; because UNKNOWN accepts everything, it becomes the
        // fallback in fromExtension.
        return this == UNKNOWN;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the ordinal is written, so writer and reader must share the same constant order.
        dest.writeInt(ordinal());
    }

    public static final Creator<FileType> CREATOR = new Creator<FileType>()
    {
        @Override
        public FileType createFromParcel(Parcel in)
        {
            // An index outside values() throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public FileType[] newArray(int size)
        {
            return new FileType[size];
        }
    };
}
