package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quarira.transkey.util.SecureRandomSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A keypad of one type (4 number, 5/6 qwerty, 7/8 abcd, 9 symbol): rows of KeyButtons whose
 * character keys carry the key indices (shuffled when the keypad is rearranged) and whose function
 * keys carry the codes below 0 (see KeyButton). A key press goes to the IKeypadActionListener:
 * onDrawPopup on touch, onKey on release. The key images are looked up by name
 * (ITranskeyCommon.describeKey); subclasses give the layout type and their resource ids.
 */
public abstract class KeypadBase extends LinearLayout implements View.OnTouchListener {

	protected static final String TAG = "KeypadBase";

	/** the keypad layout (0 KeypadView, 1 KeypadViewAlt, 2 KeypadViewCompact) being built */
	public static int layoutType = 0;
	/** the text of the key being added */
	public static String inputText = "";

	/** slots of the function keys on the character keypads (types 5-9) */
	static final int SLOT_SHIFT = 33;
	static final int SLOT_BACKSPACE = 34;
	static final int SLOT_TOGGLE = 35;
	static final int SLOT_SPECIAL = 36;
	static final int SLOT_SPACE = 37;
	static final int SLOT_DONE = 38;
	/**
	 * 33 character keys fill three rows of 11 (slot / 11 gives rows 0 to 2); the function slots 33
	 * to 38 follow them.
	 */
	static final int CHAR_KEYS = 33;
	/**
	 * The number pad uses slots 0 to 9 for digits, 10 for backspace and 11 for done.
	 */
	static final int NUMBER_KEYS = 10;

	public static class KeypadInfo {
		public int keypadWidth;
		public int keypadHeight;
	}

	public int keyPadType;
	public StringBuffer keyBuffer;
	public LinearLayout keyLayout;
	public LinearLayout keypadLayout;
	/**
	 * 39 slots fit the character keypads; the number pad fills only slots 0 to 11, and the rest
	 * stay null.
	 */
	public View[] keyViews = new View[SLOT_DONE + 1];
	public KeypadInfo keypadInfo = new KeypadInfo();
	public TransKeyViewData viewData;

	protected Resources resources;
	protected String packageName;
	protected int firstResId;
	protected int secondResId;
	protected int thirdResId;
	protected int fourthResId;
	protected int fifthResId;

	private final boolean reArrange;
	private LinearLayout[] rows;
	private IKeypadActionListener actionListener;

	public KeypadBase(Context context, TransKeyViewData viewData, boolean reArrange, StringBuffer keyBuffer) {
		super(context);
		this.viewData = viewData;
		this.reArrange = reArrange;
		// A null buffer is replaced, so createKeyboardLayout can always write to it.
		this.keyBuffer = keyBuffer != null ? keyBuffer : new StringBuffer();
		this.keyPadType = viewData.keypadMode;
		this.resources = context.getResources();
		this.packageName = context.getPackageName();
		setOrientation(VERTICAL);
		// This runs inside the super constructor, before a subclass's field initializers, so
		// loadResourceIds may rely only on its arguments and must set the protected ids here for
		// the layout that follows.
		loadResourceIds();
		createKeyboardLayout();
	}

	/** Builds the keypad of the current layout type. */
	public void createKeyboardLayout() {
		createKeyboardLayout(layoutType);
	}

	/** Resource ids of the keypad background and of the key backgrounds (normal, function, space, done). */
	protected abstract void loadResourceIds();

	public void createKeyboardLayout(int layout) {
		// layoutType is static, so building any keypad also changes the default for the next
		// keypad built.
		layoutType = layout;
		removeAllViews();
		// The buffer is emptied and refilled with the key codes in the order they are added.
		keyBuffer.setLength(0);
		keypadLayout = keyLayout = this;
		if (firstResId != 0) {
			setBackgroundResource(firstResId);
		}

		List<Integer> codes = new ArrayList<Integer>();
		int charKeys = keyPadType == 4 ? NUMBER_KEYS : CHAR_KEYS;
		for (int i = 0; i < charKeys; i++) {
			codes.add(i);
		}
		// Shuffles on rearranging, or on a number pad with randomNumpad; the seed comes from
		// SecureRandomSource, from 0 to Integer.MAX_VALUE - 1.
		if (reArrange || (keyPadType == 4 && viewData.randomNumpad)) {
			Collections.shuffle(codes, new java.util.Random(SecureRandomSource.getInstance().nextInt(Integer.MAX_VALUE)));
		}

		if (keyPadType == 4) {
			rows = newRows(4);
			// slot / 3 puts slots 0-2 on row 0, 3-5 on row 1 and 6-8 on row 2.
			for (int slot = 0; slot < 9; slot++) {
				addKeyToBuffer(slot / 3, keyBuffer, codes.get(slot), false, false, slot);
			}
			// Row 3 shows backspace, the tenth digit, then done, although the slots are 10, 9 and
			// 11.
			addKeyToBuffer(3, keyBuffer, -8, false, true, 10);
			addKeyToBuffer(3, keyBuffer, codes.get(9), false, false, 9);
			addKeyToBuffer(3, keyBuffer, -5, false, true, 11);
		} else {
			rows = newRows(5);
			for (int slot = 0; slot < CHAR_KEYS; slot++) {
				addKeyToBuffer(slot / 11, keyBuffer, codes.get(slot), false, false, slot);
			}
			// Row 3 holds shift and backspace; row 4 holds toggle, special, space and done.
			addKeyToBuffer(3, keyBuffer, -6, true, true, SLOT_SHIFT);
			addKeyToBuffer(3, keyBuffer, -8, false, true, SLOT_BACKSPACE);
			addKeyToBuffer(4, keyBuffer, -1, false, true, SLOT_TOGGLE);
			// The symbol keypad (9) uses -3 for the special key; the other keypads use -2.
			addKeyToBuffer(4, keyBuffer, keyPadType == 9 ? -3 : -2, false, true, SLOT_SPECIAL);
			addKeyToBuffer(4, keyBuffer, -4, false, true, SLOT_SPACE);
			addKeyToBuffer(4, keyBuffer, -5, false, true, SLOT_DONE);
		}
	}

