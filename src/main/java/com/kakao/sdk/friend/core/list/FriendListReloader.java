/*
 * Holds a FriendListViewModel; each call to b() clears the selection kept by that view model's
 * picker and then returns z_2.a.
 */
package com.kakao.sdk.friend.core.list;

import ca.l_2;

import q9.z_2;

public final class FriendListReloader extends l_2 implements ba.a_2 {
    public FriendListReloader(FriendListViewModel friendListViewModel) {
        super(0);

        this.viewModel = friendListViewModel;
    }

    @Override
    public final Object b() {
        FriendListViewModel.getPicker(this.viewModel).clearSelection();
        return z_2.a;
    }

    public final FriendListViewModel viewModel;
}
