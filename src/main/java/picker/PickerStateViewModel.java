/*
 * Holds picker screen state derived once from the settings passed to the constructor. It also owns
 * empty observable holders for count, list, header, footer and top and bottom view state, which
 * other code fills later. The constructor reads the chat options twice: once for the selection id
 * and once for the selection type. It then compares the view type with POPUP.
 */
package picker;

import androidx.lifecycle.i0_2;
import androidx.lifecycle.u_2;

import ca.Intrinsics;

import com.kakao.sdk.friend.core.model.PickerChatSelectionType;

public final class PickerStateViewModel extends i0_2 {
    public int position;
    public final boolean isPopup;
    public final String selectionId;
    public final boolean isChatMember;
    public final u_2<Integer> countState;
    public final u_2<Boolean> listState;
    public final u_2<d8.d_2> headerState;
    public final u_2<d8.d_2> footerState;
    public final u_2<d8.a_2.d_2> topViewState;
    public final u_2<d8.a_2.d_2> bottomViewState;

    public PickerStateViewModel(final b8.e_2 settings) {
        Intrinsics.f(settings, "settings");
        final c8.c_2 chatOptions = settings.a();
        PickerChatSelectionType type = null;
        // selectionId stays null when the settings carry no chat options.
        selectionId = ((chatOptions != null) ? chatOptions.c() : null);
        isPopup = (settings.b() == c8.d_2.POPUP);
        boolean isChatMember2 = false;
        final c8.c_2 chatOptions2 = settings.a();
        if (chatOptions2 != null) {
            final c8.c_2.a_2 selection = chatOptions2.a();
            if (selection != null) {
                type = selection.a();
            }
        }
        // This is true only when chat options, their selection and its type are all present and
        // the type is CHAT_MEMBER; any missing level leaves type null and the flag false.
        if (type == PickerChatSelectionType.CHAT_MEMBER) {
            isChatMember2 = true;
        }
        isChatMember = isChatMember2;
        countState = new u_2<>();
        listState = new u_2<>();
        headerState = new u_2<d8.d_2>();
        footerState = new u_2<d8.d_2>();
        topViewState = new u_2<>();
        bottomViewState = new u_2<>();
    }
}
