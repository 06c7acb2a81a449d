/*
 * Opens the pause menu in special stage 8 and presses back. With no dialog to answer, 30 frames
 * reach special select, state 97.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 32 for a special stage: the pause menu's back returns to special select at once (no dialog). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LeaveSpecialTest
{
    @Test
    public void backLeavesForSpecialSelect()
    {
        // (750, 445) opens the pause menu and (402, 242) is its back button; no dialogButton call
        // is needed, unlike RestartLeaveTest.
        new GameDriver().startStage(8).closeStageMessage().tap(750, 445).tap(402, 242).frames(30);
        assertEquals(97, GameScreen.state);
    }
}
