/*
 * Binds the views of the dashboard layout to typed final fields, so callers can reach each view
 * without looking up its ID. Either inflate overload inflates the layout and passes the root to
 * bind. bind looks up each required child by ID in a fixed order and calls the private constructor
 * only once every lookup has found a view. A binding is therefore either complete or never
 * created: the first ID that cannot be found ends bind with a NullPointerException that names it.
 * The instance keeps only these references, and they are fixed at construction.
 */
package com.telranix.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telranix.ai.R;
import com.telranix.ai.ui.dashboard.CircularScoreView;
import com.telranix.ai.ui.dashboard.RingGaugeView;
import com.google.android.gms.ads.AdView;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds the layout root and one reference for each of the 29 required child views; each field is
 * final and is set once by the constructor.
 */
public final class FragmentDashboardBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, as the ViewBinding interface requires. bind casts
   * the view it received to ConstraintLayout, so this is that same object, and a root of any other
   * class fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public field here, this is never null, because bind builds the binding only after
   * each lookup has returned a view.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final MaterialCardView cardCertificate;

  @NonNull
  public final MaterialCardView cardHealthScore;

  @NonNull
  public final MaterialCardView cardIpReputation;

  @NonNull
  public final MaterialCardView cardSelfTest;

  @NonNull
  public final MaterialCardView cardTrustScore;

  /**
   * Typed as the layout's own view class; bind assigns the lookup result straight to this type, so
   * a view of another class under this ID fails the cast there.
   */
  @NonNull
  public final CircularScoreView circularScore;

  /**
   * The four RingGaugeView fields are found and stored in the same way, next to each other in the
   * order bind checks them.
   */
  @NonNull
  public final RingGaugeView ringBattery;

  @NonNull
  public final RingGaugeView ringCpu;

  @NonNull
  public final RingGaugeView ringMemory;

  @NonNull
  public final RingGaugeView ringStorage;

  @NonNull
  public final ScrollView scrollView;

  /**
   * The TextView fields are listed alphabetically by ID, which is also the order bind checks them
   * in. That order decides which ID is reported when several are absent.
   */
  @NonNull
  public final TextView tvBatteryStatus;

  @NonNull
  public final TextView tvBatteryTemp;

  @NonNull
  public final TextView tvCpuDetail;

  @NonNull
  public final TextView tvHealthSummary;

  @NonNull
  public final TextView tvHealthTapHint;

  @NonNull
  public final TextView tvIpHint;

  @NonNull
  public final TextView tvIpScoreValue;

  @NonNull
  public final TextView tvIpVerdict;

  @NonNull
  public final TextView tvMemoryDetail;

  @NonNull
  public final TextView tvNetDown;

  @NonNull
  public final TextView tvNetUp;

  @NonNull
  public final TextView tvSelfTestHint;

  @NonNull
  public final TextView tvSelfTestValue;

  @NonNull
  public final TextView tvSelfTestVerdict;

  @NonNull
  public final TextView tvStorageDetail;

  @NonNull
  public final TextView tvTrustScoreValue;

  @NonNull
  public final TextView tvTrustVerdict;

  /**
   * Private, so bind is the only caller, and bind passes nothing until every lookup is non-null.
   * The parameters follow bind's lookup order, so adding a view means changing the field list,
   * this signature, the assignments and bind together.
   */
  private FragmentDashboardBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull MaterialCardView cardCertificate, @NonNull MaterialCardView cardHealthScore,
      @NonNull MaterialCardView cardIpReputation, @NonNull MaterialCardView cardSelfTest,
      @NonNull MaterialCardView cardTrustScore, @NonNull CircularScoreView circularScore,
      @NonNull RingGaugeView ringBattery, @NonNull RingGaugeView ringCpu,
      @NonNull RingGaugeView ringMemory, @NonNull RingGaugeView ringStorage,
      @NonNull ScrollView scrollView, @NonNull TextView tvBatteryStatus,
      @NonNull TextView tvBatteryTemp, @NonNull TextView tvCpuDetail,
      @NonNull TextView tvHealthSummary, @NonNull TextView tvHealthTapHint,
      @NonNull TextView tvIpHint, @NonNull TextView tvIpScoreValue, @NonNull TextView tvIpVerdict,
      @NonNull TextView tvMemoryDetail, @NonNull TextView tvNetDown, @NonNull TextView tvNetUp,
      @NonNull TextView tvSelfTestHint, @NonNull TextView tvSelfTestValue,
      @NonNull TextView tvSelfTestVerdict, @NonNull TextView tvStorageDetail,
      @NonNull TextView tvTrustScoreValue, @NonNull TextView tvTrustVerdict) {
    this.rootView = rootView;
    this.adView = adView;
    this.cardCertificate = cardCertificate;
    this.cardHealthScore = cardHealthScore;
    this.cardIpReputation = cardIpReputation;
    this.cardSelfTest = cardSelfTest;
    this.cardTrustScore = cardTrustScore;
    this.circularScore = circularScore;
    this.ringBattery = ringBattery;
    this.ringCpu = ringCpu;
    this.ringMemory = ringMemory;
    this.ringStorage = ringStorage;
    this.scrollView = scrollView;
    this.tvBatteryStatus = tvBatteryStatus;
    this.tvBatteryTemp = tvBatteryTemp;
    this.tvCpuDetail = tvCpuDetail;
    this.tvHealthSummary = tvHealthSummary;
    this.tvHealthTapHint = tvHealthTapHint;
    this.tvIpHint = tvIpHint;
    this.tvIpScoreValue = tvIpScoreValue;
    this.tvIpVerdict = tvIpVerdict;
    this.tvMemoryDetail = tvMemoryDetail;
    this.tvNetDown = tvNetDown;
    this.tvNetUp = tvNetUp;
    this.tvSelfTestHint = tvSelfTestHint;
    this.tvSelfTestValue = tvSelfTestValue;
    this.tvSelfTestVerdict = tvSelfTestVerdict;
    this.tvStorageDetail = tvStorageDetail;
    this.tvTrustScoreValue = tvTrustScoreValue;
    this.tvTrustVerdict = tvTrustVerdict;
  }

  /**
   * Returns the stored root, the same view bind received, typed as ConstraintLayout instead of the
   * interface's plain View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and stays
   * detached. Same as calling inflate(inflater, null, false).
   */
  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only so the root's layout parameters are built for that container.
   * attachToRoot is always false, so the inflater returns the inflated root and not parent;
   * attaching, when requested, happens through the addView call below.
   */
  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. The root is added before bind runs, so if bind throws, the root is still in
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind throws rather than returning null, so neither inflate overload can return a partial
    // binding.
    return bind(root);
  }

  /**
   * Works on any view that has already been inflated, not only one from inflate.
   * ViewBindings.findChildViewById searches below the root for each ID and returns null when
   * nothing matches.
   */
  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // Any null lookup breaks out of this labeled block, skipping the constructor call and falling
    // through to the error path while id still holds the failed ID. Example: if both ringCpu and
    // tvNetUp are absent, the ringCpu check runs first and breaks, so only ringCpu is reported.
    missingId: {
      id = R.id.adView;
      // The result type is inferred from the declared variable. A view of a different class under
      // this ID therefore fails with a ClassCastException at this assignment instead of producing
      // null.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.cardCertificate;
      MaterialCardView cardCertificate = ViewBindings.findChildViewById(rootView, id);
      if (cardCertificate == null) {
        break missingId;
      }

      id = R.id.cardHealthScore;
      MaterialCardView cardHealthScore = ViewBindings.findChildViewById(rootView, id);
      if (cardHealthScore == null) {
        break missingId;
      }

      id = R.id.cardIpReputation;
      MaterialCardView cardIpReputation = ViewBindings.findChildViewById(rootView, id);
      if (cardIpReputation == null) {
        break missingId;
      }

      id = R.id.cardSelfTest;
      MaterialCardView cardSelfTest = ViewBindings.findChildViewById(rootView, id);
      if (cardSelfTest == null) {
        break missingId;
      }

      id = R.id.cardTrustScore;
      MaterialCardView cardTrustScore = ViewBindings.findChildViewById(rootView, id);
      if (cardTrustScore == null) {
        break missingId;
      }

      id = R.id.circularScore;
      CircularScoreView circularScore = ViewBindings.findChildViewById(rootView, id);
      if (circularScore == null) {
        break missingId;
      }

      id = R.id.ringBattery;
      RingGaugeView ringBattery = ViewBindings.findChildViewById(rootView, id);
      if (ringBattery == null) {
        break missingId;
      }

      id = R.id.ringCpu;
      RingGaugeView ringCpu = ViewBindings.findChildViewById(rootView, id);
      if (ringCpu == null) {
        break missingId;
      }

      id = R.id.ringMemory;
      RingGaugeView ringMemory = ViewBindings.findChildViewById(rootView, id);
      if (ringMemory == null) {
        break missingId;
      }

      id = R.id.ringStorage;
      RingGaugeView ringStorage = ViewBindings.findChildViewById(rootView, id);
      if (ringStorage == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvBatteryStatus;
      TextView tvBatteryStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryStatus == null) {
        break missingId;
      }

      id = R.id.tvBatteryTemp;
      TextView tvBatteryTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryTemp == null) {
        break missingId;
      }

      id = R.id.tvCpuDetail;
      TextView tvCpuDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvCpuDetail == null) {
        break missingId;
      }

      id = R.id.tvHealthSummary;
      TextView tvHealthSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvHealthSummary == null) {
        break missingId;
      }

      id = R.id.tvHealthTapHint;
      TextView tvHealthTapHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHealthTapHint == null) {
        break missingId;
      }

      id = R.id.tvIpHint;
      TextView tvIpHint = ViewBindings.findChildViewById(rootView, id);
      if (tvIpHint == null) {
        break missingId;
      }

      id = R.id.tvIpScoreValue;
      TextView tvIpScoreValue = ViewBindings.findChildViewById(rootView, id);
      if (tvIpScoreValue == null) {
        break missingId;
      }

      id = R.id.tvIpVerdict;
      TextView tvIpVerdict = ViewBindings.findChildViewById(rootView, id);
      if (tvIpVerdict == null) {
        break missingId;
      }

      id = R.id.tvMemoryDetail;
      TextView tvMemoryDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvMemoryDetail == null) {
        break missingId;
      }

      id = R.id.tvNetDown;
      TextView tvNetDown = ViewBindings.findChildViewById(rootView, id);
      if (tvNetDown == null) {
        break missingId;
      }

      id = R.id.tvNetUp;
      TextView tvNetUp = ViewBindings.findChildViewById(rootView, id);
      if (tvNetUp == null) {
        break missingId;
      }

      id = R.id.tvSelfTestHint;
      TextView tvSelfTestHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSelfTestHint == null) {
        break missingId;
      }

      id = R.id.tvSelfTestValue;
      TextView tvSelfTestValue = ViewBindings.findChildViewById(rootView, id);
      if (tvSelfTestValue == null) {
        break missingId;
      }

      id = R.id.tvSelfTestVerdict;
      TextView tvSelfTestVerdict = ViewBindings.findChildViewById(rootView, id);
      if (tvSelfTestVerdict == null) {
        break missingId;
      }

      id = R.id.tvStorageDetail;
      TextView tvStorageDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageDetail == null) {
        break missingId;
      }

      id = R.id.tvTrustScoreValue;
      TextView tvTrustScoreValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTrustScoreValue == null) {
        break missingId;
      }

      id = R.id.tvTrustVerdict;
      TextView tvTrustVerdict = ViewBindings.findChildViewById(rootView, id);
      if (tvTrustVerdict == null) {
        break missingId;
      }

      // Reached only when all 29 lookups returned non-null. The cast of rootView to
      // ConstraintLayout happens only here, after every child has been found.
      return new FragmentDashboardBinding((ConstraintLayout) rootView, adView, cardCertificate,
          cardHealthScore, cardIpReputation, cardSelfTest, cardTrustScore, circularScore,
          ringBattery, ringCpu, ringMemory, ringStorage, scrollView, tvBatteryStatus, tvBatteryTemp,
          tvCpuDetail, tvHealthSummary, tvHealthTapHint, tvIpHint, tvIpScoreValue, tvIpVerdict,
          tvMemoryDetail, tvNetDown, tvNetUp, tvSelfTestHint, tvSelfTestValue, tvSelfTestVerdict,
          tvStorageDetail, tvTrustScoreValue, tvTrustVerdict);
    }
    // id is read only on this path, where it is the ID of the first null lookup. getResourceName
    // gives the package:type/entry form, for example "com.telranix.ai:id/ringCpu".
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so neither bind nor the inflate overloads declare it, and it
    // propagates out of inflate unchanged.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
