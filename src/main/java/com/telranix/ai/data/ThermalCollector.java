package com.telranix.ai.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Multi-source thermal driver with consensus + tamper-detection helpers.
 *
 * Sources:
 *   - BatteryManager TEMPERATURE intent.
 *   - Sysfs thermal zones at /sys/class/thermal/thermal_zone*, named by
 *     their "type" file when readable.
 *
 *   - Consensus — the median across accepted readings; readings farther
 *     than 30°C from the median are excluded.
 *   - Stuck-sensor detection — 6 consecutive near-identical readings
 *     of a zone flag it as STUCK.
 *   - Reading clamp — samples outside [-20, 150]°C are marked as outliers
 *     and kept out of the consensus.
 */
public final class ThermalCollector {

    private static final float OUTLIER_DELTA_C = 30.0f;
    private static final float MIN_PLAUSIBLE_C = -20.0f;
    private static final float MAX_PLAUSIBLE_C = 150.0f;

    private static final int STUCK_WINDOW = 6;
    private static final float STUCK_EPS_C = 0.05f;

    private final Context context;

    /**
     * Per-zone history of the last N readings (Celsius). Used for
     * stuck-sensor detection. Cleared by {@link #reset()}.
     */
    private final Map<String, float[]> history = new HashMap<>();
    /**
     * Next write slot of each zone's history ring, always in [0, STUCK_WINDOW).
     */
    private final Map<String, Integer> historyCursor = new HashMap<>();

    public ThermalCollector(Context context) {
        // Application context only (no Activity/UI reference).
        this.context = context.getApplicationContext();
    }

    /** Value object: one thermal zone's reading + per-source provenance. */
    public static final class Reading {
        public final String zoneType;
        public final float celsius;
        public final boolean stuck;
        public final boolean outlier;
        public final String source; // "battery_intent" or "sysfs:<path>"

        public Reading(String zoneType, float celsius, boolean stuck, boolean outlier, String source) {
            this.zoneType = zoneType;
            this.celsius = celsius;
            this.stuck = stuck;
            this.outlier = outlier;
            this.source = source;
        }
    }

    /**
     * Aggregated snapshot. {@code consensusCelsius} is the median across
     * non-outlier readings; {@code batteryCelsius} is the BatteryManager
     * intent value (helps callers cross-check).
     */
    public static final class Snapshot {
        public final float consensusCelsius;
        public final List<Reading> readings;
        public final float batteryCelsius;
        public final boolean hasConsensus;

        public Snapshot(float consensus,
                        List<Reading> readings,
                        float batteryCelsius,
                        boolean hasConsensus) {
            this.consensusCelsius = consensus;
            this.readings = readings;
            this.batteryCelsius = batteryCelsius;
            this.hasConsensus = hasConsensus;
        }
    }

    /**
     * Reset the per-zone history used by stuck-sensor detection. Call at
     * the start of a fresh assessment so a stale identical reading from
     * a previous run cannot false-positive as STUCK.
     */
    public void reset() {
        history.clear();
        historyCursor.clear();
    }

    /**
     * Take one sample from all sources and return the snapshot.
     * Unreadable sysfs zones are skipped.
     */
    public Snapshot sample() {
        List<Reading> raw = new ArrayList<>();

        // The battery is sampled first, so its reading always precedes the sysfs zones in the
        // snapshot.
        float battery = readBatteryIntent();
        if (!Float.isNaN(battery)) {
            raw.add(buildReading("battery", battery, "battery_intent"));
        }

        File thermalDir = new File("/sys/class/thermal");
        File[] zones = thermalDir.listFiles();
        if (zones != null) {
            for (File zoneDir : zones) {
                String name = zoneDir.getName();
                if (!name.startsWith("thermal_zone")) continue;
                String type = readSysfsString(new File(zoneDir, "type"));
                Float celsius = readSysfsTempCelsius(new File(zoneDir, "temp"));
                if (celsius == null) continue;
                // A blank or unreadable type falls back to the directory name, such as
                // "thermal_zone3".
                String zoneType = (type != null && !type.isEmpty()) ? type : name;
                raw.add(buildReading(zoneType, celsius, "sysfs:" + zoneDir.getAbsolutePath()));
            }
        }

        // Outlier-clamp pre-pass: drop implausible, stuck and far-off
        // readings BEFORE consensus.
        List<Reading> accepted = applyOutlierFilter(raw);

        // Consensus = median across accepted readings, or NaN if all
        //    sources were dropped.
        float consensus;
        if (!accepted.isEmpty()) {
            float[] values = new float[accepted.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = accepted.get(i).celsius;
            }
            consensus = median(values);
        } else {
            // A NaN consensus is paired with hasConsensus=false below. Callers should test that
            // flag rather than the value.
            consensus = Float.NaN;
        }

        // Re-build the snapshot but mark readings left out of the consensus
        //    as outliers so downstream callers can see them in evidence
        //    without weighting them into the consensus.
        List<Reading> finalReadings = new ArrayList<>(raw.size());
        for (Reading r : raw) {
            boolean inConsensus = false;
            Iterator<Reading> it = accepted.iterator();
            while (it.hasNext()) {
                // This compares identity, not equality. applyOutlierFilter returns the same
                // Reading objects, and two zones can carry identical values.
                if (it.next() == r) { inConsensus = true; break; }
            }
            if (!inConsensus) {
                finalReadings.add(new Reading(
                        r.zoneType, r.celsius, r.stuck, /*outlier=*/true, r.source));
            } else {
                finalReadings.add(r);
            }
        }
        // An unavailable battery reading becomes 0.0 here. Only the readings list shows whether a
        // battery_intent source was present.
        return new Snapshot(consensus, finalReadings,
                Float.isNaN(battery) ? 0.0f : battery,
                !accepted.isEmpty());
    }

