/*
 * Stores the activity passed to init in a package-visible static field.
 */
package com.melletia.lib;

import android.app.Activity;

public class DSXSimpleWebViewHelper {
	static Activity mCurrentActivity;

	public static void init(Activity activity) {
		mCurrentActivity = activity;
	}
}
