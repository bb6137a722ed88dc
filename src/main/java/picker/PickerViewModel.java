/*
 * Holds the picker's mutable list state: the full item list, the selected users, and a count,
 * displayed items and an events stream exposed through observable holders. unselectUser and
 * clearSelection first update selectedUsers, publish the new count and refresh the select-all
 * entry via updateSelectAllState. They then drop items[0] when the selection has emptied under the
 * conditions each one checks, and finally emit an event. A user's positions in items come from
 * indexMap, while its position in the displayed list is found by scanning displayedItems for a
 * matching b value. sendResult and the scope callbacks deliver the selection outward through a
 * ResultReceiver or through events.
 */
package picker;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.lifecycle.i0_2;
import androidx.lifecycle.u_2;

import ba.Function1;

import ca.Intrinsics;

import com.kakao.sdk.friend.core.model.SelectedUsers;
import com.kakao.sdk.friend.core.network.model.PickerScopeGroup;
import com.kakao.sdk.friend.core.network.model.PickerUserScope;

import app.contacts.k_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import q9.Unit;

public final class PickerViewModel extends i0_2 {
    public b8.e_2 settings;
    public boolean isLoading;
    public Function1<? super SelectedUsers, Unit> onSelected;
    public c8.b_2 selector;
    public ResultReceiver resultReceiver;
    /**
     * Full item list, including non-user entries; indexes from indexMap and the select-all search
     * both point into it.
     */
    public ArrayList items;
    /**
     * Selected users in selection order; its size is what pickedUserCount publishes and what
     * updateSelectAllState compares against.
     */
    public ArrayList selectedUsers;
    public boolean isEmbed;
    public c8.d_2 viewType;
    public String searchText;
    public boolean isSearching;
    public boolean hasSelectedHeader;
    public u_2<List<b8.d_2>> displayedItems;
    public u_2<Integer> pickedUserCount;
    public k_2<d8.b_2> events;
    public u_2<d8.a_2> viewState;
    public boolean allSelected;
    public boolean initialized;
    /**
     * Must be non-null while isSearching is true, since buildUserChangeEvent reads its length.
     */
    public String pendingQuery;
    public Locale currentLocale;
    public b8.b_2 userGroup;
    public IndexMap indexMap;

    /**
     * Builds the selected-user list from the scope map first, even when no receiver is set. Only
     * when resultReceiver is set does it send code -1 with the total count and the list, copied
     * into a new ArrayList.
     */
    public static final void sendResult(final PickerViewModel viewModel, final Map map) {
        final ArrayList list = viewModel.collectSelectedUsers(map);
        final ResultReceiver receiver = viewModel.resultReceiver;
        if (receiver != null) {
            final Bundle bundle = new Bundle();
            Number number = viewModel.pickedUserCount.e();
            // pickedUserCount may have no value yet; 0 is sent then.
            if (number == null) {
                number = 0;
            }
            Intrinsics.e(number, "_pickedUserCount.value ?: 0");
            bundle.putInt("key.selected.totalcount", number.intValue());
            bundle.putParcelableArrayList("key.selected.friends", new ArrayList<>(list));
            receiver.send(-1, bundle);
        }
    }

    /**
     * n is the user's index in displayedItems, or -1 when absent. With -1, or when indexMap
     * returns null, positions falls back to r9.k_2.f(). While searching with a non-empty
     * pendingQuery, positions is derived from n alone; otherwise it comes from indexMap for the
     * user's b. The event also carries isLoading and the caller's flag.
     */
    public final d8.b_2.j_2 buildUserChangeEvent(final int n, final b8.c_2.a_2 user, final boolean b) {
        List positions;
        if (n != -1) {
            if (this.isSearching && this.pendingQuery.length() > 0) {
                positions = r9.k_2.b(n);
            }
            else {
                positions = this.indexMap.indicesOf(user.b);
                if (positions == null) {
                    positions = r9.k_2.f();
                }
            }
        }
        else {
            positions = r9.k_2.f();
        }
        return new d8.b_2.j_2(positions, user, this.isLoading, b);
    }

    /**
     * Feeds both sendResult and SelectedUsersHandler; selector.b() is called first, and with no
     * selected users the returned list is empty.
     */
    public final ArrayList collectSelectedUsers(final Map map) {
        selector.b();
        final ArrayList selected = this.selectedUsers;
        final ArrayList list = new ArrayList<>(r9.k_2.q(selected, 10));
        final Iterator iterator = selected.iterator();
        if (iterator.hasNext()) {
            final b8.c_2.a_2 user = (b8.c_2.a_2) iterator.next();
            throw null;
        }
        return list;
    }

