/*
 * Manual screenshot run rather than an assertion suite. It starts the WorkManager startup provider
 * by hand and launches MainActivity from the real launcher intent. It then selects each bottom tab
 * in order, checks that the expected fragment has a view, and draws the whole window into a PNG.
 * It prints every visible non-blank text in view-tree order. Real sleeps inside settle give
 * background threads time to post to the main looper.
 */
package com.telranix.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import com.telranix.ai.ui.analysis.AIAnalysisFragment;
import com.telranix.ai.ui.dashboard.DashboardFragment;
import com.telranix.ai.ui.deviceinfo.DeviceInfoFragment;
import com.telranix.ai.ui.performance.PerformanceFragment;
import com.telranix.ai.ui.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): launches MainActivity from its launcher intent, shows each bottom tab in
 * turn, saves target/screens/&lt;tab&gt;.png and prints the texts shown. Not part of the normal
 * test run; run with {@code mvn test -Dtest=StartScreens -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h820dp-xhdpi")
public class StartScreens {

    /**
     * TABS, ITEMS and FRAGMENTS are read by the same index, so their order must match.
     */
    private static final String[] TABS = {"dashboard", "device_info", "performance", "ai_analysis", "settings"};
    private static final int[] ITEMS = {R.id.nav_dashboard, R.id.nav_device_info, R.id.nav_performance,
            R.id.nav_ai_analysis, R.id.nav_settings};
    private static final Class<?>[] FRAGMENTS = {DashboardFragment.class, DeviceInfoFragment.class,
            PerformanceFragment.class, AIAnalysisFragment.class, SettingsFragment.class};

    @Test
    public void showEveryTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Frames come as the clock advances, so a screen that asks for every frame can't hold the
        // looper forever.
        ShadowChoreographer.setPaused(true);
        // Robolectric does not create the manifest's providers; this one starts WorkManager.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launch);
        // Fails early if the manifest's launcher entry points to another activity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        // An activity started at launch, such as onboarding, is only printed; the run goes on with
        // MainActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Started at launch: " + next.getComponent().getClassName());
        }

        // Relative to the working directory, which is the module root under Maven. mkdirs' result
        // is ignored and a failure shows up when the PNG is written.
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < TABS.length; i++) {
            activity.binding.bottomNav.setSelectedItemId(ITEMS[i]);
            settle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            assertNotNull(TABS[i] + ": no fragment", shown);
            assertEquals(FRAGMENTS[i], shown.getClass());
            assertNotNull(TABS[i] + ": no view", shown.getView());

            // The decor view covers the whole window, so the bottom navigation and system bars
            // show in the image too.
            View decor = activity.getWindow().getDecorView();
            File png = new File(dir, TABS[i] + ".png");
            save(decor, png);
            System.out.println("== " + TABS[i] + " (" + png.getPath() + ")");
            List<String> texts = new ArrayList<>();
            collectTexts(decor, texts);
            for (String t : texts) System.out.println("   " + t);
        }
    }

    /** Lets the main looper run what the background threads posted, and a few frames. */
    private static void settle() throws InterruptedException {
        // Each round moves the paused clock 250 ms, so posted frames and delays run, then sleeps
        // 250 ms of real time so worker threads can post results. That is about one real second
        // per settle.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static void save(View decor, File png) throws Exception {
        // Uses the decor's laid-out size; a zero width or height makes createBitmap throw, so this
        // needs a settled layout.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden container prunes its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Newlines are flattened so each text prints on one line.
                texts.add(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
