// Stand-in for the game framework's Android files (type of Gdx.files): internal files are
// the app's assets, local files live in the app's files dir.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import com.badlogic.gdx.files.FileHandle;
import java.io.File;

public class AndroidFiles {
    private final Context context;

    public AndroidFiles(Context context) {
        this.context = context;
    }

    public FileHandle internal(String path) {
        return new FileHandle(context.getAssets(), path);
    }

    public FileHandle local(String path) {
        return new FileHandle(new File(context.getFilesDir(), path));
    }
}
