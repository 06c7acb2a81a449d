/*
 * Three drawing checks that need only the Android file system for assets: an image loads again
 * after it is removed, pushes and pops on DrawTools' transform stack stay balanced, and a drag
 * window over a single entry stays put.
 */
package com.tc.gdx.towerdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The drawing rules the screens rest on: images load on first use, undrawn scaled images leave the transform stack as they found it, and a ring of one unit stays on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DrawRulesTest
{
    @Before
    public void files()
    {
        Gdx.files = new AndroidFiles(RuntimeEnvironment.getApplication());
    }

    @Test
    public void removedPayImageLoadsAgainOnItsNextUse()
    {
        assertNotNull(DrawTools.getImage(29, 3));
        DrawTools.removeImage(3);
        assertNotNull(DrawTools.getImage(29, 3));
    }

    @Test
    public void undrawnScaledImagesPopTheTransformStack()
    {
        DrawTools.getImage(28, 0); // the bullet group is loaded, and it holds no image 50
        for (int i = 0; i < 12; i++)
        {
            // Scale 1.5 makes each call push a transform, and image 50 is missing, so the push
            // must be popped even though nothing is drawn.
            DrawTools.drawBulletFrame(50, 400, 240, 0, 1.5f, 1.5f, new int[] {0, 0, 10, 10}, (byte) 4, 1000, null);
        }
        DrawTools.renderQueue(new SpriteBatch());
        // Any push left unpopped by the twelve calls would leave stackTop above 0.
        assertEquals(0, TransformState.stackTop);
    }

    @Test
    public void ringOfOneStageStaysOnIt()
    {
        GameController.waveCounts = new short[] {1};
        BattleManager.rankUnlocked = new boolean[10];
        BattleManager.rankSeen = new boolean[10];
        BattleManager.bestStars = new int[10];
        DrawTools.initAlphaLevels();
        // A window over one entry; updating it must not move the index off 0.
        GameUi.initDragWindow(1, 0, 1, 360, 480, 10, 2);
        GameUi.updateDragWindow();
        assertEquals(0, GameUi.dragIndex);
    }
}
