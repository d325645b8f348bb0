/*
 * Bundles many unrelated roles in one class. Each constructor fixes type and fills the untyped
 * payload and extra slots, and each method casts those slots to the types its role needs, so
 * calling a method on an instance built for another role fails with a cast or null error. Roles
 * include a lock-guarded map from WorkId to RunToken, reading and inserting Preference rows in a
 * work database, a chain that runs asynchronous steps one after another, JSON event dispatch, ad
 * load callbacks, stack trace trimming and parsing a JSON analysis reply. Only zzb, zza and zza_4
 * switch on type at call time; every other method relies on the caller having built the right
 * instance.
 */
package app.work;

import concurrent.AsyncStep;
import concurrent.CompletionHook;
import concurrent.DoneFuture;
import concurrent.FutureStep;
import concurrent.FutureUtils;
import concurrent.InlineExecutor;
import concurrent.PendingFuture;
import concurrent.RunState;
import concurrent.SerialTaskExecutor;
import concurrent.TaskFuture;

import measurement.flags.FrameTrimmer;
import measurement.flags.SizedSource;

import analytics.EventReceiver;
import app.work.RunToken;
import callbacks.TypedCallback;
import collections.CollectionUtils;
import events.EventLogger;
import jsengine.ErrorInfo;
import listeners.CheckCallback;
import options.ApiAvailability;
import providers.VersionSource;
import query.SqlQuery;
import reflection.NullChecks;
import services.IdClient;
import services.SharedState;
import stacktrace.TrimStrategy;
import tasks.PendingValue;
import tasks.Runners;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.webkit.WebView;

import androidx.work.impl.WorkDatabase_Impl;

