/*
 * Background thread that waits for its owner's deadline, runs the owner's task once, then restarts
 * the timer and detaches itself from the owner. The thread starts itself in the constructor. close
 * sets the closed flag, resets the timer to wake the waiting loop, then joins. A watchdog that
 * finds itself closed returns without running the task.
 */
package com.facebook.ads.redexgen.core;

import android.annotation.SuppressLint;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class WatchdogThread extends Thread implements Closeable {
    public static String[] stringTable;
    public boolean closed;
    public final TimeoutRunner owner;

    public static void initStringTable() {
        stringTable = new String[]{"", "", "", "", "", "", "", ""};
    }

    static {
        initStringTable();
    }

    public WatchdogThread(TimeoutRunner owner) {
        this.closed = false;
        this.owner = owner;
        // Starting here means every new instance is already running when the constructor returns.
        start();
    }

    @Override
    @SuppressLint({"CatchGeneralException"})
    public final void run() {
        if (CrashGuard.isDisabled(this)) {
            return;
        }
        try {
            try {
                boolean z;
                boolean isDeadline;
                do {
                    TimeoutRunner.timerOf(this.owner).await();
                    // Locks the owner before this, the same order as the finally block. closed and
                    // expiry are read together, so a close cannot land between the two reads.
                    synchronized (this.owner) {
                        synchronized (this) {
                            z = this.closed;
                            isDeadline = TimeoutRunner.timerOf(this.owner).isExpired();
                        }
                    }
                    if (z) {
                        return;
                    }
                } while (!isDeadline);
                TimeoutRunner.getTask(this.owner).run();
            } catch (Exception e) {
                // Failures of the wait or the task are ignored; the timer is still restarted below.
            } finally {
                // Also runs on the early return for closed, so the timer is always restarted and
                // the owner's thread field cleared.
                synchronized (this.owner) {
                    TimeoutRunner.timerOf(this.owner).restart();
                    TimeoutRunner.setThread(this.owner, null);
                }
            }
        } catch (Throwable e) {
            if (stringTable[4].charAt(3) != stringTable[1].charAt(3)) {
                throw new RuntimeException();
            }
            stringTable[4] = "";
            stringTable[1] = "";
            // Throwables that escape the inner handling are passed to CrashGuard together with
            // this thread.
            CrashGuard.handleThrowable(e, this);
        }
    }

    public final void wake() {
        synchronized (this) {
            TimeoutRunner.timerOf(this.owner).reset();
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        synchronized (this) {
            this.closed = true;
            // Resetting notifies waiters on the timer, which ends await so the loop sees closed.
            TimeoutRunner.timerOf(this.owner).reset();
        }
        try {
            join();
        } catch (InterruptedException e) {
            // close may only throw IOException, so an interrupted join is rethrown as
            // InterruptedIOException.
            InterruptedIOException interruptedIOException = new InterruptedIOException();
            throw interruptedIOException;
        }
    }
}
