/*
 * Builds a scrollable screen, entirely in code, that explains one trust score result. The screen
 * shows a coloured score badge with a verdict, an optional non-genuine warning, and then one
 * section per finding category with a tile for each finding. The result arrives through the static
 * pendingResult field, which must be set before the activity starts; onCreate reads it once and
 * clears it. Each finding's title and explanation come from the static findingTexts table when it
 * has the finding's key, and otherwise from the finding itself. The language is fixed once per
 * onCreate, every label passes through L, and every size passes through dp.
 */
package com.telranix.ai.ui;

import app.trust.ActionRunnable;
import app.trust.ThemePalette;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.TelemetryHelper;
import com.telranix.ai.data.TrustScoreEngine;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shows exactly which checks were run, what each means, and how it affected the score. */
public class TrustDetailsActivity extends AppCompatActivity {

    /** Result handed over by the opening screen; consumed once in onCreate. */
    public static TrustScoreEngine.Result pendingResult;

    // finding key -> {English title, English explanation, Chinese title, Chinese explanation}
    public static final HashMap<String, String[]> findingTexts = new HashMap<>();
    static {
        // Each array must keep the order English title, English explanation, Chinese title,
        // Chinese explanation, because onCreate reads index 0 or 2 for the title and index 1 or 3
        // for the explanation. A shorter array would throw when indexed. Keys must equal the
        // Finding key values, or the finding falls back to its own title and gets no explanation
        // line.
        findingTexts.put("physical_hardware", new String[]{"Real hardware",
                "Checks for emulator / virtual-device signatures (QEMU, Genymotion, BlueStacks). A real phone has none.",
                "真实硬件", "检测模拟器 / 虚拟设备的特征(QEMU、Genymotion、BlueStacks 等)。真机不会有这些。"});
        findingTexts.put("cloud_phone", new String[]{"Not a cloud phone",
                "Looks for signs of a remote phone running in a data center (virtual GPU, cloud-vendor markers).",
                "不是云手机", "检测是否为机房里的远程云手机(虚拟 GPU、云厂商标识等)。"});
        findingTexts.put("container", new String[]{"Not a container",
                "Checks the app isn't running inside a Linux virtualization container (redroid / Anbox / Waydroid).",
                "不在虚拟容器中", "检测是否运行在 Linux 虚拟化容器里(redroid / Anbox / Waydroid)。"});
        findingTexts.put("model_soc_ref", new String[]{"Model matches its chip",
                "Compares the phone's model name against the real chip inside it, using a bundled device reference database. Catches fakes that rename a cheap chip.",
                "机型与芯片匹配", "用内置的设备参考库,核对机型名与机内真实芯片是否一致。专抓「给廉价芯片改名」的山寨机。"});
        findingTexts.put("soc_gpu_align", new String[]{"Chip and GPU match",
                "The graphics chip should match the kind the processor normally ships with (e.g. Qualcomm ↔ Adreno).",
                "芯片与 GPU 匹配", "GPU 应与该处理器通常搭配的类型一致(如 高通 ↔ Adreno)。"});
        findingTexts.put("cpu_core_count", new String[]{"CPU core count",
                "The CPU must not advertise more processors than the hardware physically allows. Fewer cores being online is normal power-saving hot-plug and is not penalized.",
                "CPU 核数一致", "CPU 不应上报超过硬件物理上限的核心数。部分核心离线属正常省电热插拔,不扣分。"});
        findingTexts.put("api_release_map", new String[]{"Android version is consistent",
                "The Android version number should line up with its internal API level.",
                "Android 版本一致", "Android 版本号应与其内部 API 等级对得上。"});
        findingTexts.put("abi_64bit", new String[]{"64-bit support is consistent",
                "64-bit support reported to apps should match what the kernel provides.",
                "64 位支持一致", "向应用上报的 64 位支持应与内核提供的一致。"});
        findingTexts.put("abi_arch", new String[]{"CPU architecture is consistent",
                "The app's CPU architecture should match the kernel's reported architecture.",
                "CPU 架构一致", "应用的 CPU 架构应与内核上报的架构一致。"});
        findingTexts.put("fingerprint", new String[]{"Build signature is well-formed",
                "The device's build fingerprint should have the right structure and reference its own brand.",
                "构建指纹规范", "设备的 build 指纹应结构正确,并包含自己的品牌。"});
        findingTexts.put("basic_sensors", new String[]{"Core sensors present",
                "Accelerometer, gyroscope and proximity sensors should exist, as any modern phone has them.",
                "基础传感器齐全", "加速度计、陀螺仪、距离传感器应存在 —— 现代手机都有。"});
        findingTexts.put("camera_present", new String[]{"Camera present",
                "The device should report camera hardware.",
                "存在摄像头", "设备应上报摄像头硬件。"});
        findingTexts.put("signature", new String[]{"App not repackaged",
                "The app should be signed with its release key, not a debug/test key — a debug key suggests a repackaged build.",
                "未被二次打包", "应用应使用发布签名,而非 debug/测试签名 —— debug 签名意味着可能被重新打包。"});
        findingTexts.put("hook", new String[]{"No code-injection framework",
                "Looks for Frida / Xposed instrumentation that could falsify any reading the app shows.",
                "无代码注入框架", "检测 Frida / Xposed 注入 —— 它们可以伪造 App 显示的任何数据。"});
        findingTexts.put("native_integrity", new String[]{"Native cross-check",
                "A separate native (C) layer re-runs the checks and verifies its own code wasn't tampered with at runtime.",
                "Native 交叉校验", "独立的原生(C)层重跑检查,并验证自己的代码在运行时未被篡改。"});
        findingTexts.put("cloning", new String[]{"Not a cloned app",
                "Checks the app isn't running inside a multi-instance / app-cloning container (Parallel Space, dual-app).",
                "不是分身/多开", "检测 App 是否运行在多开 / 分身容器里(平行空间、应用双开)。"});
        findingTexts.put("root", new String[]{"Root status",
                "Whether the device is rooted (Magisk / su). Informational — a rooted phone is still genuine hardware.",
                "Root 状态", "设备是否已 Root(Magisk / su)。仅提示 —— Root 的手机仍是真机。"});
        findingTexts.put("custom_rom", new String[]{"Firmware type",
                "Whether a custom ROM (LineageOS, etc.) is installed. Informational.",
                "固件类型", "是否刷了第三方 ROM(如 LineageOS)。仅提示。"});
        findingTexts.put("debugger", new String[]{"No debugger attached",
                "Checks no debugger or tracer is currently attached to the app.",
                "无调试器附加", "检测当前是否有调试器 / tracer 附加在 App 上。"});
        findingTexts.put("adb", new String[]{"USB debugging",
                "Whether USB / ADB debugging is turned on. Informational.",
                "USB 调试", "USB / ADB 调试是否开启。仅提示。"});
        findingTexts.put("net_iface", new String[]{"Phone-style networking",
                "Real phones connect via Wi-Fi / cellular. A wired ethernet interface (eth0) points to a VM, cloud server or container.",
                "手机网络形态", "真机走 Wi-Fi / 蜂窝。出现有线以太网接口(eth0)说明是虚拟机、云服务器或容器。"});
        findingTexts.put("uptime", new String[]{"Uptime",
                "How long since the last reboot. Months without a reboot is unusual for a phone and more typical of an always-on server.",
                "开机时长", "距上次重启多久。手机很少几个月不重启,长期不关机更像常驻服务器。"});
    }

