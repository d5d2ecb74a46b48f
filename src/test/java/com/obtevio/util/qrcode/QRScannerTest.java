/*
 * Runs the QR scanner as the game would. StartExample.scan starts CameraActivity from a plain
 * activity, drives its GL surface and feeds camera frames until a message arrives, and each test
 * then checks the newest message. The first test sets the sizes on camera 0 beforehand and relies
 * on them reaching the camera that the scanner opens.
 */
package com.obtevio.util.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.KeyEvent;

import com.obtevio.util.qrcode.camera.CameraInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRScannerTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void scanSendsCodeTextAndReleasesCameraOnPause() throws Exception {
        // A 1080x1920 screen, and a camera with a 16:9 preview and picture size at least 800 wide.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).addSupportedPreviewSize(1280, 720);
        // Appends 1920x1080 to the comma-separated picture size list and keeps the sizes already
        // in it.
        params.set("picture-size-values", params.get("picture-size-values") + ",1920x1080");
        camera.setParameters(params);
        camera.release();

        Camera.Size preview = StartExample.scan("Game", "hello");

        assertEquals("Game.OnQRCode(hello)", StartExample.lastMessage());
        // 1280/720 is 1.78, which matches the 1920/1080 of this screen.
        assertEquals(1280, preview.width);
        // scan ends with onPause, which stops the camera, so the static field is empty again.
        assertNull(ReflectionHelpers.getStaticField(CameraInterface.class, "mCamera"));
    }

    @Test
    public void scanWithoutCodeSendsEmptyTextAfterLastPass() throws Exception {
        // A null text yields an all-zero frame that holds no code, and scan feeds it until the
        // game gets the empty answer.
        StartExample.scan("Game", null);

        assertEquals("Game.OnQRCode()", StartExample.lastMessage());
    }

    @Test
    public void backSendsReturnAndFinishes() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                StartExample.startFromUnity(() -> AndroidforUnity.startQRCodeScan("Game"))).setup().get();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("Game.OnQRCodeReturn()", StartExample.lastMessage());
        assertTrue(activity.isFinishing());
    }
}
