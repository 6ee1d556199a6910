/*
 * Three-way comparisons that return -1, 0 or 1.
 */
package com.torromex.common.comparators;

public class Comparator {

	public static int compareUnsigned(int a, int b) {
		// Adding MIN_VALUE flips the sign bit, so unsigned order becomes signed order: -1 maps to
		// MAX_VALUE and ranks above 0.
		return compare(a + Integer.MIN_VALUE, b + Integer.MIN_VALUE);
	}

	public static int compare(double d1, double d2) {
		if (d1 < d2) {
			return -1;
		}
		if (d1 == d2) {
			return 0;
		}
		return 1;
	}

	public static int compare(int d1, int d2) {
		if (d1 < d2) {
			return -1;
		}
		if (d1 == d2) {
			return 0;
		}
		return 1;
	}

}
