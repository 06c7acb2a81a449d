// Stand-in for the game framework's ScissorStack. calculateScissors copies area to out (only GL
// would read it); pushScissors pushes a rounded rectangle, cut to the one on top, and refuses an
// empty one; popScissors pops.
package com.badlogic.gdx.scenes.scene2d.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import java.util.ArrayList;

public class ScissorStack {
    private static final ArrayList<Rectangle> stack = new ArrayList<>();

    /**
     * No camera or transform is applied, so the scissor stays in the area's own units, where the
     * framework gives window pixels.
     */
    public static void calculateScissors(OrthographicCamera camera, Matrix4 transform, Rectangle area, Rectangle scissor) {
        scissor.x = area.x;
        scissor.y = area.y;
        scissor.width = area.width;
        scissor.height = area.height;
    }

    public static boolean pushScissors(Rectangle rect) {
        rect.x = Math.round(rect.x);
        rect.y = Math.round(rect.y);
        rect.width = Math.round(rect.width);
        rect.height = Math.round(rect.height);
        if (rect.width < 0) {
            rect.width = -rect.width;
            rect.x -= rect.width;
        }
        if (rect.height < 0) {
            rect.height = -rect.height;
            rect.y -= rect.height;
        }
        if (rect.width < 1 || rect.height < 1) {
            return false;
        }
        if (!stack.isEmpty()) {
            Rectangle top = stack.get(stack.size() - 1);
            float minX = Math.max(top.x, rect.x), maxX = Math.min(top.x + top.width, rect.x + rect.width);
            float minY = Math.max(top.y, rect.y), maxY = Math.min(top.y + top.height, rect.y + rect.height);
            if (maxX - minX < 1 || maxY - minY < 1) {
                return false;
            }
            rect.x = minX;
            rect.y = minY;
            rect.width = maxX - minX;
            rect.height = maxY - minY;
        }
        stack.add(rect);
        return true;
    }

    public static Rectangle popScissors() {
        return stack.remove(stack.size() - 1);
    }
}
