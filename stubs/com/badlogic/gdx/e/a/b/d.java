// Stand-in for the game framework's ScissorStack (ProGuard name d, package scenes.scene2d.utils).
// a(camera, transform, area, out) copies area to out (only GL would read it); a(rect) pushes a
// rounded rectangle, cut to the one on top, and refuses an empty one; a() pops.
package com.badlogic.gdx.e.a.b;

import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.g;
import java.util.ArrayList;

public class d {
    private static final ArrayList<g> stack = new ArrayList<>();

    public static void a(j camera, Matrix4 transform, g area, g scissor) {
        scissor.c = area.c;
        scissor.d = area.d;
        scissor.e = area.e;
        scissor.f = area.f;
    }

    public static boolean a(g rect) {
        rect.c = Math.round(rect.c);
        rect.d = Math.round(rect.d);
        rect.e = Math.round(rect.e);
        rect.f = Math.round(rect.f);
        if (rect.e < 0) {
            rect.e = -rect.e;
            rect.c -= rect.e;
        }
        if (rect.f < 0) {
            rect.f = -rect.f;
            rect.d -= rect.f;
        }
        if (rect.e < 1 || rect.f < 1) {
            return false;
        }
        if (!stack.isEmpty()) {
            g top = stack.get(stack.size() - 1);
            float minX = Math.max(top.c, rect.c), maxX = Math.min(top.c + top.e, rect.c + rect.e);
            float minY = Math.max(top.d, rect.d), maxY = Math.min(top.d + top.f, rect.d + rect.f);
            if (maxX - minX < 1 || maxY - minY < 1) {
                return false;
            }
            rect.c = minX;
            rect.d = minY;
            rect.e = maxX - minX;
            rect.f = maxY - minY;
        }
        stack.add(rect);
        return true;
    }

    public static g a() {
        return stack.remove(stack.size() - 1);
    }
}
