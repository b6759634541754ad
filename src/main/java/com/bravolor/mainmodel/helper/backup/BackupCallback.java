/*
 * Base listener for backup runs. Subclasses must implement onResult, while onStart,
 * onResultWithMessage and onCancel do nothing unless overridden, and outcomes are labelled by the
 * state codes 1 to 4.
 */
package com.bravolor.mainmodel.helper.backup;

public abstract class BackupCallback {

    public static int STATE_SUCCESS = 1;
    public static int STATE_FAILURE = 2;
    public static int STATE_THREE = 3;
    public static int STATE_NO_INTERNET = 4;

    public void onStart(){

    }

    public abstract void onResult(boolean success, int state);

    public void onResultWithMessage(boolean success, int state, String message){

    }

    public void onCancel(){

    }

}
