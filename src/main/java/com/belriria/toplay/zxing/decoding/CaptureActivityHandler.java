/*
 * Runs a three-state machine on the main looper. The state is PREVIEW while a frame is out for
 * decoding, SUCCESS after a barcode was found (and briefly at start), and DONE after quit. Frames
 * go to the DecodeHandler on its own HandlerThread, and its outcome messages come back here. Only
 * DECODE_FAILED asks for a new frame, so scanning stops after the first success until a new
 * handler is built. The camera driver must already be open, or the start calls do nothing and no
 * frame is ever requested; quit must be called when the screen goes away, to stop the thread.
 */
package com.belriria.toplay.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belriria.toplay.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * The scan loop of the scan screen, on the main thread: asks the camera for a preview frame, lets
 * the decode thread decode it, asks again while nothing is found, and hands the first barcode
 * found to the screen's {@code handleDecode(Result, Bitmap)}. Auto focus repeats while scanning.
 * The screen (SweepActivity) is reached through that public method, looked up by name, so this
 * package does not depend on the activity package.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * Message codes shared with DecodeHandler: DECODE goes to the decode thread, and the other
	 * three come back here.
	 */
	static final int AUTO_FOCUS = 1;
	static final int DECODE = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;

	/**
	 * Milliseconds from the end of one focus to the request for the next.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 1500;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final Activity activity;
	private final Method handleDecode;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	/**
	 * Checked before every new frame or focus request, so any state other than PREVIEW ends both
	 * loops.
	 */
	private State state;
	private final Runnable focusAgain = new Runnable() {
		@Override
		public void run() {
			// Checked again when the delay runs out, since a barcode may have been found or quit
			// called in the meantime.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(CaptureActivityHandler.this, AUTO_FOCUS);
			}
		}
	};

	/**
	 * Starts the decode thread and the camera preview, and asks for the first frame.
	 *
	 * @param activity      the scan screen, with a public handleDecode(Result, Bitmap)
	 * @param decodeFormats the formats to look for (null: all)
	 * @param characterSet  the text encoding of the codes (null: guessed)
	 */
	public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Bound to the main looper, so outcome messages and handOver run on the UI thread whatever
		// thread builds the handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		try {
			// getMethod finds only public methods, inherited ones included, with exactly these
			// parameter types; a missing method fails here, at construction, not at the first
			// scan.
			this.handleDecode = activity.getClass().getMethod("handleDecode", Result.class, Bitmap.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(activity.getClass().getName() + " has no handleDecode(Result, Bitmap)", e);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// An empty format list is treated like null, so the reader tries every format.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
		// SUCCESS is set here only so that the guard in restartPreviewAndDecode lets the first
		// round through.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	/** The handler that decodes frames on the decode thread. */
	public DecodeHandler getDecodeHandler() {
		return decodeHandler;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			if (state == State.PREVIEW) {
				// Focus is asked for again after a delay rather than at once; outside PREVIEW the
				// focus loop ends.
				postDelayed(focusAgain, AUTO_FOCUS_INTERVAL);
			}
			break;
		case DECODE_SUCCEEDED:
			// Leaving PREVIEW stops the focus loop, and no new frame is requested, so decoding
			// stops after this result.
			state = State.SUCCESS;
			Bitmap barcode = message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP);
			handOver((Result) message.obj, barcode);
			break;
		case DECODE_FAILED:
			state = State.PREVIEW;
			// The next frame goes straight to the decode thread; requestPreviewFrame does nothing
			// once the preview has stopped, which ends the loop.
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			break;
		}
	}

	/** Stops the preview and the decode thread; results still queued are dropped. */
	public void quit() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// quit() discards the messages still waiting on the decode looper; a decode that is
		// already running finishes first.
		decodeThread.quit();
		try {
			// Waits at most 500 ms for a running decode, so its outcome message is usually already
			// queued here when the removeMessages calls below drop it.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it.
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
		removeCallbacks(focusAgain);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
		}
	}

	private void handOver(Result result, Bitmap barcode) {
		try {
			handleDecode.invoke(activity, result, barcode);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the activity's own runtime exception so it propagates unchanged; checked
			// exceptions are wrapped in IllegalStateException.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(cause);
		}
	}
}
