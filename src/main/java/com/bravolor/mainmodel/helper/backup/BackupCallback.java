package com.bravolor.mainmodel.helper.backup;

public abstract class BackupCallback {

    public static int STATE_ONE = 1;
    public static int STATE_TWO = 2;
    public static int STATE_THREE = 3;
    public static int STATE_FOUR = 4;

    public void onStart(){

    }

    public abstract void onResult(boolean success, int state);

    public void onResultWithMessage(boolean success, int state, String message){

    }

    public void onCancel(){

    }

}
