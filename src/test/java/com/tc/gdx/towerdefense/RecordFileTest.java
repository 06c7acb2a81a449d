/*
 * Tests SaveManager.saveRecords and loadRecords directly on the files Robolectric provides,
 * without booting the game. records() fills every saved array with known values first. One test
 * checks the file length and a full round trip. The other grows an array past what the file holds
 * and expects a partial load.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import java.io.File;
import com.badlogic.gdx.backends.android.AndroidFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The record file format (job 40) without starting the game: a round trip, and a short file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RecordFileTest
{
    @Before
    public void records()
    {
        // Gdx.files is set by hand because no game boot sets it here; SaveManager needs it to
        // reach the app's files directory.
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication());
        BattleManager.bestStars = new int[] {3, 1, 0};
        BattleManager.rankUnlocked = new boolean[] {true, true, false};
        BattleManager.rankSeen = new boolean[] {true, false, false};
        ScriptEval.eventFlags[5] = 9;
        GameController.levelUnlocked = new boolean[] {true, false};
        BattleManager.itemCounts = new int[] {0, 4, 0, 0, 0, 99};
    }

    @Test
    public void recordsRoundTrip()
    {
        assertTrue(SaveManager.saveRecords());
        // Each term matches an array set in records(): 3 star ints of 4 bytes (12), 3 and 3 bytes
        // for the rank flags, one byte per event flag, 2 bytes for levelUnlocked and 6 item ints
        // (24). That makes 44 plus eventFlags.length.
        assertEquals(3 * 4 + 3 + 3 + ScriptEval.eventFlags.length + 2 + 6 * 4, new File(RuntimeEnvironment.getApplication().getFilesDir(), "songgesgrecord").length());
        // The arrays are cleared so only loadRecords can bring back the saved values.
        BattleManager.bestStars = new int[3];
        BattleManager.itemCounts = new int[6];
        ScriptEval.eventFlags[5] = 0;
        assertTrue(SaveManager.loadRecords());
        assertArrayEquals(new int[] {3, 1, 0}, BattleManager.bestStars);
        assertArrayEquals(new int[] {0, 4, 0, 0, 0, 99}, BattleManager.itemCounts);
        assertEquals(9, ScriptEval.eventFlags[5]);
    }

    @Test
    public void shortFileFillsWhatItHolds()
    {
        SaveManager.saveRecords();
        // Seven slots against a file that holds six: loadRecords reports false but still fills the
        // first six, and slot 6 keeps its 0.
        BattleManager.itemCounts = new int[7];
        assertFalse(SaveManager.loadRecords());
        assertArrayEquals(new int[] {0, 4, 0, 0, 0, 99, 0}, BattleManager.itemCounts);
    }
}
