/*
 * Decimal arithmetic through BigDecimal.valueOf, so subDouble(0.3, 0.1) gives 0.2 rather than
 * plain subtraction's 0.19999999999999998.
 */
package com.beldano.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算
 */
public class BigDecimalUtil {

    /**
     * v1 / v2，保留 scale 位小数（四舍五入）
     */
    public static double div(double v1, double v2, int scale) {
        // A zero divisor returns 0 instead of throwing; otherwise half-up rounding makes div(2, 3,
        // 2) equal 0.67.
        if (v2 == 0) {
            return 0;
        }
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * v1 - v2
     */
    public static double subDouble(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }
}
