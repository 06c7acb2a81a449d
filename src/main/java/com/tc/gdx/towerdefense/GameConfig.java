/*
 * Holds one static option value shared across the program, with no logic.
 */
package com.tc.gdx.towerdefense;

/**
 * Option set by scene script opcode 9.
 */
final class GameConfig
{
    static int option;
}
