/*
 * Hides a SideIndexView. hide() acts only while the view is marked visible, so repeat calls do
 * nothing; it clears the visible and locked flags, makes the view invisible and reports position 0
 * for its RecyclerView to the view's scroll listener.
 */
package com.kakao.sdk.friend.core.view;

import androidx.recyclerview.widget.RecyclerView;

import ca.k_2;

import widget.ViewHider;

public final class SideIndexHider extends ViewHider {
    public SideIndexHider(SideIndexView sideIndexView) {
        super();
        this.sideIndexView = sideIndexView;
    }

    @Override
    public final void hide() {
        SideIndexView view = this.sideIndexView;
        if (view.visible) {
            view.visible = false;
            view.locked = false;
            // 4 is View.INVISIBLE, so the view keeps its layout space.
            view.setVisibility(4);
            SideIndexView view2 = this.sideIndexView;
            SideIndexView.ScrollListener scrollListener = view2.listener;
            RecyclerView rv = view2.getRecyclerView();
            k_2.c(rv);
            scrollListener.onPositionChanged(rv, 0);
        }
    }

    public final SideIndexView sideIndexView;
}
