// Stand-in for the game framework's Pools: obtain gives a freed instance or a new one from the
// no-argument constructor; free takes an instance back.
package com.badlogic.gdx.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class Pools {
    private static final HashMap<Class<?>, ArrayList<Object>> pools = new HashMap<>();

    public static <T> T obtain(Class<T> type) {
        ArrayList<Object> free = pools.get(type);
        if (free != null && !free.isEmpty()) {
            return type.cast(free.remove(free.size() - 1));
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new GdxRuntimeException("Unable to create new instance: " + type.getName(), e);
        }
    }

    public static void free(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object cannot be null.");
        }
        // Unlike libGDX, freed objects are never reset and never dropped for exceeding a pool's
        // maximum size.
        pools.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
    }
}
