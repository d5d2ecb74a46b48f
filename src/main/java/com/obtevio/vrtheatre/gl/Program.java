/*
 * An OpenGL ES 2 program linked from a vertex and a fragment shader. A compile or link error is
 * logged. use and unuse make it current or not, the location getters are what ProgramParam reads,
 * and release deletes it; every call needs a current GL context.
 */
package com.obtevio.vrtheatre.gl;

import android.opengl.GLES20;
import android.util.Log;

public class Program {
    private static final String TAG = "VR-Program";
    private int programId;

    public Program(String vertexShader, String fragmentShader) {
        int vs = compile(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vs);
        GLES20.glAttachShader(programId, fs);
        GLES20.glLinkProgram(programId);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(programId));
        }
        // The linked program keeps the shaders' code, so the shader objects can go.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    public void unuse() {
        GLES20.glUseProgram(0);
    }

    public int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(programId, name);
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public void release() {
        GLES20.glDeleteProgram(programId);
    }
}
