package util;

import android.os.Build;

public final class Util {
    /**
     * The device's API level.
     */
    public static final int SDK_INT = Build.VERSION.SDK_INT;
}
