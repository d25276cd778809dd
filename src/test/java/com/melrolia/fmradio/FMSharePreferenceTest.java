/*
 * Checks FMSharePreference on Robolectric's preferences. It covers favourites saved by one
 * instance and loaded by another, their lookup and duplicate checks, and edits, removals,
 * reordering and clearing. It also covers the menu status and first-launch flags, and checks that
 * getInitStatinInfo sets FMRadioService.mCurrentFre from the saved frequency. setUp clears the
 * favourites before each test.
 */
package com.melrolia.fmradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FMSharePreferenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FMSharePreference pref = new FMSharePreference(app);

    @Before
    public void setUp() {
        // Every test starts with no favourites.
        pref.removeAll();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (HashMap<String, Object> station : pref.getAllStation()) {
            names.add(station.get("name") + "@" + station.get("frequency"));
        }
        return names;
    }

    @Test
    public void favouritesSavedByOneAreLoadedByAnother() {
        pref.addToFavList(new StationInfo("News", 98.1));
        assertEquals(1, pref.addToFavList(new StationInfo("Rock", 101.5)));
        pref.addToFavList(new StationInfo("Jazz", 104.3));
        pref.setCurrentStation(new StationInfo("Rock", 101.5), 1);
        pref.saveData();
        // Clears this instance, so the values below must come back through storage.
        pref.removeAll();

        FMSharePreference loaded = new FMSharePreference(app);
        loaded.loadData();
        // names() reads pref, which was emptied above, so this holds only if loadData fills the
        // list that pref reads as well.
        assertEquals(List.of("News@98.10MHZ", "Rock@101.50MHZ", "Jazz@104.30MHZ"), names());
        assertEquals("Rock", loaded.getCurrentStation().getName());
        assertEquals(1, loaded.getCurrentStationIndex());

        assertEquals(2, loaded.contain("104.30").index);
        assertEquals("Jazz", loaded.contain("104.30").name);
        assertNull(loaded.contain("99.00"));

        assertEquals("a saved frequency is a duplicate", 2,
                loaded.checkFavStationInfo(new StationInfo("Other", 98.1)));
        assertEquals("the skipped index is not compared", 0,
                loaded.checkFavStationInfo(new StationInfo("News", 98.1), 0));
        assertEquals(-1, loaded.checkFavStationInfo(null));

        assertEquals("Rock", loaded.getInitStatinInfo());
        // Rock's 101.5 MHz in 10 kHz units.
        assertEquals(10150, FMRadioService.mCurrentFre);
        // saveCurrentFre takes kHz: 98700 comes back as 9870.
        loaded.saveCurrentFre(98700);
        loaded.getInitStatinInfo();
        assertEquals(9870, FMRadioService.mCurrentFre);
    }

    @Test
    public void favouritesAreEditedRemovedReorderedAndCleared() {
        for (String name : new String[] {"A", "B", "C", "D"}) {
            // Each letter sets the frequency: A is 88.0, B 89.0, C 90.0 and D 91.0.
            pref.addToFavList(new StationInfo(name, 88.0 + name.charAt(0) - 'A'));
        }
        pref.eidtFavList(1, new StationInfo("B2", 90.5));
        assertEquals("B2@90.50MHZ", names().get(1));

        pref.removeOne(0);
        // Index 9 is past the end and changes nothing, as the next assertion shows.
        pref.removeOne(9);
        assertEquals(List.of("B2@90.50MHZ", "C@90.00MHZ", "D@91.00MHZ"), names());

        pref.addToRemoveList(0);
        pref.addToRemoveList(2);
        // Both marked stations go in one call: B2 and D are removed, leaving C.
        pref.removeMore();
        assertEquals(List.of("C@90.00MHZ"), names());
        pref.addToFavList(new StationInfo("D", 91.0));
        pref.addToRemoveList(0);
        pref.removeMore();
        assertEquals("a station deleted before and added again stays", List.of("D@91.00MHZ"), names());

        pref.addToFavList(new StationInfo("E", 95.0));
        // Moves the item at 1 to 0, so D,E becomes E,D.
        pref.resortList(1, 0);
        assertEquals(List.of("E@95.00MHZ", "D@91.00MHZ"), names());

        pref.removeAll();
        assertTrue(pref.getAllStation().isEmpty());
    }

    @Test
    public void menuStatusAndFirstLaunchAreKept() {
        FMRadioService.mCurrentFre = 8750;
        // With nothing saved, no name comes back and mCurrentFre keeps the 8750 set just above.
        assertEquals("no station is kept before the first save", "", pref.getInitStatinInfo());
        assertEquals(8750, FMRadioService.mCurrentFre);
        assertFalse(pref.loadMenuStatusData().getIsSpeakerOn());
        FMSharePreference.MenuStatus status = pref.getMenuStatus();
        status.setSpeakerOn(true);
        status.setMute(true);
        pref.saveMenuStatus(status);
        // A new instance shows the flags were written to storage, not only held in memory.
        FMSharePreference.MenuStatus loaded = new FMSharePreference(app).loadMenuStatusData();
        assertTrue(loaded.getIsSpeakerOn());
        assertTrue(loaded.getIsMute());

        assertTrue(pref.isFirstLaunch());
        pref.diableFirstLaunch();
        // Checked through a new instance for the same reason.
        assertFalse(new FMSharePreference(app).isFirstLaunch());
    }
}
