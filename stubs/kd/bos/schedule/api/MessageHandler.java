// Stand-in for the host scheduler's task message handler.
package kd.bos.schedule.api;

public interface MessageHandler {
}
