/*
 * A process-wide singleton that holds two fixed executors sized from the processor count. addTask
 * uses the larger one, with three threads per processor, for I/O work, and addWorkTask uses the
 * smaller one, with two per processor, for computation.
 */
package cn.welverex.lzm.connector.address.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private ExecutorService service;
    private ExecutorService workExecutor;
    private static final ThreadPool manager = new ThreadPool();

    private ThreadPool() {
        int cpuNum = Runtime.getRuntime().availableProcessors();
        //io 型
        service = Executors.newFixedThreadPool(cpuNum * 3);
        //计算型
        workExecutor = Executors.newFixedThreadPool(cpuNum * 2);
    }

    public static ThreadPool getInstance() {
        return manager;
    }

    public void addTask(Runnable runnable) {
        service.execute(runnable);

    }

    public void addWorkTask(Runnable runnable) {
        workExecutor.execute(runnable);
    }
}
