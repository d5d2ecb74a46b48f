/*
 * Holds a triangle mesh of 3-float positions, 2-float texture coordinates and 16-bit indices in
 * direct buffers, and draws it with GLES20. There are two drawing paths. init copies the three
 * buffers into GPU buffer objects once and draw then reads from those, while drawOnce passes the
 * client-side buffers on every call and needs no init.
 */
package com.obtevio.vrtheatre.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Mesh {
    private FloatBuffer verticesBuffer;
    private FloatBuffer texcoordBuffer;
    private ShortBuffer indiceBuffer;
    int nIndices;

    /**
     * GL reads client arrays from native memory, so the buffer is direct and in native byte order.
     * Rewinding to position 0 makes GL read from the first element.
     */
    private static FloatBuffer glToFloatBuffer(float[] array) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = byteBuffer.asFloatBuffer();
        buffer.put(array);
        buffer.position(0);
        return buffer;
    }

    private static ShortBuffer glToShortBuffer(short[] array) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer buffer = byteBuffer.asShortBuffer();
        buffer.put(array);
        buffer.position(0);
        return buffer;
    }

    public Mesh() {
    }

    /**
     * A null array leaves the matching buffer as it was, and nIndices changes only when indices
     * are given.
     */
    public void create(float[] verticesData, float[] texcoordData, short[] indicesData) {
        if (verticesData != null) {
            verticesBuffer = glToFloatBuffer(verticesData);
        }
        if (texcoordData != null) {
            texcoordBuffer = glToFloatBuffer(texcoordData);
        }
        if (indicesData != null) {
            indiceBuffer = glToShortBuffer(indicesData);
            nIndices = indicesData.length;
        }
    }

    public Mesh(float[] verticesData, float[] texcoordData, short[] indicesData) {
        create(verticesData, texcoordData, indicesData);
    }

    private int[] vboId;

    /**
     * Needs all three buffers to be set, since capacity is read from each, and sizes are in bytes:
     * 4 per float and 2 per short. It must run before draw, which uses vboId.
     */
    public void init() {
        vboId = new int[3];
        GLES20.glGenBuffers(3, vboId, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, verticesBuffer.capacity() * 4, verticesBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, texcoordBuffer.capacity() * 4, texcoordBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vboId[2]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indiceBuffer.capacity() * 2, indiceBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    public void release() {
        if (vboId != null) {
            GLES20.glDeleteBuffers(3, vboId, 0);
        }
    }

    public void draw(int aPosition, int aTexCoord) {
        // Unbinding right after glVertexAttribPointer works because the pointer records the buffer
        // bound at that moment. The offsets of 0 point into that buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId[0]);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboId[1]);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vboId[2]);
        // Every three indices form one triangle, and since indices are unsigned shorts, at most
        // 65536 vertices can be addressed.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, nIndices, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
    }

    public void drawOnce(int aPosition, int aTexCoord) {
        // Attributes with a negative location or no data are skipped, and the draw call is skipped
        // when there are no indices. The same checks decide which attributes are disabled
        // afterwards.
        if (verticesBuffer != null && aPosition >= 0) {
            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, verticesBuffer);
        }
        if (texcoordBuffer != null && aTexCoord >= 0) {
            GLES20.glEnableVertexAttribArray(aTexCoord);
            GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texcoordBuffer);
        }
        if (nIndices > 0) {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, nIndices, GLES20.GL_UNSIGNED_SHORT, indiceBuffer);
        }
        if (verticesBuffer != null && aPosition >= 0) {
            GLES20.glDisableVertexAttribArray(aPosition);
        }
        if (texcoordBuffer != null && aTexCoord >= 0) {
            GLES20.glDisableVertexAttribArray(aTexCoord);
        }
    }

}
