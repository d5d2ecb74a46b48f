/*
 * Plays a local video in a Cardboard stereo view and reports back to Unity. onSurfaceCreated
 * builds the shaders, meshes and an OES texture whose SurfaceTexture feeds MediaPlayer's Surface.
 * onNewFrame prepares a pending file once and, after onFrameAvailable flags a decoded frame,
 * parses VideoMetaData and latches the frame. onDrawEye then draws each eye or clears it.
 * Completion or the back key finishes the activity and messages Unity's target object.
 */
package com.obtevio.vrtheatre;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.obtevio.vrtheatre.gl.Mesh;
import com.obtevio.vrtheatre.gl.OESTexture;
import com.obtevio.vrtheatre.gl.Program;
import com.obtevio.vrtheatre.gl.ProgramParam;
import com.obtevio.vrtheatre.gl.Texture;
import com.obtevio.vrtheatre.mesh.FlatMesh;
import com.obtevio.vrtheatre.mesh.GlobeMesh;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;

public class QKVRPlayerActivity extends CardboardActivity implements CardboardView.StereoRenderer, SurfaceTexture.OnFrameAvailableListener
{
	private final String TAG = "VR-Render"; 
	private CardboardView cbView;
	private Surface mSurface;
	private SurfaceTexture mSurfaceTexture;
	private OESTexture mTexture;
	Program program;
	Program program_oes;
	private Texture mCinema;
	
	/**
	 * Positions go through the MVP matrix, and texture coordinates go through uTexm, which
	 * onDrawEye fills per eye from VideoMetaData.
	 */
	private String vshader = 
	          "uniform highp mat4 uMvpm;\n"
	        + "uniform mat4    uTexm;\n"
	        + "attribute vec4 aPosition;\n"
	        + "attribute vec2 aTexCoord;\n"
	        + "varying  highp vec2 oTexCoord;\n"
	        + "void main()\n"
	        + "{\n"
	        + "    gl_Position = uMvpm * aPosition;\n"
	        + "    oTexCoord = vec2( uTexm * vec4(aTexCoord, 0, 1));"
	        + "}\n";
	private String fshader = 
		 "#extension GL_OES_EGL_image_external : require\n"
	   + "uniform sampler2D uSampler;\n"
		 + "uniform mediump vec4    uColor;\n"
	   + "varying highp vec2 oTexCoord;\n"
	   + "void main()\n"
	   + "{\n"
	   + "\t   gl_FragColor = uColor * texture2D( uSampler, oTexCoord );\n"
	   + "}\n";
	   
	/**
	 * samplerExternalOES is needed to read the OES texture the SurfaceTexture fills; onDrawEye
	 * draws video with this program.
	 */
	private String fshader_oes = 
		 "#extension GL_OES_EGL_image_external : require\n"
	   + "uniform samplerExternalOES uSampler;\n"
		 + "uniform mediump vec4    uColor;\n"
	   + "varying highp vec2 oTexCoord;\n"
	   + "void main()\n"
	   + "{\n"
	   + "\t   gl_FragColor = uColor * texture2D( uSampler, oTexCoord );\n"
	   + "}\n";

	/**
	 * Clip planes for the frustum built in onSurfaceChanged; each eye camera sits CAMERA_Z in
	 * front of the z = 0 plane.
	 */
	private static final float Z_NEAR = 1f;
	private static final float Z_FAR = 500f;
	private static final float CAMERA_Z = 0.01f;
	
	ProgramParam param;
	ProgramParam param_oes;
	Mesh globeMesh;
	Mesh flatMesh;
	
	private MediaPlayer mMediaPlayer = null;
	private String vrfile = null;
	private String mTarget = null;
	private String lastVrFile;
	private VideoMetaData vrdata = null;
	/**
	 * onFrameAvailable can be called off the GL thread, so onNewFrame and prepare touch this flag
	 * under this object's lock.
	 */
	private boolean mUpdateSurface = false;
	int surfaceWidth = 0;
	int surfaceHeight = 0;
	/**
	 * Set by prepare from the player and used to size the 3D screen mesh.
	 */
	int videoWidth = 0;
	int videoHeight = 0;
	
	long fps = 0;
	long startTime = 0;
	
	public QKVRPlayerActivity() {
		super();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		cbView = new CardboardView(this);
		cbView.setRenderer(this);
		// Keeping the EGL context across a pause lets the texture, programs and SurfaceTexture
		// survive pause and resume.
		cbView.setPreserveEGLContextOnPause(true);
        cbView.setVRModeEnabled(true);		
		setContentView(cbView);
		// A non-null file is picked up by the next onNewFrame, which starts playback on the render
		// thread.
		vrfile = getIntent().getStringExtra("file");
		mTarget = getIntent().getStringExtra("target");
		Log.d(TAG , "file:" + vrfile) ;
	}

