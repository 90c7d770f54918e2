// Stand-in for the host scheduler's sharded task: run once per shard value.
package kd.bos.schedule.api;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public interface ShardingTask {
    void execute(RequestContext requestContext, Map<String, Object> map, ShardingParam shardingParam) throws KDException;
}
