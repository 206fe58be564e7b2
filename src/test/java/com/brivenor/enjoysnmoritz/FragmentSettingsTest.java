/*
 * Robolectric tests for the settings screen that MainActivity opens at start. They cover which
 * header parts show, the version label, restoring the push switch and token from shared
 * preferences, copying the token, opening the studio site from the logo and the address, and the
 * back button removing the fragment. Each test builds a fresh activity with start(), so
 * preferences written before that call are what the fragment reads when it builds its views.
 * PushRegistrationTest also uses the static helpers.
 */
package com.brivenor.enjoysnmoritz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest {

    /**
     * setup() drives the activity through create, start, resume and visible, so the fragment's
     * views exist by the time this returns.
     */
    static Activity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * commit() writes synchronously, so an activity started right after this call sees push on and
     * this token.
     */
    static void savePush(Context context, String token) {
        context.getSharedPreferences(FragmentSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("push", true).putString("tokenPush", token).commit();
    }

    /**
     * Throws a NullPointerException if no view with that id is in the activity's hierarchy.
     */
    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsSettingsUnderHeaderWithBackOnly() {
        Activity activity = start();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof FragmentSettings);
        assertEquals(View.VISIBLE, visibility(activity, R.id.swPush));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lHeaderBack));
        assertEquals(View.GONE, visibility(activity, R.id.lHeaderMenu));
        assertEquals(View.GONE, visibility(activity, R.id.lHeaderSearch));
    }

    @Test
    public void showsVersionFromManifest() {
        TextView version = start().findViewById(R.id.tvNrVersion);
        // Expects "Version:" followed by the version name and, in parentheses, the version code.
        assertEquals("Version:1.0(1)", version.getText().toString());
    }

    @Test
    public void restoresPushStateFromPrefs() {
        // With no saved preferences the switch starts off and both token labels are gone.
        Activity off = start();
        assertFalse(((Switch) off.findViewById(R.id.swPush)).isChecked());
        assertEquals(View.GONE, visibility(off, R.id.tvTk));
        assertEquals(View.GONE, visibility(off, R.id.tvToken));

        // The preferences persist for the rest of the test, so writing them through the first
        // activity and then starting a second one exercises the restore path.
        savePush(off, "saved-token");
        Activity on = start();
        assertTrue(((Switch) on.findViewById(R.id.swPush)).isChecked());
        assertEquals(View.VISIBLE, visibility(on, R.id.tvTk));
        assertEquals("saved-token", ((TextView) on.findViewById(R.id.tvToken)).getText().toString());
    }

    @Test
    public void tokenTapCopiesItToClipboard() {
        // Preferences are saved before start so the token label is already visible and filled when
        // it is clicked.
        savePush(RuntimeEnvironment.getApplication(), "saved-token");
        Activity activity = start();
        activity.findViewById(R.id.tvToken).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("saved-token", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Token copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoAndAddressOpenStudioSite() {
        Activity activity = start();
        // getNextStartedActivity consumes the intent it returns, so each iteration reads only the
        // intent started by its own click.
        for (int id : new int[] {R.id.imgBrivenor, R.id.tvUrl}) {
            activity.findViewById(id).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://www.studio.example", intent.getDataString());
        }
    }

    @Test
    public void backRemovesSettingsAndRestoresHeader() {
        Activity activity = start();
        activity.findViewById(R.id.lHeaderBack).performClick();
        // Runs the work the click posted to the main thread, such as a committed fragment
        // transaction, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // After back the container is empty and the header shows menu and search in place of back.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.content));
        assertEquals(View.GONE, visibility(activity, R.id.lHeaderBack));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lHeaderMenu));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lHeaderSearch));
    }
}
