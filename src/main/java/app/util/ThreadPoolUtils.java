/*
 * Three executors sit in holder classes that are created on first use. execute sends a task to a
 * general pool and starts a plain thread if the pool rejects it. executeBatch wraps each
 * BackgroundTask in a BatchTask and runs it on a 20-thread pool, or on a single-thread executor if
 * that pool rejects it. Results are delivered on the UI thread in list order. The BatchTasks share
 * one lock, one counter and one Condition per index, and each waits until the counter equals its
 * index before delivering and signalling the next task.
 */
package app.util;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadPoolUtils {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int maxCorePoolSize = 4;
    /**
     * For example, 8 CPUs give max(2, min(7, 4)) = 4 core threads and 17 maximum threads. 2 CPUs
     * give 2 core threads and 5 maximum threads.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, maxCorePoolSize));
    private static final int maxPoolSize = cpuCount * 2 + 1;
    /**
     * The executor adds threads beyond the core count only once these 128 slots are full, and
     * rejects tasks when both the queue and the maximum thread count are used up.
     */
    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(128);

    public static void execute(Runnable task) {
        try {
            ExecutorHolder.executor.execute(task);
        } catch (RejectedExecutionException rejectedExecutionException) {
            LogUtils.error("ThreadPoolUtils", "ThreadPoolUtils rejectedExecutionException, " + rejectedExecutionException.toString());
            // The fallback thread is not pooled or bounded.
            new Thread(task).start();
        }
    }

    /**
     * Every task is submitted at once, so compute calls run in any order while deliveries follow
     * list order. The activity is held only weakly.
     */
    public static void executeBatch(ArrayList<BackgroundTask> tasks, Activity activity) {
        for (BatchRunner.BatchTask batchTask : (new BatchRunner(tasks, activity)).getTasks()) {
            try {
                PicExecutorHolder.executor.execute(batchTask);
            } catch (RejectedExecutionException rejectedExecutionException) {
                LogUtils.errorWithThrowable("ThreadPoolUtils", "ThreadPoolUtils rejectedExecutionException, ", rejectedExecutionException);
                // The fallback runs one task at a time, and a task waiting for its turn holds that
                // thread for up to 8 seconds per wait.
                ExceptionExecutorHolder.executor.execute(batchTask);
            }
        }
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * onStart and deliver are posted to the UI thread, and compute runs on a pool thread. deliver
     * receives null when compute throws.
     */
    public static abstract class BackgroundTask<T> {
        protected void onStart() {
        }

        protected abstract T compute();

        protected abstract void deliver(T result);
    }

    private static class PicExecutorHolder {
        private static final Executor executor;

        static {
            // The pool has a fixed 20 daemon threads, and core timeout lets them end after 10
            // seconds idle.
            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
            ThreadFactory threadFactory = (new NamedThreadFactory.Builder())
                    .setNamePattern("notes_pic_td#%d").setDaemon(true)
                    .build();
            ThreadPoolExecutor threadPoolExecutor =
                    new ThreadPoolExecutor(20, 20, 10L, TimeUnit.SECONDS, workQueue, threadFactory);
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            executor = threadPoolExecutor;
            LogUtils.debug("ThreadPoolUtils", "THREAD_POOL_EXECUTOR_FOR_PIC init");
        }
    }

    private static class ExceptionExecutorHolder {
        private static final Executor executor =
                Executors.newSingleThreadExecutor(
                        (new NamedThreadFactory.Builder())
                                .setNamePattern("exception_td#%d")
                                .setDaemon(false)
                                .build());
    }

    private static class ExecutorHolder {
        private static Executor executor;

        static {
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                    30L, TimeUnit.SECONDS, taskQueue);
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            executor = threadPoolExecutor;
            LogUtils.debug("ThreadPoolUtils", "THREAD_POOL_EXECUTOR init");
        }
    }

    private static class BatchRunner {
        private ArrayList<BatchRunner.BatchTask> tasks = new ArrayList<>();

        /**
         * Each Condition comes from the same lock. The counter starts at 0, so task 0 delivers
         * first.
         */
        BatchRunner(ArrayList<BackgroundTask> tasks, Activity activity) {
            AtomicInteger counter = new AtomicInteger(0);
            ReentrantLock lock = new ReentrantLock();
            ArrayList<Condition> conditions = new ArrayList<>();
            int count = tasks.size();

            for (int i = 0; i < count; ++i) {
                BackgroundTask task = tasks.get(i);
                conditions.add(lock.newCondition());
                this.tasks.add(
                        new BatchTask(task, activity, lock, conditions, i, counter));
            }

        }

        public ArrayList<BatchRunner.BatchTask> getTasks() {
            return this.tasks;
        }

        public static class BatchTask implements Runnable {
            private ThreadPoolUtils.BackgroundTask task;
            private WeakReference<Activity> activityRef;
            private Handler handler;
            private final Lock lock;
            private ArrayList<Condition> conditions;
            private int index;
            private AtomicInteger counter;

            BatchTask(final ThreadPoolUtils.BackgroundTask task, Activity activity, Lock lock, ArrayList<Condition> conditions, int index, AtomicInteger counter) {
                this.task = task;
                this.activityRef = new WeakReference<>(activity);
                this.lock = lock;
                this.index = index;
                this.conditions = conditions;
                this.counter = counter;
            }

            /**
             * If the activity has been collected and no handler is set, the runnable is dropped,
             * so onStart or deliver may never run.
             */
            private void postToUi(Runnable runnable) {
                Activity act = this.activityRef == null ? null : this.activityRef.get();
                if (act != null) {
                    act.runOnUiThread(runnable);
                } else if (this.handler != null) {
                    this.handler.post(runnable);
                }

            }

            public void run() {
                // onStart is posted without waiting, so it may run after compute has already
                // begun.
                this.postToUi(new Runnable() {
                    public void run() {
                        if (BatchTask.this.task != null) {
                            BatchTask.this.task.onStart();
                        }

                    }
                });
                Object value = null;
                if (this.task != null) {
                    try {
                        value = this.task.compute();
                    } catch (Exception exception) {
                        LogUtils.errorWithThrowable("ThreadPoolUtils", "<run>", exception);
                    }
                }

                try {
                    this.lock.lock();

                    // results are delivered in task order
                    while (this.index != this.counter.intValue()) {
                        LogUtils.debug("ThreadPoolUtils", "waitCurrent " + this.index);
                        // The counter is read and changed only while the lock is held, so a signal
                        // cannot be missed, and the loop re-checks the counter after each wake. A
                        // timeout breaks out, so a stalled earlier task makes this one deliver out
                        // of order instead of waiting forever. For example, if task 2 finishes
                        // first, it waits on condition 2 until task 1 raises the counter to 2 and
                        // signals it.
                        if (!this.conditions.get(this.index).await(8L, TimeUnit.SECONDS)) {
                            break;
                        }
                    }

                    final Object result = value;
                    this.postToUi(new Runnable() {
                        public void run() {
                            if (BatchTask.this.task != null) {
                                BatchTask.this.task.deliver(result);
                            }

                        }
                    });
                    // The counter rises even after a timeout, so it counts deliveries rather than
                    // matching a particular index.
                    int count = this.counter.incrementAndGet();
                    // The last task has no successor to wake.
                    if (count < this.conditions.size()) {
                        this.conditions.get(count).signal();
                        LogUtils.debug("ThreadPoolUtils", "notifyNext " + count + ", c=" + this.index);
                    }
                } catch (Exception EXCEPTION) {
                    LogUtils.errorWithThrowable("ThreadPoolUtils", "lock catch exception ", EXCEPTION);
                } finally {
                    this.lock.unlock();
                }

            }
        }
    }
}
