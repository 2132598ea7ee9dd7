package com.belriria.utils.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belriria.utils.toast.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class PreferencesTest {

    @Test
    public void valuesSurviveAReload() {
        Preferences prefs = ActivityNavigator.getInstance().getPreferences();
        prefs.putString("login_mobileNo", "13800138000");
        prefs.putBoolean("isLogin", true);
        prefs.putInt("version_code", 7);

        ActivityNavigator.getInstance().reloadPreferences();

        Preferences reloaded = ActivityNavigator.getInstance().getPreferences();
        assertEquals("13800138000", reloaded.getString("login_mobileNo", null));
        assertTrue(reloaded.getBoolean("isLogin", false));
        assertEquals(7, reloaded.getInt("version_code", 0));
    }
}
