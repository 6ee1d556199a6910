/*
 * Holds a BigInteger as the bitwise NOT of the value XORed with a random non-negative key, and
 * decodes it by applying NOT and the same XOR again. The key is drawn once, either by the
 * BigInteger constructor or by the first setValue, and is kept for all later writes.
 */
package com.torromex.common;

import com.badlogic.gdx.math.MathUtils;
import com.torromex.common.number.BBNumber;

import java.math.BigInteger;
import java.util.Random;

/**
 * Protect big integer from being hacked with game guardian or similar tool.
 * Hack protection based on xor in logic not.
 *
 * This class NOT thread-safe!
 */
public final class ProtectedBigInteger {

	private static final String LOG_TAG = "ProtectedBigInteger";

	private static final Random RND = new Random();

	private BigInteger value;
	private BigInteger key;

	public ProtectedBigInteger() {
		setValue(BigInteger.ZERO);
	}

	public ProtectedBigInteger(long value) {
		setValue(value);
	}

	public ProtectedBigInteger(String value) {
		setValue(value);
	}

	public ProtectedBigInteger(BigInteger value) {
		// The key's bit length is the larger of the value's count of set bits and a random 32 to
		// 63, so the key lies below 2 to that power.
		this.key = new BigInteger(Math.max(value.bitCount(), MathUtils.random(32, 63)), RND);
		setValue(value);
	}

	public ProtectedBigInteger(BBNumber bbNumber) {
		this(bbNumber.toBigDecimal().toBigInteger());
	}

	public BigInteger getValue() {
		// NOT(NOT v XOR k) equals v XOR k, and XORing with k again gives v; for example, v 5 and k
		// 3 are stored as -7 and read back as 5.
		return value.not().xor(key);
	}

	public void setValue(long value) {
		setValue(BigInteger.valueOf(value));
	}

	public void setValue(String value) {
		setValue(new BigInteger(value));
	}

	public void setValue(BigInteger value) {
		// A null value is stored as zero.
		if (value == null) {
			value = BigInteger.ZERO;
		}

		if (key == null) {
			key = new BigInteger(Math.max(value.bitCount(), MathUtils.random(32, 63)), RND);
		}

		this.value = value.not().xor(key);
	}

	public void setValue(BBNumber bbNumber) {
		setValue(bbNumber.toBigDecimal().toBigInteger());
	}

	@Override
	public String toString() {
		return getValue().toString();
	}

}
