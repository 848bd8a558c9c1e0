/*
 * Launches the start screen under Robolectric and checks what it sets up and where each of its
 * buttons leads. The reset step clears the statics that the activity and the consent stub keep.
 * launch waits for the background preview work until its twenty samples exist. answer presses a
 * button in the dialog the consent stub builds. Later checks read started intents from the shadow
 * activity, the stored consent flag and the permission request the activity made.
 */
package calvofen.bkm.neonlighteffects;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gdpr.consent.ConsentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import calvofen.bkm.neonlighteffects.helper.BitmapUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void reset() {
        // These statics outlive an activity, so they are cleared to make each test start like a
        // first launch; zeroing the screen sizes means only the activity can have set the values
        // checked later.
        CALVOFEN_StartActivity.filters.clear();
        CALVOFEN_StartActivity.sampleBitmaps.clear();
        CALVOFEN_StartActivity.gpuImage = null;
        ConsentManager.Builder.dialog = null;
        BitmapUtils.screenWidth = BitmapUtils.screenHeight = 0;
    }

    // Launches the start screen and waits for its preview task, so no task outlives the test.
    private CALVOFEN_StartActivity launch() throws InterruptedException {
        CALVOFEN_StartActivity activity = Robolectric.buildActivity(CALVOFEN_StartActivity.class).setup().get();
        // Polls at most 100 times with 50 ms sleeps, about five seconds, and idles the main looper
        // on each pass so results posted from the worker reach the static list; it stops early
        // once 20 samples exist.
        for (int i = 0; i < 100 && CALVOFEN_StartActivity.sampleBitmaps.size() < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs anything posted after the twentieth sample.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void answer(String text) {
        // The content frame's first child is the LinearLayout the consent stub builds, holding the
        // message and the two answer buttons.
        ViewGroup form = (ViewGroup) ((ViewGroup) ConsentManager.Builder.dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            // Matches on exact text, so a label that is not on the form clicks nothing and shows
            // up only as a later failed assert.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
        // The answer's callback may post work, so the looper is drained before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openBuildsFiltersStoresScreenSizesViewsAndAsksPermissions() throws Exception {
        CALVOFEN_StartActivity activity = launch();
        assertEquals(20, CALVOFEN_StartActivity.filters.size());
        assertEquals(20, CALVOFEN_StartActivity.sampleBitmaps.size());
        // The last sample is checked to be 200 by 200.
        assertEquals(200, CALVOFEN_StartActivity.sampleBitmaps.get(19).getWidth());
        assertEquals(200, CALVOFEN_StartActivity.sampleBitmaps.get(19).getHeight());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, BitmapUtils.screenWidth);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, BitmapUtils.screenHeight);
        // The start button's width is scaled from a 1080 px design: 398 on a 1080 px wide screen,
        // and 398 * 540 / 1080 = 199 on a 540 px one.
        assertEquals(398 * width / 1080, activity.findViewById(R.id.start).getLayoutParams().width);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 10 is the code the denial test later passes to onRequestPermissionsResult.
        assertEquals(10, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void consentIsAskedOnFirstOnlineLaunchOnly() throws Exception {
        CALVOFEN_StartActivity first = launch();
        assertTrue(ConsentManager.Builder.dialog.isShowing());
        // No interstitial exists until the user answers the form.
        assertNull(first.interstitialAd);
        answer("Ad-free");
        // The Ad-free answer must store isDone in the consentpreff preferences and close the
        // dialog, after which the ads exist.
        assertTrue(first.getSharedPreferences("consentpreff", 0).getBoolean("isDone", false));
        assertFalse(ConsentManager.Builder.dialog.isShowing());
        assertNotNull(first.interstitialAd);
        assertNotNull(first.bannerAd.getAdSize());

        // Clearing the field shows whether the second launch builds a new dialog. The stub's
        // shouldRequestConsent always returns true, so the skip has to come from the activity's
        // own state, such as the stored flag.
        ConsentManager.Builder.dialog = null;
        CALVOFEN_StartActivity second = launch();
        assertNull(ConsentManager.Builder.dialog);
        assertNotNull(second.interstitialAd);
    }

    @Test
    public void deniedPermissionOrBackClosesTheApp() throws Exception {
        CALVOFEN_StartActivity activity = launch();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A grant leaves the activity running; a denial for the same request code finishes it.
        activity.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        CALVOFEN_StartActivity other = launch();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void startAndCreationOpenTheirScreens() throws Exception {
        CALVOFEN_StartActivity activity = launch();
        // Tapped before the consent answer, while no interstitial exists yet.
        activity.findViewById(R.id.start).performClick();
        // getNextStartedActivity takes the intent off the queue, so each assert sees only the
        // start caused by the click just before it.
        assertEquals(CALVOFEN_MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After Agree an interstitial exists, and the start button must still lead to the main
        // screen.
        answer("Agree");
        activity.findViewById(R.id.start).performClick();
        assertEquals(CALVOFEN_MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.creation).performClick();
        assertEquals(CALVOFEN_CreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareRateAndPrivacy() throws Exception {
        CALVOFEN_StartActivity activity = launch();
        String id = activity.getPackageName();
        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the Play Store link built from the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + id));

        activity.findViewById(R.id.rate).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The first rate attempt uses the market scheme.
        assertEquals("market://details?id=" + id, market.getDataString());

        // With no market app only the browser handles the link.
        String web = "http://play.google.com/store/apps/details?id=" + id;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents no
        // activity handles. Only the web link resolves, so the market intent fails and the
        // activity must fall back to the http link.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rate).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        // Turned back off so that later starts in this test are not checked.
        shadowOf(activity.getApplication()).checkActivities(false);

        activity.findViewById(R.id.pp).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        // The privacy intent builds the policy activity, whose WebView must have loaded the
        // privacy_link string.
        CALVOFEN_Privacy_policy policy = Robolectric.buildActivity(CALVOFEN_Privacy_policy.class, privacy).setup().get();
        assertEquals(activity.getString(R.string.privacy_link), shadowOf(policy.webView).getLastLoadedUrl());
    }
}
