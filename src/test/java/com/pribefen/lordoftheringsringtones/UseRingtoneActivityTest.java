/*
 * Exercises UseRingtoneActivity, opened with a Ringtone extra, through its preview player, the
 * buttons that set the default ringtone, notification sound and alarm tone, the contact ringtone
 * picked from contacts, and the download. Each flow asks for storage permission and, for system
 * settings, the write-settings app-op, then stores the tone through the content resolver and shows
 * a toast and a success icon. Tests grant or deny permissions on the shadow application, answer
 * dialogs and started activities by hand, and read what was inserted, updated or written to
 * Settings. The isBusy flag must clear after every flow, whether it ends in success, error or
 * refusal.
 */
package com.pribefen.lordoftheringsringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import device.DeviceMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UseRingtoneActivityTest {
    /**
     * Requested together by the activity; the denial test compares the request against this exact
     * order.
     */
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] CONTACTS = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
    /**
     * Shared by the helpers that grant permissions, set app-ops and read settings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DeviceMedia.registerRawTones(app);
    }

    private static Uri mediaUri(int id) {
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    private void allowWriteSettings(boolean allowed) {
        // WRITE_SETTINGS is an app-op rather than a runtime permission, so it is switched through
        // AppOpsManager; ERRORED stands for the user not having allowed it.
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static UseRingtoneActivity open(int res, String title, long millis) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseRingtoneActivity.class)
                .putExtra("extra ringtone item", new Ringtone(res, title, millis, 0, RingtoneState.PLAYING, 5));
        return Robolectric.buildActivity(UseRingtoneActivity.class, intent).setup().get();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs work that the click posted to the main looper, such as dialogs and toasts, before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] raw(int res) throws Exception {
        // The tone's bytes as packaged, used to check that copies match exactly.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(res)) {
            return in.readAllBytes();
        }
    }

    private static int drawableOf(Activity activity, int id) {
        // Which drawable resource the image was created from, for telling the play icon from the
        // stop icon.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ContentValues insertedValues(Activity activity) {
        // Only the first insert is read; tests that check it run a single store flow before
        // reading.
        return shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
    }

    @Test
    public void opensWithToneAndBannerAndClosesOnBackAndHomeArrow() {
        UseRingtoneActivity activity = open(R.raw.minas_tirith, "Minas Tirith", 2460);

        assertEquals("Minas Tirith", text(activity, R.id.fragment_use_sound_title_text));
        // 2460 ms shows as 0:02, since durations are cut to whole seconds.
        assertEquals("0:02", text(activity, R.id.fragment_use_sound_time_text));
        assertEquals(RingtoneState.NORMAL, activity.selectedRingtone.getRINGTONE_STATE());
        // The banner ad view is added as the first child of its layout when the activity opens.
        assertTrue(((LinearLayout) activity.findViewById(R.id.activity_use_sound_banner_ad_layout)).getChildAt(0) instanceof AdView);
        tap(activity, R.id.fragment_use_sound_play_button);
        // Back while a preview plays releases the player before the activity finishes.
        activity.onBackPressed();
        assertNull(activity.player);
        assertTrue(activity.isFinishing());

        UseRingtoneActivity other = open(R.raw.isildur, "Isildur", 1500);
        assertTrue((other.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The action bar shows the up arrow, and the home item closes the screen like back does.
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    @Test
    public void previewPlaysWithProgressAndResetsOnCompletion() {
        UseRingtoneActivity activity = open(R.raw.evenstar, "Evenstar", 4650);

        activity.findViewById(R.id.fragment_use_sound_play_button).performClick();
        // Right after the click the state is LOADING and the progress bar shows, since preparing
        // is reported later.
        assertEquals(RingtoneState.LOADING, activity.selectedRingtone.getRINGTONE_STATE());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_use_loading_progress_bar).getVisibility());
        // The player reports prepared through the looper, as on a device.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RingtoneState.PLAYING, activity.selectedRingtone.getRINGTONE_STATE());
        assertEquals(R.drawable.ic_stop_button, drawableOf(activity, R.id.fragment_use_sound_play_image));
        // 1.25 s into the 4650 ms tone the text reads 0:01 / 0:04.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertEquals("0:01 / 0:04", text(activity, R.id.fragment_use_sound_time_text));

        // Four more seconds reach the end; completion brings back NORMAL, the whole duration and
        // the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(RingtoneState.NORMAL, activity.selectedRingtone.getRINGTONE_STATE());
        assertEquals("0:04", text(activity, R.id.fragment_use_sound_time_text));
        assertEquals(R.drawable.ic_play_button, drawableOf(activity, R.id.fragment_use_sound_play_image));
    }

    @Test
    public void secondTapAndOnStopStopThePreview() {
        ActivityController<UseRingtoneActivity> controller = Robolectric.buildActivity(UseRingtoneActivity.class,
                new Intent(app, UseRingtoneActivity.class).putExtra("extra ringtone item", new Ringtone(R.raw.isildur, "Isildur", 1500, 0, RingtoneState.NORMAL, 0))).setup();
        UseRingtoneActivity activity = controller.get();

        tap(activity, R.id.fragment_use_sound_play_button);
        // The second tap stops the preview and releases the player; tap() idles after each click,
        // so the first tap's preview has started by then.
        tap(activity, R.id.fragment_use_sound_play_button);
        assertNull(activity.player);
        assertEquals(RingtoneState.NORMAL, activity.selectedRingtone.getRINGTONE_STATE());

        tap(activity, R.id.fragment_use_sound_play_button);
        assertEquals(RingtoneState.PLAYING, activity.selectedRingtone.getRINGTONE_STATE());
        // Stopping the activity while a preview plays releases the player and resets the icon and
        // the time text, 0:01 for the 1500 ms tone.
        controller.pause().stop();
        assertNull(activity.player);
        assertEquals(R.drawable.ic_play_button, drawableOf(activity, R.id.fragment_use_sound_play_image));
        assertEquals("0:01", text(activity, R.id.fragment_use_sound_time_text));
    }

    @Test
    public void setsDefaultRingtone() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // With storage granted and write settings allowed, the flow runs through without any
        // dialog.
        allowWriteSettings(true);
        UseRingtoneActivity activity = open(R.raw.evenstar, "Evenstar", 2460);

        tap(activity, R.id.fragment_use_sound_set_ringtone_button);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Default ringtone changed to \"Evenstar\"", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_use_sound_ringtone_success_icon).getVisibility());
        // The default ringtone points at the media row stored for the tone, id 1 here.
        assertEquals(mediaUri(1).toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        // A copy named after the raw resource is kept in the app's external tones folder, and the
        // same bytes go into the media store.
        File copy = new File(app.getExternalFilesDir("tones"), "evenstar.mp3");
        assertTrue(Arrays.equals(raw(R.raw.evenstar), Files.readAllBytes(copy.toPath())));
        try (InputStream stored = app.getContentResolver().openInputStream(mediaUri(1))) {
            assertTrue(Arrays.equals(raw(R.raw.evenstar), stored.readAllBytes()));
        }
        // Ringtones are filed under a Ringtones relative path in the media store.
        assertEquals("Ringtones/LordOfTheRingtones", insertedValues(activity).getAsString("relative_path"));
        assertFalse(activity.isBusy);
    }

    /** Taps the contact button; the picker intent that it starts, or null. */
    private static Intent pickContact(UseRingtoneActivity activity) {
        tap(activity, R.id.fragment_use_sound_set_contact_button);
        // Null when the tap started nothing for a result.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        return pick == null ? null : pick.intent;
    }

    @Test
    public void setsContactRingtoneFromThePickedContact() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(CONTACTS);
        UseRingtoneActivity activity = open(R.raw.gollum_ring, "Gollum Ring", 2000);
        Uri picked = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42");
        // The picked contact answers with its display name and an empty custom ringtone, the two
        // columns the flow reads.
        RoboCursor contact = new RoboCursor();
        contact.setColumnNames(Arrays.asList(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE));
        contact.setResults(new Object[][]{{"Samwise", null}});
        shadowOf(activity.getContentResolver()).setCursor(picked, contact);

        Intent pick = pickContact(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("vnd.android.cursor.dir/contact", pick.getType());
        // Returning the contact's URI as the picker's result continues the flow; the idle runs
        // what the result posts.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Contact ringtone for Samwise changed to \"Gollum Ring\"", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_use_sound_contact_ringtone_success_icon).getVisibility());
        // The contact row is updated in place with the media URI of the stored tone as its custom
        // ringtone.
        ShadowContentResolver.UpdateStatement update = shadowOf(activity.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(picked, update.getUri());
        assertEquals(mediaUri(1).toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        // The tone is stored with is_ringtone set before it is given to the contact.
        assertEquals(Boolean.TRUE, insertedValues(activity).getAsBoolean("is_ringtone"));
    }

    @Test
    public void cancelledPickAndBusyTapsAreHandled() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).grantPermissions(CONTACTS);
        // The first tap starts the picker and marks the activity busy until its result comes back.
        UseRingtoneActivity activity = open(R.raw.my_precious_1, "My Precious 1", 1000);

        Intent pick = pickContact(activity);
        // A second tap while the picker is open is dropped.
        assertNull(pickContact(activity));
        // A cancelled pick ends the flow with the contact error toast and clears the busy flag.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error: couldn't change the contact ringtone", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isBusy);
        // Once the result is in, a tap is taken again.
        assertNotNull(pickContact(activity));
    }

    @Test
    public void setsNotificationSound() {
        shadowOf(app).grantPermissions(STORAGE);
        allowWriteSettings(true);
        UseRingtoneActivity activity = open(R.raw.fly_you_fools, "Fly You Fools", 1000);

        tap(activity, R.id.fragment_use_sound_set_notification_button);

        assertEquals("Default notification sound changed to \"Fly You Fools\"", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_use_sound_notification_success_icon).getVisibility());
        assertEquals(mediaUri(1).toString(), Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals("Notifications/LordOfTheRingtones", insertedValues(activity).getAsString("relative_path"));
    }

    @Test
    public void setsAlarmToneOnceWriteSettingsIsAllowed() {
        shadowOf(app).grantPermissions(STORAGE);
        allowWriteSettings(false);
        UseRingtoneActivity activity = open(R.raw.horn_of_saruman, "Horn Of Saruman", 1000);

        tap(activity, R.id.fragment_use_sound_set_alarm_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission to write settings is needed to change your phone's alarm tone.", shadowOf(dialog).getMessage().toString());
        // The positive button sends the user to the system screen that grants write settings for
        // this package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // The grant happens while that screen is open.
        allowWriteSettings(true);
        // The settings screen returns CANCELED, and the alarm is still set, so the flow goes by
        // the app-op state on return, not by the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Default alarm tone changed to \"Horn Of Saruman\"", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_use_sound_alarm_success_icon).getVisibility());
        assertEquals(mediaUri(1).toString(), Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
    }

    @Test
    public void downloadsUnderMusic() {
        shadowOf(app).grantPermissions(STORAGE);
        UseRingtoneActivity activity = open(R.raw.second_breakfast, "Second Breakfast", 1000);

        tap(activity, R.id.fragment_use_sound_download_button);

        assertEquals("\"Second Breakfast\" ringtone downloaded to your phone", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_use_sound_download_success_icon).getVisibility());
        ContentValues values = insertedValues(activity);
        // A download lands under Music, keeps the resource name with .mp3 as its display name, and
        // is not marked as a ringtone.
        assertEquals("Music/LordOfTheRingtones", values.getAsString("relative_path"));
        assertEquals("second_breakfast.mp3", values.getAsString("_display_name"));
        assertEquals(Boolean.FALSE, values.getAsBoolean("is_ringtone"));
    }

    @Test
    public void deniedPermissionsAndDeclinedDialogsEndTheFlowSilently() {
        UseRingtoneActivity activity = open(R.raw.potatoes_1, "Potatoes 1", 1000);

        tap(activity, R.id.fragment_use_sound_set_ringtone_button);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // Both permissions come back as -1, PERMISSION_DENIED, and the flow ends without a dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Where the system asks for a rationale, Cancel reports false without asking the system.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        tap(activity, R.id.fragment_use_sound_set_notification_button);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage permission is needed to save notification sound on your phone.", shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last permission request is still the earlier one, so Cancel asked the system for
        // nothing new.
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());

        // Granted storage but write settings declined: nothing is set.
        shadowOf(app).grantPermissions(STORAGE);
        allowWriteSettings(false);
        tap(activity, R.id.fragment_use_sound_set_alarm_button);
        // Declining the write-settings dialog ends the alarm flow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every activity started for a result; none of them may be the write-settings
        // screen.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertFalse(Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(started.intent.getAction()));
        }
        // Denied and declined flows end silently, with no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isBusy);
    }

    /** A device's MediaStore that refuses every insert. */
    public static final class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void insertReusesAMatchingRowAndFailsWhenRefused() {
        shadowOf(app).grantPermissions(STORAGE);
        allowWriteSettings(true);
        UseRingtoneActivity activity = open(R.raw.isildur, "Isildur", 1500);

        // Setting the same tone twice inserts it once; the second tap finds the row stored by the
        // first and reuses it.
        tap(activity, R.id.fragment_use_sound_set_ringtone_button);
        tap(activity, R.id.fragment_use_sound_set_ringtone_button);
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertEquals(mediaUri(1).toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        // Each of the two taps still reports success with its own toast.
        assertEquals(2, ShadowToast.shownToastCount());

        // Registering the provider under the media store's authority makes every later media query
        // and insert go to it.
        Robolectric.buildContentProvider(RefusingMediaStore.class).create(MediaStore.AUTHORITY);
        UseRingtoneActivity refused = open(R.raw.potatoes_2, "Potatoes 2", 1500);
        tap(refused, R.id.fragment_use_sound_set_ringtone_button);
        // With the insert refused, the ringtone flow shows its error and clears the busy flag.
        assertEquals("Error: couldn't change the ringtone", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isBusy);
        // The tones that were set stay, and no contact gets a tone that was never stored.
        assertEquals(mediaUri(1).toString(), Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        // A known notification sound, media row 7, is set first so the test can see that the
        // failing flow leaves it alone.
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, mediaUri(7).toString());
        tap(refused, R.id.fragment_use_sound_set_notification_button);
        assertEquals("Error: couldn't change the notification sound", ShadowToast.getTextOfLatestToast());
        assertEquals(mediaUri(7).toString(), Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        shadowOf(app).grantPermissions(CONTACTS);
        Intent pick = pickContact(refused);
        // The picked contact has no cursor here; the flow fails at storing the tone and shows the
        // contact error.
        shadowOf(refused).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error: couldn't change the contact ringtone", ShadowToast.getTextOfLatestToast());
    }
}
