// Stand-in for the game framework's FileHandle: an internal file (Android asset, read only) or a
// local file (in the app's files dir). read() throws GdxRuntimeException when the file is missing.
package com.badlogic.gdx.files;

import android.content.res.AssetManager;
import com.badlogic.gdx.utils.GdxRuntimeException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandle {
    private final AssetManager assets;
    private final String path;
    private final File file;

    public FileHandle(AssetManager assets, String path) {
        this.assets = assets;
        this.path = path;
        this.file = null;
    }

    public FileHandle(File file) {
        this.assets = null;
        // For a local file the path, and so toString(), includes the app's files dir, whereas the
        // framework's handle reports the path as it was given.
        this.path = file.getPath();
        this.file = file;
    }

    public InputStream read() {
        try {
            return assets != null ? assets.open(path) : new FileInputStream(file);
        } catch (IOException e) {
            throw new GdxRuntimeException("File not found: " + path, e);
        }
    }

    public OutputStream write(boolean append) {
        if (assets != null) {
            throw new GdxRuntimeException("Cannot write to an internal file: " + path);
        }
        try {
            file.getParentFile().mkdirs();
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            throw new GdxRuntimeException("Error writing file: " + path, e);
        }
    }

    public String toString() {
        return path;
    }
}
