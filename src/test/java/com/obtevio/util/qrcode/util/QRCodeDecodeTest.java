/*
 * Feeds QRCodeDecode frames made by StartExample.qrFrame, with the frame size and a 200x200
 * rectangle, and checks the decoded text.
 */
package com.obtevio.util.qrcode.util;

import static org.junit.Assert.assertEquals;

import com.obtevio.util.qrcode.StartExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeDecodeTest {
    private final QRCodeDecode decoder = QRCodeDecode.getInstance();

    @Test
    public void decodesCodeInCentreOfFrame() throws Exception {
        // The text has a non-ASCII letter, so its round trip checks the UTF-8 character set used
        // when encoding.
        byte[] frame = StartExample.qrFrame("héllo 42", 640, 480, 150);

        assertEquals("héllo 42", decoder.decode(frame, 640, 480, 200, 200));
    }

    @Test
    public void decodesCameraGreysWhoseWhiteIsAbove235() throws Exception {
        byte[] frame = StartExample.qrFrame("hello", 640, 480, 150);
        for (int i = 0; i < 640 * 480; i++) {
            // Narrows the greys to 40 and 245 in place of 0 and 255.
            frame[i] = (byte) (frame[i] == 0 ? 40 : 245);
        }

        assertEquals("hello", decoder.decode(frame, 640, 480, 200, 200));
    }

    @Test
    public void emptyWithoutCodeOrWhenFrameIsNotLargerThanRect() throws Exception {
        assertEquals("", decoder.decode(new byte[640 * 480 * 3 / 2], 640, 480, 200, 200));
        byte[] frame = StartExample.qrFrame("hello", 200, 480, 150);
        // Here the frame is exactly as wide as the rectangle, and the expected result is empty
        // text.
        assertEquals("", decoder.decode(frame, 200, 480, 200, 200));
    }
}
