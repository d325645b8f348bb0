/*
 * Renders a device report, and an optional AI verdict, into one shareable bitmap image.
 * renderShareCard lays out every section from top to bottom in fixed design units. A running
 * vertical cursor carries the layout, and each section advances it. The static helpers for stat
 * cards, section headers and wrapped text return or consume that cursor, so each section starts
 * below the one before. Drawing happens on a canvas scaled by two over an oversized bitmap, which
 * is cropped to the drawn height at the end, with every string localized against the renderer's
 * own locale.
 */
package app.sharecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.device.report.DeviceReport;
import app.device.report.DetailLine;
import app.device.report.ScoreRow;
import app.device.report.SelfTestRow;
import com.telranix.ai.report.CertificateActivity;

import com.telranix.ai.R;
import com.telranix.ai.data.LocaleHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only the context, report and verdict given at construction plus two fixed typefaces, none
 * of them reassigned, so each renderShareCard call builds a fresh bitmap and calls share no
 * drawing state.
 */
public final class ShareCardRenderer {

    private static final int BG = 0xFFFFFFFF;
    private static final int BRAND = 0xFF1565C0;
    private static final int INK = 0xFF11151C;
    private static final int MUTED = 0xFF5B6675;

    private static final int SAFE = 0xFF2E9E5B;
    private static final int WARN = 0xFFCC8A00;
    private static final int RISK = 0xFFD64545;

    /**
     * Design width in canvas units; with OUTER margins on both sides the content spans 1080 - 2 ×
     * 64 = 952 units, exactly two 465-unit stat cards plus a 22-unit gap.
     */
    private static final int CARD_W = 1080;
    private static final float OUTER = 64f;
    /**
     * Upper bound on the card's design height; the bitmap is allocated at this height and cropped
     * afterwards, so anything drawn below it is cut off.
     */
    private static final float CARD_HEIGHT = 4200f;

    private final Context context;
    private final DeviceReport report;
    /**
     * May be null, in which case the AI verdict section is left out entirely.
     */
    private final CertificateActivity.DeviceVerdict aiVerdict;
    private final Typeface regular = Typeface.SANS_SERIF;
    private final Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

    public ShareCardRenderer(Context context, DeviceReport report, CertificateActivity.DeviceVerdict aiVerdict) {
        // Keeps the application context of the one passed in; it serves resources, localized
        // strings and the locale.
        this.context = context.getApplicationContext();
        this.report = report;
        this.aiVerdict = aiVerdict;
    }

    /**
     * Returns a bitmap 2160 pixels wide whose height is twice the final cursor position, capped at
     * 8400 pixels.
     */
    public Bitmap renderShareCard() {
        final float contentWidth = CARD_W - OUTER * 2;
        // Everything is drawn in design units and the canvas scale of 2 doubles it, so the backing
        // bitmap is 2160 × 8400 pixels.
        final int targetWidth = Math.round(CARD_W * 2f);
        final int targetHeight = Math.round(CARD_HEIGHT * 2f);
        final Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final float designToRenderScale = 2f;
        canvas.scale(designToRenderScale, designToRenderScale);
        canvas.drawColor(BG);

        // Top accent bar.
        canvas.drawRect(0f, 0f, CARD_W, 14f, fillPaint(BRAND));

        // Branded header.
        float hy = 56f;
        final RectF iconRect = new RectF(OUTER, hy, OUTER + 92, hy + 92);
        final float iconRadius = 22f;
        final Path iconPath = new Path();
        iconPath.addRoundRect(iconRect, iconRadius, iconRadius, Path.Direction.CW);
        // The clip to the rounded icon shape is pushed with save and popped with restore; without
        // the restore every later drawing would be confined to the icon square.
        canvas.save();
        canvas.clipPath(iconPath);
        final Drawable icon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher_round);
        if (icon != null) {
            icon.setBounds((int) iconRect.left, (int) iconRect.top, (int) iconRect.right, (int) iconRect.bottom);
            icon.draw(canvas);
        } else {
            // With no launcher drawable, the brand color fills only the clipped rounded rectangle,
            // not the whole card.
            canvas.drawColor(BRAND);
        }
        canvas.restore();
        // The outline is drawn after restore so its stroke is not cut in half by the clip.
        canvas.drawRoundRect(iconRect, iconRadius, iconRadius, strokePaint(2f, 0x1411151C));

