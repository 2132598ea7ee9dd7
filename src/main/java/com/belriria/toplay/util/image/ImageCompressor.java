/*
 * Decodes only the image bounds first, picks a power-of-two sample size that brings the longer
 * side to at most MAX_SIDE, and then decodes the downsampled bitmap. That bitmap is written as a
 * JPEG at QUALITY to out, which is overwritten.
 */
package com.belriria.toplay.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks a photo for upload: at most 1280 pixels on its longer side, JPEG quality 80.
 */
public class ImageCompressor {

	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 80;

	/**
	 * @return out, holding the compressed image
	 */
	public static File compress(File in, File out) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reading the bounds alone fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(in.getAbsolutePath(), options);
		int sampleSize = 1;
		// For example, 4000x3000 goes 4000, then 2000, then 1000, so the sample size is 4 and the
		// decode is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(in.getAbsolutePath(), options);
		if (bitmap == null) {
			// A file that can't be decoded ends here, before out is opened.
			throw new IOException("not an image: " + in);
		}
		OutputStream stream = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
		} finally {
			// The stream is closed even when compress throws.
			stream.close();
		}
		// The pixels are released once written, since the method only returns the file.
		bitmap.recycle();
		return out;
	}
}
