/*
 * Runs the settings screen: it opens the notification list, bookmarks or login screen when a row
 * or button is tapped, and shows or hides menu rows according to the JSON in
 * SwingVariable.JSON_SETTING_SCREEN_DATA. The notification switch state is kept in default shared
 * preferences under "Notification_switch_data", mirrored in SwingVariable.IS_NOTIFICATION_SETTING
 * and passed to OneSignal. Three or more taps on the app info text open a dialog of device and
 * install details. The screen closes itself on a local "handle_intent" broadcast and rebuilds
 * itself on resume when the static applychanges flag is set.
 */
package com.syrorex.webapp.activity;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.onesignal.OneSignal;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings2 extends AppCompatActivity {
    SwitchCompat banner_toggle_switch;
    SwitchCompat interstitial_toggle_switch;
    SwitchCompat TopButton_toggle;
    SwitchCompat Hide_toolbar_switch;
    SwitchCompat Auto_hide_toolbar_switch;
    Button settings_logout_button;
    Button settings_login_button;
    LinearLayout webview_top_button;
    String player_id;
    SwitchCompat notification_settings_switch;
    LinearLayout settings_notification_list_item,settings_bookmark_item_layout;
    TextView version_text;
    TextView appinfo_text;
    /**
     * Counts taps on the app info text. It is never reset after the dialog opens, so the third tap
     * and every tap after it each open a new dialog.
     */
    int appInfoClickCount = 0;
    /**
     * Static, so it is shared by every instance of this screen. onResume reads it, rebuilds the
     * activity when it is true, and then clears it.
     */
    public static boolean applychanges;
    /**
     * Kept in a field so that onDestroy unregisters the same receiver instance that onCreate
     * registered.
     */
    BroadcastReceiver messageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode applies to the whole app process, not only to this activity, so
        // every screen opened afterwards is also forced into light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // Disable night mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag exists only from API 23 (M), which is why the call is
            // guarded; it gives dark status bar icons on a light background.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.settings_layout);

        // Closes this screen when a "handle_intent" broadcast arrives through
        // LocalBroadcastManager, which only delivers broadcasts sent from inside this app's
        // process. It is unregistered in onDestroy.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,new IntentFilter("handle_intent"));

        settings_notification_list_item = findViewById(R.id.settings_notification_list);
        // itemClick is an instance field initialised when the object is constructed, so it is
        // already non-null when onCreate attaches it to these three views.
        settings_notification_list_item.setOnClickListener(itemClick);

        settings_bookmark_item_layout = findViewById(R.id.settings_bookmarks_item);
        settings_bookmark_item_layout.setOnClickListener(itemClick);

        settings_login_button = findViewById(R.id.settings_login_button);
        settings_login_button.setOnClickListener(itemClick);

        version_text = findViewById(R.id.version_textview);
        appinfo_text = findViewById(R.id.appinfo_textview);
        appInfoClickCount = 0;
        appinfo_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the count starting at 0, taps one and two only increment it; the third tap
                // makes it 3 and passes the check.
                appInfoClickCount++;
                if (appInfoClickCount >= 3) {
                    PackageInfo info;
                    try {
                        // Looks up this app's own package. That lookup failing would be
                        // unexpected, so the checked exception is rethrown unchecked.
                        info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        throw new RuntimeException(e);
                    }

                    // firstInstallTime is in milliseconds since the epoch and is formatted with
                    // the default locale and time zone.
                    String firstInstallTime_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(info.firstInstallTime));

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // Null when nothing has been stored, which string concatenation later prints
                    // as "null".
                    String storedInstallDate = prefs.getString("app_install_date", null);

                    String system_time_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());

                    Locale locale = Locale.getDefault();

                    // Builds a multi-line "KEY:value" report with one entry per line, each ending
                    // in a newline, so it reads as a list and copies cleanly.
                    String text = "DEVICE TOKEN:" + SwingSingleton.getInstance().getDeviceToken() + "\n";
                    text += "APP ID:" + SwingVariable.APP_ID + "\n";
                    text += "ANDROID_ID:" + SwingVariable.ANDROID_ID + "\n";
                    text += "ANDROID_PACKAGE_NAME:" + SwingVariable.ANDROID_PACKAGE_NAME + "\n";
                    text += "WEBVIEW_FIRST_RUN_SRC:" + SwingVariable.WEBVIEW_FIRST_RUN_SRC + "\n";
                    text += "WEBVIEW_LOAD_SRC:" + SwingVariable.WEBVIEW_LOAD_SRC + "\n";
                    text += "IS_PERMERNENT:" + SwingVariable.IS_PERMERNENT + "\n";
                    text += "IS_WEBVIEW_ONLY:" + SwingVariable.IS_WEBVIEW_ONLY + "\n";
                    text += "PRODUCT_TYPE:P\n";
                    text += "CERTIFICATE_SHA1:" + SwingVariable.CERTIFICATE_SHA1 + "\n";
                    // The value under this label is the device's Android API level (SDK_INT), not
                    // this app's version code.
                    text += "VERSION_CODE:" + Build.VERSION.SDK_INT + "\n";
                    text += "VERSION_RELEASE:" + Build.VERSION.RELEASE + "\n";
                    text += "MANUFACTURER:" + Build.MANUFACTURER + "\n";
                    text += "MODEL:" + Build.MODEL + "\n";
                    text += "IS_FIRST_RUN:" + SwingVariable.IS_FIRST_RUN + "\n";
                    text += "FIRST INSTALL TIME:" + firstInstallTime_date + "\n";
                    text += "STORED INSTALL TIME:" + storedInstallDate + "\n";
                    text += "SYSTEM TIME:" + system_time_date + "\n";
                    text += "CURRENT LOCALE:" + locale.getDisplayName() + " (" + locale + ")\n";
                    text += "TIME ZONE:" + TimeZone.getDefault().getID() + "\n";

                    // A TextView built in code becomes the whole dialog content; the padding of 50
                    // is in pixels, not dp.
                    TextView textView = new TextView(Settings2.this);
                    textView.setText(text);
                    textView.setPadding(50, 50, 50, 50);
                    // Long-pressing the text copies the full report to the clipboard; returning
                    // true consumes the press so no other long-click handling runs.
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(((TextView) v).getText());

                            Toast.makeText(v.getContext(), "Text in clipboard", Toast.LENGTH_SHORT).show();

                            return true;
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(Settings2.this);
                    builder.setView(textView);
                    AlertDialog dialog = builder.create();
                    // The title is set to an empty string, so the dialog shows only the report.
                    dialog.setTitle("");
                    dialog.setCancelable(true);
                    dialog.show();

                }
            }
        });

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        // Joins the prefix string, one space and versionName; for example, a prefix "Version" and
        // versionName "1.2" give "Version 1.2".
        version_text.setText (String.format("%s%s", getString(R.string.version_prefix) + " ", packageInfo.versionName));

        notification_settings_switch = findViewById(R.id.notification_setting_switch);
