/*
 * Boots the game through GameDriver and replays input lines from the file given by the input
 * system property. After the start and after each line it prints the line and
 * GameDriver.describe(), so a run can be followed step by step.
 */
package com.tc.gdx.towerdefense;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs MainActivity under Robolectric (the Android host here) and delivers the input
 * file named by -Dinput (lines: "x y", "drag x1 y1 x2 y2", "key N", "wait MS"), printing the screen
 * state after each. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartRunner
{
    @Test
    public void run() throws Exception
    {
        GameDriver game = new GameDriver(true).boot();
        System.out.println("started: " + GameDriver.describe());
        String input = System.getProperty("input");
        // With no input property set, the loop has no lines and the run ends after printing the
        // start state.
        for (String line : input == null ? new String[0] : Files.readAllLines(Paths.get(input)).toArray(new String[0]))
        {
            // A blank line splits to a single empty word, so the check below skips it along with
            // lines starting with #.
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#"))
            {
                continue;
            }
            switch (w[0])
            {
                case "drag":
                    game.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                    break;
                case "key":
                    game.key(Integer.parseInt(w[1]));
                    break;
                case "wait":
                    game.waitMs(Integer.parseInt(w[1]));
                    break;
                // Any other first word is read as "x y" for a tap; a line that does not parse as
                // integers throws, and the exception ends the run.
                default:
                    game.tap(Integer.parseInt(w[0]), Integer.parseInt(w[1]));
            }
            System.out.println(line.trim() + " -> " + GameDriver.describe());
        }
    }
}
