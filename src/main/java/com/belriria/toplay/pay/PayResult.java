/*
 * Splits the raw text on ';' and keeps what lies between the braces of the resultStatus part;
 * getResultStatus gives null when the text is empty or has no such part.
 */
package com.belriria.toplay.pay;

import android.text.TextUtils;

/**
 * The result text of an Alipay payment, {@code resultStatus={9000};memo={...};result={...}}:
 * its resultStatus ("9000" paid, "8000" being confirmed, other: failed or cancelled).
 */
public class PayResult {

	private static final String STATUS_KEY = "resultStatus={";

	private String resultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith(STATUS_KEY) && part.endsWith("}")) {
				// For example, the part "resultStatus={9000}" drops its 14-character prefix and
				// the final brace, which leaves "9000". A later matching part would overwrite an
				// earlier one.
				resultStatus = part.substring(STATUS_KEY.length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
