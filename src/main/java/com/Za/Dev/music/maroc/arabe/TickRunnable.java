/*
 * One tick of ProgressTicker2: it runs the ticker's task, then re-posts itself after interval ms.
 */
package com.Za.Dev.music.maroc.arabe;

final class TickRunnable implements Runnable
{
    final ProgressTicker2 ticker;

    TickRunnable(ProgressTicker2 ticker)
    {
        this.ticker = ticker;
    }

    @Override
    public void run()
    {
        // With no task the chain ends here and nothing is re-posted.
        if(ticker.task != null)
        {
            ticker.task.run();
            ticker.handler.postDelayed(ticker.tickRunnable, ticker.interval);
        }
    }
}
