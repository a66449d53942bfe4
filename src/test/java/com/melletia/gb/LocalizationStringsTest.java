package com.melletia.gb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalizationStringsTest.Native.class)
public class LocalizationStringsTest {
    /** The game's C++ string table. */
    @Implements(value = LocalizationStrings.class, isInAndroidSdk = false)
    public static class Native {
        @Implementation
        protected static String getLocalizationStr(String key) {
            if (key.equals("SHOP_TITLE")) return "상점";
            return key.startsWith("$") ? "UsingAndroidString" : null;
        }
    }

    @Test
    public void answersTheNativeLookupOrTheDefault() {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("상점", LocalizationStrings.get("SHOP_TITLE", "Shop"));
        // a text that the game leaves to Android takes the given default
        assertEquals("설정", LocalizationStrings.get("$client.permission.SettingButton", "설정"));
        // and so does a text that it has no answer for
        assertEquals("Back", LocalizationStrings.get("BACK", "Back"));
    }
}
