// Stands in for the platform's ThreadPools: creates the named thread pools.
package kd.bos.threads;

public final class ThreadPools {
    private ThreadPools() {
    }

    public static ThreadPool newCachedThreadPool(String name) {
        return new ThreadPool(name);
    }
}
