/*
 * Lazily created singleton that configures and owns one CountDownHelper through chained setters.
 */
package com.dorvavel.Utils;

/**
 * 计时器管理
 */
public class CountdownManager {

    public static CountdownManager instance;

    private CountDownHelper timer;

    private long millisInFuture = 0;

    private long tickInterval;

    private TickListener tickListener;

    private FinishCallback finishCallback;

    public static synchronized CountdownManager getInstance(){
        if (instance == null)
            instance = new CountdownManager();
        return instance;
    }



    public CountdownManager setMillisInFuture(long milliseconds) {
        millisInFuture = milliseconds;
        return this;
    }

    public CountdownManager setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
        return this;
    }

    /**
     * Cancels any previous timer first, so at most one runs; setters called later take effect only
     * on the next build.
     */
    public void build(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (tickInterval <= 0) {
            // With no interval set, a 60000 ms countdown gets a 61000 ms interval, longer than the
            // countdown itself.
            tickInterval = millisInFuture + 1000;
        }
        timer = new CountDownHelper(millisInFuture, tickInterval);
        timer.setTickListener(tickListener);
        timer.setFinishListener(finishCallback);
    }

    public void start(){
        // start reuses an existing timer rather than rebuilding it.
        if (timer == null)
            build();
        timer.start();
    }
}
