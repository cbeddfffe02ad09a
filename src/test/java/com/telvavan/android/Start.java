package com.telvavan.android;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches MainActivity under Robolectric as the launcher would and prints the URL
 * that its web view loaded, then asks the plugin RealFileName for each Uri of -Duri= (separated by spaces),
 * as the page would. Run: mvn -q test -Dtest=Start -Duri=file:///sdcard/Download/a.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Loaded: " + loadedUrl(activity));
        for (String uri : System.getProperty("uri", "").trim().split(" +")) {
            if (uri.length() > 0) {
                PluginResult result = call(activity, "get", uri);
                String status = result.getStatus() == PluginResult.Status.OK.ordinal() ? "OK" : "ERROR";
                System.out.println(uri + " -> " + status + ": " + result.getStrMessage());
            }
        }
    }

    static CordovaWebView webView(CordovaActivity activity) throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(activity);
    }

    static String loadedUrl(CordovaActivity activity) throws Exception {
        return shadowOf((WebView) webView(activity).getView()).getLastLoadedUrl();
    }

    /**
     * Calls the plugin that the app's PluginManager made from config.xml, with the argument as the page
     * passes it; answers what the plugin sent back, or null when execute returned false.
     */
    static PluginResult call(CordovaActivity activity, String action, String argument) throws Exception {
        CordovaWebView webView = webView(activity);
        PluginResult[] sent = new PluginResult[1];
        CallbackContext callbackContext = new CallbackContext("RealFileName1", webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                sent[0] = pluginResult;
            }
        };
        boolean valid = webView.getPluginManager().getPlugin("RealFileName")
                .execute(action, new JSONArray().put(argument).toString(), callbackContext);
        return valid ? sent[0] : null;
    }
}
