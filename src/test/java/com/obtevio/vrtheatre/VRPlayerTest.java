package com.obtevio.vrtheatre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.obtevio.util.qrcode.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VRPlayerTest {

    @Test
    public void playbackEndSendsCompleteAndFinishes() {
        QKVRPlayerActivity activity = StartExample.play("Theatre", "/sdcard/movie[3D_LR_FLAT_FL].mp4", 1000);

        assertEquals("Theatre.OnPlayComplete(destroy)", StartExample.lastMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSendsReturnAndFinishes() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("movie.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        QKVRPlayerActivity activity = Robolectric.buildActivity(QKVRPlayerActivity.class,
                StartExample.startFromUnity(() -> AndroidforUnity.StartActivity("Theatre", "movie.mp4"))).setup().get();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("Theatre.OnPlayReturn(destroy)", StartExample.lastMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maxReturnsLarger() {
        assertEquals(5, AndroidforUnity.Max(5, 3));
        assertEquals(5, AndroidforUnity.Max(3, 5));
    }
}
