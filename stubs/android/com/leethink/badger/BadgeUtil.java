/*
 * Stand-in for the launcher badge helper (a small library served by no registry here), written for
 * this project: only the member the app calls. It announces the new count with the launchers'
 * common BADGE_COUNT_UPDATE broadcast.
 */
package com.leethink.badger;

import android.content.Context;
import android.content.Intent;

public class BadgeUtil {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void resetBadgeCount(Context context) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.sendBroadcast(new Intent(ACTION_BADGE_COUNT_UPDATE)
                .putExtra("badge_count", 0)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", launcher == null ? "" : launcher.getComponent().getClassName()));
    }
}
