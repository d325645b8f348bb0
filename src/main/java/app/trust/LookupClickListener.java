/*
 * Handles clicks on the IP reputation screen: kind 0 checks the typed address and starts a lookup,
 * and any other kind calls refreshIp. A lookup starts only when none is running, a backend or IPQS
 * key is available and the input is a valid IPv4 or IPv6 address. Premium quota starts the lookup
 * at once; otherwise it waits on an AdManager, and a single CheckCallback decides whether to go
 * on.
 */
package app.trust;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.consent.AdManager;
import listeners.CheckCallback;

import com.telranix.ai.network.BackendClient;
import com.telranix.ai.network.IpFormat;
import com.telranix.ai.security.DeviceSecurity;
import com.telranix.ai.ui.IpReputationActivity;

public final class LookupClickListener implements View.OnClickListener {
    public final int kind;
    public final IpReputationActivity activity;

    public LookupClickListener(IpReputationActivity act, int kind) {
        this.kind = kind;
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        IpReputationActivity act = this.activity;
        switch (this.kind) {
            case 0:
                // A tap while a check is already running does nothing.
                if (!act.checking) {
                    // Hides the soft keyboard from whichever view holds focus, if any, before a
                    // status is shown.
                    View focus = act.getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager)
                                act.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                        }
                    }
                    // Lookups need either the backend or a local IPQS key; with neither, the check
                    // stops with a red status.
                    if (!BackendClient.isConfigured() && !DeviceSecurity.hasIpqsKey()) {
                        act.showStatus(0xFFf44336,
                                act.localize("IP reputation is not available in this build.",
                                        "此版本未启用 IP 真实度查询。"));
                        return;
                    }
                    String ip = act.ipInput.getText().toString().trim();
                    // An empty field asks for input and a malformed one reports the format, both
                    // in orange and without disabling the control.
                    if (ip.isEmpty()) {
                        act.showStatus(0xFFFF9800,
                                act.localize("Enter an IP, or wait for your current IP to load.",
                                        "请输入 IP,或等待当前 IP 加载完成。"));
                        return;
                    } else if (!IpFormat.isValid(ip)) {
                        act.showStatus(0xFFFF9800,
                                act.localize("That doesn't look like a valid IPv4 / IPv6 address.",
                                        "这不像有效的 IPv4 / IPv6 地址。"));
                        return;
                    } else if (act.quota.isPremium()) {
                        act.startCheck(ip);
                        return;
                    } else {
                        String loadingAd = act.localize("Loading ad, please wait…",
                                "正在加载广告,请稍候…");
                        act.showStatus(act.secondaryTextColor, loadingAd);
                        // The check control stays disabled while the ad is pending: onError
                        // re-enables it and shows the message, while onReady and onSkipped both go
                        // straight to startCheck.
                        act.setCheckEnabled(false);
                        AdManager manager = act.ipLookup;
                        CheckCallback continuation = new CheckCallback() {
                            @Override
                            public void onReady() {
                                act.startCheck(ip);
                            }

                            @Override
                            public void onSkipped(String reason) {
                                act.startCheck(ip);
                            }

                            @Override
                            public void onError(String message) {
                                act.setCheckEnabled(true);
                                act.showStatus(0xFFFF9800, message);
                            }
                        };
                        // Three routes lead to the same callback: an ad-free manager skips with a
                        // reason, an already loaded ad is shown, and otherwise the callback is
                        // stored as pendingCallback before load() is called.
                        if (manager.isAdFree()) {
                            continuation.onSkipped("Premium user — no ads needed");
                            return;
                        } else if (manager.loadedAd != null) {
                            manager.show(continuation);
                            return;
                        } else {
                            manager.pendingCallback = continuation;
                            manager.load();
                            return;
                        }
                    }
                }
                return;
            default:
                act.refreshIp();
        }
    }
}
