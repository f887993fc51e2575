package com.welrotia.jzben.helper;

import java.math.BigDecimal;

public class NumberHelper {
	/**
	 * Half-up to two places on the exact binary value, so 2.675 gives 2.67.
	 */
	public static double formatAmount(double amount) {
		BigDecimal amountBig = new BigDecimal(amount);
		return amountBig.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Whether the text reads as a number: "12.5" does, "", "." and "-" do not.
	 */
	public static boolean isNumber(String text) {
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
