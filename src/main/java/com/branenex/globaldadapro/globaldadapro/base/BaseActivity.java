/*
 * Keeps every activity built on this class in one static list, from onCreate until onDestroy, so
 * removeALLActivity can finish them all at once.
 */
package com.branenex.globaldadapro.globaldadapro.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类：记录所有打开的页面，以便一次关闭
 */
public class BaseActivity extends FragmentActivity {
    /**
     * The list is static and shared by all subclasses; each activity holds its place only between
     * onCreate and onDestroy.
     */
    private static List<Activity> activityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
    }

    /**
     * 关闭所有记录的 Activity
     */
    public void removeALLActivity() {
        // The loop runs over a copy, so an onDestroy removing entries while it runs cannot disturb
        // the iteration.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        // The list is cleared at once rather than waiting for each onDestroy to remove its own
        // entry.
        activityList.clear();
    }
}
