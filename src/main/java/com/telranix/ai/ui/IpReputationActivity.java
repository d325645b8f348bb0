package com.telranix.ai.ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.consent.AdManager;
import app.consent.InitCallback;
import app.trust.ActionRunnable;
import app.trust.IpLookupRunnable;
import app.trust.LookupClickListener;
import app.trust.MessageRunnable;
import app.trust.ThemePalette;

import com.google.android.gms.ads.MobileAds;
import com.telranix.ai.R;
import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.network.IpqsClient;
import com.telranix.ai.network.IpqsResult;

import java.util.Locale;

/**
 * IP reputation check, built in code: the current public IP, an address field, the Check button
 * (behind a rewarded ad for non-premium users) and the result card with collapsible sections.
 */
public class IpReputationActivity extends AppCompatActivity {

    /** IPQS response keys shown in each detail section. */
    public static final String[][] RISK_ROWS = {{"proxy"}, {"vpn"}, {"active_vpn"}, {"tor"},
            {"active_tor"}, {"recent_abuse"}, {"bot_status"}, {"is_crawler"}, {"abuse_velocity"}};
    public static final String[][] NETWORK_ROWS = {{"ISP"}, {"organization"}, {"ASN"}, {"host"},
            {"connection_type"}, {"mobile"}};
    public static final String[][] LOCATION_ROWS = {{"country_code"}, {"region"}, {"city"},
            {"zip_code"}, {"timezone"}, {"latitude"}, {"longitude"}};
    public static final String[][] DEVICE_ROWS = {{"operating_system"}, {"browser"},
            {"device_brand"}, {"device_model"}};

    public boolean chinese;
    /** True from startCheck until the result or the error is shown. */
    public boolean checking;
    /** Whether the detail sections of the current result are expanded. */
    public boolean resultsVisible;
    public int textColor, cardColor, secondaryTextColor, hintColor;
    public QuotaManager quota;
    public AdManager ipLookup;
    public TextView ipLabel;
    public EditText ipInput;
    private Button checkButton;
    public TextView statusView;
    public LinearLayout resultsContainer;
    public LinearLayout sectionsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chinese = LocaleHelper.isChinese(this);
        ThemePalette palette = ThemePalette.fromActivity(this);
        textColor = palette.textColor;
        cardColor = palette.cardColor;
        secondaryTextColor = palette.secondaryTextColor;
        hintColor = palette.hintColor;
        quota = new QuotaManager(this);
        ipLookup = new AdManager(this);
        MobileAds.initialize(this, new InitCallback(1, this));

