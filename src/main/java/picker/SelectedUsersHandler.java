/*
 * Consumes the scope map. When the view model is embedded and its view type is EMBED, it emits the
 * collected selected users as an event. In every other case it sends the result through sendResult
 * and then emits d8.b_2.d_2.a.
 */
package picker;

import ba.Function1;

import ca.Intrinsics;
import ca.Lambda;

import com.kakao.sdk.friend.core.model.SelectedUsers;

import java.util.ArrayList;
import java.util.Map;

import q9.Unit;

public final class SelectedUsersHandler extends Lambda implements Function1 {
    public final PickerViewModel viewModel;

    public SelectedUsersHandler(PickerViewModel pickerViewModel) {
        super(1);
        this.viewModel = pickerViewModel;
    }

    @Override
    public final Object h(Object scopes) {
        Map map = (Map)scopes;
        Intrinsics.f(map, "scopeMap");
        PickerViewModel pickerViewModel = this.viewModel;
        // Both conditions must hold; isEmbed with any other view type falls through to the
        // sendResult path.
        if (pickerViewModel.isEmbed) {
            if(pickerViewModel.viewType == c8.d_2.EMBED){
                ArrayList arrayList = pickerViewModel.collectSelectedUsers(map);
                this.viewModel.events.l(new d8.b_2.c_2(new SelectedUsers(1, arrayList)));
                return Unit.a;
            }
        }
        // The result goes through the ResultReceiver before the event is emitted.
        PickerViewModel.sendResult(pickerViewModel, map);
        this.viewModel.events.l(d8.b_2.d_2.a);
        return Unit.a;
    }
}
