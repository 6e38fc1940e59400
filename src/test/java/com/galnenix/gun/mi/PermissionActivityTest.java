/*
 * Drives PermissionActivity under Robolectric through the consent flow: first launch or stored
 * consent, with storage permission granted or not. Shared preferences hold the stored consent, the
 * shadow application grants permissions before launch, and the shadow activity records started
 * intents and permission requests for the checks. Log tags written by the ad SDK and game service
 * classes show which of their calls happened. Each test builds a fresh activity through launch and
 * checks the result.
 */
package com.galnenix.gun.mi;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * assertArrayEquals compares element by element, so the activity must ask for storage first,
     * then phone state.
     */
    private static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userAgreementResult", 0);
    }

    /**
     * Consent and grants are set before setup, because the tests expect the activity to choose its
     * path while setup runs onCreate and onResume.
     */
    private static PermissionActivity launch(boolean consented, boolean storageGranted) {
        if (consented) prefs().edit().putBoolean("userAgreementResult", true).commit();
        if (storageGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    /**
     * Request code 1001 is the one the activity answers in onRequestPermissionsResult, and a
     * still-running activity shows it is waiting for that answer.
     */
    private static void assertPermissionsRequested(PermissionActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertFalse(activity.isFinishing());
    }

    private static void assertGameOpened(PermissionActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
        // A non-null resolveActivity shows the game screen is declared in the manifest, not only
        // named in the intent.
        assertNotNull(activity.getPackageManager().resolveActivity(next, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsConsentWithTwoLinks() {
        PermissionActivity activity = launch(false, false);
        TextView text = activity.findViewById(R.id.auto_link_privacy);
        Spanned spanned = (Spanned) text.getText();
        // The shown text must be exactly this sentence, with the two bracketed titles as the only
        // linked parts.
        assertEquals("您点击“同意”,表示您已阅读并同意《用户协议》及《隐私政策》。", spanned.toString());
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        String[][] expected = {{"《用户协议》", "TermsofService"}, {"《隐私政策》", "PrivacyPolicy"}};
        // The loop expects the terms span before the privacy span in the array from getSpans.
        for (int i = 0; i < 2; i++) {
            assertEquals(expected[i][0], spanned.subSequence(spanned.getSpanStart(spans[i]), spanned.getSpanEnd(spans[i])).toString());
            spans[i].onClick(text);
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // contains checks only a marker in the URL, so the rest of the address can change.
            assertTrue(browser.getDataString().contains(expected[i][1]));
        }
    }

    @Test
    public void agreeStoresConsentTellsSdksAndRequestsPermissions() {
        PermissionActivity activity = launch(false, false);
        activity.findViewById(R.id.privacy_agree).performClick();
        assertTrue(prefs().getBoolean("userAgreementResult", false));
        // get(0) reads the first log under that tag, so the first ad SDK init must carry
        // MyApplication.appid.
        assertTrue(ShadowLog.getLogsForTag("MiMoNewSdk").get(0).msg.contains(MyApplication.appid));
        // One agree click must give exactly one game service consent call.
        assertEquals(1, ShadowLog.getLogsForTag("MiCommplatform").size());
        assertPermissionsRequested(activity);
    }

    @Test
    public void agreeWithStorageGrantedOpensGame() {
        PermissionActivity activity = launch(false, true);
        activity.findViewById(R.id.privacy_agree).performClick();
        assertGameOpened(activity);
    }

    @Test
    public void disagreeEndsProcessAndStoresNothing() {
        launch(false, false).findViewById(R.id.privacy_disagree).performClick();
        // The shadow process records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // contains rather than getBoolean, so even a stored false would fail the test.
        assertFalse(prefs().contains("userAgreementResult"));
    }

    @Test
    public void storedConsentSkipsTextAndGameSdkAndRequestsPermissions() {
        PermissionActivity activity = launch(true, false);
        assertEquals("", ((TextView) activity.findViewById(R.id.auto_link_privacy)).getText().toString());
        // With stored consent the ad SDK still starts once, but the game service consent call is
        // not repeated.
        assertEquals(1, ShadowLog.getLogsForTag("MiMoNewSdk").size());
        assertTrue(ShadowLog.getLogsForTag("MiCommplatform").isEmpty());
        assertPermissionsRequested(activity);
    }

    @Test
    public void storedConsentWithStorageGrantedOpensGame() {
        assertGameOpened(launch(true, true));
    }

    @Test
    public void permissionAnswerOpensGameOnlyForItsCode() {
        int[] denied = {PERMISSION_DENIED, PERMISSION_DENIED};
        PermissionActivity activity = launch(true, false);
        // Setup may already have queued intents; clearing them means the null check below concerns
        // only the permission answer.
        shadowOf(activity).clearNextStartedActivities();
        // Code 1000 differs from the request code, so this answer must be ignored; the 1001 call
        // below, though both permissions are denied, must still open the game.
        activity.onRequestPermissionsResult(1000, PERMISSIONS, denied);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(1001, PERMISSIONS, denied);
        assertGameOpened(activity);
    }
}
