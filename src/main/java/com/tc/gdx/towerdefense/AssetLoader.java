/*
 * Gives the game its file access through libGDX's internal files. Both methods resolve a path with
 * Gdx.files.internal, and openInput turns any runtime failure into a null stream.
 */
package com.tc.gdx.towerdefense;

import java.io.InputStream;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

/**
 * Opens the game's data files, which are internal files (the APK's assets).
 */
final class AssetLoader
{
    /**
     * Opens an asset as a stream. A missing or unreadable file gives null; every caller checks
     * for it.
     */
    static InputStream openInput(String path)
    {
        try
        {
            return internalFile(path).read();
        }
        catch (RuntimeException e)
        {
            // Only RuntimeException is caught, which covers libGDX's GdxRuntimeException for a
            // missing file.
            return null;
        }
    }

    static Texture loadTexture(String path)
    {
        return new Texture(path);
    }

    static FileHandle internalFile(String path)
    {
        return Gdx.files.internal(path);
    }
}
