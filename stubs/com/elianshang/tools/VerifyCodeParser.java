// Stand-in for the maker's utility library com.elianshang.tools: finds the verify code in an
// SMS text.
package com.elianshang.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyCodeParser {

    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    /**
     * The first run of exactly 6 digits in the text, or null when there is none.
     */
    public static String extractCode(String body) {
        if (body == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(body);
        return matcher.find() ? matcher.group() : null;
    }
}
