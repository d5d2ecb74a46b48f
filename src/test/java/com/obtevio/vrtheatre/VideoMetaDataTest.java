/*
 * Checks what VideoMetaData.parse reads from a file name's bracket tag, and the defaults it keeps
 * without one.
 */
package com.obtevio.vrtheatre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VideoMetaDataTest {

    @Test
    public void tagged3DSideBySide() {
        // The directory also holds brackets, and the expected values come from the tag in the file
        // name.
        VideoMetaData data = VideoMetaData.parse("/sdcard/[old]/movie[3D_LR_FLAT_FL].mp4");

        assertEquals(VideoMetaData.VIDEO_TYPE.VIDEO_TYPE_3D, data.getVideoType());
        assertEquals(VideoMetaData.LAYOUT_TYPE.LAYOUT_TYPE_FLAT, data.getLayoutType());
        assertSame(VideoMetaData.TEXM_LEFT, data.getTexm(0));
        assertSame(VideoMetaData.TEXM_RIGHT, data.getTexm(1));
        // Row-major, as onDrawEye uploads it: the right eye samples x from 0.5 to 1.
        float[] right = data.getTexm(1);
        // In row-major order, index 3 is the x offset and index 0 the x scale, so x runs from 0.5
        // to 0.5 + 0.5 = 1.
        assertEquals(0.5f, right[3], 0f);
        assertEquals(1f, right[0] + right[3], 0f);
        assertEquals(0.5f, data.getWidthAspectRatio(), 0f);
        assertEquals(1f, data.getHeightAspectRatio(), 0f);
        assertFalse(data.isCrossFrame());
    }

    @Test
    public void untaggedKeepsVRTopBottomDefaults() {
        VideoMetaData data = VideoMetaData.parse("/sdcard/movie.mp4");

        // With no tag the defaults are VR, sphere layout, top and bottom halves, and a FOV of 90.
        assertEquals(VideoMetaData.VIDEO_TYPE.VIDEO_TYPE_VR, data.getVideoType());
        assertEquals(VideoMetaData.LAYOUT_TYPE.LAYOUT_TYPE_SHPERE, data.getLayoutType());
        assertSame(VideoMetaData.TEXM_TOP, data.getTexm(0));
        assertSame(VideoMetaData.TEXM_BOTTOM, data.getTexm(1));
        assertEquals(1f, data.getWidthAspectRatio(), 0f);
        assertEquals(0.5f, data.getHeightAspectRatio(), 0f);
        assertEquals(90, data.getFOV());
    }

    @Test
    public void vrTagReadsFovAndCrossFrameUsesFullTexture() {
        // The tag's last field 180 is read as the FOV, and the layout is still sphere although the
        // tag says FLAT.
        VideoMetaData data = VideoMetaData.parse("movie[VR_FB_FLAT_180].mp4");

        assertEquals(180, data.getFOV());
        assertEquals(VideoMetaData.LAYOUT_TYPE.LAYOUT_TYPE_SHPERE, data.getLayoutType());
        assertTrue(data.isCrossFrame());
        assertSame(VideoMetaData.TEXM_FULL, data.getTexm(1));
    }
}
