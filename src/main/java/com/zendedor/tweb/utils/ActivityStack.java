/*
 * Keeps one process-wide Stack of activities, with the newest at the end, for finding, finishing
 * and checking them. Entries come and go only through addActivity, removeActivity and the methods
 * that call them. The lookup and closing methods work on whatever the stack holds at that moment.
 */
package com.zendedor.tweb.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
    /**
     * Created when the class loads; getInstance returns this same object.
     */
    public static ActivityStack stack = new ActivityStack();
    public Stack<Activity> activityList;

    private ActivityStack() {
        activityList = new Stack<>();
    }

    public static ActivityStack getInstance() {
        return stack;
    }

    public Activity getTopActivity() {
        if (!activityList.isEmpty()) {
            // The top is the last element, the most recently added one; the method returns null
            // when the stack is empty.
            return activityList.get(activityList.size() - 1);
        }
        return null;

    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Returns the live stack itself, so a caller's changes alter this registry.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }

    /**
     * Removes and finishes from the top down, then ends the process with System.exit(0).
     */
    public void exit(Context context) {
        while (activityList.size() > 0) {
            Activity activity = activityList.remove(activityList.size() - 1);
            activity.finish();
        }
        System.exit(0);
    }

    //根据className获取Activity
    public Activity getActivityByClassName(String className) {
        for (Activity activity : activityList
        ) {
            // Matches by substring of the full class name, so a short name can match several
            // classes; the oldest match wins.
            if (activity.getClass().getName().contains(className)) {
                return activity;
            }
        }
        return null;
    }

    //根据Class获取Activity
    public Activity getActivityByClass(Class cls) {
        for (Activity activity : activityList
        ) {
            // Requires the exact class; a subclass does not match.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public void popActivity(Activity activity) {
        removeActivity(activity);
        activity.finish();
    }

    /**
     * 根据activity的class信息来关闭任务栈中的activity
     *
     * @param clses 不需要关闭的activity
     */
    public void popUntilActivity(Class... clses) {
        ArrayList<Activity> finishList = new ArrayList<>();
        // Scans from the top and stops at the first kept class. Example: stack [A, B, C, D] with
        // popUntilActivity(B) collects D and C, keeps B, and never reaches A.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            boolean isFinish = true;
            for (int j = 0; j < clses.length; j++) {
                if (activity.getClass().equals(clses[j])) {
                    isFinish = false;
                    break;
                }
            }
            if (isFinish) {
                finishList.add(activity);
            } else
                break;
        }

        // Finishing happens after the scan, so the stack is not shrunk while it is being indexed.
        for (Activity activity : finishList) {
            popActivity(activity);
        }
    }

    public boolean isExist(Class... cls) {  //遍历集合，看集合中是否有指定的Activity
        if (activityList != null && activityList.size() > 0) {
            for (int i = 0; i < activityList.size(); i++) {
                Activity activity = activityList.get(i);
                for (Class clz : cls) {
                    if (activity.getClass().equals(clz)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isAlive(Activity activity) {
        return !(activity == null || activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * 清除集合中除cls以外的activity
     */
    public boolean removeOtherActivity(Class cls) {
        if (activityList != null && activityList.size() > 0) {
            for (int i = 0; i < activityList.size(); i++) {
                Activity activity = activityList.get(i);
                if (!cls.equals(activity.getClass())) {
                    // This only calls finish; entries stay in the stack until removeActivity runs
                    // for them. The method always returns false.
                    activity.finish();
                }
            }
        }
        return false;
    }


}
