/*
 * Startup screen that checks for an active network connection and then hands off to Main2Activity,
 * finishing itself so it does not stay on the back stack. When connected, it reads the
 * admob_enabled flag from remote config and copies it into the private "sharedpref" preferences,
 * initialising AudienceNetworkAds only when that flag is false. Offline, the stored flag is left
 * as it was. Either way open_type is set to "1" before the next activity starts.
 */
package com.melnenex.newspapers.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melnenex.newspapers.R;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class Splash extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        NetworkInfo info;
        // getSystemService may return null, so a missing manager is treated the same as having no
        // active network.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null)
            info = manager.getActiveNetworkInfo();
        else
            info = null;
        boolean isConnected = (info != null && info.isConnected());
        if(isConnected){
            SharedPreferences preferences = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Defaults from the XML resource are set before reading, so getBoolean falls back to
            // them when no fetched value has been activated.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            if(!remoteConfig.getBoolean("admob_enabled")){
                AudienceNetworkAds.initialize(this);
                    preferences.edit().putBoolean("admob_enabled", false).apply();
            }else{
                preferences.edit().putBoolean("admob_enabled", true).apply();
            }
            preferences.edit().putString("open_type", "1").apply();
            Intent i = new Intent(this, Main2Activity.class);
            startActivity(i);
            // finish removes the splash screen, so pressing Back in Main2Activity does not return
            // here.
            finish();
        }else{
            SharedPreferences preferences = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
            preferences.edit().putString("open_type", "1").apply();
            Intent i = new Intent(this, Main2Activity.class);
            startActivity(i);
            finish();
        }
        }

    }