        canvas.drawText("DeviceTrust AI", iconRect.right + 26f, hy + 40f, textPaint(46f, INK, bold, Paint.Align.LEFT));
        final Paint sub = textPaint(23f, BRAND, bold, Paint.Align.LEFT);
        sub.setLetterSpacing(0.08f);
        // Uppercased with the card's locale rather than the default, so case rules match the
        // displayed language.
        canvas.drawText(LocaleHelper.getString(context, R.string.sharecard_title).toUpperCase(getLocale()), iconRect.right + 26f, hy + 78f, sub);

        hy += 122f;
        canvas.drawLine(OUTER, hy, CARD_W - OUTER, hy, strokePaint(2f, 0xFFE6EAF0));

        // Device identity.
        hy += 80f;
        final Paint deviceName = textPaint(52f, INK, bold, Paint.Align.LEFT);
        canvas.drawText(ellipsize(report.deviceName, deviceName, contentWidth), OUTER, hy, deviceName);
        hy += 40f;
        final Paint deviceMeta = textPaint(28f, MUTED, regular, Paint.Align.LEFT);
        canvas.drawText(ellipsize(report.osVersion + "   ·   " + report.socName, deviceMeta, contentWidth), OUTER, hy, deviceMeta);

        // Verdict pill.
        hy += 30f;
        // trustLevel is shifted down by one before mapping: trustLevel 1 gives SAFE, 2 gives
        // BRAND, 4 gives RISK, and 3 or any other value gives WARN.
        final int verdictColor = getVerdictColor(report.trustLevel - 1);
        final float pillHeight = 168f;
        final RectF pillRect = new RectF(OUTER, hy, OUTER + contentWidth, hy + pillHeight);
        // Strips the alpha byte so the tint and border below can apply their own alpha to the same
        // RGB.
        final int verdictColorOpaque = verdictColor & 0x00FFFFFF;
        canvas.drawRoundRect(pillRect, 24f, 24f, fillPaint(0x18000000 | verdictColorOpaque));
        canvas.drawRoundRect(pillRect, 24f, 24f, strokePaint(2f, 0x55000000 | verdictColorOpaque));
        canvas.drawCircle(pillRect.left + 74f, pillRect.centerY(), 50f, fillPaint(verdictColor));
        final Paint check = textPaint(60f, Color.WHITE, bold, Paint.Align.CENTER);
        // The glyph follows the same shifted level: trustLevel 1 or 2 shows a check, 4 a cross,
        // anything else an exclamation mark; e.g. trustLevel 3 draws "!" on a WARN circle.
        canvas.drawText(report.trustLevel - 1 != 0 && report.trustLevel - 1 != 1 ? (report.trustLevel - 1 == 3 ? "✕" : "!") : "✓", pillRect.left + 74f, pillRect.centerY() + 22f, check);
        final Paint verdict = textPaint(42f, verdictColor, bold, Paint.Align.LEFT);
        canvas.drawText(ellipsize(report.trustLabel, verdict, 800f), pillRect.left + 152f, pillRect.top + 78f, verdict);
        final Paint issueCount = textPaint(26f, MUTED, regular, Paint.Align.LEFT);
        // Exactly one failure uses the singular string; zero or several use the formatted one with
        // the count.
        final String issuesText = report.failedChecks == 1
                ? LocaleHelper.getString(context, R.string.one_issue_found)
                : LocaleHelper.getString(context, R.string.issues_found, report.failedChecks);
        // The issue count is appended only when failedChecks is non-zero and trustLevel is not 4;
        // e.g. score 72 with 2 failures gives the label, "72/100", a separator and the issues
        // text.
        final String verdictLine = LocaleHelper.getString(context, R.string.trust_score)
                + "  " + report.trustScore + "/100"
                + (report.trustLevel == 4 || report.failedChecks == 0 ? "" : "   ·   " + issuesText);
        canvas.drawText(verdictLine, pillRect.left + 152f, pillRect.top + 120f, issueCount);
        hy += pillHeight;

