package com.telravo.base.util;

import java.util.Locale;
import java.util.Random;

/** Ids for photos: the time to the millisecond and four random digits, e.g. 202403010830151234821. */
public class IdGenerator {
    private static final Random RANDOM = new Random();

    public static String generate() {
        return TimeUtil.getFileName() + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }
}
