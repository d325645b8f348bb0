/*
 * A single class serves many unrelated roles: the int field kind names the role and the untyped
 * payload and target slots hold that role's state. Each constructor fills the slots for one role,
 * and each method casts them to the types that role expects, so a method only works on an instance
 * built by the matching constructor. Roles include starting work on an executor, sending or
 * deleting cached crash reports, looking up transport backends from service metadata, keeping a
 * camera map under a lock, checking and deleting emoji spans, computing AES-CMAC tags, and
 * forwarding calls to a wrapped data source or a remote binder. The callback methods zzb, zza and
 * zza_3 switch on kind to pick a branch, and the kind-23 constructor must allocate its state
 * before combineStates reads it.
 */
package app.work;

import core.InitializationFailure;
import core.LockHolder;
import core.UnavailableError;

import measurement.flags.SpanSettings;

import emoji.EmojiInfo;
import emoji.GlyphChecker;
import emoji.GlyphSpan;

import analytics.MeasurementListener;
import app.work.WorkProcessor;
import app.work.WorkToken;
import ads.AdManager;
import ads.RewardCallback;
import callbacks.FontCallback;
import camera.CameraFactory;
import cardview.CardFrame;
import clock.WallClock;
import connection.ConnectionStatus;
import continuations.ContinuationDispatcher;
import crash.CollectionPermission;
import crash.CrashReportController;
import dynamic.ObjectHandle;
import eventstore.EventStore;
import eventstore.SchemaHelper;
import eventstore.StoreConfig;
import factory.DependencyFactory;
import flatbuf.MetadataTable;
import fonts.FontResult;
import lazy.LazyValue;
import log.DebugLog;
import paint.GlyphTest;
import paint.PaintState;
import persistence.ReportFileStore;
import persistence.ReportPersistence;
import reflection.Checks;
import runnables.CallbackTask;
import taskexec.TaskExecutor;
import tasks.TaskContinuation;
import tasks.TaskResult;
import tasks.TaskSource;
import taskutil.TaskResults;
import timing.TimeSource;
import workutils.StartWorkTask;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.w_2;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.internal.ads.DQ;
import com.google.android.gms.internal.ads.EQ;
import com.google.android.gms.internal.ads.Fa;
import com.google.android.gms.internal.ads.Fr;
import com.google.android.gms.internal.ads.Ga;
import com.google.android.gms.internal.ads.Ia;
import com.google.android.gms.internal.ads.Ih;
import com.google.android.gms.internal.ads.Jw;
import com.google.android.gms.internal.ads.Kw;
import com.google.android.gms.internal.ads.Lw;
import com.google.android.gms.internal.ads.Nc;
import com.google.android.gms.internal.ads.Oj;
import com.google.android.gms.internal.ads.Ow;
import com.google.android.gms.internal.ads.Ox;
import com.google.android.gms.internal.ads.Pn;
import com.google.android.gms.internal.ads.Qn;
import com.google.android.gms.internal.ads.Rr;
import com.google.android.gms.internal.ads.S_2;
import com.google.android.gms.internal.ads.Tk;
import com.google.android.gms.internal.ads.VF;
import com.google.android.gms.internal.ads.Vk;
import com.google.android.gms.internal.ads.Vv;
import com.google.android.gms.internal.ads.WF;
import com.google.android.gms.internal.ads.Xi;
import com.google.android.gms.internal.ads.YF;
import com.google.android.gms.internal.ads.aE;
import com.google.android.gms.internal.ads.af;
import com.google.android.gms.internal.ads.bg;
import com.google.android.gms.internal.ads.cF;
import com.google.android.gms.internal.ads.en;
import com.google.android.gms.internal.ads.fJ;
import com.google.android.gms.internal.ads.fs;
import com.google.android.gms.internal.ads.h9;
import com.google.android.gms.internal.ads.hg;
import com.google.android.gms.internal.ads.iF;
import com.google.android.gms.internal.ads.iL;
import com.google.android.gms.internal.ads.iq;
import com.google.android.gms.internal.ads.iw;
import com.google.android.gms.internal.ads.jv;
import com.google.android.gms.internal.ads.ko;
import com.google.android.gms.internal.ads.ls;
import com.google.android.gms.internal.ads.lt;
import com.google.android.gms.internal.ads.m8;
import com.google.android.gms.internal.ads.mP;
import com.google.android.gms.internal.ads.nw;
import com.google.android.gms.internal.ads.o8;
import com.google.android.gms.internal.ads.oP;
import com.google.android.gms.internal.ads.oi;
import com.google.android.gms.internal.ads.ov;
import com.google.android.gms.internal.ads.pm;
import com.google.android.gms.internal.ads.qS;
import com.google.android.gms.internal.ads.qp;
import com.google.android.gms.internal.ads.rd;
import com.google.android.gms.internal.ads.ry;
import com.google.android.gms.internal.ads.sa;
import com.google.android.gms.internal.ads.ts;
import com.google.android.gms.internal.ads.uJ;
import com.google.android.gms.internal.ads.vE;
import com.google.android.gms.internal.ads.vP;
import com.google.android.gms.internal.ads.vl;
import com.google.android.gms.internal.ads.wl;
import com.google.android.gms.internal.ads.xk;
import com.google.android.gms.internal.ads.xl;
import com.google.android.gms.internal.ads.xo;
import com.google.android.gms.internal.ads.yl;
import com.google.android.gms.internal.ads.ys;
import com.google.android.gms.internal.ads.za;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.common.util.concurrent.ListenableFuture;

