/*
 * Screen size helpers for CameraActivity: the screen's width and height in pixels, and its height
 * over its width, so a portrait 1080x1920 screen gives 1.78.
 */
package com.obtevio.util.qrcode.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static float getScreenRate(Context context) {
		Point p = getScreenMetrics(context);
		return (float) p.y / p.x;
	}
}
