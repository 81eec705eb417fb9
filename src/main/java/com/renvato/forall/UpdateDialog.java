/*
 * Modal update prompt: onCreate builds the view around the message passed at construction, and the
 * button starts an ACTION_VIEW intent for AppInfo.link through the owning activity; onClick does
 * not dismiss the dialog.
 */
package com.renvato.forall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvato.forAll.time2021.rfdscdz.R;

/**
 * Dialog with no title, centered on a transparent window and showing update_dialog: the message
 * and a button that opens AppInfo.link.
 */
public class UpdateDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener {
    private final Activity activity;
    private final String message;

    public UpdateDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppInfo.link)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView and throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_dialog);
        getWindow().setGravity(Gravity.CENTER);
        // A transparent window background leaves only update_dialog's own views visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.update_message)).setText(message);
        findViewById(R.id.btn_update).setOnClickListener(this);
    }
}
