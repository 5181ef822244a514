package com.priletor.saas.driver.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.StandInTest;
import com.priletor.saas.driver.receiver.AppInstalledReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen of launcher devices, opened as the system opens HOME after the app was
 * replaced (AppInstalledReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class YougongLauncherTest extends StandInTest {

    @Test
    public void listsLauncherAppsWithThisAppInTheHeaderAndStartsTheTappedOne() {
        install("com.example.notes", "com.example.notes.Main", "便签");
        install("com.android.settings", "com.android.settings.Settings", "设置");
        install("com.autonavi.minimap", "com.autonavi.map.Main", "高德地图");
        YougongLauncher home = openHome();
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        waitFor("the apps", () -> grid.getAdapter() != null);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);

        // Settings is hidden, the allowed AMap comes first, this app is only in the header.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("高德地图", title(grid, 0));
        assertEquals("便签", title(grid, 1));

        home.findViewById(R.id.launcher_header).performClick();
        assertStarted(new ComponentName(home, WelcomeActivity.class));
        grid.getChildAt(1).performClick();
        assertStarted(new ComponentName("com.example.notes", "com.example.notes.Main"));
        // No key leaves the home screen.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** The app is replaced: its receiver asks for HOME, which the system resolves to the launcher. */
    private static YougongLauncher openHome() {
        // Addressed to the receiver: Robolectric keeps only the actions of a manifest filter, not
        // its <data android:scheme="package"/>, so the package: intent would match nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:" + RuntimeEnvironment.getApplication().getPackageName()))
                .setClass(RuntimeEnvironment.getApplication(), AppInstalledReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        assertEquals(YougongLauncher.class.getName(), resolved.activityInfo.name);
        return Robolectric.buildActivity(YougongLauncher.class, home).setup().get();
    }

    private static void install(String packageName, String activity, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    private static String title(RecyclerView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    private static void assertStarted(ComponentName component) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(component, started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
