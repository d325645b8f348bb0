/*
 * Backs the AI analysis screen by sampling device status and producing a performance report, a
 * battery report and answers to free-text questions, each from a remote model or from local
 * rule-based text. Each entry point works through a similar ladder of checks. Without an API key,
 * or with AI switched off, it answers locally. When the free quota is spent it shows a limit
 * notice with the local text. The two reports reuse a cached reply for an identical prompt.
 * Offline, it puts a no-network note above the local text. Otherwise the prompt goes to a single
 * background thread. Results reach the UI through LiveData, set on the main thread or posted from
 * the worker, and a successful remote reply spends one query.
 */
package com.telranix.ai.ui.analysis;

import state.IdleState;
import state.LoadingState;
import state.ResultState;
import state.SummaryProvider;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.telranix.ai.R;
import com.telranix.ai.data.AiCache;
import com.telranix.ai.data.DeviceDataCollector;
import com.telranix.ai.data.DeviceInfo;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.HealthScoreEngine;
import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.NetworkUtils;
import com.telranix.ai.data.PrefsManager;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.data.TrustScoreEngine;
import com.telranix.ai.data.UserBehaviorAnalyzer;
import com.telranix.ai.network.AiClient;
import com.telranix.ai.network.ClaudeRequest;
import com.telranix.ai.network.ClaudeResponse;
import com.telranix.ai.network.ContentBlock;
import com.telranix.ai.network.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Public read-only LiveData fields mirror private mutable ones, so only this class changes state
 * while the screen observes the public side.
 */
public class AIAnalysisViewModel extends AndroidViewModel {

    /**
     * Applied in askQuestion: a 1500-character question keeps only its first 1000 characters
     * before it enters the history and the prompt.
     */
    private static final int MAX_QUESTION_CHARS = 1000;

    private final MutableLiveData<DeviceStatus> _deviceStatus = new MutableLiveData<>();
    public final LiveData<DeviceStatus> deviceStatus = _deviceStatus;

    /**
     * Starts at IdleState, becomes LoadingState while a request is in flight, and ends as a
     * ResultState carrying the report text; typed as Object so any of these state objects fits.
     */
    private final MutableLiveData<Object> _analysisState = new MutableLiveData<>(IdleState.INSTANCE);
    public final LiveData<Object> analysisState = _analysisState;

    /**
     * Same state cycle as the analysis field but for the battery report, so the two reports load
     * and display independently.
     */
    private final MutableLiveData<Object> _batteryState = new MutableLiveData<>(IdleState.INSTANCE);
    public final LiveData<Object> batteryState = _batteryState;

    /**
     * Chat history as (role, text) pairs with role "user" or "assistant"; every change publishes a
     * fresh copy rather than mutating the list already published.
     */
    private final MutableLiveData<List<Pair<String, String>>> _qaMessages = new MutableLiveData<>(Collections.emptyList());
    public final LiveData<List<Pair<String, String>>> qaMessages = _qaMessages;

    /**
     * True from when a remote question is queued until its answer is appended on the main thread;
     * local and limit answers never raise it.
     */
    private final MutableLiveData<Boolean> _qaLoading = new MutableLiveData<>(false);
    public final LiveData<Boolean> qaLoading = _qaLoading;

    private final MutableLiveData<QuotaManager.QuotaInfo> _quotaInfo = new MutableLiveData<>();
    public final LiveData<QuotaManager.QuotaInfo> quotaInfo = _quotaInfo;

    private final MutableLiveData<UserBehaviorAnalyzer.UserBehaviorProfile> _userBehavior = new MutableLiveData<>();
    public final LiveData<UserBehaviorAnalyzer.UserBehaviorProfile> userBehavior = _userBehavior;

    // Localized limit message when an AI action is blocked by quota; reset to null otherwise.
    private final MutableLiveData<String> _quotaError = new MutableLiveData<>();
    public final LiveData<String> quotaError = _quotaError;

