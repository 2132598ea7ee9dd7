/*
 * Runs on the decode HandlerThread's looper. Each DECODE message (obj the frame bytes, arg1 the
 * width, arg2 the height, as CameraManager sends them) becomes one decode call. Each decode call
 * posts exactly one outcome message back to the CaptureActivityHandler. The MultiFormatReader is
 * set up once with the hints and reused for every frame on this thread.
 */
package com.belriria.toplay.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes preview frames on the decode thread and reports each outcome to the
 * CaptureActivityHandler: DECODE_SUCCEEDED (obj the Result, data the barcode bitmap) or
 * DECODE_FAILED.
 */
public final class DecodeHandler extends Handler {

	/**
	 * Bundle key for the thumbnail; CaptureActivityHandler reads it back under the same key.
	 */
	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final CaptureActivityHandler captureHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(Looper looper, CaptureActivityHandler captureHandler, Map<DecodeHintType, Object> hints) {
		super(looper);
		this.captureHandler = captureHandler;
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		// Messages with any other code are ignored.
		if (message.what == CaptureActivityHandler.DECODE) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
	}

	/**
	 * Decodes one frame and reports the outcome to the CaptureActivityHandler.
	 *
	 * @param data   the frame, luminance first (a camera's NV21 preview data, or plain grey bytes)
	 * @param width  the frame width
	 * @param height the frame height
	 * @return the decoded barcode, or null
	 */
	public Result decode(byte[] data, int width, int height) {
		// The crop is the whole frame, and only the first width*height bytes are read as
		// luminance, so the chroma bytes after them are ignored; for 1280 x 720 that is the first
		// 921,600 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result = null;
		try {
			// decodeWithState reuses the readers built from the constructor's hints instead of
			// rebuilding them on every call.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no barcode in this frame
		} finally {
			// Clears the reader's state after each frame, whether or not a barcode was found.
			reader.reset();
		}
		if (result != null) {
			Message message = Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result);
			Bundle bundle = new Bundle();
			// The thumbnail is a reduced greyscale copy of the frame, built by the luminance
			// source and attached for the screen to show.
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
		}
		// Direct callers get the result as well, but the outcome message is still sent to the
		// CaptureActivityHandler.
		return result;
	}
}
