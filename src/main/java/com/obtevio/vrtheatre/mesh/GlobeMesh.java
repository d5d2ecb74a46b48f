/*
 * Builds a sphere of radius globeRadius as 39 rings of 65 vertices, s following longitude and v
 * following latitude, then joins neighbouring rings with two triangles per cell and passes the
 * arrays to create.
 */
package com.obtevio.vrtheatre.mesh;

import com.obtevio.vrtheatre.gl.Mesh;

public class GlobeMesh extends Mesh {
	public GlobeMesh(float globeRadius) {
		
		int topPoles = 3, bottomPoles = 3, equatrialPoles = 32, circumferencialPoles = 64;
		int latitudePoles = topPoles + bottomPoles + equatrialPoles;
		int longitudePoles = circumferencialPoles + 1;
		// 39 rows times 65 columns gives 2535 vertices, well inside the short index range.
		int nvertices = (latitudePoles + 1) * longitudePoles;
		final int VERTEX_ARITY = 3;
		final int TEXCOORD_ARITY = 2;
		float[] vertices = new float[nvertices * VERTEX_ARITY];
		float[] texcoords = new float[nvertices * TEXCOORD_ARITY];
		for (int j = 0; j <= latitudePoles; ++j) {
			// rows near the poles are spaced a quarter of a regular row apart
			float latitudeAngle;
			if (j <= topPoles) {
				latitudeAngle = j / 4.0f;
				latitudeAngle /= equatrialPoles;
			} else if (j >= topPoles + equatrialPoles) {
				// For j = 35 this yields 31.25 and for j = 38 exactly 32, so t0 runs from 0 at the
				// bottom pole to 1 at the top.
				latitudeAngle = equatrialPoles - 1 + (j - topPoles - equatrialPoles + 1) / 4.0f;
				latitudeAngle /= equatrialPoles;
			} else {
				latitudeAngle = j - topPoles;
				latitudeAngle /= equatrialPoles;
			}

			float t0 = latitudeAngle;
			// Maps t0 from 0..1 to -π/2..π/2; the sine gives the height stored as y, the cosine
			// scales the ring radius.
			latitudeAngle = (float)((latitudeAngle - 0.5f) * Math.PI);
			float z0 = (float) (globeRadius * Math.sin(latitudeAngle));
			float zr0 = (float) Math.cos(latitudeAngle);

			for (int i = 0; i <= circumferencialPoles; ++i) {
				float s = (float) i / circumferencialPoles;
				int position = j * longitudePoles + i;
				// The quarter-turn offset starts each ring at angle π/2, so i = 0 sits at x = 0, z
				// = globeRadius·zr0.
				float longitudeAngle = (float)((0.25f + s) * Math.PI * 2);
				// The closing column repeats the row's first vertex so that s = 1 and s = 0 sit on
				// separate vertices at the texture seam.
				if (i == circumferencialPoles) {
					vertices[position * VERTEX_ARITY + 0] = vertices[j * VERTEX_ARITY * longitudePoles + 0];
					vertices[position * VERTEX_ARITY + 1] = vertices[j * VERTEX_ARITY * longitudePoles + 1];
					vertices[position * VERTEX_ARITY + 2] = vertices[j * VERTEX_ARITY * longitudePoles + 2];

				} else {
					vertices[position * VERTEX_ARITY + 0] = (float)(globeRadius * Math.cos(longitudeAngle) * zr0);
					vertices[position * VERTEX_ARITY + 1] = z0;
					vertices[position * VERTEX_ARITY + 2] = (float)(globeRadius * Math.sin(longitudeAngle) * zr0);
				}
				// Pole rows collapse to one point, so each vertex there samples the middle of the
				// texture width.
				if (j == 0 || j == latitudePoles) {
					s = 0.5f;
				}
				texcoords[position * TEXCOORD_ARITY + 0] = s;
				texcoords[position * TEXCOORD_ARITY + 1] = 1 - t0;
			}
		}

		// quads per latitude line * vertical sections * 2 (two triangles per quad)
		// * 3 (vertices per index combo)
		int indicesPerAttributeCombo = (circumferencialPoles * latitudePoles) * 2 * 3;
		short[] indices = new short[indicesPerAttributeCombo];
		int idx = 0;
		for (short lon = 0; lon < circumferencialPoles; ++lon) {
			for (short lat = 0; lat < latitudePoles; ++lat) {
				// lon + 1 reaches 64 on the last column, which is the seam copy, so no wrap-around
				// is needed.
				indices[idx + 0] = (short) (lat * longitudePoles + lon);
				indices[idx + 1] = (short) (lat * longitudePoles + lon + 1);
				indices[idx + 2] = (short) ((lat + 1) * longitudePoles + lon);

				indices[idx + 3] = (short) ((lat + 1) * longitudePoles + lon);
				indices[idx + 4] = (short) (lat * longitudePoles + lon + 1);
				indices[idx + 5] = (short) ((lat + 1) * longitudePoles + lon + 1);
				idx += 6;
			}
		}

		create(vertices, texcoords, indices);
	}
}
