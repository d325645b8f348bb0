/*
 * Builds a picture of how the device's user spends foreground time. It queries the platform usage
 * statistics for the last seven days, turns each package record with positive time into an
 * AppUsageInfo with an app name and a category, and sorts them by time. analyzeBehavior totals
 * those entries per category to pick a dominant one and keeps the five longest entries, packaged
 * as a UserBehaviorProfile. generateBehaviorBasedSuggestions then turns a profile into localized
 * text built from string resources. Categories come first from a fixed package table, then from
 * the installed app's system flag.
 */
package com.telranix.ai.data;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telranix.ai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户行为分析器
 */
public class UserBehaviorAnalyzer {

    /**
     * Fixed package-to-category table, consulted before any PackageManager lookup. HashMap.put
     * replaces an existing value, so a package written twice keeps its last value;
     * com.instagram.android therefore ends as camera, not social.
     */
    private static final Map<String, String> APP_CATEGORIES = new HashMap<>();
    static {
        APP_CATEGORIES.put("com.tencent.mm", "social");
        APP_CATEGORIES.put("com.whatsapp", "social");
        APP_CATEGORIES.put("com.instagram.android", "social");
        APP_CATEGORIES.put("com.facebook.katana", "social");
        APP_CATEGORIES.put("com.tiktok.android", "video");
        APP_CATEGORIES.put("com.google.android.youtube", "video");
        APP_CATEGORIES.put("com.netease.cloudmusic", "music");
        APP_CATEGORIES.put("com.spotify.music", "music");
        APP_CATEGORIES.put("com.android.chrome", "browser");
        APP_CATEGORIES.put("com.google.android.gms", "system");
        APP_CATEGORIES.put("com.tencent.mm", "social");
        APP_CATEGORIES.put("com.supercell.clashofclans", "game");
        APP_CATEGORIES.put("com.tencent.tmgp.pubgmhd", "game");
        APP_CATEGORIES.put("com.netease.onmyoji", "game");
        APP_CATEGORIES.put("com.google.android.GoogleCamera", "camera");
        APP_CATEGORIES.put("com.sec.android.app.camera", "camera");
        APP_CATEGORIES.put("com.instagram.android", "camera");
        APP_CATEGORIES.put("com.google.android.apps.maps", "navigation");
        APP_CATEGORIES.put("com.baidu.BaiduMap", "navigation");

        APP_CATEGORIES.put("com.qidian.QDReader", "reading");
        APP_CATEGORIES.put("com.tencent.qqreader", "reading");
    }

    /**
     * Kept as the fallback context for generateBehaviorBasedSuggestions when the caller passes
     * null.
     */
    private final Context context;
    private final UsageStatsManager usageStatsManager;
    private final PackageManager packageManager;

    public UserBehaviorAnalyzer(Context context) {
        this.context = context;
        this.usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        this.packageManager = context.getPackageManager();
    }

    /**
     * Returns usage entries for the last seven days, longest foreground time first, or an empty
     * list when the service returns null. Entries are not merged by package, so each UsageStats
     * record with time becomes its own item.
     */
    public List<AppUsageInfo> getAppUsageStats() {
        long endTime = System.currentTimeMillis();
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the 7L keeps the product in long arithmetic.
        long startTime = endTime - (7L * 24 * 60 * 60 * 1000);
        List<UsageStats> usageList = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
        if (usageList == null) return Collections.emptyList();

        List<AppUsageInfo> appUsageList = new ArrayList<>();
        for (UsageStats usage : usageList) {
            String packageName = usage.getPackageName();
            // Drops packages whose name begins with "android" and the exact name com.android;
            // com.android.chrome is kept because the second test is an equality check.
            if (packageName.startsWith("android") || packageName.equals("com.android")) continue;
            long totalTime = usage.getTotalTimeInForeground();
            // Zero-time records are left out, so they never count toward any category total.
            if (totalTime > 0) {
                appUsageList.add(new AppUsageInfo(packageName, getAppName(packageName), totalTime, getCategoryForPackage(packageName)));
            }
        }
        // Descending order because b is compared to a, so an entry of 3h comes before one of 1h.
        appUsageList.sort((a, b) -> Long.compare(b.usageTimeMs, a.usageTimeMs));
        return appUsageList;
    }

    /**
     * Sums time per category and picks the category with the largest total; for social 3h and
     * video 2h the dominant category is social. With no usage at all the map stays empty and the
     * result falls back to general.
     */
    public UserBehaviorProfile analyzeBehavior() {
        List<AppUsageInfo> usageInfos = getAppUsageStats();
        Map<String, Long> categoryUsage = new HashMap<>();
        for (AppUsageInfo info : usageInfos) {
            categoryUsage.put(info.category, categoryUsage.getOrDefault(info.category, 0L) + info.usageTimeMs);
        }
        String dominantCategory = null;
        long maxUsage = 0;
        for (Map.Entry<String, Long> entry : categoryUsage.entrySet()) {
            // Strict greater-than means a tie keeps whichever category the HashMap iteration met
            // first.
            if (entry.getValue() > maxUsage) {
                maxUsage = entry.getValue();
                dominantCategory = entry.getKey();
            }
        }
        // subList is a view of the sorted list, so topApps holds its five longest entries, or all
        // of them when there are five or fewer.
        List<AppUsageInfo> topApps = usageInfos.size() > 5 ? usageInfos.subList(0, 5) : usageInfos;
        return new UserBehaviorProfile(dominantCategory != null ? dominantCategory : "general", topApps, categoryUsage);
    }