    private final DeviceDataCollector collector;
    private final PrefsManager prefs;
    private final QuotaManager quotaManager;
    private final UserBehaviorAnalyzer behaviorAnalyzer;
    /**
     * One worker thread, so remote calls and behavior analysis run one at a time in the order they
     * were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AIAnalysisViewModel(Application app) {
        super(app);
        collector = new DeviceDataCollector(app);
        prefs = new PrefsManager(app);
        quotaManager = new QuotaManager(app);
        behaviorAnalyzer = new UserBehaviorAnalyzer(app);
        // Publishes the quota counters at construction so the screen has a value before any
        // analysis runs.
        updateQuotaInfo();
    }

    public void loadDeviceStatus() {
        // Uses setValue, so this must run on the main thread, as must analyze, analyzeBattery and
        // askQuestion, which also use setValue.
        DeviceStatus status = collector.getDeviceStatus();
        _deviceStatus.setValue(status);
    }

    public void updateQuotaInfo() {
        // postValue lets the worker thread call this right after spending quota; the value lands
        // on the main thread later.
        _quotaInfo.postValue(quotaManager.getQuotaInfo());
    }

    public void loadUserBehavior() {
        // Runs off the main thread; anyone reading userBehavior sees the previous profile, or
        // null, until this posts.
        executor.execute(() -> {
            UserBehaviorAnalyzer.UserBehaviorProfile profile = behaviorAnalyzer.analyzeBehavior();
            _userBehavior.postValue(profile);
        });
    }

    public boolean hasAiCapability() {
        // Needs both a non-blank effective API key and the AI switch; if either is missing, every
        // entry point falls into local mode.
        return !prefs.getEffectiveClaudeApiKey().trim().isEmpty() && prefs.isAiEnabled();
    }

    /**
     * Local mode is never quota-limited, so without AI capability this is true; with it, premium
     * users may always proceed and others only while quota remains.
     */
    public boolean canUseAi() {
        if (!hasAiCapability()) {
            return true; // Can use local analysis (no quota required)
        }
        return quotaManager.isPremium() || quotaManager.canAnalyze();
    }

    public boolean isAiEnabled() {
        return prefs.isAiEnabled();
    }

    public QuotaManager getQuotaManager() {
        return quotaManager;
    }

    /** Adds one bonus query as an ad reward. */
    public void grantAdReward() {
        quotaManager.addBonusQuota(1);
        updateQuotaInfo();
    }

    /** Whether the user may still earn ad-based bonus queries. */
    public boolean canEarnBonus() {
        return quotaManager.canEarnBonus();
    }

    /** Maximum number of bonus queries. */
    public int getMaxBonus() {
        return quotaManager.getMaxBonus();
    }

    public void analyze() {
        // Sampling here also publishes the status, so the status panel and the report describe the
        // same reading.
        DeviceStatus status = freshStatus();
        // Local report builder used for the no-AI, over-quota and offline cases, and when the
        // remote request fails or returns no text.
        SummaryProvider fallback = this::buildAnalysisText;
        // Local mode clears any earlier quota notice because the limit does not apply to it.
        if (!hasAiCapability()) {
            _quotaError.setValue(null);
            _analysisState.setValue(new ResultState(fallback.summarize(status)));
            return;
        }
        // Over quota the user still gets the local report, placed below the limit message and the
        // local-mode note.
        if (!quotaManager.isPremium() && !quotaManager.canAnalyze()) {
            String limitMsg = LocaleHelper.getString(getApplication(), R.string.quota_daily_limit);
            _quotaError.setValue(limitMsg);
            String note = "❌ " + limitMsg + "\n\n"
                    + LocaleHelper.getString(getApplication(), R.string.quota_local_mode)
                    + "\n" + fallback.summarize(status);
            _analysisState.setValue(new ResultState(note));
            return;
        }
        // Only queues a behavior refresh; the prompt built next reads whatever profile is already
        // stored, because the refresh finishes later on the worker.
        loadUserBehavior();
        String prompt = buildPerformancePrompt(status);
        String cached = AiCache.get(prompt);
        // A cached reply for the identical prompt is shown without a network call but still spends
        // one query, just as a fresh reply would.
        if (cached != null) {
            quotaManager.consumeQuota();
            updateQuotaInfo();
            _quotaError.setValue(null);
            _analysisState.setValue(new ResultState(cached));
            return;
        }
        // Offline is checked after the cache, so a cached reply still appears without network.
        if (!NetworkUtils.isOnline(getApplication())) {
            _quotaError.setValue(null);
            String offline = "📡 " + LocaleHelper.getString(getApplication(), R.string.msg_no_network)
                    + "\n\n" + fallback.summarize(status);
            _analysisState.setValue(new ResultState(offline));
            return;
        }
        _quotaError.setValue(null);
        _analysisState.setValue(LoadingState.INSTANCE);
        // Passes true so a successful reply spends one query; the loading state set just before is
        // replaced by the worker's ResultState.
        callAi(prompt, _analysisState, fallback, true);
    }

