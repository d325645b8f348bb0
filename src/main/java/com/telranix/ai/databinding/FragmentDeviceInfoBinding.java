/*
 * Binds the views of the device-info layout, whose root is a ScrollView, to typed final fields. An
 * inflate overload inflates the layout and calls bind. bind finds the 26 required children below
 * the root by ID, one after another. It passes them to the private constructor only if none is
 * null; otherwise it stops at the first absent ID and throws a NullPointerException naming it.
 * Once created, a binding holds fixed, non-null references and no other state.
 */
package com.telranix.ai.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telranix.ai.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Each public field is final and non-null, because the only construction path runs through bind's
 * checks.
 */
public final class FragmentDeviceInfoBinding implements ViewBinding {
  /**
   * The same object that was passed to bind, cast there to ScrollView. A root of another class
   * fails that cast, but only after all child lookups have succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The only MaterialCardView in this layout; bind checks it first, so its absence is reported
   * ahead of any other.
   */
  @NonNull
  public final MaterialCardView cardSpecCheck;

  /**
   * The thirteen LinearLayout fields, from chipsetCard through layoutSystemInfo, are stored in the
   * same alphabetical order bind checks them in. Each lookup result is cast to LinearLayout when
   * bind assigns it.
   */
  @NonNull
  public final LinearLayout chipsetCard;

  @NonNull
  public final LinearLayout headerLibraries;

  @NonNull
  public final LinearLayout headerSensors;

  @NonNull
  public final LinearLayout layoutBasicInfo;

  @NonNull
  public final LinearLayout layoutBatteryInfo;

  @NonNull
  public final LinearLayout layoutBuildInfo;

  @NonNull
  public final LinearLayout layoutDisplayInfo;

  @NonNull
  public final LinearLayout layoutHardwareInfo;

  @NonNull
  public final LinearLayout layoutLibraryInfo;

  @NonNull
  public final LinearLayout layoutNetworkInfo;

  @NonNull
  public final LinearLayout layoutSensorInfo;

  @NonNull
  public final LinearLayout layoutSpecCheck;

  @NonNull
  public final LinearLayout layoutSystemInfo;

  /**
   * Typed as plain View, so any view class under this ID is accepted; the only requirement is that
   * the ID exists below the root.
   */
  @NonNull
  public final View specAccent;

  /**
   * The eleven TextView fields close the list, in the order bind checks them.
   */
  @NonNull
  public final TextView tvChipBits;

  @NonNull
  public final TextView tvChipCodename;

  @NonNull
  public final TextView tvChipCores;

  @NonNull
  public final TextView tvChipMaker;

  @NonNull
  public final TextView tvChipName;

  @NonNull
  public final TextView tvLibraryToggle;

  @NonNull
  public final TextView tvSensorToggle;

  @NonNull
  public final TextView tvSpecAdvisory;

  @NonNull
  public final TextView tvSpecSource;

  @NonNull
  public final TextView tvSpecStatus;

  @NonNull
  public final TextView tvSpecVerdict;

