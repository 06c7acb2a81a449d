// Stand-in for the game framework's GdxRuntimeException: an unchecked exception.
package com.badlogic.gdx.utils;

/**
 * Lacks libGDX's cause-only constructor.
 */
public class GdxRuntimeException extends RuntimeException {
    public GdxRuntimeException(String message) {
        super(message);
    }

    public GdxRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
