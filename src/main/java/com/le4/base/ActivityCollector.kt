/*
 * Keeps one shared list of activities, which BaseActivity adds to on creation and removes from on
 * destruction, so that all of them can be finished together.
 */
package com.le4.base

import android.app.Activity

/**
 * The activity collector of app.
 */
object ActivityCollector {
    var activities: ArrayList<Activity> = arrayListOf()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun removeAllActivity() {
        for (act in activities) {
            if (!act.isFinishing) {
                act.finish()
            }
        }
    }
}
