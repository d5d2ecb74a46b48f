/*
 * Checks the size choice of CamParaUtil, the preview rate that CameraInterface falls back to, and
 * DisplayUtil's screen numbers. One camera is opened per test and released afterwards.
 */
package com.obtevio.util.qrcode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.hardware.Camera;

import com.obtevio.util.qrcode.camera.CameraInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraSizesTest {
    private final Camera camera = Camera.open(0);

    @After
    public void release() {
        // The third test puts this camera into CameraInterface's static field, so the field is
        // cleared before the camera is released.
        ReflectionHelpers.setStaticField(CameraInterface.class, "mCamera", null);
        camera.release();
    }

    @Test
    public void picksSmallestSizeOfRateAndWidth() {
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(1920, 1080), camera.new Size(800, 480),
                camera.new Size(1280, 720), camera.new Size(640, 360));
        CamParaUtil util = CamParaUtil.getInstance();

        // 1920x1080 fits, and 1280x720 fits and is narrower. 800x480 is 1.67, more than 0.03 from
        // 1.78, and 640x360 is under 800 wide, so index 2 is chosen.
        assertEquals(2, util.GetPropSize(sizes, 1.78f, 800));
        assertSame(sizes.get(2), util.getPropPreviewSize(sizes, 1.78f, 800));
        // At 1.67 only 800/480 = 1.667 is within 0.03, because 1920/1080 = 1.78 is off by 0.11.
        assertSame(sizes.get(1), util.getPropPictureSize(sizes, 1.67f, 800));
    }

    @Test
    public void fallsBackToSupportedSizeWhenNoneFits() {
        List<Camera.Size> sizes = Arrays.asList(camera.new Size(640, 480), camera.new Size(1280, 720));
        CamParaUtil util = CamParaUtil.getInstance();

        // 1280 is under 1600 and 640/480 is 1.33, so nothing fits and the fallback takes the first
        // entry.
        assertEquals(-1, util.GetPropSize(sizes, 1.78f, 1600));
        assertSame(sizes.get(0), util.getPropPreviewSize(sizes, 1.78f, 1600));
    }

    @Test
    public void rateFallsBackUnlessPreviewAndPictureSizesFit() {
        ReflectionHelpers.setStaticField(CameraInterface.class, "mCamera", camera);
        Camera.Parameters params = camera.getParameters();
        // Leaves 1920x1080 as the only picture size, while the preview sizes stay the camera's
        // defaults.
        params.set("picture-size-values", "1920x1080");
        camera.setParameters(params);
        assertEquals(1.67f, CameraInterface.getInstance().getFitnessPreviewRate(1.78f), 0f);

        shadowOf(params).addSupportedPreviewSize(1280, 720);
        camera.setParameters(params);
        // Once a 1280x720 preview is added, both lists hold a 1.78 size and the wanted rate is
        // kept.
        assertEquals(1.78f, CameraInterface.getInstance().getFitnessPreviewRate(1.78f), 0f);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenSizeAndRate() {
        assertEquals(new Point(1080, 1920), DisplayUtil.getScreenMetrics(RuntimeEnvironment.getApplication()));
        // 1920/1080 = 1.777, within 0.01 of 1.78.
        assertEquals(1.78f, DisplayUtil.getScreenRate(RuntimeEnvironment.getApplication()), 0.01f);
    }
}
