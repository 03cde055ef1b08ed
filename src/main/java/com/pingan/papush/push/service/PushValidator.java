package com.pingan.papush.push.service;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Rule for alias, tag and uid values: 1 to 40 letters, digits or _ - . @ # :
 */
public class PushValidator {
    private static final Pattern VALID = Pattern.compile("[\\p{L}\\p{N}_\\-.@#:]{1,40}");

    public static boolean checkValid(Context context, String value) {
        return value != null && VALID.matcher(value).matches();
    }
}
