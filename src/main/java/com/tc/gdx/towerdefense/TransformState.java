/*
 * A plain value holder plus one shared static stack. Every field defaults to the identity
 * transform: no offset, scale 1, no rotation and opaque white.
 */
package com.tc.gdx.towerdefense;

/**
 * One entry of DrawTools' transform stack: the origin, scale, rotation and colour applied to a
 * sprite. renderQueue resets the top entry before each queued entry; drawSpriteCore pushes a copy
 * when it scales or rotates and pops it after drawing.
 */
final class TransformState
{
    static TransformState[] stack;
    /**
     * Index of the current top entry; it is 0 when nothing extra is pushed, which DrawRulesTest
     * checks.
     */
    static int stackTop;

    // Origin of scale and rotation, in screen pixels.
    float offsetX;
    float offsetY;
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    // Degrees.
    float rotation;
    // Colour components, 0 to 1.
    float alpha = 1.0f;
    float red = 1.0f;
    float green = 1.0f;
    float blue = 1.0f;
}
