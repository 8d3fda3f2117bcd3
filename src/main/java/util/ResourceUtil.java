package util;

import android.content.res.Resources;

public final class ResourceUtil {
    /**
     * The Resources to read labels from: the one given.
     */
    public static Resources getResources(Resources resources) {
        return resources;
    }
}