    /**
     * Flips the i flag on every user of userGroup and returns positions to refresh. expand=true
     * clears i and adds, per user, its first index in displayedItems, skipping users not shown.
     * expand=false sets i and adds all of the user's positions from indexMap. The result is empty
     * when userGroup or its users are null.
     */
    public final ArrayList toggleGroup(final boolean expand) {
        final ArrayList<Integer> list = new ArrayList<Integer>();
        if (expand) {
            final b8.b_2 group = this.userGroup;
            if (group != null) {
                final Iterable users = group.a;
                if (users != null) {
                    for (final b8.c_2.a_2 user : (Iterable<b8.c_2.a_2>) users) {
                        int index = 0;
                        user.i = false;
                        final String id = user.b;
                        final List<b8.d_2> shown = this.displayedItems.e();
                        // Breaking out of this block keeps index at the match; finishing the loop
                        // or a null displayed list sets index to -1, so a match at the third
                        // element yields 2.
                        found: {
                            if (shown != null) {
                                for (final b8.d_2 item : shown) {
                                    b8.c_2.a_2 shownUser;
                                    if (item instanceof b8.c_2.a_2) {
                                        shownUser = (b8.c_2.a_2) item;
                                    }
                                    else {
                                        shownUser = null;
                                    }
                                    // Non-user entries compare as null, so they never match a
                                    // non-null id but still advance index.
                                    if (Intrinsics.a((shownUser != null) ? shownUser.b : null, id)) {
                                        break found;
                                    }
                                    index++;
                                }
                            }
                            index = -1;
                        }
                        if (index != -1) {
                            list.add(Integer.valueOf(index));
                        }
                    }
                }
            }
        }
        else {
            final b8.b_2 group = this.userGroup;
            if (group != null) {
                final Iterable users = group.a;
                if (users != null) {
                    for (final b8.c_2.a_2 user : (Iterable<b8.c_2.a_2>) users) {
                        user.i = true;
                        final List<Integer> indicesOf = this.indexMap.indicesOf(user.b);
                        if (indicesOf != null) {
                            list.addAll(indicesOf);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Unchecks every selected user, empties the selection and publishes a count of 0 before
     * refreshing select-all. items[0] is removed only when not searching, hasSelectedHeader is set
     * and items[0] is a b8.d_2.a_2. The emitted event carries whether that removal happened.
     */
    public final void clearSelection() {
        final Iterator iterator = selectedUsers.iterator();
        while (iterator.hasNext()) {
            ((b8.c_2.a_2) iterator.next()).g = false;
        }
        selectedUsers.clear();
        pickedUserCount.l(selectedUsers.size());
        updateSelectAllState();
        boolean b;
        if (!isSearching && hasSelectedHeader && selectedUsers.isEmpty() && r9.k_2.R(items, 0) instanceof b8.d_2.a_2) {
            b = true;
        }
        else {
            b = false;
        }
        if (b) {
            items.remove(0);
            // Keeps indexMap's position consistent after items shift down by one.
            indexMap.position = 0;
        }
        events.l(new d8.b_2.b_3(b));
    }

    /**
     * Returns early when the primary locale equals currentLocale; otherwise it records the new
     * locale and clears items.
     */
    public final void updateLocale(Context context) {
        Intrinsics.f(context, "context");
        boolean b;
        Locale locale;
        // Configuration.getLocales exists only from API 24; older versions expose a single locale
        // field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }
        else {
            locale = context.getResources().getConfiguration().locale;
        }
        Intrinsics.e(locale, "currentLocale");
        if (!Intrinsics.a(currentLocale, locale)) {
            currentLocale = locale;
            b = true;
        }
        else {
            b = false;
        }
        if (!b) {
            return;
        }
        items.clear();
        if (isLoading) {
            throw null;
        }
        selector.i();
        throw null;
    }

    /**
     * Order matters: the user is removed and the count published before updateSelectAllState
     * compares the selection size with the selectable users. items[0] is dropped when not
     * searching, hasSelectedHeader is set and the selection is now empty. The user's index in
     * displayedItems, matched by b or -1 if absent, then goes to buildUserChangeEvent along with
     * whether items[0] was removed.
     */
    public final void unselectUser(final b8.c_2.a_2 user) {
        Intrinsics.f(user, "user");
        selectedUsers.remove(user);
        pickedUserCount.l(selectedUsers.size());
        // Counts positions in displayedItems, including non-user entries.
        int index = 0;
        setUserChecked(user, false);
        updateSelectAllState();
        boolean b;
        if (!isSearching && hasSelectedHeader && selectedUsers.isEmpty()) {
            b = true;
        }
        else {
            b = false;
        }
        if (b) {
            items.remove(0);
            indexMap.position = 0;
        }
        final String id = user.b;
        final List<b8.d_2> shown = displayedItems.e();
        if (shown != null) {
            for (final b8.d_2 item : shown) {
                b8.c_2.a_2 shownUser;
                if (item instanceof b8.c_2.a_2) {
                    shownUser = (b8.c_2.a_2) item;
                }
                else {
                    shownUser = null;
                }
                if (Intrinsics.a((shownUser != null) ? shownUser.b : null, id)) {
                    events.l(this.buildUserChangeEvent(index, user, b));
                    return;
                }
                index++;
            }
        }
        index = -1;
        events.l(this.buildUserChangeEvent(index, user, b));
    }

    /**
     * Sets g on each entry of items at the positions indexMap gives for the user's b, skipping
     * entries that are not users. The user passed in changes only if it is itself one of those
     * entries, and every position must be a valid index into items.
     */
    public final void setUserChecked(final b8.c_2.a_2 user, final boolean g) {
        final Iterable positions = indexMap.indicesOf(user.b);
        if (positions != null) {
            final Iterator<Number> iterator = ((Iterable<Number>) positions).iterator();
            while (iterator.hasNext()) {
                final int intValue = iterator.next().intValue();
                final Object element = items.get(intValue);
                b8.c_2.a_2 itemUser;
                if (element instanceof b8.c_2.a_2) {
                    itemUser = (b8.c_2.a_2) element;
                }
                else {
                    itemUser = null;
                }
                if (itemUser == null) {
                    continue;
                }
                itemUser.g = g;
            }
        }
    }

    /**
     * Keeps only selected users with a non-null a value and gathers those values as ids. The two
     * callbacks are wrapped in a ScopeMapCallback, which turns the scope list into an id-keyed
     * map.
     */
    public final void loadUserScopes(final Function1<? super Map<Long, PickerUserScope>, Unit> onSuccess, final Function1<? super Throwable, Unit> onError) {
        final c8.a_2 scopeSource = settings.e;
        final PickerScopeGroup group = PickerScopeGroup.FRIEND;
        final ArrayList selected = this.selectedUsers;
        final ArrayList withIds = new ArrayList<>();
        for (final Object user : selected) {
            if (((b8.c_2.a_2) user).a != null) {
                withIds.add(user);
            }
        }
        final ArrayList ids = new ArrayList<>();
        for (final b8.c_2.a_2 user : (ArrayList<b8.c_2.a_2>) withIds) {
            final Long id = user.a;
            if (id != null) {
                ids.add(id);
            }
        }
        new ScopeMapCallback(onError, onSuccess);
        throw null;
    }

    /**
     * Returns the user entries of items, in order, keeping the first occurrence of each b value.
     * When selector.h() is true the first two entries are skipped, so items must then hold at
     * least two entries. For example, [x, y, A(b=1), B(b=2), A2(b=1)] with h() true gives [A, B].
     */
    public final ArrayList distinctUsers() {
        int n;
        if (selector.h()) {
            n = 2;
        }
        else {
            n = 0;
        }
        final Iterable iterable = items.subList(n, items.size());
        final ArrayList users = new ArrayList<>();
        for (final Object item : iterable) {
            if (item instanceof b8.c_2.a_2) {
                users.add(item);
            }
        }
        final HashSet<Object> seen = new HashSet<Object>();
        final ArrayList distinct = new ArrayList<>();
        for (final Object user : users) {
            if (seen.add(((b8.c_2.a_2) user).b)) {
                distinct.add(user);
            }
        }
        return distinct;
    }

    /**
     * Finds the first b8.a_2.b_2 in items and sets its a flag, and allSelected, to whether the
     * selection size equals the number of selectable users. Nothing is updated when no such entry
     * exists.
     */
    public final void updateSelectAllState() {
        final Iterator iterator = items.iterator();
        int n = 0;
        // Leaves n at the index of the first b8.a_2.b_2, or -1 after scanning the whole list.
        while (true) {
            if (!iterator.hasNext()) {
                n = -1;
                break;
            }
            if (iterator.next() instanceof b8.a_2.b_2) {
                break;
            }
            ++n;
        }
        int size;
        // With no entries in selector.a() every distinct user is selectable; otherwise only
        // distinct users whose e is null count. For example, 5 users, 2 with e set and 3 selected
        // gives true.
        if (selector.a().isEmpty()) {
            size = distinctUsers().size();
        }
        else {
            final ArrayList users = distinctUsers();
            final ArrayList<Object> list = new ArrayList<Object>();
            for (final Object next : users) {
                boolean b;
                if (((b8.c_2.a_2)next).e == null) {
                    b = true;
                }
                else {
                    b = false;
                }
                if (b) {
                    list.add(next);
                }
            }
            final int size2 = list.size();
            // A count of 0 becomes -1, so an empty selection never reads as all selected when
            // nobody is selectable.
            if ((size = size2) <= 0) {
                size = -1;
            }
        }
        final boolean b2 = size == selectedUsers.size();
        if (n != -1) {
            final Object value = items.get(n);
            b8.a_2.b_2 header;
            if (value instanceof b8.a_2.b_2) {
                header = (b8.a_2.b_2)value;
            }
            else {
                header = null;
            }
            if (header != null) {
                header.a = b2;
            }
            allSelected = b2;
        }
    }
}
