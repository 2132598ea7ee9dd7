/*
 * Converts a dp value to whole pixels using the display density.
 */
package com.belriria.toplay.util;

import android.content.Context;

/**
 * dp to pixels on the device's screen.
 */
public class DensityUtil {

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel; 3 dp at density 1.5 gives 4.5 +
		// 0.5, so 5.
		return (int) (dp * density + 0.5f);
	}
}
