// Stand-in for the host scheduler's manager: keeps which jobs and schedules were disabled.
package kd.bos.schedule.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleManager {
    private static final Set<String> DISABLED = ConcurrentHashMap.newKeySet();

    public void disableJob(String jobId) {
        DISABLED.add(jobId);
    }

    public void disableSchedule(String scheduleId) {
        DISABLED.add(scheduleId);
    }

    public static boolean isDisabled(String jobOrScheduleId) {
        return DISABLED.contains(jobOrScheduleId);
    }
}
