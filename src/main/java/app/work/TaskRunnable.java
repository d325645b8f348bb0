/*
 * Packs an owner, a kind and one argument into a Runnable whose run() casts both objects by kind
 * and performs one short step. The steps include notifying work listeners, cancelling or chaining
 * work futures, delivering camera and observer events, wiring GL surfaces for the single- and
 * dual-stream processors, completing results from callables, applying thread settings, and UI
 * actions such as starting an activity, showing a toast, attaching a banner and binding a camera
 * preview. The constructor takes the owner first and the kind second. If the kind does not match
 * the object types, run() throws ClassCastException.
 */
package app.work;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.StrictMode;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import androidx.lifecycle.C_2;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import adsupport.BannerLoader;

import app.device.report.Label;
import app.sharecard.ConfigBundle;
import app.sharecard.EventSink;
import app.sharecard.ManagedSurface;
import app.sharecard.ObservedResult;
import app.sharecard.ObservedState;
import app.sharecard.ObserverAdapter;
import app.sharecard.OutputConfigs;
import app.sharecard.PreviewSettings;
import app.sharecard.SurfaceReleaseListener;
import app.work2.DataAccess;
import app.work2.WorkKey;

import base.IndexedTask;

import binding.CameraBinder;

import camera.LensChoice;
import camera.PreviewOptions;
import camera.PreviewUseCase;
import camera.ResultEvent;
import camera.StatusEvent;
import camera.SurfaceDemand;
import camera.SurfaceOutputEvent;
import camera.SurfaceSupplier;

import closing.CloseAction;

import components.DeferredProvider;
import components.LazyCollection;

import diagnostics.ConstraintLogs;

import dual.DualGlRenderer;
import dual.DualStreamProcessor;
import dual.DualSurfaceHandler;

import eventmodel.Event;

import events.EventProcessor;

import executors.ScheduledResult;
import executors.ThreadSettings;

import functions.EventConsumer;

import futureutil.PendingResult;

import gl.GlChecks;

import holder.TaggedValue;

import holders.TargetHolder;

import inject.DeferredHandler;
import inject.ValueProvider;

import launch.WorkLauncher;

import listening.StateListener;

import platform.Compat;

import preview.PreviewSurfaceView;
import preview.TextureViewPresenter;

import processing.FrameProcessor;
import processing.GlRenderer;
import processing.OutputSurface;
import processing.SurfaceHandler;

import reflection.Checks;

import resolvable.ResolvableResult;

import settings.FlagStore;

import tasks.SerialExecutor;

import tracking.StateTracker;

import workfutures.Cancellation;
import workfutures.SettableWorkFuture;
import workfutures.WorkFuture;

import workutils.ForegroundUpdater;

