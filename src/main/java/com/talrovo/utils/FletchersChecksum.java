/*
 * Computes two check bytes over a byte array, Fletcher-style: the bytes are walked from last to
 * first, and both running sums are reduced modulo 255. Null input returns null.
 */
package com.talrovo.utils;

public class FletchersChecksum {

	private static final int SUM0_STARTING_VALUE = 12;
	private static final int SUM1_STARTING_VALUE = -56;

	public static byte[] checksum(byte[] data) {
		if(data == null)
			return null;
		int sum0 = SUM0_STARTING_VALUE, sum1 = SUM1_STARTING_VALUE;

		for (int i = data.length - 1; i >= 0; i--) {
			sum0 = (data[i] + sum0) % 255;
			sum1 = (sum0 + sum1) % 255;
		}
		int check0 = 255 - (sum0 + sum1) % 255;
		int check1 = 255 - (sum0 + check0) % 255;

		byte[] checks = { (byte) check0, (byte) check1 };
		return checks;
	}

}
