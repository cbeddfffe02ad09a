/*
 * Checks under Robolectric that launching MainActivity makes its Cordova web view load the bundled
 * start page, and that the page and cordova.js both exist as readable, non-empty assets.
 */
package com.telvavan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartLoadsTheLaunchPageFromTheAssets() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file:///android_asset/www/index.html", Start.loadedUrl(activity));
        for (String page : new String[] { "www/index.html", "www/cordova.js" }) {
            try (InputStream in = activity.getAssets().open(page)) {
                // read returns -1 at end of stream, so a result of zero or more proves the asset
                // has at least one byte; the page name is the failure message.
                assertTrue(page, in.read() >= 0);
            }
        }
    }
}
