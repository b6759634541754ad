package com.bravolor.mainmodel.appads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves a folder of the app-list stand-in (stubs/appserver) on 127.0.0.1:8089 as README.md
 * says, and waits for the app's loads of the list.
 */
public final class AppListServer {

    private static Process process;

    public static void start(String folder) throws Exception {
        process = new ProcessBuilder("python3", "-m", "http.server", "8089", "--bind", "127.0.0.1", "--directory", folder)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 8089)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the app-list server did not start");
    }

    public static void stop() throws InterruptedException {
        if (process == null) return;
        process.destroy();
        process.waitFor();
        process = null;
    }

    /** Waits until the running load has ended and the app has handled its result. */
    public static void awaitLoad(Context context) throws InterruptedException {
        while (AdsManager.getInstance(context).processRunning) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
