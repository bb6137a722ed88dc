/*
 * Completion callback for the launcher: a non-null Throwable pushes a fixed value into the
 * launcher's viewState, while null builds picker settings and emits them on the launcher's events.
 * The c8.b_2 parameters carry the launcher's enabled flag and its four select options. They are
 * converted by j8.a_2.a, and both forms are bundled with the view type and result receiver into a
 * b8.e_2. That b8.e_2 is wrapped in the emitted event.
 */
package picker;

import android.os.ResultReceiver;

import ba.Function1;

import ca.Lambda;

import com.kakao.sdk.friend.core.model.DisableSelectOption;

import app.contacts.k_2;

import java.util.List;

import q9.Unit;

public final class PickerSettingsHandler extends Lambda implements Function1 {
    public final PickerLauncherViewModel viewModel;

    public PickerSettingsHandler(final PickerLauncherViewModel viewModel) {
        super(1);
        this.viewModel = viewModel;
    }

    @Override // ba.Function1
    public final Object h(final Object error) {
        // A null argument means success; the error branch emits nothing on events.
        if (((Throwable)error) != null) {
            this.viewModel.viewState.l(d8.a_2.a_3.a);
        }
        else {
            final PickerLauncherViewModel launcher = this.viewModel;
            final k_2<d8.b_2> events = launcher.events;
            // All values are read from the launcher before building, so the event reflects its
            // state at this moment.
            final c8.d_2 viewType = launcher.settings.b;
            final boolean enabled = launcher.enabled;
            final int countOption = launcher.selectOptions.c();
            final int limitOption = launcher.selectOptions.d();
            final List<DisableSelectOption> disableOptions = launcher.selectOptions.a();
            final boolean selectOption = launcher.selectOptions.b();
            final c8.b_2 params = new c8.b_2(null, null, null, null, null, null, enabled, false, false, false, disableOptions, selectOption, false, countOption, limitOption,
                    4159, null);
            final ResultReceiver resultReceiver = launcher.settings.h;
            final b8.f_2 pickerParams = j8.a_2.a(params);
            final b8.e_2 settings = new b8.e_2(false, viewType, pickerParams, params, null, null, resultReceiver, null, null, 112);
            events.l(new d8.b_2.e_2(settings));
        }
        return Unit.a;
    }
}