        // Stat cards — four major categories: trust, health, privacy, security.
        final float cardWidth = 465f;
        final float cardHeight = 132f;
        hy += 34f;
        // A negative healthScore means no score: the card shows a dash in neutral grey and the
        // not-available subtext.
        final String healthValue = report.healthScore >= 0 ? report.healthScore + "/100" : "—";
        final int healthColor = report.healthScore >= 0 ? getScoreColor(report.healthScore) : 0xFF9AA3B0;
        // fraudScore 85 and up is RISK, 25 to 84 WARN, lower SAFE; e.g. 30 gives WARN. The flagged
        // field is not consulted here, unlike the IP section further down.
        final String privacyValue = report.hasIpResult ? String.valueOf(report.fraudScore) : "—";
        final int privacyColor = report.hasIpResult
                ? (report.fraudScore >= 85 ? RISK : report.fraudScore >= 25 ? WARN : SAFE)
                : 0xFF9AA3B0;
        // Before any self-test has run the value reads "0/" plus the total; the color is RISK
        // whenever a test failed, SAFE once tests ran with none failed, grey otherwise.
        final String selfTestValue = report.selfTestRun > 0
                ? report.selfTestPassed + "/" + report.selfTestTotal
                : "0/" + report.selfTestTotal;
        final int selfTestColor = report.selfTestFailed > 0 ? RISK : (report.selfTestRun > 0 ? SAFE : 0xFF9AA3B0);
        // Trust Score | Health Score
        drawStatCard(canvas, OUTER, hy, LocaleHelper.getString(context, R.string.trust_score), report.trustScore + "/100", report.trustLabel, getScoreColor(report.trustScore));
        // Health subtext bands: 80 and up excellent, 60–79 good, 40–59 fair, 0–39 poor.
        drawStatCard(canvas, OUTER + cardWidth + 22f, hy, LocaleHelper.getString(context, R.string.health_score), healthValue,
                report.healthScore < 0 ? LocaleHelper.getString(context, R.string.not_available) : report.healthScore >= 80 ? LocaleHelper.getString(context, R.string.excellent) : report.healthScore >= 60 ? LocaleHelper.getString(context, R.string.good) : report.healthScore >= 40 ? LocaleHelper.getString(context, R.string.fair) : LocaleHelper.getString(context, R.string.poor), healthColor);
        // Privacy Score | Security Score
        hy += cardHeight + 22f;
        // The second row starts one card height plus the 22-unit gap below the first, completing a
        // 2 × 2 grid.
        drawStatCard(canvas, OUTER, hy, LocaleHelper.getString(context, R.string.privacy_score), privacyValue, report.ipReputation, privacyColor);
        drawStatCard(canvas, OUTER + cardWidth + 22f, hy, LocaleHelper.getString(context, R.string.security_score), selfTestValue,
                report.selfTestRun == 0 ? LocaleHelper.getString(context, R.string.not_available) : LocaleHelper.getString(context, R.string.security_counts, report.selfTestPassed, report.selfTestFailed), selfTestColor);
        hy += cardHeight;

        // Private AI Verdict.
        hy += 34f;
        if (aiVerdict != null) {
            // drawSectionHeader returns the point below its title; the extra 24, plus 22 on the
            // first baseline, separates the verdict text from the header.
            hy = drawSectionHeader(canvas, hy, LocaleHelper.getString(context, R.string.ai_verdict)) + 24f;
            final Paint ai = textPaint(27f, INK, regular, Paint.Align.LEFT);
            // The conclusion wraps to at most six 36-unit lines, and the returned y becomes the
            // cursor, so next steps start below the last drawn line.
            hy = drawWrappedText(canvas, aiVerdict.conclusion, OUTER, hy + 22f, contentWidth, ai, 36f, 6) + 14f;
            if (!aiVerdict.suggestions.isEmpty()) {
                final Paint heading = textPaint(24f, INK, bold, Paint.Align.LEFT);
                canvas.drawText(LocaleHelper.getString(context, R.string.ai_next_steps), OUTER, hy + 26f, heading);
                hy += 44f;
                final Paint stepPaint = textPaint(23f, SAFE, regular, Paint.Align.LEFT);
                for (String step : aiVerdict.suggestions) {
                    // Each suggestion is wrapped on its own to two lines, so a long one is
                    // ellipsized instead of pushing into the next.
                    hy = drawWrappedText(canvas, "•  " + step, OUTER + 8f, hy + 22f, contentWidth - 16f, stepPaint, 30f, 2) + 8f;
                }
            }
            hy += 30f;
        }

