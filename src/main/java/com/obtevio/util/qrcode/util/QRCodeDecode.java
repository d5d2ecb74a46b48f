/*
 * Decodes a QR code from a one-byte-per-pixel frame. decode first checks that the frame is larger
 * than the crop rectangle. It then wraps the bytes in RGBLuminanceSource, which crops, rotates and
 * rescales them, binarises them with HybridBinarizer and runs ZXing's QRCodeReader with a UTF-8
 * hint. Callers use the shared instance from getInstance and get the text back, or an empty
 * string.
 */
package com.obtevio.util.qrcode.util;

import android.os.Environment;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.Hashtable;

public class QRCodeDecode {
	private static QRCodeDecode _decode;
	private static int index = 0;

	private QRCodeDecode() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static QRCodeDecode getInstance() {
		if (_decode == null) {
			_decode = new QRCodeDecode();
		}
		return _decode;
	}

	public String decode(byte[] srcData, int width, int height, int rect_width,
			int rect_height) {
		Log.i("Mili", "decode rect_width = " + rect_width + ", rect_height = "
				+ rect_height);
		Log.i("Mili", "decode width = " + width + ", height = " + height);
		// The crop is taken turned a quarter, rect_height wide and rect_width tall, and the frame
		// must be strictly larger both ways; a 200x200 crop of a 200x480 frame returns an empty
		// string without decoding.
		if (width > rect_height && height > rect_width) {
			Result result = null;
			String text = "";
			// 建立一个解码需要的参数
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
			// 生成图像源byte[]数据
			RGBLuminanceSource srcSource = new RGBLuminanceSource(srcData,
					width, height, rect_width, rect_height);
			// 获取二进制图片
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					srcSource));

			// 创建二维码读取器
			QRCodeReader reader = new QRCodeReader();
			try {
				// 开始解码
				result = reader.decode(binaryBitmap, hints);
				if (result != null)
					text = result.getText();
			} catch (Exception e) {
				// When no code can be read, decode throws, so text stays empty and the method
				// returns it.
				e.printStackTrace();
			}

			return text;
		} else {
			return "";
		}
	}

	class RGBLuminanceSource extends LuminanceSource {
		private final byte[] luminances;

		public RGBLuminanceSource(byte[] srcData, int width, int height,
				int rect_width, int rect_height) {
			super(rect_width, rect_height);
			luminances = new byte[rect_width * rect_height];
			// Crop a centred rectangle and rotate it while converting to luminance
			int offsetW = width/2-rect_height/2;
			int offsetH = height/2-rect_width/2;
			// Example: a 640x480 frame with a 200x200 crop gives offsets 220 and 140; source
			// column i becomes destination row i, and source row j is written from the right,
			// turning the crop a quarter turn.
			for (int i = 0; i < rect_height; i++) {  //宽
				for (int j = 0; j < rect_width; j++) { //高
					int grey = srcData[(i + offsetW)	+ (j + offsetH) * width];
					int luminance = grey & 0xff;
					if (luminance < 16) {
						luminance = 16;
					}
					if (luminance > 235) {
						luminance = 235;
					}
					// Stretches 16..235 to 0..255: 16 or lower becomes 0, and 235 or higher
					// becomes round(219 * 1.164) = 255.
					int gray = Math.round((luminance - 16) * 1.164f);
					luminances[(i+1)*rect_width - (j+1)] = (byte) gray;
				}
			}
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			if (y < 0 || y >= getHeight()) {
				throw new IllegalArgumentException(
						"Requested row is outside the image: " + y);
			}
			int width = getWidth();
			if (row == null || row.length < width) {
				row = new byte[width];
			}
			// Rows are stored back to back, so row y starts at y * width.
			System.arraycopy(luminances, y * width, row, 0, width);
			return row;
		}

		// 获取数据
		@Override
		public byte[] getMatrix() {
			// Returns the internal array itself, not a copy.
			return luminances;
		}
	}

	public static final String picFolder = new File(
			Environment.getExternalStorageDirectory() + "/Download")
			.getAbsolutePath();
}
