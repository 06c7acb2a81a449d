/*
 * Keeps the view's scroll and the loaded map's size in static fields, and the loaded background
 * per instance. load first releases the previous background through clear, then takes the map size
 * from the new image and derives the row count. It then has BattleManager place the obstacles,
 * passing unitTable as it stands at that point. draw offsets the background by the scroll, and
 * resetAll returns the statics to one screen at the origin. centerX, centerY and layerFor are pure
 * helpers for snapping points to tiles and for ordering draws.
 */
package com.tc.gdx.towerdefense;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The 800x480 view over a map laid out on a grid of 60-pixel tiles. World coordinates are map
 * pixels with y down; scrollX and scrollY are the world position of the view's top-left
 * corner, so a world point is drawn at (x - scrollX, y - scrollY).
 * The instance (GameController.dataStore) holds the loaded map: its background and obstacles.
 */
public final class GameMap
{
    static final byte tileWidth = 60;
    static final byte tileHeight = 60;
    static final int screenWidth = 800;
    static final int screenHeight = 480;
    /**
     * World x of the view's left edge; draw shifts the background left by this many pixels.
     */
    static int scrollX;
    static int scrollY;
    /**
     * Both sizes stay at one screen until load reads the real size from the background image.
     */
    static int mapPixelWidth = screenWidth;
    static int mapPixelHeight = screenHeight;
    /**
     * Starts as 480 / 60 = 8 rows, the same one-screen value resetAll restores.
     */
    static int mapRows = screenHeight / tileHeight;
    /**
     * In this class only resetAll writes it, setting it back to 0.
     */
    static byte mapStyle;
    /** Object definitions from data/Def_Obj.dat: {type id, image, layer mode, offset x, offset y, width, height}. */
    static short[][] unitTable;

    /** The map background, one image of the map's size, flipped for the y-down camera. */
    private TextureRegion background;

    /** Snaps a world x to the centre of its tile: 0..59 give 30, 60..119 give 90, -1 gives -30. */
    static int centerX(int x)
    {
        // Dividing as a double and taking the floor rounds negative x down; int division would
        // round toward zero and give -1 the centre of tile 0.
        return (int) Math.floor(x / (double) tileWidth) * tileWidth + tileWidth / 2;
    }

    /**
     * Same snapping as centerX on the vertical grid: y 150 lies in tile 120..179 and gives 150.
     */
    static int centerY(int y)
    {
        return (int) Math.floor(y / (double) tileHeight) * tileHeight + tileHeight / 2;
    }

    /** Puts the view back on a one-screen map at the origin before the next map loads. */
    static void resetAll()
    {
        scrollX = 0;
        scrollY = 0;
        mapStyle = 0;
        mapPixelWidth = screenWidth;
        mapPixelHeight = screenHeight;
        mapRows = screenHeight / tileHeight;
    }

    /** The row of unitTable that defines object type typeId, or -1 if none does. */
    static int imageIndexOf(int typeId)
    {
        // A linear scan that returns the first matching row, so a duplicated type id resolves to
        // its earlier row.
        for (int i = 0; i < unitTable.length; i++)
        {
            if (unitTable[i][0] == typeId)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draw depth of an object whose bottom edge is at y, by the layer modes of the scene effects:
     * 0 sorts with the ground sprites at y + 1000, 1 is fixed at 2000, 2 at 0, any other y + 1016.
     */
    static int layerFor(int mode, int y)
    {
        switch (mode)
        {
            case 0:
                return y + 1000;
            case 1:
                return 2000;
            case 2:
                return 0;
            default:
                return y + 1016;
        }
    }

    /**
     * Loads map number of theme: the background imgPack/theme/number.png, whose size is the map
     * size, and the obstacles (decks) placed by the scene's first section, rows of
     * {type id, left x, bottom y, flip}. What a previous load took is released first.
     */
    void load(String theme, String number)
    {
        // Disposes the previous map's texture first, so repeated loads do not keep every map's
        // texture alive.
        clear();
        background = DrawTools.loadAtlasRegion("imgPack/" + theme + "/" + number + ".png");
        mapPixelWidth = background.regionWidth;
        mapPixelHeight = background.regionHeight;
        // Integer division drops a partial bottom row: a 500-pixel-high map has 8 rows.
        mapRows = mapPixelHeight / tileHeight;
        // Runs only after the map size is set, passing the scene's links and unitTable as they are
        // now.
        BattleManager.loadDecks(SceneLoader.sceneLinks, unitTable);
    }

    /** Draws the background straight into the batch, under everything the draw queue holds. */
    void draw(SpriteBatch batch)
    {
        // Before the first load, or after clear, nothing is drawn.
        if (background != null)
        {
            // Drawing at minus the scroll puts world (scrollX, scrollY) at the batch origin; with
            // scrollX 100 the image starts 100 pixels left of it.
            batch.draw(background, -scrollX, -scrollY);
        }
    }

    void clear()
    {
        if (background != null)
        {
            // Frees the texture and drops the region, so both draw and a second clear skip it.
            background.texture.dispose();
            background = null;
        }
    }
}