    /**
     * Builds a header, one block chosen by the dominant category, and an extra media block when
     * camera time exceeds social time. A null context falls back to the one given at construction.
     */
    public String generateBehaviorBasedSuggestions(Context context, UserBehaviorProfile profile) {
        Context ctx = context != null ? context : this.context;
        StringBuilder suggestions = new StringBuilder();
        suggestions.append(LocaleHelper.getString(ctx, R.string.behavior_header)).append("\n\n");
        // String resource ids: block title first, then its lines
        switch (profile.dominantCategory) {
            case "social":
                appendBlock(suggestions, ctx, R.string.behavior_social_title, R.string.behavior_social_1, R.string.behavior_social_2, R.string.behavior_social_3, R.string.behavior_social_4, R.string.behavior_social_5);
                break;
            case "video":
                appendBlock(suggestions, ctx, R.string.behavior_video_title, R.string.behavior_video_1, R.string.behavior_video_2, R.string.behavior_video_3, R.string.behavior_video_4, R.string.behavior_video_5);
                break;
            case "music":
                appendBlock(suggestions, ctx, R.string.behavior_music_title, R.string.behavior_music_1, R.string.behavior_music_2, R.string.behavior_music_3, R.string.behavior_music_4, R.string.behavior_music_5);
                break;
            case "game":
                appendBlock(suggestions, ctx, R.string.behavior_game_title, R.string.behavior_game_1, R.string.behavior_game_2, R.string.behavior_game_3, R.string.behavior_game_4, R.string.behavior_game_5);
                break;
            case "camera":
                appendBlock(suggestions, ctx, R.string.behavior_camera_title, R.string.behavior_camera_1, R.string.behavior_camera_2, R.string.behavior_camera_3, R.string.behavior_camera_4, R.string.behavior_camera_5);
                break;
            // Every category without its own case, such as browser, navigation, reading, system,
            // utility, unknown and general, gets the general block.
            default:
                appendBlock(suggestions, ctx, R.string.behavior_general_title, R.string.behavior_general_1, R.string.behavior_general_2, R.string.behavior_general_3, R.string.behavior_general_4, R.string.behavior_general_5);
                break;
        }
        // Missing categories count as 0, so the media block needs some camera time; with camera 40
        // min and social 0 it is appended, while equal times add nothing.
        long cameraTime = profile.categoryTotalTime.getOrDefault("camera", 0L);
        long socialTime = profile.categoryTotalTime.getOrDefault("social", 0L);
        if (cameraTime > socialTime) {
            suggestions.append('\n');
            appendBlock(suggestions, ctx, R.string.behavior_media_title, R.string.behavior_media_1, R.string.behavior_media_2, R.string.behavior_media_3);
        }
        return suggestions.toString();
    }

    /**
     * Appends the title and then each line resource in the order given, every string ending in a
     * newline.
     */
    private static void appendBlock(StringBuilder sb, Context ctx, int titleRes, int... lineRes) {
        sb.append(LocaleHelper.getString(ctx, titleRes)).append('\n');
        for (int linRes : lineRes) {
            sb.append(LocaleHelper.getString(ctx, linRes)).append('\n');
        }
    }

    /**
     * Falls back to the package name when the package cannot be found, so every entry has a label.
     */
    private String getAppName(String packageName) {
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            return (String) packageManager.getApplicationLabel(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * The fixed table wins even over the system flag; an unlisted installed app becomes system or
     * utility by its FLAG_SYSTEM bit, and a package that cannot be found is unknown.
     */
    private String getCategoryForPackage(String packageName) {
        if (APP_CATEGORIES.containsKey(packageName)) return APP_CATEGORIES.get(packageName);
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) return "system";
            return "utility";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    public static class AppUsageInfo {
        public final String packageName;
        public final String appName;
        public final long usageTimeMs;
        public final String category;
        public AppUsageInfo(String packageName, String appName, long usageTimeMs, String category) {
            this.packageName = packageName; this.appName = appName; this.usageTimeMs = usageTimeMs; this.category = category;
        }
        /**
         * Whole hours plus remaining minutes, with seconds dropped: 5,400,000 ms gives 1 h and 90
         * % 60 = 30 min, so "1h 30m".
         */
        public String getFormattedUsageTime() {
            long hours = usageTimeMs / (60 * 60 * 1000);
            long minutes = (usageTimeMs / (60 * 1000)) % 60;
            return String.format("%dh %dm", hours, minutes);
        }
    }

    /**
     * Result of analyzeBehavior; categoryTotalTime maps each category to summed milliseconds, and
     * generateBehaviorBasedSuggestions reads camera and social time from it.
     */
    public static class UserBehaviorProfile {
        public final String dominantCategory;
        public final List<AppUsageInfo> topApps;
        public final Map<String, Long> categoryTotalTime;
        public UserBehaviorProfile(String dominantCategory, List<AppUsageInfo> topApps, Map<String, Long> categoryTotalTime) {
            this.dominantCategory = dominantCategory; this.topApps = topApps; this.categoryTotalTime = categoryTotalTime;
        }
    }
}
