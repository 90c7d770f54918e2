// Stand-in for the host platform's thread pools.
package kd.bos.threads;

public class ThreadPools {
    public static ThreadPool newFixedThreadPool(String poolName, int size, String appName) {
        return new ThreadPool(poolName, size);
    }
}
