/*
 * Runs ad load requests with a capped number in flight. submit queues tasks and launches as many
 * as there are free permits, each on the cached pool, either at once or after a staggered delay
 * from the scheduler. Each task's first result goes through ChainedCallback, which forwards it,
 * returns the permit and calls drain to launch more queued tasks. The first success sets stopped
 * and shuts everything down, so later submits and drains do nothing. drain reads the callback that
 * submit stores, so submit must come first.
 */
package com.adsdk.core;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskDispatcher {
    /**
     * The semaphore is fair, so waiting threads get permits in order. dispatchOne takes a permit,
     * and the task's ChainedCallback gives it back on its first result; it is also returned at
     * once when the queue turns out empty.
     */
    public final Semaphore permits;
    /**
     * The queue is concurrent because submit adds to it while drain polls it from whichever thread
     * reports a result.
     */
    public final Queue<AdTask> pending = new ConcurrentLinkedQueue();
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final ExecutorService workers = Executors.newCachedThreadPool();
    public final AtomicInteger activeCount = new AtomicInteger();
    public final ScheduledExecutorService delayer = Executors.newSingleThreadScheduledExecutor();
    public TaskCallback callback;
    public final long delayStepMillis = 200;
    /**
     * This is the launch index within a batch and sets each delay: 0 starts now, and n waits n ×
     * 200 ms.
     */
    public final AtomicInteger launchCount = new AtomicInteger(0);

    public TaskDispatcher(int permitCount) {
        this.permits = new Semaphore(permitCount, true);
    }

    public static class AdTask {
        public final BaseAdRequest layer;

        public AdTask(BaseAdRequest layer) {
            this.layer = layer;
        }

        /**
         * Reports through the callback as loadAd's listener does, or as a failure if loadAd
         * throws.
         */
        public void execute(TaskCallback callback) {
            AdLog.logDebug("Task run " + this.layer);
            try {
                this.layer.loadAd(new BaseAdRequest.AdLoadListener() {

                    @Override
                    public void onAdLoaded(BaseAdRequest layer) {
                        AdLog.logDebug("Task onAdLoaded " + layer.getAdUnitId() + " run Layers " + layer.getCreativeId());
                        callback.onLoaded(layer);
                    }

                    @Override
                    public void onAdLoadFailed(BaseAdRequest layer, String errorMessage) {
                        AdLog.logDebug("Task onAdLoadFailed " + layer.getAdUnitId() + " Layers " + layer.getCreativeId());
                        callback.onFailed(layer, errorMessage);
                    }
                });
            } catch (Throwable e){
                // When loadAd throws, the task is reported as failed, so its permit is released.
                AdLog.logDebug(e.getMessage());
                callback.onFailed(this.layer, e.getMessage());
            }
        }
    }

    public interface TaskCallback {
        void onFailed(BaseAdRequest baseAdRequest, String errorMessage);

        void onLoaded(BaseAdRequest baseAdRequest);
    }

    /**
     * Resetting launchCount makes this batch start without delay. For example, 3 free permits and
     * 5 tasks launch three tasks at 0, 200 and 400 ms and leave two queued.
     */
    public void submit(List<AdTask> tasks, TaskCallback callback) {
        this.callback = callback;
        if (!this.stopped.get() && tasks != null && !tasks.isEmpty()) {
            this.pending.addAll(tasks);
            this.launchCount.set(0);
            dispatchAll(callback);
        }
    }

    public final boolean dispatchOne(TaskCallback listener) {
        if (this.stopped.get() || this.pending.isEmpty()) {
            return false;
        }
        try {
            // Blocks until a permit is free; on interrupt, dispatching stops and the thread's
            // interrupt flag is set again.
            this.permits.acquire();
            this.activeCount.incrementAndGet();
            AdTask task = this.pending.poll();
            // Another thread can empty the queue between the isEmpty check and poll, so the permit
            // and the count are handed back.
            if (task == null) {
                this.permits.release();
                this.activeCount.decrementAndGet();
                return false;
            }
            final int currentCount = this.launchCount.getAndIncrement();

            // Each launch after the first is staggered by a further step.
            final long delay = currentCount >= 1 ? currentCount * this.delayStepMillis : 0;
            AdLog.logDebug("currentCount : " + currentCount + ", delay : " + delay);
            final Runnable bodyRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        task.execute(new ChainedCallback(listener, TaskDispatcher.this::drain));
                    } finally {
                        // activeCount drops when execute returns or throws, which is not tied to
                        // when the permit is released.
                        activeCount.decrementAndGet();
                    }
                }
            };
            if (delay > 0) {
                this.delayer.schedule(new Runnable() {
                    @Override
                    public final void run() {
                        workers.execute(bodyRunnable);
                    }
                }, delay, TimeUnit.MILLISECONDS);
            } else {
                this.workers.execute(bodyRunnable);
            }
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public final void dispatchAll(TaskCallback listener) {
        // The bound is read once, and the loop also ends at the first dispatchOne that returns
        // false.
        int bound = this.permits.availablePermits();
        for (int i = 0; i < bound && dispatchOne(listener); i++) {
        }
    }

    /**
     * This is synchronized so that two results arriving together do not both reset launchCount and
     * interleave their launches.
     */
    public final synchronized void drain() {
        if (!this.stopped.get()) {
            int bound = Math.min(this.permits.availablePermits(), this.pending.size());
            // Starting at bound - 1 staggers refills: with 1 free slot the delay is 0, and with 2
            // the delays are 200 and 400 ms. An empty queue gives -1, and the loop does not run.
            this.launchCount.set(bound - 1);
            for (int i = 0; i < bound && dispatchOne(this.callback); i++) {
            }
        }
    }

    /**
     * Clears queued tasks, interrupts running workers, cancels delayed launches and leaves the
     * semaphore with no free permits.
     */
    public final void shutdown() {
        this.pending.clear();
        this.workers.shutdownNow();
        this.launchCount.set(0);
        this.delayer.shutdownNow();
        this.permits.drainPermits();
    }

    // Forwards results; the first success stops all further dispatching.
    public class ChainedCallback implements TaskCallback {
        public final TaskCallback callback;
        public final AtomicBoolean finished;
        public final Runnable onDone;

        public ChainedCallback(TaskCallback callback, Runnable onDone) {
            this.finished = new AtomicBoolean();
            this.callback = callback;
            this.onDone = onDone;
        }

        @Override
        public void onLoaded(BaseAdRequest layer) {
            callback.onLoaded(layer);
            // Only the first report of a task returns its permit and triggers drain, so a repeated
            // report cannot release twice.
            if (this.finished.compareAndSet(false, true)) {
                // Only the success that flips stopped performs the shutdown; the following drain
                // returns at once because stopped is set.
                if (TaskDispatcher.this.stopped.compareAndSet(false, true)) {
                    TaskDispatcher.this.shutdown();
                }
                TaskDispatcher.this.permits.release();
                this.onDone.run();
            }
        }

        @Override
        public void onFailed(BaseAdRequest layer, String errorMessage) {
            // This forwards a fixed message in place of the task's own errorMessage.
            this.callback.onFailed(layer, "All tasks failed");
            if (this.finished.compareAndSet(false, true)) {
                // A failure frees a slot and drains, so the next queued task takes its place.
                TaskDispatcher.this.permits.release();
                this.onDone.run();
            }
        }
    }
}
