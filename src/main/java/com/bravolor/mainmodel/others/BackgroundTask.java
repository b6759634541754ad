package com.bravolor.mainmodel.others;

import android.os.AsyncTask;

/**
 * Work off the main thread whose result comes back on it.
 */
public abstract class BackgroundTask extends AsyncTask<String, Integer, String> {
}
