// Stand-in for the game framework's GdxRuntimeException (ProGuard name g): an unchecked exception.
package com.badlogic.gdx.utils;

public class g extends RuntimeException {
    public g(String message) {
        super(message);
    }

    public g(String message, Throwable cause) {
        super(message, cause);
    }
}
