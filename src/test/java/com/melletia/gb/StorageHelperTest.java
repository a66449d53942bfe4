/*
 * Robolectric tests for StorageHelper, which lets the player choose a backup file through the
 * system document picker, or below API 30 through the storage permission. The chosen file holds a
 * secret XOR-masked with ANDROID_ID, and each outcome is reported to the native onScopeStorage.
 * The Native shadow records those reports in natives, and the Documents provider serves document
 * URIs from Robolectric's external storage folder, so picks, reads and writes land on real files.
 * Each test clears the records, creates the backup folder, registers the provider, builds
 * AppActivity and sets ANDROID_ID before calling the helper.
 */
package com.melletia.gb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.provider.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageHelperTest.Native.class)
public class StorageHelperTest {
    /**
     * Reports recorded as permission|text|url strings in call order; the list is static because
     * the shadowed native method is static.
     */
    static final List<String> natives = new ArrayList<>();
    /**
     * Written into secure settings as ANDROID_ID; xor masks test files with it, so the helper can
     * read them only by using the same value.
     */
    static final String ID = "0123456789abcdef";
    /**
     * URI prefix for documents on the primary volume; relative paths are appended URI-encoded, so
     * their slashes become %2F.
     */
    static final String DOCS = "content://com.android.externalstorage.documents/document/primary%3A";

    @Implements(value = StorageHelper.class, isInAndroidSdk = false)
    public static class Native {
        @Implementation
        protected static void onScopeStorage(boolean permission, String text, String url) {
            natives.add(permission + "|" + text + "|" + url);
        }
    }

    /** Plays Android's external storage documents provider over Robolectric's external storage folder. */
    public static class Documents extends ContentProvider {
        static File file(Uri uri) {
            // The last path segment decodes to primary: followed by the path, and dropping its
            // first eight characters leaves that path relative to external storage.
            return new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment().substring(8));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] args, String order) {
            File f = file(uri);
            // Builds one row that answers whichever columns are asked for: SIZE gets the file
            // length and every other column gets the file name.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals(OpenableColumns.SIZE) ? (Object) f.length() : f.getName();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The requested mode string is turned into open flags, so the helper's reads and
            // writes reach the real file.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] args) {
            return 0;
        }
    }

    // The folder that StorageHelper names.
    final String BACKUP = "Documents/" + ReflectionHelpers.getStaticField(StorageHelper.class, "NEW_FD") + "/backupdata.cro";
    Activity activity;

    @Before
    public void start() {
        natives.clear();
        // The backup's parent folder must exist before any test writes there or points the picker
        // at it.
        new File(Environment.getExternalStorageDirectory(), BACKUP).getParentFile().mkdirs();
        // Registers Documents under the authority of the real external storage documents provider,
        // so DOCS URIs resolve to it.
        Robolectric.setupContentProvider(Documents.class, "com.android.externalstorage.documents");
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // ANDROID_ID is set after the activity is built and before any helper call that masks or
        // unmasks data with it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ID);
    }

    static byte[] xor(String text) {
        // Copies at most 18 bytes, so longer text is cut: the 19-character new-secret-of-20-ch
        // becomes new-secret-of-20-c.
        byte[] b = Arrays.copyOf(text.getBytes(), Math.min(18, text.length()));
        // Each byte is XORed with the ANDROID_ID character at the same position; the 16-character
        // ID covers only bytes 1 to 16, so bytes 17 and 18 stay unmasked.
        for (int i = 0; i < b.length && i < ID.length(); i++) {
            b[i] ^= ID.charAt(i);
        }
        return b;
    }

    static File write(String path, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), xor(text));
        return f;
    }

    void pick(Intent answer) {
        // The helper must start ACTION_OPEN_DOCUMENT with request code 12032 and the backup's
        // document URI as the starting location.
        StorageHelper.requestSecretWritePermission();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertEquals(12032, started.requestCode);
        assertEquals(Uri.parse(DOCS + Uri.encode(BACKUP)), started.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        // A null answer plays a cancelled picker and any other answer a pick returned with
        // RESULT_OK; idling lets posted work, including the native report, run.
        shadowOf(activity).receiveResult(started.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksSavesAndReadsBack() throws Exception {
        // Picking the backup file unmasks its secret and reports it with permission true and the
        // picked URI.
        File file = write(BACKUP, "old-secret");
        String uri = DOCS + Uri.encode(BACKUP);
        pick(new Intent().setData(Uri.parse(uri)));
        assertEquals(Arrays.asList("true|old-secret|" + uri), natives);

        StorageHelper.saveLinkUri(uri);
        // The 19-character secret is stored as only its masked first 18 bytes, so both read paths
        // return new-secret-of-20-c.
        StorageHelper.saveDataAtPermanentStorage("secret", "new-secret-of-20-ch");
        assertArrayEquals(xor("new-secret-of-20-ch"), Files.readAllBytes(file.toPath()));
        assertEquals("new-secret-of-20-c", StorageHelper.getDataFromPermanentStorage("secret"));
        assertEquals("new-secret-of-20-c", StorageHelper.getLastSelectedSecret());
        // The backup path is the saved URI's decoded path, with %3A and %2F turned back into : and
        // /.
        assertEquals("/document/primary:" + BACKUP, StorageHelper.getBackupPath());
        // A shorter secret replaces the whole file.
        StorageHelper.saveDataAtPermanentStorage("secret", "abc");
        assertEquals("abc", StorageHelper.getDataFromPermanentStorage("secret"));
    }

    @Test
    public void answersWithoutTheBackupFile() throws Exception {
        // Picking a file other than the backup reports false and empty text but keeps the URI,
        // while a cancelled pick leaves both fields empty.
        write("Download/other.cro", "old-secret");
        String uri = DOCS + "Download%2Fother.cro";
        pick(new Intent().setData(Uri.parse(uri)));
        pick(null);
        assertEquals(Arrays.asList("false||" + uri, "false||"), natives);
    }

    @Test
    public void movesTheOldKey() {
        // A URI left under the older NewSecretFileUri key is taken over when an activity starts,
        // and that key is then removed.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", 0);
        prefs.edit().putString("NewSecretFileUri", DOCS + "a.cro").commit();
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("/document/primary:a.cro", StorageHelper.getBackupPath());
        assertFalse(prefs.contains("NewSecretFileUri"));
    }

    @Test
    public void asksForStorageBelowApi30() throws Exception {
        // Below API 30, a granted permission makes the helper read cro/backupdata.cro directly,
        // and a denial is reported as false with empty fields.
        write("cro/backupdata.cro", "old-secret");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            StorageHelper.requestSecretWritePermission();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertEquals(12032, asked.requestCode);
            assertArrayEquals(perms, asked.requestedPermissions);
            activity.onRequestPermissionsResult(12032, perms, new int[]{PackageManager.PERMISSION_GRANTED});
            activity.onRequestPermissionsResult(12032, perms, new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The finally block sets SDK_INT back to 35 even when a call inside the try fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(Arrays.asList("true|old-secret|" + DOCS + "cro%2Fbackupdata.cro", "false||"), natives);
    }
}
