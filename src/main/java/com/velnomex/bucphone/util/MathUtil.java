/*
 * Formats numbers with Locale.US so the decimal mark is always a dot, and makes random codes from
 * one shared Random.
 */
package com.velnomex.bucphone.util;

import java.util.Locale;
import java.util.Random;

public class MathUtil {
	private static final Random RANDOM = new Random();

	public static String keep1decimal(double value) {
		return String.format(Locale.US, "%.1f", value);
	}

	public static String keep2decimal(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	// 四位数字验证码
	public static String getVerification() {
		// nextInt(10000) gives 0 to 9999 and %04d pads with zeros, so 42 becomes "0042".
		return String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
	}

	public static int boolean2int(boolean b) {
		return b ? 1 : 0;
	}
}
