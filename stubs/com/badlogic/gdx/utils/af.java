// Stand-in for the game framework's Pools (ProGuard name af): a(Class) = obtain (a freed instance or
// a new one from the no-argument constructor), a(Object) = free.
package com.badlogic.gdx.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class af {
    private static final HashMap<Class<?>, ArrayList<Object>> pools = new HashMap<>();

    public static <T> T a(Class<T> type) {
        ArrayList<Object> free = pools.get(type);
        if (free != null && !free.isEmpty()) {
            return type.cast(free.remove(free.size() - 1));
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new g("Unable to create new instance: " + type.getName(), e);
        }
    }

    public static void a(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object cannot be null.");
        }
        pools.computeIfAbsent(object.getClass(), k -> new ArrayList<>()).add(object);
    }
}
