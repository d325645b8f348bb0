/*
 * Background job run by the periodic "widget_refresh" work; it redraws every placed status widget
 * and always reports success.
 */
package com.telranix.ai.ui.widget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/** WorkManager Worker that refreshes the status widget. */
public class StatusWidgetWorker extends Worker {
public StatusWidgetWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
}
@NonNull
@Override
public final Result doWork() {
    StatusWidgetProvider.updateAllWidgets(getApplicationContext());
    return Result.success();
}
}
