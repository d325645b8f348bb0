/*
 * Bundles an owner and two arguments into a Runnable whose run() casts them according to kind and
 * performs one short step on the owner. The steps are finishing a worker, swapping a live-data
 * observer, starting an emoji font load, choosing a runnable by release state, dispatching an
 * output entry, handing a surface request to a surface view, querying IP reputation, registering a
 * camera watcher, forwarding a surface-prepared event, or dropping a finished capture future. The
 * argument types must match the kind used at construction, or run() throws ClassCastException.
 */
package app.work;

import android.hardware.camera2.CameraCaptureSession;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.lifecycle.C_2;
import androidx.work.A_2;

import app.sharecard.CameraWatcher;
import app.sharecard.ObserverAdapter;
import app.sharecard.SurfaceReleaseListener;
import app.trust.ActionRunnable;
import app.trust.MessageRunnable;
import app.work2.DataAccess;
import app.work2.WorkKey;

import camera.SurfaceDemand;

import capture.CameraManagerProxy;
import capture.CaptureListener;

import dispatch.OutputDispatcher;

import dual.DualStreamProcessor;

import emoji.FontEmojiConfig;
import emoji.FontMetadataLoader;
import emoji.LoadCallback;
import emoji.MetadataLoader;

import loading.LoadListener;

import measurement.flags.EmojiLoaderStarter;

import monitor.ThreadPoolTaskExecutor;

import platform.Compat;

import preview.CallbackRegistry;
import preview.SurfaceCallback;
import preview.SurfaceViewPresenter;

import processing.FrameProcessor;
import processing.OutputKey;

import sessions.SessionStateForwarder;

import tasks.EmojiFontConfigs;

import workfutures.SettableWorkFuture;
import workfutures.WorkFuture;

