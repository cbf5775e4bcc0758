/*
 * Wraps another ThreadFactory, or the JDK default one when none is given, and adjusts each thread
 * it creates. It can set a numbered name, an uncaught-exception handler, a priority and the daemon
 * flag, each only when configured. Settings come from the nested Builder, whose public setters
 * cover only the daemon flag and the name pattern. The delegate, handler and priority therefore
 * stay null there, and the default factory is used. build copies the settings into a new factory
 * and then resets the Builder, so a second build starts from empty settings.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class NamedThreadFactory implements ThreadFactory {

    private final ThreadFactory delegate;//设置一个指定的threadFactory
    /**
     * Counts per factory and starts at 0, so the first named thread gets number 1.
     */
    private final AtomicLong threadCount;//通过原子类AtomicLong可以线程安全的增加线程号
    private final Thread.UncaughtExceptionHandler uncaughtExceptionHandler;//未捕获异常的处理器
    /**
     * A null here, and likewise for daemon, leaves the delegate's own value unchanged.
     */
    private final Integer priority;//优先级
    private final String namePattern;//线程名格式
    private final Boolean daemon;//是否为守护线程

    private void configureThread(Thread t) {
        if (this.getNamePattern() != null) {
            // incrementAndGet gives every thread a unique number even under concurrent creation;
            // the pattern "worker-%d" yields "worker-1", then "worker-2".
            Long count = this.threadCount.incrementAndGet();
            t.setName(String.format(this.getNamePattern(), new Object[]{count}));
        }

        if (this.getUncaughtExceptionHandler() != null) {
            t.setUncaughtExceptionHandler(this.getUncaughtExceptionHandler());
        }

        if (this.getPriority() != null) {
            t.setPriority(this.getPriority().intValue());
        }

        if (this.getDaemon() != null) {
            t.setDaemon(this.getDaemon().booleanValue());
        }

    }

    public final Boolean getDaemon() {
        return this.daemon;
    }

    public final String getNamePattern() {
        return this.namePattern;
    }

    public final Integer getPriority() {
        return this.priority;
    }

    public final Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return this.uncaughtExceptionHandler;
    }

    public final ThreadFactory getDelegate() {
        return this.delegate;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The delegate builds the thread, and the settings then override what it chose.
        Thread t = this.getDelegate().newThread(r);
        this.configureThread(t);
        return t;
    }

    private NamedThreadFactory(Builder builder) {
        if (builder.threadFactory == null) {
            this.delegate = Executors.defaultThreadFactory();
        } else {
            this.delegate = builder.threadFactory;
        }

        this.namePattern = builder.namePattern;
        this.priority = builder.priority;
        this.daemon = builder.daemon;
        this.uncaughtExceptionHandler = builder.uncaughtExceptionHandler;
        this.threadCount = new AtomicLong();
    }

    //采用内部类Builder构建NamedThreadFactory
    public static class Builder {
        private ThreadFactory threadFactory;
        private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
        private String namePattern;
        private Integer priority;
        private Boolean daemon;

        public NamedThreadFactory build() {
            NamedThreadFactory factory = new NamedThreadFactory(this);
            // The factory has already copied the fields, so clearing them does not affect it.
            this.reset();
            return factory;
        }

        public NamedThreadFactory.Builder setDaemon(boolean daemon) {
            this.daemon = daemon;
            return this;
        }

        public NamedThreadFactory.Builder setNamePattern(String namePattern) {
            this.namePattern = namePattern;
            return this;
        }

        public void reset() {
            this.threadFactory = null;
            this.uncaughtExceptionHandler = null;
            this.namePattern = null;
            this.priority = null;
            this.daemon = null;
        }
    }
}
