// Stand-in for the host scheduler's shard parameter.
package kd.bos.schedule.api;

public class ShardingParam {
    private final String value;

    public ShardingParam(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
