/*
 * Robolectric tests that drive Settings2 through its real lifecycle and check the screen's
 * behaviour. They cover the launcher entry, the notification switch stored in default shared
 * preferences, the navigation rows, a hidden report dialog, JSON-driven section visibility, a
 * closing broadcast and the rebuild on resume. Settings2 reads and writes process-wide statics
 * (SwingVariable fields and Settings2.applychanges), so freshProcess resets them before every
 * test. Queued OneSignal disablePush calls are read by reflection, since OneSignal holds them
 * until it is initialised.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.onesignal.OneSignal;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

    @Before
    public void freshProcess() {
        // Static fields can carry over between tests, so they are set back to their declared
        // defaults here.
        SwingVariable.IS_NOTIFICATION_SETTING = true;
        SwingVariable.JSON_SETTING_SCREEN_DATA = null;
        Settings2.applychanges = false;
    }

    private static Settings2 start() {
        // setup() runs create, start, postCreate, resume and visible, so views and listeners exist
        // when the activity is returned.
        return Robolectric.buildActivity(Settings2.class).setup().get();
    }

    @Test
    public void appStartsOnSettingsShowingTheVersion() {
        Settings2 activity = start();
        // Resolving a MAIN/LAUNCHER intent for this package must land on Settings2, which makes it
        // the app's launch screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        assertEquals(Settings2.class.getName(),
                activity.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.version_textview)).getText().toString());
    }

    @Test
    public void notificationSwitchStoresStateAndDisablesPush() throws Exception {
        // Calls queued by earlier tests stay in OneSignal's static queue, so this count is the
        // baseline: starting the screen adds none, and each toggle adds exactly one.
        int calls = disablePushCalls().size();
        Settings2 activity = start();
        SwitchCompat toggle = activity.findViewById(R.id.notification_setting_switch);
        assertTrue(toggle.isChecked());
        assertFalse(prefs(activity).contains("Notification_switch_data"));
        assertEquals(calls, disablePushCalls().size());

        toggle.setChecked(false);
        assertEquals("disabled", prefs(activity).getString("Notification_switch_data", null));
        assertFalse(SwingVariable.IS_NOTIFICATION_SETTING);
        // Unchecking queues disablePush(true), so the new slice is [true].
        assertEquals(List.of(true), disablePushCalls().subList(calls, calls + 1));

        toggle.setChecked(true);
        assertEquals("enabled", prefs(activity).getString("Notification_switch_data", null));
        assertTrue(SwingVariable.IS_NOTIFICATION_SETTING);
        // Checking again queues disablePush(false) after it, giving [true, false].
        assertEquals(List.of(true, false), disablePushCalls().subList(calls, calls + 2));
    }

    @Test
    public void notificationSwitchKeepsItsStateAcrossRestarts() {
        ((SwitchCompat) start().findViewById(R.id.notification_setting_switch)).setChecked(false);
        // The static is reset to true, so a switch that starts unchecked shows the restart read
        // the stored "disabled" value.
        SwingVariable.IS_NOTIFICATION_SETTING = true;
        SwitchCompat toggle = start().findViewById(R.id.notification_setting_switch);
        assertFalse(toggle.isChecked());

        toggle.setChecked(true);
        // The reverse case: the static says false, yet the stored "enabled" value wins.
        SwingVariable.IS_NOTIFICATION_SETTING = false;
        assertTrue(((SwitchCompat) start().findViewById(R.id.notification_setting_switch)).isChecked());
    }

    @Test
    public void notificationListRowOpensNotificationList() {
        assertOpens(R.id.settings_notification_list, NotificationList.class);
    }

    @Test
    public void bookmarksRowOpensBookmarks() {
        assertOpens(R.id.settings_bookmarks_item, Bookmarks.class);
    }

    @Test
    public void loginButtonOpensLogin() {
        assertOpens(R.id.settings_login_button, LoginActivity.class);
    }

    /**
     * getNextStartedActivity takes the intent the click fired; launching the target with that same
     * intent checks the screen opens without finishing itself.
     */
    private static void assertOpens(int row, Class<? extends Activity> screen) {
        Settings2 activity = start();
        activity.findViewById(row).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(screen, next).setup().get().isFinishing());
    }

    @Test
    public void thirdTapOnAppInfoShowsReportThatLongPressCopies() {
        Settings2 activity = start();
        View appInfo = activity.findViewById(R.id.appinfo_textview);
        appInfo.performClick();
        appInfo.performClick();
        // Two taps show no dialog; only the third opens the report.
        assertNull(ShadowDialog.getLatestDialog());

        appInfo.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The report is the first child of the dialog's custom view container, so the dialog is
        // built with a custom view.
        TextView report = (TextView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        String text = report.getText().toString();
        // The text is passed as the failure message, so a mismatch shows the actual report.
        assertTrue(text, text.startsWith("DEVICE TOKEN:") && text.contains("\nTIME ZONE:"));

        // A long press copies the full report to the clipboard and confirms with a toast.
        report.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getText().toString());
        assertEquals("Text in clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingJsonHidesSectionsSetToFalse() {
        // Keys set to false hide their section. With bookmark_list and app_info false, the order
        // notification list, bookmarks, app info, switch gives V G G V.
        SwingVariable.JSON_SETTING_SCREEN_DATA = "{\"bookmark_list\":false,\"app_info\":false}";
        assertEquals("VGGV", sections(start()));
        SwingVariable.JSON_SETTING_SCREEN_DATA = "{\"notification_list\":false,\"notification_setting\":false}";
        assertEquals("GVVG", sections(start()));
        // The tested value doubles as the failure message; null, empty and unparseable text all
        // leave every section visible.
        for (String shown : new String[] {null, "", "{not json"}) {
            SwingVariable.JSON_SETTING_SCREEN_DATA = shown;
            assertEquals(shown, "VVVV", sections(start()));
        }
    }

    /** V or G for the notification list, bookmarks, app info and notification switch sections. */
    private static String sections(Settings2 activity) {
        // App info and the switch are checked through their parent views, so hiding applies to the
        // container rows.
        View[] views = {activity.findViewById(R.id.settings_notification_list),
                activity.findViewById(R.id.settings_bookmarks_item),
                (View) activity.findViewById(R.id.appinfo_textview).getParent(),
                (View) activity.findViewById(R.id.notification_setting_switch).getParent()};
        StringBuilder shown = new StringBuilder();
        for (View view : views) {
            shown.append(view.getVisibility() == View.VISIBLE ? 'V' : 'G');
        }
        return shown.toString();
    }

    @Test
    public void handleIntentBroadcastClosesTheScreen() {
        // An earlier instance is destroyed first, so the test can check that the broadcast does
        // not finish an instance that is already gone.
        ActivityController<Settings2> destroyed = Robolectric.buildActivity(Settings2.class).setup();
        destroyed.pause().stop().destroy();
        Settings2 activity = start();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // An unrelated action leaves the screen open; only "handle_intent" finishes it.
        broadcasts.sendBroadcastSync(new Intent("other"));
        assertFalse(activity.isFinishing());
        broadcasts.sendBroadcastSync(new Intent("handle_intent"));
        assertTrue(activity.isFinishing());
        assertFalse(destroyed.get().isFinishing());
    }

    @Test
    public void backControlClosesTheScreen() {
        Settings2 activity = start();
        ((ViewGroup) activity.findViewById(R.id.main_menu_layout)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyChangesRebuildsTheScreenOnResume() {
        // The screen is built with bookmarks hidden, then the JSON is cleared and applychanges is
        // raised; a pause and resume must clear the flag and show every section.
        SwingVariable.JSON_SETTING_SCREEN_DATA = "{\"bookmark_list\":false}";
        ActivityController<Settings2> controller = Robolectric.buildActivity(Settings2.class).setup();
        SwingVariable.JSON_SETTING_SCREEN_DATA = null;
        Settings2.applychanges = true;
        controller.pause().resume();
        // Idling the main looper runs any work posted during resume, so a rebuild posted instead
        // of done inline is still seen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(Settings2.applychanges);
        assertEquals("VVVV", sections(controller.get()));
    }

    private static SharedPreferences prefs(Context context) {
        // Same store the activity writes Notification_switch_data to.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The arguments of the disablePush calls that OneSignal holds until it is initialised. */
    private static List<Boolean> disablePushCalls() throws Exception {
        // Reads OneSignal's static task controller; calls made before initialisation wait in
        // taskQueueWaitingForInit, which is declared on the controller's superclass.
        Object controller = field(OneSignal.class, "taskRemoteController").get(null);
        List<Boolean> calls = new ArrayList<>();
        for (Object pending : (Iterable<?>) field(controller.getClass().getSuperclass(), "taskQueueWaitingForInit").get(controller)) {
            Object task = field(pending.getClass(), "innerTask").get(pending);
            // The task class named OneSignal$27 is taken as a disablePush call, and its
            // val$disable field holds the boolean passed in. Both rely on the library's private
            // names.
            if (task.getClass().getName().equals(OneSignal.class.getName() + "$27")) {
                calls.add(field(task.getClass(), "val$disable").getBoolean(task));
            }
        }
        return calls;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on this exact class, not inherited ones,
        // which is why the queue is looked up on the superclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
