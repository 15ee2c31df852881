/*
 * Converts a text size from sp to pixels using the display's scaledDensity.
 */
package com.dortenia.vr.videoplayer.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * Scaled pixels to pixels, rounded.
     */
    public static int sp2px(Context context, float sp) {
        // Adding 0.5 before truncating rounds the value: 14 sp at 2.75 gives 39.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
