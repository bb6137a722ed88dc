/*
 * Creates a PickerStateViewModel from the settings given at construction. Creation fails with
 * IllegalStateException when settings is null and with IllegalArgumentException when the requested
 * class cannot hold a PickerStateViewModel. The variant that takes extras delegates to m0_2.b with
 * this factory.
 */
package picker;

import androidx.lifecycle.i0_2;
import androidx.lifecycle.l0_2;
import androidx.lifecycle.m0_2;

import ca.Intrinsics;

public final class PickerViewModelFactory implements l0_2.b_2 {
    public final b8.e_2 settings;

    public PickerViewModelFactory(final b8.e_2 settings) {
        this.settings = settings;
    }

    @Override
    public final <T extends i0_2> T a(final Class<T> clazz) {
        Intrinsics.f(clazz, "modelClass");
        final b8.e_2 settings = this.settings;
        if (settings == null) {
            throw new IllegalStateException("Picker is not set");
        }
        // A supertype of PickerStateViewModel passes this check, so the unchecked cast to T below
        // holds.
        if (!clazz.isAssignableFrom(PickerStateViewModel.class)) {
            throw new IllegalArgumentException();
        }
        return (T)new PickerStateViewModel(settings);
    }

    @Override
    public i0_2 b(final Class clazz, final h0.a_2 extras) {
        return m0_2.b(this, clazz, extras);
    }
}
