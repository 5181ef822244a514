// Stand-in for the maker's utility library com.elianshang.tools: money shown with two decimals.
package com.elianshang.tools;

import java.util.Locale;

public class MoneyFormat {

    /**
     * E.g. 12.5 gives "12.50".
     */
    public static String format(double money) {
        return String.format(Locale.US, "%.2f", money);
    }

    public static String formatPrice(float price) {
        return format(price);
    }
}
