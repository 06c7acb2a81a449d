/*
 * Boots the game through its splash and title screens to the sound prompt, then picks sound on.
 * The test checks that the main menu opens unmuted with its opening music playing.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 1 and 2: launch through splash and title to the sound prompt, then sound on or off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LaunchTest
{
    @Test
    public void bootsToSoundPromptThenMainMenuWithSoundOn()
    {
        GameDriver game = new GameDriver().boot();
        // boot() stops at state -2, the sound prompt, so the choice tap that follows is the first
        // input the game sees.
        assertEquals(-2, GameScreen.state);
        // The left choice at (50, 450) is sound on, which the unmuted flag and the playing track
        // below confirm.
        game.tap(50, 450);
        assertEquals(2, GameScreen.state);
        assertFalse(SoundManager.musicMuted);
        assertTrue(((Music) SoundManager.assets.get("sound/bgm_open.ogg", Music.class)).playing);
    }
}
