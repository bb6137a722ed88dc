/*
 * Callback taking a Throwable that must be non-null; on any error it pushes the fixed value
 * d8.a_2.a_3.a into the view model's viewState and returns Unit.
 */
package picker;

import ba.Function1;

import ca.Intrinsics;
import ca.Lambda;

import q9.Unit;

public final class ErrorHandler extends Lambda implements Function1 {
    public final PickerViewModel viewModel;

    public ErrorHandler(PickerViewModel pickerViewModel) {
        super(1);
        this.viewModel = pickerViewModel;
    }

    @Override
    public final Object h(Object obj) {
        Throwable th = (Throwable) obj;
        Intrinsics.f(th, "it");
        this.viewModel.viewState.l(d8.a_2.a_3.a);
        return Unit.a;
    }
}
