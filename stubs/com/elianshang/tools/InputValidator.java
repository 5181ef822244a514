// Stand-in for the maker's utility library com.elianshang.tools: checks of what the user types
// on the login and password screens.
package com.elianshang.tools;

public class InputValidator {

    /**
     * 11 digits starting with 1.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 6 to 16 letters or digits.
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * The SMS verify code: 6 digits.
     */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("\\d{6}");
    }
}
