/*
 * Drives the RealFileName plugin through Start.call, one Uri per call, and checks both the message
 * and the status it sends back. Provider answers queries for made-up authorities from the static
 * row map, which a test fills before calling and launch empties. The cases cover file Uris,
 * content Uris carrying a _data path, document and Photos Uris named from a display name and mime
 * type, and refused input.
 */
package com.telvavan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealFileNameTest {
    /** Stands in for other apps' providers: one row of the columns in {@code row}, or none when it is empty. */
    public static class Provider extends ContentProvider {
        /**
         * Static, so the Provider instance that Robolectric creates reads the same map the test
         * writes; keys are column names.
         */
        static final Map<String, String> row = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns; any column missing from row comes back
            // as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // An empty row gives a cursor with no rows, which the content Uri test uses to get its
            // error.
            if (!row.isEmpty()) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Only query is used here; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity activity;

    @Before
    public void launch() {
        // row is static, so it is emptied before every test so that values put by one test cannot
        // answer another's queries.
        Provider.row.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getStatus returns an int, so the expected status is compared by its ordinal.
     */
    private void assertAnswer(PluginResult.Status status, String message, String uri) throws Exception {
        PluginResult result = Start.call(activity, "get", uri);
        assertEquals(message, result.getStrMessage());
        assertEquals(status.ordinal(), result.getStatus());
    }

    @Test
    public void fileUriGivesItsNameWithoutForbiddenCharacters() throws Exception {
        // %3F decodes to '?', so the name is "a?b*.txt"; dropping '?' and '*' gives "ab.txt".
        assertAnswer(PluginResult.Status.OK, "ab.txt", "file:///sdcard/Download/a%3Fb*.txt");
    }

    @Test
    public void contentUriGivesTheNameOfItsDataPathOrAnError() throws Exception {
        Robolectric.setupContentProvider(Provider.class, "com.example.files");
        // With no row yet, the query finds no _data path and the plugin answers with an error.
        assertAnswer(PluginResult.Status.ERROR, "Cannot extract file name from path.", "content://com.example.files/1");
        Provider.row.put("_data", "/storage/emulated/0/DCIM/b.png");
        assertAnswer(PluginResult.Status.OK, "b.png", "content://com.example.files/1");
    }

    @Test
    public void documentAndPhotosUrisGiveTheDisplayNameWithItsExtension() throws Exception {
        // Registers these mime types so they can be looked up to give an extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpeg", "image/jpeg");
        // Makes the package manager list com.example.documents as a documents provider, so the
        // built Uri is recognized as a document Uri.
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.example.documents";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        Robolectric.setupContentProvider(Provider.class, "com.example.documents");
        // The same Provider class serves the Photos authority, so both Uris read the same row.
        Robolectric.setupContentProvider(Provider.class, "com.google.android.apps.photos.content");

        Provider.row.put("_display_name", "report");
        Provider.row.put("mime_type", "application/pdf");
        // "report" has no extension, so the one for application/pdf is appended.
        assertAnswer(PluginResult.Status.OK, "report.pdf",
                DocumentsContract.buildDocumentUri("com.example.documents", "7").toString());
        Provider.row.put("_display_name", "photo.jpg");
        Provider.row.put("mime_type", "image/jpeg");
        // "photo.jpg" already has an extension and comes back unchanged, with nothing added for
        // image/jpeg.
        assertAnswer(PluginResult.Status.OK, "photo.jpg", "content://com.google.android.apps.photos.content/1");
    }

    @Test
    public void emptyArgumentHttpUriAndUnknownActionAreRefused() throws Exception {
        assertAnswer(PluginResult.Status.ERROR, "Expected one non-empty string argument.", "");
        assertAnswer(PluginResult.Status.ERROR, "Cannot extract file name from path.", "http://example.org/a.txt");
        // An unknown action makes execute return false, so call answers null.
        assertNull(Start.call(activity, "list", "file:///sdcard/a.txt"));
    }
}
