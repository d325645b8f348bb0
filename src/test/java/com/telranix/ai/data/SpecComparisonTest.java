/*
 * Checks SpecComparison, which lines up locally read device specs against a spec-database answer
 * parsed from the server's JSON. Each test builds the reference with response() and the local
 * values with local(), runs compare(), and reads the resulting rows, mismatches and flags. The
 * last test calls the value rules on their own.
 */
package com.telranix.ai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telranix.ai.network.DeviceDbResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpecComparisonTest {

    /** A spec DB answer as the server sends it. */
    private static DeviceDbResponse response(double confidence, int sampleSize) {
        // The verifiable list sets the row order: the rows asserted in matchingDevice follow it
        // from CPU to BAROMETER. The blank PLATFORM, the RAM alternative under uncertain, the
        // unlisted RESOLUTION and the second RAM entry each feed one case in that test.
        String json = "{\"matched\":true,\"confidence\":" + confidence + ","
                + "\"device\":{\"sample_size\":" + sampleSize + ",\"spec_url\":\"https://example.org/s23u\","
                + "\"specs\":{\"CPU\":\"Qualcomm Snapdragon 8 Gen 2\",\"RAM\":\"12 GB\",\"KERNEL\":\"5.15.104-android13\","
                + "\"GPU_MODEL\":\"Adreno 740\",\"CORES\":\"8\",\"GYROSCOPE\":\"LSM6DSO\",\"BAROMETER\":\"LPS22\","
                + "\"RESOLUTION\":\"1440x3088\",\"PLATFORM\":\"\"},"
                + "\"uncertain\":{\"RAM\":[\"8 GB\"]}},"
                + "\"field_guide\":{\"verifiable\":[\"CPU\",\"RAM\",\"KERNEL\",\"GPU_MODEL\",\"CORES\",\"GYROSCOPE\","
                + "\"BAROMETER\",\"PLATFORM\",\"RAM\"]}}";
        // Gson fills DeviceDbResponse from this text, so the test covers the same parsing a real
        // server reply goes through.
        return new Gson().fromJson(json, DeviceDbResponse.class);
    }

    /**
     * Most local values differ in form from the reference while still counting as matches, for
     * example the missing vendor prefix on CPU and the build suffix after the kernel version.
     */
    private static Map<String, String> local() {
        Map<String, String> m = SpecComparison.newLocalMap();
        m.put("CPU", "Snapdragon 8 Gen 2");
        m.put("RAM", "8 GB");
        m.put("KERNEL", "5.15.104-android13-8-g1234");
        m.put("GPU_MODEL", "Adreno (TM) 740");
        m.put("CORES", "8");
        m.put("GYROSCOPE", "LSM6DSO Gyroscope");
        m.put("RESOLUTION", "1080x2316");
        return m;
    }

    /**
     * Flattening each row to "field=STATUS" lets one assertEquals check both the row order and
     * every status.
     */
    private static List<String> statuses(SpecComparison.Result r) {
        List<String> out = new ArrayList<>();
        for (SpecComparison.Row row : r.rows) out.add(row.field + "=" + row.status);
        return out;
    }

    @Test
    public void matchingDevice() {
        // A confidence of 0.9 and a sample of 12 are above both thresholds shown in
        // weakReferenceIsAdvisory, so the result is not advisory.
        SpecComparison.Result r = SpecComparison.compare(response(0.9, 12), local());
        assertTrue(r.hasReference);
        assertFalse(r.advisory);
        // RAM matches its uncertain value, KERNEL by its numeric prefix, BAROMETER is missing,
        // blank PLATFORM and unlisted RESOLUTION make no row, the repeated RAM only one
        assertEquals(Arrays.asList("CPU=MATCH", "RAM=MATCH", "KERNEL=MATCH", "GPU_MODEL=MATCH", "CORES=MATCH",
                "GYROSCOPE=MATCH", "BAROMETER=MISMATCH"), statuses(r));
        // Only rows with the MISMATCH status are copied into mismatches.
        assertEquals(Collections.singletonList("BAROMETER"), r.mismatches);
    }

    @Test
    public void mismatchesAndUnverifiable() {
        Map<String, String> m = local();
        // CPU, KERNEL and RAM now differ. "16 GB" matches neither the reference "12 GB" nor the
        // uncertain "8 GB".
        m.put("CPU", "MediaTek Dimensity 9200");
        m.put("KERNEL", "5.10.43-android12");
        m.put("RAM", "16 GB");
        m.put("BAROMETER", "BMP390");
        m.remove("CORES");
        SpecComparison.Result r = SpecComparison.compare(response(0.9, 12), m);
        assertEquals(Arrays.asList("CPU", "RAM", "KERNEL"), r.mismatches);
        // A field that has a reference value but no local value here is reported as UNVERIFIABLE.
        assertTrue(statuses(r).contains("CORES=UNVERIFIABLE"));
    }

    @Test
    public void weakReferenceIsAdvisory() {
        // A confidence below 0.75 or a sample size below 10 makes the result advisory. The exact
        // values 0.75 and 10 are not advisory.
        assertTrue(SpecComparison.compare(response(0.74, 50), local()).advisory);
        assertTrue(SpecComparison.compare(response(0.95, 9), local()).advisory);
        assertFalse(SpecComparison.compare(response(0.75, 10), local()).advisory);
    }

    @Test
    public void noReferenceWithoutAMatch() {
        DeviceDbResponse unmatched = new Gson().fromJson("{\"matched\":false}", DeviceDbResponse.class);
        // A null response and an unmatched one both give no reference, and no rows are produced.
        assertFalse(SpecComparison.compare(unmatched, local()).hasReference);
        assertFalse(SpecComparison.compare(null, local()).hasReference);
        assertTrue(SpecComparison.compare(unmatched, local()).rows.isEmpty());
    }

    @Test
    public void valueRules() {
        // The shorter value found inside the longer one counts as equal. Spacing is not normalised
        // ("8 GB" differs from "8GB"), and "--" never equals itself.
        assertTrue(SpecComparison.valuesEqual("Snapdragon 865", "Qualcomm Snapdragon 865"));
        assertFalse(SpecComparison.valuesEqual("8 GB", "8GB"));
        assertFalse(SpecComparison.valuesEqual("--", "--"));
        // Leading whitespace on the local kernel is ignored, and the reference needs to be a
        // prefix of it. The last version digit still has to agree.
        assertTrue(SpecComparison.kernelPrefixMatch(" 5.10.43-android", "5.10.43"));
        assertFalse(SpecComparison.kernelPrefixMatch("4.19.157", "4.19.158"));
    }
}
