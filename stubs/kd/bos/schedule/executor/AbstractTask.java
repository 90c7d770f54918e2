// Stand-in for the host scheduler's task base: the scheduler sets taskId before it calls execute.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.MessageHandler;

public abstract class AbstractTask {
    protected String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public MessageHandler getMessageHandle() {
        return null;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
