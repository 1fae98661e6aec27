/*
 * Screen opened from the settings bookmarks row; no behaviour beyond AppCompatActivity.
 */
package com.syrorex.webapp.activity;

import androidx.appcompat.app.AppCompatActivity;

public class Bookmarks extends AppCompatActivity {
}