  /**
   * Private, so every instance comes from bind with every argument already checked non-null. The
   * argument order must stay in step with bind's constructor call, since neighbouring parameters
   * of the same type would swap silently if reordered.
   */
  private FragmentDeviceInfoBinding(@NonNull ScrollView rootView,
      @NonNull MaterialCardView cardSpecCheck, @NonNull LinearLayout chipsetCard,
      @NonNull LinearLayout headerLibraries, @NonNull LinearLayout headerSensors,
      @NonNull LinearLayout layoutBasicInfo, @NonNull LinearLayout layoutBatteryInfo,
      @NonNull LinearLayout layoutBuildInfo, @NonNull LinearLayout layoutDisplayInfo,
      @NonNull LinearLayout layoutHardwareInfo, @NonNull LinearLayout layoutLibraryInfo,
      @NonNull LinearLayout layoutNetworkInfo, @NonNull LinearLayout layoutSensorInfo,
      @NonNull LinearLayout layoutSpecCheck, @NonNull LinearLayout layoutSystemInfo,
      @NonNull View specAccent, @NonNull TextView tvChipBits, @NonNull TextView tvChipCodename,
      @NonNull TextView tvChipCores, @NonNull TextView tvChipMaker, @NonNull TextView tvChipName,
      @NonNull TextView tvLibraryToggle, @NonNull TextView tvSensorToggle,
      @NonNull TextView tvSpecAdvisory, @NonNull TextView tvSpecSource,
      @NonNull TextView tvSpecStatus, @NonNull TextView tvSpecVerdict) {
    this.rootView = rootView;
    this.cardSpecCheck = cardSpecCheck;
    this.chipsetCard = chipsetCard;
    this.headerLibraries = headerLibraries;
    this.headerSensors = headerSensors;
    this.layoutBasicInfo = layoutBasicInfo;
    this.layoutBatteryInfo = layoutBatteryInfo;
    this.layoutBuildInfo = layoutBuildInfo;
    this.layoutDisplayInfo = layoutDisplayInfo;
    this.layoutHardwareInfo = layoutHardwareInfo;
    this.layoutLibraryInfo = layoutLibraryInfo;
    this.layoutNetworkInfo = layoutNetworkInfo;
    this.layoutSensorInfo = layoutSensorInfo;
    this.layoutSpecCheck = layoutSpecCheck;
    this.layoutSystemInfo = layoutSystemInfo;
    this.specAccent = specAccent;
    this.tvChipBits = tvChipBits;
    this.tvChipCodename = tvChipCodename;
    this.tvChipCores = tvChipCores;
    this.tvChipMaker = tvChipMaker;
    this.tvChipName = tvChipName;
    this.tvLibraryToggle = tvLibraryToggle;
    this.tvSensorToggle = tvSensorToggle;
    this.tvSpecAdvisory = tvSpecAdvisory;
    this.tvSpecSource = tvSpecSource;
    this.tvSpecStatus = tvSpecStatus;
    this.tvSpecVerdict = tvSpecVerdict;
  }

