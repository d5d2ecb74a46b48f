/*
 * Chooses camera preview and picture sizes for CameraInterface and logs what the camera supports.
 * A size fits when it is at least minWidth wide and its width over height is within 0.03 of the
 * wanted rate; of the fitting sizes the smallest is taken.
 */
package com.obtevio.util.qrcode.util;

import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;

import java.util.List;

public class CamParaUtil {
	private static final String TAG = "Mili";
	private static final float RATE_TOLERANCE = 0.03f;
	private static CamParaUtil myCamPara = null;

	private CamParaUtil() {
	}

	public static synchronized CamParaUtil getInstance() {
		if (myCamPara == null) {
			myCamPara = new CamParaUtil();
		}
		return myCamPara;
	}

	/**
	 * Index of the smallest fitting size in list, or -1 when none fits.
	 */
	public int GetPropSize(List<Size> list, float rate, int minWidth) {
		int found = -1;
		for (int i = 0; i < list.size(); i++) {
			Size s = list.get(i);
			if (s.width >= minWidth && equalRate(s, rate)
					&& (found < 0 || s.width < list.get(found).width)) {
				found = i;
			}
		}
		return found;
	}

	public Size getPropPreviewSize(List<Size> list, float rate, int minWidth) {
		return getPropSize("PreviewSize", list, rate, minWidth);
	}

	public Size getPropPictureSize(List<Size> list, float rate, int minWidth) {
		return getPropSize("PictureSize", list, rate, minWidth);
	}

	/**
	 * The smallest fitting size, or the first size that the camera supports when none fits.
	 */
	private Size getPropSize(String name, List<Size> list, float rate, int minWidth) {
		int i = GetPropSize(list, rate, minWidth);
		Size s = list.get(i < 0 ? 0 : i);
		Log.i(TAG, name + " : w = " + s.width + "h = " + s.height);
		return s;
	}

	private boolean equalRate(Size s, float rate) {
		float r = (float) s.width / s.height;
		return Math.abs(r - rate) <= RATE_TOLERANCE;
	}

	public void printSupportPreviewSize(Camera.Parameters params) {
		for (Size size : params.getSupportedPreviewSizes()) {
			Log.i(TAG, "previewSizes:width = " + size.width + " height = " + size.height);
		}
	}

	public void printSupportPictureSize(Camera.Parameters params) {
		for (Size size : params.getSupportedPictureSizes()) {
			Log.i(TAG, "pictureSizes:width = " + size.width + " height = " + size.height);
		}
	}

	public void printSupportFocusMode(Camera.Parameters params) {
		for (String mode : params.getSupportedFocusModes()) {
			Log.i(TAG, "focusModes--" + mode);
		}
	}
}
