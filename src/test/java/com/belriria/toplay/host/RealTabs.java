/*
 * Holds Robolectric shadow classes that tests list in @Config so that the framework's tab host and
 * embedded-activity code runs for real. Every shadow except the sandbox one declares no
 * @Implementation method, so Robolectric runs the framework's own methods for that class.
 * Extending ShadowViewGroup or ShadowActivity keeps the behaviour those base shadows add.
 */
package com.belriria.toplay.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration for the runs (not app code): Robolectric's own shadows of TabHost, TabSpec,
 * TabActivity and ActivityGroup only record calls, so the tab screens' child activities never start.
 * These pass-through shadows let the framework's real code run; use them with
 * {@code @Config(shadows = {RealTabs.TabHostShadow.class, RealTabs.TabSpecShadow.class,
 * RealTabs.TabActivityShadow.class, RealTabs.ActivityGroupShadow.class, RealTabs.SandboxShadow.class})}.
 */
public final class RealTabs {
    /**
     * Never instantiated; it only holds the nested shadows.
     */
    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ShadowActivity {
    }

    /** API 35 otherwise throws in performLaunchActivity for the tabs' embedded activities. */
    @Implements(SdkSandboxActivityAuthority.class)
    public static class SandboxShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false, so every embedded activity launch is treated as an ordinary activity.
            return false;
        }
    }
}
