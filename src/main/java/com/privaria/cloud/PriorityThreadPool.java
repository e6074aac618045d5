/*
 * Runs tasks on a pool whose waiting tasks are ordered first by priority and then by submission
 * order. putRunnable wraps a task in a PriorityRunnable, execute stamps it with a rising sequence
 * number, and the PriorityBlockingQueue sorts waiting tasks with the FIFO or LIFO comparator. The
 * shared instance, created lazily by inst() or initialize(), uses LIFO, so among waiting tasks of
 * equal priority the newest runs first.
 */
package com.privaria.cloud;

import android.content.Context;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityThreadPool extends ThreadPoolExecutor {
    private static final int CORE_POOL_SIZE = 5;
    /**
     * A lower ordinal goes first (HIGH 0, NORMAL 1, LOW 2), and within one priority the smaller,
     * older sequence goes first. Tasks that are not PriorityRunnable compare as equal, so tasks
     * passed through submit(), which wraps them in a FutureTask, get no ordering.
     */
    private static final Comparator<Runnable> FIFO = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable r1, Runnable r2) {
            if (!(r1 instanceof PriorityRunnable) || !(r2 instanceof PriorityRunnable)) {
                return 0;
            }
            PriorityRunnable pr1 = (PriorityRunnable) r1;
            PriorityRunnable pr2 = (PriorityRunnable) r2;
            int priorityDifference = pr1.priority.ordinal() - pr2.priority.ordinal();
            if (priorityDifference == 0) {
                return (int) (pr1.sequence - pr2.sequence);
            }
            return priorityDifference;
        }
    };
    /**
     * The priority rule is the same, but within one priority the larger sequence wins: compare(seq
     * 3, seq 7) returns 7 - 3 = 4, so the task stamped 7 sorts first.
     */
    private static final Comparator<Runnable> LIFO = new Comparator<Runnable>() {
        @Override
        public int compare(Runnable r1, Runnable r2) {
            if (!(r1 instanceof PriorityRunnable) || !(r2 instanceof PriorityRunnable)) {
                return 0;
            }
            PriorityRunnable pr1 = (PriorityRunnable) r1;
            PriorityRunnable pr2 = (PriorityRunnable) r2;
            int priorityDifference = pr1.priority.ordinal() - pr2.priority.ordinal();
            if (priorityDifference == 0) {
                return (int) (pr2.sequence - pr1.sequence);
            }
            return priorityDifference;
        }
    };
    /**
     * The queue is an unbounded PriorityBlockingQueue, where 256 is only its starting capacity.
     * Its offers never fail, so ThreadPoolExecutor never adds threads beyond the core size.
     */
    private static final int MAXIMUM_POOL_SIZE = 256;
    private static final AtomicLong SEQ_SEED = new AtomicLong(0);
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "PriorityThreadPool #" + this.mCount.getAndIncrement());
        }
    };
    private static Context sContext;
    private static PriorityThreadPool sInst;

    public PriorityThreadPool(int corePoolSize, boolean isFifo) {
        // Until corePoolSize threads exist, ThreadPoolExecutor gives each new task straight to a
        // new thread and skips the queue, so priority order only affects tasks that wait.
        super(corePoolSize, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, new PriorityBlockingQueue(MAXIMUM_POOL_SIZE, isFifo ? FIFO : LIFO), sThreadFactory);
    }

    public PriorityThreadPool(boolean isFifo) {
        this(CORE_POOL_SIZE, isFifo);
    }

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    /**
     * The first pool is kept; later calls only replace the stored context.
     */
    public static synchronized void initialize(Context context) {
        sContext = context;
        if (sInst == null) {
            sInst = new PriorityThreadPool(false);
        }
    }

    public static synchronized PriorityThreadPool inst() {
        if (sInst == null) {
            // The pool is built on first use even if initialize was never called, and sContext
            // then stays null.
            initialize(sContext);
        }
        return sInst;
    }

    @Override
    public void execute(Runnable runnable) {
        if (runnable instanceof PriorityRunnable) {
            ((PriorityRunnable) runnable).sequence = SEQ_SEED.getAndIncrement();
        }
        super.execute(runnable);
    }

    public boolean isBusy() {
        // This is true when at least core-size tasks are running, the point at which new tasks are
        // queued rather than started.
        return getActiveCount() >= getCorePoolSize();
    }

    public void putRunnable(Priority priority, Runnable runnable) {
        execute(new PriorityRunnable(priority, runnable));
    }

    public enum Priority {
        HIGH,
        NORMAL,
        LOW
    }

    static class PriorityRunnable implements Runnable {
        /**
         * It stays 0 until execute stamps it.
         */
        long sequence;
        public final Priority priority;
        private final Runnable runnable;

        public PriorityRunnable(Priority priority, Runnable runnable) {
            // A null priority becomes NORMAL, so the comparators never read a null.
            if (priority == null) {
                priority = Priority.NORMAL;
            }
            this.priority = priority;
            this.runnable = runnable;
        }

        @Override
        public final void run() {
            this.runnable.run();
        }
    }
}
