// Stand-in for the zxing barcode scanner (see README).
package com.google.zxing.client.android;

/**
 * Stand-in for zxing's obfuscated state constants, as StateSwitchMap reads them: four states
 * numbered from 1, and a() listing them.
 */
final class u {

	static final int a = 1;
	static final int b = 2;
	static final int c = 3;
	static final int d = 4;

	static int[] a() {
		return new int[] { a, b, c, d };
	}
}
