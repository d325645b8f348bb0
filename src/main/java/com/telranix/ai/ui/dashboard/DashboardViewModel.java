/*
 * Feeds the dashboard screen by collecting device status, a health score and a trust score on one
 * background thread and posting them to LiveData that the UI observes. startRefreshing runs one
 * full refresh, which also records daily history, and then, if the stored interval is positive,
 * schedules a main-thread loop that re-posts only the status and health score. stopRefreshing and
 * onCleared end that loop. requestAiHealthAnalysis needs a status from an earlier refresh and uses
 * setValue, so it must be called on the main thread. It picks, in order, a local summary, a
 * quota-exhausted flag, a cached answer, an offline local summary, or a remote request on the
 * executor.
 */
package com.telranix.ai.ui.dashboard;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.telranix.ai.R;
import com.telranix.ai.data.AiCache;
import com.telranix.ai.data.DailyMetricHistory;
import com.telranix.ai.data.DeviceDataCollector;
import com.telranix.ai.data.DeviceInfo;
import com.telranix.ai.data.DeviceStatus;
import com.telranix.ai.data.HealthScoreEngine;
import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.NetworkUtils;
import com.telranix.ai.data.PrefsManager;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.data.TrustScoreEngine;
import com.telranix.ai.network.AiClient;
import com.telranix.ai.network.ClaudeRequest;
import com.telranix.ai.network.ClaudeResponse;
import com.telranix.ai.network.Message;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DashboardViewModel extends AndroidViewModel {

    /**
     * Each private MutableLiveData is written only inside this class and exposed read-only through
     * the public LiveData beside it; executor work uses postValue, while main-thread paths use
     * setValue.
     */
    private final MutableLiveData<DeviceStatus> _deviceStatus = new MutableLiveData<>();
    public final LiveData<DeviceStatus> deviceStatus = _deviceStatus;

    private final MutableLiveData<HealthScoreEngine.ScoreResult> _healthScore = new MutableLiveData<>();
    public final LiveData<HealthScoreEngine.ScoreResult> healthScore = _healthScore;

    private final MutableLiveData<TrustScoreEngine.Result> _trustScore = new MutableLiveData<>();
    public final LiveData<TrustScoreEngine.Result> trustScore = _trustScore;

    private final MutableLiveData<String> _aiHealthDetail = new MutableLiveData<>();
    public final LiveData<String> aiHealthDetail = _aiHealthDetail;

    private final MutableLiveData<Boolean> _aiLoading = new MutableLiveData<>(false);
    public final LiveData<Boolean> aiLoading = _aiLoading;

    /**
     * Stays true until clearQuotaExhausted resets it, so the UI sees the flag until it
     * acknowledges it.
     */
    private final MutableLiveData<Boolean> _quotaExhausted = new MutableLiveData<>(false);
    public final LiveData<Boolean> quotaExhausted = _quotaExhausted;

    private final DeviceDataCollector collector;
    private final PrefsManager prefs;
    private final QuotaManager quotaManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs refreshOnce, periodic ticks and AI requests one at a time, in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Kept so that stopRefreshing can remove the pending tick from the main handler.
     */
    private Runnable refreshRunnable;
    /**
     * Each tick checks this flag before doing work or rescheduling, so clearing it ends the loop
     * even if a tick is already queued.
     */
    private volatile boolean refreshing = false;

    public DashboardViewModel(Application app) {
        super(app);
        collector = new DeviceDataCollector(app);
        prefs = new PrefsManager(app);
        quotaManager = new QuotaManager(app);
    }

    public void startRefreshing() {
        // Without this, a second call would leave the old loop posting alongside the new one.
        stopRefreshing(); // cancel any running loop
        refreshing = true;
        executor.execute(this::refreshOnce); // immediate refresh
        long interval = prefs.getRefreshIntervalMs();
        // A zero or negative interval leaves only the immediate refresh.
        if (interval <= 0) return;
        refreshRunnable = new Runnable() {
            @Override public void run() {
                if (!refreshing) return;
                // Periodic refresh only updates device status and health score
                executor.execute(() -> {
                    DeviceStatus status = collector.getDeviceStatus();
                    _deviceStatus.postValue(status);
                    _healthScore.postValue(HealthScoreEngine.evaluate(status));
                });
                // Reschedules with the interval read at start, so a changed preference applies
                // only on the next startRefreshing call.
                mainHandler.postDelayed(this, interval);
            }
        };
        // The first periodic tick fires one interval after the immediate refresh.
        mainHandler.postDelayed(refreshRunnable, interval);
    }

    /**
     * Derives the posted score from the same status sample that was posted, so the two always
     * agree; history is recorded only here, once per startRefreshing, not on periodic ticks.
     */
    private void refreshOnce() {
        DeviceStatus status = collector.getDeviceStatus();
        _deviceStatus.postValue(status);
        HealthScoreEngine.ScoreResult score = HealthScoreEngine.evaluate(status);
        _healthScore.postValue(score);
        DeviceInfo deviceInfo = collector.getDeviceInfo();
        _trustScore.postValue(TrustScoreEngine.evaluate(getApplication(), deviceInfo));
        // Record daily history snapshot
        DailyMetricHistory.HEALTH_SCORE.record(getApplication(), score.score);
        DailyMetricHistory.BATTERY_SOH.record(getApplication(), deviceInfo.batteryHealthPercent);
    }

    public void stopRefreshing() {
        refreshing = false;
        if (refreshRunnable != null) mainHandler.removeCallbacks(refreshRunnable);
    }

    public void requestAiHealthAnalysis() {
        // Returns silently until a refresh has posted a status.
        DeviceStatus status = _deviceStatus.getValue();
        if (status == null) return;

        String apiKey = prefs.getEffectiveClaudeApiKey();
        // A blank key or disabled AI gives a local summary without checking or consuming quota.
        if (apiKey.trim().isEmpty() || !prefs.isAiEnabled()) {
            // The wrapped context makes the summary use the app's chosen language rather than the
            // system one.
            Context localizedCtx = LocaleHelper.wrap(getApplication());
            HealthScoreEngine.ScoreResult score = HealthScoreEngine.evaluate(localizedCtx, status);
            _aiHealthDetail.setValue(HealthScoreEngine.generateLocalSummary(localizedCtx, score));
            return;
        }

        // Quota check (premium users bypass quota but do NOT consume anything)
        if (!quotaManager.isPremium() && !quotaManager.canAnalyze()) {
            _quotaExhausted.setValue(true);
            return;
        }

        // The same prompt string is used for the cache lookup here and for the later put, so it
        // must be built identically both times.
        String prompt = buildHealthPrompt(status);

        // Check cache (premium users can hit cache even offline, no quota consumed)
        String cached = AiCache.get(prompt);
        if (cached != null) {
            // A cache hit still consumes quota for non-premium users
            if (!quotaManager.isPremium()) quotaManager.consumeQuota();
            _aiHealthDetail.setValue(cached);
            return;
        }

        // Fallback to local when offline
        if (!NetworkUtils.isOnline(getApplication())) {
            Context localizedCtx = LocaleHelper.wrap(getApplication());
            HealthScoreEngine.ScoreResult score = HealthScoreEngine.evaluate(localizedCtx, status);
            String localSummary = "📡 " + localizedCtx.getString(R.string.ai_offline_using_local) + "\n\n" +
                    HealthScoreEngine.generateLocalSummary(localizedCtx, score);
            _aiHealthDetail.setValue(localSummary);
            return;
        }

        // Set on the main thread before the hand-off; the finally block clears it on every path,
        // including exceptions.
        _aiLoading.setValue(true);
        executor.execute(() -> {
            try {
                ClaudeRequest req = new ClaudeRequest(
                        prefs.getClaudeModel(),
                        prefs.getClaudeMaxTokens(),
                        Collections.singletonList(new Message("user", prompt))
                );
                ClaudeResponse resp = AiClient.analyze(getApplication(), prefs, req);
                if (resp != null) {
                    // The server time is anchored from any non-null response, even one that
                    // carries no text.
                    quotaManager.anchorServerDay(resp.serverEpochMs);
                }
                // Takes the first content block whose type is "text"; a null response, null
                // content or no text block all yield null.
                String result = (resp != null && resp.content != null) ?
                        resp.content.stream()
                                .filter(b -> "text".equals(b.type))
                                .map(b -> b.text)
                                .findFirst().orElse(null) : null;
                if (result != null) {
                    // Quota is consumed only when text arrives; a null result or an exception
                    // falls back to a local summary without consuming quota.
                    if (!quotaManager.isPremium()) quotaManager.consumeQuota();
                    AiCache.put(prompt, result);
                    _aiHealthDetail.postValue(result);
                } else {
                    fallbackToLocal();
                }
            } catch (Exception e) {
                fallbackToLocal();
            } finally {
                _aiLoading.postValue(false);
            }
        });
    }

    /**
     * Builds the prompt as the language instruction, then the fixed task, the trust context, the
     * device line and the readings. Locale.US keeps a dot as the decimal separator whatever the
     * device locale, so 12.345 becomes "12.3".
     */
    private String buildHealthPrompt(DeviceStatus status) {
        DeviceInfo info = collector.getDeviceInfo();
        HealthScoreEngine.ScoreResult score = HealthScoreEngine.evaluate(status);
        TrustScoreEngine.Result trust = TrustScoreEngine.evaluate(getApplication(), info);
        StringBuilder sb = new StringBuilder();
        sb.append(prefs.getAiLanguageInstruction());
        sb.append("\n\n");
        sb.append("You are a mobile device health expert. Based on the data below, provide:\n");
        sb.append("1. A health score summary (the score is ").append(score.score).append("/100)\n");
        sb.append("2. Key problems found\n");
        sb.append("3. Actionable suggestions\n\n");
        sb.append(TrustScoreEngine.promptContext(trust)).append("\n");
        sb.append("Device: ").append(info.brand).append(" ").append(info.model)
                .append(" (Android ").append(info.androidVersion).append(")\n");
        sb.append("CPU Usage: ").append(String.format(Locale.US, "%.1f", status.cpuUsage)).append("%\n");
        sb.append("Memory: ").append(String.format(Locale.US, "%.1f", status.memoryUsagePercent)).append("%")
                .append(" (").append(status.memoryUsedMB).append("MB / ").append(status.memoryTotalMB).append("MB)\n");
        sb.append("Battery: ").append(status.batteryLevel).append("%")
                .append(" (").append(String.format(Locale.US, "%.1f", status.batteryTemp)).append("°C, ")
                .append(status.batteryStatus).append(")\n");
        sb.append("Storage: ").append(String.format(Locale.US, "%.1f", status.storageFreeGB)).append("GB free")
                .append(" / ").append(String.format(Locale.US, "%.1f", status.storageTotalGB)).append("GB total\n");
        sb.append("Uptime: ").append(String.format(Locale.US, "%.1f", status.uptimeHours)).append(" hours\n");
        sb.append("\nKeep it concise and user-friendly. No technical jargon.");
        return sb.toString();
    }

    /**
     * Runs on the executor and posts a local summary built from the last status; with no status it
     * posts nothing, so the previous detail stays visible.
     */
    private void fallbackToLocal() {
        DeviceStatus status = _deviceStatus.getValue();
        if (status != null) {
            Context localizedCtx = LocaleHelper.wrap(getApplication());
            HealthScoreEngine.ScoreResult score = HealthScoreEngine.evaluate(localizedCtx, status);
            _aiHealthDetail.postValue(HealthScoreEngine.generateLocalSummary(localizedCtx, score));
        }
    }

    public void grantAdReward() {
        // Each ad reward adds exactly one bonus analysis.
        quotaManager.addBonusQuota(1);
    }

    public boolean canEarnBonus() { return quotaManager.canEarnBonus(); }

    public int getMaxBonus() { return quotaManager.getMaxBonus(); }

    /**
     * Returns true whenever requestAiHealthAnalysis would not stop at the quota check, so the
     * local-summary path counts as usable.
     */
    public boolean canUseAi() {
        return prefs.getEffectiveClaudeApiKey().trim().isEmpty() || !prefs.isAiEnabled()
            || quotaManager.isPremium() || quotaManager.canAnalyze();
    }

    public boolean isAiEnabled() { return prefs.isAiEnabled(); }

    /**
     * Setting null lets observers treat the detail as cleared.
     */
    public void clearAiDetail() { _aiHealthDetail.setValue(null); }
    public void clearQuotaExhausted() { _quotaExhausted.setValue(false); }

    @Override
    public void onCleared() {
        super.onCleared();
        // Removes the pending tick before the executor stops taking new work.
        stopRefreshing();
        executor.shutdown();
    }
}
