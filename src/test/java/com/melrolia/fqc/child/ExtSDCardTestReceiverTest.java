/*
 * Drives ExtSDCardTestReceiver with real broadcasts under Robolectric and reads its reply from the
 * list of broadcasts the application has sent. The request helper builds the action from a suffix
 * and adds the card path only when one is given. It then lets the main looper run so the
 * receiver's posted work finishes before the reply is read. A TemporaryFolder gives an existing
 * directory for the card, and setUp clears the static sListening so a listener from one test is
 * not counted in the next.
 */
package com.melrolia.fqc.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtSDCardTestReceiverTest {
    private static final String RESULT = "sdcard_test_result";
    @Rule
    public TemporaryFolder card = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test is a new process of the app, with no request listening yet. */
    @Before
    public void setUp() {
        ExtSDCardTestReceiver.sListening = null;
    }

    /** Sends a request as the factory test tool does and returns the last broadcast after it. */
    private Intent request(String action, String path) {
        Intent intent = new Intent("android.intent.action." + action);
        if (path != null) {
            intent.putExtra("ext_sdcard_path", path);
        }
        app.sendBroadcast(intent);
        // Two seconds of looper time run tasks the receiver posts with delays up to that long. The
        // last broadcast is taken because the request itself is in the same list, so a receiver
        // that sent no reply makes the action checks fail on the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void existingCardPassesAndLeavesNoTestFile() {
        Intent result = request("REQUEST_EXTERNAL_SDCARD_TEST", card.getRoot().getPath());
        assertEquals("android.intent.action.REQUEST_EXTERNAL_SDCARD_TEST_RESULT", result.getAction());
        assertTrue(result.getBooleanExtra(RESULT, false));
        // No testFile.txt may be left in the card folder after a passing test.
        assertFalse(new File(card.getRoot(), "testFile.txt").exists());
    }

    @Test
    public void onlyTheLatestRequestListensForMediaChanges() {
        request("REQUEST_EXTERNAL_SDCARD_TEST", card.getRoot().getPath());
        request("REQUEST_EXTERNAL_SDCARD_TEST", card.getRoot().getPath());
        // A second request must drop the media-mounted receiver of the first, so exactly one is
        // registered.
        long listening = shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(Intent.ACTION_MEDIA_MOUNTED)).count();
        assertEquals(1, listening);
    }

    @Test
    public void missingCardFails() {
        // A subfolder that does not exist fails, and the default of true means a reply without the
        // extra also fails this check.
        Intent result = request("REQUEST_EXTERNAL_SDCARD_TEST", card.getRoot().getPath() + "/absent");
        assertEquals("android.intent.action.REQUEST_EXTERNAL_SDCARD_TEST_RESULT", result.getAction());
        assertFalse(result.getBooleanExtra(RESULT, true));
    }

    @Test
    public void internalRequestWithoutPathAnswersOnInternalAction() {
        Intent result = request("REQUEST_SDCARD_TEST", null);
        assertEquals("android.intent.action.REQUEST_SDCARD_TEST_RESULT", result.getAction());
        // Only the presence of the result is checked here, not its value.
        assertTrue(result.hasExtra(RESULT));
    }

    @Test
    public void capacityRequestAnswersWithFolderSize() {
        Intent result = request("STORGE_SDCARD_TEST", card.getRoot().getPath());
        assertEquals("android.intent.action.STORGE_SDCARD_TEST_RESULT", result.getAction());
        // The capacity reply carries a string rather than a boolean: the folder's total space
        // formatted for display.
        assertEquals(Formatter.formatFileSize(app, card.getRoot().getTotalSpace()),
                result.getStringExtra(RESULT));
    }
}
