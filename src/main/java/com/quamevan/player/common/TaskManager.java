package com.quamevan.player.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on its own worker threads and cancels them by the id execute() gave (ids are
 * positive). getInstance shares one manager per name; new TaskManager() is a private one with a
 * single worker.
 */
public class TaskManager {
    private static final Map<String, TaskManager> NAMED = new HashMap<>();
    private final ExecutorService executor;
    private final Map<Integer, Future<?>> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    public TaskManager() {
        this(1);
    }

    private TaskManager(int threads) {
        executor = Executors.newFixedThreadPool(Math.max(1, threads), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "TaskManager");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * The manager shared under this name, made with the given number of workers on first use.
     */
    public static synchronized TaskManager getInstance(String name, int threads) {
        TaskManager manager = NAMED.get(name);
        if (manager == null) {
            manager = new TaskManager(threads);
            NAMED.put(name, manager);
        }
        return manager;
    }

    public int execute(final Runnable task) {
        final int id = lastId.incrementAndGet();
        FutureTask<Void> future = new FutureTask<Void>(task, null) {
            @Override
            protected void done() {
                tasks.remove(id);
            }
        };
        tasks.put(id, future);
        executor.execute(future);
        return id;
    }

    /**
     * Stops the task if it has not finished: a waiting one never runs, a running one is
     * interrupted.
     */
    public void cancel(int id) {
        Future<?> future = tasks.remove(id);
        if (future != null) {
            future.cancel(true);
        }
    }
}
