/*
 * Stand-in for the Cardboard SDK's stereo view, which no registry serves. A real one renders on a
 * GL thread; this one draws nothing and drives its renderer on the main looper instead: surface
 * created and changed once the view has a size, then per frame onNewFrame, onDrawEye for the left
 * and the right eye and onFinishFrame, and onRendererShutdown when the view leaves its window.
 */
package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardView extends View {
    private static final long FRAME_MILLIS = 16;

    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private StereoRenderer renderer;
    private boolean surfaceCreated = false;
    private final HeadTransform headTransform = new HeadTransform();
    private final Eye leftEye = new Eye(Eye.Type.LEFT);
    private final Eye rightEye = new Eye(Eye.Type.RIGHT);
    private final Viewport viewport = new Viewport();

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            renderer.onNewFrame(headTransform);
            renderer.onDrawEye(leftEye);
            renderer.onDrawEye(rightEye);
            renderer.onFinishFrame(viewport);
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public CardboardView(Context context) {
        super(context);
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
    }

    public void setVRModeEnabled(boolean enabled) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer == null) {
            return;
        }
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(null);
            post(frame);
        }
        renderer.onSurfaceChanged(w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        if (surfaceCreated) {
            surfaceCreated = false;
            renderer.onRendererShutdown();
        }
        super.onDetachedFromWindow();
    }
}
