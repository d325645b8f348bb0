package app.selftest.ui;

import com.telranix.ai.selftest.FullInspectionActivity;
import com.telranix.ai.selftest.SelfTestActivity;

import store.SelfTestStore;

/** A test step's buttons: run the test, or skip it straight to the next step. */
public final class TestStepRunnable implements Runnable {
  public final int index;
  public final FullInspectionActivity activity;
  public final HardwareTest type;

  public TestStepRunnable(FullInspectionActivity activity, HardwareTest type, int index) {
    this.index = index;
    this.activity = activity;
    this.type = type;
  }

  @Override
  public final void run() {
    // Index 0 launches the test; any other index is a skip.
    switch (index) {
      case 0:
        activity.testLauncher.launch(SelfTestActivity.intentFor(activity, type));
        break;
      default:
        {
          // Skipped: record it and advance to the next step.
          SelfTestStore.saveResult(activity, type, 3);
          int step = activity.currentStep;
          // currentStep stops at steps.length, one past the last step; showCurrentStep still runs
          // there.
          if (step < activity.steps.length) {
            step++;
            activity.currentStep = step;
          }
          activity.showCurrentStep();
          break;
        }
    }
  }
}