    public static String describe(Snapshot s) {
        if (s == null) return "(no thermal data)";
        StringBuilder sb = new StringBuilder();
        // Locale.US keeps the decimal point fixed. A NaN consensus prints as "NaN".
        sb.append(String.format(Locale.US, "consensus=%.1f°C zones=%d",
                s.consensusCelsius, s.readings.size()));
        int stuck = 0, outlier = 0;
        for (Reading r : s.readings) {
            if (r.stuck) stuck++;
            if (r.outlier) outlier++;
        }
        if (stuck > 0) sb.append(" stuck=").append(stuck);
        if (outlier > 0) sb.append(" outlier=").append(outlier);
        return sb.toString();
    }

    /** Shared immutable empty reading list. */
    private static List<Reading> emptyList() {
        return Collections.emptyList();
    }

    /** Apply the clamp check and the median-distance outlier filter.
     *  Returns a NEW list containing only accepted readings (entries share
     *  identity with the input list — caller compares by reference). */
    private static List<Reading> applyOutlierFilter(List<Reading> raw) {
        List<Reading> out = new ArrayList<>();
        // Clamp first — out-of-bounds readings can never enter
        //    consensus regardless of source agreement.
        for (Reading r : raw) {
            // Readings already flagged stuck or out of bounds never reach the median.
            if (r.outlier || r.stuck) continue;
            if (r.celsius < MIN_PLAUSIBLE_C || r.celsius > MAX_PLAUSIBLE_C) continue;
            out.add(r);
        }
        // Then drop sources > OUTLIER_DELTA_C from the median.
        if (out.size() < 2) return out;
        float[] arr = new float[out.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = out.get(i).celsius;
        }
        // Readings of 30, 32 and 80 give a median of 32. 80 is 48 away and is dropped, while 30
        // and 32 stay.
        float med = median(arr);
        List<Reading> stable = new ArrayList<>(out.size());
        for (Reading r : out) {
            if (Math.abs(r.celsius - med) <= OUTLIER_DELTA_C) {
                stable.add(r);
            }
        }
        return stable;
    }

    private Reading buildReading(String zoneType, float celsius, String source) {
        // The negated range check makes NaN count as out of bounds. Out-of-bounds samples never
        // enter the stuck history.
        boolean outOfBounds = !(celsius >= MIN_PLAUSIBLE_C && celsius <= MAX_PLAUSIBLE_C);
        // The history is kept per source, so two zones of one type don't share a ring.
        boolean stuck = !outOfBounds && pushAndCheckStuck(source, celsius);
        return new Reading(zoneType, celsius, stuck, outOfBounds, source);
    }

    private boolean pushAndCheckStuck(String source, float celsius) {
        float[] buf = history.get(source);
        if (buf == null) {
            buf = new float[STUCK_WINDOW];
            Arrays.fill(buf, Float.NaN);
            history.put(source, buf);
            historyCursor.put(source, 0);
        }
        // Once the ring is full, each push overwrites the oldest slot, so the seventh sample goes
        // to slot 0.
        int idx = historyCursor.get(source);
        buf[idx] = celsius;
        historyCursor.put(source, (idx + 1) % STUCK_WINDOW);
        // Until STUCK_WINDOW samples have been pushed since a reset, NaN slots remain. A zone
        // therefore cannot be stuck before its sixth sample.
        for (float v : buf) {
            if (Float.isNaN(v)) return false;  // history not yet saturated
        }
        float first = buf[0];
        // Every slot must lie within STUCK_EPS_C of slot 0, so the total spread can reach twice
        // STUCK_EPS_C.
        for (int i = 1; i < buf.length; i++) {
            if (Math.abs(buf[i] - first) > STUCK_EPS_C) return false;
        }
        return true;
    }

    private static float median(float[] values) {
        // Sorting a clone leaves the caller's array order intact.
        float[] sorted = values.clone();
        Arrays.sort(sorted);
        int n = sorted.length;
        if (n == 0) return Float.NaN;
        if (n % 2 == 1) return sorted[n / 2];
        // An even count averages the middle pair, so 30 and 34 give 32.
        return (sorted[n / 2 - 1] + sorted[n / 2]) / 2.0f;
    }

    private float readBatteryIntent() {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver returns the current sticky battery intent without registering
            // anything.
            Intent intent = context.registerReceiver(null, filter);
            if (intent == null) return Float.NaN;
            // EXTRA_TEMPERATURE is in tenths of a degree, so 312 becomes 31.2°C. MIN_VALUE marks
            // an absent extra.
            int tenths = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
            if (tenths == Integer.MIN_VALUE) return Float.NaN;
            return tenths / 10.0f;
        } catch (Exception e) {
            return Float.NaN;
        }
    }

    private static String readSysfsString(File f) {
        if (f == null || !f.exists() || !f.canRead()) return null;
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(f));
            String line = r.readLine();
            // Only the first line is read.
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (r != null) {
                try { r.close(); } catch (Exception ignored) { }
            }
        }
    }

    private static Float readSysfsTempCelsius(File f) {
        // Non-integer content such as "45.5" fails parseLong, and sample() skips that zone.
        String raw = readSysfsString(f);
        if (raw == null) return null;
        try {
            long v = Long.parseLong(raw);
            // Values of 1000 or more are millidegrees.
            if (Math.abs(v) >= 1000L) return v / 1000.0f;
            return (float) v;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
