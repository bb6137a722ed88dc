/*
 * Adapts PickerViewModel.uncheck to a one-argument callable. The constructor binds the given view
 * model as receiver and records the method's name and signature, and h() casts its argument to
 * FriendItem.User and forwards it.
 */
package com.kakao.sdk.friend.core.list;

import ba.l_2;

import ca.j_2;
import ca.k_2;

import items.FriendItem;

import picker.PickerViewModel;

import q9.z_2;

public final class UncheckHandler extends j_2 implements l_2 {
    public UncheckHandler(PickerViewModel pickerio) {
        super(1, pickerio, PickerViewModel.class, "uncheck", "uncheck(Lcom/kakao/sdk/friend/core/internal/FriendItem$User;)V", 0);
    }

    @Override
    public final Object h(Object obj) {
        FriendItem.User contactEntry = (FriendItem.User) obj;
        k_2.f(contactEntry, "");
        // b is the bound receiver passed to the constructor
        ((PickerViewModel) b).uncheck(contactEntry);
        return z_2.a;
    }
}