        // Key findings.
        hy = drawSectionHeader(canvas, hy, LocaleHelper.getString(context, R.string.trust_score)) + 14f;
        // Finding marks turn RISK only when trustLevel is 4, otherwise WARN; the section reuses
        // the trust score title.
        final int findingColor = report.trustLevel == 4 ? RISK : WARN;
        // Each finding takes one ellipsized label line of 34 units plus up to two 30-unit detail
        // lines and 16 units of spacing; the loop has no cap, so every finding adds height before
        // the CARD_HEIGHT crop.
        for (DetailLine finding : report.findings) {
            final Paint mark = textPaint(28f, findingColor, bold, Paint.Align.LEFT);
            canvas.drawText("!", OUTER + 6f, hy + 26f, mark);
            final Paint label = textPaint(26f, INK, bold, Paint.Align.LEFT);
            canvas.drawText(ellipsize(finding.label, label, contentWidth - 40f), OUTER + 34f, hy + 26f, label);
            hy += 34f;
            final Paint detail = textPaint(23f, MUTED, regular, Paint.Align.LEFT);
            hy = drawWrappedText(canvas, finding.value, OUTER + 34f, hy + 20f, contentWidth - 40f, detail, 30f, 2) + 16f;
        }
        final Paint passedLine = textPaint(25f, SAFE, bold, Paint.Align.LEFT);
        // The passed-checks line is drawn even when there are no findings.
        canvas.drawText("✓  " + LocaleHelper.getString(context, R.string.checks_passed, report.passedChecks), OUTER, hy + 24f, passedLine);
        hy += 40f;

        // Health scores.
        hy = drawSectionHeader(canvas, hy, LocaleHelper.getString(context, R.string.health_score)) + 20f;
        final int scoreCount = report.healthScores.size();
        // With no health scores the bar chart is skipped and the cursor stays just below the
        // section header.
        if (scoreCount > 0) {
            // Columns split the content width evenly; e.g. four scores give 238-unit columns
            // centered at 183, 421, 659 and 897.
            final float colWidth = contentWidth / scoreCount;
            final float barTop = hy + 40f;
            final float barHeight = 120f;
            final float barWidth = 46f;
            final Paint labelPaint = textPaint(21f, MUTED, regular, Paint.Align.CENTER);
            for (int i = 0; i < scoreCount; i++) {
                final ScoreRow score = report.healthScores.get(i);
                final float cx = OUTER + i * colWidth + colWidth / 2f;
                // Clamped to 0..100 so the bar never exceeds its track or inverts; e.g. 130 is
                // shown as 100.
                final int clamped = Math.max(0, Math.min(100, score.score));
                // Fill scales the 120-unit track by the score with an 8-unit floor, so a score of
                // 0 still shows a sliver; e.g. 50 gives 60.
                final float fill = Math.max(8f, barHeight * clamped / 100f);
                final Paint scorePaint = textPaint(27f, getScoreColor(clamped), bold, Paint.Align.CENTER);
                canvas.drawText(String.valueOf(clamped), cx, hy + 22f, scorePaint);
                final RectF track = new RectF(cx - barWidth / 2f, barTop, cx + barWidth / 2f, barTop + barHeight);
                canvas.drawRoundRect(track, 10f, 10f, fillPaint(0xFFEFF2F6));
                // The filled bar is anchored to the track bottom and grows upward.
                canvas.drawRoundRect(new RectF(track.left, track.bottom - fill, track.right, track.bottom), 10f, 10f, fillPaint(getScoreColor(clamped)));
                canvas.drawText(ellipsize(score.label, labelPaint, colWidth - 6f), cx, track.bottom + 34f, labelPaint);
            }
            hy = barTop + barHeight + 56f;
        }

        // Score citations (at most three).
        if (!report.problems.isEmpty()) {
            final Paint cited = textPaint(24f, INK, bold, Paint.Align.LEFT);
            canvas.drawText(LocaleHelper.getString(context, R.string.score_details), OUTER, hy + 22f, cited);
            hy += 40f;
            final Paint citeItem = textPaint(23f, MUTED, regular, Paint.Align.LEFT);
            int citCount = 0;
            for (String problem : report.problems) {
                // The post-increment check lets items 0, 1 and 2 through and stops at the fourth,
                // so at most three are drawn.
                if (citCount++ >= 3) break;
                hy = drawWrappedText(canvas, "•  " + problem, OUTER + 8f, hy + 22f, contentWidth - 16f, citeItem, 30f, 2) + 8f;
            }
        }

