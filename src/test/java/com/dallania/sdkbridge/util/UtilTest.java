/*
 * Robolectric tests for the util helpers used from a started BasePlayerActivity: permission checks
 * and the denial dialog, media store watching that reports screenshots to Unity, MD5 and signature
 * digests, and file and preference storage. They also cover the repeat-purchase guard and its
 * dialog, and the OAID wrapper. A fresh activity is built before each test, and messages sent to
 * Unity are read back through TestSupport.unity().
 */
package com.dallania.sdkbridge.util;

import static com.dallania.sdkbridge.TestSupport.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.dallania.sdkbridge.BasePlayerActivity;
import com.dallania.sdkbridge.pay.record.PayRecordManager;
import com.renvitix.sdk.wrapper.AndroidOAIDWrapper;

import host.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private BasePlayerActivity activity;

    @Before
    public void start() {
        // The helpers below take no activity argument, yet their permission requests and dialogs
        // appear on this activity, so it is created and resumed first.
        activity = Robolectric.buildActivity(BasePlayerActivity.class).setup().get();
    }

    @Test
    public void permissionsAreCheckedRequestedAndDenialsExplained() {
        Application app = activity.getApplication();
        // A permission name the platform does not know counts as granted.
        // checkPermissionsForReason splits its argument on ';' and asks only for the known,
        // missing ones (CAMERA and READ_SMS). It returns false because they are not yet held.
        assertTrue(PermissionUtil.checkPermissions("not.a.permission"));
        assertFalse(PermissionUtil.checkPermissionsForReason(Manifest.permission.CAMERA + ";not.a.permission;" + Manifest.permission.READ_SMS));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_SMS);
        assertTrue(PermissionUtil.checkPermissions(Manifest.permission.CAMERA + ";" + Manifest.permission.READ_SMS));

        // A result for request code 2 shows no dialog, while code 1 does. Its message lists only
        // the camera, because READ_SMS was granted and the unknown name is left out. The positive
        // button opens this app's details page in Settings.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_SMS, "not.a.permission"},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("以下权限被拒绝，相关功能将无法使用：\n- 相机：拍照和录像\n\n", shadowOf(dialog).getMessage().toString());
        // Clearing the queue first ensures the next started activity comes from the click, and
        // idling the main looper lets work posted by the click run.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void newImagesInMediaStoreReachUnity() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Of the three inserted images, only the one under Screenshots and the one whose name
        // contains the added "snap" are reported. photo.png matches neither and is skipped.
        ScreenShotUtil.Init(false);
        ScreenShotUtil.AddPathMatchName("snap");
        String[] names = {"Pictures/Screenshots/Screenshot_1.png", "DCIM/photo.png", "DCIM/snap_2.png"};
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.RELATIVE_PATH, new File(names[i]).getParent());
            image.put(MediaStore.Images.Media.DISPLAY_NAME, new File(names[i]).getName());
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            // Unity receives the file path from the DATA column, not the content URI, so each path
            // is read back from the provider for comparison.
            try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                paths[i] = cursor.getString(0);
            }
            // the media provider's notice of the new image
            activity.getContentResolver().notifyChange(uri, null);
        }
        // Waiting for three messages and comparing entries one and two skips the first Unity
        // message, which this test does not check.
        assertTrue(AppStart.runLooperUntil(() -> unity().size() >= 3));
        assertEquals(Arrays.asList("AgentHub recvDetectScreenShot " + paths[0], "AgentHub recvDetectScreenShot " + paths[2]), unity().subList(1, 3));
    }

    @Test
    public void withoutReadPermissionItIsAskedForOrUnityToldAndOnlyTheChangeIsReported() throws Exception {
        // Without READ_EXTERNAL_STORAGE, a change first makes the helper request that permission.
        // Once needRequestPermission is cleared, a change sends recvScreenShotNoPermission to
        // Unity instead. Each change is also passed on as recvMediaChange with its URI, giving the
        // three messages in the order asserted.
        ScreenShotUtil.Init(true);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9);
        activity.getContentResolver().notifyChange(uri, null);
        assertTrue(AppStart.runLooperUntil(() -> shadowOf(activity).getLastRequestedPermission() != null));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        ScreenShotUtil.needRequestPermission = false;
        activity.getContentResolver().notifyChange(uri, null);
        assertTrue(AppStart.runLooperUntil(() -> unity().size() >= 4));
        assertEquals(Arrays.asList("AgentHub recvMediaChange " + uri, "AgentHub recvScreenShotNoPermission ",
                "AgentHub recvMediaChange " + uri), unity().subList(1, 4));
    }

    @Test
    public void digestsAndSignatures() {
        // md5 gives lower-case hex and encodes text as UTF-8 like md5UTF8. It differs from
        // md5Unicode even for ASCII input, and returns an empty string for empty input rather than
        // a digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtil.md5("abc"));
        assertEquals(SignUtil.md5("游戏"), SignUtil.md5UTF8("游戏"));
        assertNotEquals(SignUtil.md5UTF8("abc"), SignUtil.md5Unicode("abc"));
        assertEquals("", SignUtil.md5(""));

        // Giving the package one fixed three-byte signature makes the SHA-1 result predictable.
        // getSingInfo returns null for the "MD5" type.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        assertEquals("7037807198c22a7d2b0807371d763779a84fdfcf", SignUtil.getAppSignatrueSHA1());
        assertNull(SignUtil.getSingInfo(activity, activity.getPackageName(), "MD5"));
    }

    @Test
    public void filesAndPreferences() {
        String file = new File(activity.getFilesDir(), "data.txt").getPath();
        // readFromFile returns the text as written, newline included, and null for a missing file.
        // A missing preference key also reads as null.
        FileUtil.writeToFile("a\nb", file);
        assertEquals("a\nb", FileUtil.readFromFile(file));
        assertNull(FileUtil.readFromFile(file + ".missing"));

        SharedPreferencesUtil.saveSharedPreferences(activity, "prefs", "key", "value");
        assertEquals("value", SharedPreferencesUtil.getSharedPreferences(activity, "prefs", "key"));
        assertNull(SharedPreferencesUtil.getSharedPreferences(activity, "prefs", "other"));
    }

    @Test
    public void repeatPurchasesAreCaughtAndTheDialogAnswers() {
        // Only an item listed in UNREPEATABLE_ITEMS and already bought counts as a repeat. gem was
        // bought but is not listed, and card was never bought.
        PayRecordManager.UNREPEATABLE_ITEMS.add("vip");
        PayRecordManager.sdkPurchaseSuccess("vip");
        PayRecordManager.sdkPurchaseSuccess("gem");
        assertTrue(PayRecordManager.isRepeatBount("vip"));
        assertFalse(PayRecordManager.isRepeatBount("gem"));
        assertFalse(PayRecordManager.isRepeatBount("card"));

        List<String> answers = new ArrayList<>();
        PayRecordManager.AlertHandler handler = new PayRecordManager.AlertHandler() {
            public void onContinuePurchase() { answers.add("continue"); }
            public void onCancelPurchase() { answers.add("cancel"); }
        };
        // The positive button answers onContinuePurchase and the negative one onCancelPurchase.
        // Idling the main looper lets posted click handling finish before the answers are
        // compared.
        PayRecordManager.showDialog(handler);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PayRecordManager.showDialog(handler);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("continue", "cancel"), answers);
    }

    @Test
    public void oaidNeedsInitAndStaysTheSame() {
        // Before DoInit the OAID is an empty string. After it, the OAID is non-empty and repeated
        // calls return the same value.
        assertEquals("", AndroidOAIDWrapper.getOAID());
        AndroidOAIDWrapper.DoInit(RuntimeEnvironment.getApplication());
        String oaid = AndroidOAIDWrapper.getOAID();
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, AndroidOAIDWrapper.getOAID());
    }
}