  /**
   * Returns the root as ScrollView, narrowing the View return type declared by the ViewBinding
   * interface.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without a parent, so no container-specific layout parameters are applied
   * to the root.
   */
  @NonNull
  public static FragmentDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false, so the inflater returns the inflated root itself; parent only
   * supplies layout parameters.
   */
  @NonNull
  public static FragmentDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_device_info, parent, false);
    // Attaching needs a non-null parent, since addView is called on it directly. This happens
    // before bind, so a failed bind leaves the root in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Returns only a fully bound instance; otherwise the exception from bind passes through.
    return bind(root);
  }

  /**
   * Accepts a root inflated anywhere, provided every required ID can be found below it.
   * ViewBindings.findChildViewById returns null for an ID that no view below the root carries.
   */
  @NonNull
  public static FragmentDeviceInfoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // A null lookup breaks out of this block, skipping the return so control reaches the error
    // path with id set to the failed ID. Example: with tvChipCores and tvSpecStatus both absent,
    // the tvChipCores check comes first, so only tvChipCores appears in the message.
    missingId: {
      id = R.id.cardSpecCheck;
      // Generic lookup whose type comes from the declared variable. A view of another class under
      // this ID throws ClassCastException here, before the null check runs.
      MaterialCardView cardSpecCheck = ViewBindings.findChildViewById(rootView, id);
      if (cardSpecCheck == null) {
        break missingId;
      }

      id = R.id.chipsetCard;
      LinearLayout chipsetCard = ViewBindings.findChildViewById(rootView, id);
      if (chipsetCard == null) {
        break missingId;
      }

      id = R.id.headerLibraries;
      LinearLayout headerLibraries = ViewBindings.findChildViewById(rootView, id);
      if (headerLibraries == null) {
        break missingId;
      }

      id = R.id.headerSensors;
      LinearLayout headerSensors = ViewBindings.findChildViewById(rootView, id);
      if (headerSensors == null) {
        break missingId;
      }

      id = R.id.layoutBasicInfo;
      LinearLayout layoutBasicInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutBasicInfo == null) {
        break missingId;
      }

      id = R.id.layoutBatteryInfo;
      LinearLayout layoutBatteryInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutBatteryInfo == null) {
        break missingId;
      }

      id = R.id.layoutBuildInfo;
      LinearLayout layoutBuildInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutBuildInfo == null) {
        break missingId;
      }

      id = R.id.layoutDisplayInfo;
      LinearLayout layoutDisplayInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutDisplayInfo == null) {
        break missingId;
      }

      id = R.id.layoutHardwareInfo;
      LinearLayout layoutHardwareInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutHardwareInfo == null) {
        break missingId;
      }

      id = R.id.layoutLibraryInfo;
      LinearLayout layoutLibraryInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutLibraryInfo == null) {
        break missingId;
      }

      id = R.id.layoutNetworkInfo;
      LinearLayout layoutNetworkInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutNetworkInfo == null) {
        break missingId;
      }

      id = R.id.layoutSensorInfo;
      LinearLayout layoutSensorInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutSensorInfo == null) {
        break missingId;
      }

      id = R.id.layoutSpecCheck;
      LinearLayout layoutSpecCheck = ViewBindings.findChildViewById(rootView, id);
      if (layoutSpecCheck == null) {
        break missingId;
      }

      id = R.id.layoutSystemInfo;
      LinearLayout layoutSystemInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutSystemInfo == null) {
        break missingId;
      }

      id = R.id.specAccent;
      // Because the target type is View, this lookup cannot fail a cast; only an absent ID stops
      // it.
      View specAccent = ViewBindings.findChildViewById(rootView, id);
      if (specAccent == null) {
        break missingId;
      }

      id = R.id.tvChipBits;
      TextView tvChipBits = ViewBindings.findChildViewById(rootView, id);
      if (tvChipBits == null) {
        break missingId;
      }

      id = R.id.tvChipCodename;
      TextView tvChipCodename = ViewBindings.findChildViewById(rootView, id);
      if (tvChipCodename == null) {
        break missingId;
      }

      id = R.id.tvChipCores;
      TextView tvChipCores = ViewBindings.findChildViewById(rootView, id);
      if (tvChipCores == null) {
        break missingId;
      }

      id = R.id.tvChipMaker;
      TextView tvChipMaker = ViewBindings.findChildViewById(rootView, id);
      if (tvChipMaker == null) {
        break missingId;
      }

      id = R.id.tvChipName;
      TextView tvChipName = ViewBindings.findChildViewById(rootView, id);
      if (tvChipName == null) {
        break missingId;
      }

      id = R.id.tvLibraryToggle;
      TextView tvLibraryToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvLibraryToggle == null) {
        break missingId;
      }

      id = R.id.tvSensorToggle;
      TextView tvSensorToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvSensorToggle == null) {
        break missingId;
      }

      id = R.id.tvSpecAdvisory;
      TextView tvSpecAdvisory = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecAdvisory == null) {
        break missingId;
      }

      id = R.id.tvSpecSource;
      TextView tvSpecSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecSource == null) {
        break missingId;
      }

      id = R.id.tvSpecStatus;
      TextView tvSpecStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecStatus == null) {
        break missingId;
      }

      id = R.id.tvSpecVerdict;
      TextView tvSpecVerdict = ViewBindings.findChildViewById(rootView, id);
      if (tvSpecVerdict == null) {
        break missingId;
      }

      // Reached only after all 26 children were found.
      return new FragmentDeviceInfoBinding((ScrollView) rootView, cardSpecCheck, chipsetCard,
          headerLibraries, headerSensors, layoutBasicInfo, layoutBatteryInfo, layoutBuildInfo,
          layoutDisplayInfo, layoutHardwareInfo, layoutLibraryInfo, layoutNetworkInfo,
          layoutSensorInfo, layoutSpecCheck, layoutSystemInfo, specAccent, tvChipBits,
          tvChipCodename, tvChipCores, tvChipMaker, tvChipName, tvLibraryToggle, tvSensorToggle,
          tvSpecAdvisory, tvSpecSource, tvSpecStatus, tvSpecVerdict);
    }
    // Only reached through a break, so id is always the ID of the first null lookup.
    // getResourceName returns the package:type/entry form, for example
    // "com.telranix.ai:id/tvChipName".
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it passes out of bind and both inflate overloads without any throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
