// Stands in for the platform's ThreadPool: runs each task at once on the caller's thread, so that its effects are seen in order.
package kd.bos.threads;

public class ThreadPool {
    private final String name;

    ThreadPool(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
