/*
 * Stand-in for the Cardboard SDK's viewport, which no registry serves; the player reads nothing
 * from it.
 */
package com.google.vrtoolkit.cardboard;

public class Viewport {
}
