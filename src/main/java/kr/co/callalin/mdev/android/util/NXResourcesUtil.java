/*
 * Loads a drawable resource themed with the given context's current theme.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class NXResourcesUtil {
	private NXResourcesUtil() { }

	public static Drawable getDrawableByResId(Context context, int resId) {
		// Passing the context theme lets theme attributes in the drawable resolve against that
		// theme.
		return context.getResources().getDrawable(resId, context.getTheme());
	}
}
