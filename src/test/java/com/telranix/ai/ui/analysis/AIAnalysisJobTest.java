/*
 * Robolectric test of the AI tab against a Python server started before each test and stopped
 * after it. Setup draws a free port, starts the server and probes until it accepts connections. It
 * then marks the active network as online and points the claude_base_url and claude_api_key
 * preferences at the server. The test visits the Performance, Battery and Ask AI pages, triggers a
 * request on each and waits for the rendered Markdown answer. Meanwhile the quota line counts down
 * from 5/5 with each answered request.
 */
package com.telranix.ai.ui.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;
import com.telranix.ai.AppLaunch;
import com.telranix.ai.MainActivity;
import com.telranix.ai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The AI tab's job: each page asks the stand-in AI server and shows its answer rendered. */
@RunWith(RobolectricTestRunner.class)
public class AIAnalysisJobTest {

    private Process server;

    @Before
    public void startStandInServer() throws Exception {
        int port;
        // The OS picks a free port; if it hands out 27042, another is drawn.
        do {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        } while (port == 27042);
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true).start();
        // Up to 100 tries, each with a 200 ms connect timeout and a 100 ms pause after a failure;
        // the loop stops at the first connection that succeeds.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress("127.0.0.1", port), 200);
                break;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        online();
        PreferenceManager.getDefaultSharedPreferences(AppLaunch.app()).edit()
                .putString("claude_base_url", "http://127.0.0.1:" + port + "/")
                .putString("claude_api_key", "test-key")
                .commit();
    }

    /** Robolectric's active network has no validated internet until told so. */
    static void online() {
        // Adds INTERNET and VALIDATED to the capabilities of the active network.
        ConnectivityManager cm = AppLaunch.app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void stopStandInServer() {
        // destroy asks the process to end and does not wait for it to exit.
        server.destroy();
    }

    @Test
    public void eachPageAsksTheAiAndShowsTheRenderedAnswer() {
        MainActivity activity = AppLaunch.start();
        activity.binding.bottomNav.setSelectedItemId(R.id.nav_ai_analysis);
        AppLaunch.settle();
        Fragment ai = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        TabLayout tabs = ai.getView().findViewById(R.id.tabLayout);
        ViewGroup column = (ViewGroup) tabs.getParent();
        TextView quotaLine = (TextView) column.getChildAt(column.indexOfChild(tabs) - 1);
        // The quota starts full, 5 of 5, before any request.
        assertEquals("\u23f1\ufe0f Quota: 5/5", quotaLine.getText().toString());

        // Performance: Analyze → the server's Markdown answer, rendered
        View perf = page(ai, 0, tabs);
        perf.findViewById(R.id.btnAnalyze).performClick();
        TextView perfResult = perf.findViewById(R.id.tvAnalysisResult);
        assertTrue(AppLaunch.waitFor(() -> perfResult.getText().toString().contains("read from your data"), 10000));
        // One answered request costs one quota point, 5/5 to 4/5.
        assertRenderedAnswer(perfResult.getText());
        assertEquals("Analyze again", ((TextView) perf.findViewById(R.id.btnAnalyze)).getText().toString());
        assertEquals("\u23f1\ufe0f Quota: 4/5", quotaLine.getText().toString());

        // Battery: the same for the battery, asked with the battery data
        View battery = page(ai, 1, tabs);
        battery.findViewById(R.id.btnBatteryAnalyze).performClick();
        TextView batteryResult = battery.findViewById(R.id.tvBatteryResult);
        assertTrue(AppLaunch.waitFor(() -> batteryResult.getText().toString().startsWith("Battery analysis"), 10000));
        assertRenderedAnswer(batteryResult.getText());
        // The battery request takes the quota to 3/5.
        assertEquals("\u23f1\ufe0f Quota: 3/5", quotaLine.getText().toString());

        // Ask AI: a suggestion card, a blank question (ignored) and a typed one sent from the keyboard
        View qa = page(ai, 2, tabs);
        ViewGroup chat = qa.findViewById(R.id.layoutChat);
        assertEquals(5, chat.getChildCount()); // the title and the four suggestions
        chat.getChildAt(3).performClick();     // "How is my battery doing?"
        // The suggestion click adds two bubbles, the question and the server's battery answer.
        assertTrue(AppLaunch.waitFor(() -> chat.getChildCount() == 2
                && bubble(chat, 1).startsWith("Battery analysis"), 10000));
        assertEquals("How is my battery doing?", bubble(chat, 0));

        TextView input = qa.findViewById(R.id.etQuestion);
        input.setText("   ");
        qa.findViewById(R.id.btnSend).performClick();
        AppLaunch.settle();
        // A blank question sends nothing: the chat still holds two bubbles and no quota is used.
        assertEquals(2, chat.getChildCount());

        input.setText("Is 85% memory use too much?");
        // The keyboard's send action works like the Send button: the field is cleared and two more
        // bubbles arrive.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(AppLaunch.waitFor(() -> chat.getChildCount() == 4, 10000));
        assertEquals("", input.getText().toString());
        assertTrue(bubble(chat, 3), bubble(chat, 3).contains("85%, high"));
        // Quota trace: 5, minus Performance, Battery, the suggestion and the typed question,
        // leaves 1/5.
        assertEquals("\u23f1\ufe0f Quota: 1/5", quotaLine.getText().toString());
    }

    /** Selects the tab and returns its page's view. */
    private static View page(Fragment ai, int position, TabLayout tabs) {
        // The tab is clicked through its view; the page fragment is then found in the child
        // fragment manager by tag "f" plus the position.
        tabs.getTabAt(position).view.performClick();
        AppLaunch.settle();
        return ai.getChildFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static String bubble(ViewGroup chat, int i) {
        // Each chat row keeps its text in tv_content.
        return ((TextView) chat.getChildAt(i).findViewById(R.id.tv_content)).getText().toString();
    }

    /** The stand-in's heading, bullets and bold arrive as styled text without their marks. */
    private static void assertRenderedAnswer(CharSequence shown) {
        String text = shown.toString();
        // No Markdown marks remain: no '#', no '**', no line starting "- ".
        assertFalse(text, text.contains("#") || text.contains("**") || text.contains("\n- "));
        // The bullet list follows the Key figures line, with its items rendered as "• ".
        assertTrue(text, text.contains("\nKey figures\n• "));
        // At least one StyleSpan covers the first line, the rendered heading.
        assertTrue(((Spanned) shown).getSpans(0, text.indexOf('\n'), StyleSpan.class).length > 0);
    }
}
