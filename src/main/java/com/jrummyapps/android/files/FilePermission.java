package com.jrummyapps.android.files;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.jrummyapps.android.io.StructStat;
import com.jrummyapps.android.roottools.commands.LsEntry;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Immutable snapshot of one file's mode and ownership, built either from an lstat call or from a
 * parsed ls entry. The symbolic and octal forms come from the same source, so they agree.
 */
public class FilePermission implements Parcelable
{

    // st_mode bit masks
    private static final int S_IFMT = 0170000;
    private static final int S_IFIFO = 0010000;
    private static final int S_IFCHR = 0020000;
    private static final int S_IFDIR = 0040000;
    private static final int S_IFBLK = 0060000;
    private static final int S_IFREG = 0100000;
    private static final int S_IFLNK = 0120000;
    private static final int S_IFSOCK = 0140000;
    private static final int S_IFWHT = 0160000;
    private static final int S_ISUID = 04000;
    private static final int S_ISGID = 02000;
    private static final int S_ISVTX = 01000;
    private static final int S_IRUSR = 0400;
    private static final int S_IWUSR = 0200;
    private static final int S_IXUSR = 0100;
    private static final int S_IRGRP = 040;
    private static final int S_IWGRP = 020;
    private static final int S_IXGRP = 010;
    private static final int S_IROTH = 04;
    private static final int S_IWOTH = 02;
    private static final int S_IXOTH = 01;

    public final String name;
    public final String permissions;
    public final String octal;
    public final char type;
    public final long size;
    public final int ownerId;
    public final int groupId;

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods together. The type char travels as an int.
     */
    protected FilePermission(Parcel in)
    {
        name = in.readString();
        permissions = in.readString();
        octal = in.readString();
        type = (char) in.readInt();
        size = in.readLong();
        ownerId = in.readInt();
        groupId = in.readInt();
    }

    public FilePermission(String name, String permissions, String octal, char type, long size, int ownerId, int groupId)
    {
        this.name = name;
        this.permissions = permissions;
        this.octal = octal;
        this.type = type;
        this.size = size;
        this.ownerId = ownerId;
        this.groupId = groupId;
    }

    /**
     * Get the file permissions from an ls entry.
     *
     * @param entry the entry containing the permissions.
     * @return the file permissions
     */
    public static FilePermission fromLsEntry(@NonNull LsEntry entry)
    {
        // symbolicToOctal throws IllegalArgumentException when the permission text is not 9 or 10
        // allowed characters, so a malformed entry fails here rather than producing an object.
        String path = entry.path;
        String permissionString = entry.permissions;
        String octal = symbolicToOctal(permissionString);
        char type = entry.type;
        long size = entry.size;
        int userId = entry.getUid();
        int groupId = entry.getGid();

        return new FilePermission(path, permissionString, octal, type, size, userId, groupId);
    }

    public static FilePermission fromPath(@NonNull String path) throws IOException
    {
        // lstat describes a symbolic link itself rather than its target, so a link reports type
        // 'l' and its own mode.
        StructStat stat = StructStat.lstat(path);
        if (stat == null)
        {
            throw new IOException("lstat failed for '" + path + "'");
        }

        String permissions = modeToSymbolic(stat.mode);

        if (permissions == null || permissions.length() != 10)
        {
            throw new IOException("Failed parsing st_mode. Expected 10 characters.");
        }

        String octal = modeToOctal(stat.mode);
        // The type char is the first of the ten symbolic characters, for example 'd' for a
        // directory or '?' for an unrecognised file-type value.
        char type = permissions.charAt(0);
        long size = stat.size;
        int uid = stat.uid;
        int gid = stat.gid;

        return new FilePermission(path, permissions, octal, type, size, uid, gid);
    }

    /**
     * Parses a single RWX triplet (e.g., "rwx") and converts it into an octal value.
     * R = 4, W = 2, X = 1. Special bits 's' and 't' are also converted.
     *
     * @param triplet the 3-character string to parse.
     * @return the octal value of the triplet.
     */
    private static int rwxTripletToOctal(String triplet)
    {
        // Uppercase 'S' and 'T' mark a special bit without execute permission, so the case is kept here
        char execute = triplet.charAt(2);

        // Normalize to lowercase for easier character checks
        triplet = triplet.toLowerCase(Locale.ENGLISH);

        // Example: "rwx" gives 7, "r-s" gives 5, "r-S" gives 4 and "--T" gives 0, since uppercase
        // marks a special bit without execute.
        int octalValue = 0;

        // Read permission (r)
        if (triplet.charAt(0) == 'r')
        {
            octalValue += 4;
        }

        // Write permission (w)
        if (triplet.charAt(1) == 'w')
        {
            octalValue += 2;
        }

        // Execute permission (x), also includes 's' (setuid/setgid) and 't' (sticky) bits.
        if (execute == 'x' || execute == 's' || execute == 't')
        {
            octalValue += 1;
        }

        return octalValue;
    }

