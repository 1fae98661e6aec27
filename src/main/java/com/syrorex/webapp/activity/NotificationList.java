/*
 * Screen opened by the settings notification list row; adds nothing to AppCompatActivity.
 */
package com.syrorex.webapp.activity;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationList extends AppCompatActivity {
}
