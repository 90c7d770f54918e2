// Stand-in for the host scheduler's mark of a task that can be stopped.
package kd.bos.schedule.api;

public interface StopTask {
}
