/*
 * Collects unrelated static helpers together with an abstract base of drag callbacks and
 * transition-property accessors. The helpers sum ancestor elevation for shaped drawables, complete
 * tasks from a status, cache suppliers, copy Topics API responses, check component specs for
 * dependency cycles, dispatch keys below API 28, read colors and drawables from typed arrays, and
 * get a device verdict from an AI model with a local fallback. Reflective lookups and the
 * hidden-alpha capability live in static fields. Each lookup is attempted once and then shared by
 * every caller and instance.
 */
package app.support;

import android.adservices.topics.EncryptedTopic;
import android.adservices.topics.GetTopicsResponse;
import android.adservices.topics.Topic;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import com.telranix.ai.data.AiCache;
import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.PrefsManager;
import com.telranix.ai.network.AiClient;
import com.telranix.ai.network.ClaudeRequest;
import com.telranix.ai.network.ClaudeResponse;
import com.telranix.ai.network.ContentBlock;
import com.telranix.ai.network.Message;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.measurement.z6;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ViewUtils {
    /**
     * Starts true and flips to false after the first NoSuchMethodError from the hidden alpha
     * calls; after that, both alpha accessors on every instance use the public View alpha.
     */
    public static boolean alphaSupported = true;
    /**
     * Cached reflective handle to the View flags field; it stays null when the lookup failed, and
     * setTransitionVisibility then writes nothing.
     */
    public static Field viewFlagsField;
    /**
     * Set after the first lookup attempt, whether it succeeded or not, so the lookup and its log
     * line run once.
     */
    public static boolean viewFlagsFieldFetched;
    /**
     * Marks that onMenuKeyEventMethod was looked up; the method found on the first action bar's
     * class is reused for later action bars, and a failed lookup is never retried.
     */
    public static boolean menuKeyEventFetched;
    public static Method onMenuKeyEventMethod;
    /**
     * Same once-only pattern for the dialog's private key-listener field read in
     * dispatchKeyEventCompat.
     */
    public static boolean dialogListenerFetched;
    public static Field dialogKeyListenerField;

    /**
     * Sums the elevation of every View ancestor up to the first non-View parent and stores the sum
     * in the drawable's state. It calls refreshElevation only when the sum changed, and does
     * nothing while there is no overlay or the overlay is disabled. Example: ancestors at 2 and 4
     * give 6, and a state already at 6 triggers no refresh.
     */
    public static void accumulateElevation(View view, shape.ElevatedShapeDrawable drawable) {
        elevation.ElevationOverlay overlay = drawable.state.overlay;
        if (overlay == null || !overlay.enabled) {
            return;
        }
        float totalElevation = 0.0f;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            WeakHashMap animators = viewcompat.ViewSupport.propertyAnimators;
            totalElevation += viewcompat.ElevationAccess.getElevation((View) parent);
        }
        shape.ElevatedShapeState state = drawable.state;
        if (state.parentElevation != totalElevation) {
            state.parentElevation = totalElevation;
            drawable.refreshElevation();
        }
    }

    /**
     * Completes the source's task: success passes the result to setResult, and failure sets an
     * exception on the task instead, so one of the two happens per call.
     */
    public static void deliverResult(Status status, Object result, tasks.ResultSource source) {
        // a non-positive status code means success
        if (status.x <= 0) {
            source.setResult(result);
            return;
        }
        // A status whose X is non-null becomes a ResolvableStatusException; any other failing
        // status becomes a plain StatusException.
        apierrors.StatusException exception = status.X != null
                ? new apierrors.ResolvableStatusException(status)
                : new apierrors.StatusException(status);
        source.task.setException(exception);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Wraps a supplier in a caching one unless it already is one of the two caching types, so
     * repeated calls never stack wrappers. Serializable suppliers get SerializableCachingSupplier
     * and all others get CachingSupplier.
     */
    public static suppliers.ValueSupplier memoize(suppliers.ValueSupplier supplier) {
        if (!(supplier instanceof suppliers.CachingSupplier) && !(supplier instanceof suppliers.SerializableCachingSupplier)) {
            return supplier instanceof Serializable
                    ? new suppliers.SerializableCachingSupplier(supplier)
                    : new suppliers.CachingSupplier(supplier);
        }
        return supplier;
    }

    /**
     * Appends obj using the first case that matches: a non-null transform's result, then null or a
     * CharSequence as is (StringBuilder writes null as the text "null"), then a Character as a
     * single char, and otherwise obj.toString().
     */
    public static void appendValue(StringBuilder sb, Object obj, fn.UnaryFunction transform) throws IOException {
        if (transform != null) {
            ((Appendable) sb).append((CharSequence) transform.invoke(obj));
        } else if (obj == null ? true : obj instanceof CharSequence) {
            ((Appendable) sb).append((CharSequence) obj);
        } else if (obj instanceof Character) {
            ((Appendable) sb).append(((Character) obj).charValue());
        } else {
            ((Appendable) sb).append((CharSequence) obj.toString());
        }
    }

    /**
     * Copies a platform GetTopicsResponse into the app's TopicsResult, keeping the order of both
     * lists. Plain topics are copied field by field. Each encrypted topic's three parts go through
     * checkValue with their field names before the entry is built.
     */
    public static topics.TopicsResult buildTopicsResult(GetTopicsResponse getTopicsResponse) {
        checks.Checks.checkParameter("response", getTopicsResponse);
        ArrayList topicList = new ArrayList<>();
        for (Topic topic : getTopicsResponse.getTopics()) {
            long taxonomyVersion = topic.getTaxonomyVersion();
            long modelVersion = topic.getModelVersion();
            int topicId = topic.getTopicId();
            // The entry constructor takes the topic id between the two version numbers, not in the
            // order they are read.
            topicList.add(new topics.TopicEntry(taxonomyVersion, topicId, modelVersion));
        }
        ArrayList encryptedList = new ArrayList<>();
        for (EncryptedTopic encryptedTopic : getTopicsResponse.getEncryptedTopics()) {
            byte[] encryptedBytes = encryptedTopic.getEncryptedTopic();
            checks.Checks.checkValue("encryptedTopic.encryptedTopic", encryptedBytes);
            String keyIdentifier = encryptedTopic.getKeyIdentifier();
            checks.Checks.checkValue("encryptedTopic.keyIdentifier", keyIdentifier);
            byte[] encapsulatedKey = encryptedTopic.getEncapsulatedKey();
            checks.Checks.checkValue("encryptedTopic.encapsulatedKey", encapsulatedKey);
            encryptedList.add(new topics.EncryptedTopicEntry(encryptedBytes, keyIdentifier, encapsulatedKey));
        }
        return new topics.TopicsResult(topicList, encryptedList);
    }

    /**
     * Only family 1 yields a cut corner; 0 and every other value, such as 2 or -1, give a round
     * corner.
     */
    public static common.CornerStyle createCorner(int family) {
        if (family != 0) {
            if (family != 1) {
                return new shape.RoundCorner();
            }
            return new shape.CutCorner();
        }
        return new shape.RoundCorner();
    }

    public static final File getDataStoreFile(Context context, String fileName) {
        checks.Checks.checkParameter("<this>", context);
        checks.Checks.checkParameter("fileName", fileName);
        // Resolves against the application context's files directory, so any context gives the
        // same location. Example: "prefs.pb" maps to <filesDir>/datastore/prefs.pb.
        return new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(fileName));
    }

    /**
     * Returns true when current equals other, or when current is one parenthesized group whose
     * inner text equals other after one layer of parentheses is stripped and trimmed. The group
     * must open at the first character and close at the last. Examples: "( a )" matches "a";
     * "((a))" matches "(a)" but not "a"; "(a)(b)" fails because the count reaches zero early; "(a"
     * fails with one parenthesis still open.
     */
    public static boolean matchesParenthesized(String current, String other) {
        checks.Checks.checkParameter("current", current);
        if (current.equals(other)) {
            return true;
        }
        // An empty current that differs from other can't be a group.
        if (current.length() == 0) {
            return false;
        }
        int openCount = 0;
        int index = 0;
        for (int position = 0; position < current.length(); position++) {
            char charAt = current.charAt(position);
            int nextIndex = index + 1;
            // Text not starting with '(' is rejected at the first character.
            if (index == 0 && charAt != '(') {
                return false;
            }
            if (charAt == '(') {
                openCount++;
            } else if (charAt == ')' && --openCount == 0 && index != current.length() - 1) {
                return false;
            }
            index = nextIndex;
        }
        // Only a balanced string gets here, and its first and last characters are then the outer
        // pair, so substring drops exactly those two.
        if (openCount == 0) {
            String substring = current.substring(1, current.length() - 1);
            checks.Checks.checkValue("this as java.lang.String\u2026ing(startIndex, endIndex)", substring);
            return checks.Checks.areEqual(strings.Trimming.trim(substring).toString(), other);
        }
        return false;
    }

    /**
     * Indexes every provided type of every spec, links each spec's direct dependencies to their
     * providers, then repeatedly removes specs that nothing depends on. If fewer specs were
     * removed than the list holds, it throws ComponentException listing the specs still caught in
     * a cycle. It throws IllegalArgumentException earlier when two kind-0 specs provide the same
     * type.
     */
    public static void checkDependencyGraph(ArrayList list) {
        HashMap index = new HashMap<>(list.size());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            components.ComponentSpec spec = (components.ComponentSpec) iterator.next();
            // One node per spec, shared by every key the spec provides, so a spec with several
            // types is counted once.
            components.GraphNode node = new components.GraphNode(spec);
            for (components.TypeKey type : (Set<components.TypeKey>) spec.providedTypes) {
                // Kind-0 providers are filed under a key with false and must be unique per type.
                // All other kinds share the key with true and may have many providers, so mixing
                // both kinds for one type never conflicts.
                boolean isValue = spec.kind == 0;
                components.DependencyKey key = new components.DependencyKey(type, !isValue);
                if (!index.containsKey(key)) {
                    index.put(key, new HashSet<>());
                }
                Set providers = (Set) index.get(key);
                if (!providers.isEmpty() && isValue) {
                    throw new IllegalArgumentException("Multiple components provide " + type + ".");
                }
                providers.add(node);
            }
        }
        // link each node to the nodes providing its direct dependencies
        for (Object nodes : index.values()) {
            for (components.GraphNode node : (Set<components.GraphNode>) nodes) {
                for (components.DependencyRef dependency : (Set<components.DependencyRef>) node.spec.dependencies) {
                    // Only dependencies with injection 0 create edges; the others take no part in
                    // cycle detection.
                    if (dependency.injection == 0) {
                        // Kind-2 dependencies look up the multi-provider key; every other kind
                        // looks up the single-provider key.
                        boolean isSet = dependency.kind == 2;
                        Set providers = (Set) index.get(new components.DependencyKey(dependency.type, isSet));
                        // A dependency that nobody provides is skipped here, not reported.
                        if (providers == null) {
                            continue;
                        }
                        for (components.GraphNode provider : (Set<components.GraphNode>) providers) {
                            node.dependencyNodes.add(provider);
                            provider.dependentNodes.add(node);
                        }
                    }
                }
            }
        }
        // A node appears under each key its spec provides, so collecting into a set removes
        // duplicates before counting.
        HashSet allNodes = new HashSet<>();
        for (Object nodes : index.values()) {
            allNodes.addAll((Set) nodes);
        }
        // Roots are nodes that no other node depends on.
        HashSet roots = new HashSet<>();
        for (components.GraphNode node : (HashSet<components.GraphNode>) allNodes) {
            if (node.dependentNodes.isEmpty()) {
                roots.add(node);
            }
        }
        int visited = 0;
        // Removing a root detaches it from each of its dependencies, and a dependency left with no
        // dependents becomes a root. Nodes on a cycle never lose all their dependents. Example:
        // with A and B depending on each other, neither starts as a root and visited stays 0.
        while (!roots.isEmpty()) {
            components.GraphNode node = (components.GraphNode) roots.iterator().next();
            roots.remove(node);
            visited++;
            for (components.GraphNode dependency : (HashSet<components.GraphNode>) node.dependencyNodes) {
                dependency.dependentNodes.remove(node);
                if (dependency.dependentNodes.isEmpty()) {
                    roots.add(dependency);
                }
            }
        }
        if (visited == list.size()) {
            return;
        }
        ArrayList inCycle = new ArrayList<>();
        for (components.GraphNode node : (HashSet<components.GraphNode>) allNodes) {
            // Only nodes with edges on both sides are reported. Example: if A and B depend on each
            // other and A also depends on C, C has no dependencies and is left out.
            if (!node.dependentNodes.isEmpty() && !node.dependencyNodes.isEmpty()) {
                inCycle.add(node.spec);
            }
        }
        String message = "Dependency cycle detected: " + Arrays.toString(inCycle.toArray());
        throw new components.ComponentException(message, 4);
    }

    /**
     * Below API 28 only: returns true when the view's tracker holds a captured receiver for this
     * key code, otherwise false; on API 28 and up it always returns false. The tracker lives in a
     * view tag and is created there on first use.
     */
    public static boolean preDispatchUnhandledKey(View view, KeyEvent keyEvent) {
        WeakHashMap animators = viewcompat.ViewSupport.propertyAnimators;
        boolean handled = false;
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList trackedViews = viewcompat.UnhandledKeyTracker.trackedViews;
            viewcompat.UnhandledKeyTracker tracker = (viewcompat.UnhandledKeyTracker) view.getTag(2131296799);
            Reference receiver = null;
            if (tracker == null) {
                tracker = new viewcompat.UnhandledKeyTracker();
                tracker.viewsWithListeners = null;
                tracker.capturedKeys = null;
                tracker.lastDispatchedEvent = null;
                view.setTag(2131296799, tracker);
            }
            Reference lastEvent = tracker.lastDispatchedEvent;
            // The same event object seen again yields false, so a key event is handled once per
            // tracker.
            if (lastEvent == null || lastEvent.get() != keyEvent) {
                tracker.lastDispatchedEvent = new WeakReference<>(keyEvent);
                if (tracker.capturedKeys == null) {
                    tracker.capturedKeys = new SparseArray<>();
                }
                SparseArray capturedKeys = tracker.capturedKeys;
                // on key up, release the view that captured the matching key down
                if (keyEvent.getAction() == 1) {
                    int indexOfKey = capturedKeys.indexOfKey(keyEvent.getKeyCode());
                    if (indexOfKey >= 0) {
                        receiver = (WeakReference) capturedKeys.valueAt(indexOfKey);
                        capturedKeys.removeAt(indexOfKey);
                    }
                }
                // If the key-up lookup found nothing, or for any other action, the captured
                // receiver is read without being removed.
                if (receiver == null) {
                    receiver = (WeakReference) capturedKeys.get(keyEvent.getKeyCode());
                }
                // A captured receiver counts as handled even when its view was collected or
                // detached.
                if (receiver != null) {
                    View target = (View) receiver.get();
                    if (target != null && target.isAttachedToWindow()) {
                        ArrayList listeners = (ArrayList) target.getTag(2131296800);
                        if (listeners != null) {
                            int last = listeners.size() - 1;
                            if (last >= 0) {
                                listeners.get(last).getClass();
                                throw new ClassCastException();
                            }
                        }
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * From API 28 it delegates straight to target, and a null target yields false. Below 28 it
     * routes by callback type. An Activity or a Dialog tries its own early handler, then the
     * window, then unhandled-key listeners on the decor view, then KeyEvent.dispatch. Any other
     * callback tries the view's unhandled-key listeners and then target.
     */
    public static boolean dispatchKeyEventCompat(viewcompat.KeyDispatchTarget target, View view, Window.Callback callback, KeyEvent keyEvent) {
        boolean menuHandled = false;
        if (target == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return target.superDispatchKeyEvent(keyEvent);
        }
        // The Activity and Dialog paths return true unless the final KeyEvent.dispatch reports the
        // key unhandled.
        boolean handled = true;
        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            activity.onUserInteraction();
            Window window = activity.getWindow();
            // 8 is Window.FEATURE_ACTION_BAR, 82 is KeyEvent.KEYCODE_MENU
            if (window.hasFeature(8)) {
                ActionBar actionBar = activity.getActionBar();
                if (keyEvent.getKeyCode() == 82 && actionBar != null) {
                    if (!menuKeyEventFetched) {
                        try {
                            onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                        } catch (NoSuchMethodException unused) {
                        }
                        menuKeyEventFetched = true;
                    }
                    Method method = onMenuKeyEventMethod;
                    if (method != null) {
                        try {
                            Object invoke = method.invoke(actionBar, keyEvent);
                            // A null return, like a failed reflective call, leaves the key
                            // unhandled by the action bar.
                            if (invoke != null) {
                                menuHandled = (Boolean) invoke;
                            }
                        } catch (IllegalAccessException | InvocationTargetException unused) {
                        }
                    }
                    // A consumed menu key returns true without reaching the window.
                    if (menuHandled) {
                        return handled;
                    }
                }
            }
            if (!window.superDispatchKeyEvent(keyEvent)) {
                View decorView = window.getDecorView();
                if (!viewcompat.ViewSupport.dispatchUnhandledKey(decorView, keyEvent)) {
                    handled = keyEvent.dispatch(activity, decorView != null ? decorView.getKeyDispatcherState() : null,
                            activity);
                }
            }
            return handled;
        }
        if (callback instanceof Dialog) {
            Dialog dialog = (Dialog) callback;
            if (!dialogListenerFetched) {
                try {
                    (dialogKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener")).setAccessible(true);
                } catch (NoSuchFieldException unused) {
                }
                dialogListenerFetched = true;
            }
            Field field = dialogKeyListenerField;
            DialogInterface.OnKeyListener listener;
            if (field != null) {
                try {
                    listener = (DialogInterface.OnKeyListener) field.get(dialog);
                } catch (IllegalAccessException unused) {
                    listener = null;
                }
            } else {
                listener = null;
            }
            // A dialog key listener that consumes the key ends dispatch with true before the
            // window sees it.
            if (listener == null || !listener.onKey(dialog, keyEvent.getKeyCode(), keyEvent)) {
                Window window = dialog.getWindow();
                if (!window.superDispatchKeyEvent(keyEvent)) {
                    View decorView = window.getDecorView();
                    if (!viewcompat.ViewSupport.dispatchUnhandledKey(decorView, keyEvent)) {
                        handled = keyEvent.dispatch(dialog, decorView != null ? decorView.getKeyDispatcherState() : null,
                                dialog);
                    }
                }
            }
            return handled;
        }
        // Other callbacks try unhandled-key listeners on a non-null view first, then the target.
        return view != null && viewcompat.ViewSupport.dispatchUnhandledKey(view, keyEvent) || target.superDispatchKeyEvent(keyEvent);
    }

    /**
     * Builds a text device report with appendField, embeds it in a prompt, and asks the AI model
     * for a JSON verdict that ServiceHandler.parseAnalysis turns into a result. Replies are cached
     * by prompt text. If no verdict parses, or anything in that step throws, it builds a local
     * verdict from the authenticity level, health score and test counts, plus up to three
     * recommendations, in the language matching the locale.
     */
    public static app.work.ServiceHandler buildDeviceVerdict(Context context, PrefsManager prefsManager, app.device.report.DeviceReport report) {
        // The locale sets both the reply language asked of the model and the language of the local
        // fallback; because it is part of the prompt, it also keeps the cache entries apart.
        boolean chinese = LocaleHelper.isChinese(context);
        StringBuilder sb = new StringBuilder();
        common.CornerStyle.appendField(sb, "Device", report.manufacturer + " \u00b7 " + report.model + " \u00b7 SoC " + report.soc);
        common.CornerStyle.appendField(sb, "Authenticity", report.authenticityLabel + " (trust " + report.trustScore + "/100, " + report.issueCount + " issue(s))");
        List findings = report.findings;
        if (!findings.isEmpty()) {
            StringBuilder sb2 = new StringBuilder();
            for (devicereport.Finding finding : (List<devicereport.Finding>) findings) {
                // Findings are joined as "title — detail", with " | " only between entries.
                if (sb2.length() > 0) {
                    sb2.append(" | ");
                }
                sb2.append(finding.title);
                sb2.append(" \u2014 ");
                sb2.append(finding.detail);
            }
            common.CornerStyle.appendField(sb, "Authenticity findings", sb2.toString());
        }
        int healthScore = report.healthScore;
        // A negative health score counts as missing and is left out of both the report and the
        // fallback text.
        if (healthScore >= 0) {
            common.CornerStyle.appendField(sb, "Health score", healthScore + "/100");
        }
        common.CornerStyle.appendField(sb, "Battery state-of-health", report.batteryHealth);
        common.CornerStyle.appendField(sb, "RAM / Storage", report.ram + " / " + report.storage);
        int passed = report.passedTests;
        int failed = report.failedTests;
        int tested = report.testedCount;
        common.CornerStyle.appendField(sb, "Hardware self-test", "passed " + passed + ", failed " + failed + ", tested " + tested + " of " + report.totalTests);
        // The failed-test list is built only when failed > 0, from results with status 2; when
        // none match, the field is omitted.
        if (failed > 0) {
            StringBuilder sb3 = new StringBuilder();
            for (devicereport.TestResult result : (List<devicereport.TestResult>) report.testResults) {
                // status 2 marks a failed test
                if (result.status == 2) {
                    if (sb3.length() > 0) {
                        sb3.append(", ");
                    }
                    sb3.append(result.name);
                }
            }
            if (sb3.length() > 0) {
                common.CornerStyle.appendField(sb, "Failed tests", sb3.toString());
            }
        }
        List problems = report.problems;
        if (!problems.isEmpty()) {
            StringBuilder sb4 = new StringBuilder();
            int count = 0;
            // Blank entries are skipped and at most four problems are joined; the count is checked
            // before a fifth is added, so six non-blank problems give the first four joined by ";
            // ". A list holding only blank entries still adds the field with empty text.
            for (String problem : (List<String>) problems) {
                if (problem == null || problem.trim().isEmpty()) {
                    continue;
                }
                int nextCount = count + 1;
                if (count >= 4) {
                    break;
                }
                if (sb4.length() > 0) {
                    sb4.append("; ");
                }
                sb4.append(problem.trim());
                count = nextCount;
            }
            common.CornerStyle.appendField(sb, "Detected problems", sb4.toString());
        }
        // The IP line appears only when an IP check ran.
        if (report.ipChecked) {
            common.CornerStyle.appendField(sb, "Network IP reputation", report.ipReputation + " (fraud score " + report.fraudScore + "/100)");
        }
        String language = chinese ? "Simplified Chinese" : "English";
        String prompt = "You are a phone-diagnostics assistant. Based ONLY on the device report below, write a short verdict for a non-technical owner or a second-hand buyer.\n\nDevice report:\n" + sb + "\nRespond with COMPACT JSON only, no markdown, in " + language + ":\n{\"conclusion\":\"one or two plain sentences summarising the device's condition and trustworthiness\",\"suggestions\":[\"short actionable tip\",\"...\"]}\nRules:\n- At most 3 suggestions; each under 20 words.\n- Do NOT mention or estimate any price, resale value, or monetary amount.\n- Base the authenticity assessment ONLY on the listed authenticity findings. Do NOT speculate about a modified system ROM, a rooted OS, a refurbished or reflashed device unless a finding explicitly says so.\n- A debug/test or re-signed APP SIGNATURE finding is about THIS DeviceTrust AI app build being debug-signed or repackaged (e.g. not installed from an official release / Google Play). Attribute it to the app, never to the device's hardware, ROM, or genuineness.\n- Do not invent facts beyond the report.";
        try {
            // The whole prompt is the cache key, so any change in the report or the language
            // misses the cache and calls the model.
            String reply = AiCache.get(prompt);
            if (reply == null) {
                ArrayList<Message> messages = new ArrayList<>();
                messages.add(new Message("user", prompt));
                // The model name and token limit are read from preferences on each call.
                ClaudeResponse claudeResponse = AiClient.analyze(context, prefsManager,
                        new ClaudeRequest(prefsManager.getClaudeModel(), prefsManager.getClaudeMaxTokens(), messages));
                // take the first text block of the reply
                if (claudeResponse != null) {
                    List<ContentBlock> content = claudeResponse.content;
                    if (content != null) {
                        for (ContentBlock contentBlock : content) {
                            if ("text".equals(contentBlock.type)) {
                                reply = contentBlock.text;
                                break;
                            }
                        }
                    }
                }
                // Only a non-null reply is cached; with no text block, reply stays null for the
                // parser.
                if (reply != null) {
                    AiCache.put(prompt, reply);
                }
            }
            // A null parse result, like any Throwable caught below, falls through to the local
            // verdict.
            app.work.ServiceHandler serviceHandler = app.work.ServiceHandler.parseAnalysis(reply);
            if (serviceHandler != null) {
                return serviceHandler;
            }
        } catch (Throwable unused) {
        }
        StringBuilder sb6 = new StringBuilder();
        int authenticityLevel = report.authenticityLevel;
        // Level 4 gives the caution sentence, 1 or 2 the consistent sentence, and every other
        // level, such as 0 or 3, the anomalies sentence.
        if (authenticityLevel == 4) {
            sb6.append(chinese ? "设备真伪存疑,请谨慎对待。" : "Device authenticity is questionable — treat with caution.");
        } else if (authenticityLevel != 1 && authenticityLevel != 2) {
            sb6.append(chinese ? "设备存在一些异常项,建议核对。" : "The device shows a few anomalies worth verifying.");
        } else {
            sb6.append(chinese ? "设备信息一致,未见伪造迹象。" : "Device details are consistent, with no signs of tampering.");
        }
        if (healthScore >= 0) {
            sb6.append(chinese ? " 综合健康评分 " : " Overall health score ");
            sb6.append(healthScore);
            sb6.append(chinese ? " 分。" : "/100.");
        }
        // Failures come first. The all-passed sentence needs at least one tested item, and with
        // none tested nothing is said about hardware.
        if (failed > 0) {
            sb6.append(chinese ? " 硬件自检有 " : " ");
            sb6.append(failed);
            sb6.append(chinese ? " 项未通过。" : " hardware test(s) failed.");
        } else if (tested > 0) {
            sb6.append(chinese ? " 已测硬件项全部通过。" : " All tested hardware checks passed.");
        }
        // At most three non-blank recommendations, trimmed, become suggestions; the size check
        // runs before each entry, so reading stops once three are collected.
        ArrayList suggestions = new ArrayList<>();
        for (String recommendation : (List<String>) report.recommendations) {
            if (suggestions.size() >= 3) {
                break;
            }
            if (recommendation != null && !recommendation.trim().isEmpty()) {
                suggestions.add(recommendation.trim());
            }
        }
        return new app.work.ServiceHandler(sb6.toString().trim(), suggestions);
    }

    /**
     * Prefers the color list behind the attribute's resource id, loaded through ColorLists.load.
     * When the attribute has no id (0) or that load returns null, it falls back to the
     * TypedArray's own color state list.
     */
    public static ColorStateList readColorStateList(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                ColorStateList colors = colorres.ColorLists.load(context, resourceId);
                if (colors != null) {
                    return colors;
                }
            }
        }
        return typedArray.getColorStateList(i);
    }

    /**
     * Same lookup as readColorStateList, on the TypedArray held in z6Var.X, with z6Var.h(i) as the
     * fallback.
     */
    public static ColorStateList readColorStateListCompat(Context context, z6 z6Var, int i) {
        TypedArray wrappedTypeArray = (TypedArray) z6Var.X;
        if (wrappedTypeArray.hasValue(i)) {
            int resourceId = wrappedTypeArray.getResourceId(i, 0);
            if (resourceId != 0) {
                ColorStateList colors = colorres.ColorLists.load(context, resourceId);
                if (colors != null) {
                    return colors;
                }
            }
        }
        return z6Var.h(i);
    }

    /**
     * Same resource-id-first pattern for drawables, using DrawableLoader and then
     * TypedArray.getDrawable.
     */
    public static Drawable readDrawable(Context context, TypedArray typedArray, int i) {
        if (typedArray.hasValue(i)) {
            int resourceId = typedArray.getResourceId(i, 0);
            if (resourceId != 0) {
                Drawable drawable = drawables.DrawableLoader.load(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(i);
    }

    /**
     * The 1.3 threshold is inclusive: a scale of 1.3 counts as large and 1.15 does not.
     */
    public static boolean isLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * Two passes keep insertion order. First, entries whose value is non-null with both b and c
     * false are copied. Then each remaining key, cast to String, goes to the predicate, and the
     * keys it accepts are returned.
     */
    public static final ArrayList filterKeys(LinkedHashMap linkedHashMap, fn.UnaryFunction predicate) {
        checks.Checks.checkParameter("<this>", linkedHashMap);
        LinkedHashMap linkedHashMap2 = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            androidx.navigation.f_2 argument = (androidx.navigation.f_2) entry.getValue();
            if (argument != null && !argument.b && !argument.c) {
                linkedHashMap2.put(entry.getKey(), entry.getValue());
            }
        }
        Iterable keySet = linkedHashMap2.keySet();
        ArrayList arrayList = new ArrayList<>();
        for (Object obj : keySet) {
            if ((Boolean) predicate.invoke((String) obj)) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    /**
     * Returns the list in reverse order. An ImmutableSequence supplies its own reverse, and a
     * ReversedView is unwrapped to the list it reverses, so reversing twice gives the original
     * back. Other lists get a reversed view chosen by whether they support random access.
     */
    public static List asReadOnlyList(List list) {
        if (list instanceof lists.ImmutableSequence) {
            return ((lists.ImmutableSequence) list).reverse();
        }
        if (list instanceof lists.ReversedView) {
            return ((lists.ReversedView) list).forward;
        }
        if (list instanceof RandomAccess) {
            return new lists.RandomAccessReversedView(list);
        }
        return new lists.ReversedView(list);
    }

    /**
     * Tries the hidden transition alpha first; a NoSuchMethodError turns that path off for all
     * instances, and setAlpha is used instead, for this call too.
     */
    public void setTransitionAlpha(View view, float alpha) {
        if (alphaSupported) {
            try {
                transition.HiddenAlpha.set(view, alpha);
                return;
            } catch (NoSuchMethodError e) {
                alphaSupported = false;
            }
        }
        view.setAlpha(alpha);
    }

    public void setTransitionVisibility(View view, int visibility) {
        if (!viewFlagsFieldFetched) {
            try {
                (viewFlagsField = View.class.getDeclaredField("mViewFlags")).setAccessible(true);
            } catch (NoSuchFieldException e) {
                // A failed lookup is only logged; viewFlagsField stays null and later calls skip
                // the write.
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ");
            }
            viewFlagsFieldFetched = true;
        }
        Field field = viewFlagsField;
        if (field != null) {
            try {
                // Example: flags 0x14 with visibility 8 give (0x14 & ~0xc) | 8 = 0x18, keeping
                // every bit outside the mask.
                int flags = field.getInt(view);
                // 0xc masks the visibility bits of the view flags
                viewFlagsField.setInt(view, visibility | flags & ~0xc);
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Reads through the same hidden-alpha path and falls back to getAlpha once that path is known
     * to be missing.
     */
    public float getTransitionAlpha(View view) {
        if (alphaSupported) {
            try {
                return transition.HiddenAlpha.get(view);
            } catch (NoSuchMethodError e) {
                alphaSupported = false;
            }
        }
        return view.getAlpha();
    }

    /**
     * The default hooks report 0 for the horizontal drag range and drag state and ignore edge and
     * capture events; subclasses override only those they need.
     */
    public int getViewHorizontalDragRange(View view) {
        return 0;
    }

    public int getDragState() {
        return 0;
    }

    public void onEdgeTouched(int i) {
    }

    public void onEdgeLocked(int i) {
    }

    public void onViewCaptured(View view, int i) {
    }

    /**
     * Subclasses must implement the capture, clamping, state-change, position and release
     * callbacks; no default behavior is defined here.
     */
    public abstract boolean tryCaptureView(View view, int i);

    public abstract int clampViewPositionHorizontal(View view, int i);

    public abstract int clampViewPositionVertical(View view, int i);

    public abstract void onViewDragStateChanged(int i);

    public abstract void onViewPositionChanged(View view, int i, int i2);

    public abstract void onViewReleased(View view, float f, float f2);
}
