/*
 * Caches the locations that Program reports for the aPosition and aTexCoord attributes and the
 * sampler, matrix and color uniforms; the attribute pair is what Mesh's draw methods take.
 */
package com.obtevio.vrtheatre.gl;

public class ProgramParam {
    public int aPosition;
    public int aTexCoord;
    public int uSampler;
    public int uMvpm;
    public int uTexm;
    public int uColor;

    public ProgramParam(Program program) {
        aPosition = program.getAttribLocation("aPosition");
        aTexCoord = program.getAttribLocation("aTexCoord");
        uSampler = program.getUniformLocation("uSampler");
        uMvpm = program.getUniformLocation("uMvpm");
        uTexm = program.getUniformLocation("uTexm");
        uColor = program.getUniformLocation("uColor");
    }
}
