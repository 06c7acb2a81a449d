// Stand-in for the game framework's Android backend configuration: only the field the game sets.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    /**
     * AndroidApplication.initialize never reads this, while the framework chooses a GL 2.0 context
     * by it.
     */
    public boolean useGL20;
}
