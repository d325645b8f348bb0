package com.telranix.ai.data;

import com.telranix.ai.network.DeviceDbResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Spec comparison between this device's captured values and the canonical values of a matched
 * device DB response.
 *
 * <p>Only fields listed in {@link DeviceDbResponse.FieldGuide#verifiable} that carry a non-blank
 * canonical value produce a row. Values listed in {@link DeviceDbResponse.Device#uncertain} for a
 * field count as a match.
 */
public final class SpecComparison {

    /** Minimum canonical confidence before the “low confidence” advisory is surfaced. */
    private static final double MIN_CONFIDENCE = 0.75;
    /** Minimum distinct-device sample before the “low sample size” advisory is surfaced. */
    private static final int MIN_SAMPLE_SIZE = 10;

    /**
     * Sensors excluded from value comparison: a sensor field matches when a local value is
     * present and mismatches when it is missing.
     */
    private static final Set<String> SENSOR_FIELDS =
            new HashSet<>(Arrays.asList(
                    "ACCELEROMETER", "GYROSCOPE", "MAGNETOMETER", "BAROMETER", "ALSPS", "FINGERPRINT_SENSOR"));

    private SpecComparison() { }

    /** Per-field comparison outcome. */
    public enum Status { MATCH, MISMATCH, UNVERIFIABLE }

    /** One compared field. {@code mine} may be null; {@code canonical} is the non-blank reference. */
    public static final class Row {
        public final String field;
        public final String mine;
        public final String canonical;
        public final Status status;

        public Row(String field, String mine, String canonical, Status status) {
            this.field = field;
            this.mine = mine;
            this.canonical = canonical;
            this.status = status;
        }
    }

    /** Aggregate comparison result. */
    public static final class Result {
        public final boolean hasReference;
        public final boolean advisory;
        public final List<Row> rows;
        public final List<String> mismatches;

        public Result(boolean hasReference, boolean advisory, List<Row> rows, List<String> mismatches) {
            this.hasReference = hasReference;
            this.advisory = advisory;
            // The lists are wrapped, not copied, so the caller must not keep changing the lists it
            // passes in.
            this.rows = Collections.unmodifiableList(rows);
            this.mismatches = Collections.unmodifiableList(mismatches);
        }

        public static Result noReference() {
            return new Result(false, false, new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * Compare {@code local} (this device's captured spec values) against {@code response}'s
     * canonical spec. Sensors match when present; everything else is a value comparison against
     * the canonical value.
     */
    public static Result compare(DeviceDbResponse response, Map<String, String> local) {
        // With no matched device there is nothing to compare against, so the result has no rows
        // and no advisory, whatever local holds.
        if (response == null || !response.matched || response.device == null) {
            return Result.noReference();
        }
        // Null specs and uncertain maps become empty maps, so later lookups need no null checks.
        Map<String, String> specs =
                response.device.specs != null ? response.device.specs : Collections.<String, String>emptyMap();
        Map<String, List<String>> uncertain =
                response.device.uncertain != null ? response.device.uncertain : Collections.<String, List<String>>emptyMap();
        Set<String> verifiable = new HashSet<>();
        if (response.fieldGuide != null && response.fieldGuide.verifiable != null) {
            verifiable.addAll(response.fieldGuide.verifiable);
        }

        // Either weak signal alone sets the advisory. Confidence 0.80 with 9 devices sets it, and
        // so does 0.70 with 50.
        boolean advisory = response.confidence < MIN_CONFIDENCE || response.device.sampleSize < MIN_SAMPLE_SIZE;

        List<Row> rows = new ArrayList<>();
        List<String> mismatches = new ArrayList<>();

        // Iterate field_guide.verifiable, or the canonical keyset when there is no guide; only
        // fields contained in field_guide.verifiable are compared.
        List<String> toCompare;
        if (response.fieldGuide != null && response.fieldGuide.verifiable != null) {
            toCompare = response.fieldGuide.verifiable;
        } else {
            toCompare = new ArrayList<>(specs.keySet());
        }
        Set<String> seen = new HashSet<>();
        // Rows and mismatches follow the order of toCompare.
        for (String field : toCompare) {
            if (!seen.add(field)) {
                continue; // toCompare may repeat a canonical key; emit a single row per field
            }
            if (!verifiable.contains(field)) {
                continue;
            }
            String canonicalValue = specs.get(field);
            if (isBlank(canonicalValue)) {
                continue; // canonical field is blank → nothing to verify
            }
            // local must be non-null. A field it lacks reads as null and becomes UNVERIFIABLE, or
            // MISMATCH for a sensor.
            String localValue = local.get(field);
            Status status = statusFor(field, localValue, canonicalValue, uncertain.get(field));
            rows.add(new Row(field, localValue, canonicalValue, status));
            if (status == Status.MISMATCH) {
                mismatches.add(field);
            }
        }
        return new Result(true, advisory, rows, mismatches);
    }

    /**
     * Per-field status. Sensors match when present; uncertain values match; kernel compares
     * numeric-dot prefixes; all remaining fields use token comparison so formatting punctuation
     * does not create false mismatches.
     */
    private static Status statusFor(String field, String mine, String canonical,
                                    List<String> uncertainValues) {
        boolean isSensor = SENSOR_FIELDS.contains(field);
        // The blank check comes before the sensor shortcut so that a missing sensor reports
        // MISMATCH rather than MATCH.
        if (isBlank(mine)) {
            // Captured side blank: a sensor missing from capture is a mismatch; any other
            // field we could not capture is simply unverifiable.
            return isSensor ? Status.MISMATCH : Status.UNVERIFIABLE;
        }
        if (isSensor) {
            return Status.MATCH; // presence is the signal
        }
        // Uncertain candidates are checked before the kernel rule. For KERNEL, an uncertain value
        // can match by tokens even when the numeric prefixes differ.
        if (uncertainValues != null) {
            for (String uncertainValue : uncertainValues) {
                if (valuesEqual(mine, uncertainValue)) {
                    return Status.MATCH; // local value matches an alternate canonical candidate
                }
            }
        }
        if ("KERNEL".equals(field)) {
            return kernelPrefixMatch(mine, canonical) ? Status.MATCH : Status.MISMATCH;
        }
        return valuesEqual(mine, canonical) ? Status.MATCH : Status.MISMATCH;
    }

    /**
     * Compare kernel/version strings by their leading numeric-dot prefix, ignoring any suffix
     * from the first {@code '-'} onward.
     */
    public static boolean kernelPrefixMatch(String a, String b) {
        // "4.19.157-perf+" and "4.19.157-abc" both reduce to "4.19.157" and match. "4.19.157" and
        // "4.19.158" do not match. With no numeric prefix, as in "v5.10", the tokens are compared.
        String prefix = numericPrefix(a);
        return prefix.isEmpty() ? valuesEqual(a, b) : prefix.equals(numericPrefix(b));
    }

    /** Shared map type: keys are canonical field identifiers; values are captured strings. */
    public static Map<String, String> newLocalMap() {
        // Insertion order is kept, so fields iterate in the order they were captured.
        return new LinkedHashMap<>();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Extract the leading run of digits and dots of a version/kernel string, after dropping
     * everything from the first {@code '-'} onward.
     */
    private static String numericPrefix(String value) {
        // value must be non-null, because trim is called without a check.
        String s = value.trim();
        int dash = s.indexOf('-');
        if (dash >= 0) {
            s = s.substring(0, dash);
        }
        // " 5.10.43-android" trims and cuts to "5.10.43". "v5.10" yields an empty prefix because
        // its first character stops the scan.
        StringBuilder prefix = new StringBuilder();
        for (int index = 0; index < s.length(); index++) {
            char c = s.charAt(index);
            if (Character.isDigit(c) || c == '.') {
                prefix.append(c);
            } else {
                break; // stop at the first non-numeric character
            }
        }
        return prefix.toString();
    }

    /**
     * Token-based equivalence: the values match when they share a non-empty token set or when either
     * token set includes the other, so whichever side carries extra decoration still matches by
     * containment and formatting differences do not false-positive.
     */
    public static boolean valuesEqual(String a, String b) {
        Set<String> tokensA = tokens(a);
        Set<String> tokensB = tokens(b);
        // Values made only of blanks or punctuation give no tokens and never match, not even each
        // other.
        if (tokensA.isEmpty() || tokensB.isEmpty()) {
            return false;
        }
        // Containment lets extra words pass, so "Snapdragon 865" matches "Qualcomm Snapdragon
        // 865". Only non-alphanumerics split tokens, so "8 GB" ({8, gb}) does not match "8GB"
        // ({8gb}).
        return tokensA.equals(tokensB) || tokensA.containsAll(tokensB) || tokensB.containsAll(tokensA);
    }

    private static Set<String> tokens(String value) {
        Set<String> out = new HashSet<>();
        if (value == null) {
            return out;
        }
        // Locale.US keeps lowercasing independent of the device locale. Any character outside a-z
        // and 0-9, accented letters included, acts as a separator. A leading separator yields an
        // empty first token, which is dropped below.
        for (String token : value.toLowerCase(Locale.US).split("[^a-z0-9]+")) {
            if (!token.isEmpty()) {
                out.add(token);
            }
        }
        return out;
    }
}
