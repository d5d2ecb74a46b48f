/*
 * Start example, not a test: it plays the Unity game's part for one plug-in and prints what the
 * game would receive. Run it with the README's start commands:
 *   scan: -Dtarget=<game object> -Dqr=<text of the QR code that the camera sees>
 *   play: -Dtarget=<game object> -Dfile=<video file name, such as movie[3D_LR_FLAT_FL].mp4>
 * It also plays the device's part that Robolectric leaves to the caller: the scanner's GL surface
 * and preview frames of a QR code made with ZXing, or the player's media info and frames.
 */
package com.obtevio.util.qrcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obtevio.util.qrcode.camera.CameraInterface;
import com.obtevio.vrtheatre.QKVRPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** Unity's part: the game's activity, from which the plug-ins start theirs. */
    public static Intent startFromUnity(Runnable call) {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        call.run();
        return shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
    }

    /** The newest message that the game received. */
    public static String lastMessage() {
        List<String> messages = UnityPlayer.messages;
        return messages.get(messages.size() - 1);
    }

    /** An NV21 frame whose Y plane shows the QR code of text at its centre. */
    public static byte[] qrFrame(String text, int width, int height, int size) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - (width - size) / 2, cy = y - (height - size) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < size && cy < size && code.get(cx, cy);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    /**
     * Starts the scanner and shows its camera a QR code (none when text is null) until the game
     * gets an answer; returns the preview size that the scanner chose.
     */
    public static Camera.Size scan(String target, String text) throws Exception {
        Intent intent = startFromUnity(() -> AndroidforUnity.startQRCodeScan(target));
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // The GL thread's part: the surface is created, sized and drawn.
        activity.glSurfaceView.onSurfaceCreated(null, null);
        activity.glSurfaceView.onSurfaceChanged(null, activity.glSurfaceView.getWidth(), activity.glSurfaceView.getHeight());
        activity.glSurfaceView.onDrawFrame(null);
        Camera camera = ReflectionHelpers.getStaticField(CameraInterface.class, "mCamera");
        Camera.Size preview = camera.getParameters().getPreviewSize();
        byte[] frame = text == null ? new byte[preview.width * preview.height * 3 / 2]
                : qrFrame(text, preview.width, preview.height, 120);
        int sent = UnityPlayer.messages.size();
        for (int i = 0; i < 600 && UnityPlayer.messages.size() == sent; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.glSurfaceView.onPause();
        return preview;
    }

    /** Starts the player on file and lets the video play to its end. */
    public static QKVRPlayerActivity play(String target, String file, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1920);
            ReflectionHelpers.setField(shadow, "videoHeight", 1080);
        });
        Intent intent = startFromUnity(() -> com.obtevio.vrtheatre.AndroidforUnity.StartActivity(target, file));
        QKVRPlayerActivity activity = Robolectric.buildActivity(QKVRPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The decoder's part: a frame reaches the activity's SurfaceTexture.
        activity.onFrameAvailable((SurfaceTexture) null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 100));
        return activity;
    }

    @Test
    public void scan() throws Exception {
        scan(System.getProperty("target", "Scanner"), System.getProperty("qr", "hello"));
    }

    @Test
    public void play() {
        play(System.getProperty("target", "Theatre"), System.getProperty("file", "movie[3D_LR_FLAT_FL].mp4"), 2000);
    }
}
