/*
 * Opens Cordova's configured launch page when the activity is created, hosting the app's web
 * content.
 */
package com.telvavan.mobile;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

@SuppressWarnings("deprecation")
public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The launchUrl field comes from the CordovaActivity base class.
        loadUrl(launchUrl);
    }
}
