// Stand-in for the game SDK's timed tasks (the SDK is not served by any registry): each task runs on
// the main looper after its first delay, then again by its interval, and logs its name.
package com.dravotor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AutoTask {
    public static class TaskInfo {
        public long interval;
        public int repeat;
        public long max_interval;
        public long delta;
        public String taskName;
    }

    private static final Map<TaskInfo, Long> sPending = new LinkedHashMap<>();

    public static void AddTask(TaskInfo info, long firstDelay) {
        sPending.put(info, firstDelay);
    }

    public static void StartTask(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Map.Entry<TaskInfo, Long> task : sPending.entrySet()) {
            TaskInfo info = task.getKey();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("AutoTask", "run " + info.taskName);
                    handler.postDelayed(this, info.interval);
                }
            }, task.getValue());
        }
        sPending.clear();
    }
}
