/*
 * Packs three deferred UI jobs into one Runnable, and kind decides how arg0 and arg1 are cast and
 * used. Kind 0 rewrites the details-toggle label of an IpReputationActivity. Kind 1 runs a wrapped
 * Runnable only while its activity is still live. Kind 2 turns an IpqsResult into a score card
 * with a collapsed details panel on that activity. Kind 3 may offer a share-certificate dialog on
 * a TrustDetailsActivity after a passing trust score. Kind 2 builds and runs a kind 0 instance
 * itself, which keeps the toggle label in step with the activity's resultsVisible flag.
 */
package app.trust;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.trust.util.SharePromptListener;

import com.telranix.ai.data.IpReputationCache;
import com.telranix.ai.data.TelemetryHelper;
import com.telranix.ai.data.TrustScoreEngine;
import com.telranix.ai.network.IpqsResult;
import com.telranix.ai.ui.IpReputationActivity;
import com.telranix.ai.ui.TrustDetailsActivity;

/** Runs one of several deferred actions, selected by {@code kind}. */
public final class ActionRunnable implements Runnable {
    /**
     * The activity the action works on, for every kind.
     */
    public final Object arg0;
    /**
     * Selects the branch in run(); any value other than 0 to 3 makes run() do nothing.
     */
    public final int kind;
    /**
     * Payload whose type depends on kind: a TextView for 0, a Runnable for 1, an IpqsResult for 2
     * and a TrustScoreEngine.Result for 3.
     */
    public final Object arg1;

