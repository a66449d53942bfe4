/*
 * Checks that, once the app's activity is set up, the static app-info getters report version code
 * 1, version name 1.0, the package name and the app's display name.
 */
package com.melletia.lib;

import static org.junit.Assert.assertEquals;

import com.melletia.gb.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DSXAppInfoHelperTest {
	@Test
	public void answersFromThePackageAndAppName() {
		// The getters take no context argument, so the activity is set up before any of them is
		// called.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals(1, DSXAppInfoHelper.getVersionCode());
		assertEquals("1.0", DSXAppInfoHelper.getVersionName());
		assertEquals("com.melletia.gb", DSXAppInfoHelper.getPackageName());
		assertEquals("Melletia GB", DSXAppInfoHelper.getAppName());
	}
}
