/*
 * Builds a quad with half-extents width and height, shifted by the offsets and set at z =
 * -distance, as two triangles sharing corners 0 and 2.
 */
package com.obtevio.vrtheatre.mesh;

import com.obtevio.vrtheatre.gl.Mesh;

public class FlatMesh extends Mesh {

	public FlatMesh(float width, float height, float distance,float xOffset,float yOffset) {
		
		
		float[] vertices = {
				-1f*width+xOffset, 	1f*height+yOffset, 	-distance, 
				-1f*width+xOffset, 	-1f*height+yOffset, -distance, 
				1f*width+xOffset,   -1f*height+yOffset, -distance, 
				1f*width+xOffset, 	1f*height+yOffset, 	-distance,
			};
		
		// Texture v grows downward: the top-left corner maps to (0, 0), the reverse of CopyMesh.
		float[] texcoords = {
				0.f, 0.f,
				0.f, 1.f,
				1.f, 1.f,
				1.f, 0.f,
			};
		
		short[] indices = new short[6];
        int vi = 0;
        indices[vi++] = 0; indices[vi++] = 1; indices[vi++] = 2;
        indices[vi++] = 0; indices[vi++] = 2; indices[vi++] = 3;

        create(vertices, texcoords, indices);
	}
}
