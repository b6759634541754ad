/*
 * Keeps one shared FirebaseRemoteConfig instance, created on first use by initRemoteConfig or
 * getRemoteConfig, with a zero minimum fetch interval and in-app defaults read from string
 * resources. fetchConfig then fetches and activates the server values and reports the outcome
 * through FetchCallback. Initialisation must run first, because fetchConfig does nothing while the
 * shared instance is still null.
 */
package com.bravolor.mainmodel.remoteconfig;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.resources.StringResources;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigHelper {

    /**
     * Shared by all static methods of this class and null until initRemoteConfig assigns it.
     */
    private static FirebaseRemoteConfig remoteConfig;

    public interface FetchCallback{
        public void onFetchComplete(boolean result);
    }

    /**
     * Returns without ever calling the callback when the instance has not been initialised, so a
     * caller should not wait on it in that case.
     */
    public static void fetchConfig(Activity activity, final FetchCallback callback){
        if(remoteConfig == null){
            return;
        }

        remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Passes whether the task completed successfully, not the task's Boolean result,
                // so true can also mean that nothing new was activated.
                if(callback != null) callback.onFetchComplete(task.isSuccessful());
            }
        });
    }

    public static FirebaseRemoteConfig getRemoteConfig(Context context){
        if(remoteConfig == null) initRemoteConfig(context);

        return remoteConfig;
    }

    public static void initRemoteConfig(Context context){
        if(remoteConfig == null){
            try{
                remoteConfig = FirebaseRemoteConfig.getInstance();

                // A zero interval lets every fetch go to the server instead of being answered from
                // the cached copy. The settings and defaults below are applied asynchronously and
                // are not awaited.
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(0)
                        .build();

                remoteConfig.setConfigSettingsAsync(configSettings);

                // Each key is a parameter name, and its default is the bundled resource string,
                // which is used until a fetched value is activated.
                Map<String, Object> defaultsMap = new HashMap<>();
                defaultsMap.put("app_id", context.getString(StringResources.ad_app_id));
                defaultsMap.put("banner_ad_unit", context.getString(StringResources.ad_unit_id));
                defaultsMap.put("interstitial_ad_unit", context.getString(StringResources.interstitial_ad_unit_id));
                defaultsMap.put("rewarded_ad_unit", context.getString(StringResources.rewarded_ad_unit_id));
                defaultsMap.put("app_store_app_url", context.getString(StringResources.app_store_app_url));

                defaultsMap.put("apps_list_version_url", context.getString(StringResources.apps_list_version_url));
                defaultsMap.put("apps_list_data_url", context.getString(StringResources.apps_list_data_url));

                remoteConfig.setDefaultsAsync(defaultsMap);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
