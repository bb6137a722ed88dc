/*
 * Selects, in one step, every picker user that is not yet selected and belongs to no group. b()
 * collects those users, then marks them and adds them to the picker's selected set. It may insert
 * a leading header, and then posts the picked count, an Updated event and, once the limit is
 * reached, a LimitReached error.
 */
package com.kakao.sdk.friend.core.list;

import ca.l_2;

import items.FriendItem;
import items.SectionItem;

import picker.PickerViewModel;

import q9.z_2;

import state.Events;
import state.UiState;

import java.util.ArrayList;
import java.util.Collection;

public final class FriendListUpdater extends l_2 implements ba.a_2 {
    public FriendListUpdater(FriendListViewModel viewModel) {
        super(0);
        this.viewModel = viewModel;
    }

    @Override
    public final Object b() {

        PickerViewModel getpickerio = FriendListViewModel.getPicker(this.viewModel);

        ArrayList mUsers = getpickerio.getDistinctUsers();
        ArrayList<FriendItem.User> mselect = new ArrayList<>();
        // A user qualifies only when it is unselected and its groups collection is null or empty,
        // so grouped users are never touched here.
        for (Object obj : mUsers) {
            boolean z = false;
            FriendItem.User it = (FriendItem.User) obj;
            if (!it.selected) {
                Collection groups = it.groups;
                if (groups == null || groups.isEmpty()) {
                    z = true;
                }
            }
            if (z) {
                mselect.add((FriendItem.User) obj);
            }
        }
        // Candidates are gathered first, so the Updated event carries exactly the users selected
        // by this call.
        for (FriendItem.User user : mselect) {
            getpickerio.selectedUsers.add(user);
            user.selected = true;
        }
        getpickerio.updateSelectAll();

        // A header is added only outside search, with autoSelectFirst on, a non-empty list and no
        // header already at index 0, so repeated calls never add a second one; offset 1 records
        // the shift it causes.
        boolean isFirstSelected = !getpickerio.isSearching && getpickerio.autoSelectFirst && !getpickerio.items.isEmpty() && !(getpickerio.items.get(0) instanceof SectionItem.Header);
        if (isFirstSelected) {
            getpickerio.items.add(0, SectionItem.Header.INSTANCE);
            getpickerio.indexMap.offset = 1;
        }
        getpickerio.pickedCount.setValue(getpickerio.selectedUsers.size());
        getpickerio.events.setValue(new UiState.Updated(mselect, isFirstSelected));
        // The check runs after all candidates are added and removes nothing: with a limit of 2 and
        // 3 candidates, all 3 are selected and the event fires.
        if (getpickerio.selectedUsers.size() >= getpickerio.selector.getLimit()) {
            getpickerio.errorState.setValue(new Events.LimitReached(getpickerio.selector.getLimit()));
        }
        return z_2.a;
    }

    public final FriendListViewModel viewModel;
}
