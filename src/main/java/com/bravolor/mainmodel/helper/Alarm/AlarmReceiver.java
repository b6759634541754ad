/*
 * Runs when a reminder's alarm fires. It looks the reminder up by the id in the intent, books its
 * next time, and posts a notification for one entry drawn from the reminder's source. The
 * notification and its tap intent both use the reminder id, so each reminder shows at most one
 * notification at a time. Tapping it opens MainActivity with that entry's id.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.resources.DrawableRes;
import app.resources.StringResources;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.HistoryHost;
import com.bravolor.mainmodel.helper.RecordItem;

/**
 * A reminder fired: schedules its next time and shows a notification with an entry drawn from
 * its source; tapping it opens the entry in MainActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String EXTRA_ALARM_ID = "alarm_id";
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmController controller = new AlarmController(context);
        // A missing id reads as 0. A reminder that no longer exists or is switched off ends here,
        // and nothing is rescheduled.
        AlarmItem item = controller.getAlarmItem(intent.getIntExtra(EXTRA_ALARM_ID, 0));
        if (item == null || !item.enabled) return;
        // The next time is booked before an entry is drawn, so the reminder keeps running even
        // when no notification can be shown this time.
        controller.schedule(item);

        DatabaseHelper db = DatabaseHelper.getInstance(context, null);
        // drawItem picks an entry id from the reminder's source. If no entry loads for that id, no
        // notification is posted.
        RecordItem entry = db.loadItem(item.sourceSet.get().drawItem(db), false, false);
        if (entry == null) return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 onwards. Creating a channel with an existing id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(StringResources.nav_reminder_title), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, MainActivity.class)
                .putExtra(HistoryHost.EXTRA_ITEM_ID, entry.id)
                .putExtra(HistoryHost.EXTRA_FROM_PAGE, 11)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the reminder id as the notification id means a reminder's new notification
        // replaces its old one.
        manager.notify(item.id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableRes.ic_reminder_24dp)
                .setContentTitle(entry.title)
                .setContentText(item.title)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, item.id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
