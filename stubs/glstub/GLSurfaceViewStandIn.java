/*
 * Unlike GLSurfaceView, setRenderer here starts no GL thread and takes a second call that the real
 * one refuses with IllegalStateException, setRenderMode takes any value where the real one throws
 * IllegalArgumentException, and requestRender draws at once instead of marking a frame due.
 */
package glstub;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Stand-in for the device's GL thread and EGL under Robolectric: a shadow of GLSurfaceView that keeps the
 * renderer and calls onSurfaceCreated, onSurfaceChanged and onDrawFrame on the calling thread with a
 * RecordingGL. In RENDERMODE_CONTINUOUSLY a frame is due every 16 ms on the main looper; otherwise on
 * requestRender and on a surface change.
 */
@Implements(GLSurfaceView.class)
public class GLSurfaceViewStandIn extends ShadowGLSurfaceView {

	private static final int FRAME_MILLIS = 16;

	@RealObject
	private GLSurfaceView realView;
	public final RecordingGL recorder = new RecordingGL();
	public GLSurfaceView.Renderer renderer;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean hasSurface;
	private int width;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = this::drawFrame;

	@Implementation
	@Override
	protected void __constructor__(Context context) {
		super.__constructor__(context);
		// what the real constructor does: the view listens to its holder's surface
		realView.getHolder().addCallback(realView);
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
		handler.removeCallbacks(frame);
		if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
			handler.postDelayed(frame, FRAME_MILLIS);
		}
	}

	@Implementation
	public int getRenderMode() {
		return renderMode;
	}

	@Implementation
	protected void requestRender() {
		drawFrame();
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		renderer.onSurfaceCreated(recorder.gl, null);
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		renderer.onSurfaceChanged(recorder.gl, width, height);
		drawFrame();
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Implementation
	protected void onDetachedFromWindow() {
		hasSurface = false;
		handler.removeCallbacks(frame);
	}

	private void drawFrame() {
		handler.removeCallbacks(frame);
		if (hasSurface && width > 0) {
			renderer.onDrawFrame(recorder.gl);
			if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
				handler.postDelayed(frame, FRAME_MILLIS);
			}
		}
	}
}
