// Stand-in for the game framework's Texture (ProGuard name p): no GL; the size b() x c() is read
// from the PNG header (IHDR width and height, big-endian, bytes 16..23). A missing or unreadable
// file throws utils.g, as the framework does.
package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import java.io.DataInputStream;
import java.io.IOException;

public class p {
    private final int width;
    private final int height;
    private r minFilter, magFilter;
    private boolean disposed;

    public p(String internalPath) {
        this(Gdx.files.internal(internalPath));
    }

    public p(FileHandle file) {
        try (DataInputStream in = new DataInputStream(file.read())) {
            in.readFully(new byte[16]);
            width = in.readInt();
            height = in.readInt();
        } catch (IOException e) {
            throw new com.badlogic.gdx.utils.g("Couldn't read image size: " + file, e);
        }
    }

    public int b() {
        return width;
    }

    public int c() {
        return height;
    }

    public void a(r minFilter, r magFilter) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
    }

    public void dispose() {
        disposed = true;
    }
}
