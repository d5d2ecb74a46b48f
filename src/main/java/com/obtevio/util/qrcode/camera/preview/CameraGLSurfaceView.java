/*
 * The full-screen camera preview of CameraActivity, and the part that sets the scanner going.
 * When its GL surface is created it opens the camera through CameraInterface (which starts the
 * scan thread), makes an external (OES) texture with a SurfaceTexture, starts the preview on it
 * and sets the decode rectangle from the activity's centre rectangle. Each new camera frame asks
 * for a render, which latches the frame and draws it over the whole view. onPause stops and
 * releases the camera.
 */
package com.obtevio.util.qrcode.camera.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obtevio.util.qrcode.CameraActivity;
import com.obtevio.util.qrcode.camera.CameraInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the camera picture and receives the camera's frame callback in one object. The GL
 * callbacks run on GLSurfaceView's render thread, while onFrameAvailable can arrive on another
 * thread and only asks for a render.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
		SurfaceTexture.OnFrameAvailableListener
{
	private static final String TAG = "Mili";
	/**
	 * Positions pass through unchanged, so VERTICES are already clip-space coordinates, and each
	 * vertex's texture coordinate is handed on to the fragment shader.
	 */
	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "    gl_Position = aPosition;\n"
			+ "    vTexCoord = aTexCoord;\n"
			+ "}\n";
	/**
	 * The extension line has to come first, and only a samplerExternalOES can read the OES texture
	 * that the SurfaceTexture fills.
	 */
	private static final String FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ "uniform samplerExternalOES uSampler;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "    gl_FragColor = texture2D(uSampler, vTexCoord);\n"
			+ "}\n";
	/** Full-view quad as a triangle strip; texture coordinates turn the frame a quarter, as setDisplayOrientation(90) does. */
	private static final float[] VERTICES = {-1, -1, 1, -1, -1, 1, 1, 1};
	/**
	 * Paired with VERTICES: bottom-left (-1,-1) samples (1,1), bottom-right (1,-1) samples (1,0),
	 * top-left (-1,1) samples (0,1). Moving right on screen lowers t, and moving up lowers s, so
	 * the two axes are swapped.
	 */
	private static final float[] TEXCOORDS = {1, 1, 1, 0, 0, 1, 0, 0};

	/**
	 * Set by casting the constructor's context, so the view has to be created from a
	 * CameraActivity or the cast throws.
	 */
	private final CameraActivity mActivity;
	/**
	 * Null until onSurfaceCreated, and onDrawFrame uses it without a check, so drawing depends on
	 * surface creation having run first.
	 */
	private SurfaceTexture mSurface;
	private int mTextureID = -1;
	private int mProgram;
	private int mSamplerHandle;
	private int mPositionHandle;
	private int mTexCoordHandle;
	/**
	 * glVertexAttribPointer reads these buffers from native memory, so toFloatBuffer makes them
	 * direct and in native byte order.
	 */
	private final FloatBuffer mVertexBuffer = toFloatBuffer(VERTICES);
	private final FloatBuffer mTexCoordBuffer = toFloatBuffer(TEXCOORDS);

	public CameraGLSurfaceView(Context context)
	{
		super(context);
		mActivity = (CameraActivity) context;
		// GLSurfaceView accepts the client version only before setRenderer, and 2 is the version
		// the GLES20 calls need.
		setEGLContextClientVersion(2);
		setRenderer(this);
		// Set after setRenderer, which starts the GL thread. With WHEN_DIRTY a draw happens only
		// when requestRender is called, so the drawing rate follows the camera's frames.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Log.i(TAG, "onSurfaceCreated...");
		CameraInterface.setContext(mActivity);
		CameraInterface.getInstance().doOpenCamera(null);
		// The SurfaceTexture below attaches to this texture name in the current context, so the
		// texture has to exist first.
		mTextureID = createOESTexture();
		mProgram = createProgram();
		mSamplerHandle = GLES20.glGetUniformLocation(mProgram, "uSampler");
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		mSurface = new SurfaceTexture(mTextureID);
		// The listener is registered before the preview starts, so the first frame also asks for a
		// render.
		mSurface.setOnFrameAvailableListener(this);
		CameraInterface.getInstance().doStartPreview(mSurface);
		// The picture size is chosen in doStartPreview, so the rectangle is set after it.
		CameraInterface.getInstance().setDecodeRectSize(mActivity.createCenterPictureRect(
				CameraActivity.DST_CENTER_RECT_WIDTH, CameraActivity.DST_CENTER_RECT_HEIGHT));
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Log.i(TAG, "onSurfaceChanged...");
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Has to run on the thread that owns the GL context, which is this one. It latches only
		// the newest frame, and frames that arrive between draws are skipped.
		mSurface.updateTexImage();

		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
		// Sampler 0 matches the GL_TEXTURE0 unit made active above.
		GLES20.glUniform1i(mSamplerHandle, 0);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(mTexCoordHandle);
		GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
		// A strip of four vertices makes two triangles that cover clip space from -1 to 1, and so
		// fill the viewport set in onSurfaceChanged.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Clearing the arrays and the binding leaves no state from this draw for the next GL user.
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordHandle);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		requestRender();
	}

	/**
	 * onSurfaceCreated is the only place that opens the camera, so after this call the camera
	 * comes back only when the surface is created again.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		CameraInterface.getInstance().doStopCamera();
	}

	/**
	 * Texture parameters for the external target: linear filtering and clamp-to-edge, without
	 * mipmaps. The texture stays bound when the method returns.
	 */
	private static int createOESTexture()
	{
		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return texture[0];
	}

	private static int createProgram()
	{
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		return program;
	}

	private static int loadShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Allocates 4 bytes per float, so 8 floats take 32 bytes. The position is reset to 0 so that
	 * GL reads from the first float.
	 */
	private static FloatBuffer toFloatBuffer(float[] array)
	{
		FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}
}
