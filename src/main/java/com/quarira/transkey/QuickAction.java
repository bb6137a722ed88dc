/*
 * Builds and places an anchored popup of action views. The constructor inflates a layout found by
 * resource name, and setRootViewId caches its container, two arrow images and track layout. show
 * measures the content, picks a position beside the anchor, points the visible arrow at it and
 * picks an enter animation. Item views added with addActionItem count toward the measured size
 * only if they are added before show; removeAllActionItem empties the container for reuse. The
 * window itself comes from the PopupWindows superclass through its popupWindow and windowManager
 * fields.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarira.transkey.pbkdf.KeyStrings;

public class QuickAction extends PopupWindows {
	private View rootView;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private LayoutInflater inflater;
	private ViewGroup actionContainer;
	private Context context2;
	private int animStyle;
	private LinearLayout trackLayout;
	
	/* Key anchor in screenposition */
	public static final int ANCHOR_IN_SCREEN = 0;
	/* Key anchor in window position*/
	public static final int ANCHOR_IN_WINDOW = 1;
	/* Animate track grow from LEFT*/
	public static final int ANIM_GROW_FROM_LEFT = 1;
	/* Animate track grow from RIGHT*/
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	/* Animate track grow from CENTER */ 
	public static final int ANIM_GROW_FROM_CENTER = 3;
	/* Animate track reflect */
	public static final int ANIM_REFLECT = 4;
	/* Animate automatically */
	public static final int ANIM_AUTO = 5;

	/**
	 * Creates the popup and inflates its root view
	 * 
	 * @param context QuickAction context
	 */
	public QuickAction(Context context) {
		super(context);
		// Must be assigned before setRootViewId below, which resolves every child id through
		// context2.
		this.context2 = context;
		this.inflater = (LayoutInflater) context.getSystemService(KeyStrings.xorDecode(""));

		// Looks the root layout up by name, resource type and this app's package, then inflates it
		// and caches its children.
		this.setRootViewId(context.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context.getPackageName()));

		this.animStyle = ANIM_AUTO;
	}

	/**
	 * Root view id
	 * 
	 * @param id     Layout resource id
	 */
	public void setRootViewId(int id) {
		// Inflated without a parent, so it carries no layout params until show sets WRAP_CONTENT
		// ones.
		this.rootView 	  = (ViewGroup) this.inflater.inflate(id, null);
		
		this.actionContainer = (ViewGroup) rootView.findViewById(context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName()));
		this.arrowUp 	  = (ImageView) rootView.findViewById(context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName()));
		this.arrowDown = (ImageView) rootView.findViewById(context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName()));
		this.trackLayout  = (LinearLayout) rootView.findViewById(context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName()));

		// Calling this method again re-reads every cached child reference from the newly inflated
		// tree.
		this.setContentView(rootView);
	}

	/**
	 * Set animation style
	 * 
	 * @param animStyle animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/**
	 * Add action item
	 * 
	 * @param view
	 *          action item view
	 */
	public void addActionItem(View view) {
		// Appends to the container found in setRootViewId; the popup's size is only worked out
		// later, when show measures the root.
		actionContainer.addView(view);
	}
	
	public View getRootView() {
		return rootView;
	}

	/**
	 * Show popup mWindow
	 * 
	 * @param anchor
	 *          View to use as anchor
	 * @param anchorMode 
	 * 		anchor mode
	 * @param showArrow
	 * 		value passed to showWindow
	 */
	public void show(View anchor, int anchorMode, int showArrow) {
		boolean arrowAboveAnchor   = false;
		// The superclass prepares the window before any measuring, with showArrow passed on
		// unchanged.
		showWindow(showArrow);

		int xPos, yPos, arrowPos;

		int[] location = new int[2];

		// Reference in window position
		if (anchorMode == ANCHOR_IN_WINDOW) {
			anchor.getLocationInWindow(location);
		} else {
			// Any mode other than ANCHOR_IN_WINDOW, ANCHOR_IN_SCREEN included, uses screen
			// coordinates.
			anchor.getLocationOnScreen(location);
		}

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// These measured sizes drive every placement choice below.
		int rootHeight 	= rootView.getMeasuredHeight();
		int rootWidth   = rootView.getMeasuredWidth();

		int screenWidth  = super.windowManager.getDefaultDisplay().getWidth();
		int screenHeight = super.windowManager.getDefaultDisplay().getHeight();

		// find on which side the window will show up.
		if ((anchorRect.left + rootWidth) > screenWidth) {
			// right align
			xPos = (anchorRect.left - (rootWidth - anchor.getWidth()));
		} else {
			// When the popup fits to the right, a wider anchor centers it and a narrower one
			// left-aligns it; e.g. anchor left 100, width 400 and root 300 give xPos 300 - 150 =
			// 150. When it overflows, e.g. left 900, width 100, root 300 on a 1080 screen, the
			// branch above gives 900 - 200 = 700, lining its right edge up with the anchor's.
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// Ties go below: the popup is placed above only when strictly more space lies above the
		// anchor.
		arrowAboveAnchor = (dyTop > dyBottom) ? true : false;

		if (arrowAboveAnchor) {
			// place the window above the anchor
			if (rootHeight > dyTop) {
				trackLayout.getLayoutParams();
				// Too tall for the space above, so the popup is pinned at a fixed y of 15 instead
				// of a negative position.
				yPos = 15;
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// place the window below the anchor
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom) {
				trackLayout.getLayoutParams();
			}
		}

		// Relative to the popup's left edge; in the 700 example a centerX of 950 gives 250.
		arrowPos = anchorRect.centerX() - xPos;

		int upArrowId 	 = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
		int downArrowId  = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
		// Above the anchor upArrowId is passed, which positionArrow maps to showing arrowDown and
		// hiding arrowUp.
		positionArrow((arrowAboveAnchor) ? upArrowId : downArrowId, arrowPos);
		applyAnimStyle(screenWidth, anchorRect.centerX(), arrowAboveAnchor);

		// With Gravity.NO_GRAVITY, xPos and yPos are plain offsets; the anchor supplies the window
		// to attach to.
		super.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX distance from left eging
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 * and vice versa
	 */
	private void applyAnimStyle(int screenWidth, int requestedX, boolean onTop) {
		// Subtracts half the down arrow's width; e.g. centerX 500 and width 40 give 480, which on
		// a 1080-wide screen (quarter 270) takes the middle branch because 270 < 480 < 810.
		int arrowPos = requestedX - arrowDown.getMeasuredWidth() / 2;
		int topAnimId = 0;
		int bottomAnimId = 0;
		// There is no default case, so an animStyle outside the listed constants leaves the
		// popup's animation style as it was.
		switch (animStyle) {
		case ANIM_AUTO:
			// screenWidth / 4 uses integer division, so the quarter boundaries are truncated.
			if (arrowPos <= screenWidth / 4) {
				topAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
				bottomAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
				super.popupWindow.setAnimationStyle((onTop) ? topAnimId : bottomAnimId);
			} else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
				topAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
				bottomAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
				super.popupWindow.setAnimationStyle((onTop) ? topAnimId : bottomAnimId);
			} else {
				topAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
				bottomAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
				super.popupWindow.setAnimationStyle((onTop) ? topAnimId : bottomAnimId);
			}
			break;
		case ANIM_GROW_FROM_LEFT:
			topAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
			bottomAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
			super.popupWindow.setAnimationStyle((onTop) ? topAnimId : bottomAnimId);
			break;
        case ANIM_GROW_FROM_RIGHT:
			topAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
			bottomAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
			super.popupWindow.setAnimationStyle((onTop) ? topAnimId : bottomAnimId);
			break;
        case ANIM_GROW_FROM_CENTER:
			topAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
			bottomAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
			super.popupWindow.setAnimationStyle((onTop) ? topAnimId : bottomAnimId);
			break;
		case ANIM_REFLECT:
			topAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
			bottomAnimId = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
			super.popupWindow.setAnimationStyle((onTop) ? topAnimId : bottomAnimId);
			break;
		}
	}

	/**
	 * Set arrow pointing to anchor
	 * 
	 * @param requestedX distance from left screen
	 */
	private void positionArrow(int arrowId, int requestedX) {
		int upArrowId 	 = context2.getResources().getIdentifier(CipherStrings.decodeString((Object) ""), KeyStrings.xorDecode(""), context2.getPackageName());
		// Any arrowId other than the one looked up here shows arrowUp and hides arrowDown.
		View showArrow = (arrowId == upArrowId) ? arrowDown : arrowUp;
		View hideArrow = (arrowId == upArrowId) ? arrowUp : arrowDown;

		// Both arrows are sized from arrowDown, and its measured width stays 0 until show has
		// measured the root.
		int arrowWidth = arrowDown.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);
		
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
		// Centers the arrow on requestedX: 250 with a 40-wide arrow gives a left margin of 230;
		// the cast requires the arrow's parent to give it margin layout params.
		param.leftMargin = requestedX - arrowWidth / 2 ;
		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Check if the popup is showing
	 * 
	 * @return True if showing
	 */
	public boolean isShowing() {
		return super.popupWindow.isShowing();
	}
	
	public void removeAllActionItem() {
		actionContainer.removeAllViews();
	}
}
