package unnamed;

/**
 * Only the type of TimerRunnable's unused parameter; nothing creates a TimerRunnable.
 */
interface Scheduler {
}
