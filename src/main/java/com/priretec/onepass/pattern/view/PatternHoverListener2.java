/*
 * On every hover event, looks up a string resource whose name and type come from two decoders and
 * sets it as the close icon's content description. It returns false so the hover is not consumed
 * and the view's other hover handling still runs.
 */
package com.priretec.onepass.pattern.view;

import android.view.MotionEvent;
import android.view.View;

import com.priretec.onepass.pattern.core.PatternSvrResultCode;
import com.priretec.onepass.pattern.PatternResultStrings;

class PatternHoverListener2 implements View.OnHoverListener {
    final PatternCustomView view;

    PatternHoverListener2(PatternCustomView view) {
        this.view = view;
    }

    @Override // android.view.View.OnHoverListener
    public boolean onHover(View view, MotionEvent motionEvent) {
        String sUnmaskString = PatternSvrResultCode.unmaskString("");
        String sDecodeString = PatternResultStrings.decodeString("");
        // The resource id is resolved again on each hover, not cached.
        int resourceId = PatternCustomView.getResourceId(this.view, sUnmaskString, sDecodeString);
        String string = this.view.context.getResources().getString(resourceId);
        this.view.closeIcon.setContentDescription(string);
        this.view.patternView.isPatternInputed();
        return false;
    }
}
