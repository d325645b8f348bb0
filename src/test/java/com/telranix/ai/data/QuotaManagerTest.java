/*
 * Tests QuotaManager's daily free analyses, capped ad bonuses, the day reset driven by the server
 * time, and premium display. Each test builds a new manager on Robolectric's application, whose
 * preferences start empty for each test.
 */
package com.telranix.ai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuotaManagerTest {

    private static final long DAY = 86_400_000L;
    private static final long T0 = 1_700_000_000_000L; // UTC day 19675, 22:13

    /**
     * A new instance per test, so no counts carry over from other tests.
     */
    private final QuotaManager quota = new QuotaManager(RuntimeEnvironment.getApplication());

    private void use(int n) {
        for (int i = 0; i < n; i++) quota.consumeQuota();
    }

    @Test
    public void fiveFreeAnalysesADay() {
        // Display text is remaining free uses over the daily free amount.
        assertEquals("5/5", quota.getQuotaInfo().displayText);
        use(4);
        assertTrue(quota.canAnalyze());
        // The fifth use succeeds and the sixth is refused without being counted, so the count
        // stays 5.
        assertTrue(quota.consumeQuota());
        assertFalse(quota.canAnalyze());
        assertFalse(quota.consumeQuota());
        assertEquals(5, quota.getDailyUsageCount());
        assertEquals(0, quota.getQuotaInfo().remaining);
    }

    @Test
    public void eachRewardedAdAddsOneUpToFifteen() {
        use(5);
        quota.addBonusQuota(1);
        assertTrue(quota.canAnalyze());
        // After 5 uses one bonus makes analysing possible again, shown as 1 of the 5 free.
        assertEquals("1/5", quota.getQuotaInfo().displayText);
        for (int i = 0; i < 20; i++) {
            if (quota.canEarnBonus()) quota.addBonusQuota(1);
        }
        assertEquals(15, quota.getBonusQuota());
        assertFalse(quota.canEarnBonus());
        // At the cap of 15 a larger grant is clamped, not added.
        quota.addBonusQuota(3);
        assertEquals(15, quota.getBonusQuota());
        assertEquals(15, quota.getRemainingQuota()); // 15 + 5 - 5
    }

    @Test
    public void resetsOnlyWhenTheServerUtcDayMovesOn() {
        quota.anchorServerDay(T0); // first anchor
        use(5);
        quota.addBonusQuota(2);

        // Non-positive times, a later time on the same UTC day and an earlier day all leave usage
        // and bonus untouched.
        quota.anchorServerDay(0);
        quota.anchorServerDay(-1);
        quota.anchorServerDay(T0 + 60_000);          // same UTC day
        quota.anchorServerDay(T0 - DAY);             // a stale, earlier day
        assertEquals(5, quota.getDailyUsageCount());
        assertEquals(2, quota.getBonusQuota());

        // 22:13 plus two hours crosses midnight UTC, so usage and bonus both return to zero.
        quota.anchorServerDay(T0 + 2 * 3_600_000L);  // past midnight UTC: day 19676
        assertEquals(0, quota.getDailyUsageCount());
        assertEquals(0, quota.getBonusQuota());
        assertEquals("5/5", quota.getQuotaInfo().displayText);
    }

    @Test
    public void premiumShowsUnlimitedButConsumeStillCounts() {
        quota.setPremium(true);
        QuotaManager.QuotaInfo info = quota.getQuotaInfo();
        assertTrue(info.isPremium);
        assertEquals("Premium", info.displayText);
        // Premium reports remaining as -1 instead of a count.
        assertEquals(-1, info.remaining);
        use(5);
        // Premium does not bypass canAnalyze: after five uses it is false.
        assertFalse(quota.canAnalyze());
        quota.setPremium(false);
        // The five uses made while premium still count once premium is off.
        assertEquals("0/5", quota.getQuotaInfo().displayText);
    }
}