    /**
     * Parses the special permission bits (SUID, SGID, and Sticky) from a 9-character
     * symbolic permission string.
     *
     * @param permissions The 9-character string (without the file type char),
     *                    e.g., "rwsr-xr-x".
     * @return The octal value of the special bits (e.g., 4, 6, or 7).
     */
    private static int parseSpecialBits(String permissions)
    {
        // Normalize for safe comparison
        String perms = permissions.toLowerCase(Locale.ENGLISH);
        // Positions 2, 5 and 8 are the execute slots of owner, group and other, so the string must
        // have at least nine characters. Because of the lowercasing, both cases count, so
        // "rwsr-Sr-T" gives 4 + 2 + 1 = 7.
        int specialValue = 0;

        // Check for SUID (Setuid) bit in the User/Owner section.
        // 's' or 'S' in the user execute position indicates SUID.
        char userExec = perms.charAt(2);
        if (userExec == 's')
        {
            specialValue += 4;
        }

        // Check for SGID (Setgid) bit in the Group section.
        char groupExec = perms.charAt(5);
        if (groupExec == 's')
        {
            specialValue += 2;
        }

        // Check for the Sticky bit in the Other/World section.
        // 't' or 'T' in the other execute position indicates the sticky bit.
        char otherExec = perms.charAt(8);
        if (otherExec == 't')
        {
            specialValue += 1;
        }

        return specialValue;
    }

    /**
     * Converts the permission and special bits of an st_mode value to an octal string
     *
     * @param st_mode The integer mode value to convert.
     * @return The octal string (e.g., "755").
     */
    public static String modeToOctal(int st_mode)
    {
        // Only the nine permission bits and the three special bits are copied into mode, so
        // file-type bits never reach the output. Example: 0104755 yields "4755" and 0100644 yields
        // "644". The result is not zero-padded, so 0000055 yields "55".
        int mode = 0;

        // Owner Permissions
        if ((st_mode & S_IRUSR) != 0)
        {
            mode += S_IRUSR;
        }
        if ((st_mode & S_IWUSR) != 0)
        {
            mode += S_IWUSR;
        }
        // Each switch sees the execute bit together with its special bit. When neither is set, no
        // case matches and nothing is added.
        switch (st_mode & (S_IXUSR | S_ISUID))
        {
        case S_IXUSR:
            mode += S_IXUSR;
            break;
        case S_ISUID:
            mode += S_ISUID;
            break;
        case S_IXUSR | S_ISUID:
            mode += S_IXUSR | S_ISUID;
            break;
        }

        // Group Permissions
        if ((st_mode & S_IRGRP) != 0)
        {
            mode += S_IRGRP;
        }
        if ((st_mode & S_IWGRP) != 0)
        {
            mode += S_IWGRP;
        }
        switch (st_mode & (S_IXGRP | S_ISGID))
        {
        case S_IXGRP:
            mode += S_IXGRP;
            break;
        case S_ISGID:
            mode += S_ISGID;
            break;
        case S_IXGRP | S_ISGID:
            mode += S_IXGRP | S_ISGID;
            break;
        }

        // Other Permissions
        if ((st_mode & S_IROTH) != 0)
        {
            mode += S_IROTH;
        }
        if ((st_mode & S_IWOTH) != 0)
        {
            mode += S_IWOTH;
        }
        switch (st_mode & (S_IXOTH | S_ISVTX))
        {
        case S_IXOTH:
            mode += S_IXOTH;
            break;
        case S_ISVTX:
            mode += S_ISVTX;
            break;
        case S_IXOTH | S_ISVTX:
            mode += S_IXOTH | S_ISVTX;
            break;
        }

        return Integer.toOctalString(mode);
    }

