/*
 * Checks RadioRecordManager on a folder of recordings under external storage. Loading lists only
 * .3gpp files with their size and date and deletes empty ones. Positions in the list map back to
 * files for lookup, rename and delete. Positions out of range give null, an empty path or true
 * instead of failing, and a missing folder holds nothing.
 */
package com.melrolia.fmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RadioRecordManagerTest {
    /**
     * The folder the manager is expected to scan.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "FM Radio");

    private void record(String name, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Only the size matters here; 0 makes an empty recording.
            out.write(new byte[bytes]);
        }
    }

    private int indexOf(File[] files, String name) {
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void recordingsAreListedRenamedAndDeleted() throws IOException {
        dir.mkdirs();
        record("morning.3gpp", 2048);
        record("evening.3gpp", 3072);
        // Zero-byte recordings, which loading deletes.
        record("empty.3gpp", 0);
        record("silent.3gpp", 0);
        // Not a recording, so it is missing from the listing and from contain.
        record("notes.txt", 10);

        RadioRecordManager manager = new RadioRecordManager();
        manager.loadRecordsInfo();
        Map<String, String> sizes = new HashMap<String, String>();
        for (HashMap<String, String> info : manager.getAllRecords()) {
            sizes.put(info.get("filename"), info.get("filesize"));
            // The date reads as yyyy-MM-dd HH:mm, followed by more text.
            assertTrue(info.get("filedate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d .+"));
            assertEquals("a listed position gives its own file", info.get("filename"),
                    manager.getRecordFile(manager.getAllRecords().indexOf(info)).getName());
        }
        // 2048 bytes show as 2KB and 3072 as 3KB; the empty recordings and notes.txt are absent.
        assertEquals(Map.of("morning.3gpp", "2KB", "evening.3gpp", "3KB"), sizes);
        assertFalse("an empty recording is deleted", new File(dir, "empty.3gpp").exists());

        // The order on disk is not fixed, so positions are found by name.
        File[] files = manager.getFileList();
        assertEquals(2, files.length);
        int morning = indexOf(files, "morning.3gpp");
        assertEquals(new File(dir, "morning.3gpp").getAbsoluteFile(), manager.getRecordFile(morning));
        // There are only two files, so 2 is past the end.
        assertNull(manager.getRecordFile(2));
        assertTrue(manager.contain("morning"));
        assertFalse(manager.contain("notes"));

        // The extension is added back and the full path is returned.
        assertEquals(dir + "/dawn.3gpp", manager.renameRecordFile(morning, "dawn"));
        assertTrue(new File(dir, "dawn.3gpp").exists());
        // A position past the end gives an empty path.
        assertEquals("", manager.renameRecordFile(2, "late"));

        // Listed again after the rename, since positions may move.
        int dawn = indexOf(manager.getFileList(), "dawn.3gpp");
        assertTrue(manager.deleteRecordFile(dawn));
        assertFalse(new File(dir, "dawn.3gpp").exists());
        assertTrue("an index past the end reports success", manager.deleteRecordFile(2));
    }

    @Test
    public void missingFolderHoldsNoRecording() {
        RadioRecordManager manager = new RadioRecordManager();
        // Nothing in this test creates the folder.
        manager.loadRecordsInfo();
        assertFalse(manager.contain("morning"));
        assertNull(manager.getRecordFile(0));
        assertEquals("", manager.renameRecordFile(0, "dawn"));
    }
}
