/*
 * Wraps an OpenGL ES framebuffer whose color output goes to a Texture it creates at the given
 * size, so drawing goes into that texture. use binds the framebuffer, sets the viewport and
 * attaches the texture on every call, and unuse returns to the default framebuffer. release frees
 * both the texture and the framebuffer, and every call needs a current GL context.
 */
package com.obtevio.vrtheatre.gl;

import android.opengl.GLES20;

import java.nio.IntBuffer;

public class FBO {
    private int fboId;
    private Texture texture;

    public int getFboId() {
        return fboId;
    }

    public Texture getTexture() {
        return texture;
    }

    public FBO(int width, int height) {
        int[] ids = new int[1];
        IntBuffer buffer = IntBuffer.wrap(ids);
        GLES20.glGenFramebuffers(ids.length, buffer);
        fboId = ids[0];
        texture = new Texture(width, height);
    }

    public boolean use() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        GLES20.glViewport(0, 0, texture.getWidth(), texture.getHeight());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture.getTextureId(), 0);
        return GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    public void unuse() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        texture.release();
        int[] ids = new int[]{fboId};
        GLES20.glDeleteFramebuffers(1, ids, 0);
    }
}
