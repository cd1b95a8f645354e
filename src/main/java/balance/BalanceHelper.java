package balance;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The minutes allowance of free users, in milliseconds, kept in preferences: what was granted in
 * all (overall), what saves used, and what is left (the balance). overall = used + balance always;
 * a charge takes at most what is left.
 */
public class BalanceHelper {
    private static final String PREFS = "minutes_balance";
    private static final String KEY_BALANCE = "balance_ms";
    private static final String KEY_OVERALL = "overall_ms";
    private static final String KEY_USED = "used_ms";
    private static BalanceHelper instance;

    private final SharedPreferences prefs;

    private BalanceHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized BalanceHelper getInstance(Context context) {
        if (instance == null) instance = new BalanceHelper(context);
        return instance;
    }

    /** True once a balance has been stored (through this process's helper). */
    public static synchronized boolean isInitialized() {
        return instance != null && instance.prefs.contains(KEY_BALANCE);
    }

    public synchronized long getBalance() {
        return prefs.getLong(KEY_BALANCE, 0L);
    }

    /** Sets what is left; the overall allowance follows so that it stays used + balance. */
    public synchronized void setBalance(long ms) {
        long balance = Math.max(0L, ms);
        store(getUsedDuration() + balance, getUsedDuration(), balance);
    }

    public synchronized void addBalance(long ms) {
        if (ms <= 0) return;
        store(getOverallDuration() + ms, getUsedDuration(), getBalance() + ms);
    }

    /** Charges a save; an unknown (negative) duration charges nothing. */
    public synchronized void deductBalance(long ms) {
        if (ms <= 0) return;
        long charged = Math.min(ms, getBalance());
        store(getOverallDuration(), getUsedDuration() + charged, getBalance() - charged);
    }

    public void deduct(long ms) {
        deductBalance(ms);
    }

    public synchronized long getOverallDuration() {
        return prefs.getLong(KEY_OVERALL, 0L);
    }

    public synchronized long getUsedDuration() {
        return prefs.getLong(KEY_USED, 0L);
    }

    public long getAvailableDuration() {
        return getBalance();
    }

    private void store(long overall, long used, long balance) {
        prefs.edit().putLong(KEY_OVERALL, overall).putLong(KEY_USED, used).putLong(KEY_BALANCE, balance).apply();
    }
}
