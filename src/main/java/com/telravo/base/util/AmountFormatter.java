package com.telravo.base.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats a plain amount for display with thousands grouping and two decimals: "1234.5" gives
 * "1,234.50". Text that is not a number is returned unchanged.
 */
public class AmountFormatter {

    public static String format(String plainAmount) {
        try {
            return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US))
                    .format(new BigDecimal(plainAmount));
        } catch (RuntimeException e) {
            return plainAmount;
        }
    }
}
