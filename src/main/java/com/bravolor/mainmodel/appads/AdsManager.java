package com.bravolor.mainmodel.appads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.bravolor.mainmodel.helper.AppSettings;
import com.bravolor.mainmodel.helper.admanagment.AppData;
import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.bravolor.mainmodel.remoteconfig.RemoteConfigHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The maker's list of apps, which the apps page and the entry page's ad block show. A load asks
 * the remote-config address apps_list_version_url for {"version": n} and, when n is newer than the
 * kept list's, loads the list (AppData's JSON) from apps_list_data_url and keeps it in the
 * preferences.
 */
public class AdsManager {

    /** How a load of the app list ended. */
    public enum LoadResult {
        NO_INTERNET, NO_NEW_APPS, ERROR, SUCCESS
    }

    /** Hears, on the main thread, how a load ended. */
    public interface LoadListener {
        void onAdLoaded(int reqId, LoadResult result);
    }

    private static AdsManager instance;

    private final Context context;
    private AppData appData;
    private LoadListener listener;
    private int requestCount;
    public boolean processRunning;
    /** Whether the user asked for the load that runs, so its result is told on any page. */
    public boolean forceNotify;

    public static synchronized AdsManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) instance = new AdsManager(appContext);
        return instance;
    }

    private AdsManager(Context context) {
        this.context = context;
        reloadApps();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /** Reads the kept list again. */
    public void reloadApps() {
        String json = AppSettings.getStringPref(context, "apps_list_data", null);
        try {
            appData = json == null ? null : AppData.parse(json);
        } catch (JSONException e) {
            appData = null;
        }
    }

    public AppData getAppData() {
        return appData;
    }

    /** The kept apps that the list shows (not hidden). */
    public List<AppObject> getApps() {
        List<AppObject> apps = new ArrayList<>();
        if (appData != null)
            for (AppObject app : appData.apps) if (!Boolean.TRUE.equals(app.isHidden)) apps.add(app);
        return apps;
    }

    /** This app's entry in the kept list, or null. */
    public AppObject getCurrentApp() {
        if (appData == null) return null;
        int index = appData.apps.indexOf(new AppObject(context.getPackageName()));
        return index < 0 ? null : appData.apps.get(index);
    }

    /** 2 when the list says a new app replaces this one, 1 when it has a newer version of it, else 0. */
    public int getUpdateType() {
        AppObject app = getCurrentApp();
        if (app == null) return 0;
        if (app.newPackageId != null && !app.newPackageId.isEmpty()) return 2;
        try {
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return app.versionCode != null && app.versionCode > installed ? 1 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Loads the list off the main thread unless a load runs; the listener hears how it ended. */
    public void startProcess(boolean forceNotify) {
        if (processRunning) return;
        processRunning = true;
        this.forceNotify = forceNotify;
        final int reqId = ++requestCount;
        new Thread(() -> {
            LoadResult result = load();
            new Handler(Looper.getMainLooper()).post(() -> {
                processRunning = false;
                if (result == LoadResult.SUCCESS) reloadApps();
                if (listener != null) listener.onAdLoaded(reqId, result);
            });
        }).start();
    }

    private LoadResult load() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return LoadResult.NO_INTERNET;
        try {
            FirebaseRemoteConfig config = RemoteConfigHelper.getRemoteConfig(context);
            int version = new JSONObject(read(config.getString("apps_list_version_url"))).getInt("version");
            if (appData != null && version <= Integer.parseInt(AppSettings.getStringPref(context, "apps_list_version", "0")))
                return LoadResult.NO_NEW_APPS;
            String data = read(config.getString("apps_list_data_url"));
            AppData.parse(data);
            AppSettings.putStringPref(context, "apps_list_data", data);
            AppSettings.putStringPref(context, "apps_list_version", String.valueOf(version));
            return LoadResult.SUCCESS;
        } catch (IOException | JSONException | RuntimeException e) {
            return LoadResult.ERROR;
        }
    }

    private static String read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
