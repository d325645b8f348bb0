/*
 * Shows the device's collected hardware, battery, network, build and sensor details as label/value
 * rows and checks them against a remote spec database. The ViewModel's LiveData drives rendering.
 * Device info rebuilds every section through fillSection and, once per view, starts the spec
 * lookup. Sensor readings, the app count and the trust score each update their own rows. While the
 * fragment is resumed, a main-thread Handler loop asks the ViewModel to refresh sensors at the
 * user's interval. The binding exists only between onCreateView and onDestroyView, so network
 * callbacks and the refresh loop check it for null before touching views.
 */
package com.telranix.ai.ui.deviceinfo;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.telranix.ai.R;
import com.telranix.ai.data.DeviceDataCollector;
import com.telranix.ai.data.DeviceInfo;
import com.telranix.ai.data.DeviceSignals;
import com.telranix.ai.data.LocaleHelper;
import com.telranix.ai.data.NetworkInfoCollector;
import com.telranix.ai.data.PrefsManager;
import com.telranix.ai.data.SensorReading;
import com.telranix.ai.data.SpecComparison;
import com.telranix.ai.data.TrustScoreEngine;
import com.telranix.ai.databinding.FragmentDeviceInfoBinding;
import com.telranix.ai.network.DeviceDbClient;
import com.telranix.ai.network.DeviceDbResponse;
import com.telranix.ai.ui.TrustDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Some fields outlive the view and some do not. binding and specChecked are reset in
 * onDestroyView, while handler persists. viewModel is fetched again on each onViewCreated from the
 * fragment-scoped provider, so a recreated view gets the same ViewModel instance back.
 */
public class DeviceInfoFragment extends Fragment {

    /**
     * Non-null only while a view exists: it is set in onCreateView and cleared in onDestroyView,
     * which is why the asynchronous paths test it before use.
     */
    private FragmentDeviceInfoBinding binding;
    private DeviceInfoViewModel viewModel;
    /**
     * Bound to the main looper, so the sensor refresh runnable runs on the UI thread and may touch
     * views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean specChecked = false;   // run the spec check at most once per view
    /**
     * The single runnable posted by startSensorRefresh, kept so stopSensorRefresh can remove
     * exactly it; each onResume replaces it with a new one.
     */
    private Runnable sensorRefreshRunnable;

