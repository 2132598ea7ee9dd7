/*
 * Checks the hand-off from the decode handler to the screen: a frame fed to
 * CaptureActivityHandler's decode handler reaches the activity's handleDecode only when the frame
 * holds a code. ScanActivity records what it is given, and frameOf turns a rendered QR bitmap into
 * a grey preview frame. The main looper is idled after each frame, so the result posted there is
 * delivered before the assertion.
 */
package com.belriria.toplay.zxing.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.belriria.toplay.util.QrCodeUtil;
import com.belriria.toplay.zxing.camera.CameraManager;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecodeHandOffTest {

	public static class ScanActivity extends Activity {
		Result decoded;

		/**
		 * The handler calls this on the activity it was built with, and the test only keeps the
		 * result.
		 */
		public void handleDecode(Result result, Bitmap barcode) {
			decoded = result;
		}
	}

	/** The grey (luminance) bytes of a bitmap, as a camera preview frame starts. */
	private static byte[] frameOf(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] frame = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			// Only the red channel is kept. For a black-and-white image this equals the grey
			// value, with one byte per pixel in the same row-major order.
			frame[i] = (byte) Color.red(pixels[i]);
		}
		return frame;
	}

	@Test
	public void aFrameWithAQrCodeReachesTheScreensHandleDecode() throws Exception {
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).create().get();
		CameraManager.init(RuntimeEnvironment.getApplication());
		// The handler is built with the test activity and null for its other two arguments, so no
		// camera surface is involved.
		CaptureActivityHandler handler = new CaptureActivityHandler(activity, null, null);
		try {
			Bitmap qr = QrCodeUtil.createQrCode("TICKET-42", 240);
			byte[] blank = new byte[240 * 240];
			// An all-white frame holds no code, so handleDecode must not be called and decoded
			// stays null.
			java.util.Arrays.fill(blank, (byte) 0xFF);

			handler.getDecodeHandler().decode(blank, 240, 240);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(activity.decoded);

			handler.getDecodeHandler().decode(frameOf(qr), 240, 240);
			shadowOf(Looper.getMainLooper()).idle();
			// The rendered code reaches the activity with its text unchanged.
			assertEquals("TICKET-42", activity.decoded.getText());
		} finally {
			// Quitting runs in finally, so the handler is shut down even when an assertion fails.
			handler.quit();
		}
	}
}
