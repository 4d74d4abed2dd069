package com.zendenix.wodejianbingtan;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zendenix.wodejianbingtan.ad.AdmobManagerCallback;
import com.zendenix.wodejianbingtan.ad.MainAdmobManager;

/**
 * The app's start. It starts the ad layer; the game that shows ads is not part of this project.
 */
public class MainActivity extends Activity {
    private String TAG = "ColorMainTag-Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // registerCallback must come first, as MainAdmobManager says.
        MainAdmobManager.getInstance().registerCallback(new AdmobManagerCallback() {
            @Override
            public void onInitializationComplete() {
                Log.i(TAG, "onInitializationComplete");
            }
        });
        MainAdmobManager.getInstance().initialize(this);
    }
}
