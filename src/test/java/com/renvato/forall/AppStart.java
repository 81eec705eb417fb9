/*
 * Unlike the tests it never calls StandIn.setUp, so the start goes to the default
 * AppInfo.configUrl and needs a backend already listening there; after the wait it prints the
 * activity's window, then each dialog still showing.
 */
package com.renvato.forall;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvato.forAll.time2021.rfdscdz.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start runner, not part of the test run (README): launches MainActivity as built in Robolectric,
 * the app's Android host, runs the main looper until the start-up chain has shown its screen or
 * 30 s pass, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Picasso takes its context from this provider, so covers can load only once it is
        // registered under the app's authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renvato.forAll.time2021.rfdscdz.com.squareup.picasso");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // && binds tighter than ||: the wait ends once the wait dialog is gone with at least one
        // row listed, or once an UpdateDialog is the latest dialog.
        StandIn.idleUntil(() -> !a.loadingDialog.isShowing() && a.recyclerView.getChildCount() > 0
                || ShadowDialog.getLatestDialog() instanceof UpdateDialog, 30000);
        // A condition that never holds idles the full second, letting late work such as cover
        // loads land before printing.
        StandIn.idleUntil(() -> false, 1000);
        System.out.println("== screen of " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
        // getShownDialogs also holds dismissed dialogs, hence the isShowing check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("== dialog " + d.getClass().getSimpleName() + ": " + texts(d.getWindow().getDecorView()));
            }
        }
    }

    /**
     * The texts and images a view shows; each row of the playlist list is printed on a line of its own.
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        } else if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        } else if (v instanceof ImageView) {
            return ((ImageView) v).getDrawable() != null ? "[image] " : "";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String child = texts(((ViewGroup) v).getChildAt(i));
            // Rows of show_pl are printed as they are met, so they appear before the screen line
            // and are left out of the returned text.
            if (v.getId() == R.id.show_pl) {
                System.out.println("row: " + child);
            } else {
                s.append(child);
            }
        }
        return s.toString();
    }
}
