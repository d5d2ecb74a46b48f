/*
 * Stand-in for the Cardboard SDK's head pose, which no registry serves; the player reads nothing
 * from it.
 */
package com.google.vrtoolkit.cardboard;

public class HeadTransform {
}
