/*
 * Checks TrustScoreEngine, which runs a list of checks over a DeviceInfo and turns the failed ones
 * into a 0–100 trust score, a verdict and text for an AI prompt. Tests vary brand, model, GPU and
 * SoC through info() and read single findings by key with find(). assertScoreRule recomputes the
 * score from the findings, so scoring is checked without depending on how the test host itself
 * looks. verdictBands and the prompt test build Result objects directly.
 */
package com.telranix.ai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telranix.ai.data.TrustScoreEngine.Finding;
import com.telranix.ai.data.TrustScoreEngine.Result;
import com.telranix.ai.data.TrustScoreEngine.Severity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrustScoreEngineTest {

    /**
     * evaluate is given the Robolectric application context, which it needs for resources such as
     * the model reference table.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The codename fills two of the SocInfo positions. Passing "—" as the codename gives the case
     * with no usable codename.
     */
    private static SocIdentifier.SocInfo soc(String manufacturer, String codename) {
        return new SocIdentifier.SocInfo(codename, manufacturer, codename, "—",
                Collections.<String>emptyList(), true);
    }

    /**
     * Only brand, model, GPU and SoC change between tests. Every other field is fixed, and the
     * build fingerprint is built from the brand so that it stays consistent with it.
     */
    private static DeviceInfo info(String brand, String model, String gpu, SocIdentifier.SocInfo soc) {
        return new DeviceInfo(brand, model, "15", "ARMv8", 8, gpu, 8192, 35, "6.1.25",
                true, "192.168.1.2", 5000000, 0, 0, 0, 4000, "Good", "Li-ion", 95,
                1080, 2340, 420, "xxhdpi", 120f, 6.6f,
                Collections.<String>emptyList(), Collections.<String>emptyList(),
                "dm3q", "dm3qxxx", "kalama", "S918BXXU1", brand + "/dm3qxxx/dm3q:15/AP3A/123:user/release-keys",
                "AP3A.240905.015", "AP3A", "user", "arm64-v8a", false, soc);
    }

    private static DeviceInfo genuineLooking() {
        // This model, the QTI SM8550 SoC and an Adreno 740 GPU agree with each other and with the
        // reference table entry for the model.
        return info("samsung", "SM-S918B", "Adreno (TM) 740", soc("QTI", "SM8550"));
    }

    private static Finding find(Result r, String key) {
        for (Finding f : r.findings) if (f.key.equals(key)) return f;
        // A missing check fails the test with its key, rather than showing up later as a null
        // dereference.
        throw new AssertionError("no finding " + key);
    }

    /** 100 minus each scored failure, floored at 0, capped at 10 for a device that isn't genuine. */
    private static void assertScoreRule(Result r) {
        int raw = 100;
        // INFO findings are skipped even though their deduction is 0, which keeps unscored
        // observations out of the sum.
        for (Finding f : r.findings) if (!f.passed && f.severity != Severity.INFO) raw -= TrustScoreEngine.deductionFor(f.severity);
        raw = Math.max(0, raw);
        assertEquals(r.notGenuine ? Math.min(10, raw) : raw, r.score);
        // deviceKind is set exactly when the device is judged not genuine.
        assertEquals(r.notGenuine, r.deviceKind != null);
    }

    @Test
    public void deductionsBySeverity() {
        // The severity deductions are 25, 15, 8, 3 and 0.
        assertEquals(Arrays.asList(25, 15, 8, 3, 0), Arrays.asList(
                TrustScoreEngine.deductionFor(Severity.CRITICAL), TrustScoreEngine.deductionFor(Severity.HIGH),
                TrustScoreEngine.deductionFor(Severity.MEDIUM), TrustScoreEngine.deductionFor(Severity.LOW),
                TrustScoreEngine.deductionFor(Severity.INFO)));
        // whatever this host looks like, the score follows the findings
        assertScoreRule(TrustScoreEngine.evaluate(ctx, genuineLooking()));
        // A null SoC still has to produce findings that follow the same score rule.
        assertScoreRule(TrustScoreEngine.evaluate(ctx, info("samsung", "SM-S918B", "Adreno (TM) 740", null)));
    }

    @Test
    public void emulatorIsCappedAndNamedFirst() {
        // an emulator model with a virtual GPU: both checks fail, the emulator kind wins
        Result r = TrustScoreEngine.evaluate(ctx, info("google", "sdk_gphone64_arm64", "SwiftShader", null));
        Finding hw = find(r, "physical_hardware");
        assertFalse(hw.passed);
        assertEquals(Severity.CRITICAL, hw.severity);
        assertFalse(find(r, "cloud_phone").passed);
        assertTrue(r.notGenuine);
        assertEquals("Emulator", r.deviceKind);
        assertTrue(r.score <= 10);
        assertScoreRule(r);
        // The verdict for a device that is not genuine puts deviceKind in parentheses, and
        // promptContext repeats that judgement for the AI.
        assertEquals("Not a genuine device (Emulator)", r.verdict());
        assertTrue(TrustScoreEngine.promptContext(r).contains("This is NOT genuine physical hardware (Emulator)"));
    }

    @Test
    public void virtualGpuMakesACloudPhone() {
        // The model and SoC are consistent here, so only the virtual GPU string trips the
        // cloud-phone check. Its detail records the GPU after "virtual_gpu:".
        Result r = TrustScoreEngine.evaluate(ctx, info("samsung", "SM-S918B", "virgl (Mesa)", soc("QTI", "SM8550")));
        Finding cloud = find(r, "cloud_phone");
        assertFalse(cloud.passed);
        assertEquals(Severity.CRITICAL, cloud.severity);
        assertTrue(cloud.detail.contains("virtual_gpu:virgl (Mesa)"));
        assertEquals("Cloud phone", r.deviceKind);
        assertScoreRule(r);
    }

    @Test
    public void modelIsCheckedAgainstTheReferenceTable() {
        // samsung/sm-s918b ships Qualcomm SM8550 (n=6) in device_invariants.json
        Finding match = find(TrustScoreEngine.evaluate(ctx, genuineLooking()), "model_soc_ref");
        // The detail is used as the assertion message, so a failure shows why the reference check
        // disagreed.
        assertTrue(match.detail, match.passed);

        // no usable codename: only the SoC family is compared
        Finding family = find(TrustScoreEngine.evaluate(ctx,
                info("samsung", "SM-S918B", "Mali-G720", soc("MediaTek", "—"))), "model_soc_ref");
        assertEquals("Model/SoC mismatch", family.title);
        assertEquals(Severity.CRITICAL, family.severity);

        Finding chip = find(TrustScoreEngine.evaluate(ctx,
                info("samsung", "SM-S918B", "Adreno (TM) 750", soc("QTI", "SM8650"))), "model_soc_ref");
        assertEquals("Model/chip mismatch", chip.title);
        assertFalse(chip.passed);

        Finding unknown = find(TrustScoreEngine.evaluate(ctx,
                info("acme", "Phone 1", "Adreno (TM) 740", soc("QTI", "SM8550"))), "model_soc_ref");
        assertFalse(unknown.passed);
        assertEquals(Severity.LOW, unknown.severity);
    }

    @Test
    public void verdictBands() {
        // Each pair of values sits on either side of a band edge: 90 and above, 70–89, 50–69, and
        // below 50.
        int[] scores = {100, 90, 89, 70, 69, 50, 49, 0};
        String[] verdicts = {"Likely genuine", "Likely genuine", "Mostly consistent", "Mostly consistent",
                "Some anomalies", "Some anomalies", "Significant anomalies", "Significant anomalies"};
        for (int i = 0; i < scores.length; i++) {
            assertEquals(verdicts[i], new Result(scores[i], Collections.<Finding>emptyList(), false, null).verdict());
        }
        assertEquals("Not a genuine device (Cloud phone)",
                new Result(10, Collections.<Finding>emptyList(), true, "Cloud phone").verdict());
        // verdict(true) returns the Chinese-language form of the same verdict.
        assertEquals("非正品设备 (云手机)",
                new Result(10, Collections.<Finding>emptyList(), true, "Cloud phone").verdict(true));
    }

    @Test
    public void promptContextListsScoredFailuresAndAdvisories() {
        // One scored failure (LOW), one failed INFO observation and one passed check. Only the
        // first is listed among the anomalies, the INFO one is appended as "title — detail", and
        // the passed one is left out.
        List<Finding> findings = Arrays.asList(
                new Finding("root", "Root signals", "d", Severity.LOW, false),
                new Finding("vpn", "VPN active", "tunnel up", Severity.INFO, false),
                new Finding("adb", "ADB", "off", Severity.LOW, true));
        // Result takes the score as given; 97 here equals 100 − 3 for the single LOW failure.
        String text = TrustScoreEngine.promptContext(new Result(97, findings, false, null));
        assertEquals("Hardware integrity: trust score 97/100 (Likely genuine). Anomalies detected: Root signals."
                + " If these indicate a counterfeit or misreported device, note it briefly for the user."
                + " Unscored observation (Network and device environment): VPN active — tunnel up.", text);
    }
}
