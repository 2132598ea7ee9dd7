/*
 * Checks that the app's two QR code makers produce images zxing can read back.
 * QrCodeUtil.createQrCode returns a bitmap, while QrCodeGenerator.generateQrCode draws one with a
 * logo and writes it to a file. Both go through decode, which turns the pixels into a luminance
 * source and runs zxing's reader on them.
 */
package com.belriria.toplay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeRoundTripTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// getPixels fills the array row by row with one ARGB int per pixel, the layout
		// RGBLuminanceSource takes.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// HybridBinarizer turns the grey values into black and white. The reader throws when it
		// finds no code, which fails the test.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void aCreatedQrCodeReadsBackAsItsText() throws Exception {
		assertEquals("ORDER-20240001", decode(QrCodeUtil.createQrCode("ORDER-20240001", 300)));
	}

	@Test
	public void aGeneratedQrCodeFileWithALogoReadsBackAsItsText() throws Exception {
		String path = new File(folder.getRoot(), "qr.jpg").getAbsolutePath();
		Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		logo.eraseColor(0xFFFF684A);

		// The call must return true and write the file. The text contains non-ASCII characters, so
		// the round trip also covers their encoding.
		assertTrue(QrCodeGenerator.generateQrCode("http://www.app.example/appWap/about?m=我要玩", 400, 400, logo, path));
		// The file is read back and decoded from its bytes, so the check covers what was written,
		// not an in-memory bitmap.
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		assertEquals("http://www.app.example/appWap/about?m=我要玩", decode(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
	}
}
