/*
 * Binds MainActivity's main and recyclerView fields by view id for ButterKnife.
 * findRequiredViewAsType throws if a view is missing or has another type. unbind leaves both
 * fields set.
 */
package com.renvato.forall;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvato.forAll.time2021.rfdscdz.R;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        mainActivity.main = Utils.findRequiredViewAsType(view, R.id.main, "field 'main'", ViewGroup.class);
        mainActivity.recyclerView = Utils.findRequiredViewAsType(view, R.id.show_pl, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
