// Stand-in for the game framework's AssetManager, for Music and Sound only: load()
// queues a path, finishLoading() makes one object per path (no audio is decoded and the file is not
// opened), get() answers that same object, getAssetFileName() finds its path, unload() forgets it.
package com.badlogic.gdx.assets;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.GdxRuntimeException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AssetManager {
    private final LinkedHashMap<String, Class<?>> queued = new LinkedHashMap<>();
    private final HashMap<String, Object> loaded = new HashMap<>();

    public void load(String path, Class<?> type) {
        // Loading a loaded path again changes nothing and keeps no reference count, unlike the
        // framework, which counts each load so that only the last unload frees the asset.
        if (!loaded.containsKey(path)) {
            queued.put(path, type);
        }
    }

    public void finishLoading() {
        for (Map.Entry<String, Class<?>> entry : queued.entrySet()) {
            if (entry.getValue() == Music.class) {
                loaded.put(entry.getKey(), new Music());
            } else if (entry.getValue() == Sound.class) {
                loaded.put(entry.getKey(), new Sound());
            } else {
                throw new GdxRuntimeException("No loader for type: " + entry.getValue().getSimpleName());
            }
        }
        queued.clear();
    }

    public <T> T get(String path, Class<T> type) {
        Object asset = loaded.get(path);
        if (asset == null) {
            throw new GdxRuntimeException("Asset not loaded: " + path);
        }
        return type.cast(asset);
    }

    public String getAssetFileName(Object asset) {
        for (Map.Entry<String, Object> entry : loaded.entrySet()) {
            if (entry.getValue() == asset) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void unload(String path) {
        queued.remove(path);
        if (loaded.remove(path) == null) {
            throw new GdxRuntimeException("Asset not loaded: " + path);
        }
    }
}
