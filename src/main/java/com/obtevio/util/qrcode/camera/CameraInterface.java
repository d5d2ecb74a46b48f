/*
 * Owns one shared android.hardware.Camera and runs QR scanning on it. doOpenCamera opens the
 * camera and starts a QRCodeScan thread; doStartPreview binds a SurfaceHolder or SurfaceTexture,
 * and initCamera then picks preview and picture sizes through CamParaUtil, sets focus and
 * rotation, and starts the preview; doStopCamera stops the thread and releases the camera. The
 * thread repeatedly requests one preview frame, decodes it with QRCodeDecode, and posts the text
 * to the static Handler. setContext, setHandler and setDecodeRectSize must be called before a
 * result or a decode needs them.
 */
package com.obtevio.util.qrcode.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;

import com.obtevio.util.qrcode.util.CamParaUtil;
import com.obtevio.util.qrcode.util.QRCodeDecode;

import java.io.IOException;
import java.util.List;

public class CameraInterface
{
	private static final String TAG = "Mili";
	/**
	 * Static, so the scan thread's frame callback and every instance method share it; null before
	 * doOpenCamera and after doStopCamera.
	 */
	private static Camera mCamera;
	private Camera.Parameters mParams;
	private boolean isPreviewing = false;
	/**
	 * -1 means unset; doStopCamera resets it, and initCamera stores the rate it actually used.
	 */
	private float mPreviwRate = -1f;
	private static CameraInterface mCameraInterface;
	