    /**
     * Same ladder as analyze with the battery prompt and battery report, except that the prompt
     * path queues no behavior refresh and uses the profile already loaded.
     */
    public void analyzeBattery() {
        DeviceStatus status = freshStatus();
        SummaryProvider fallback = this::buildBatteryAnalysisText;
        if (!hasAiCapability()) {
            _quotaError.setValue(null);
            _batteryState.setValue(new ResultState(fallback.summarize(status)));
            return;
        }
        if (!quotaManager.isPremium() && !quotaManager.canAnalyze()) {
            String limitMsg = LocaleHelper.getString(getApplication(), R.string.quota_daily_limit);
            _quotaError.setValue(limitMsg);
            String note = "❌ " + limitMsg + "\n\n"
                    + LocaleHelper.getString(getApplication(), R.string.quota_local_mode)
                    + "\n" + fallback.summarize(status);
            _batteryState.setValue(new ResultState(note));
            return;
        }
        // Past the quota gate an earlier limit notice no longer holds.
        _quotaError.setValue(null);
        String prompt = buildBatteryPrompt(status);
        String cached = AiCache.get(prompt);
        if (cached != null) {
            quotaManager.consumeQuota();
            updateQuotaInfo();
            _batteryState.setValue(new ResultState(cached));
            return;
        }
        if (!NetworkUtils.isOnline(getApplication())) {
            String offline = "📡 " + LocaleHelper.getString(getApplication(), R.string.msg_no_network)
                    + "\n\n" + fallback.summarize(status);
            _batteryState.setValue(new ResultState(offline));
            return;
        }
        _batteryState.setValue(LoadingState.INSTANCE);
        callAi(prompt, _batteryState, fallback, true);
    }

    /**
     * Returns the text of the first block typed "text", or null for a null response, null content
     * or no text block; callers treat null as a cue to use the local fallback.
     */
    private static String extractText(ClaudeResponse response) {
        if (response == null || response.content == null) return null;
        for (ContentBlock block : response.content) {
            if ("text".equals(block.type)) return block.text;
        }
        return null;
    }

    /**
     * The question joins the history before any gate, so it shows even when the reply comes from
     * local rules, the limit notice or the worker. Unlike the reports, questions are never looked
     * up in or stored in AiCache.
     */
    public void askQuestion(String question) {
        // Truncate overly long questions before building the prompt.
        String safeQuestion = question != null && question.length() > MAX_QUESTION_CHARS
                ? question.substring(0, MAX_QUESTION_CHARS)
                : question;
        DeviceStatus status = freshStatus();
        List<Pair<String, String>> base = _qaMessages.getValue();
        List<Pair<String, String>> updated = base != null ? new ArrayList<>(base) : new ArrayList<>();
        updated.add(new Pair<>("user", safeQuestion));
        _qaMessages.setValue(updated);
        // A local answer is appended at once on the main thread, and no loading flag is raised.
        if (!hasAiCapability()) {
            String answer = generateLocalQaAnswer(LocaleHelper.wrap(getApplication()), safeQuestion, status);
            List<Pair<String, String>> withAnswer = new ArrayList<>(updated);
            withAnswer.add(new Pair<>("assistant", answer));
            _qaMessages.setValue(withAnswer);
            return;
        }
        // Over quota, the limit message itself becomes the assistant's reply in the history.
        if (!quotaManager.isPremium() && !quotaManager.canAnalyze()) {
            String limitMsg = LocaleHelper.getString(getApplication(), R.string.quota_daily_limit);
            _quotaError.setValue(limitMsg);
            List<Pair<String, String>> withLimit = new ArrayList<>(updated);
            withLimit.add(new Pair<>("assistant", limitMsg));
            _qaMessages.setValue(withLimit);
            return;
        }
        // The offline reply puts the localized no-network note above the keyword-based local
        // answer, using one localized context for both.
        if (!NetworkUtils.isOnline(getApplication())) {
            Context ctx = LocaleHelper.wrap(getApplication());
            String offline = "📡 " + ctx.getString(R.string.msg_no_network)
                    + "\n\n" + generateLocalQaAnswer(ctx, safeQuestion, status);
            List<Pair<String, String>> withAnswer = new ArrayList<>(updated);
            withAnswer.add(new Pair<>("assistant", offline));
            _qaMessages.setValue(withAnswer);
            return;
        }
        String prompt = buildQaPrompt(safeQuestion, status);
        // Raised before queuing; answerQuestionAsync lowers it when it appends the answer.
        _qaLoading.setValue(true);
        executor.execute(() -> answerQuestionAsync(prompt, safeQuestion, status));
    }

