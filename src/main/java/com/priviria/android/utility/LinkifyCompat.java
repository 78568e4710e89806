package com.priviria.android.utility;

import android.text.Spannable;
import android.text.util.Linkify;

public class LinkifyCompat {

	/** Marks the web, email, phone and map text selected by mask as links, as Linkify does. */
	public static boolean addLinks(Spannable text, int mask) {
		// Returns true only when at least one link was added.
		return Linkify.addLinks(text, mask);
	}
}