	/** Called when the activity is resumed from its paused state and immediately after onCreate(). */
	@Override protected void onResume()
	{
		super.onResume();
		// Nothing is resumed until prepare has created a player.
		if(mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	/** Called when another activity is taking focus */
	@Override protected void onPause()
	{
		super.onPause();
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()) { 
			mMediaPlayer.pause();
		}
	}

	/** Called when the activity is being destroyed */
	@Override protected void onDestroy()
	{
		if(mMediaPlayer != null) {
			if(mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
		super.onDestroy();

	}

	@Override
	public void onSurfaceCreated(EGLConfig config)	{
		program = new Program(vshader, fshader);
		param = new ProgramParam(program);
		program_oes = new Program(vshader, fshader_oes);
		param_oes = new ProgramParam(program_oes);
		globeMesh = new GlobeMesh(18);
		flatMesh = new FlatMesh(16, 8f, 20.5f, 0, 3.9f);
		mUpdateSurface = false;

		mTexture = new OESTexture();
		// Decoded frames land in this OES texture id; the Surface wrapping it becomes the player's
		// output in prepare.
		mSurfaceTexture = new SurfaceTexture(mTexture.getTextureId());
		mSurfaceTexture.setOnFrameAvailableListener(this);
		mSurface = new Surface(mSurfaceTexture);
		Log.e(TAG, "onSurfaceCreated finished.");
	}

	@Override
	public void onSurfaceChanged(int width, int height) {		
		GLES20.glViewport(0, 0, width, height);
		// Example: a 1920x1080 surface gives a ratio of 1.778, so the near plane spans x from
		// -1.778 to 1.778 and y from -1 to 1.
		float ratio = (float) width / height;
		Matrix.frustumM( mProjectionMatrix, 0, -ratio, ratio, -1, 1, Z_NEAR, Z_FAR );    	
    	// Each eye camera is offset sideways by mEyeGap (0.06) and looks straight down -z,
    	// parallel to the other, giving stereo separation.
    	Matrix.setLookAtM( mCameraL, 0, -mEyeGap, 0, CAMERA_Z, -mEyeGap, 0, 0, 0, 1, 0);
    	Matrix.setLookAtM( mCameraR, 0, mEyeGap, 0, CAMERA_Z, mEyeGap, 0, 0, 0, 1, 0);
		Log.e(TAG, "onSurfaceChanged finished.");
	}
	
	@Override
	public void onRendererShutdown() {
		if(mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		program.release();		
		program_oes.release();
		mSurface.release();
		mSurfaceTexture.release();
		mTexture.release();
	}

	@Override
	public void onNewFrame(HeadTransform headTransform)	{
		// A pending file is used once: it is played, kept in lastVrFile for metadata, then
		// cleared, and mStartShow is reset so the next frame reruns setup.
		if(vrfile != null) {
			prepare();
			lastVrFile = vrfile;
			vrfile = null;
			mStartShow = false;
		}
				
		synchronized(this) {
			if(mUpdateSurface) {
				// Setup waits for the first decoded frame, when the video size from prepare is
				// known.
				if(!mStartShow) {
					mStartShow = true;
					mStopped = false;
					vrdata = VideoMetaData.parse(lastVrFile);
					if(vrdata.getVideoType() == VideoMetaData.VIDEO_TYPE.VIDEO_TYPE_3D) {
						if(flatMesh != null) {
							flatMesh.release();
						} 
						// Fit the screen to the video's aspect ratio within 16 x 9
						float fw = 16;
						// Example: with both aspect factors 1, a 1440x1080 video gives fh = 12,
						// which is over 9, so fh becomes 9 and fw = 12; a 1920x1080 video keeps 16
						// x 9.
						float fh = fw * videoHeight * vrdata.getHeightAspectRatio() / (videoWidth * vrdata.getWidthAspectRatio());
						if(fh > 9) {
							fh = 9;
							fw = fh * videoWidth * vrdata.getWidthAspectRatio() / (videoHeight * vrdata.getHeightAspectRatio());
						}
						flatMesh = new FlatMesh(fw, fh, 20.5f, 0, 3.9f);
						flatMesh.init();
					}					
				}
				
				// updateTexImage latches the newest frame into the OES texture and must run on the
				// GL thread that owns it.
				mSurfaceTexture.updateTexImage(); 
				mUpdateSurface = false;
				Log.e(TAG, "updateTexImage finished.");
			}
		}	
	}

	@Override
	public void onFinishFrame(Viewport viewport) {}

	@Override
	public void onDrawEye(Eye eyeTransform)
	{
    	// Index 0 picks the left camera and the first per-eye texture matrix; any other value
    	// picks the right one.
    	int idx = eyeTransform.getType() - 1;

    	if( idx == 0 ) {
    		Matrix.multiplyMM(mView, 0, eyeTransform.getEyeView(), 0, mCameraL, 0);    		
    	} else {
    		Matrix.multiplyMM(mView, 0, eyeTransform.getEyeView(), 0, mCameraR, 0);    		
    	}
    	
    	// The model matrix stays identity, so the MVP is projection times eye view times camera.
    	Matrix.setIdentityM(mModelMatrix, 0); 
    	Matrix.translateM(mModelMatrix, 0, 0f, 0, 0.0f);
    	Matrix.multiplyMM(mMVMatrix, 0, mView, 0, mModelMatrix, 0);
    	Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		if(vrdata != null && mStartShow) {
			// color is static and shared; resetting it to white shows the video untinted.
			color[2] = color[1] = color[0] = 1;
			Log.d(TAG, "render eye");
			
			program_oes.use();  
			GLES20.glUniformMatrix4fv( param_oes.uMvpm, 1, false, mMVPMatrix, 0 );
			GLES20.glUniformMatrix4fv( param_oes.uTexm, 1, true, vrdata.getTexm(idx), 0 );
			GLES20.glUniform4fv(param_oes.uColor, 1, color, 0);
			mTexture.bind(GLES20.GL_TEXTURE0, param_oes.uSampler);
			// A 3D video is drawn onto the flat screen sized in onNewFrame, any other onto the globe.
			if(vrdata.getVideoType() == VideoMetaData.VIDEO_TYPE.VIDEO_TYPE_3D) {
				flatMesh.draw(param_oes.aPosition, param_oes.aTexCoord);
			} else {
				globeMesh.drawOnce(param_oes.aPosition, param_oes.aTexCoord);
			}
			mTexture.unbind(GLES20.GL_TEXTURE0);
		
			program_oes.unuse();
		} else {
			Log.e(TAG, "not render eye");
			// Until setup has run, each eye is cleared to transparent black.
			GLES20.glClearColor(0,0,0, 0);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);	
			
		}
	}
	
	private float[] mProjectionMatrix = new float[ 16 ];
    private float mEyeGap = 0.06f;
    private float[] mCameraR = new float[ 16 ];
    private float[] mCameraL = new float[ 16 ];
	int fid;
	boolean mStopped = true;
	public static float color[] = {1,1,1,1};
    @Override
	public synchronized void onFrameAvailable(SurfaceTexture surface) {
		mUpdateSurface = true;
		Log.d(TAG, "onFrameAvailable");
	}

	private float[] mView = new float[ 16 ];
    
    private float[] mModelMatrix = new float[16];
    private float[] mMVMatrix = new float[16];
    private float[] mMVPMatrix  = new float[16];
	
	
	private boolean mStartShow = false;
	/**
	 * Replaces any earlier player, reads the video size and sends output to mSurface. On a failure
	 * it is logged, the player released and nothing starts; otherwise the flag is cleared
	 * just before start, so only frames from this playback trigger setup.
	 */
	private void prepare() {
		try {
			if(mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			File file = new File(vrfile);
			mMediaPlayer.setDataSource(file.getPath());
			mMediaPlayer.prepare();
			videoWidth = mMediaPlayer.getVideoWidth();
			videoHeight = mMediaPlayer.getVideoHeight();
			mMediaPlayer.setLooping(false);			
			mMediaPlayer.setOnCompletionListener(
				new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Playback end closes the activity and sends OnPlayComplete with "destroy" to
					// the Unity target.
					mStopped = true;	
					finish();
					UnityPlayer.UnitySendMessage(mTarget,"OnPlayComplete","destroy");
				}
				}
			);
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.setScreenOnWhilePlaying(true);
		}
		catch(Throwable t) {
			Log.e(TAG, "media player prepare failed" + t.getMessage());
			mMediaPlayer.release();
			mMediaPlayer = null;
			return;
		}
		synchronized(this) {
			mUpdateSurface = false;
		}
		mMediaPlayer.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back finishes the activity and sends the Unity target OnPlayReturn; other keys get the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
			finish();
			UnityPlayer.UnitySendMessage(mTarget,"OnPlayReturn","destroy");	        
	        return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