    /**
     * Converts a 9 or 10-character symbolic permission string (e.g., "rwxr-xr-x" or "drwxr-xr-x")
     * into an octal string (e.g., "755").
     *
     * @param permissions The symbolic permission string.
     * @return The octal string.
     * @throws IllegalArgumentException if the string is not a valid permission string.
     */
    public static String symbolicToOctal(@NonNull String permissions)
    {
        // Validate string format using regex.
        // This pattern allows 9 or 10 characters; the 10-character form
        // includes the file type char at the start.
        Pattern pattern = Pattern.compile("^[rwxSTstdcb\\-lp?]{9,10}$");
        // A leading type char is recognised only by length, not by position, so any allowed
        // character may appear anywhere in the string.
        Matcher matcher = pattern.matcher(permissions);

        if (!matcher.matches())
        {
            throw new IllegalArgumentException("Invalid permission string: '" + permissions + "'");
        }

        // If the string is 10 characters long, remove the first character (file type).
        String permString = (permissions.length() == 10) ? permissions.substring(1) : permissions;

        // All parsers below take the 9-character body, so a dropped type char can never be read as
        // a special bit.
        int specialOctal = parseSpecialBits(permString);
        int ownerOctal = rwxTripletToOctal(permString.substring(0, 3));
        int groupOctal = rwxTripletToOctal(permString.substring(3, 6));
        int otherOctal = rwxTripletToOctal(permString.substring(6, 9));

        // The special digit is prepended only when one of those bits is set. For example,
        // "rwxr-xr-x" gives "755" and "rwsr-xr-x" gives "4755".
        if (specialOctal == 0)
        {
            return String.format(Locale.ENGLISH, "%d%d%d", ownerOctal, groupOctal, otherOctal);
        }
        else
        {
            return String.format(Locale.ENGLISH, "%d%d%d%d", specialOctal, ownerOctal, groupOctal, otherOctal);
        }
    }

    /**
     * Converts the integer st_mode value to a symbol permissions string
     *
     * @param st_mode The integer mode value to convert.
     * @return A 10-character string representing the file mode.
     */
    public static String modeToSymbolic(int st_mode)
    {
        // Always produces exactly ten characters: one type char, then the owner, group and other
        // triplets. Lowercase 's' or 't' means the special bit and execute are both set; uppercase
        // means the special bit alone. Example: 0104755 gives "-rwsr-xr-x" and 0041777 gives
        // "drwxrwxrwt".
        String str = "";

        // File type
        switch (st_mode & S_IFMT)
        {
        case S_IFCHR:
            str += 'c';
            break;
        case S_IFDIR:
            str += 'd';
            break;
        case S_IFREG:
            str += '-';
            break;
        case S_IFBLK:
            str += 'b';
            break;
        case S_IFIFO:
            str += 'p';
            break;
        case S_IFLNK:
            str += 'l';
            break;
        case S_IFSOCK:
            str += 's';
            break;
        case S_IFWHT:
            str += 'w';
            break;
        // Type values outside the listed ones give '?', keeping the string length at ten.
        default:
            str += '?';
            break;
        }

        // Owner permissions
        str += (st_mode & S_IRUSR) != 0 ? 'r' : '-';
        str += (st_mode & S_IWUSR) != 0 ? 'w' : '-';
        switch (st_mode & (S_IXUSR | S_ISUID))
        {
        case 0:
            str += '-';
            break;
        case S_IXUSR:
            str += 'x';
            break;
        case S_ISUID:
            str += 'S';
            break;
        case S_IXUSR | S_ISUID:
            str += 's';
            break;
        }

        // Group permissions
        str += (st_mode & S_IRGRP) != 0 ? 'r' : '-';
        str += (st_mode & S_IWGRP) != 0 ? 'w' : '-';
        switch (st_mode & (S_IXGRP | S_ISGID))
        {
        case 0:
            str += '-';
            break;
        case S_IXGRP:
            str += 'x';
            break;
        case S_ISGID:
            str += 'S';
            break;
        case S_IXGRP | S_ISGID:
            str += 's';
            break;
        }

        // Other permissions
        str += (st_mode & S_IROTH) != 0 ? 'r' : '-';
        str += (st_mode & S_IWOTH) != 0 ? 'w' : '-';
        switch (st_mode & (S_IXOTH | S_ISVTX))
        {
        case 0:
            str += '-';
            break;
        case S_IXOTH:
            str += 'x';
            break;
        case S_ISVTX:
            str += 'T';
            break;
        case S_IXOTH | S_ISVTX:
            str += 't';
            break;
        }

        return str;
    }

    /**
     * Get the name of the user that owns the file.
     *
     * @return The name of the user that owns the file.
     */
    public String getOwnerName()
    {
        return IdResolver.getName(ownerId);
    }

    /**
     * Get the name of the group of the user.
     *
     * @return The name of the group of the user.
     */
    public String getGroupName()
    {
        return IdResolver.getName(groupId);
    }

    /**
     * {@inheritDoc} This implementation simply returns 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        // The octal form is what the object shows as text, for example "755" or "4755".
        return octal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written in the same order the Parcel constructor reads.
        dest.writeString(name);
        dest.writeString(permissions);
        dest.writeString(octal);
        dest.writeInt(type);
        dest.writeLong(size);
        dest.writeInt(ownerId);
        dest.writeInt(groupId);
    }

    public static final Creator<FilePermission> CREATOR = new Creator<FilePermission>()
    {
        @Override
        public FilePermission createFromParcel(Parcel in)
        {
            return new FilePermission(in);
        }

        @Override
        public FilePermission[] newArray(int size)
        {
            return new FilePermission[size];
        }
    };
}