        // Fix suggestions (at most two).
        if (!report.suggestions.isEmpty()) {
            final Paint fix = textPaint(24f, INK, bold, Paint.Align.LEFT);
            canvas.drawText(LocaleHelper.getString(context, R.string.ai_next_steps), OUTER, hy + 30f, fix);
            hy += 48f;
            final Paint fixItem = textPaint(23f, SAFE, regular, Paint.Align.LEFT);
            int fixCount = 0;
            for (String s : report.suggestions) {
                // Same post-increment pattern, capped at two items.
                if (fixCount++ >= 2) break;
                hy = drawWrappedText(canvas, "•  " + s, OUTER + 8f, hy + 22f, contentWidth - 16f, fixItem, 30f, 2) + 8f;
            }
        }

        // This gap is added whether or not citations or suggestions were drawn.
        hy += 30f;

        // IP reputation.
        if (report.hasIpResult) {
            hy = drawSectionHeader(canvas, hy, LocaleHelper.getString(context, R.string.privacy_score)) + 14f;
            // A flagged result forces RISK here regardless of fraudScore, unlike the privacy stat
            // card above.
            final int reputationColor = (report.fraudScore >= 85 || report.flagged) ? RISK : report.fraudScore >= 25 ? WARN : SAFE;
            final Paint reputation = textPaint(30f, reputationColor, bold, Paint.Align.LEFT);
            canvas.drawText(report.ipReputation + "   ·   " + report.fraudScore + "/100", OUTER, hy + 30f, reputation);
            hy += 46f;
            final Paint maskedIp = textPaint(24f, MUTED, regular, Paint.Align.LEFT);
            canvas.drawText(report.maskedIp, OUTER, hy + 24f, maskedIp);
            hy += 44f;
        }

        // Device system spec table — vertical label/value rows.
        hy = drawSectionHeader(canvas, hy, LocaleHelper.getString(context, R.string.device_spec)) + 8f;
        // The public IP row shows the masked address only when an IP result exists, otherwise a
        // dash.
        final String[][] specs = {
                {LocaleHelper.getString(context, R.string.spec_memory), report.ramSize},
                {LocaleHelper.getString(context, R.string.spec_storage), report.storageUsage},
                {LocaleHelper.getString(context, R.string.spec_screen), report.screenSpec},
                {LocaleHelper.getString(context, R.string.spec_battery_health), report.batteryHealth},
                {LocaleHelper.getString(context, R.string.spec_cpu_soc), report.socName},
                {LocaleHelper.getString(context, R.string.spec_connectivity), report.connectionSummary},
                {LocaleHelper.getString(context, R.string.spec_public_ip), report.hasIpResult ? report.maskedIp : "—"},
        };
        final float specRowHeight = 46f;
        // Values are right-aligned to the right margin and ellipsized to 732 units, leaving the
        // left 220 of the 952 content units for the label, which itself is not ellipsized.
        final float valueWidth = 732f;
        final Paint specLabel = textPaint(26f, MUTED, regular, Paint.Align.LEFT);
        final Paint specValue = textPaint(26f, INK, bold, Paint.Align.RIGHT);
        for (String[] row : specs) {
            canvas.drawText(row[0], OUTER, hy + 30f, specLabel);
            canvas.drawText(ellipsize(row[1], specValue, valueWidth), CARD_W - OUTER, hy + 30f, specValue);
            hy += specRowHeight;
            // The divider sits 8 units above the next row's top, beneath the current row's text.
            canvas.drawLine(OUTER, hy - 8f, CARD_W - OUTER, hy - 8f, strokePaint(1.5f, 0xFFE6EAF0));
        }

        // Additional label/value rows.
        if (!report.infoItems.isEmpty()) {
            for (DetailLine info : report.infoItems) {
                canvas.drawText(info.label, OUTER, hy + 30f, specLabel);
                // Extra rows allow 40 fewer units for the value than the spec rows above.
                canvas.drawText(ellipsize(info.value, specValue, valueWidth - 40f), CARD_W - OUTER, hy + 30f, specValue);
                hy += specRowHeight;
                canvas.drawLine(OUTER, hy - 8f, CARD_W - OUTER, hy - 8f, strokePaint(1.5f, 0xFFE6EAF0));
            }
        }

