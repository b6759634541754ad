/*
 * Relaunches MainActivity, using the activity kept in BackupFragment, when the user confirms the
 * dialog shown after a restore.
 */
package com.bravolor.mainmodel.apps;

import android.content.DialogInterface;
import android.content.Intent;

import com.bravolor.mainmodel.MainActivity;

/** After a restore: starts the app again from its main screen. */
class RestoreOkClickListener implements DialogInterface.OnClickListener {
    final RestoreResultListener listener;

    RestoreOkClickListener(RestoreResultListener resultListener) {
        listener = resultListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task first, so
        // the app restarts with only a fresh main screen.
        BackupFragment.activity.startActivity(new Intent(BackupFragment.activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