    /**
     * Set from the locale at the start of onCreate and read by L and by the category, finding
     * title and detail lookups, so it must be assigned before any label is built.
     */
    public boolean chinese;
    /**
     * Colours copied from the palette in onCreate. bg fills the scroll view, card fills the
     * finding tiles, text colours headings and titles, muted colours secondary lines, and faint
     * colours technical evidence.
     */
    public int bg, card, text, muted, faint;

    /**
     * Builds the whole view tree in one pass and never rebuilds it. A language or theme change
     * therefore appears only on a new creation, and that creation finds pendingResult already
     * cleared.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chinese = LocaleHelper.isChinese(this);
        // Theme wiring
        ThemePalette palette = ThemePalette.fromActivity(this);
        // The palette fields are read in this fixed pairing, so changing which palette field feeds
        // which colour changes every view that uses it.
        bg = palette.backgroundColor;
        card = palette.cardColor;
        text = palette.textColor;
        muted = palette.secondaryTextColor;
        faint = palette.hintColor;

        // Runs on every creation, including a recreation after a configuration change, because
        // nothing guards it. The review-prompt flag below is likewise set to true on every open.
        TelemetryHelper.log(this, "feature_opened", "feature", "trust");
        // Flag a pending positive moment for the in-app review prompt.
        getSharedPreferences("in_app_review", MODE_PRIVATE).edit().putBoolean("pending_positive", true).apply();
        TrustScoreEngine.Result r = pendingResult;
        // Clearing the static field right after reading it means the result serves only this
        // creation. A recreated activity, or one started without pendingResult being set, sees null
        // and gets the fallback message.
        pendingResult = null;

        // The scroll view holds a single vertical column, and every later view, the fallback text
        // included, is appended to root in display order.
        ScrollView sv = new ScrollView(this);
        sv.setBackgroundColor(bg);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(18), dp(20), dp(18), dp(28));
        sv.addView(root);
        setContentView(sv);

        // With no result, the message is the only content and the method returns before the
        // delayed post at the end is scheduled.
        if (r == null) {
            TextView none = new TextView(this);
            none.setText(localize("Trust details unavailable. Re-open from the Dashboard.",
                    "暂无可信度详情,请从主页重新打开。"));
            none.setTextColor(muted);
            root.addView(none);
            return;
        }

        // Computed once so the badge circle and the verdict text share exactly the same colour.
        int scoreColor = scoreColor(r);

        // ---- Score header card ----
        TextView heading = new TextView(this);
        heading.setText(localize("Hardware Trust", "硬件可信度"));
        heading.setTextColor(text);
        heading.setTextSize(15);
        heading.setLetterSpacing(0.04f);
        root.addView(heading);

        LinearLayout head = new LinearLayout(this);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(0, dp(10), 0, dp(6));
        root.addView(head);

        TextView badge = new TextView(this);
        badge.setText(String.valueOf(r.score));
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(30);
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(scoreColor);
        badge.setBackground(circle);
        // A fixed 84 by 84 dp square makes the oval background draw as a circle around the score
        // digits.
        head.addView(badge, new LinearLayout.LayoutParams(dp(84), dp(84)));

        LinearLayout headText = new LinearLayout(this);
        headText.setOrientation(LinearLayout.VERTICAL);
        headText.setPadding(dp(16), 0, 0, 0);
        head.addView(headText);

        TextView verdict = new TextView(this);
        // A non-genuine result overrides the score ladder. Otherwise the first threshold met wins:
        // a score of 92 reads "Likely genuine", 75 reads "Mostly consistent", 55 reads "Some
        // anomalies" and 40 reads "Significant anomalies". These thresholds differ from
        // scoreColor's, so 75 and 92 both get the 70-and-up colour.
        verdict.setText(r.notGenuine
                ? localize("Not a genuine device", "非真实设备") + (r.deviceKind != null ? " (" + r.deviceKind + ")" : "")
                : r.score >= 90 ? localize("Likely genuine", "大概率真机")
                : r.score >= 70 ? localize("Mostly consistent", "基本一致")
                : r.score >= 50 ? localize("Some anomalies", "存在异常")
                : localize("Significant anomalies", "明显异常"));
        verdict.setTextColor(scoreColor);
        verdict.setTextSize(19);
        verdict.setTypeface(Typeface.DEFAULT_BOLD);
        headText.addView(verdict);

        TextView sub = new TextView(this);
        sub.setText(r.score + " / 100");
        sub.setTextColor(muted);
        sub.setTextSize(13);
        headText.addView(sub);

        // Shown in addition to the verdict line, in the same colour constant scoreColor uses for
        // non-genuine results. deviceKind is appended in parentheses only when it is non-null,
        // matching the verdict text.
        if (r.notGenuine) {
            TextView cheat = new TextView(this);
            cheat.setText(localize("⚠ Detected as a non-genuine device", "⚠ 检测为非真实设备")
                    + (r.deviceKind != null ? " (" + r.deviceKind + ")" : "")
                    + localize(" — score is capped.", " —— 分数已封顶。"));
            cheat.setTextColor(0xFFF44336);
            cheat.setTextSize(13);
            cheat.setPadding(dp(12), dp(10), dp(12), dp(10));
            GradientDrawable warnBg = new GradientDrawable();
            warnBg.setCornerRadius(dp(10));
            warnBg.setColor(0x22F44336);
            cheat.setBackground(warnBg);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            clp.topMargin = dp(8);
            root.addView(cheat, clp);
        }

        TextView intro = new TextView(this);
        intro.setText(localize("What each check looks at, and why it passed or didn't:", "每条检查在看什么,以及为什么通过或没通过:"));
        intro.setTextColor(muted);
        intro.setTextSize(13);
        intro.setPadding(0, dp(12), 0, 0);
        root.addView(intro);

        // ---- One section per category ----
        EnumMap<TrustScoreEngine.Category, List<TrustScoreEngine.Finding>> byCat = new EnumMap<>(TrustScoreEngine.Category.class);
        // Groups findings by their category. EnumMap rejects null keys, so a finding whose
        // category() returns null would throw here.
        for (TrustScoreEngine.Finding f : r.findings) {
            byCat.computeIfAbsent(f.category(), c -> new ArrayList<>()).add(f);
        }
        // EnumMap iterates in the enum's declaration order, so sections appear in Category order
        // whatever order the findings arrived in. Categories with no findings get no section.
        for (Map.Entry<TrustScoreEngine.Category, List<TrustScoreEngine.Finding>> e : byCat.entrySet()) {
            List<TrustScoreEngine.Finding> fs = e.getValue();
            // List.sort is stable, so findings with the same rank keep their original order. For
            // example, a passed finding, a failed one and an advisory one come out as advisory,
            // failed, passed. The advisory check comes first, so an advisory finding ranks 0 even
            // if it also has INFO severity or passed.
            fs.sort(Comparator.comparingInt(f -> {
                if (f.isAdvisory()) return 0;               // notes first
                if (f.severity == TrustScoreEngine.Severity.INFO) return 1;
                if (!f.passed) return 2;                    // failures next
                return 3;                                   // passes last
            }));
            String catTitle = e.getKey().title(chinese);

            TextView secTitle = new TextView(this);
            // The number after the separator counts every finding in the category, whether passed,
            // failed, informational or advisory.
            secTitle.setText(catTitle + "  ·  " + fs.size());
            secTitle.setTextColor(text);
            secTitle.setTextSize(13);
            secTitle.setTypeface(Typeface.DEFAULT_BOLD);
            secTitle.setLetterSpacing(0.06f);
            secTitle.setPadding(dp(2), dp(22), 0, dp(8));
            root.addView(secTitle);

            for (TrustScoreEngine.Finding f : fs) {
                String badgeText;
                int badgeColor;
                String mark;
                // The branch order mirrors the sort ranks, so an advisory finding always shows
                // NOTE and an INFO finding always shows INFO, even when passed is true. Only
                // non-advisory, non-INFO failures get a severity colour.
                if (f.isAdvisory()) { mark = "!"; badgeText = localize("NOTE", "提示"); badgeColor = 0xFFFFC107; }
                else if (f.severity == TrustScoreEngine.Severity.INFO) { mark = "—"; badgeText = localize("INFO", "信息"); badgeColor = 0xFF9E9E9E; }
                else if (f.passed) { mark = "✓"; badgeText = localize("PASS", "通过"); badgeColor = 0xFF4CAF50; }
                else {
                    mark = "✗";
                    badgeColor = f.severity == TrustScoreEngine.Severity.CRITICAL ? 0xFFF44336
                            : f.severity == TrustScoreEngine.Severity.HIGH ? 0xFFFF7043
                            : f.severity == TrustScoreEngine.Severity.MEDIUM ? 0xFFFF9800 : 0xFFFFC107;
                    // Failed findings show a minus sign followed by whatever deductionFor returns
                    // for their severity, so the pill matches the engine's deduction for that
                    // severity.
                    badgeText = "\u2212" + TrustScoreEngine.deductionFor(f.severity);
                }

                LinearLayout tile = new LinearLayout(this);
                tile.setOrientation(LinearLayout.VERTICAL);
                GradientDrawable cardBg = new GradientDrawable();
                cardBg.setColor(card);
                cardBg.setCornerRadius(dp(12));
                tile.setBackground(cardBg);
                tile.setPadding(dp(14), dp(12), dp(14), dp(12));
                LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tlp.bottomMargin = dp(8);
                root.addView(tile, tlp);

                LinearLayout row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                tile.addView(row);

                TextView mk = new TextView(this);
                mk.setText(mark);
                mk.setTextColor(badgeColor);
                mk.setTextSize(16);
                mk.setTypeface(Typeface.DEFAULT_BOLD);
                // The 26 dp mark column matches the 26 dp left padding on the explanation and
                // evidence lines, so those lines sit under the title rather than under the mark.
                mk.setWidth(dp(26));
                row.addView(mk);

                TextView t = new TextView(this);
                String[] texts = findingTexts.get(f.key);
                // Finding keys missing from findingTexts fall back to the finding's own localized
                // title. The explanation line below is then skipped, because the same lookup
                // returns null.
                String plainTitle = texts == null ? f.title(chinese) : (chinese ? texts[2] : texts[0]);
                t.setText(plainTitle);
                t.setTextColor(text);
                t.setTextSize(15.5f);
                t.setTypeface(Typeface.DEFAULT_BOLD);
                // Zero width with weight 1 makes the title take all remaining width, which pushes
                // the pill to the right edge of the row.
                row.addView(t, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                TextView pill = new TextView(this);
                pill.setText(badgeText);
                pill.setTextColor(0xFFFFFFFF);
                pill.setTextSize(12);
                pill.setTypeface(Typeface.DEFAULT_BOLD);
                pill.setPadding(dp(9), dp(3), dp(9), dp(3));
                GradientDrawable pillBg = new GradientDrawable();
                pillBg.setCornerRadius(dp(20));
                pillBg.setColor(badgeColor);
                pill.setBackground(pillBg);
                row.addView(pill);

                // Plain-language "why it matters"
                String[] desc = findingTexts.get(f.key);
                // The explanation is added only for keys present in findingTexts, using index 3
                // for Chinese and index 1 for English.
                String why = desc == null ? null : (chinese ? desc[3] : desc[1]);
                if (why != null) {
                    TextView w = new TextView(this);
                    w.setText(why);
                    w.setTextColor(muted);
                    w.setTextSize(13);
                    w.setLineSpacing(dp(2), 1f);
                    w.setPadding(dp(26), dp(5), 0, 0);
                    tile.addView(w);
                }

                // Technical evidence
                if (f.detail(chinese) != null && !f.detail(chinese).isEmpty()) {
                    // detail(chinese) is called up to three times here. The evidence line is added
                    // only when it returns non-empty text, and it is drawn smaller and in the
                    // faint colour below any explanation.
                    TextView d = new TextView(this);
                    d.setText(f.detail(chinese));
                    d.setTextColor(faint);
                    d.setTextSize(12);
                    d.setPadding(dp(26), dp(5), 0, 0);
                    tile.addView(d);
                }
            }
        }

        // Deferred follow-up once the screen has been shown.
        sv.postDelayed(new ActionRunnable(this, 3, r), 800);
    }

    /**
     * Non-genuine results always get the same colour as low scores. Otherwise the thresholds are
     * 70 and 50: for example, 85 gets the first colour, 60 the second and 45 the last.
     */
    private int scoreColor(TrustScoreEngine.Result r) {
        if (r.notGenuine) return 0xFFF44336;
        if (r.score >= 70) return 0xFF4CAF50;
        if (r.score >= 50) return 0xFFFF9800;
        return 0xFFF44336;
    }

    /**
     * Chooses by the chinese flag alone, so both strings are always evaluated and passed in, and
     * only one is returned.
     */
    public final String localize(String en, String zh) { return chinese ? zh : en; }
    /**
     * Scales by display density and truncates toward zero. For example, with density 2.75, dp(18)
     * is 49.5, which becomes 49 pixels.
     */
    public final int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }
}
