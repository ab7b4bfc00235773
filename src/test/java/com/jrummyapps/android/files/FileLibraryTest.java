/*
 * Checks the files library against real files in a JUnit temporary folder under Robolectric. Ls
 * entries become LocalFile objects, and permissions and owners are read back after changes.
 * FileOperations copies, moves and deletes trees, intents and content Uris resolve to paths, and
 * digests are compared with the root commands' output. Each file the tests write goes through
 * write(), which fixes its mode at 644 so the octal and symbolic assertions don't depend on the
 * process umask.
 */
package com.jrummyapps.android.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.jrummyapps.android.roottools.commands.LsCommand;
import com.jrummyapps.android.roottools.commands.LsEntry;
import com.jrummyapps.android.roottools.commands.UnixCommands;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files library's jobs on real files, with stubs/bin/su as the device's su.
 */
@RunWith(RobolectricTestRunner.class)
public class FileLibraryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text in the platform's default charset, replacing any earlier content, and
     * returns the same File so calls can be chained.
     */
    private File write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        // Without this step the mode would follow the umask; the later "644" and "-rw-r--r--"
        // checks rely on it.
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        return file;
    }

    @Test
    public void listsAFolderThroughRootAsLocalFiles() throws Exception {
        File dir = tmp.newFolder("dir");
        write(new File(dir, "a.txt"), "hello");
        assertTrue(new File(dir, "sub").mkdir());
        Files.createSymbolicLink(new File(dir, "link").toPath(), new File(dir, "sub").toPath());

        // Keyed by entry name so each entry can be checked whatever order ls prints them in.
        Map<String, LocalFile> files = new HashMap<>();
        for (LsEntry entry : LsCommand.listEntries(true, dir.getAbsolutePath())) {
            files.put(entry.name, new LocalFile(entry));
        }
        // Three entries (a.txt, sub and link) means "." and ".." are not among the returned
        // entries.
        assertEquals(3, files.size());
        LocalFile a = files.get("a.txt");
        // Five is the byte length of "hello".
        assertEquals(5, a.length());
        assertEquals(new File(dir, "a.txt").getAbsolutePath(), a.path);
        // The modification time must be within two minutes (120000 ms) of now, since the file was
        // written moments earlier.
        assertTrue(Math.abs(a.lastModified() - System.currentTimeMillis()) < 120_000);
        assertEquals("644", a.getPermission().octal);
        assertTrue(files.get("sub").isDirectory());
        LocalFile link = files.get("link");
        assertTrue(link.isSymlink());
        // A link to a folder counts as a directory as well as a symlink.
        assertTrue(link.isDirectory());
        // The canonical path follows the link through to dir/sub.
        assertEquals(new File(dir, "sub").getAbsolutePath(), link.getCanonicalPath());

        // "/" is always listed through root
        LocalFile[] root = new LocalFile("/").listFiles();
        boolean etc = false;
        for (LocalFile file : root) {
            assertNotNull(file.getEntry());
            etc |= file.path.equals("/etc") && file.isDirectory();
        }
        assertTrue(etc);
    }

    /** Robolectric's lstat is made up from the file's readable and writable flags: ls reads. */
    private FilePermission permissionOf(File file) {
        return FilePermission.fromLsEntry(LsCommand.getEntry(file.getAbsolutePath()));
    }

    @Test
    public void readsAndChangesPermissionsAndOwnerThroughRoot() throws Exception {
        File file = write(tmp.newFile("p.sh"), "echo");
        FilePermission before = permissionOf(file);
        assertEquals("-rw-r--r--", before.permissions);
        assertEquals("644", before.octal);
        // The name field holds the full absolute path here, not just "p.sh".
        assertEquals(file.getAbsolutePath(), before.name);
        // Four is the byte length of "echo".
        assertEquals(4, before.size);

        // In 4750 the leading 4 is the set-user-id bit and 750 gives rwx, r-x and nothing; ls
        // shows this as -rwsr-x--- because the owner's x becomes s.
        assertTrue(UnixCommands.changeModeNonRecursive("4750", file));
        FilePermission after = permissionOf(file);
        assertEquals("4750", after.octal);
        assertEquals("-rwsr-x---", after.permissions);

        // Owner id 1000 and group id 2000 are expected to read back as the names system and shell.
        assertTrue(UnixCommands.setOwnerIds(1000, 2000, false, file));
        FilePermission owned = permissionOf(file);
        assertEquals(1000, owned.ownerId);
        assertEquals("system", owned.getOwnerName());
        assertEquals("shell", owned.getGroupName());
    }

    @Test
    public void copiesMovesDeletesAndMakesFolders() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "f.txt"), "data");
        File copy = new File(tmp.getRoot(), "copy");
        // The target folder does not exist beforehand; the whole tree, including f.txt, is copied
        // into it.
        assertTrue(FileOperations.copy(src, copy));
        assertEquals("data", new String(Files.readAllBytes(new File(copy, "f.txt").toPath())));

        File moved = new File(tmp.getRoot(), "moved/f.txt");
        assertTrue(FileOperations.ensureDirectory(moved.getParentFile()));
        assertTrue(FileOperations.move(new File(copy, "f.txt"), moved));
        assertTrue(moved.isFile());
        assertFalse(new File(copy, "f.txt").exists());

        File kept = write(new File(tmp.newFolder("outside"), "keep.txt"), "keep");
        // A symlink inside src points at a folder outside it, to check that deleting src doesn't
        // follow the link.
        Files.createSymbolicLink(new File(src, "link").toPath(), kept.getParentFile().toPath());
        assertTrue(FileOperations.delete(src));
        assertFalse(src.exists());
        // a linked folder goes, not what it links to
        assertTrue(kept.exists());
        // a plain delete fails on a folder that isn't empty: root removes it
        assertTrue(FileOperations.deleteWithFallback(moved.getParentFile()));
        assertFalse(moved.getParentFile().exists());
    }

    @Test
    public void findsTheFileOfAnIntentAndGivesAContentUri() throws Exception {
        File file = write(tmp.newFile("s.sh"), "echo hi");
        // The path extra is one of the two ways an intent names its file; a file Uri in the data
        // is the other.
        Intent byPath = new Intent().putExtra("com.jrummyapps.PATH", file.getAbsolutePath());
        assertEquals(file.getAbsolutePath(), IntentFiles.fromIntent(byPath).path);
        Intent byUri = new Intent().setData(Uri.fromFile(file));
        assertEquals(file.getAbsolutePath(), IntentFiles.fromIntent(byUri).path);

        // getUri hands out a content Uri under FileProvider.AUTHORITY rather than a file Uri, and
        // the last assertion checks that it maps back to the same path.
        Uri uri = new LocalFile(file).getUri();
        assertEquals("content", uri.getScheme());
        assertEquals(FileProvider.AUTHORITY, uri.getAuthority());
        assertEquals(file.getAbsolutePath(), IntentFiles.fromIntent(new Intent().setData(uri)).path);
    }

    @Test
    public void computesMd5AndSha1() throws Exception {
        // "hello\n" is six bytes including the newline, and the expected digests are of exactly
        // those bytes.
        File file = write(tmp.newFile("h.txt"), "hello\n");
        LocalFile local = new LocalFile(file);
        // Lower-cased before comparing, so the test doesn't depend on the case of the hex output.
        assertEquals("b1946ac92492d2347c6235b4d2611184", local.getMd5().toLowerCase());
        assertEquals("f572d396fae9206628714fb2ce00f72e94f2258f", local.getSha1().toLowerCase());
        // the root commands, used for files the app can't read, give the same digests
        assertArrayEquals(new String[]{local.getMd5().toLowerCase(), local.getSha1().toLowerCase()},
            new String[]{UnixCommands.computeMd5(file), UnixCommands.computeSha1(file)});
    }
}