// 設定畫面元件的可見性（依 JSON 設定）
        setupSettingsScreen();

       UpdateButtons();



        // A missing key defaults to "enabled", so any stored value other than exactly "disabled"
        // counts as on.
        SwingVariable.IS_NOTIFICATION_SETTING = !"disabled".equals(androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Notification_switch_data", "enabled"));
        // The initial state is set before the listener is attached, so restoring it neither writes
        // preferences nor calls OneSignal.
        notification_settings_switch.setChecked(SwingVariable.IS_NOTIFICATION_SETTING);

        notification_settings_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (compoundButton.isChecked()) {
                    SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // commit writes synchronously, so the saved value is on disk before the shared
                    // flag and push state change.
                    prefs.edit().putString("Notification_switch_data", "enabled").commit();
                    SwingVariable.IS_NOTIFICATION_SETTING = true;
                } else if (!compoundButton.isChecked()) {
                    SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    prefs.edit().putString("Notification_switch_data", "disabled").commit();
                    SwingVariable.IS_NOTIFICATION_SETTING = false;
                }

                // The flag is inverted because disablePush takes "disable": switch off passes
                // true, switch on passes false.
                OneSignal.disablePush(!SwingVariable.IS_NOTIFICATION_SETTING);
            }
        });

    }

    public View.OnClickListener itemClick = new View.OnClickListener() {
        public void onClick(View v) {
           // Each id is checked in its own if; a view has a single id, so at most one screen
           // starts per tap.
           int id=v.getId();
           if(id== R.id.settings_notification_list){
               Intent intent = new Intent(Settings2.this, NotificationList.class);
               startActivity(intent);
           }
            if(id== R.id.settings_bookmarks_item){
                Intent intent = new Intent(Settings2.this, Bookmarks.class);
                startActivity(intent);
            }
            if(id== R.id.settings_login_button){
                Intent intent = new Intent(Settings2.this, LoginActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering here stops LocalBroadcastManager from holding this destroyed activity and
        // calling finish on it later.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    private void UpdateButtons() {

        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String loginId = prefs.getString("LoginIdData", "");

        if(loginId.isEmpty()){
        }else{
            if(loginId.isEmpty()){

            } else {
            }
        }
    }

    @Override
    public void onResume() {
        // recreate rebuilds the activity so onCreate reads settings again; the flag is cleared at
        // once so the rebuilt instance's onResume does not recreate again.
        if (applychanges) {
            recreate();
            applychanges = false;
        }
        super.onResume();
    }



    /**
     * Public with a single View parameter, the signature that an android:onClick attribute in a
     * layout requires.
     */
    public void onBack(View view) {
        finish();
    }
    
    private void setupSettingsScreen() {
        try {
            String jsonData = SwingVariable.JSON_SETTING_SCREEN_DATA;
            // Null or empty JSON means no rows are configured to be hidden, so every row is shown.
            if (jsonData == null || jsonData.isEmpty()) {
                // 沒有訂定義 JSON 時預設全部顯示
                showAllMenus();
                return;
            }

            // Malformed JSON throws JSONException here; the catch below then shows every row.
            JSONObject jsonObject = new JSONObject(jsonData);

            // 讀取 notification_list 設定（預設顯示）
            boolean showNotificationList = jsonObject.optBoolean("notification_list", true);
            if (settings_notification_list_item != null) {
                settings_notification_list_item.setVisibility(showNotificationList ? View.VISIBLE : View.GONE);
            }

            // 讀取 bookmark_list 設定（預設顯示）
            boolean showBookmarkList = jsonObject.optBoolean("bookmark_list", true);
            if (settings_bookmark_item_layout != null) {
                settings_bookmark_item_layout.setVisibility(showBookmarkList ? View.VISIBLE : View.GONE);
            }

            // 讀取 app_info 設定（預設顯示）
            boolean showAppInfo = jsonObject.optBoolean("app_info", true);
            // 嘗試從容器層級隱藏整個版本資訊區塊
            LinearLayout appInfoContainer = null;
            // Checks that the app info text exists inside main_menu_layout, then hides its whole
            // parent container rather than only the text; the cast requires that parent to be a
            // LinearLayout.
            if (findViewById(R.id.main_menu_layout).findViewById(R.id.appinfo_textview) != null) {
                appInfoContainer = (LinearLayout) findViewById(R.id.appinfo_textview).getParent();
            }
            if (appInfoContainer != null) {
                appInfoContainer.setVisibility(showAppInfo ? View.VISIBLE : View.GONE);
            }

            // 讀取 notification_setting 設定（預設顯示）
            boolean showNotificationSetting = jsonObject.optBoolean("notification_setting", true);
            // 隱藏開關所在的容器
            ViewParent switchContainer = findViewById(R.id.notification_setting_switch).getParent();
            if (switchContainer instanceof View) {
                ((View) switchContainer).setVisibility(showNotificationSetting ? View.VISIBLE : View.GONE);
            }

            // 取得 notification_desc（目前僅記錄，不影響顯示）
            String notificationDesc = jsonObject.optString("notification_desc", "");
            Log.d("Settings2", "notificationDesc: " + notificationDesc);

        } catch (JSONException e) {
            // Only JSON parsing errors reach this catch; it logs the message and falls back to
            // showing every row.
            Log.e("Settings2", "Error parsing JSON_SETTING_SCREEN_DATA: " + e.getMessage());
            // 發生錯誤時，預設顯示全部
            showAllMenus();
        }
    }

    /**
     * Makes visible the same four areas that setupSettingsScreen can hide, using the parent view
     * for the app info text and the switch. This matches how they were hidden, and each field is
     * checked for null first.
     */
    private void showAllMenus() {
        if (settings_notification_list_item != null) {
            settings_notification_list_item.setVisibility(View.VISIBLE);
        }
        if (settings_bookmark_item_layout != null) {
            settings_bookmark_item_layout.setVisibility(View.VISIBLE);
        }
        if (appinfo_text != null) {
            ViewParent parent = appinfo_text.getParent();
            if (parent instanceof View) {
                ((View) parent).setVisibility(View.VISIBLE);
            }
        }
        if (notification_settings_switch != null) {
            ViewParent parent = notification_settings_switch.getParent();
            if (parent instanceof View) {
                ((View) parent).setVisibility(View.VISIBLE);
            }
        }
    }

}
