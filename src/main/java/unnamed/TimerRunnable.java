/*
 * Wraps a Runnable as a TimerTask, so each timer firing runs that task.
 */
package unnamed;

import java.util.TimerTask;

final class TimerRunnable extends TimerTask
{
    private Runnable task;

    TimerRunnable(Scheduler scheduler, Runnable task) {
        this.task = task;
    }

    public final void run() {
        this.task.run();
    }
}
