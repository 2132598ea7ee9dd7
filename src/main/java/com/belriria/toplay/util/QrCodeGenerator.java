/*
 * Encodes the text into a high-error-correction QR matrix and turns it into a black-and-white
 * bitmap with QrCodeUtil.toBitmap. A scaled logo is then painted over the centre, and the result
 * is saved as a quality-100 JPEG. Every failure ends in a false result, not an exception.
 */
package com.belriria.toplay.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Writes a QR code of a text, with a logo in its middle, to a JPEG file.
 */
public class QrCodeGenerator {

	/**
	 * @param logo     drawn in the middle, a fifth of the code's width (null: none)
	 * @param filePath the JPEG file written
	 * @return whether the file was written
	 */
	public static boolean generateQrCode(String content, int width, int height, Bitmap logo, String filePath) {
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// the logo hides part of the code: highest error correction
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// The quiet zone around the code is one module wide.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			Bitmap bitmap = QrCodeUtil.toBitmap(matrix);
			if (logo != null) {
				int logoWidth = bitmap.getWidth() / 5;
				// The logo keeps its aspect ratio, in integer math; a 200x100 logo on a 500 px
				// code becomes 100x50.
				int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
				int left = (bitmap.getWidth() - logoWidth) / 2;
				// In that example, left = (500 - 100)/2 = 200 and top = (500 - 50)/2 = 225.
				int top = (bitmap.getHeight() - logoHeight) / 2;
				// A null source rectangle draws the whole logo, scaled into the destination
				// rectangle.
				new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
			}
			OutputStream out = new FileOutputStream(filePath);
			try {
				// The result is whether compress succeeded, and the stream is closed either way.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
