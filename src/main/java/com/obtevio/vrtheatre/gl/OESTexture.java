/*
 * An external (OES) texture, filled by a SurfaceTexture made on its id, so by MediaPlayer through
 * that SurfaceTexture's Surface. bind makes a texture unit active, binds the texture to it and
 * points the sampler uniform at that unit; unbind clears the unit again, and release deletes it.
 */
package com.obtevio.vrtheatre.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

public class OESTexture {
    private int textureId;

    public int getTextureId() {
        return textureId;
    }

    public OESTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /** unit is a GL_TEXTUREn constant; the sampler gets its index n. */
    public void bind(int unit, int uSampler) {
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(uSampler, unit - GLES20.GL_TEXTURE0);
    }

    public void unbind(int unit) {
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    public void release() {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