        // Device fingerprint.
        final Paint fpLabel = textPaint(26f, MUTED, regular, Paint.Align.LEFT);
        canvas.drawText(LocaleHelper.getString(context, R.string.spec_fingerprint), OUTER, hy + 34f, fpLabel);
        final Paint fp = textPaint(21f, 0xFF9AA3B0, regular, Paint.Align.LEFT);
        // The fingerprint wraps by character to two 26-unit lines, so a long unbroken string is
        // split mid-token and ellipsized on the second line.
        hy = drawWrappedText(canvas, report.fingerprint, OUTER, hy + 62f, contentWidth, fp, 26f, 2) + 24f;

        // Self-test matrix — two-column layout (label + pass/fail tag).
        hy = drawSectionHeader(canvas, hy, LocaleHelper.getString(context, R.string.security_score)) + 12f;
        final int chipCount = report.selfTests.size();
        // Rounds up so the left column holds the extra item; tests fill column by column, index i
        // going to column i / rowCount and row i % rowCount. E.g. five tests give rowCount 3,
        // tests 0–2 on the left and 3–4 on the right. With no tests rowCount is 0 and the loop
        // body, with its division, never runs.
        final int rowCount = (chipCount + 1) / 2;
        final float matrixTop = hy;
        final float matrixRowHeight = 44f;
        final float matrixColWidth = 487f;
        final Paint testLabel = textPaint(24f, INK, regular, Paint.Align.LEFT);
        for (int i = 0; i < chipCount; i++) {
            final float cx = OUTER + (i / rowCount) * matrixColWidth;
            final float cy = matrixTop + (i % rowCount) * matrixRowHeight;
            final SelfTestRow test = report.selfTests.get(i);
            // The label is capped at 345 units so it stays clear of the 96-unit tag ending 465
            // units right of the column start.
            canvas.drawText(ellipsize(test.label, testLabel, 345f), cx, cy + 30f, testLabel);
            final float tagRight = cx + 465f;
            final float tagTop = cy + 12f;
            final String tagText;
            final int tagColor;
            // Status codes: 1 pass, 2 fail, 3 warn; any other value is shown as skipped in grey.
            switch (test.status) {
                case 1:
                    tagText = LocaleHelper.getString(context, R.string.test_pass);
                    tagColor = SAFE;
                    break;
                case 2:
                    tagText = LocaleHelper.getString(context, R.string.test_fail);
                    tagColor = RISK;
                    break;
                case 3:
                    tagText = LocaleHelper.getString(context, R.string.test_warn);
                    tagColor = WARN;
                    break;
                default:
                    tagText = LocaleHelper.getString(context, R.string.skipped);
                    tagColor = 0xFF9AA3B0;
                    break;
            }
            final Paint tagPaint = textPaint(20f, tagColor, bold, Paint.Align.CENTER);
            final float tagWidth = 96f;
            final float tagHeight = 34f;
            final RectF tagRect = new RectF(tagRight - tagWidth, tagTop, tagRight, tagTop + tagHeight);
            canvas.drawRoundRect(tagRect, 17f, 17f, fillPaint(0x18000000 | (tagColor & 0x00FFFFFF)));
            // The baseline sits 7 units below the tag's vertical center so the 20-unit text
            // appears roughly centered.
            canvas.drawText(tagText, tagRect.centerX(), tagTop + tagHeight / 2f + 7f, tagPaint);
        }
        // Matrix height comes from rowCount rather than from the loop, so an empty matrix still
        // advances the cursor 16 units.
        hy = matrixTop + rowCount * matrixRowHeight + 16f;
        canvas.drawLine(OUTER, hy, CARD_W - OUTER, hy, strokePaint(2f, 0xFFE6EAF0));
        hy += 40f;

