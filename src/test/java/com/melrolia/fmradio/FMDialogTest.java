/*
 * Checks FMDialog under Robolectric. Id 4 shows the headset warning with an OK button that closes
 * it once the main looper runs. Id 1 builds no dialog at all.
 */
package com.melrolia.fmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FMDialogTest {
    /**
     * Both tests use one activity's fragment manager, which gives the dialog its window token.
     */
    private final FragmentManager fragments =
            Robolectric.setupActivity(Activity.class).getFragmentManager();

    @Test
    public void headsetOutDialogShowsAndOkDismissesIt() {
        FMDialog fragment = FMDialog.newInstance(4);
        fragment.show(fragments, "headset_out");
        // show only commits a transaction; running it now creates the dialog, so getDialog is not
        // null.
        fragments.executePendingTransactions();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertNotNull("the dialog's window carries the activity's token",
                dialog.getWindow().getAttributes().token);
        assertEquals("Headset unplugged: plug it in, it is the FM antenna",
                shadowOf(dialog).getTitle().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's dismiss goes through the main looper, so the looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherIdGivesNoDialog() {
        FMDialog fragment = FMDialog.newInstance(1);
        // Attached as a plain fragment instead of shown, so onCreateDialog can be called directly
        // to see what it builds for id 1.
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNull(fragment.onCreateDialog(null));
    }
}
