/*
 * Lets a wallpaper engine use GLSurfaceView's GL thread and renderer handling: each engine owns
 * one view whose holder is the engine's, and hands it the renderer, render mode, render requests
 * and destruction.
 */
package de.norlerix.livewallpaper.daisyflowers.full.glSurfaceView;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A WallpaperService whose engines render through a GLSurfaceView on its own GL thread.
 * The view draws on the engine's surface, so the surface events of the engine reach it.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * The renderer type of the engine, GLSurfaceView's renderer under this name.
	 */
	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public class GLEngine extends Engine {
		/**
		 * Same values as GLSurfaceView's, so callers need only this class.
		 */
		public static final int RENDERMODE_WHEN_DIRTY = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
		public static final int RENDERMODE_CONTINUOUSLY = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

		private final WallpaperGLSurfaceView mGLSurfaceView = new WallpaperGLSurfaceView();

		/**
		 * GLSurfaceView accepts one setRenderer call, and setRenderMode and requestRender need it
		 * done first.
		 */
		public void setRenderer(Renderer renderer) {
			mGLSurfaceView.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			mGLSurfaceView.setRenderMode(renderMode);
		}

		public void requestRender() {
			mGLSurfaceView.requestRender();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// ends the GL thread
			mGLSurfaceView.onDestroy();
		}

		/**
		 * A GLSurfaceView that is never attached to a window: its holder is the engine's.
		 */
		class WallpaperGLSurfaceView extends GLSurfaceView {
			WallpaperGLSurfaceView() {
				// The outer service serves as the view's context.
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				// Overridden so the view works on the engine's surface instead of one of its own.
				return getSurfaceHolder();
			}

			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}
	}
}
