/*
 * Binds PlayerActivity's mViewNeedOffset and show_tvs to the views with the matching ids inside
 * the given root view. ButterKnife's required lookups throw when an id is missing, and unbind
 * leaves both fields unchanged.
 */
package com.renvato.forall;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvato.forAll.time2021.rfdscdz.R;

public class PlayerActivity_ViewBinding implements Unbinder {
	public PlayerActivity_ViewBinding(PlayerActivity target, View view) {
		target.mViewNeedOffset = Utils.findRequiredView(view, R.id.view_need_offsets, "field 'mViewNeedOffset'");
		target.show_tvs = Utils.findRequiredViewAsType(view, R.id.show_tvs, "field 'show_tvs'", RecyclerView.class);
	}

	@Override
	public void unbind() {
	}
}
