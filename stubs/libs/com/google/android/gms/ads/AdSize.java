// Stand-in for Google Mobile Ads' AdSize: a banner size; the stand-in ad views never fill, so it is only kept.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    /**
     * Ignores both sizes, unlike the library.
     */
    public AdSize(int width, int height) {
    }
}