        ScrollView sv = new ScrollView(this);
        sv.setBackgroundColor(palette.backgroundColor);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(18), dpToPx(20), dpToPx(18), dpToPx(28));
        sv.addView(root);
        setContentView(sv);

        TextView heading = new TextView(this);
        heading.setText(R.string.ip_reputation_title);
        heading.setTextColor(textColor);
        heading.setTextSize(19);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(heading);

        TextView intro = new TextView(this);
        intro.setText(R.string.ip_reputation_intro);
        intro.setTextColor(secondaryTextColor);
        intro.setTextSize(13);
        intro.setPadding(0, dpToPx(6), 0, dpToPx(12));
        root.addView(intro);

        LinearLayout ipRow = new LinearLayout(this);
        ipRow.setOrientation(LinearLayout.HORIZONTAL);
        ipRow.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(ipRow);
        ipLabel = new TextView(this);
        ipLabel.setTextColor(secondaryTextColor);
        ipLabel.setTextSize(13);
        ipRow.addView(ipLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView refresh = new TextView(this);
        refresh.setText(R.string.ip_reputation_refresh);
        refresh.setTextColor(0xFF4C8DFF);
        refresh.setTextSize(13);
        refresh.setTypeface(Typeface.DEFAULT_BOLD);
        refresh.setPadding(dpToPx(12), dpToPx(8), 0, dpToPx(8));
        refresh.setOnClickListener(new LookupClickListener(this, 1));
        ipRow.addView(refresh);

        ipInput = new EditText(this);
        ipInput.setHint(R.string.ip_reputation_hint);
        ipInput.setSingleLine(true);
        ipInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ipInput.setTextColor(textColor);
        ipInput.setHintTextColor(hintColor);
        root.addView(ipInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        checkButton = new Button(this);
        checkButton.setText(R.string.ip_reputation_check);
        checkButton.setOnClickListener(new LookupClickListener(this, 0));
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        blp.topMargin = dpToPx(8);
        root.addView(checkButton, blp);

        statusView = new TextView(this);
        statusView.setTextSize(13);
        statusView.setPadding(0, dpToPx(10), 0, 0);
        statusView.setVisibility(View.GONE);
        root.addView(statusView);

        resultsContainer = new LinearLayout(this);
        resultsContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(resultsContainer);

        refreshIp();
    }

    /** Resolves the public IP off the main thread; MessageRunnable kind 1 shows it. */
    public void refreshIp() {
        ipLabel.setText(R.string.ip_reputation_current_loading);
        new Thread(new IpLookupRunnable(this, 0)).start();
    }

    /** Looks the address up off the main thread; ActionRunnable kind 2 shows the result. */
    public void startCheck(String ip) {
        checking = true;
        setCheckEnabled(false);
        showStatus(secondaryTextColor, getString(R.string.ip_reputation_checking));
        final String userAgent = System.getProperty("http.agent", "");
        new Thread(() -> {
            // The lookup blocks this thread. Both the result and any error are posted through
            // runIfAlive.
            try {
                IpqsResult result = IpqsClient.reputation(this, ip, userAgent);
                runIfAlive(
                        new ActionRunnable(this, 2, result));
            } catch (Exception ex) {
                // A null message becomes empty so the keyword checks below do not throw.
                String msg = (ex.getMessage() != null) ? ex.getMessage().toLowerCase(Locale.US) : "";
                // Chooses the connectivity message or the generic one with the exception text appended.
                boolean unreachable = msg.contains("connect") || msg.contains("closed") || msg.contains("timeout") || msg.contains("timed out") || msg.contains("host") || msg.contains("reset") || msg.contains("unreachable");
                final String toast = unreachable ? localize("Couldn't reach the service. Please check your network and try again.", "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1,\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002") : localize("Couldn't check IP: ", "\u67e5\u8be2\u5931\u8d25:") + ((ex.getMessage() != null) ? ex.getMessage() : "error");
                runIfAlive(
                        new MessageRunnable(this, toast, 0));
            }
        }).start();
    }

    /** Runs the action on the main thread unless the screen is already going away. */
    public void runIfAlive(Runnable action) {
        runOnUiThread(new ActionRunnable(this, 1, action));
    }

    public void showStatus(int color, String message) {
        statusView.setVisibility(View.VISIBLE);
        statusView.setTextColor(color);
        statusView.setText(message);
    }

    public void setCheckEnabled(boolean enabled) {
        checkButton.setEnabled(enabled);
        checkButton.setAlpha(enabled ? 1f : 0.5f);
    }

    /** Adds a titled card with one line per key of rows that the result really carries. */
    public void addSection(String title, String[][] rows, IpqsResult r) {
        LinearLayout card = null;
        for (String[] row : rows) {
            if (!r.hasReal(row[0])) continue;
            if (card == null) {
                TextView header = new TextView(this);
                header.setText(title);
                header.setTextColor(secondaryTextColor);
                header.setTextSize(13);
                header.setTypeface(Typeface.DEFAULT_BOLD);
                header.setPadding(dpToPx(2), dpToPx(18), 0, dpToPx(8));
                sectionsLayout.addView(header);
                card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(cardColor);
                bg.setCornerRadius(dpToPx(12));
                card.setBackground(bg);
                card.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
                sectionsLayout.addView(card);
            }
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setPadding(0, dpToPx(3), 0, dpToPx(3));
            TextView key = new TextView(this);
            key.setText(row[0]);
            key.setTextColor(hintColor);
            key.setTextSize(13);
            line.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView value = new TextView(this);
            value.setText(r.value(row[0]));
            value.setTextColor(textColor);
            value.setTextSize(13);
            value.setGravity(Gravity.END);
            line.addView(value, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            card.addView(line);
        }
    }

    /** Appends item, separated from what is already there by " · ". */
    public static void appendSeparator(StringBuilder sb, String item) {
        if (sb.length() > 0) sb.append(" · ");
        sb.append(item);
    }

    public String localize(String en, String zh) {
        return chinese ? zh : en;
    }

    public int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
