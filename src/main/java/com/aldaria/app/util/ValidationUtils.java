package com.aldaria.app.util;

import java.util.regex.Pattern;

public class ValidationUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * A local part, "@", and a domain with a top level of at least two letters:
     * "a.b@mail.example.org" passes, "a@b" does not.
     */
    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
