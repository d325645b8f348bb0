/*
 * Robolectric tests for onboarding as MainActivity opens it on a first start. openFromFirstStart
 * prepares a not-yet-onboarded launch, builds MainActivity, checks that it started
 * OnboardingActivity and builds that activity from the same intent. The tests find the page
 * indicator and the button row by position under the pager's parent and move between pages either
 * by clicking or by setCurrentItem. Results are read from the saved done flag in the onboarding
 * preferences and from the last analytics event.
 */
package com.telranix.ai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Onboarding: opened by MainActivity on the first start; Next through the pages, Skip, Finish. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    private static String lastEvent() {
        // Reads the instance's private events field by reflection and returns its last entry, or
        // null when nothing was logged.
        List<String> events = ReflectionHelpers.getField(FirebaseAnalytics.getInstance(AppLaunch.app()), "events");
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    private static boolean done() {
        // The done boolean in the onboarding preferences; false when it was never written.
        return AppLaunch.app().getSharedPreferences("onboarding", Context.MODE_PRIVATE).getBoolean("done", false);
    }

    /** Texts of the views laid out on screen under the given view. */
    private static List<String> shown(View v, List<String> out) {
        // Every TextView under v is collected depth first, whatever its visibility.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static OnboardingActivity openFromFirstStart() {
        // With prepare(false), the assertion below expects MainActivity to start
        // OnboardingActivity as its next activity.
        AppLaunch.prepare(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        // settle lets the pager bind its first page before the tests read it.
        AppLaunch.settle();
        return onboarding;
    }

    @Test
    public void firstStartWalksThePagesAndFinishesForGood() {
        OnboardingActivity act = openFromFirstStart();
        // Views are found by position: the indicator is child 1 of the pager's parent, and Next is
        // child 2 of the button row at child 2.
        ViewGroup root = (ViewGroup) act.pager.getParent();
        TextView indicator = (TextView) root.getChildAt(1);
        Button next = (Button) ((ViewGroup) root.getChildAt(2)).getChildAt(2);
        assertEquals(4, act.pages.length);

        String[] titles = {"Dashboard", "Device info", "Performance", "AI analysis"};
        String[] dots = {"●○○○", "○●○○", "○○●○", "○○○●"};
        // Page 0 is checked as opened; each later page is reached by one Next click, and settle
        // lets the pager finish the move before reading.
        for (int page = 0; page < titles.length; page++) {
            if (page > 0) {
                next.performClick();
                AppLaunch.settle();
            }
            assertEquals(page, act.pager.getCurrentItem());
            assertEquals(dots[page], indicator.getText().toString());
            assertEquals(page == 3 ? "Get started" : "Next", next.getText().toString());
            // The pager's first child is a RecyclerView holding the pages; findViewByPosition
            // returns the view bound for this page.
            RecyclerView pages = (RecyclerView) act.pager.getChildAt(0);
            View pageView = pages.getLayoutManager().findViewByPosition(page);
            List<String> texts = shown(pageView, new ArrayList<>());
            // Page layout order: text 0 is pages[page][0], text 1 the title and text 2
            // pages[page][3].
            assertEquals(titles[page], texts.get(1));
            assertEquals(act.pages[page][0], texts.get(0));
            assertEquals(act.pages[page][3], texts.get(2));
        }
        // Viewing all four pages does not finish onboarding or save done.
        assertFalse(act.isFinishing());
        assertFalse(done());

        // On the last page the button reads Get started, and this one more click finishes, saves
        // done and logs onboarding_finished.
        next.performClick();
        assertTrue(act.isFinishing());
        assertTrue(done());
        assertEquals("onboarding_finished", lastEvent());

        // The next start goes straight to the tabs.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With done saved, a new MainActivity starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void skipEndsOnboardingFromAnyPageAndSwipingRenamesTheButton() {
        OnboardingActivity act = openFromFirstStart();
        ViewGroup root = (ViewGroup) act.pager.getParent();
        TextView indicator = (TextView) root.getChildAt(1);
        ViewGroup buttons = (ViewGroup) root.getChildAt(2);
        Button next = (Button) buttons.getChildAt(2);

        // A swipe (no button) to the last page goes through the page-change hook too.
        act.pager.setCurrentItem(3, false);
        AppLaunch.settle();
        assertEquals("○○○●", indicator.getText().toString());
        assertEquals("Get started", next.getText().toString());
        act.pager.setCurrentItem(1, false);
        AppLaunch.settle();
        assertEquals("Next", next.getText().toString());

        // Skip is the first child of the button row; from page 1 it finishes, saves done and logs
        // onboarding_skipped rather than finished.
        buttons.getChildAt(0).performClick();
        assertTrue(act.isFinishing());
        assertTrue(done());
        assertEquals("onboarding_skipped", lastEvent());
    }
}
