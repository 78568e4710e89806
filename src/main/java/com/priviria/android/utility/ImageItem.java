package com.priviria.android.utility;

/**
 * A picture chosen in the album; only its identity is used, as an element of Bimp.tempSelectBitmap.
 */
public class ImageItem {
}