	private LinearLayout[] newRows(int count) {
		LinearLayout[] newRows = new LinearLayout[count];
		for (int i = 0; i < count; i++) {
			newRows[i] = new LinearLayout(getContext());
			newRows[i].setOrientation(HORIZONTAL);
			addView(newRows[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		return newRows;
	}

	/** Adds the key of keyCode to its row at slot and records it in the key buffer. */
	protected void addKeyToBuffer(int row, StringBuffer buffer, int keyCode, boolean isShiftKey,
			boolean functionKey, int slot) {
		KeyButton key = new KeyButton(getContext(), keyCode);
		// Column is the key's position in its row when it is added, e.g. 0 to 10 on an 11-key row.
		key.column = key.category = rows[row].getChildCount();
		key.setOnTouchListener(this);
		key.setSoundEffectsEnabled(false);
		if (functionKey) {
			// Shift and backspace use the second id, space the fourth, done the fifth, and other
			// function keys the third; an id of 0 leaves the default background.
			int background = isShiftKey || keyCode == -8 ? secondResId
					: keyCode == -4 ? fourthResId : keyCode == -5 ? fifthResId : thirdResId;
			if (background != 0) {
				key.setBackgroundResource(background);
			}
		} else {
			setKeyImage(key, ITranskeyCommon.describeKey(keyPadType, keyCode), null);
		}
		// Zero width with weight 1 shares the row width equally among its keys.
		rows[row].addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		keyViews[slot] = key;
		// The buffer lists codes with a trailing comma, e.g. a number pad ends "...,-8,9,-5,".
		buffer.append(keyCode).append(',');
	}

	/** Shows the drawable named normal (and pressed, when given, while the key is down) on key. */
	public void setKeyImage(View key, String normal, String pressed) {
		int normalId = resources.getIdentifier(normal, "drawable", packageName);
		// A missing drawable leaves the key without an image instead of failing.
		if (normalId == 0) {
			return;
		}
		StateListDrawable states = new StateListDrawable();
		int pressedId = pressed == null ? 0 : resources.getIdentifier(pressed, "drawable", packageName);
		if (pressedId != 0) {
			states.addState(new int[] { android.R.attr.state_pressed }, resources.getDrawable(pressedId));
		}
		// The empty state set matches any state, so it must come after the pressed state or the
		// pressed image would never show.
		states.addState(new int[0], resources.getDrawable(normalId));
		// KeyButtons take the image as their content; other views take it as background.
		if (key instanceof KeyButton) {
			((KeyButton) key).setImageDrawable(states);
		} else {
			key.setBackground(states);
		}
	}

	/** Shuffles the character keys again when the keypad is to be rearranged. */
	public void reArrangeKey() {
		// Rebuilding also clears the key buffer and replaces every key view.
		if (TransKeyUtils.getReArrangeKeypad(getContext())) {
			createKeyboardLayout();
		}
	}

	public void setKeypadActionListener(IKeypadActionListener listener) {
		this.actionListener = listener;
	}

	public float getScaleRate() {
		// Reference widths are 800 px in landscape and 480 px in portrait, e.g. a 1080 px portrait
		// width gives 2.25.
		float reference = isLandscapeLayout() ? 800.0f : 480.0f;
		return resources.getDisplayMetrics().widthPixels / reference;
	}

	public boolean isLandscapeLayout() {
		return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public View getSpaceKeyView() {
		// Null on the number pad, which has no space key.
		return keyPadType == 4 ? null : keyViews[SLOT_SPACE];
	}

	public View getDoneButton() {
		// Slot 11 holds done on the number pad.
		return keyViews[keyPadType == 4 ? 11 : SLOT_DONE];
	}

	public void setDoneButtonHidden(boolean hidden) {
		View done = getDoneButton();
		if (done != null) {
			// INVISIBLE keeps the key's space, so the other keys in the row do not shift.
			done.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		keypadInfo.keypadWidth = w;
		keypadInfo.keypadHeight = h;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without a listener, touches are returned unhandled.
		if (actionListener == null || !(v instanceof KeyButton)) {
			return false;
		}
		KeyButton key = (KeyButton) v;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			actionListener.onDrawPopup(key);
			return true;
		case MotionEvent.ACTION_UP:
			v.setPressed(false);
			// The popup is cleared before onKey, so the key acts with no popup showing.
			actionListener.onDrawPopup(null);
			actionListener.onKey(key);
			return true;
		case MotionEvent.ACTION_CANCEL:
			v.setPressed(false);
			// A cancelled touch clears the popup but sends no key.
			actionListener.onDrawPopup(null);
			return true;
		default:
			return false;
		}
	}
}
