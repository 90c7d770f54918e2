// Stand-in for the host scheduler's task registry: the host registers each task with its job and schedule.
package kd.bos.servicehelper.schedule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.TaskInfo;

public class ScheduleServiceHelper {
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();

    public static void register(String taskId, String jobId, String scheduleId) {
        TASKS.put(taskId, new TaskInfo(jobId, scheduleId));
    }

    public static TaskInfo queryTask(String taskId) {
        return TASKS.get(taskId);
    }
}
