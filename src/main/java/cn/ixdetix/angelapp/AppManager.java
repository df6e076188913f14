/*
 * Keeps a static stack of activities that register themselves, so one call can finish every
 * registered activity that isn't already finishing and then empty the stack.
 */
package cn.ixdetix.angelapp;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理打开的Activity，退出登录时全部关闭
 */
public class AppManager {

    private static Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * 添加Activity到堆栈
     */
    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