import com.telranix.ai.ui.IpReputationActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.internal.ads.AI;
import com.google.android.gms.internal.ads.BI;
import com.google.android.gms.internal.ads.CI;
import com.google.android.gms.internal.ads.DQ;
import com.google.android.gms.internal.ads.Ds;
import com.google.android.gms.internal.ads.FD;
import com.google.android.gms.internal.ads.Fa;
import com.google.android.gms.internal.ads.Ga;
import com.google.android.gms.internal.ads.Ge;
import com.google.android.gms.internal.ads.Ia;
import com.google.android.gms.internal.ads.Ih;
import com.google.android.gms.internal.ads.Jh;
import com.google.android.gms.internal.ads.Jw;
import com.google.android.gms.internal.ads.Kw;
import com.google.android.gms.internal.ads.Lh;
import com.google.android.gms.internal.ads.Nc;
import com.google.android.gms.internal.ads.Ni;
import com.google.android.gms.internal.ads.Nw;
import com.google.android.gms.internal.ads.Oj;
import com.google.android.gms.internal.ads.Ox;
import com.google.android.gms.internal.ads.Rr;
import com.google.android.gms.internal.ads.Sl;
import com.google.android.gms.internal.ads.Ud;
import com.google.android.gms.internal.ads.VF;
import com.google.android.gms.internal.ads.Xi;
import com.google.android.gms.internal.ads.aD;
import com.google.android.gms.internal.ads.aE;
import com.google.android.gms.internal.ads.af;
import com.google.android.gms.internal.ads.bG;
import com.google.android.gms.internal.ads.cI;
import com.google.android.gms.internal.ads.cJ;
import com.google.android.gms.internal.ads.cm;
import com.google.android.gms.internal.ads.cs;
import com.google.android.gms.internal.ads.dR;
import com.google.android.gms.internal.ads.dy;
import com.google.android.gms.internal.ads.fe;
import com.google.android.gms.internal.ads.m8;
import com.google.android.gms.internal.ads.o8;
import com.google.android.gms.internal.ads.oD;
import com.google.android.gms.internal.ads.oi;
import com.google.android.gms.internal.ads.q5_2;
import com.google.android.gms.internal.ads.qp;
import com.google.android.gms.internal.ads.r7;
import com.google.android.gms.internal.ads.rP;
import com.google.android.gms.internal.ads.rn;
import com.google.android.gms.internal.ads.sP;
import com.google.android.gms.internal.ads.uJ;
import com.google.android.gms.internal.ads.vE;
import com.google.android.gms.internal.ads.ve;
import com.google.android.gms.internal.ads.xG;
import com.google.android.gms.internal.measurement.a3_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHandler implements CheckCallback, VersionSource, TrimStrategy, q5_2, Lh, MediationAdLoadCallback, cJ, VF, cs, Jw, BI {

    public final int type;
    /**
     * payload and extra hold whatever objects the role needs. They are not final because zza_8
     * fills payload lazily and wrapFirstOfType replaces extra.
     */
    public Object payload;
    public Object extra;
    /**
     * Type 11 keeps the context in extra. Type 29 keeps the application context in payload, or
     * null for a null context. Every other type builds an IdClient and shares the single
     * SharedState instance.
     */
    public ServiceHandler(Context context, int i) {
        this.type = i;
        switch (i) {
            case 11:
                this.extra = context;
                this.payload = null;
                break;
            case 29:
                if (context == null) {
                    this.payload = null;
                } else {
                    this.payload = context.getApplicationContext();
                }
                break;
            default:
                ApiAvailability availability = ApiAvailability.INSTANCE;
                IdClient client = new IdClient(context, availability);
                this.payload = client;
                // Locking on the SharedState class makes the check-then-create step atomic, so
                // handlers built at the same time on different threads still end up sharing one
                // instance. The instance is built from the application context.
                synchronized (SharedState.class) {
                    if (SharedState.instance == null) {
                        SharedState.instance = new SharedState(context.getApplicationContext());
                    }
                    this.extra = SharedState.instance;
                }
                break;
        }
    }

    // Reads the first JSON object in the text; falls back to the plain text as the conclusion.
    public static ServiceHandler parseAnalysis(String str) {
        String str2;
        if (str == null) {
            return null;
        }
        // 123 and 125 are the code points of '{' and '}'. Taking the first opening and the last
        // closing brace keeps the outermost span even when prose surrounds it. For example,
        // "Result: {"conclusion":"ok"} done" gives the substring from index 8 through 26.
        int iIndexOf = str.indexOf(123);
        int iLastIndexOf = str.lastIndexOf(125);
        // If there is no opening brace, or no closing brace after it, str2 stays null and JSON
        // parsing is skipped entirely.
        if (iIndexOf < 0 || iLastIndexOf <= iIndexOf) {
            str2 = null;
        } else {
            str2 = str.substring(iIndexOf, iLastIndexOf + 1);
        }
        ArrayList arrayList = new ArrayList();
        String strOptString = "";
        if (str2 != null) {
            try {
                JSONObject jSONObject = new JSONObject(str2);
                strOptString = jSONObject.optString("conclusion", "").trim();
                // The inner try lets a failure while reading suggestions keep the conclusion
                // already read. A failure while parsing the object itself clears the conclusion in
                // the outer catch.
                try {
                    JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("suggestions");
                    if (jSONArrayOptJSONArray != null) {
                        // At most three trimmed, non-blank suggestions are kept. Blank entries are
                        // skipped and do not count toward the limit.
                        for (int i = 0; i < jSONArrayOptJSONArray.length() && arrayList.size() < 3; i++) {
                            String strTrim = jSONArrayOptJSONArray.optString(i, "").trim();
                            if (!strTrim.isEmpty()) {
                                arrayList.add(strTrim);
                            }
                        }
                    }
                } catch (Exception unused) {
                }
            } catch (Exception unused2) {
                // Invalid JSON leaves the conclusion empty, so the plain-text fallback below takes
                // over.
                strOptString = "";
            }
        }
        // With no usable conclusion, the whole trimmed text becomes the conclusion if it is 1 to
        // 500 characters long; otherwise null is returned. Suggestions already gathered are still
        // kept. For example, {"suggestions":["a"]} has no conclusion, so its 21-character text
        // becomes the conclusion alongside suggestion a.
        if (strOptString.isEmpty()) {
            String strTrim2 = str.trim();
            if (strTrim2.isEmpty() || strTrim2.length() > 500) {
                return null;
            }
            strOptString = strTrim2;
        }
        return new ServiceHandler(strOptString, arrayList);
    }

    private final void discard(Throwable th) {
    }

    @Override
    public void onReady() {
        ((IpReputationActivity) this.extra).startCheck((String) this.payload);
    }

    @Override
    public PendingValue getVersionFuture() {
        PendingValue pending = ((IdClient) this.payload).getVersionFuture();
        TypedCallback callback = new TypedCallback(5, this);
        pending.getClass();
        return pending.chain(Runners.DEFAULT, callback);
    }

    @Override
    public Object c(xG xGVar) {
        AI ai = (AI) this.payload;
        Class responseClass = ((CI) this.extra).zzb();
        return ai.a(xGVar.a, responseClass);
    }

    /**
     * The map in extra is read and written by containsKey2, removeEntry, drainWorkSpec and
     * getOrCreateTracker. All four lock on the plain Object that the default branch of the int
     * constructor puts in payload, so one monitor guards the map.
     */
    public boolean containsKey2(WorkId id) {
        boolean zContainsKey;
        synchronized (this.payload) {
            zContainsKey = ((LinkedHashMap) this.extra).containsKey(id);
        }
        return zContainsKey;
    }

    /**
     * Returns long_value from the Preference row with the given key. Returns null when no row
     * matches or the stored value is SQL NULL.
     */
    public Long getLongValue(String str) {
        Long lValueOf;
        SqlQuery query = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        query.bindString(1, str);
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.payload;
        workDatabase_Impl.b();
        Cursor cursor = workDatabase_Impl.m(query, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                lValueOf = Long.valueOf(cursor.getLong(0));
            } else {
                lValueOf = null;
            }
            return lValueOf;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public void insertPreference(Preference preference) {
        WorkDatabase_Impl workDatabase_Impl = (WorkDatabase_Impl) this.payload;
        workDatabase_Impl.b();
        workDatabase_Impl.c();
        // The insert runs after c(). o() is reached only when the insert succeeds, while k() runs
        // on both the success and the failure path before the throwable is rethrown.
        try {
            ((EntityInserter) this.extra).insert(preference);
            workDatabase_Impl.o();
            workDatabase_Impl.k();
        } catch (Throwable th) {
            workDatabase_Impl.k();
            throw th;
        }
    }

    public void onAnalyticsEvent(int i, Bundle bundle) {
        EventReceiver receiver;
        String string = String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", Integer.valueOf(i), bundle);
        // Priority 2 is Log.VERBOSE. The message is formatted on every call but is written to the
        // log only when verbose logging is enabled for that tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", string, null);
        }
        String string2 = bundle.getString("name");
        // Events without a name are dropped. Missing params become an empty bundle, so the origin
        // lookup below always has a bundle to read.
        if (string2 != null) {
            Bundle bundle2 = bundle.getBundle("params");
            if (bundle2 == null) {
                bundle2 = new Bundle();
            }
            // Params whose _o value equals clx go to the receiver in payload, and all others go to
            // the receiver in extra. Calling equals on the literal tolerates a missing _o, and a
            // null receiver silently drops the event.
            if ("clx".equals(bundle2.getString("_o"))) {
                receiver = (SelfTestRow) this.payload;
            } else {
                receiver = (EventLogger) this.extra;
            }
            if (receiver != null) {
                receiver.onEvent(bundle2, string2);
            }
        }
    }

    @Override
    public StackTraceElement[] trimStackTrace(StackTraceElement[] stackTraceElementArr) {
        if (stackTraceElementArr.length <= 1024) {
            return stackTraceElementArr;
        }
        TrimStrategy[] strategies = (TrimStrategy[]) this.payload;
        StackTraceElement[] trimmed = stackTraceElementArr;
        // The bound of 1 means only strategies[0] is consulted, so payload must hold at least one
        // strategy.
        for (int i2 = 0; i2 < 1; i2++) {
            TrimStrategy strategy = strategies[i2];
            if (trimmed.length <= 1024) {
                break;
            }
            trimmed = strategy.trimStackTrace(stackTraceElementArr);
        }
        if (trimmed.length > 1024) {
            return ((FrameTrimmer) this.extra).trimStackTrace(trimmed);
        }
        return trimmed;
    }

    /**
     * Returns the RunToken that was removed, or null if the id was not in the map.
     */
    public RunToken removeEntry(WorkId id) {
        RunToken token;
        synchronized (this.payload) {
            token = (RunToken) ((LinkedHashMap) this.extra).remove(id);
        }
        return token;
    }

    /**
     * Under the lock, copies every entry whose WorkId has the given workSpecId, removes those
     * keys, and returns their RunTokens in insertion order. An unknown id yields an empty list and
     * leaves the map unchanged.
     */
    public List drainWorkSpec(String str) {
        List listE;
        NullChecks.checkParam("workSpecId", str);
        synchronized (this.payload) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) this.extra;
            LinkedHashMap linkedHashMap2 = new LinkedHashMap();
            for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                if (NullChecks.areEqual(((WorkId) entry.getKey()).workSpecId, str)) {
                    linkedHashMap2.put(entry.getKey(), entry.getValue());
                }
            }
            // Removal happens after the scan, not inside it, because removing from the map while
            // iterating its entry set would throw ConcurrentModificationException.
            Iterator it = linkedHashMap2.keySet().iterator();
            while (it.hasNext()) {
                ((LinkedHashMap) this.extra).remove((WorkId) it.next());
            }
            listE = CollectionUtils.toList(linkedHashMap2.values());
        }
        return listE;
    }

    /**
     * Runs asynchronous steps one after another. Each call stores a fresh placeholder in the
     * AtomicReference in payload and attaches its step to the previously stored future, so the
     * step starts only when that future completes. The placeholder becomes what the next call
     * waits on. In the type 3 constructor the reference starts at DoneFuture.EMPTY.
     */
    public ListenableFuture enqueueOperation(AsyncStep step, Executor executor) {
        executor.getClass();
        SerialTaskExecutor taskExecutor = new SerialTaskExecutor(RunState.NOT_RUN);
        taskExecutor.delegate = executor;
        taskExecutor.owner = this;
        ActionHolder action = new ActionHolder(taskExecutor, 3, step);
        PendingFuture placeholder = new PendingFuture();
        // getAndSet swaps atomically, so two concurrent callers each receive a different
        // predecessor and the chain never forks.
        ListenableFuture previous = (ListenableFuture) ((AtomicReference) this.payload).getAndSet(placeholder);
        TaskFuture taskFuture = new TaskFuture();
        taskFuture.task = new FutureStep(taskFuture, action);
        previous.addListener(taskFuture, taskExecutor);
        ListenableFuture result = FutureUtils.wrap(taskFuture);
        CompletionHook hook = new CompletionHook(taskFuture, placeholder, previous, result, taskExecutor);
        InlineExecutor direct = InlineExecutor.INSTANCE;
        // The hook is attached with a direct executor to both the returned future and the task
        // future, so it runs as soon as either one completes. It also receives the placeholder,
        // the previous future and the executor.
        result.addListener(hook, direct);
        taskFuture.addListener(hook, direct);
        return result;
    }

    /**
     * The lookup and creation both happen under the lock, so concurrent calls for the same id
     * share one RunToken.
     */
    public RunToken getOrCreateTracker(WorkId id) {
        RunToken token;
        synchronized (this.payload) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) this.extra;
            Object obj = linkedHashMap.get(id);
            if (obj == null) {
                obj = new RunToken(id);
                linkedHashMap.put(id, obj);
            }
            token = (RunToken) obj;
        }
        return token;
    }

    public void addObserver(rP rPVar) {
        ((List) this.payload).add(rPVar);
    }

    @Override
    public void onFailure(AdError adError) {
        Object obj = this.extra;
        try {
            // Keeps the catch valid when the callees do not declare RemoteException.
            if (false) {
                throw (RemoteException) null;
            }
            String canonicalName = ((Ge) obj).x.getClass().getCanonicalName();
            int code = adError.getCode();
            String message = adError.getMessage();
            String domain = adError.getDomain();
            int length = String.valueOf(canonicalName).length() + 41 + String.valueOf(code).length() + 17 + String.valueOf(message).length() + 16 + String.valueOf(domain).length();
            StringBuilder sb = new StringBuilder(length);
            sb.append(canonicalName);
            sb.append("failed to load mediation ad: ErrorCode = ");
            sb.append(code);
            sb.append(". ErrorMessage = ");
            sb.append(message);
            sb.append(". ErrorDomain = ");
            sb.append(domain);
            String string = sb.toString();
            zzo.zzd(string);
            ve veVar = (ve) this.payload;
            veVar.I(adError.zza());
            veVar.t1(adError.getCode(), adError.getMessage());
            veVar.e(adError.getCode());
        } catch (RemoteException e) {
            zzo.zzg("", e);
        }
    }

    @Override
    public Object onSuccess_2(Object obj) {
        MediationRewardedAd mediationRewardedAd = (MediationRewardedAd) obj;
        ve veVar = (ve) this.payload;
        try {
            if (false) {
                throw (RemoteException) null;
            }
            ((Ge) this.extra).d0 = mediationRewardedAd;
            veVar.zzj();
        } catch (RemoteException e) {
            zzo.zzg("", e);
        }
        return new r7(12, veVar);
    }

    public void addListener(rP rPVar) {
        ((List) this.extra).add(rPVar);
    }


    public boolean isSet(int i) {
        // The lookup reads the SparseBooleanArray in payload's a field, which returns false for
        // keys that were never set.
        return ((dR) this.payload).a.get(i);
    }

    @Override
    public void onError(String str) {
        // Re-enables the check control before showing the error text as status.
        IpReputationActivity ipReputationActivity = (IpReputationActivity) this.extra;
        ipReputationActivity.setCheckEnabled(true);
        ipReputationActivity.showStatus(-26624, str);
    }

    public sP createSnapshot() {
        return new sP((List) this.payload, (List) this.extra);
    }

    /**
     * Despite its name, this keeps the last match. Every element whose a field is 1 replaces
     * extra, so [a=1, a=2, a=1] leaves extra wrapping the element at index 2. A list with no match
     * leaves extra unchanged, and a failure building FD stores null.
     */
    public void wrapFirstOfType(ArrayList arrayList) {
        int i = 0;
        FD fd = null;
        while (i < arrayList.size()) {
            if (((oD) arrayList.get(i)).a == 1) {
                oD oDVar = (oD) arrayList.get(i);
                try {
                    if (false) {
                        throw (aD) null;
                    }
                    fd = new FD(oDVar);
                } catch (aD unused) {
                    fd = null;
                }
                this.extra = fd;
            }
            i++;
        }
    }

    public Set createBinding(Sl sl) {
        // Returns a one-element immutable set; createFallbackBinding builds an identical binding.
        return Collections.singleton(new rn(sl, Ih.h));
    }

    public Set createFallbackBinding(Sl sl) {
        return Collections.singleton(new rn(sl, Ih.h));
    }

    public void dispatchError(String str) {
        // Sends onError with the message and the action string stored in extra. A null payload
        // skips the dispatch silently.
        try {
            JSONObject jSONObjectPut = new JSONObject().put("message", str).put("action", (String) this.extra);
            Xi xi = (Xi) this.payload;
            if (xi != null) {
                xi.f("onError", jSONObjectPut);
            }
        } catch (JSONException e) {
            int i = zze.zza;
            zzo.zzg("Error occurred while dispatching error event.", e);
        }
    }

    public void dispatchSizeChanged(int i, int i2, int i3, int i4) {
        // The event fields x, y, width and height follow the order of the parameters.
        try {
            ((Xi) this.payload).f("onSizeChanged", new JSONObject().put("x", i).put("y", i2).put("width", i3).put("height", i4));
        } catch (JSONException e) {
            int i5 = zze.zza;
            zzo.zzg("Error occurred while dispatching size change.", e);
        }
    }

    public void dispatchStateChanged(String str) {
        try {
            ((Xi) this.payload).f("onStateChanged", new JSONObject().put("state", str));
        } catch (JSONException e) {
            int i = zze.zza;
            zzo.zzg("Error occurred while dispatching state change.", e);
        }
    }

    public void dispatchScreenInfo(int i, int i2, int i3, int i4, float f, int i5) {
        // density is widened to double. JSONObject.put throws JSONException for NaN or infinite
        // values, which ends in the catch below, so no event is sent.
        try {
            ((Xi) this.payload).f("onScreenInfoChanged", new JSONObject().put("width", i).put("height", i2).put("maxSizeWidth", i3).put("maxSizeHeight", i4).put("density", f).put("rotation", i5));
        } catch (JSONException e) {
            int i6 = zze.zza;
            zzo.zzg("Error occurred while obtaining screen information.", e);
        }
    }

    @Override
    public uJ zza_7() {
        AtomicInteger atomicInteger = Ni.p0;
        uJ source = ((cJ) this.payload).zza_7();
        byte[] bArr = (byte[]) this.extra;
        return new SizedSource(new cI(bArr), bArr.length, source);
    }

    @Override
    public void zzb(Object obj) {
        switch (this.type) {
            case 18:
                ((Xi) obj).V((String) this.payload, (Nc) this.extra);
                break;
            default:
                ((Nw) ((cm) this.extra).a0).c.h1(new Rr(7, (Kw) this.payload));
                break;
        }
    }

    @Override
    public File zza_8() {
        if (this.payload == null) {
            this.payload = new File(((Context) this.extra).getCacheDir(), "volley");
        }
        return (File) this.payload;
    }

    @Override
    public Object zza_5() {
        VersionInfoParcel versionInfoParcel = (VersionInfoParcel) this.payload;
        int i = versionInfoParcel.buddyApkVersion;
        int i2 = versionInfoParcel.clientJarVersion;
        String str = i + "." + i2;
        if (TextUtils.isEmpty("Google")) {
            throw new IllegalArgumentException("Name is null or empty");
        }
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("Version is null or empty");
        }
        ServiceHandler serviceHandler = new ServiceHandler("Google", 23, str);
        return new dy(serviceHandler, (WebView) this.extra);
    }

    public ServiceHandler(Oj oj, Context context, bG bGVar) {
        // The bG argument is neither stored nor checked.
        this.type = 19;
        this.payload = oj;
        this.extra = context;
    }

    public ServiceHandler(Object obj, int i, Object obj2) {
        // General two-slot constructor. The type is whatever the caller passes, so it must match
        // the methods later called on the instance.
        this.type = i;
        this.payload = obj;
        this.extra = obj2;
    }

    public ServiceHandler(int i, int i2) {
        // Type 27: a count of zero stores the shared immutable empty list instead of allocating a
        // new list.
        this.type = 27;
        this.payload = i == 0 ? Collections.emptyList() : new ArrayList(i);
        this.extra = i2 == 0 ? Collections.emptyList() : new ArrayList(i2);
    }

    @Override
    public void zza_4() {
        try {
            switch (this.type) {
                case 12:
                    zze.zza("callJs > getEngine: Promise rejected");
                    ErrorInfo errorInfo = new ErrorInfo("Unable to obtain a JavascriptEngine.", 3);
                    ((Jh) this.payload).zzd(errorInfo);
                    ((Ud) this.extra).n();
                    break;
                default:
                    m8 m8Var = (Ga) (Ia) ((Ds) this.payload).d;
                    Fa fa = (Fa) this.extra;
                    Parcel parcelZzcZ = m8Var.zzcZ();
                    o8.e(parcelZzcZ, fa);
                    m8Var.zzdb(1, parcelZzcZ);
                    break;
            }
        } catch (Throwable th) {
            // Every throwable, checked ones included, is rethrown unchanged, so this interface
            // method does not need to declare them.
            throw rethrowUnchecked(th);
        }
    }

    public ServiceHandler(Ud ud, fe feVar, Jh jh) {
        // The fe argument is only null-checked, never stored.
        this.type = 12;
        this.payload = jh;
        this.extra = ud;
        Objects.requireNonNull(feVar);
    }

    public ServiceHandler(Ge ge, ve veVar) {
        this.type = 13;
        this.payload = veVar;
        Objects.requireNonNull(ge);
        this.extra = ge;
    }

    public ServiceHandler(cm cmVar, Kw kw) {
        this.type = 22;
        this.payload = kw;
        Objects.requireNonNull(cmVar);
        this.extra = cmVar;
    }

    @Override
    public void zza(Throwable th) {
        switch (this.type) {
            case 18:
                break;
            default:
                ((Nw) ((cm) this.extra).a0).c.h1(new TaskDispatcher((Kw) this.payload, th, 20, false));
                break;
        }
    }

    public ServiceHandler(qp qpVar, String str, Nc nc) {
        // The qp argument is only null-checked; payload and extra feed zzb's type 18 branch.
        this.type = 18;
        this.payload = str;
        this.extra = nc;
        Objects.requireNonNull(qpVar);
    }

    public ServiceHandler(vE vEVar, int[] iArr) {
        this.type = 24;
        this.payload = aE.q(vEVar);
        this.extra = iArr;
    }

    public ServiceHandler(dR dRVar, SparseArray sparseArray) {
        // For each key set in the flag array, in order, copies the matching DQ from sparseArray. A
        // key with no entry throws NullPointerException at dq.getClass, so sparseArray must cover
        // every set key.
        this.type = 28;
        this.payload = dRVar;
        SparseBooleanArray sparseBooleanArray = dRVar.a;
        SparseArray<DQ> copy = new SparseArray<>(sparseBooleanArray.size());
        // Walking by index and appending keeps the copy in the same ascending key order as the
        // flag array.
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            oi.T(i, sparseBooleanArray.size());
            int iKeyAt = sparseBooleanArray.keyAt(i);
            DQ dq = (DQ) sparseArray.get(iKeyAt);
            dq.getClass();
            copy.append(iKeyAt, dq);
        }
        this.extra = copy;
    }

    public ServiceHandler(AppMeasurementDynamiteService appMeasurementDynamiteService, a3_2 a3_2Var) {
        this.type = 4;
        Objects.requireNonNull(appMeasurementDynamiteService);
        this.extra = appMeasurementDynamiteService;
        this.payload = a3_2Var;
    }

    public ServiceHandler(TrimStrategy[] strategies) {
        // Type 8 is used by trimStackTrace: payload holds the strategies and extra holds the
        // FrameTrimmer fallback.
        this.type = 8;
        this.payload = strategies;
        this.extra = new FrameTrimmer(22);
    }

    public ServiceHandler(WorkDatabase_Impl workDatabase_Impl) {
        // Type 0 backs getLongValue and insertPreference. The EntityInserter is built on the same
        // database object.
        this.type = 0;
        this.payload = workDatabase_Impl;
        this.extra = new EntityInserter(workDatabase_Impl, 1);
    }

    public ServiceHandler(int i) {
        // Type 3 sets up enqueueOperation's chain, type 5 stores nothing, type 9 allocates a
        // 500-byte direct buffer, type 10 pairs a byte stream with a DataOutputStream writing into
        // it, and type 25 copies state from af.r. Every other type builds the lock and the map
        // used by the WorkId methods.
        this.type = i;
        switch (i) {
            case 3:
                this.payload = new AtomicReference(DoneFuture.EMPTY);
                this.extra = new SharedState(4, false);
                break;
            case 5:
                break;
            case 9:
                this.payload = ByteBuffer.allocateDirect(500);
                break;
            case 10:
                // The stream starts at 512 bytes and grows as data is written past that size.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
                this.payload = byteArrayOutputStream;
                this.extra = new DataOutputStream(byteArrayOutputStream);
                break;
            case 25:
                Ox state = new Ox((Ox) af.r.payload);
                this.payload = state;
                // copyOf with length 10 truncates or zero-pads the source to exactly ten longs, in
                // a new array separate from af.r's.
                this.extra = Arrays.copyOf((long[]) af.r.extra, 10);
                break;
            default:
                this.payload = new Object();
                this.extra = new LinkedHashMap();
                break;
        }
    }

    public ServiceHandler(String str, ArrayList arrayList) {
        // Type 6 holds parseAnalysis results. The suggestions are copied before being wrapped as
        // unmodifiable, so later changes to the caller's list do not show through.
        this.type = 6;
        this.payload = str;
        this.extra = Collections.unmodifiableList(new ArrayList(arrayList));
    }

    public ServiceHandler(IpReputationActivity ipReputationActivity, String str) {
        // Type 7 serves onReady and onError, which read the activity from extra and the string
        // from payload.
        this.type = 7;
        this.extra = ipReputationActivity;
        this.payload = str;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write throw rethrowUnchecked(th).
        throw (T) thrown;
    }
}