    // Spec-check verdict bar colours.
    private static final int SPEC_GREEN  = 0xFF2E7D32;  // no mismatches
    private static final int SPEC_RED    = 0xFFD32F2F;  // mismatch found
    private static final int SPEC_AMBER  = 0xFFF9A825;  // mismatch, advisory only
    private static final int SPEC_BLUE   = 0xFF3D5AFE;  // checking in progress
    private static final int SPEC_GREY   = 0xFF9AA3B0;  // no reference data

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle saved) {
        // attachToRoot is false because the fragment manager itself adds the returned root to the
        // container.
        binding = FragmentDeviceInfoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View v, Bundle saved) {
        super.onViewCreated(v, saved);
        viewModel = new ViewModelProvider(this).get(DeviceInfoViewModel.class);

        // Setup collapsible sections with toggle text
        setupCollapsible(binding.headerSensors, binding.layoutSensorInfo, binding.tvSensorToggle);
        setupCollapsible(binding.headerLibraries, binding.layoutLibraryInfo, binding.tvLibraryToggle);


        // Observers use the view lifecycle owner, so they stop when the view is destroyed and are
        // not registered twice when a new view is created for the same fragment.
        viewModel.deviceInfo.observe(getViewLifecycleOwner(), info -> {
            if (info == null) return;
            updateUI(info);
        });

        // Each app count emission replaces the earlier Apps row, found by its tag, rather than
        // adding a second one.
        viewModel.appCount.observe(getViewLifecycleOwner(), this::addAppCountRow);

        viewModel.sensorReadings.observe(getViewLifecycleOwner(), readings -> {
            if (readings == null) return;
            renderSensors(readings);
        });

        viewModel.trustScore.observe(getViewLifecycleOwner(), result -> {
            if (result == null) return;
            renderTrustScore(result);
        });

        // The load starts only after every observer above is registered.
        viewModel.loadDeviceInfo();
    }

    /**
     * Rebuilds every static section from one DeviceInfo. Each fillSection call clears its
     * container first, so calling this again replaces rows instead of appending. Clearing Basic
     * Info also removes any Apps or trust score row added to it earlier.
     */
    private void updateUI(DeviceInfo info) {
        bindChipset(info);

        // ── Basic Info ──────────────────────────────────────────────────
        fillSection(binding.layoutBasicInfo, Arrays.asList(
                new Pair<>("Brand", info.brand),
                new Pair<>("Model", info.model),
                new Pair<>("Android", info.androidVersion)
        ));

        // ── Hardware Info ───────────────────────────────────────────────
        List<Pair<String, String>> hwRows = new ArrayList<>();
        hwRows.add(new Pair<>("SoC", info.soc.marketingName));
        // The codename row is added only for an identified SoC whose codename is not the "—"
        // placeholder.
        if (info.soc.identified && !info.soc.codename.equals("—")) {
            hwRows.add(new Pair<>("Codename", info.soc.codename));
        }
        hwRows.add(new Pair<>("Vendor", info.soc.manufacturer));

        // Show the core breakdown when it is known
        if (!"—".equals(info.soc.coreBreakdown)) {
            // Example: with a breakdown of "1+3+4" and cpuCores 8, the row reads "1+3+4 (8
            // total)"; with the placeholder it reads just "8".
            hwRows.add(new Pair<>("Cores", info.soc.coreBreakdown + " (" + info.cpuCores + " total)"));
        } else {
            hwRows.add(new Pair<>("Cores", String.valueOf(info.cpuCores)));
        }

        hwRows.add(new Pair<>("CPU", info.cpuInfo));
        hwRows.add(new Pair<>("GPU", info.gpuInfo));
        hwRows.add(new Pair<>("RAM", info.totalRamMB + " MB"));
        hwRows.add(new Pair<>("ABIs", info.abis));
        fillSection(binding.layoutHardwareInfo, hwRows);

        // ── Display Info ────────────────────────────────────────────────
        fillSection(binding.layoutDisplayInfo, Arrays.asList(
                new Pair<>("Resolution", info.screenWidth + " x " + info.screenHeight),
                new Pair<>("Density", info.screenDensityDpi + " dpi (" + info.screenDensityName + ")"),
                new Pair<>("Refresh Rate", String.format(Locale.US, "%.1f Hz", info.refreshRate)),
                new Pair<>("Screen Size", String.format(Locale.US, "%.1f\"", info.screenSizeInch))
        ));

        // ── Battery Info ────────────────────────────────────────────────
        List<Pair<String, String>> batRows = new ArrayList<>();
        batRows.add(new Pair<>("Health", info.batteryHealth));
        // A health percentage of zero or below counts as not reported, so no row is added.
        if (info.batteryHealthPercent > 0) {
            batRows.add(new Pair<>("State of Health", info.batteryHealthPercent + "%"));
        }
        batRows.add(new Pair<>("Technology", info.batteryTechnology));
        batRows.add(new Pair<>("Voltage", info.batteryVoltage + " mV"));
        if (info.batteryCurrentNowUA != 0) {
            // A reading of exactly zero counts as not reported and skips the row. Integer division
            // truncates toward zero: 1500 µA shows as 1 mA, -2499 µA as -2 mA, and any magnitude
            // under 1000 µA as 0 mA.
            long mA = info.batteryCurrentNowUA / 1000;
            batRows.add(new Pair<>("Current", mA + " mA"));
        }
        if (info.batteryCurrentAvgUA != 0) {
            long avgMA = info.batteryCurrentAvgUA / 1000;
            batRows.add(new Pair<>("Avg Current", avgMA + " mA"));
        }
        if (info.batteryChargeCounterUAh != 0) {
            // The charge counter becomes whole mAh the same way, e.g. 3456789 µAh gives 3456 mAh.
            long mAh = info.batteryChargeCounterUAh / 1000;
            batRows.add(new Pair<>("Charge", mAh + " mAh"));
        }
        fillSection(binding.layoutBatteryInfo, batRows);

        // ── Network Info ────────────────────────────────────────────────
        fillSection(binding.layoutNetworkInfo, networkRows(info));

        // ── System Info ─────────────────────────────────────────────────
        fillSection(binding.layoutSystemInfo, Arrays.asList(
                new Pair<>("API Level", String.valueOf(info.apiLevel)),
                new Pair<>("Kernel", info.kernelVersion)
        ));

        // ── Build Info ──────────────────────────────────────────────────
        fillSection(binding.layoutBuildInfo, Arrays.asList(
                new Pair<>("Device", info.device),
                new Pair<>("Product", info.product),
                new Pair<>("Board", info.board),
                new Pair<>("Bootloader", info.bootloader),
                new Pair<>("Build ID", info.buildId),
                new Pair<>("Display", info.buildDisplay),
                new Pair<>("Type", info.buildType),
                new Pair<>("Fingerprint", info.fingerprint)
        ));

        // ── System Libraries (Collapsed) ────────────────────────────────
        binding.layoutLibraryInfo.removeAllViews();
        // The toggle carries the library count, e.g. 42 libraries give the show string followed by
        // " (42)". A tap on the header replaces it with the plain show/hide string from
        // setupCollapsible.
        binding.tvLibraryToggle.setText(getString(R.string.section_show) + " (" + info.systemLibraries.size() + ")");

        // Libraries use the compact single-text row and are copied without a label.
        for (String lib : info.systemLibraries) {
            addCompactRow(binding.layoutLibraryInfo, lib);
        }

        // ── Spec Check (runs once, after core info is rendered) ─────────
        if (!specChecked) {
            // The flag is set before the call, so a second updateUI on the same view does not
            // start another request, even while the lookup is still in flight.
            specChecked = true;
            runSpecCheck(info);
        }
    }

    /**
     * Render sensor readings into the collapsed Sensors section.
     * Existing rows are reused and only trimmed or extended to match
     * the number of readings.
     */
    private void renderSensors(List<SensorReading> readings) {
        // Because rows are reused, each value TextView keeps its previous text, which lets the
        // loop below detect changed values and flash only those.
        final LinearLayout layout = binding.layoutSensorInfo;
        int total = viewModel.sensorReader.getTotalSensorCount();
        int available = readings.size();

        // Update the toggle text
        String sensorHeader = getString(layout.getVisibility() == View.GONE ? R.string.section_show : R.string.section_hide);
        // Example: 7 readings out of 12 sensors give " (7/12)". The show/hide word follows the
        // layout's current visibility, so a refresh never contradicts the open or closed state.
        binding.tvSensorToggle.setText(sensorHeader + " (" + available + "/" + total + ")");

        // Remove excess views
        while (layout.getChildCount() > readings.size()) {
            // Rows are trimmed from the end, so the kept rows stay matched to readings by
            // position.
            layout.removeViewAt(layout.getChildCount() - 1);
        }

        // Add missing views
        while (layout.getChildCount() < readings.size()) {
            // attachToRoot is true, so the inflated row is added to layout directly; getChildCount
            // grows and the loop terminates.
            LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_device_info_row, layout, true);
        }

        // Update existing views
        for (int i = 0; i < readings.size(); i++) {
            SensorReading r = readings.get(i);
            View v = layout.getChildAt(i);

            TextView nameTv = v.findViewById(R.id.tv_item_label);
            nameTv.setText(r.name);

            // Format values compactly
            StringBuilder sb = new StringBuilder();
            // At most three values are shown. Example: values {9.812, 0.1, -0.03, 5.0} with unit
            // m/s² format as "9.81  0.10  -0.03 m/s²". Locale.US keeps a dot as the decimal
            // separator.
            int valueCount = Math.min(3, r.values.length);
            for (int j = 0; j < valueCount; j++) {
                if (j > 0) sb.append("  ");
                sb.append(String.format(Locale.US, "%.2f", r.values[j]));
            }
            sb.append(" ").append(r.unit);
            String newVal = sb.toString();

            TextView valTv = v.findViewById(R.id.tv_item_value);
            // Comparing the formatted strings means changes smaller than 0.01 produce no text
            // update and no flash.
            if (!valTv.getText().toString().equals(newVal)) {
                valTv.setText(newVal);
                // Flash effect only if value changed
                flashBackground(valTv);
            }

            // Hide divider for last item
            v.findViewById(R.id.view_divider).setVisibility(i == readings.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Subtle flash effect when a value updates.
     */
    private void flashBackground(View view) {
        // The mask keeps the RGB bits and ANDs the alpha with 0x40. For an opaque colour (alpha
        // 0xFF) that gives alpha 0x40, about 25% opacity, which then fades to transparent.
        int flashColor = ContextCompat.getColor(requireContext(), R.color.trust_green) & 0x40FFFFFF;
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), flashColor, Color.TRANSPARENT);
        anim.setDuration(800);
        // For 800 ms each interpolated ARGB value is written straight to the view's background.
        anim.addUpdateListener(animator -> view.setBackgroundColor((int) animator.getAnimatedValue()));
        anim.start();
    }

    /* ── Spec check ───────────────────────────────────────────────────── */

    /** Show the spec-check card and call the lookup API. */
    private void runSpecCheck(DeviceInfo info) {
        // Every result view is reset first, so a check on a new view starts from the blue checking
        // state with no old rows, verdict or source link.
        binding.cardSpecCheck.setVisibility(View.VISIBLE);

        // Reset state to "checking..."
        binding.specAccent.setBackgroundColor(SPEC_BLUE);
        binding.tvSpecVerdict.setVisibility(View.GONE);
        binding.tvSpecAdvisory.setVisibility(View.GONE);
        binding.tvSpecSource.setVisibility(View.GONE);
        binding.layoutSpecCheck.removeAllViews();
        binding.tvSpecStatus.setText(R.string.spec_status_check);

        // Only an identified SoC sends its marketing name as a lookup hint.
        String hintSoc = null;
        // An unidentified or missing SoC sends a null hint, so the lookup relies on manufacturer,
        // model and product alone.
        if (info.soc != null && info.soc.identified) {
            hintSoc = info.soc.marketingName;
        }

        // The lookup keys are read from the platform Build constants, not from the fields
        // collected into info.
        DeviceDbClient.get()
                .lookup(Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, hintSoc)
                .enqueue(new Callback<DeviceDbResponse>() {
                    @Override
                    public void onResponse(Call<DeviceDbResponse> call, Response<DeviceDbResponse> response) {
                        // The response can arrive after onDestroyView has nulled binding;
                        // returning here keeps the callback from touching a destroyed view.
                        if (binding == null) return;
                        DeviceDbResponse body = response.body();
                        // An HTTP error status and a missing body are handled the same way as a
                        // network failure.
                        if (response.isSuccessful() && body != null) {
                            renderSpecCheck(body, info);
                        } else {
                            showSpecUnavailable();
                        }
                    }

                    @Override
                    public void onFailure(Call<DeviceDbResponse> call, Throwable t) {
                        if (binding == null) return;
                        showSpecUnavailable();
                    }
                });
    }

    /** Compare the server response with the collected data and render the result. */
    private void renderSpecCheck(DeviceDbResponse response, DeviceInfo info) {
        // DeviceSignals.local builds this device's side of the comparison from the context and the
        // collected info. The result supplies the reference flag, mismatches, advisory flag and
        // rows read below.
        SpecComparison.Result result =
                SpecComparison.compare(response, DeviceSignals.local(requireContext(), info));
        binding.layoutSpecCheck.removeAllViews();

        // Without reference data the card turns grey and shows no matrix; the source link stays
        // hidden from the reset in runSpecCheck.
        if (!result.hasReference) {
            binding.specAccent.setBackgroundColor(SPEC_GREY);
            binding.tvSpecVerdict.setVisibility(View.GONE);
            binding.tvSpecAdvisory.setVisibility(View.GONE);
            binding.tvSpecStatus.setText(R.string.spec_status_none);
            return;
        }

        int n = result.mismatches.size();
        binding.tvSpecVerdict.setVisibility(View.VISIBLE);
        int color;
        if (n == 0) {
            binding.tvSpecVerdict.setText(R.string.spec_verdict_genuine);
            binding.tvSpecStatus.setText(R.string.spec_status_genuine);
            color = SPEC_GREEN;
        } else {
            // Example: 2 mismatches with advisory set give an amber bar and verdict, with the
            // mismatch strings formatted with 2; the same count without advisory is red.
            color = result.advisory ? SPEC_AMBER : SPEC_RED;
            binding.tvSpecVerdict.setText(getString(R.string.spec_verdict_mismatch, n));
            binding.tvSpecStatus.setText(getString(R.string.spec_status_mismatch, n));
        }
        binding.tvSpecVerdict.setBackgroundColor(color);
        binding.specAccent.setBackgroundColor(color);
        binding.tvSpecAdvisory.setVisibility(result.advisory ? View.VISIBLE : View.GONE);

        // The header is added first so the column titles sit above the per-field rows in result
        // order.
        addSpecHeaderRow();
        for (SpecComparison.Row row : result.rows) addSpecRow(row);

        // The source link is shown only for a non-null, non-empty spec URL. The click listener
        // captures that URL in a final local.
        if (response.device != null && response.device.specUrl != null
                && !response.device.specUrl.isEmpty()) {
            final String url = response.device.specUrl;
            binding.tvSpecSource.setVisibility(View.VISIBLE);
            binding.tvSpecSource.setOnClickListener(v -> openSpecSource(url));
        }
    }

    /**
     * Used for HTTP errors, empty bodies and network failures; it changes only the accent, verdict
     * visibility and status text.
     */
    private void showSpecUnavailable() {
        binding.specAccent.setBackgroundColor(SPEC_GREY);
        binding.tvSpecVerdict.setVisibility(View.GONE);
        binding.tvSpecStatus.setText(R.string.spec_status_unavailable);
    }

    /** Header row for the field / mine / canonical matrix. */
    private void addSpecHeaderRow() {
        // Header cells use the same weights as the data rows (1.1, 1.2, 1.2), so the columns line
        // up.
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, 0, 0, dp(4));
        row.addView(specCell(getString(R.string.spec_col_field), 1.1f, SPEC_GREY, true));
        row.addView(specCell(getString(R.string.spec_col_mine), 1.2f, SPEC_GREY, true));
        row.addView(specCell(getString(R.string.spec_col_canonical), 1.2f, SPEC_GREY, true));
        binding.layoutSpecCheck.addView(row);
    }

    /** One field's value on this device against the server's canonical value, flagged. */
    private void addSpecRow(SpecComparison.Row row) {
        String glyph;
        int mineColor;
        // MATCH adds a green tick and MISMATCH a red cross; any other status gets no glyph and
        // grey text.
        switch (row.status) {
            case MATCH:
                glyph = "✓ ";
                mineColor = SPEC_GREEN;
                break;
            case MISMATCH:
                glyph = "✕ ";
                mineColor = SPEC_RED;
                break;
            default:
                glyph = "";
                mineColor = SPEC_GREY;
                break;
        }
        // UNVERIFIABLE or a blank local value always shows "—". A MATCH whose value is "8 GB"
        // shows "✓ 8 GB" in green.
        String mine = (row.status == SpecComparison.Status.UNVERIFIABLE || isBlank(row.mine))
                ? "—" : glyph + row.mine;
        String canonical = isBlank(row.canonical) ? "—" : row.canonical;

        LinearLayout r = new LinearLayout(requireContext());
        r.setOrientation(LinearLayout.HORIZONTAL);
        r.setPadding(0, dp(3), 0, dp(3));
        r.addView(specCell(row.field, 1.1f, SPEC_GREY, false));
        r.addView(specCell(mine, 1.2f, mineColor, true));
        // The canonical column always uses one fixed muted colour, whatever the status.
        r.addView(specCell(canonical, 1.2f, 0xFFB0B8C4, false));
        binding.layoutSpecCheck.addView(r);
    }

    private TextView specCell(String text, float weight, int color, boolean bold) {
        TextView tv = new TextView(requireContext());
        // A width of zero with a weight splits the row by weight: 1.1, 1.2 and 1.2 out of 3.5 give
        // roughly 31%, 34% and 34%.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        tv.setLayoutParams(lp);
        tv.setText(text);
        // The one-argument setTextSize uses scaled pixels, so 12 follows the user's font scale.
        tv.setTextSize(12);
        tv.setTextColor(color);
        if (bold) tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        return tv;
    }

    /**
     * Render the TrustScore as a tappable row in the Basic Info section,
     * styled like the other info rows. Tapping it opens the score details.
     */
    private void renderTrustScore(TrustScoreEngine.Result result) {
        if (result == null || binding == null) return;
        final ViewGroup container = binding.layoutBasicInfo;

        // The row is inflated without attaching, then appended once its text, colour and listener
        // are set.
        View rowView = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_device_info_row, container, false);
        ((TextView) rowView.findViewById(R.id.tv_item_label)).setText(R.string.basic_trust_score);

        final TextView value = rowView.findViewById(R.id.tv_item_value);
        boolean zh = LocaleHelper.isChinese(requireContext());
        // The verdict is requested in Chinese when LocaleHelper reports a Chinese locale; e.g.
        // score 82 gives "82 / 100 · " followed by that verdict.
        value.setText(result.score + " / 100 · " + result.verdict(zh));

        // Color the value by score band
        int color;
        // Bands are tested from the top: 90 and above is dark green, 70 to 89 trust_green, 50 to
        // 69 orange, and below 50 trust_red.
        if (result.score >= 90) color = 0xFF2E7D32;
        else if (result.score >= 70) color = ContextCompat.getColor(requireContext(), R.color.trust_green);
        else if (result.score >= 50) color = 0xFFF57C00;
        else color = ContextCompat.getColor(requireContext(), R.color.trust_red);
        value.setTextColor(color);

        // Hide divider for this single item
        rowView.findViewById(R.id.view_divider).setVisibility(View.GONE);

        rowView.setOnClickListener(v -> openTrustDetails(result));

        // Appended after the three fillSection rows and after any Apps row already present.
        container.addView(rowView);
    }

    /** Open the TrustScore details page (separate Activity). */
    private void openTrustDetails(TrustScoreEngine.Result result) {
        showTrustScoreDetails(result);
    }

    /**
     * The static field is written before startActivity, so it is already set when the details
     * Activity starts. requireContext runs before the null check, so the fragment must be attached
     * even when the result is null.
     */
    private void showTrustScoreDetails(TrustScoreEngine.Result result) {
        Context context = requireContext();
        if (result == null) return;
        // The details Activity picks the result up from this static field.
        TrustDetailsActivity.pendingResult = result;
        context.startActivity(new Intent(context, TrustDetailsActivity.class));
    }

    /**
     * After trimming, treats null, empty text, the "—" placeholder and "unknown" in any letter
     * case as having no value; e.g. " Unknown " counts as blank.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty() || "—".equals(s.trim()) || "unknown".equalsIgnoreCase(s.trim());
    }

    /**
     * Basic Info is filled with three rows by fillSection. An Apps row appended earlier is removed
     * before the new one is appended; the other rows, the trust score's among them, stay.
     */
    private void addAppCountRow(DeviceDataCollector.AppCount appCount) {
        final ViewGroup container = binding.layoutBasicInfo;
        
        // Drop an earlier Apps row
        View earlier = container.findViewWithTag("apps");
        if (earlier != null) {
            container.removeView(earlier);
        }

        View rowView = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_device_info_row, container, false);
        
        ((TextView) rowView.findViewById(R.id.tv_item_label)).setText("Apps");
        ((TextView) rowView.findViewById(R.id.tv_item_value)).setText(String.valueOf(appCount.total));
        
        // The Apps row hides its divider like the trust score row does.
        rowView.findViewById(R.id.view_divider).setVisibility(View.GONE);
        rowView.setTag("apps");
        container.addView(rowView);
    }

    /* ── Helpers ──────────────────────────────────────────────────────── */

    private void fillSection(LinearLayout container, List<Pair<String, String>> items) {
        // Clears the container first, so each call replaces the whole section. Only the last row
        // hides its divider: with three items, rows 0 and 1 keep theirs.
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            Pair<String, String> item = items.get(i);
            View rowView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_device_info_row, container, false);

            ((TextView) rowView.findViewById(R.id.tv_item_label)).setText(item.first);
            ((TextView) rowView.findViewById(R.id.tv_item_value)).setText(item.second);
            // Every info row gets long-press copy, using its label for the clip and the toast.
            bindCopy(rowView, item.first, item.second);

            if (i == items.size() - 1) {
                rowView.findViewById(R.id.view_divider).setVisibility(View.GONE);
            }

            container.addView(rowView);
        }
    }

    private void addCompactRow(LinearLayout container, String text) {
        TextView rowView = (TextView) LayoutInflater.from(requireContext())
                .inflate(R.layout.item_compact_text_row, container, false);
        rowView.setText(text);
        // A null label makes the clip use "value" and the toast use the generic copied message.
        bindCopy(rowView, null, text);
        container.addView(rowView);
    }

    /**
     * The toggle gets only the plain show/hide string here, without a count. The content's
     * visibility alone decides the next state.
     */
    private void setupCollapsible(View header, LinearLayout content, TextView toggle) {
        header.setOnClickListener(v -> {
            if (content.getVisibility() == View.GONE) {
                content.setVisibility(View.VISIBLE);
                toggle.setText(getString(R.string.section_hide));
            } else {
                content.setVisibility(View.GONE);
                toggle.setText(getString(R.string.section_show));
            }
        });
    }

    // ── Live sensor refresh ───────────────────────────────────────────────

    @Override
    public void onResume() {
        super.onResume();
        // The reader is started before the loop's first immediate run; onPause stops both.
        viewModel.sensorReader.start();
        startSensorRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.sensorReader.stop();
        stopSensorRefresh();
    }

    private void startSensorRefresh() {
        // Read user-configured refresh interval (default 2s if unset)
        PrefsManager prefs = new PrefsManager(requireContext());
        // A non-positive preference falls back to 2000 ms; e.g. 500 stays 500 ms, while 0 becomes
        // 2000.
        final long interval = prefs.getRefreshIntervalMs() > 0 ? prefs.getRefreshIntervalMs() : 2_000L;

        sensorRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Once the view is destroyed the runnable returns without rescheduling, which ends
                // the loop.
                if (binding == null) return;
                viewModel.refreshSensors();
                // Rescheduling after each refresh keeps at most one pending post of this runnable
                // at a time.
                handler.postDelayed(this, interval);
            }
        };
        // Posted without delay, so the first refresh happens as soon as the fragment resumes.
        handler.post(sensorRefreshRunnable);
    }

    private void stopSensorRefresh() {
        if (sensorRefreshRunnable != null) {
            // Removes any pending run of the current runnable; the loop starts again with a new
            // runnable on the next onResume.
            handler.removeCallbacks(sensorRefreshRunnable);
        }
    }

    // ── Chipset card ───────────────────────────────────────────────────────

    /**
     * Fill the Chipset card from {@link DeviceInfo#soc}. Hidden entirely when
     * neither a marketing name nor a codename is known.
     */
    private void bindChipset(DeviceInfo info) {
        // soc may be null at this point, so every soc access below is guarded.
        String marketing = info.soc != null ? info.soc.marketingName : null;
        if (isBlank(marketing) && info.soc != null) {
            marketing = info.soc.codename;   // fall back to codename if name missing
        }

        if (isBlank(marketing)) {
            binding.chipsetCard.setVisibility(View.GONE);
            return;
        }
        binding.chipsetCard.setVisibility(View.VISIBLE);

        String manufacturer = info.soc != null ? info.soc.manufacturer : null;
        // Locale.US gives a locale-independent upper case; a blank manufacturer shows the fixed
        // "CHIPSET" label.
        binding.tvChipMaker.setText(isBlank(manufacturer) ? "CHIPSET" : manufacturer.toUpperCase(Locale.US));
        binding.tvChipName.setText(marketing);

        String codename = info.soc != null ? info.soc.codename : null;
        // The codename line is shown only when it differs from the displayed name, ignoring case.
        // When the name fell back to the codename, it is not repeated.
        if (!isBlank(codename) && !codename.equalsIgnoreCase(marketing)) {
            binding.tvChipCodename.setText(codename);
            binding.tvChipCodename.setVisibility(View.VISIBLE);
        } else {
            binding.tvChipCodename.setVisibility(View.GONE);
        }

        // Zero or a negative core count shows "—".
        binding.tvChipCores.setText(info.cpuCores > 0 ? info.cpuCores + " cores" : "—");

        // A missing ABI string, or one with neither arm64 nor x86_64 (e.g. only "armeabi-v7a"), is
        // labelled 32-bit.
        boolean is64 = info.abis != null
                && (info.abis.contains("arm64") || info.abis.contains("x86_64"));
        binding.tvChipBits.setText(is64 ? "64-bit" : "32-bit");
    }

    // ── Network section ────────────────────────────────────────────────────

    /**
     * Build the Network card rows from {@link NetworkInfoCollector}, falling
     * back to the collected IPv4 address when the snapshot has none.
     */
    private List<Pair<String, String>> networkRows(DeviceInfo info) {
        // A fresh snapshot is taken on every updateUI, so these rows reflect the moment of
        // rendering, not when info was collected.
        NetworkInfoCollector.Snapshot snap = NetworkInfoCollector.collect(requireContext());
        List<Pair<String, String>> rows = new ArrayList<>();

        rows.add(new Pair<>(
                "Connection", snap.connectionType));
        rows.add(new Pair<>(
                "VPN", snap.vpnActive ? "Active" : "Off"));
        rows.add(new Pair<>(
                "Metered", snap.metered ? "Yes" : "No"));

        // Wi-Fi radio details
        addIf(rows, "Wi-Fi standard", snap.wifiStandard);
        addIf(rows, "Band",           snap.wifiBand);
        // A link speed of zero or below counts as not reported.
        if (snap.wifiLinkSpeedMbps > 0) {
            rows.add(new Pair<>("Link speed", snap.wifiLinkSpeedMbps + " Mbps"));
        }
        // An RSSI of exactly 0 counts as not reported. Example: -58 dBm with a non-empty quality q
        // reads "-58 dBm (q)", and with an empty quality just "-58 dBm".
        if (snap.wifiRssiDbm != 0) {
            String quality = NetworkInfoCollector.signalQuality(snap.wifiRssiDbm);
            rows.add(new Pair<>("Signal", snap.wifiRssiDbm + " dBm"
                    + (quality.isEmpty() ? "" : " (" + quality + ")")));
        }

        // Addressing
        addIf(rows, "Interface", snap.iface);
        // snap.ipv4 is read with isEmpty, so the snapshot must supply a non-null string; an empty
        // one falls back to info.ipAddress.
        addIf(rows, "IPv4",       !snap.ipv4.isEmpty() ? snap.ipv4 : info.ipAddress);
        addIf(rows, "IPv6",       snap.ipv6);
        addIf(rows, "DNS",        snap.dns);
        addIf(rows, "Gateway",    snap.gateway);

        // Cellular details
        addIf(rows, "Carrier", snap.carrier);
        // The Roaming row appears only when the connection type is exactly "Cellular".
        if ("Cellular".equals(snap.connectionType)) {
            rows.add(new Pair<>("Roaming", snap.roaming ? "Yes" : "No"));
        }

        // Bluetooth radio availability
        rows.add(new Pair<>("Bluetooth",
                snap.btSupported ? (snap.btEnabled ? "On" : "Off") : "Not supported"));
        // Devices without BLE get no Bluetooth LE row at all rather than a negative one.
        if (snap.bleSupported) {
            rows.add(new Pair<>("Bluetooth LE", "Supported"));
        }

        // Power / USB
        addIf(rows, "Power source", snap.powerSource);
        rows.add(new Pair<>("USB", snap.usbConnected ? "Connected" : "Disconnected"));

        return rows;
    }

    /** Add a row only when the system actually supplied a value. */
    private void addIf(List<Pair<String, String>> rows, String label, String value) {
        // Null or whitespace-only values add nothing, and stored values are trimmed, e.g. " wlan0
        // " becomes "wlan0".
        if (value != null && !value.trim().isEmpty()) {
            rows.add(new Pair<>(label, value.trim()));
        }
    }

    // ── Long-press copy ────────────────────────────────────────────────────

    /** Make a row copy its value to the clipboard on a long press. */
    private void bindCopy(View row, String label, String value) {
        // Rows with a blank value get no long-press listener, so pressing them does nothing.
        if (value == null || value.trim().isEmpty()) return;
        row.setOnLongClickListener(v -> {
            copyToClipboard(label, value);
            // Returning true consumes the long press, so no click handler fires after it.
            return true;
        });
    }

    private void copyToClipboard(String label, String value) {
        ClipboardManager cm = (ClipboardManager)
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) return;
        // The clip label falls back to "value" for unlabelled compact rows.
        cm.setPrimaryClip(ClipData.newPlainText(label != null ? label : "value", value));
        // Android 13+ shows its own clipboard confirmation; only toast on older.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String msg = label != null
                    ? getString(R.string.device_info_copied_to, label)
                    : getString(R.string.device_info_copied);
            Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    // ── Spec source link & dp helper ───────────────────────────────────────

    private void openSpecSource(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
            // No app to open the link — it stays informational.
        }
    }

    private int dp(int value) {
        // Converts dp to pixels at the screen density and rounds; e.g. at density 2.75, dp(4) is
        // 11 px and dp(3) is 8 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loop is stopped here as well as in onPause. Nulling binding afterwards makes late
        // network callbacks and any stray run of the runnable return early.
        stopSensorRefresh();
        binding = null;
        // A new view shows the spec check card again, so the check runs again for it.
        specChecked = false;
    }
}
