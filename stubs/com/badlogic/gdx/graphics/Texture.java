// Stand-in for the game framework's Texture: no GL; the size is read from the PNG header (IHDR
// width and height, big-endian, bytes 16..23). A missing or unreadable file throws
// GdxRuntimeException, as the framework does.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import java.io.DataInputStream;
import java.io.IOException;

public class Texture {
    private final int width;
    private final int height;
    private TextureFilter minFilter, magFilter;
    private boolean disposed;

    public Texture(String internalPath) {
        this(Gdx.files.internal(internalPath));
    }

    public Texture(FileHandle file) {
        try (DataInputStream in = new DataInputStream(file.read())) {
            // Only PNG sizes come out right; any other format yields whatever bytes 16 to 23 hold,
            // whereas the framework also decodes JPEG and BMP.
            in.readFully(new byte[16]);
            width = in.readInt();
            height = in.readInt();
        } catch (IOException e) {
            throw new com.badlogic.gdx.utils.GdxRuntimeException("Couldn't read image size: " + file, e);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFilter(TextureFilter minFilter, TextureFilter magFilter) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
    }

    public void dispose() {
        disposed = true;
    }

    public enum TextureFilter {
        Linear
    }
}
