/*
 * Runs a task on a WatchdogThread once a DeadlineTimer expires, creating that thread lazily and
 * keeping at most one at a time. The constructor resets the timer, so it counts as expired at
 * once. wakeUp resets it again and starts a watchdog if none exists, and that watchdog then runs
 * the task almost immediately. After each run the watchdog restarts the timer one timeout ahead
 * and clears the thread field through setThread, so a later wakeUp or checkExpired creates a new
 * one.
 */
package com.facebook.ads.redexgen.core;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

public final class TimeoutRunner implements Closeable {
    public boolean closed;
    @Nullable
    public WatchdogThread thread;
    public final DeadlineTimer timer;
    public final Runnable task;

    public TimeoutRunner(long timeout, Runnable task) {
        this.timer = new DeadlineTimer(timeout);
        this.timer.reset();
        this.task = task;
        this.closed = false;
    }

    public final DeadlineTimer getTimer() {
        return this.timer;
    }

    public final synchronized void wakeUp() {
        if (this.closed) {
            return;
        }
        if (this.thread == null) {
            this.thread = new WatchdogThread(this);
        }
        this.thread.wake();
    }

    public final void checkExpired() {
        synchronized (this) {
            boolean timedOut = this.timer.isExpired();
            if (timedOut && !this.closed) {
                startThread();
            }
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        WatchdogThread toClose;
        synchronized (this) {
            this.closed = true;
            // The thread is read under the lock but closed outside it. WatchdogThread.close joins,
            // and the watchdog's finally block needs this lock, so joining while holding it would
            // block both threads.
            toClose = this.thread;
        }
        if (toClose != null) {
            toClose.close();
        }
    }

    private final synchronized void startThread() {
        // Does nothing when a watchdog already exists or the runner is closed.
        if (this.thread == null && !this.closed) {
            this.thread = new WatchdogThread(this);
        }
    }

    public static DeadlineTimer timerOf(TimeoutRunner timeoutRunner) {
        return timeoutRunner.timer;
    }

    public static WatchdogThread setThread(TimeoutRunner timeoutRunner, WatchdogThread watchdogThread) {
        timeoutRunner.thread = watchdogThread;
        return watchdogThread;
    }

    public static Runnable getTask(TimeoutRunner timeoutRunner) {
        return timeoutRunner.task;
    }
}
