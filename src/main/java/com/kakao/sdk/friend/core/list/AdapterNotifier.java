/*
 * Wraps a FriendListViewModel so that each call to b() fetches the view model's RecyclerView
 * adapter and calls j() on it, skipping the call while no adapter is set.
 */
package com.kakao.sdk.friend.core.list;

import androidx.recyclerview.widget.RecyclerView;

import ca.l_2;

import q9.z_2;

public final class AdapterNotifier extends l_2 implements ba.a_2 {
    public AdapterNotifier(FriendListViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    @Override
    public final Object b() {
        RecyclerView.g_2 adapterr = FriendListViewModel.getAdapter(this.viewModel);
        if (adapterr != null) {
            adapterr.j();
        }
        return z_2.a;
    }

    public final FriendListViewModel viewModel;
}