import com.telranix.ai.network.IpqsClient;
import com.telranix.ai.network.IpqsResult;
import com.telranix.ai.ui.IpReputationActivity;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs one of several small deferred tasks, selected by {@code kind}. */
public final class DispatchRunnable
  implements Runnable
{
  public DispatchRunnable(int kind, Object object, Object second, Object third) {
      this.kind = kind;
      this.owner = object;
      this.firstArg = second;
      this.secondArg = third;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        WorkProcessor processor = (WorkProcessor) owner;
        // future.get() blocks this thread until the worker's result is available.
        final WorkFuture future = (SettableWorkFuture) firstArg;
        final WorkerRunner runner = (WorkerRunner) secondArg;
        boolean succeeded = true;
        // If the wait is interrupted or the future fails, succeeded keeps its initial true, so
        // listeners are told to reschedule.
        try {
          succeeded = (Boolean) future.get();
        } catch (InterruptedException | ExecutionException ignored) {
        }
        synchronized (processor.lock) {
          WorkKey id = A_2.o(runner.workSpec);
          String workSpecId = id.workSpecId;
          // The worker is removed only if it is still the runner registered for this id, so a
          // newer runner under the same id stays in place.
          if (processor.findWorker(workSpecId) == runner) {
            processor.removeWorker(workSpecId);
          }
          androidx.work.r_2.d()
            .a(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + succeeded);
          // Each listener receives the same key and flag, while processor.lock is still held from
          // the removal.
          for (ExecutionListener listener : (ArrayList<ExecutionListener>) processor.listeners) {
            listener.onExecuted(id, succeeded);
          }
        }
        return;
      }
      case 1:
      {
        androidx.lifecycle.A_2 liveData = (C_2) ((DataAccess) owner).liveData;
        ObserverAdapter previous = (ObserverAdapter) firstArg;
        // With no previous adapter, i is skipped and only f is called with the new adapter.
        if (previous != null) {
          liveData.i(previous);
        }
        liveData.f((ObserverAdapter) secondArg);
        return;
      }
      case 2:
      {
        EmojiLoaderStarter starter = (EmojiLoaderStarter) owner;
        LoadListener listener = (LoadListener) firstArg;
        ThreadPoolExecutor executor = (ThreadPoolExecutor) secondArg;
        try {
          FontEmojiConfig provider = EmojiFontConfigs.create(starter.context);
          // A missing provider is thrown as an exception so the catch below reports it through the
          // same failure path as a load error.
          if (provider == null) {
            throw new RuntimeException("EmojiCompat font provider not available on this device.");
          }
          FontMetadataLoader loader = (FontMetadataLoader) provider.loader;
          // The executor is stored under the loader's lock before load is called.
          synchronized (loader.lock) {
            loader.executor = executor;
          }
          ((MetadataLoader) provider.loader).load(
            new LoadCallback(listener, executor));
        }
        catch (Throwable throwable2)
        {
          // On any failure, including a missing provider, the listener receives the throwable and
          // the executor is shut down.
          listener.onFailed(throwable2);
          executor.shutdown();
        }
        return;
      }
      case 3:
      {
        // firstArg runs when the processor is already released, secondArg otherwise; exactly one
        // of the two runs.
        if (((FrameProcessor) owner).released) {
          ((Runnable) firstArg).run();
        } else {
          ((Runnable) secondArg).run();
        }
        return;
      }
      case 4:
      {
        final OutputKey key = (OutputKey) firstArg;
        final Map.Entry item = (Map.Entry) secondArg;
        ((OutputDispatcher) owner).handleEntry(key, item);
        return;
      }
      case 5:
      {
        // Same choice as kind 3, keyed on the dual-stream processor's released flag.
        if (((DualStreamProcessor) owner).released) {
          ((Runnable) firstArg).run();
        } else {
          ((Runnable) secondArg).run();
        }
        return;
      }
      case 6:
      {
        final SurfaceCallback callback = ((SurfaceViewPresenter) owner).surfaceCallback;
        // Pending work on the callback is cancelled before the invalidated flag is read.
        callback.cancelPending();
        boolean invalidated = callback.invalidated;
        final SurfaceDemand cameraRequest = (SurfaceDemand) firstArg;
        // An invalidated callback consumes the flag, declines this request and completes it with
        // null, so the next request takes the normal path.
        if (invalidated) {
          callback.invalidated = false;
          cameraRequest.decline();
          cameraRequest.completer.set(null);
        } else {
          // The request, release listener and target size are stored, and surfaceProvided is
          // reset, before tryToComplete checks them.
          callback.surfaceRequest = cameraRequest;
          callback.releaseListener = (SurfaceReleaseListener) secondArg;
          Size size = cameraRequest.resolution;
          callback.targetSize = size;
          callback.surfaceProvided = false;
          // If no surface can complete the request yet, the holder is resized to the requested
          // resolution, for example 1280x720, and the request waits for a new surface.
          if (!callback.tryToComplete()) {
            Compat.logDebug("SurfaceViewImpl", "Wait for new Surface creation.");
            callback.presenter.surfaceView.getHolder().setFixedSize(size.getWidth(), size.getHeight());
          }
        }
        return;
      }
      case 7:
      {
        final String                     ip        = (String) firstArg;
        final String                     key       = (String) secondArg;
        String[][]       rows      = IpReputationActivity.RISK_ROWS;
        final IpReputationActivity activity4 = (IpReputationActivity) owner;
        try {
          // The lookup runs on the thread that executes this runnable; both the result and any
          // error message are posted back through runIfAlive.
          IpqsResult result = IpqsClient.reputation(activity4, ip, key);
          activity4.runIfAlive(
              new ActionRunnable(activity4, 2, result));
        }
        catch (Exception ex)
        {
          // A null message becomes an empty string, which matches no keyword, so the generic text
          // is shown with "error" appended.
          String     msg     = (ex.getMessage() != null) ? ex.getMessage().toLowerCase(Locale.US) : "";
          // A message such as "Connection timed out" contains a listed keyword and selects the
          // network text; any other message is shown raw after the check-failed prefix.
          boolean     account = msg.contains("connect") || msg.contains("closed") || msg.contains("timeout") || msg.contains("timed out") || msg.contains("host") || msg.contains("reset") || msg.contains("unreachable");
          final String toast   = account ? activity4.localize("Couldn't reach the service. Please check your network and try again.", "\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1,\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002") : activity4.localize("Couldn't check IP: ", "\u67e5\u8be2\u5931\u8d25:") + ((ex.getMessage() != null) ? ex.getMessage() : "error");
          activity4.runIfAlive(
              new MessageRunnable(activity4, toast, 0));
        }
        return;
      }
      case 8:
      {
        // The watcher is added to the callback set and mapped to its executor, so registering the
        // same watcher twice keeps one set entry and the later executor.
        CallbackRegistry h = ((CameraManagerProxy) owner).registry;
        ((HashSet) h.callbacks).add((CameraWatcher) secondArg);
        ((ArrayMap) h.executors).put((CameraWatcher) secondArg, (Executor) firstArg);
        return;
      }
      case 9:
      {
        SessionStateForwarder forwarder = (SessionStateForwarder) owner;
        forwarder.callback.onSurfacePrepared((CameraCaptureSession) firstArg, (Surface) secondArg);
        return;
      }
      default:
      {
        ThreadPoolTaskExecutor threadPoolTaskExecutor = (ThreadPoolTaskExecutor) owner;
        // Logs the finished listener and removes its future from pendingFutures; removing a future
        // that is not in the list changes nothing.
        Log.d("RequestMonitor", "RequestListener " + (CaptureListener) firstArg + " done " + threadPoolTaskExecutor);
        ((List) threadPoolTaskExecutor.pendingFutures).remove((ListenableFuture) secondArg);
        return;
      }
    }
  }

  /**
   * Any kind outside 0 to 9 takes the default branch.
   */
  public final int kind;
  public final Object secondArg;
  public final Object firstArg;
  public final Object owner;
}
