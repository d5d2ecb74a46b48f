/*
 * Stand-in for the Cardboard SDK's eye, which no registry serves: its type (1 left, 2 right) and
 * its view matrix, which without head tracking is the identity.
 */
package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

public class Eye {
    public static class Type {
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    private final int type;
    private final float[] eyeView = new float[16];

    public Eye(int type) {
        this.type = type;
        Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }
}
