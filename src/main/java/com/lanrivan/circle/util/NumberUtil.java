/*
 * Conversion goes through a BigDecimal built from the value's text form, so both "3.0" and 3.0
 * yield exactly 3.
 */
package com.lanrivan.circle.util;

import java.math.BigDecimal;

/**
 * 把 Number(含 Gson 解析出的 Double，如 3.0)或数字字符串转成 Integer / Long；null、空串和非数字得到 null。
 */
public class NumberUtil {

	public static Integer toInteger(Object value) {
		BigDecimal number = toBigDecimal(value);
		// intValue drops any fraction (3.7 gives 3), and beyond int range it keeps only the low 32
		// bits instead of throwing.
		return number == null ? null : number.intValue();
	}

	public static Long toLong(Object value) {
		BigDecimal number = toBigDecimal(value);
		return number == null ? null : number.longValue();
	}

	private static BigDecimal toBigDecimal(Object value) {
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof String) {
			try {
				return new BigDecimal(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
}
