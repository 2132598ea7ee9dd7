/*
 * Holds the single back camera for the scan screen. init(context) must run before get(), which
 * otherwise returns null. openDriver and then startPreview must come before any frame or focus
 * request, since those requests do nothing while the camera is closed or not previewing. Frames
 * are one-shot: each requestPreviewFrame delivers at most one frame, so the caller asks again to
 * keep scanning. closeDriver releases the camera and resets the preview flag, so a later
 * openDriver starts fresh.
 */
package com.belriria.toplay.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera of the scan screen (android.hardware.Camera): opens it onto the preview surface,
 * runs the preview, and hands single preview frames and auto-focus results to handlers.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	/**
	 * Created once by init and never cleared, so later init calls, with any context, are ignored.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	/**
	 * True from startPreview until stopPreview or closeDriver; it guards the start, stop, frame
	 * and focus calls against an idle camera.
	 */
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			// Keeps the application context, so the singleton holds no reference to the activity
			// that called init.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera (once) and shows its preview on the surface, upright in portrait.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second call while the camera is open does nothing; in particular it does not move the
		// preview to a new holder.
		if (camera == null) {
			// Camera.open() opens the first back-facing camera and returns null when the device
			// has none.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// Turns only the on-screen preview; frame bytes still arrive in the sensor's own
			// orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = bestPreviewSize(parameters);
			// When no supported size is 1280 wide or narrower, the camera keeps its default
			// preview size.
			if (size != null) {
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
			}
		}
	}

	/** The largest supported preview size not wider than 1280 pixels. */
	private static Camera.Size bestPreviewSize(Camera.Parameters parameters) {
		Camera.Size best = null;
		if (parameters.getSupportedPreviewSizes() != null) {
			for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
				// Example: with sizes 1920x1080, 1280x720 and 640x480, the first is skipped for
				// width, and 1280x720 wins because its area of 921,600 beats 307,200.
				if (size.width <= 1280 && (best == null || size.width * size.height > best.width * best.height)) {
					best = size;
				}
			}
		}
		return best;
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot request first, so no frame is delivered after the
			// preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to the handler as message {@code what}: obj the luminance-first
	 * (NV21) bytes, arg1 the width, arg2 the height.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// Reads the size for each frame, so the message carries the size actually in
					// use, e.g. 1280 x 720 after bestPreviewSize chose it.
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * Focuses once; the handler gets message {@code what} (obj: whether focus succeeded).
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					handler.obtainMessage(what, success).sendToTarget();
				}
			});
		}
	}
}
