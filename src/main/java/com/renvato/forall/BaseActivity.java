package com.renvato.forall;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's AppCompat activities.
 */
public class BaseActivity extends AppCompatActivity {
}
