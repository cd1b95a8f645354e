/*
 * Checks BalanceHelper's arithmetic on a fresh singleton: what is left, what was used, and the
 * overall total, which stays used plus left. setUp clears shared money state, so isInitialized is
 * false until the first setBalance.
 */
package balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.MoneyTestSupport;

@RunWith(RobolectricTestRunner.class)
public class BalanceHelperTest {
    @Before
    public void setUp() {
        MoneyTestSupport.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void chargesTakeAtMostWhatIsLeftAndOverallIsUsedPlusLeft() {
        assertFalse(BalanceHelper.isInitialized());
        BalanceHelper balance = BalanceHelper.getInstance(RuntimeEnvironment.getApplication());
        balance.setBalance(0L);
        assertTrue(BalanceHelper.isInitialized());

        // 300000 added, 120000 deducted: 180000 left, 120000 used, 300000 overall.
        balance.addBalance(300_000L);
        balance.deductBalance(120_000L);
        assertEquals(180_000L, balance.getBalance());
        assertEquals(120_000L, balance.getUsedDuration());
        assertEquals(300_000L, balance.getOverallDuration());

        balance.deduct(-1L); // an unreadable duration charges nothing
        balance.addBalance(-5L);
        // The negative charge and negative top-up change nothing; deducting 500000 with 180000
        // left takes only 180000, so used becomes 300000 and left 0.
        balance.deduct(500_000L); // more than is left
        assertEquals(0L, balance.getAvailableDuration());
        assertEquals(300_000L, balance.getUsedDuration());
        assertEquals(300_000L, balance.getOverallDuration());

        // setBalance replaces what is left without touching used: 300000 used + 60000 left gives
        // 360000 overall.
        balance.setBalance(60_000L);
        assertEquals(360_000L, balance.getOverallDuration());
        assertEquals(60_000L, balance.getBalance());
    }
}