	public interface CamOpenOverCallback
	{
		public void cameraHasOpened();
	}
	private CameraInterface()
	{
		
	}
	public void setPreviewRate(float rate)
	{
		this.mPreviwRate = rate;
	}
	public static synchronized CameraInterface getInstance()
	{
		if (mCameraInterface == null)
		{
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}
	
	private QRCodeScan scanTh;
	/**
	 * Shared by all scan threads: run clears it on start and sets it on exit, and setStop sets it
	 * to end the loop.
	 */
	private static boolean stop = false;
	private static Context mContext = null;
	private static Handler mHandler = null;
	class QRCodeScan extends Thread {

		private Camera c = null; 
		String qrMessage = "";
		int index = 0;
		public QRCodeScan(Camera camera) {
			c = camera;
		}
		public void setStop(){
			stop = true;
		}
		public void run() {

			stop = false;

			int statusFlag = 0;

			while(!stop) {
				Log.v(TAG, "QRCodeScan.run...");
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// A one-shot callback receives only the next preview frame, so it is registered
				// again on every pass; the callback decodes the frame, and its text is seen by the
				// check below on this or a later pass.
				c.setOneShotPreviewCallback(new Camera.PreviewCallback() {
					private int width = 0;
					private int height = 0;
					@Override
					public void onPreviewFrame(byte[] data, Camera camera) {
						Log.v("QRCodeScanThread", "setOneShotPreviewCallback.onPreviewFrame");
						width = mCamera.getParameters().getPreviewSize().width;
						height = mCamera.getParameters().getPreviewSize().height;

						qrMessage = QRCodeDecode.getInstance().decode(data, width, height, DST_RECT_WIDTH, DST_RECT_HEIGHT);
						Log.i(TAG,"qrMessage : " + qrMessage);
					}
				});


				// Without text, index counts passes and the loop still ends on the 67th, about 67
				// × 300 ms ≈ 20 s, posting an empty string; with text, the short-circuit skips the
				// increment.
				if((qrMessage.trim().length() > 0 ) || (++index % 67 == 0)){
					Log.v(TAG, "qrMessage : " + qrMessage);
					// 静音模式下震动，否则播放提示音
					AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
					// Silent mode vibrates once for 400 ms with no delay (repeat -1 means no
					// repeat); any other mode plays a 200 ms pip on the alarm stream at full
					// volume.
					if(mAudioManager.getRingerMode()== AudioManager.RINGER_MODE_SILENT)
					{
						statusFlag = 1;
					}
					if(statusFlag == 1)
					{
						Vibrator vibrator =(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
						long[] pattern = {0,400};
						vibrator.vibrate(pattern,-1);
					}
					else
					{
						ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
						toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 200);
					}

					Message message = new Message();
					message.what = 1;
					message.obj = qrMessage.trim();
					mHandler.sendMessage(message);
					// The thread ends after one result; a new scan needs another doOpenCamera.
					break;
				}
			}

			stop = true;
		}
	}
	public static void setContext(Context context)
	{
		mContext = context;
	}
	public void doOpenCamera(CamOpenOverCallback callback)
	{
		Log.i(TAG, "Camera open....");
		
		try{
			mCamera = Camera.open();
		}catch(Exception e){
			mCamera = Camera.open(0);
			Log.d(TAG, e.getMessage() ,e);
		}

		scanTh = new QRCodeScan(mCamera);
		scanTh.start();
		
		Log.i(TAG, "Camera open over....");
	}
	/**
	 * 使用SurfaceHodler预览
	 * @param holder
	 */
	public void doStartPreview(SurfaceHolder holder)
	{
		Log.i(TAG, "doStartPreview SurfaceHolder...");
		// When already previewing, this only stops the preview and returns, without binding the
		// new holder or changing isPreviewing.
		if(isPreviewing)
		{
			mCamera.stopPreview();
			return;
		}
		if(mCamera != null)
		{
			try
			{
				mCamera.setPreviewDisplay(holder);
			} catch (IOException e)
			{
				Log.d(TAG, e.getMessage(), e);
			}
			initCamera(mPreviwRate);
		}
	}
	/**
	 * 使用SurfaceTexture预览
	 * @param surface
	 */
	public void doStartPreview(SurfaceTexture surface)
	{
		Log.i(TAG, "doStartPreview SurfaceTexture...");
		if(isPreviewing)
		{
			mCamera.stopPreview();
			return;
		}
		if(mCamera != null)
		{
			try
			{
				mCamera.setPreviewTexture(surface);
			} catch (IOException e)
			{
				Log.d(TAG, e.getMessage(), e);
			}
			initCamera(mPreviwRate);
		}
	}
	/**
	 * 停止预览，释放Camera
	 */
	public void doStopCamera()
	{
		Log.i(TAG, "doStopCamera...");
		if(null != mCamera)
		{
			if(null != scanTh){
				Log.i(TAG, "StopScanThread...");
				// Waits at most 310 ms, just over one 300 ms sleep, for the thread to leave its
				// loop; an interrupt ends the wait early.
				scanTh.setStop();
				try {
					scanTh.join(310);
				} catch (InterruptedException e) {
				}
			}
			
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			isPreviewing = false;
			mPreviwRate = -1f;
			mCamera.release();
			mCamera = null;
		}
	}
	private int DST_RECT_WIDTH;
	private int DST_RECT_HEIGHT;
	public Point doGetPrictureSize() {
		Camera.Size s = mCamera.getParameters().getPictureSize();
		
		return new Point(s.width, s.height);
	}
	public void setDecodeRectSize(Point p) {
		DST_RECT_WIDTH = p.x;
		DST_RECT_HEIGHT = p.y;
	}
	public boolean isPreviewing() {
		return isPreviewing;
	}
	public Bitmap rawByteArray2RGBABitmap2(byte[] data, int width, int height, Bitmap bmp) {

		// Crops a block DST_RECT_HEIGHT wide and DST_RECT_WIDTH tall, centred in the Y plane, and
		// rotates it 90 degrees clockwise into a gray bitmap; chroma is not read. Example: a
		// 1280x720 frame with a 400x300 rectangle starts at column 640-150 = 490, row 360-200 =
		// 160.
		int ww = width/2 - DST_RECT_HEIGHT / 2;
		int hh = height/2 - DST_RECT_WIDTH / 2;

		int frameSize = DST_RECT_WIDTH * DST_RECT_HEIGHT;
		int[] rgba = new int[frameSize];

		try {
			for (int i = 0; i < DST_RECT_HEIGHT; i++)
				for (int j = 0; j < DST_RECT_WIDTH; j++) {
					int y = (0xff & data[(hh+j) * width + (ww+i)]);
					
					if (y < 16) y = 16; else if (y > 235) y = 235;
					
					int r = Math.round(1.164f * (y - 16));

					// Source row hh+j, column ww+i lands at output row i, column
					// DST_RECT_WIDTH-1-j; an exception stops the filling and leaves the remaining
					// pixels zero.
					rgba[(i+1) * DST_RECT_WIDTH - (j+1)] = 0xff000000 + (r << 16) + (r << 8) + r;

				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bitmap bmp1 = Bitmap.createBitmap(DST_RECT_WIDTH,DST_RECT_HEIGHT,
				Bitmap.Config.ARGB_8888);
		bmp1.setPixels(rgba, 0 , DST_RECT_WIDTH, 0, 0,
				DST_RECT_WIDTH, DST_RECT_HEIGHT);
		return bmp1;   
	}
	public Bitmap rawByteArray2RGBABitmap2(byte[] data, int width, int height) {

		int frameSize = width * height;
		int[] rgba = new int[frameSize];

		for (int i = 0; i < height; i++)
			for (int j = 0; j < width; j++) {
				int y = (0xff & data[i * width + j]);
				// Each 2x2 pixel block shares one byte pair in the chroma plane after the Y plane,
				// at row i/2 and even column j&~1; for i=5, j=7 that is row 2, column 6. data must
				// hold width*height*3/2 bytes.
				int u = (0xff & data[i / 2 * width + frameSize + (j & ~1) + 0]);
				int v = (0xff & data[i / 2 * width + frameSize + (j & ~1) + 1]);
				if (y < 16) y = 16;
				
				// BT.601 limited-range conversion, after which each channel is clamped to 0..255.
				int r = Math.round(1.164f * (y - 16) + 1.596f * (v - 128));
				int g = Math.round(1.164f * (y - 16) - 0.813f * (v - 128) - 0.391f * (u - 128));
				int b = Math.round(1.164f * (y - 16) + 2.018f * (u - 128));

				if (r < 0) r = 0; else if (r > 255) r = 255;
				if (g < 0) g = 0; else if (g > 255) g = 255;
				if (b < 0) b = 0; else if (b > 255) b = 255;

				rgba[i * width + j] = 0xff000000 + (b << 16) + (g << 8) + r;

			}

		Bitmap bmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		bmp.setPixels(rgba, 0 , width, 0, 0, width, height);
		return bmp;   	
	}
	
	/**
	 * 获取合适的预览比例，特定机型或找不到支持的尺寸时使用1.67
	 * @param ft
	 * @return
	 */
	public float getFitnessPreviewRate(float ft)
	{
		Log.d(TAG, "getFitnessPreviewRate Start...");
	
		float rate = ft;
		// This device model always gets 1.67; Build.MODEL is upper-cased first, so letter case
		// does not matter.
		if("PLK-AL10".equals(Build.MODEL.toUpperCase())){
			Log.i(TAG,"set rate = 1.67f");
			rate=1.67f;
		}else if(mCamera!=null){
			mParams = mCamera.getParameters();
			
			int i = CamParaUtil.getInstance().GetPropSize(mParams.getSupportedPictureSizes(), ft,800);
			int j = CamParaUtil.getInstance().GetPropSize(mParams.getSupportedPreviewSizes(), ft,800);


			if((i<0)||(j<0)){
				Log.i(TAG,"set rate = 1.67f");
				rate=1.67f;
			}
		}
		Log.d(TAG, "getFitnessPreviewRate End...");
		return rate;
	}
	/**
	 * 设置相机参数并开始预览
	 * @param previewRate
	 */
	private void initCamera(float previewRate)
	{
		Log.d(TAG, "initCamera Start...");
		
		if (mCamera != null)
		{
			mParams = mCamera.getParameters();

			mParams.setPictureFormat(PixelFormat.JPEG);
			CamParaUtil.getInstance().printSupportPictureSize(mParams);
			CamParaUtil.getInstance().printSupportPreviewSize(mParams);
			
			float propPictureWidthHeightRate = getFitnessPreviewRate(previewRate); 
			Camera.Size previewSize = CamParaUtil.getInstance().getPropPreviewSize(
					mParams.getSupportedPreviewSizes(), propPictureWidthHeightRate, 800);
			mParams.setPreviewSize(previewSize.width, previewSize.height);

			Camera.Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(
					mParams.getSupportedPictureSizes(), propPictureWidthHeightRate, 800);
			mParams.setPictureSize(pictureSize.width, pictureSize.height);

			// 对焦模式处理
			CamParaUtil.getInstance().printSupportFocusMode(mParams);
			List<String> focusModes = mParams.getSupportedFocusModes();
			// Continuous focus is set only when supported; otherwise the camera's default mode
			// stays.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			{
				mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			
			mParams.setPreviewFrameRate(20);
			
			// 设置显示旋转角度
			mCamera.setDisplayOrientation(90);
			mCamera.setParameters(mParams);
			mCamera.startPreview();
			isPreviewing = true;
			mPreviwRate = propPictureWidthHeightRate;
			mParams = mCamera.getParameters();
			Log.i(TAG, "最终设置:PreviewSize--With = " + mParams.getPreviewSize().width
					+ "Height = " + mParams.getPreviewSize().height);
			Log.i(TAG, "最终设置:PictureSize--With = " + mParams.getPictureSize().width
					+ "Height = " + mParams.getPictureSize().height);
		}
		Log.d(TAG, "initCamera End...");
	}
	/**
	 * Static, so every thread and instance posts to the most recently set handler, which must be
	 * set before a scan posts.
	 */
	public static void setHandler(Handler handler) {
		mHandler = handler;
	}
}
