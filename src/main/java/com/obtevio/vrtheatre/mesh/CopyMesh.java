/*
 * Builds one textured quad in the plane z = zOffset, corners at the offsets ± scale, split into
 * two triangles and passed to create.
 */
package com.obtevio.vrtheatre.mesh;

import com.obtevio.vrtheatre.gl.Mesh;

public class CopyMesh extends Mesh {
	
	public CopyMesh() {
		// Gives the quad spanning -1 to 1 on x and y at z = 0.
		transform(1,0,0,0);
	}
	public CopyMesh(int scale,float xOffset,float yOffset,float zOffset) {
		transform(scale,xOffset,yOffset,zOffset);
	}

	private void transform(int scale,float xOffset,float yOffset,float zOffset) {
		float[] vertices = {
				-1f*scale+xOffset,1f*scale+yOffset,zOffset, 
				-1f*scale+xOffset, -1f*scale+yOffset, zOffset, 
				1f*scale+xOffset, -1f*scale+yOffset,zOffset, 
				1f*scale+xOffset, 1f*scale+yOffset, zOffset,
				};
		
		
		// Texture v rises with y here: the bottom-left corner takes (0, 0).
		float[] texcoords = {
			0f, 1f,
			0f, 0f, 
			1f,  0f, 
			1f,  1f,
			};

		short[] indices = new short[6];
        int vi = 0;
        indices[vi++] = 0; indices[vi++] = 1; indices[vi++] = 2;
        indices[vi++] = 0; indices[vi++] = 2; indices[vi++] = 3;

        create(vertices, texcoords, indices);
	}

}