    public ActionRunnable(Object arg0, int kind, Object arg1) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    @Override
    public void run() {
        // Each case casts arg0 and arg1 to the types its kind expects, so a mismatched pair fails
        // with ClassCastException when run.
        switch (this.kind) {
            case 0:
                IpReputationActivity act = (IpReputationActivity) arg0;
                // The label names what the next tap will do: while details are visible it offers
                // to hide them, otherwise to show them.
                String label = act.resultsVisible
                        ? act.localize("Hide full details  ▲", "收起完整详情  ▲")
                        : act.localize("View full details  ▼", "查看完整详情  ▼");
                ((TextView) arg1).setText(label);
                return;
            case 1:
                Activity host = (IpReputationActivity) arg0;
                // Skips the wrapped Runnable once the activity is finishing or destroyed, so work
                // that arrives late does not touch a torn-down activity.
                if (!host.isFinishing() && !host.isDestroyed()) {
                    ((Runnable) arg1).run();
                }
                return;
            case 2:
                IpReputationActivity ipActivity = (IpReputationActivity) arg0;
                // The check is over whether it succeeded or not, so the busy flag is cleared and
                // the check control re-enabled before the result is examined.
                ipActivity.checking = false;
                ipActivity.setCheckEnabled(true);
                IpqsResult r = (IpqsResult) arg1;
                if (!r.success) {
                    // Uses the server message when there is one, else a generic localized
                    // fallback, and shows the status in red.
                    String msg = ipActivity.localize("Couldn't check IP: ", "查询失败:")
                            + (r.message != null ? r.message : ipActivity.localize("Lookup failed", "查询失败"));
                    ipActivity.checking = false;
                    ipActivity.setCheckEnabled(true);
                    ipActivity.showStatus(0xFFF44336, msg);
                    return;
                }
                // Success path: the status line is hidden, the score and flag are saved to
                // IpReputationCache and pending_positive is set in the in_app_review preferences,
                // all before any view is built.
                ipActivity.statusView.setVisibility(View.GONE);
                IpReputationCache.save(ipActivity, r.fraudScore, r.flagged(), r.ip);
                ipActivity.getSharedPreferences("in_app_review", Context.MODE_PRIVATE).edit().putBoolean("pending_positive", true).apply();
                // Clears the card from any earlier lookup and resets the details to collapsed, so
                // repeated checks do not stack results.
                ipActivity.resultsContainer.removeAllViews();
                ipActivity.resultsVisible = false;
                boolean flagged = r.flagged();
                int score = r.fraudScore;
                // Colour bands: red when flagged or when the score is at least 85, orange from 50
                // to 84, green below 50; for example an unflagged score of 60 gives orange.
                int color = score >= 85 || flagged ? 0xFFF44336
                        : (score >= 50 ? 0xFFFF9800 : 0xFF4CAF50);
                LinearLayout scoreCard = new LinearLayout(ipActivity);
                scoreCard.setOrientation(LinearLayout.VERTICAL);
                scoreCard.setGravity(Gravity.CENTER_HORIZONTAL);
                GradientDrawable card = new GradientDrawable();
                card.setCornerRadius(ipActivity.dpToPx(14));
                card.setColor(ipActivity.cardColor);
                // The border keeps the band colour's RGB but sets its alpha to 0x40, about a
                // quarter opacity; for 0xFFF44336 the stroke is 0x40F44336.
                card.setStroke(ipActivity.dpToPx(1), 0x40000000 | (color & 0xFFFFFF));
                scoreCard.setBackground(card);
                scoreCard.setPadding(ipActivity.dpToPx(18), ipActivity.dpToPx(18), ipActivity.dpToPx(18), ipActivity.dpToPx(16));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = ipActivity.dpToPx(16);
                ipActivity.resultsContainer.addView(scoreCard, lp);
                TextView ipEcho = new TextView(ipActivity);
                ipEcho.setText(r.ip);
                ipEcho.setTextColor(ipActivity.secondaryTextColor);
                ipEcho.setTextSize(13.0f);
                scoreCard.addView(ipEcho);
                TextView scoreNum = new TextView(ipActivity);
                // A negative score is shown as a dash, and it still falls in the green band and
                // gets the lowest verdict.
                scoreNum.setText(r.fraudScore >= 0 ? String.valueOf(r.fraudScore) : "—");
                scoreNum.setTextColor(color);
                scoreNum.setTextSize(52.0f);
                scoreNum.setTypeface(Typeface.DEFAULT_BOLD);
                scoreCard.addView(scoreNum);
                TextView scoreLabel = new TextView(ipActivity);
                scoreLabel.setText(ipActivity.localize("Fraud score (0–100)", "欺诈评分(0–100)"));
                scoreLabel.setTextColor(ipActivity.hintColor);
                scoreLabel.setTextSize(12.0f);
                scoreCard.addView(scoreLabel);
                TextView verdict = new TextView(ipActivity);
                // The verdict has finer steps than the colour: 25 to 49 reads Low risk and below
                // 25 reads Clean, both in green; for example a score of 30 shows Low risk in
                // green.
                verdict.setText(flagged || r.fraudScore >= 85 ? ipActivity.localize("High risk — proxy / VPN / anomalous IP", "高风险 —— 代理 / VPN / 异常 IP")
                        : r.fraudScore >= 50 ? ipActivity.localize("Suspicious", "可疑")
                        : r.fraudScore >= 25 ? ipActivity.localize("Low risk", "低风险")
                        : ipActivity.localize("Clean — likely genuine", "干净 —— 大概率真实"));
                verdict.setTextColor(color);
                verdict.setTextSize(16.0f);
                verdict.setTypeface(Typeface.DEFAULT_BOLD);
                verdict.setGravity(Gravity.CENTER);
                verdict.setPadding(0, ipActivity.dpToPx(8), 0, 0);
                scoreCard.addView(verdict);
                // Collects the proxy, VPN, Tor and recent-abuse flags in that order; the reasons
                // line is added only when at least one is set, and it is prefixed with a warning
                // sign.
                StringBuilder reasons = new StringBuilder();
                if (r.proxy) {
                    IpReputationActivity.appendSeparator(reasons, "Proxy");
                }
                if (r.vpn) {
                    IpReputationActivity.appendSeparator(reasons, "VPN");
                }
                if (r.tor) {
                    IpReputationActivity.appendSeparator(reasons, "Tor");
                }
                if (r.recentAbuse) {
                    IpReputationActivity.appendSeparator(reasons, ipActivity.localize("recent abuse", "近期滥用"));
                }
                String reasonsLine = reasons.length() == 0 ? "" : "⚠ " + reasons;
                if (!reasonsLine.isEmpty()) {
                    TextView reasonsView = new TextView(ipActivity);
                    reasonsView.setText(reasonsLine);
                    reasonsView.setTextColor(ipActivity.secondaryTextColor);
                    reasonsView.setTextSize(12.0f);
                    reasonsView.setGravity(Gravity.CENTER);
                    reasonsView.setPadding(0, ipActivity.dpToPx(6), 0, 0);
                    scoreCard.addView(reasonsView);
                }
                // Text-only button that toggles the details; its label is set further down by the
                // kind 0 action.
                TextView btn = new TextView(ipActivity);
                btn.setTextColor(0xFF4C8DFF);
                btn.setTextSize(13.0f);
                btn.setTypeface(Typeface.DEFAULT_BOLD);
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(0, ipActivity.dpToPx(14), 0, 0);
                scoreCard.addView(btn);
                // The details container starts hidden and is stored on the activity, where the
                // toggle handler below reads it; it is attached to resultsContainer before the
                // sections are added.
                ipActivity.sectionsLayout = new LinearLayout(ipActivity);
                ipActivity.sectionsLayout.setOrientation(LinearLayout.VERTICAL);
                ipActivity.sectionsLayout.setVisibility(View.GONE);
                ipActivity.resultsContainer.addView(ipActivity.sectionsLayout);
                ipActivity.addSection(ipActivity.localize("Risk", "风险"), IpReputationActivity.RISK_ROWS, r);
                ipActivity.addSection(ipActivity.localize("Network", "网络"), IpReputationActivity.NETWORK_ROWS, r);
                ipActivity.addSection(ipActivity.localize("Location", "位置"), IpReputationActivity.LOCATION_ROWS, r);
                ipActivity.addSection(ipActivity.localize("Device fingerprint", "设备指纹"), IpReputationActivity.DEVICE_ROWS, r);
                // The request id row is skipped when the value is null, empty or the literal text
                // "null".
                String requestId = r.value("request_id");
                if (requestId != null && !requestId.isEmpty() && !"null".equals(requestId)) {
                    TextView requestIdView = new TextView(ipActivity);
                    requestIdView.setText("request_id: " + requestId);
                    requestIdView.setTextColor(ipActivity.hintColor);
                    requestIdView.setTextSize(11.0f);
                    requestIdView.setPadding(ipActivity.dpToPx(2), ipActivity.dpToPx(14), 0, 0);
                    ipActivity.sectionsLayout.addView(requestIdView);
                }
                // The disclaimer goes last in the details container, below the sections and any
                // request id.
                TextView disclaimer = new TextView(ipActivity);
                disclaimer.setText(ipActivity.localize("Carrier-grade NAT and corporate networks can be flagged even on genuine phones.", "运营商级 NAT 和企业网络即使在真机上也可能被标记。"));
                disclaimer.setTextColor(ipActivity.hintColor);
                disclaimer.setTextSize(11.0f);
                disclaimer.setPadding(ipActivity.dpToPx(2), ipActivity.dpToPx(12), 0, 0);
                ipActivity.sectionsLayout.addView(disclaimer);
                // Runs once now to set the label for the collapsed state. After that, each tap
                // flips resultsVisible, shows or hides the details to match and refreshes the
                // label.
                ActionRunnable updateToggle = new ActionRunnable(ipActivity, 0, btn);
                updateToggle.run();
                btn.setOnClickListener(v -> {
                    ipActivity.resultsVisible = !ipActivity.resultsVisible;
                    ipActivity.sectionsLayout.setVisibility(ipActivity.resultsVisible ? View.VISIBLE : View.GONE);
                    updateToggle.run();
                });
                return;
            case 3:
                TrustDetailsActivity trustActivity = (TrustDetailsActivity) arg0;
                // Gates, in order: the activity is still live, the device is not flagged as not
                // genuine, the score is at least 80, the prompt is not marked done, and at least
                // 259200000 ms (three days) have passed since it was last shown.
                if (trustActivity.isFinishing() || trustActivity.isDestroyed()) return;
                TrustScoreEngine.Result result = (TrustScoreEngine.Result) arg1;
                if (result.notGenuine || result.score < 80) {
                    return;
                }
                SharedPreferences prompt = trustActivity.getSharedPreferences("share_prompt", Context.MODE_PRIVATE);
                if (prompt.getBoolean("done", false)) {
                    return;
                }
                long now = System.currentTimeMillis();
                // last_ms defaults to 0, so the first eligible result passes; if the prompt was
                // last shown two days ago, the difference is about 172800000 ms and the prompt is
                // skipped.
                if (now - prompt.getLong("last_ms", 0L) < 259200000L) {
                    return;
                }
                // The timestamp is written before the dialog appears, so choosing Later or
                // dismissing the dialog still starts a new three-day wait.
                prompt.edit().putLong("last_ms", now).apply();
                TelemetryHelper.log(trustActivity, "share_prompt_shown");
                AlertDialog.Builder shareDialog = new AlertDialog.Builder(trustActivity);
                String shareTitle = trustActivity.localize("Your device passed ✓", "你的设备通过验证 ✓");
                shareDialog.setTitle(shareTitle);
                shareDialog.setMessage(trustActivity.localize(
                        "Turn this into a shareable certificate — a clean report others can scan to verify and install the app.",
                        "把这个结果生成一张可分享的证书 —— 一张干净的报告,别人扫码就能验证并安装 App。"));
                String shareCreateLabel = trustActivity.localize("Create certificate", "生成证书");
                // The positive button hands the activity and the share_prompt preferences to
                // SharePromptListener, while Later only dismisses the dialog.
                SharePromptListener shareCreateListener = new SharePromptListener(trustActivity, prompt);
                shareDialog.setPositiveButton(shareCreateLabel, shareCreateListener);
                String shareLaterLabel = trustActivity.localize("Later", "以后再说");
                DialogInterface.OnClickListener shareLaterListener = (dialog, which) -> dialog.dismiss();
                shareDialog.setNegativeButton(shareLaterLabel, shareLaterListener);
                shareDialog.create().show();
                return;
        }
    }
}
