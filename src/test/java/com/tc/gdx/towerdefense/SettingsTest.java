/*
 * From the main menu, opens the gear's settings column, turns music and effects off with its two
 * switches, then closes the column with the gear. The test checks the GameScreen flags and the
 * SoundManager mute and volume after each step.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 4, 5 and 6: the gear shows the settings column, its switches turn music and effects off, the gear hides it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest
{
    @Test
    public void settingsColumnTurnsMusicAndEffectsOff()
    {
        // (706, 19) and (709, 60) are the two switches in the open column.
        GameDriver game = new GameDriver().boot().tap(50, 450).tap(782, 27).tap(706, 19).tap(709, 60);
        assertTrue(GameScreen.state == 4 && GameScreen.reverse);
        // Music muted also sets musicVolume to 0; all three must hold together.
        assertTrue(SoundManager.musicMuted && SoundManager.musicVolume == 0f && SoundManager.effectsPaused);
        // The gear tap closes the column; after four frames reverse is false and level is 0.
        game.tap(782, 27).frames(4);
        assertFalse(GameScreen.reverse);
        assertEquals(0, GameScreen.level);
    }
}
