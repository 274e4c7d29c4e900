// Forwards to androidx.media3.common.util.Util (V0 = inferContentType(Uri, String), W = getAdaptiveMimeTypeForContentType).
package io.nn.neun;

import android.net.Uri;

import androidx.media3.common.util.Util;

public final class gdc {
    public static int V0(Uri uri, String overrideExtension) {
        return Util.inferContentType(uri, overrideExtension);
    }

    public static String W(int contentType) {
        return Util.getAdaptiveMimeTypeForContentType(contentType);
    }
}
