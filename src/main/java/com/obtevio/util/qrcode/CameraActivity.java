/*
 * Shows the camera preview full screen and returns QR scan results to Unity. onCreate builds a
 * FrameLayout holding a CameraGLSurfaceView, registers mHandler with CameraInterface, reads the
 * Unity target name, then sizes the view to the screen and sets the camera preview rate. When the
 * scan thread posts a message, or back is pressed, the activity finishes and calls
 * UnitySendMessage on the target: OnQRCode with the decoded text, or OnQRCodeReturn with an empty
 * string.
 */
package com.obtevio.util.qrcode;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.obtevio.util.qrcode.camera.CameraInterface;
import com.obtevio.util.qrcode.camera.preview.CameraGLSurfaceView;
import com.obtevio.util.qrcode.util.DisplayUtil;
import com.unity3d.player.UnityPlayer;

public class CameraActivity extends Activity
{
	private static final String TAG = "Mili";
	private String mTarget;
	public static final int DST_CENTER_RECT_WIDTH = 200;
	public static final int DST_CENTER_RECT_HEIGHT = 200;

	ImageButton shutterBtn;
	CameraGLSurfaceView glSurfaceView = null;
	float previewRate = -1f;
	FrameLayout mFrameLayout = null;
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * scan thread are handled on the main thread; msg.what is ignored and msg.obj must be
	 * non-null.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Log.d("AVR", "startQRCodeScan ok:" + msg.obj.toString() + "," + mTarget);
			finish();
			UnityPlayer.UnitySendMessage(mTarget, "OnQRCode", msg.obj.toString());
			Log.d("AVR", "startQRCodeScan send:" + msg.obj.toString() + "," + mTarget);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initContentView must run first: it creates glSurfaceView, which initViewParams and the
		// lifecycle callbacks use, and it registers the handler before any scan can post.
		setContentView(initContentView());
		
		mTarget = getIntent().getStringExtra("target");

		initUI();
        initViewParams();
	}
	
	@Override
	protected void onResume()
	{
		Log.v(TAG, "onResume...");
		super.onResume();
		// 提升surfaceviwe到activty顶层
		glSurfaceView.bringToFront();
	}
	@Override
	protected void onPause()
	{
		Log.v(TAG, "onPause...");
		super.onPause();
		glSurfaceView.onPause();
	}


	@Override
	protected void onStop()
	{
		Log.v(TAG, "onStop...");
		super.onStop();
	}
	@Override
	protected void onDestroy()
	{
		Log.v(TAG, "onDestroy...");
		super.onDestroy();
	}
	private View initContentView() {
		// 一 创建FrameLayout容器
		mFrameLayout = new FrameLayout(this);
		ViewGroup.LayoutParams mFrameLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mFrameLayout.setLayoutParams(mFrameLayoutParams);
		// 二 创建CameraSurface 设置属性 添加到容器
		glSurfaceView = new CameraGLSurfaceView(this);
		ViewGroup.LayoutParams mCameraParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		
		glSurfaceView.setLayoutParams(mCameraParams);
		
		mFrameLayout.addView(glSurfaceView);

		// CameraInterface holds the handler statically, so the most recently created
		// CameraActivity receives every later result.
		CameraInterface.setHandler(mHandler);
		return mFrameLayout;
	}
	private void initUI()
	{
		
	}
	private void initViewParams()
	{
		ViewGroup.LayoutParams params = glSurfaceView.getLayoutParams();
		Point p = DisplayUtil.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = DisplayUtil.getScreenRate(this); //默认全屏的比例预览
		Log.i(TAG,"screen: w = " + p.x + " y = " + p.y + " previewRate = " + previewRate);
		glSurfaceView.setLayoutParams(params);
		// doStartPreview passes this fixed 1.78 to initCamera as the wanted width-to-height ratio
		// for choosing preview and picture sizes.
		CameraInterface.getInstance().setPreviewRate(1.78f);
	}
	
	/**
	 * 根据屏幕与拍照尺寸的比例，计算图片中对应矩形的大小
	 */
	public Point createCenterPictureRect(int w, int h)
	{
		// Maps a w by h screen rectangle to picture pixels, pairing picture y with screen width
		// and picture x with screen height because the preview is rotated 90 degrees. Example: a
		// 1080x1920 screen and a 3264x2448 picture give wRate 2448/1080 ≈ 2.267 and hRate
		// 3264/1920 = 1.7, so 200x200 becomes 453x340 after truncation.
		int wScreen = DisplayUtil.getScreenMetrics(this).x;
		int hScreen = DisplayUtil.getScreenMetrics(this).y;
		int wSavePicture = CameraInterface.getInstance().doGetPrictureSize().y;
		int hSavePicture = CameraInterface.getInstance().doGetPrictureSize().x;
		float wRate = (float)wSavePicture / wScreen;
		float hRate = (float)hSavePicture / hScreen;
		
		int wRectPicture =(int)( w * wRate);
		int hRectPicture =(int)( h * hRate);
		
		Log.i(TAG,"w = " + w + ", h = " + h);
		Log.i(TAG,"wScreen = " + wScreen + ", hScreen = " + hScreen);
		Log.i(TAG,"wSavePicture = " + wSavePicture + ", hSavePicture = " + hSavePicture);
		Log.i(TAG,"wRate = " + wRate + ", hRate = " + hRate);
		Log.i(TAG,"wRectPicture = " + wRectPicture + ", hRectPicture = " + hRectPicture);
		return new Point(wRectPicture, hRectPicture);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rtn = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			rtn = false;
			Log.v(TAG, "onKeyDown = KEYCODE_BACK");
			// Back closes the scanner and sends OnQRCodeReturn with an empty string, distinct from
			// OnQRCode used for results; the key is reported as not consumed.
			finish();
			UnityPlayer.UnitySendMessage(mTarget, "OnQRCodeReturn", "");
		}
		else
		{
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}
}
