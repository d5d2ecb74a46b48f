/*
 * Drives QKVRPlayerActivity from the game's side with Robolectric's MediaPlayer, and checks the
 * message the game gets when playback ends, when back is pressed, and when the file cannot be
 * read.
 */
package com.obtevio.vrtheatre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.obtevio.util.qrcode.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VRPlayerTest {

    @Test
    public void playbackEndSendsCompleteAndFinishes() {
        // The play lasts 1000 ms, and StartExample idles for 100 ms and then 1100 ms, which runs
        // past the end.
        QKVRPlayerActivity activity = StartExample.play("Theatre", "/sdcard/movie[3D_LR_FLAT_FL].mp4", 1000);

        assertEquals("Theatre.OnPlayComplete(destroy)", StartExample.lastMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSendsReturnAndFinishes() {
        // A 60000 ms duration, with no time idled, keeps playback from ending before back is
        // pressed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("movie.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        QKVRPlayerActivity activity = Robolectric.buildActivity(QKVRPlayerActivity.class,
                StartExample.startFromUnity(() -> AndroidforUnity.StartActivity("Theatre", "movie.mp4"))).setup().get();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("Theatre.OnPlayReturn(destroy)", StartExample.lastMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableFileStartsNothingAndBackStillReturns() {
        // Makes setting this data source throw IOException, so no playback starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource("missing.mp4"), new IOException("no such file"));
        ActivityController<QKVRPlayerActivity> controller = Robolectric.buildActivity(QKVRPlayerActivity.class,
                StartExample.startFromUnity(() -> AndroidforUnity.StartActivity("Theatre", "missing.mp4"))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Runs pause and resume with no playback, after which back still has to answer.
        controller.pause().resume();

        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("Theatre.OnPlayReturn(destroy)", StartExample.lastMessage());
    }

    @Test
    public void maxReturnsLarger() {
        // Both argument orders are checked so that neither position wins by default.
        assertEquals(5, AndroidforUnity.Max(5, 3));
        assertEquals(5, AndroidforUnity.Max(3, 5));
    }
}
