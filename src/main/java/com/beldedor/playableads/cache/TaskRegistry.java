/*
 * Keeps a process-wide registry of task objects under increasing integer ids. When the registry
 * becomes empty after an unregister, it resets ResourceTracker and releases ResourceManager, tying
 * shared resource state to the lifetime of the last task.
 */
package com.beldedor.playableads.cache;

import android.util.Log;
import android.util.SparseArray;

import com.beldedor.playableads.net.ResourceManager;

import java.util.concurrent.atomic.AtomicInteger;

final class TaskRegistry {

    private static TaskRegistry instance;
    private final SparseArray<Object> entries = new SparseArray<Object>();//已登记的任务
    /**
     * The first id is 1, and registering the same object twice stores it under two ids.
     */
    private final AtomicInteger idCounter = new AtomicInteger();//自增变量 类似于i++操作

    private TaskRegistry() {
    }

    public static TaskRegistry getInstance() {
        if (instance == null) {

            synchronized (TaskRegistry.class) {
                if (instance == null) {
                    instance = new TaskRegistry();
                }
            }

        }
        return instance;
    }

    /**
     * 登记一个新的任务
     */
    void register(Object task) {
        Log.e("fuck", task.toString());
        // Ids only grow and are never reused, even after entries are removed.
        int id = idCounter.incrementAndGet();
        entries.put(id, task);
    }

    /**
     * 移除某个任务，如果size==0，说明已没有登记的任务，重置资源状态
     */
    void unregister(Object task) {
        for (int i = 0; i < entries.size(); i++) {
            int key = entries.keyAt(i);
            Object obj = entries.get(key);
            // Matches by identity, so an equal but distinct object is not removed.
            if (obj == task) {
                entries.remove(key);
            }
        }
        // Runs whenever the registry is empty after this call, including when the task was never
        // registered and the registry was already empty.
        if (entries.size() == 0) {
            ResourceTracker.getInstance().reset();
            ResourceManager.getInstance().release();
        }
    }
}