        // QR code linking to the store listing; skipped if encoding fails.
        final float qrSize = 188f;
        // The QR goes on the right, 14 units above the footer's first baseline, so it stands
        // beside the footer lines instead of below them.
        final float qrTop = hy - 14f;
        Bitmap qrCode;
        try {
            final Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.MARGIN, 1);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Requested size 0 × 0 makes ZXing return its minimum matrix, one pixel per module
            // including the 1-module margin; that small bitmap is stretched to 188 units when
            // drawn.
            final BitMatrix matrix = new QRCodeWriter().encode("https://play.google.com/store/apps/details?id=com.telranix.ai", BarcodeFormat.QR_CODE, 0, 0, hints);
            final int width = matrix.getWidth();
            final int height = matrix.getHeight();
            final int[] pixels = new int[width * height];
            for (int row = 0; row < height; row++) {
                final int offset = row * width;
                for (int col = 0; col < width; col++) {
                    // BitMatrix.get takes x then y, hence col before row; each set module becomes
                    // an opaque dark pixel and every other one white.
                    pixels[offset + col] = matrix.get(col, row) ? 0xFF14171C : Color.WHITE;
                }
            }
            qrCode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrCode.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Throwable e) {
            qrCode = null;
        }
        if (qrCode != null) {
            final RectF qrRect = new RectF(CARD_W - OUTER - qrSize, qrTop, CARD_W - OUTER, qrTop + qrSize);
            canvas.drawBitmap(qrCode, null, qrRect, null);
            final Paint qrCaption = textPaint(20f, MUTED, regular, Paint.Align.CENTER);
            canvas.drawText(LocaleHelper.getString(context, R.string.qr_caption), qrRect.centerX(), qrRect.bottom + 26f, qrCaption);
        }

        // Footer.
        final Paint footerLeft = textPaint(24f, MUTED, regular, Paint.Align.LEFT);
        // The first footer line uses the cursor itself as its baseline, level with the QR region
        // on the right.
        canvas.drawText(LocaleHelper.getString(context, R.string.device_label) + ": " + report.deviceName, OUTER, hy, footerLeft);
        hy += 40f;
        // Medium date with short time, formatted in the card's locale; Date reads generatedAt as
        // epoch milliseconds.
        final String ts = java.text.DateFormat.getDateTimeInstance(
                java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT, getLocale()).format(new Date(report.generatedAt));
        canvas.drawText(LocaleHelper.getString(context, R.string.report_label) + ": " + ts, OUTER, hy, footerLeft);
        hy += 40f;
        final Paint footerBrand = textPaint(24f, BRAND, bold, Paint.Align.LEFT);
        canvas.drawText(LocaleHelper.getString(context, R.string.generated_by_fmt, "DeviceTrust AI"), OUTER, hy, footerBrand);
        // The disclaimer starts below both the footer text and the QR caption.
        hy = Math.max(hy + 40f, qrTop + qrSize + 44f);
        // With the first footer baseline at H, the footer text ends at H + 120, while the QR
        // caption area ends at H - 14 + 188 + 44 = H + 218. The QR bound therefore decides, and it
        // does so even when no QR was drawn.
        final Paint disclaimer = textPaint(21f, 0xFF9AA3B0, regular, Paint.Align.LEFT);
        // Up to three 28-unit lines, then 64 units of bottom padding that stay inside the crop.
        hy = drawWrappedText(canvas, LocaleHelper.getString(context, R.string.disclaimer), OUTER, hy, contentWidth, disclaimer, 28f, 3) + 64f;

        // Trim the bitmap to the drawn content height.
        final int cardPixelHeight = Math.min(targetHeight, Math.round(hy * designToRenderScale));
        final Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, targetWidth, cardPixelHeight);
        // createBitmap may return its source; the original is recycled only when a distinct bitmap
        // came back, so the returned bitmap is never recycled.
        if (result != bitmap) bitmap.recycle();
        return result;
    }

    /**
     * Cards are a fixed 465 × 132 units whatever their text; x and y give the top-left corner in
     * design units.
     */
    public void drawStatCard(Canvas canvas, float x, float y, String label, String value, String sub, int color) {
        final float rowHeight = 132f;
        final RectF card = new RectF(x, y, x + 465f, y + rowHeight);
        canvas.drawRoundRect(card, 20f, 20f, fillPaint(0xFFF7F9FC));
        canvas.drawRoundRect(card, 20f, 20f, strokePaint(2f, 0xFFE6EAF0));
        // Colored accent strip on the left edge, 8 units wide and inset 22 units top and bottom.
        canvas.drawRoundRect(new RectF(x, y + 22f, x + 8f, y + rowHeight - 22f), 4f, 4f, fillPaint(color));
        final float textX = x + 30f;
        final Paint caption = textPaint(22f, MUTED, bold, Paint.Align.LEFT);
        caption.setLetterSpacing(0.04f);
        canvas.drawText(label.toUpperCase(getLocale()), textX, y + 40f, caption);
        canvas.drawText(value, textX, y + 88f, textPaint(46f, INK, bold, Paint.Align.LEFT));
        final Paint subtext = textPaint(22f, color, regular, Paint.Align.LEFT);
        // Subtext is ellipsized to 425 units: the card width minus the 30-unit text inset and 10
        // more on the right.
        canvas.drawText(ellipsize(sub, subtext, 425f), textX, y + rowHeight - 16f, subtext);
    }

    /**
     * Returns y + 66, which is 22 below the title baseline; callers add their own spacing on top
     * of that.
     */
    public float drawSectionHeader(Canvas canvas, float y, String title) {
        final float baseline = y + 44f;
        final Paint header = textPaint(30f, INK, bold, Paint.Align.LEFT);
        // The accent bar runs from 24 units above the baseline to 4 below it, beside the title.
        canvas.drawRoundRect(new RectF(OUTER, baseline - 24f, OUTER + 8f, baseline + 4f), 4f, 4f, fillPaint(BRAND));
        canvas.drawText(title, OUTER + 22f, baseline, header);
        return baseline + 22f;
    }

    /**
     * Returns startY plus lineHeight times the number of lines drawn, so null or empty text draws
     * nothing and returns startY. Lines break wherever the width runs out, not at word boundaries.
     */
    public static float drawWrappedText(Canvas canvas, String text, float x, float startY, float w, Paint paint, float lineHeight, int maxLines) {
        if (text == null) text = "";
        final int length = text.length();
        int start = 0;
        int line = 0;
        float y = startY;
        while (start < length && line < maxLines) {
            final int count = paint.breakText(text, start, length, true, w, null);
            // At least one character is consumed per line, so a glyph wider than w cannot stall
            // the loop.
            final int next = start + Math.max(1, count);
            final boolean lastLine = line == maxLines - 1 || next >= length;
            String shown = text.substring(start, next);
            // On the final allowed line, if text remains, the whole remainder is ellipsized into
            // the width instead of drawing the plain slice; e.g. with maxLines 2 and text needing
            // three lines, the second line ends in "…".
            if (lastLine && next < length) {
                shown = ellipsize(text.substring(start), paint, w);
            }
            canvas.drawText(shown, x, y, paint);
            y += lineHeight;
            start = next;
            line++;
        }
        return y;
    }

    public static String ellipsize(String value, Paint paint, float maxWidth) {
        if (value == null) return "";
        // Text that already fits is returned unchanged, with no ellipsis.
        if (paint.measureText(value) <= maxWidth) return value;
        final String ellipsis = "…";
        // The ellipsis width is reserved before counting how many characters fit.
        final int count = paint.breakText(value, true, maxWidth - paint.measureText(ellipsis), null);
        // When not even one character fits beside it, only the ellipsis is returned.
        if (count <= 0) return ellipsis;
        // Trimming drops trailing spaces so the ellipsis follows the last visible character.
        return value.substring(0, count).trim() + ellipsis;
    }

    /**
     * Bands: 80 and up SAFE, 60–79 WARN, below 60, negatives included, RISK; e.g. 72 gives WARN.
     */
    public static int getScoreColor(int score) {
        if (score >= 80) return SAFE;
        if (score >= 60) return WARN;
        return RISK;
    }

    /**
     * Receives trustLevel minus one; ids 0, 1 and 3 have fixed colors and any other id falls
     * through to WARN.
     */
    private int getVerdictColor(int id) {
        switch (id) {
            case 0:
                return SAFE;
            case 3:
                return RISK;
            case 1:
                return BRAND;
            default:
                return WARN;
        }
    }

    /**
     * First locale of the application's resource configuration, or US if none; it drives
     * uppercasing and the footer date.
     */
    public Locale getLocale() {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale != null ? locale : Locale.US;
    }

    /**
     * Each factory call returns a new anti-aliased Paint, so a caller can adjust one, as with the
     * letter spacing, without affecting any other.
     */
    public static Paint fillPaint(int color) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint strokePaint(float width, int color) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        return paint;
    }

    public static Paint textPaint(float size, int color, Typeface typeface, Paint.Align align) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTypeface(typeface);
        paint.setTextAlign(align);
        // Subpixel positioning lets glyphs sit at fractional positions instead of snapping to
        // whole pixels.
        paint.setSubpixelText(true);
        return paint;
    }
}
