/*
 * Centered dialog with no title that shows the wt_dialog layout on a transparent window.
 * MainActivity shows it during loading and dismisses it when playlists appear or when an update
 * prompt replaces it.
 */
package com.renvato.forall;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.renvato.forAll.time2021.rfdscdz.R;

public class WaitDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener {
    public WaitDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {
        v.getId();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wt_dialog);
        getWindow().setGravity(Gravity.CENTER);
        // The transparent background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