import com.telranix.ai.MainActivity;
import com.telranix.ai.R;
import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.QuotaManager;
import com.telranix.ai.network.ClaudeApiClient;
import com.telranix.ai.report.CertificateActivity;
import com.telranix.ai.selftest.CameraTestActivity;
import com.google.android.gms.ads.AdView;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Runs one of several small deferred tasks, selected by {@code kind}. */
public final class TaskRunnable
  implements Runnable
{
  public TaskRunnable(Object first, int type, Object second) {
    this.kind = type;
    this.arg = second;
    this.owner = first;
  }

  /**
   * Under the worker's y monitor, completes Y with a new n_2 when X is set; otherwise Y is set to
   * follow the given future.
   */
  private void handleConstraintFuture() {
    ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.owner;
    ListenableFuture future = (ListenableFuture) this.arg;
    Checks.checkParameter("this$0",constraintTrackingWorker);
    synchronized (constraintTrackingWorker.y) {
      if (constraintTrackingWorker.X) {
        SettableWorkFuture result = constraintTrackingWorker.Y;
        Checks.checkValue("future", result);
        String string = ConstraintLogs.TAG;
        result.set(new androidx.work.n_2());
      } else {
        constraintTrackingWorker.Y.setFuture(future);
      }
    }
  }

  @Override
  public final void run() {
        switch (this.kind) {

      case 0:
      {
        WorkProcessor processor = (WorkProcessor) this.owner;
        WorkKey workSpec = (WorkKey) this.arg;
        synchronized (processor.lock) {
          // Every listener is told not to reschedule, unlike the DispatchRunnable kind 0 path,
          // which forwards the worker's own result.
          for (ExecutionListener listener : (ArrayList<ExecutionListener>) processor.listeners) {
            listener.onExecuted(workSpec, false);
          }
        }
        return;
      }
      case 1:
      { WorkerRunner runner = (WorkerRunner) this.owner;
        WorkFuture future = (SettableWorkFuture) this.arg;
        // A cancellation of the runner's result future is passed on to the given future; any other
        // value leaves that future alone.
        if (runner.resultFuture.value instanceof Cancellation) {
          boolean mayInterruptIfRunning = true;
          future.cancel(mayInterruptIfRunning);
        }
        return;
      }
      case 2:
      {
        WorkLauncher launcher = (WorkLauncher) this.owner;
        TrustLevels trustLevels = (TrustLevels) this.arg;
        Checks.checkParameter("this$0", launcher);
        Checks.checkParameter("$token", trustLevels);
        ((TaskDispatcher) launcher.dispatcher).startWork(trustLevels, 3);
        return;
      }
        case 3: {
          final ResultEvent event = (ResultEvent) this.owner;
          ((EventSink) this.arg).deliver(event);
          return;
        }
    case 4: {
      final StatusEvent event = (StatusEvent) this.owner;
      ((EventSink) this.arg).deliver(event);
      return;
    }
    case 5:
    {
      final SurfaceSupplier supplier = (SurfaceSupplier) this.owner;
      final SurfaceDemand cameraRequest = (SurfaceDemand) this.arg;
      supplier.onSurfaceRequested(cameraRequest);
      return;
    }
    case 6: {
      final ManagedSurface deferrableSurface = (ManagedSurface) this.owner;
      final String stackTrace = (String) this.arg;
      try {
        // Blocks until the surface's termination future completes; a normal completion decrements
        // the used count and logs it against the total.
        deferrableSurface.terminationFuture.get();
        deferrableSurface.logCounts(ManagedSurface.USED_COUNT.decrementAndGet()
          ,  ManagedSurface.TOTAL_COUNT.get(), "Surface terminated");
      }
        catch (Exception ex) {
          // Any failure is logged with the stack trace captured earlier, then rethrown as
          // IllegalArgumentException whose message records closed and useCount, read under the
          // surface lock.
          Compat.logError("DeferrableSurface",
            "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + stackTrace);
          synchronized (deferrableSurface.lock) {
            final Boolean c = deferrableSurface.closed;
            final int a2 = deferrableSurface.useCount;
            final String format = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", deferrableSurface, c, a2);
            throw new IllegalArgumentException(format,ex);
          }
        }
      return;
    }
    case 7:
    {
      DataAccess dataAccess = ((DataAccess) this.owner);
      ObserverAdapter adapter = (ObserverAdapter) this.arg;
      ((C_2) dataAccess.liveData).i(adapter);
      return;
    }
    case 8: {
      final ObserverAdapter g         = (ObserverAdapter) this.owner;
       // Data that arrives after the adapter has gone inactive is dropped and never reaches the
       // observer.
       if (g.active.get()) {
      final ObservedResult data = (ObservedResult) this.arg;
      final ObservedState value   = data.value;
      g.observer.onNewData(value);
      }
      return;
    }
    case 9: {
      final EventProcessor processor = (EventProcessor) this.owner;
      Event playerEvent = (Event) this.arg;
      processor.process(playerEvent);
        return;
    }
          case 10:
          {
            Iterable iterable = (List) this.owner;
            StateTracker tracker = (StateTracker) this.arg;
            Checks.checkParameter("$listenersList", iterable);
            Checks.checkParameter("this$0", tracker);
            // currentState is read again for each listener, not once before the loop.
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
              StateListener listener = (StateListener) iterator.next();
              listener.onStateChanged(tracker.currentState);
            }
            return;
          }
          case 11:
          {
            ForegroundUpdater updater = (ForegroundUpdater) this.owner;
            SettableWorkFuture viaForegroundWorker = (SettableWorkFuture) this.arg;
            // As in kind 1, a cancelled updater future cancels the target; otherwise the target
            // follows the worker's foreground info future.
            if (!(updater.future.value instanceof Cancellation)) {
              viaForegroundWorker.setFuture(updater.worker.getForegroundInfoAsync());
            } else {
              boolean mayInterruptIfRunning = true;
              viaForegroundWorker.cancel(mayInterruptIfRunning);
            }
            return;
            }
              case 12: {
                    final DeferredProvider provider = (DeferredProvider) this.owner;
                    final ValueProvider value = (ValueProvider) this.arg;
                    // A delegate other than EMPTY_PROVIDER means a value was already provided, so
                    // a second call throws before any state changes.
                    if (provider.delegate != DeferredProvider.EMPTY_PROVIDER) {
                      throw new IllegalStateException("provide() can be called only once.");
                    }
                    final DeferredHandler handler;
                    synchronized (provider) {
                      handler = provider.handler;
                      // The handler is taken and cleared under the lock but called only after the
                      // lock is released.
                      provider.handler = null;
                      provider.delegate = value;
                  }
                    handler.handle(value);
                        return;
      }

            case 13: {
               final LazyCollection collection = (LazyCollection) this.owner;
               final ValueProvider value = (ValueProvider) this.arg;
                synchronized (collection) {
                      // While values is null, providers are queued unresolved; once values exists,
                      // each new provider is resolved at once with get() and its value is stored.
                      if (collection.values == null) {
                        collection.providers.add(value);
                      } else {
                        collection.values.add(value.get());
                      }
                }
            return; }

            case 14:
          {
            FrameProcessor processor = (FrameProcessor) this.owner;
            SerialExecutor executor = processor.glExecutor;
            OutputSurface output = (OutputSurface) this.arg;
            // The output's surface is obtained on the GL executor with a kind-1 CloseAction, then
            // registered with the renderer and stored in outputSurfaces under its output.
            Surface surface = output.getSurface(executor, new CloseAction(processor, 1, output));
            processor.renderer.registerOutputSurface(surface);
            processor.outputSurfaces.put(output, surface);
            return;
          }

          case 15: {
          final FrameProcessor processor = (FrameProcessor) this.owner;
                // inputCount is raised before the GL checks, so a request is counted even when a
                // check throws.
                ++processor.inputCount;
                final GlRenderer renderer = processor.renderer;
                GlChecks.checkInitialized(renderer.initialized, true);
                GlChecks.checkThread(renderer.glThread);
                // A SurfaceTexture on the renderer's texture is sized to the request's resolution,
                // for example 1920x1080, and wrapped in a Surface.
                SurfaceTexture surfaceTexture = new SurfaceTexture(renderer.textureName);
                SurfaceDemand request         = (SurfaceDemand) this.arg;
                final Size b     = request.resolution;
                surfaceTexture.setDefaultBufferSize(b.getWidth(), b.getHeight());
                final Surface surface2 = new Surface(surfaceTexture);
                final IndexedTask f         =
                        new IndexedTask(processor, 6, request);

        final SerialExecutor n = processor.glExecutor;
              // The cancel listener is registered before the surface is offered, and both use the
              // GL executor.
              request.addCancelListener(n, f);
                request.provideSurface(surface2, n, new SurfaceHandler(processor, request, surfaceTexture, surface2));
                // Frame-available callbacks go to the processor on its GL handler.
                surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler);
                    return;

        }
          case 16: {
            OutputSurface output = (OutputSurface) this.owner;
            final SurfaceOutputEvent event = new SurfaceOutputEvent(output);
            ((EventConsumer) ((AtomicReference) this.arg).get()).accept(event);
            return;
          }

          case 17: {
            this.handleConstraintFuture();
            return;
          }
          case 18: {
            ThreadSettings settings = (ThreadSettings) this.owner;
            // The priority and the optional StrictMode policy apply to the current thread before
            // the wrapped runnable runs; a null policy leaves the thread's policy as it was.
            android.os.Process.setThreadPriority(settings.priority);
            StrictMode.ThreadPolicy policy = settings.threadPolicy;
            if (policy != null) {
              StrictMode.setThreadPolicy(policy);
            }
            ((Runnable) this.arg).run();
            return;
          }
          case 19: {
      Callable callable = (Callable) this.owner;
              // The TaggedValue must hold a ScheduledResult. The callable's value, or its
              // exception, completes that result, which pairs with ArgumentCallable's default
              // branch.
              final ResolvableResult result = (ScheduledResult) ((TaggedValue) this.arg).value;
              try {
                result.set(callable.call());
              } catch (Exception e2) {
                  result.setException(e2);
              }
              return;
              }
          case 20: {
          final DualStreamProcessor processor   = ((DualStreamProcessor) this.owner);
                ++processor.inputCount;
                       SurfaceDemand request        = (SurfaceDemand) this.arg;
                       DualGlRenderer renderer         = processor.renderer;
                       GlChecks.checkInitialized(renderer.initialized, true);
       GlChecks.checkThread(renderer.glThread);
                // primary selects the primary or the secondary texture name. Only the secondary
                // SurfaceTexture registers the processor as its frame listener.
                final boolean bool =  request.primary;
                final int n2   = bool ? renderer.primaryTextureName : renderer.secondaryTextureName ;
                final SurfaceTexture surfaceTexture = new SurfaceTexture(n2);
                final Size b     = request.resolution;
                surfaceTexture.setDefaultBufferSize(b.getWidth(), b.getHeight());
                final Surface surface = new Surface(surfaceTexture);
                request.provideSurface(surface, processor.glExecutor, new DualSurfaceHandler(processor, surfaceTexture, surface));
                if (bool) {
                    processor.primaryTexture = surfaceTexture;
                } else {
                    processor.secondaryTexture = surfaceTexture;
                    surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler);
                }
                      return;
          }
          case 21: {
          final DualStreamProcessor processor = (DualStreamProcessor) this.owner;
      final SerialExecutor executor = processor.glExecutor;
                final OutputSurface output = (OutputSurface) this.arg;
                // Same as kind 14, but with a kind-2 CloseAction for the dual-stream processor.
                Surface surface = output.getSurface(executor, new CloseAction(processor, 2, output));
                processor.renderer.registerOutputSurface(surface);
          processor.outputSurfaces.put(output, surface);
                return;
          }
              case 22: {
                MainActivity instance = MainActivity.instance;
                long fetchServerDateMs = ClaudeApiClient.fetchServerDateMs((String) this.owner);
                // The quota day is anchored only for a positive server time; zero or negative
                // results leave the quota manager untouched.
                if (fetchServerDateMs > 0L) {
                  ((QuotaManager) this.arg).anchorServerDay(fetchServerDateMs);
                }
        return;
      }

      case 23: {
                final BannerLoader bannerLoader = (BannerLoader) this.owner;
        bannerLoader.attach((AdView) this.arg);
        return;
      }
      case 24: {
        final int defaultState = CertificateActivity.DEFAULT_STATE;
                final CertificateActivity activity = (CertificateActivity) this.owner;
                final Intent intent = (Intent) this.arg;
        activity.startActivity(intent);
        return;
      }
      case 25: {
        final int defaultState = CertificateActivity.DEFAULT_STATE;
                final CertificateActivity activity = (CertificateActivity)this.owner;
                final Label label = (Label) this.arg;
        // The label's text is formatted into report_share_failed and shown as a long toast.
        final String message = LocaleHelper.getString(activity, R.string.report_share_failed, label.text);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        return;
      }
      case 26: {
        final FlagStore flagStore = (FlagStore) this.owner;
        // Stores false under the given key.
        flagStore.put((String) this.arg, Boolean.FALSE);
          return;
      }
      case 27: {
                  ((PreviewSurfaceView) ((TargetHolder) this.owner).target).surfaceSupplier.onSurfaceRequested((SurfaceDemand) this.arg);
                  return;
              }
              case 28:
              {
                final TextureViewPresenter presenter   = (TextureViewPresenter) this.owner;
                final SurfaceDemand releasedRequest     = (SurfaceDemand) this.arg;
                final SurfaceDemand current = presenter.surfaceRequest;
                // Only a release of the current request clears the stored request and resolution
                // future; a different request leaves them in place. A set release listener is
                // still called once and cleared.
                if (current != null && current == releasedRequest) {
                  presenter.surfaceRequest = null;
                  presenter.resolutionFuture = null;
                }
                final SurfaceReleaseListener listener = presenter.releaseListener;
                if (listener != null) {
                  listener.onReleased();
                  presenter.releaseListener = null;
                }
                return;
              }
      default:
        {
              final PendingResult pending = (PendingResult) this.arg;
        final int oldselector = CameraTestActivity.DEFAULT_SELECTOR;
              final CameraTestActivity activity = (CameraTestActivity) this.owner;
        try {
          // pending.get() yields the camera binder; any failure from here through binding,
          // including the get, shows the localized error.
          activity.cameraProvider = (CameraBinder) pending.get();
          PreviewOptions options = new PreviewOptions(1);
          // The preview settings are built from the options' config and validated before the use
          // case is created.
          PreviewSettings settings = new PreviewSettings(ConfigBundle.from(options.config));
          OutputConfigs.validate(settings);
          PreviewUseCase preview = new PreviewUseCase(settings);
          preview.mode = PreviewUseCase.DEFAULT_MODE;
          preview.setSurfaceSupplier(activity.previewView.getSurfaceProvider());
          final LensChoice choice;

                     // useBackCamera decides the lens. Everything is unbound before the new
                     // preview is bound.
                     choice = activity.useBackCamera ? LensChoice.SELECTED : LensChoice.FALLBACK;
                     activity.cameraProvider.unbindAll();

            activity.cameraProvider.bind(activity, choice, preview);

        } catch (Throwable error) {
            activity.showError(activity.localize("Couldn't open the camera.", "\u65e0\u6cd5\u6253\u5f00\u76f8\u673a\u3002"));
        }
        return;
    }
        }
  }

  /**
   * Any kind outside 0 to 28 runs the default branch, which binds the camera preview.
   */
  public final Object arg;
  public final int kind;
  public final Object owner;
}