    /**
     * Unlike grantAdReward, the caller chooses the count.
     */
    public void addBonusQuota(int bonusQuery) {
        quotaManager.addBonusQuota(bonusQuery);
        updateQuotaInfo();
    }

    /**
     * Returns null until loadUserBehavior has posted a profile.
     */
    public String getBehaviorBasedSuggestions() {
        UserBehaviorAnalyzer.UserBehaviorProfile profile = _userBehavior.getValue();
        if (profile != null) {
            Context ctx = LocaleHelper.wrap(getApplication());
            return behaviorAnalyzer.generateBehaviorBasedSuggestions(ctx, profile);
        }
        return null;
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    /**
     * Collects a fresh device sample and publishes it to {@link #deviceStatus}.
     */
    private DeviceStatus freshStatus() {
        DeviceStatus status = collector.getDeviceStatus();
        // Posted rather than set, so deviceStatus changes later on the main thread; callers use
        // the returned sample for the current run.
        _deviceStatus.postValue(status);
        return status;
    }

    /**
     * Runs an AI request on the single-thread executor without spending quota.
     */
    private void callAi(String prompt,
                        MutableLiveData<Object> target,
                        SummaryProvider fallback) {
        // Delegates with consumeQuota false, so a success through this overload is cached but
        // spends nothing.
        callAi(prompt, target, fallback, false);
    }

    /**
     * @param consumeQuota whether a successful response spends one query of the quota.
     *                     Errors/empties never consume quota.
     */
    private void callAi(String prompt,
                        MutableLiveData<Object> target,
                        SummaryProvider fallback,
                        boolean consumeQuota) {
        // Everything inside runs on the worker, and results reach target only through postValue.
        executor.execute(() -> {
            try {
                List<Message> messages = new ArrayList<>();
                messages.add(new Message("user", prompt));

                ClaudeRequest request = new ClaudeRequest(
                        prefs.getClaudeModel(),
                        prefs.getClaudeMaxTokens(),
                        messages
                );

                // This blocking network call runs on the worker, never on the main thread.
                ClaudeResponse response = AiClient.analyze(getApplication(), prefs, request);
                // Align the quota day with the server's clock.
                if (response != null) {
                    quotaManager.anchorServerDay(response.serverEpochMs);
                }

                // An API error shows its type and message above the local report; missing fields
                // take defaults, so an error with no type reads "unknown".
                if (response != null && response.error != null) {
                    String type    = response.error.type    != null ? response.error.type    : "unknown";
                    String message = response.error.message != null ? response.error.message : "Unknown API error";
                    // The fallback needs a status sample: the published one is used if present,
                    // otherwise a new one is collected on this thread.
                    DeviceStatus status = _deviceStatus.getValue();
                    if (status == null) status = collector.getDeviceStatus();
                    target.postValue(new ResultState("[API Error — " + type + "]\n" + message
                            + "\n\n---\n\n" + fallback.summarize(status)));
                    return;
                }

                String text = extractText(response);
                if (text != null) {
                    if (consumeQuota) {
                        quotaManager.consumeQuota();
                        updateQuotaInfo();
                    }
                    // Only successful text is cached, keyed by the full prompt, so a later
                    // identical prompt from analyze or analyzeBattery is served from the cache.
                    AiCache.put(prompt, text);
                    target.postValue(new ResultState(text));
                } else {
                    DeviceStatus status = _deviceStatus.getValue();
                    if (status == null) status = collector.getDeviceStatus();
                    target.postValue(new ResultState(fallback.summarize(status)));
                }
            } catch (Exception e) {
                // Any exception, including a network failure, becomes a bracketed line naming the
                // exception class and message, followed by the local report.
                DeviceStatus status = _deviceStatus.getValue();
                if (status == null) status = collector.getDeviceStatus();
                target.postValue(new ResultState(
                        "[Network Error: " + e.getClass().getSimpleName() + ": " + e.getMessage() + "]\n\n"
                                + fallback.summarize(status)));
            }
        });
    }

    /**
     * Worker half of askQuestion: a text reply spends one query, while missing text or any
     * exception gives the local keyword answer, spends no quota and shows no error text.
     */
    private void answerQuestionAsync(String prompt, String question, DeviceStatus status) {
        String answer;
        try {
            List<Message> messages = new ArrayList<>();
            messages.add(new Message("user", prompt));
            ClaudeRequest request = new ClaudeRequest(
                    prefs.getClaudeModel(), prefs.getClaudeMaxTokens(), messages);

            ClaudeResponse response = AiClient.analyze(getApplication(), prefs, request);
            // Align the quota day with the server's clock.
            if (response != null) quotaManager.anchorServerDay(response.serverEpochMs);

            answer = extractText(response);
            if (answer != null) {
                quotaManager.consumeQuota();
                updateQuotaInfo();
            } else {
                answer = generateLocalQaAnswer(LocaleHelper.wrap(getApplication()), question, status);
            }
        } catch (Exception e) {
            answer = generateLocalQaAnswer(LocaleHelper.wrap(getApplication()), question, status);
        }
        // This reads the latest list on the main thread when the answer arrives, so a question
        // added after this one was sent is kept, and the answer is appended after it.
        String reply = answer;
        // The list and the loading flag change on the main looper because setValue is allowed only
        // there.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Pair<String, String>> current = _qaMessages.getValue();
            List<Pair<String, String>> newList = current != null ? new ArrayList<>(current) : new ArrayList<>();
            newList.add(new Pair<>("assistant", reply));
            _qaMessages.setValue(newList);
            _qaLoading.setValue(false);
        });
    }

    // ── Prompt builders ───────────────────────────────────────────────────────

    private String buildPerformancePrompt(DeviceStatus s) {
        DeviceInfo info  = collector.getDeviceInfo();
        StringBuilder sb = new StringBuilder();

        // The language instruction goes first, so the reply language is fixed before the task
        // description.
        sb.append(prefs.getAiLanguageInstruction());
        sb.append("\n\n");
        sb.append("You are a professional device performance analyst. ");
        sb.append("Analyze the following Android device data and provide:\n");
        sb.append("1. A brief summary of the current device status\n");
        sb.append("2. Any risk warnings (e.g., overheating, low memory, low storage)\n");
        sb.append("3. Optimization suggestions tailored to user's usage patterns\n\n");

        // Integrity context — feeds a trust signal into the prompt
        sb.append(TrustScoreEngine.promptContext(
                TrustScoreEngine.evaluate(getApplication(), info)));
        sb.append("\n");

        // Metrics use Locale.US so decimals always use a dot; for example 37.46 prints as "37.5"
        // whatever the device locale.
        sb.append("Device: ").append(info.brand).append(" ").append(info.model);
        sb.append(" (Android ").append(info.androidVersion);
        sb.append(", API ").append(info.apiLevel).append(")\n");
        sb.append("CPU: ").append(info.cpuInfo).append(" (").append(info.cpuCores).append(" cores)\n");
        sb.append("Current app CPU usage: ")
                .append(String.format(Locale.US, "%.1f", s.cpuUsage))
                .append("% (reference only)\n");
        sb.append("Memory: ")
                .append(String.format(Locale.US, "%.1f", s.memoryUsagePercent))
                .append("% (").append(s.memoryUsedMB).append("MB / ")
                .append(s.memoryTotalMB).append("MB)\n");
        sb.append("Battery: ").append(s.batteryLevel).append("% (")
                .append(String.format(Locale.US, "%.1f", s.batteryTemp))
                .append("°C, ").append(s.batteryStatus).append(")\n");
        sb.append("Storage: ")
                .append(String.format(Locale.US, "%.1f", s.storageFreeGB))
                .append("GB free / ")
                .append(String.format(Locale.US, "%.1f", s.storageTotalGB))
                .append("GB total\n");
        // formatSpeed scales each rate, so a download of 1572864 bytes per second appears as ↓1.5
        // MB/s.
        sb.append("Network: ↓").append(formatSpeed(s.netDownBytesPerSec))
                .append(" ↑").append(formatSpeed(s.netUpBytesPerSec)).append("\n");
        sb.append("Uptime: ")
                .append(String.format(Locale.US, "%.1f", s.uptimeHours))
                .append(" hours\n");

        // Add user behavior context if available
        UserBehaviorAnalyzer.UserBehaviorProfile behavior = _userBehavior.getValue();
        // Reads the profile already stored; when none has been posted yet, the usage section is
        // left out entirely.
        if (behavior != null) {
            sb.append("\nUser Usage Profile:\n");
            sb.append("- Primary use: ").append(behavior.dominantCategory).append("\n");
            sb.append("- Top apps: ");
            // Lists at most three apps. The check i < min(2, size - 1) puts a comma after every
            // listed app except the last: with two apps only after the first, with five apps after
            // the first two.
            for (int i = 0; i < behavior.topApps.size() && i < 3; i++) {
                UserBehaviorAnalyzer.AppUsageInfo app = behavior.topApps.get(i);
                sb.append(app.appName).append(" (").append(app.getFormattedUsageTime()).append(")");
                if (i < Math.min(2, behavior.topApps.size() - 1)) sb.append(", ");
            }
            sb.append("\n");
        }

        sb.append("\nKeep it concise and user-friendly. Consider user's actual usage patterns in recommendations.");

        return sb.toString();
    }

    private String buildBatteryPrompt(DeviceStatus s) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefs.getAiLanguageInstruction());
        sb.append("\n\n");
        sb.append("You are a mobile battery expert. ");
        sb.append("Analyze the battery data and provide:\n");
        sb.append("1. Current battery status assessment\n");
        sb.append("2. Possible reasons for battery drain considering user's app usage\n");
        sb.append("3. Personalized suggestions to improve battery life\n\n");

        // Integrity context
        sb.append(TrustScoreEngine.promptContext(
                TrustScoreEngine.evaluate(getApplication(), collector.getDeviceInfo())));
        sb.append("\n");

        sb.append("Battery: ").append(s.batteryLevel).append("%\n");
        sb.append("Status: ").append(s.batteryStatus).append("\n");
        sb.append("Temperature: ")
                .append(String.format(Locale.US, "%.1f", s.batteryTemp))
                .append("°C\n");
        sb.append("Current app CPU usage: ")
                .append(String.format(Locale.US, "%.1f", s.cpuUsage))
                .append("% (reference)\n");
        sb.append("Uptime: ")
                .append(String.format(Locale.US, "%.1f", s.uptimeHours))
                .append(" hours since last reboot\n");

        // Add user behavior context
        UserBehaviorAnalyzer.UserBehaviorProfile behavior = _userBehavior.getValue();
        if (behavior != null) {
            sb.append("\nUser's main activities:\n");
            // Unlike the performance prompt, this lists every top app, one per line.
            for (UserBehaviorAnalyzer.AppUsageInfo app : behavior.topApps) {
                sb.append("- ").append(app.appName).append(": ").append(app.getFormattedUsageTime()).append("\n");
            }
        }

        sb.append("\nKeep it short and actionable. No technical jargon. Focus on the user's actual usage patterns.");

        return sb.toString();
    }

    /**
     * Uses the same trust and metric lines as the reports but leaves out network and device model,
     * and places the user's text last, after the metrics.
     */
    private String buildQaPrompt(String question, DeviceStatus s) {
        TrustScoreEngine.Result ts = TrustScoreEngine.evaluate(
                getApplication(), collector.getDeviceInfo());
        String trustCtx              = TrustScoreEngine.promptContext(ts);
        StringBuilder sb = new StringBuilder();

        sb.append(prefs.getAiLanguageInstruction());
        sb.append("\n\n");
        sb.append("You are a helpful mobile device assistant. ");
        sb.append("The user is asking about their Android device.\n\n");

        // Integrity context injected before device metrics
        sb.append(trustCtx);

        sb.append("\nDevice metrics:\n");
        sb.append("- CPU Usage: ")
                .append(String.format(Locale.US, "%.1f", s.cpuUsage))
                .append("%\n");
        sb.append("- Memory: ")
                .append(String.format(Locale.US, "%.1f", s.memoryUsagePercent))
                .append("% (").append(s.memoryUsedMB).append("MB / ")
                .append(s.memoryTotalMB).append("MB)\n");
        sb.append("- Battery: ").append(s.batteryLevel).append("% (")
                .append(String.format(Locale.US, "%.1f", s.batteryTemp))
                .append("°C, ").append(s.batteryStatus).append(")\n");
        sb.append("- Storage: ")
                .append(String.format(Locale.US, "%.1f", s.storageFreeGB))
                .append("GB free / ")
                .append(String.format(Locale.US, "%.1f", s.storageTotalGB))
                .append("GB total\n");
        sb.append("- Uptime: ")
                .append(String.format(Locale.US, "%.1f", s.uptimeHours))
                .append(" hours\n\n");
        sb.append("User question: ").append(question);
        sb.append("\n\nAnswer based on the device data above. Be concise and helpful.");
        return sb.toString();
    }

    private String generateLocalQaAnswer(Context c, String question, DeviceStatus s) {
        // Lower-cased with Locale.US so English keyword matching does not depend on the device
        // locale; the Chinese keywords have no case.
        String q = question.toLowerCase(Locale.US);
        // Topics are tried in order and the first match wins, so "battery is hot" gets the
        // temperature answer; a battery above 38 °C counts as too hot.
        if (q.contains("hot") || q.contains("heat") || q.contains("warm") || q.contains("烫") || q.contains("热")) {
            String status = s.batteryTemp > 38f
                    ? c.getString(R.string.temp_too_high)
                    : c.getString(R.string.temp_normal);
            return c.getString(R.string.qa_answer_temp,
                    String.format(Locale.US, "%.1f", s.batteryTemp), status);
        }
        // Memory above 80 percent marks performance as critical; CPU is shown but does not change
        // the verdict.
        if (q.contains("slow") || q.contains("lag") || q.contains("卡") || q.contains("慢")) {
            String perf = s.memoryUsagePercent > 80f ? c.getString(R.string.status_critical) : c.getString(R.string.status_ok);
            return c.getString(R.string.qa_answer_device_status,
                    String.format(Locale.US, "%.0f", s.memoryUsagePercent),
                    String.format(Locale.US, "%.0f", s.cpuUsage),
                    perf);
        }
        // Levels below 20 percent get charging tips, while 20 and above count as fine.
        if (q.contains("battery") || q.contains("电池") || q.contains("电量")) {
            String health = s.batteryLevel < 20
                    ? c.getString(R.string.qa_battery_tips)
                    : c.getString(R.string.qa_battery_fine);
            return c.getString(R.string.qa_answer_battery,
                    s.batteryLevel, s.batteryStatus, health);
        }
        if (q.contains("storage") || q.contains("存储") || q.contains("空间")) {
            // Storage is low when free space is under a tenth of the total: 12.0 GB free of 128 GB
            // is below 12.8, so it counts as low.
            String st = s.storageFreeGB < s.storageTotalGB * 0.1f
                    ? c.getString(R.string.storage_low)
                    : c.getString(R.string.storage_ok);
            return c.getString(R.string.qa_answer_storage,
                    String.format(Locale.US, "%.1f", s.storageFreeGB),
                    String.format(Locale.US, "%.1f", s.storageTotalGB),
                    st);
        }
        if (q.contains("memory") || q.contains("内存") || q.contains("ram")) {
            String ms = s.memoryUsagePercent > 80f
                    ? c.getString(R.string.mem_critical)
                    : c.getString(R.string.mem_ok);
            return c.getString(R.string.qa_answer_memory,
                    String.format(Locale.US, "%.0f", s.memoryUsagePercent),
                    s.memoryUsedMB, s.memoryTotalMB, ms);
        }
        // When no keyword matches, the answer is a general summary of CPU, memory, battery and
        // free storage.
        return c.getString(R.string.qa_answer_general,
                String.format(Locale.US, "%.0f", s.cpuUsage),
                String.format(Locale.US, "%.0f", s.memoryUsagePercent),
                s.batteryLevel,
                String.format(Locale.US, "%.1f", s.storageFreeGB));
    }

    // ── Report builders ───────────────────────────────────────────────────────

    private String buildAnalysisText(DeviceStatus s) {
        // Uses a localized context so the report follows the app's chosen language.
        Context c = LocaleHelper.wrap(getApplication());
        HealthScoreEngine.ScoreResult score = HealthScoreEngine.evaluate(c, s);
        String baseText = HealthScoreEngine.generateLocalSummary(c, score);

        // Generate behavior-based suggestions if we have profile
        loadUserBehavior(); // refresh in case it wasn't loaded
        // loadUserBehavior above only queues a refresh, so this reads a profile from an earlier
        // run, or null on first use, in which case the report has no suggestions section.
        UserBehaviorAnalyzer.UserBehaviorProfile profile = _userBehavior.getValue();
        if (profile != null) {
            String suggestions = behaviorAnalyzer.generateBehaviorBasedSuggestions(c, profile);
            return baseText + "\n\n" + "---\n\n" + suggestions;
        }

        return baseText;
    }

    private String buildBatteryAnalysisText(DeviceStatus s) {
        Context c = LocaleHelper.wrap(getApplication());
        String baseText = buildLocalBatterySummary(c, s);

        // Add behavior insights
        loadUserBehavior();
        // As in the performance report, the refresh just queued is not yet visible here.
        UserBehaviorAnalyzer.UserBehaviorProfile profile = _userBehavior.getValue();
        if (profile != null) {
            String suggestions = behaviorAnalyzer.generateBehaviorBasedSuggestions(c, profile);
            return baseText + "\n\n" + "---\n\n" + suggestions;
        }

        return baseText;
    }

    private String buildLocalBatterySummary(Context c, DeviceStatus s) {
        StringBuilder sb = new StringBuilder();
        sb.append(c.getString(R.string.battery_status_line, s.batteryLevel, s.batteryStatus)).append('\n');
        sb.append(c.getString(R.string.battery_temp_line,
                        String.format(Locale.US, "%.1f", s.batteryTemp))).append('\n');
        sb.append(c.getString(R.string.battery_uptime_line,
                        String.format(Locale.US, "%.1f", s.uptimeHours))).append("\n\n");

        boolean hasIssue = false;
        // Each rule below that fires adds its own line, so tips can stack; a level of 15 at 39.2
        // °C adds both the low-battery tip and the warm tip.
        if (s.batteryLevel < 20) {
            sb.append(c.getString(R.string.battery_tip_low)).append('\n');
            hasIssue = true;
        }
        // Above 40 °C gives the high-temperature tip, and above 38 up to 40 gives only the warm
        // tip; the two never appear together.
        if (s.batteryTemp > 40f) {
            sb.append(c.getString(R.string.battery_tip_temp_high)).append('\n');
            hasIssue = true;
        } else if (s.batteryTemp > 38f) {
            sb.append(c.getString(R.string.battery_tip_temp_warm)).append('\n');
            hasIssue = true;
        }
        // The status text must equal "Discharging" exactly, so at 45 percent CPU while charging
        // this tip is skipped.
        if ("Discharging".equals(s.batteryStatus) && s.cpuUsage > 30f) {
            sb.append(c.getString(R.string.battery_tip_high_cpu,
                            String.format(Locale.US, "%.0f", s.cpuUsage))).append('\n');
            hasIssue = true;
        }
        // More than 72 hours since reboot adds the long-uptime tip.
        if (s.uptimeHours > 72f) {
            sb.append(c.getString(R.string.battery_tip_long_uptime,
                            String.format(Locale.US, "%.0f", s.uptimeHours))).append('\n');
            hasIssue = true;
        }
        // The all-clear line appears only when no tip above was added.
        if (!hasIssue) {
            sb.append(c.getString(R.string.battery_tip_all_ok));
        }
        return sb.toString();
    }

    private String formatSpeed(long bytesPerSec) {
        // Uses binary units of 1048576 bytes per megabyte and 1024 per kilobyte, so 2048 gives
        // "2.0 KB/s" and 512 gives "512 B/s".
        if (bytesPerSec >= 1_048_576) {
            return String.format(Locale.US, "%.1f MB/s", bytesPerSec / 1_048_576f);
        } else if (bytesPerSec >= 1_024) {
            return String.format(Locale.US, "%.1f KB/s", bytesPerSec / 1_024f);
        }
        return bytesPerSec + " B/s";
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // shutdown lets queued tasks finish but rejects new ones, so no entry point that uses the
        // executor may be called after this.
        executor.shutdown();
    }
}
