/*
 * Hosts the app's web content by opening Cordova's configured launch page when created.
 */
package com.telvavan.android;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

@SuppressWarnings("deprecation")
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launchUrl field is inherited from CordovaActivity.
        loadUrl(launchUrl);
    }
}
