package f0;

import android.view.animation.PathInterpolator;

/** Fast-out, slow-in interpolator: the pattern cells' moves and their shrinking. */
public class b_2 extends PathInterpolator {

    public b_2() {
        // Control points (0.4, 0) and (0.2, 1): it starts from rest and eases into the end.
        super(0.4f, 0.0f, 0.2f, 1.0f);
    }
}