import provider.ValueProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TaskDispatcher implements OnUserEarnedRewardListener, TaskContinuation, androidx.preference.l_2, com.google.android.gms.common.internal.c_2, VF, Qn, Jw, en, fJ, uJ, iq, DependencyFactory {
    /**
     * Picks the branch in the switch methods: zzb and zza handle 14, 15 and 16 and send everything
     * else down the binder path, zza_3 handles 20 and sends everything else to EQ.m, and the int
     * constructor uses it to choose what to allocate.
     */
    public int kind;
    /**
     * Its meaning depends on kind, and some methods overwrite it later: findBackend caches its
     * backend map here and a() stores the latest known Uri here.
     */
    public Object payload;
    public Object target;

    /**
     * This general constructor stores the three values as given, with no checks; callers must pass
     * the types that the role's methods will cast to.
     */
    public TaskDispatcher(Object payload, int kind, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    // Deletes a whole glyph span when the collapsed cursor touches or sits inside it.
    public static boolean deleteSpanAtCursor(Editable editable, KeyEvent keyEvent, boolean forward) {
        // Only a key press with no modifiers counts; any modifier makes the method return false
        // and leaves the text untouched.
        if (KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // The method acts only on a valid, collapsed cursor: -1 means there is no selection,
            // and a selected range is left alone.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                GlyphSpan[] spans = (GlyphSpan[]) editable.getSpans(selectionStart, selectionEnd, GlyphSpan.class);
                if (spans != null && spans.length > 0) {
                    for (GlyphSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // A span matches when a forward delete starts at its start, a backward
                        // delete starts at its end, or the cursor is strictly inside it. For
                        // example, with a span at 4..7, cursor 7 going backward deletes 4..7, but
                        // cursor 4 going backward matches nothing. Only the first matching span is
                        // deleted.
                        if ((forward && spanStart == selectionStart) || ((!forward && spanEnd == selectionStart) || (selectionStart > spanStart && selectionStart < spanEnd))) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private final void ignoreError(Throwable error) {
    }

    /**
     * Takes the Ox state in target and the Ox state in the launcher's payload, reads the long
     * arrays in their b, c and d fields, and passes them in triples to oi.H. The launcher's extra
     * array appears in the first and third calls, and otherThird appears in the second and third,
     * so these calls share arrays. Both holders must already carry Ox states and long arrays,
     * which the kind-23 constructor sets up.
     */
    public static void combineStates(TaskDispatcher taskDispatcher, ServiceHandler launcherContext) {
        Ox state = (Ox) taskDispatcher.target;
        long[] first = (long[]) state.b;
        Ox otherState = (Ox) launcherContext.payload;
        long[] otherFirst = (long[]) otherState.b;
        long[] scratch = (long[]) launcherContext.extra;
        oi.H(first, otherFirst, scratch);
        long[] second = (long[]) state.c;
        long[] otherSecond = (long[]) otherState.c;
        long[] otherThird = (long[]) otherState.d;
        oi.H(second, otherSecond, otherThird);
        oi.H((long[]) state.d, otherThird, scratch);
        oi.H((long[]) taskDispatcher.payload, otherFirst, otherSecond);
    }

    @Override
    public TaskResult sendCachedReports(Object obj) {
        TaskResult result;
        // obj must be a non-null Boolean: true sends the cached reports and false deletes them.
        final boolean booleanValue = ((Boolean) obj).booleanValue();
        CrashReportController controller = (CrashReportController) this.payload;
        if (booleanValue) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
            }
            final CollectionPermission permission = controller.collectionPermission;
            if (booleanValue) {
                ((TaskSource) permission.approvalSource).complete(null);
                result = ((TaskResult) this.target).continueOnSuccess(controller.workers.common, new ContinuationDispatcher(21, this));
            } else {
                throw new IllegalStateException("An invalid data collection token was used.");
            }
        } else {
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
            }
            // Deletes the marker files that the report filter matches, then every file in the
            // regular, priority and native report directories; fileList turns each listFiles array
            // into a list.
            for (File file : (List<File>) ReportFileStore.fileList(((File) controller.markerStore.directory).listFiles(CrashReportController.reportFileFilter))) {
                file.delete();
            }
            ReportFileStore fileStore = ((ReportPersistence) controller.reportingCoordinator.persistence).fileStore;
            ReportPersistence.deleteFiles(ReportFileStore.fileList(((File) fileStore.reportsDir).listFiles()));
            ReportPersistence.deleteFiles(ReportFileStore.fileList(((File) fileStore.priorityReportsDir).listFiles()));
            ReportPersistence.deleteFiles(ReportFileStore.fileList(((File) fileStore.nativeReportsDir).listFiles()));
            // Completes reportsHandled and returns an already completed task, so both branches
            // give the caller a task.
            controller.reportsHandled.complete(null);
            result = TaskResults.completed(null);
        }
        return result;
    }

    /**
     * Stores the same three slots as the first constructor, but takes target first; the boolean is
     * not stored.
     */
    public TaskDispatcher(Object target, Object payload, int kind, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 0 keeps the database in target and a DatabaseTask with code 3, built over the same
     * database, in payload.
     */
    public TaskDispatcher(WorkDatabase_Impl database) {
        this.kind = 0;
        this.target = database;
        this.payload = new DatabaseTask(database, 3);
    }

    /**
     * Kind 1 is the layout startWork casts to: the processor goes in target and the executor in
     * payload, and both are checked for null here.
     */
    public TaskDispatcher(WorkProcessor processor, TaskExecutor taskExecutor) {
        this.kind = 1;
        Checks.notNull("processor", processor);
        Checks.notNull("workTaskExecutor", taskExecutor);
        this.target = processor;
        this.payload = taskExecutor;
    }

    /**
     * Kind 27 starts with a null payload; findBackend fills it on its first call.
     */
    public TaskDispatcher(Context context) {
        this.kind = 27;
        this.payload = null;
        this.target = context;
    }

    /**
     * Kind 4 keeps the checker in payload, where measureEmojiSupport reads it; the settings
     * argument is not stored.
     */
    public TaskDispatcher(EmojiRepository repository, SpanSettings settings, GlyphChecker checker) {
        this.kind = 4;
        this.target = repository;
        this.payload = checker;
    }

    /**
     * Kind 7 keeps the frame in payload for setBounds; target stays null.
     */
    public TaskDispatcher(CardFrame frame) {
        this.kind = 7;
        this.payload = frame;
    }

    public TaskDispatcher(S_2 s_2) {
        this.kind = 9;
        s_2.getClass();
        this.payload = s_2;
    }

    /**
     * Kind 13 wires the context, the string and fields of oj into a set of providers.
     * contextProvider, lazyLoader, lazyDefaults and lazyBuilder are each created once here and
     * passed to both the target and payload providers, so the two share them.
     */
    public TaskDispatcher(Oj oj, Context context, String str) {
        this.kind = 13;
        oP contextProvider = oP.a(context);
        ys signalSource = new ys(contextProvider, oj.P0, oj.Q0, 5);
        mP lazyLoader = mP.a(new jv(oj.P0, 1));
        mP lazyDefaults = mP.a(af.m);
        mP lazyBuilder = mP.a(new xk(contextProvider, oj.d, oj.N, signalSource, lazyLoader, lazyDefaults));
        this.target = mP.a(new Tk(lazyBuilder, lazyLoader, lazyDefaults, 4));
        this.payload = mP.a(new xo(oP.b(str), lazyBuilder, contextProvider, lazyLoader, lazyDefaults, oj.j, oj.O, oj.p));
    }

    public TaskDispatcher(ko koVar, View view) {
        this.kind = 15;
        this.target = view;
        koVar.getClass();
        this.payload = koVar;
    }

    public TaskDispatcher(qp qpVar, String str, Nc nc) {
        this.kind = 16;
        this.target = str;
        this.payload = nc;
        qpVar.getClass();
    }

    public TaskDispatcher(Fr fr, hg hgVar, bg bgVar) {
        this.kind = 17;
        this.payload = hgVar;
        this.target = bgVar;
        fr.getClass();
    }

    public TaskDispatcher(ts tsVar, ls lsVar, Vv vv) {
        this.kind = 18;
        this.target = lsVar;
        this.payload = vv;
        tsVar.getClass();
    }

    /**
     * Kind 22 stores the wrapped vE in target and the int array in payload as given, without
     * copying it.
     */
    public TaskDispatcher(vE vEVar, int[] values) {
        this.kind = 22;
        this.target = aE.q(vEVar);
        this.payload = values;
    }

    /**
     * The int constructor with kind 23 allocates a fresh Ox(6) and a ten-long array before
     * combineStates reads them; combined state is never built on null slots.
     */
    public TaskDispatcher(ServiceHandler launcherContext) {
        this(23);
        combineStates(this, launcherContext);
    }

    public TaskDispatcher(int kind) {
        this.kind = kind;
        // Kind 10 leaves both slots null. Kind 21 stores one ry state in target and also wraps it
        // in an Rr in payload. Kind 23 allocates the combine state. Every other kind gets a lock
        // object in target and an empty LinkedHashMap in payload, which is the layout copyCameras
        // and addCameras use.
        switch (kind) {
            case 10:
                return;
            case 21:
                ry state = new ry(0);
                this.target = state;
                this.payload = new Rr(9, state);
                return;
            case 23:
                this.target = new Ox(6);
                this.payload = new long[10];
                return;
            default:
                this.target = new Object();
                this.payload = new LinkedHashMap();
                new HashSet();
                return;
        }
    }

    /**
     * Kind 25 wraps a data source; payload starts as Uri.EMPTY until a() records a real Uri.
     */
    public TaskDispatcher(uJ dataSource) {
        this.kind = 25;
        this.target = dataSource;
        this.payload = Uri.EMPTY;
        Collections.emptyMap();
    }

    /**
     * Kind 3 keeps the service in payload, registers a MeasurementListener built on this instance
     * with the SDK, and then sets target to an empty set.
     */
    public TaskDispatcher(AppMeasurementSdk appMeasurementSdk, ServiceHandler service) {
        this.kind = 3;
        this.payload = service;
        appMeasurementSdk.a(new MeasurementListener(this));
        this.target = new HashSet();
    }

    /**
     * Kind 24 holds the key as an AES key spec and the provider that g uses. When iF.c(1) is false
     * the constructor throws, so no instance exists without the key.
     */
    public TaskDispatcher(byte[] keyBytes, Provider provider) throws GeneralSecurityException {
        this.kind = 24;
        if (iF.c(1)) {
            this.target = new SecretKeySpec(keyBytes, "AES");
            this.payload = provider;
            return;
        }
        throw new GeneralSecurityException("Cannot use AES-CMAC in FIPS-mode, as BoringCrypto module is not available");
    }

    /**
     * Wraps the token and reason in a StartWorkTask, with its flag false, and hands it to the
     * executor; the start runs on the executor, not on the calling thread.
     */
    public void startWork(WorkToken token, int reason) {
        Checks.notNull("workSpecId", token);
        ((TaskExecutor) this.payload).execute(new StartWorkTask((WorkProcessor) this.target, token, false, reason));
    }

    /**
     * Records spec.a as the current Uri before opening, then delegates the open. The finally block
     * replaces that Uri with the source's own Uri when it is non-null, so payload holds the
     * best-known Uri even if the open throws.
     */
    @Override
    public long a(iL spec) throws IOException {
        uJ launcherContext = (uJ) this.target;
        this.payload = spec.a;
        Collections.emptyMap();
        try {
            return launcherContext.a(spec);
        } finally {
            Uri uri = launcherContext.zzc();
            if (uri != null) {
                this.payload = uri;
            }
            launcherContext.zzj();
        }
    }

    /**
     * Forwards the read unchanged; the return value and the bounds checks are those of the wrapped
     * source.
     */
    @Override
    public int p(byte[] buffer, int offset, int length) throws IOException {
        return ((uJ) this.target).p(buffer, offset, length);
    }

    @Override
    public Vv zzb_3() {
        return (Vv) this.payload;
    }

    // Lazily reads the backend mapping from the discovery service's metadata.
    public CctBackendFactory findBackend(String str) {
        if (((Map) this.payload) == null) {
            Context context = (Context) this.target;
            BaseBundle bundle = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                } else {
                    // The flag 128 is PackageManager.GET_META_DATA; without it
                    // serviceInfo.metaData would not be filled.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class), 128);
                    if (serviceInfo == null) {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                    } else {
                        bundle = serviceInfo.metaData;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("BackendRegistry", "Application info not found.");
            }
            Map backends;
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                backends = Collections.emptyMap();
            } else {
                HashMap hashMap = new HashMap();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if ((value instanceof String) && key.startsWith("backend:")) {
                        for (String name : ((String) value).split(",", -1)) {
                            String trim = name.trim();
                            if (!trim.isEmpty()) {
                                hashMap.put(trim, key.substring(8));
                            }
                        }
                    }
                }
                backends = hashMap;
            }
            this.payload = backends;
        }
        // An unknown name returns null. A known name is loaded as a class, narrowed with
        // asSubclass (a class that is not a subclass throws ClassCastException, which is not
        // caught here), and built with its no-argument constructor. The reflection failures caught
        // below are logged and give null.
        String simpleName = (String) ((Map) this.payload).get(str);
        if (simpleName == null) {
            return null;
        }
        try {
            return (CctBackendFactory) Class.forName(simpleName).asSubclass(CctBackendFactory.class).getDeclaredConstructor(null).newInstance(null);
        } catch (ClassNotFoundException e) {
            Log.w("BackendRegistry", "Class " + simpleName + " is not found.", e);
        } catch (IllegalAccessException e2) {
            Log.w("BackendRegistry", "Could not instantiate " + simpleName + ".", e2);
        } catch (InstantiationException e3) {
            Log.w("BackendRegistry", "Could not instantiate " + simpleName + ".", e3);
        } catch (NoSuchMethodException e4) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(simpleName), e4);
        } catch (InvocationTargetException e5) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(simpleName), e5);
        }
        return null;
    }

    @Override
    public void zza_4() throws RemoteException {
        // Writes the Fa from payload into a parcel and sends it as call code 1 on the binder
        // reached through target's d field.
        m8 binder = (Ga) (Ia) ((lt) this.target).d;
        Fa launcherContext = (Fa) this.payload;
        Parcel parcel = binder.zzcZ();
        o8.e(parcel, launcherContext);
        binder.zzdb(1, parcel);
    }

    /**
     * Takes the same lock as addCameras, so the snapshot never sees a half-finished addition; the
     * returned set is a new copy in insertion order.
     */
    public LinkedHashSet copyCameras() {
        synchronized (this.target) {
            return new LinkedHashSet(((LinkedHashMap) this.payload).values());
        }
    }

    /**
     * info.glyphState caches the result: 0 means not yet tested, 2 means the paint can draw the
     * text, and 1 means it cannot. The test runs only while the state is 0, so a later call on a
     * different range reuses the first answer. The method returns true only for state 2.
     */
    public boolean measureEmojiSupport(CharSequence charSequence, int start, int end, EmojiInfo info) {
        boolean result = true;
        if (info.glyphState == 0) {
            GlyphChecker checker = (GlyphChecker) this.payload;
            MetadataTable table = info.metadataTable();
            int offset = table.fieldOffset(8);
            if (offset != 0) {
                ((ByteBuffer) table.buffer).getShort(offset + table.position);
            }
            checker.getClass();
            // Each thread reuses one StringBuilder. setLength(0) clears text left from an earlier
            // call, and the loop copies the characters from start up to, but not including, end.
            ThreadLocal threadLocal = GlyphChecker.builderCache;
            if (threadLocal.get() == null) {
                threadLocal.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) threadLocal.get();
            sb.setLength(0);
            while (start < end) {
                sb.append(charSequence.charAt(start));
                start++;
            }
            // The read only makes sure PaintState is initialized.
            int token = PaintState.token;
            info.glyphState = GlyphTest.hasGlyph(checker.textPaint, sb.toString()) ? 2 : 1;
        }
        if (info.glyphState != 2) {
            result = false;
        }
        return result;
    }

    /**
     * Status 0 posts the font to the callback through ov. Any other status posts a CallbackTask
     * that carries the status code. Either way the callback runs from the handler's queue, not
     * inside this call.
     */
    public void dispatchMessage(FontResult fontResult) {
        int status = fontResult.status;
        Handler handler = (Handler) this.payload;
        FontCallback callback = (FontCallback) this.target;
        if (status == 0) {
            handler.post(new ov(callback, 14, fontResult.font));
        } else {
            handler.post(new CallbackTask(status, 12, callback));
        }
    }

    /**
     * Iterates over a copy of the factory's id set. Each id maps to a newly created camera,
     * replacing any entry with the same id. If an UnavailableError occurs, the loop stops, cameras
     * added so far stay in the map, and the error is rethrown as InitializationFailure.
     */
    public void addCameras(CameraFactory factory) throws InitializationFailure {
        synchronized (this.target) {
            try {
                factory.getClass();
                Iterator it = new LinkedHashSet(factory.cameraIds).iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    DebugLog.debug("CameraRepository", "Added camera: " + str);
                    ((LinkedHashMap) this.payload).put(str, factory.createCamera(str));
                }
            } catch (UnavailableError e) {
                throw new InitializationFailure(e);
            }
        }
    }

    @Override
    public boolean e(Preference preference) {
        ((PreferenceGroup) this.target).N0 = Integer.MAX_VALUE;
        // Removing before posting leaves exactly one copy of expandTask queued, however often this
        // listener fires. The method returns true in every case.
        w_2 adapter = (w_2) this.payload;
        Handler handler = adapter.g;
        androidx.preference.q_2 expandTask = adapter.h;
        handler.removeCallbacks(expandTask);
        handler.post(expandTask);
        return true;
    }

    @Override
    public void onUserEarnedReward(RewardItem item) {
        Log.d("AdManager", "User earned reward: " + item.getAmount() + " " + item.getType());
        AdManager manager = (AdManager) this.payload;
        // The counter on the AdManager goes up even when no callback is set; a null callback is
        // skipped.
        manager.rewardCount++;
        RewardCallback callback = (RewardCallback) this.target;
        if (callback != null) {
            callback.onRewardEarned();
        }
    }

    /**
     * Records the raw bounds as the shadow bounds, then applies padding with the content padding
     * added on each side. For example, left 2 with contentPadding.left 8 gives 10.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        CardFrame frame = (CardFrame) this.payload;
        frame.shadowBounds.set(left, top, right, bottom);
        Rect rect = frame.contentPadding;
        CardFrame.applyPadding(frame, left + rect.left, top + rect.top, right + rect.right, bottom + rect.bottom);
    }

    @Override
    public void zza_3(Object obj) {
        // Kind 20 reports Kw's x and y together with the Throwable in payload to ow.u; every other
        // kind passes the DQ in target and the qS in payload to EQ.m.
        switch (this.kind) {
            case 20:
                Ow ow = (Ow) obj;
                Kw kw = (Kw) this.target;
                ow.u((Lw) kw.x, kw.y, (Throwable) this.payload);
                return;
            default:
                ((EQ) obj).m((DQ) this.target, (qS) this.payload);
                return;
        }
    }

    @Override
    public void o(vP listener) {
        // getClass makes a null listener throw before anything reaches the wrapped source.
        listener.getClass();
        ((uJ) this.target).o(listener);
    }

    @Override
    public Uri zzc() {
        return ((uJ) this.target).zzc();
    }

    @Override
    public void zzd() throws IOException {
        ((uJ) this.target).zzd();
    }

    @Override
    public Map zzj() {
        return ((uJ) this.target).zzj();
    }

    @Override
    public void zzb(Object obj) {
        switch (this.kind) {
            // Starting from YF.y, each future in list order adds two steps to the chain: a
            // Throwable step built from rd and the callback, then a step from wl that carries the
            // owner, the callback and that future, all on the owner's executor. A ChainCompletion
            // listener is attached to the final chain.
            case 14: {
                List futures = ((vl) obj).a;
                yl owner = (yl) this.payload;
                Executor executor = owner.a;
                com.google.android.gms.internal.ads.s_2 callback = (com.google.android.gms.internal.ads.s_2) this.target;
                if (futures != null && !futures.isEmpty()) {
                    ListenableFuture chain = YF.y;
                    for (ListenableFuture future : (List<ListenableFuture>) futures) {
                        chain = cF.t(cF.r(chain, Throwable.class, new rd(3, callback), executor), new wl(0, owner, callback, future), executor);
                    }
                    ChainCompletion completion = new ChainCompletion(owner, callback);
                    chain.addListener(new WF(chain, 0, completion), executor);
                } else {
                    // With a null or empty list no chain is built, and xl runs directly on the
                    // owner's executor with the callback.
                    executor.execute(new xl(callback, 0));
                }
                return;
            }
            case 15:
                ((ko) this.payload).m((fs) obj, (View) this.target);
                return;
            case 16:
                ((Xi) obj).D((String) this.target, (Nc) this.payload);
                return;
            // Writes the string argument and the bg from target into a parcel and sends call code
            // 1. A RemoteException is logged, not rethrown.
            default:
                try {
                    m8 binder = (hg) this.payload;
                    Parcel parcel = binder.zzcZ();
                    parcel.writeString((String) obj);
                    o8.c(parcel, (bg) this.target);
                    binder.zzdb(1, parcel);
                } catch (RemoteException e) {
                    zze.zzb("Service can't call client", e);
                }
                return;
        }
    }

    @Override
    public void zza(Throwable e) {
        switch (this.kind) {
            // Passes the error to the callback first, then runs Vk for the owner on Ih.f.
            case 14: {
                ((com.google.android.gms.internal.ads.s_2) this.target).zza(e);
                yl owner = (yl) this.payload;
                owner.getClass();
                Ih.f.execute(new Vk(1, owner));
                return;
            }
            // The error is logged only while the za.y6 setting reads true; otherwise it is
            // dropped.
            case 15: {
                sa flag = za.y6;
                if ((Boolean) zzba.zzc().a(flag)) {
                    zzt.zzh().e("omid native display exp", e);
                }
                return;
            }
            // Kind 16 ignores failures.
            case 16:
                break;
            // Sends the error, wrapped by zzba.zza, as call code 2, the failure counterpart of the
            // code-1 success call in zzb. A RemoteException is logged.
            default:
                try {
                    m8 binder = (hg) this.payload;
                    com.google.android.gms.ads.internal.util.zzba error = com.google.android.gms.ads.internal.util.zzba.zza(e);
                    Parcel parcel = binder.zzcZ();
                    o8.c(parcel, error);
                    binder.zzdb(2, parcel);
                } catch (RemoteException e2) {
                    zze.zzb("Service can't call client", e2);
                }
                break;
        }
    }

    /**
     * Any throwable from e0 is wrapped in iw and then rewrapped as Pn with the original cause, so
     * callers see only Pn. An iw thrown by service.b is converted the same way.
     */
    @Override
    public void c(boolean enabled, Context context, pm listener) throws Pn {
        try {
            nw service = (nw) ((ls) this.target).b;
            service.b(enabled);
            try {
                service.a.e0(new ObjectHandle(context));
                return;
            } catch (Throwable e) {
                throw new iw(e);
            }
        } catch (iw error) {
            throw new Pn(error.getCause());
        }
    }

    /**
     * The AES-CMAC tag is 16 bytes, so an outputLength of 16 returns it as is and 10 returns its
     * first 10 bytes. A negative length fails in Arrays.copyOf. Each call creates a new Mac, so no
     * Mac state is kept between calls.
     */
    @Override
    public byte[] g(byte[] data, int outputLength) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        if (outputLength > 16) {
            throw new InvalidAlgorithmParameterException("outputLength must not be larger than 16");
        }
        SecretKeySpec key = (SecretKeySpec) this.target;
        Mac mac = Mac.getInstance("AESCMAC", (Provider) this.payload);
        mac.init(key);
        byte[] tag = mac.doFinal(data);
        if (outputLength == tag.length) {
            return tag;
        }
        return Arrays.copyOf(tag, outputLength);
    }

    /**
     * Each call builds a new EventStore from a fresh WallClock, a TimeSource(2), the default
     * config, the schema taken from the provider in target, and the lazy value in payload.
     */
    @Override
    public Object get() {
        WallClock wallClock = new WallClock();
        TimeSource timeSource = new TimeSource(2);
        StoreConfig config = StoreConfig.DEFAULT;
        Object schema = ((ValueProvider) this.target).get();
        return new EventStore(wallClock, timeSource, config, (SchemaHelper) schema, (LazyValue) this.payload);
    }

    @Override
    public void i(ConnectionStatus status) {
        // Fails the h9 in target with a RuntimeException while holding payload's lock, so this
        // failure is serialized with other code that takes the same lock.
        synchronized (((LockHolder) this.payload).lock) {
            ((h9) this.target).zzd(new RuntimeException("Connection failed."));
        }
    }
}
