/*
 * Robolectric tests of HomeActivity, together with the click and assertStarted helpers that the
 * other activity tests import. One test walks the home buttons and an entry whose visibility
 * follows a system property, which opens either the store listing or the installed app. The other
 * test checks what a start from the splash opens, and that the intro appears only on the first
 * such start.
 */
package com.cymezo.keepcap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.cymezo.keepcap.R;
import com.cymezo.keepcap.activity.camera.BeautyCamActivity;
import com.cymezo.keepcap.activity.camera.DyeingCamActivity;
import com.cymezo.keepcap.activity.camera.MoodCamActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void tearDown() {
        // Clears the property so later tests see the entry hidden again.
        System.clearProperty("umeng.showIdPhoto");
    }

    /**
     * Finds views by their shown text, taken from the resource id, and clicks the first match. No
     * match throws IndexOutOfBoundsException, and when several views share the text only the first
     * is clicked.
     */
    static void click(View root, int textId) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, root.getContext().getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static void assertStarted(ShadowActivity shadow, Class<?> expected) {
        // Pops the next started intent; if nothing was started, getComponent on null throws.
        assertEquals(expected.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreensAndTheIdPhotoEntryFollowsTheOnlineSetting() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        View root = home.getWindow().getDecorView();
        ShadowActivity shadow = shadowOf(home);
        assertEquals(View.GONE, home.findViewById(R.id.idphoto).getVisibility());
        click(root, R.string.activity_home_beautycam);
        assertStarted(shadow, BeautyCamActivity.class);
        click(root, R.string.activity_home_mood);
        assertStarted(shadow, MoodCamActivity.class);
        click(root, R.string.activity_home_dyeing);
        assertStarted(shadow, DyeingCamActivity.class);
        click(root, R.string.activity_home_settings);
        assertStarted(shadow, SettingsActivity.class);
        home.findViewById(R.id.image).performClick();
        assertStarted(shadow, NoteActivity.class);

        // A fresh activity is set up after the property is set, so its screen is built with the
        // property in place.
        System.setProperty("umeng.showIdPhoto", "true");
        home = Robolectric.setupActivity(HomeActivity.class);
        View idPhoto = home.findViewById(R.id.idphoto);
        assertEquals(View.VISIBLE, idPhoto.getVisibility());
        idPhoto.performClick();
        // With no launcher registered for the package, the entry opens the store listing through a
        // market URI.
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.cymezo.idphoto"), market.getData());

        // With the app installed, the app itself opens.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.cymezo.idphoto";
        app.activityInfo.name = "com.cymezo.idphoto.Main";
        // Registers a launcher activity for the package, so the same click now starts that
        // activity instead of the store.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.cymezo.idphoto"), app);
        idPhoto.performClick();
        assertEquals("com.cymezo.idphoto.Main",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheSplashItOpensTheCameraAndTheIntroOnlyOnAVersionsFirstStart() {
        // EXTRA_FROM_SPLASH makes the home screen start the beauty camera, and on the first such
        // start also the intro.
        Intent fromSplash = new Intent().putExtra(HomeActivity.EXTRA_FROM_SPLASH, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, fromSplash).setup().get();
        assertStarted(shadowOf(home), IntroActivity.class); // the latest first
        assertStarted(shadowOf(home), BeautyCamActivity.class);

        // The second start in the same test finds the intro already shown, so only the camera
        // starts.
        home = Robolectric.buildActivity(HomeActivity.class, fromSplash).setup().get();
        assertStarted(shadowOf(home), BeautyCamActivity.class);
        assertNull(shadowOf(home).getNextStartedActivity());

        home = Robolectric.setupActivity(HomeActivity.class);
        // Without the splash extra nothing is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
