/*
 * Forwards CountDownTimer's tick and finish events to optional listeners, passing the remaining
 * milliseconds on each tick and skipping any listener that is still null; listeners set after the
 * timer starts miss the events already fired.
 */
package com.dorvavel.Utils;

import android.os.CountDownTimer;

final class CountDownHelper extends CountDownTimer {

    private FinishCallback finishListener;
    private TickListener tickListener;

    public CountDownHelper(long millisInFuture, long countDownInternval) {
        super(millisInFuture, countDownInternval);
    }

    final void setFinishListener(FinishCallback finishListener) {
        this.finishListener = finishListener;
    }

    final void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    @Override
    public final void onFinish() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (tickListener != null) {
            tickListener.onTick(millisUntilFinished);
        }
    }
}
