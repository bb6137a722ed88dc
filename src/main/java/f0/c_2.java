package f0;

import android.view.animation.PathInterpolator;

/** Linear-out, slow-in interpolator: a pattern cell growing as it is added. */
public class c_2 extends PathInterpolator {

    public c_2() {
        // Control points (0, 0) and (0.2, 1): it starts at full speed and eases into the end.
        super(0.0f, 0.0f, 0.2f, 1.0f);
    }
}
