/*
 * Screen opened by the settings login button; no behaviour beyond AppCompatActivity.
 */
package com.syrorex.webapp.activity;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
