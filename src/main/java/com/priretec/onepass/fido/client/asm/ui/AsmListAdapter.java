/*
 * Binds a list of group titles, and a map from each title to an array of AuthenticatorInfo, to an
 * expandable list in which each group row is a checkbox and each child row shows an icon and a
 * line of text built from the authenticator's AAID and user-verification value. Ticking a group's
 * checkbox collapses that group and records true in the static checkGroups map; unticking it
 * expands the group and records false. getCheckedGroupNumbers later reads that map to report the
 * ticked groups. Icons come from a Base64 data URI when one is given, otherwise from a bundled
 * asset.
 */
package com.priretec.onepass.fido.client.asm.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AsmListAdapter extends BaseExpandableListAdapter {
	private Context _context;
	private ArrayList<String> _listDataHeader; // header titles
	private HashMap<String, AuthenticatorInfo[]> _listDataChild;
	/**
	 * Static, so it is shared by every adapter instance and is not cleared by release. Keys are
	 * zero-based group positions, and a group that was never clicked has no entry.
	 */
	public static HashMap<Integer, Boolean> checkGroups = new HashMap<Integer, Boolean>();

	public AsmListAdapter(Context context, ArrayList<String> listDataHeader,
			HashMap<String, AuthenticatorInfo[]> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	/**
	 * Scans positions 0 to AsmListActivity.uiheaders minus one and returns one-based numbers as
	 * strings. For example, with uiheaders 3 and checkGroups {0:true, 2:false} it returns ["1"]; a
	 * missing key counts as unchecked.
	 */
	static String[] getCheckedGroupNumbers() {
		final ArrayList<String> groupNumbers = new ArrayList<String>();
		for (int k = 0; k < AsmListActivity.uiheaders; k++) {
			if (checkGroups.containsKey(k)) {
				if (checkGroups.get(k))
					groupNumbers
							.add(new StringBuilder()
									.insert(0, "").append(k + 1)
									.toString());
			}
		}
		final String[] numbers = new String[groupNumbers.size()];
		return (String[]) groupNumbers.toArray(numbers);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Looks up the child array by the group's title, so every header must have an entry in the
		// map and childPosititon must lie within that array.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))[childPosititon];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is supplied; a recycled row is reused
		// and its icon and text are rebound below.
		if (convertView == null) {
			final LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(StatusCode.decode(""));
			convertView = infalInflater
					.inflate(
							RaonUtil.getResourceId(RegReq.decode(""),
									StatusCode.decode(""),
									_context),
							null);
		}
		AuthenticatorInfo child = (AuthenticatorInfo) getChild(groupPosition,
				childPosition);
		ImageView imgIcon = (ImageView) convertView
				.findViewById(RaonUtil.getResourceId(RegReq.decode(""),
						StatusCode.decode(""), _context));
		imgIcon.setImageBitmap(loadIcon(child.getIcon()));
		TextView txtListChild = (TextView) convertView
				.findViewById(RaonUtil.getResourceId(RegReq.decode(""),
						StatusCode.decode(""), _context));
		// The text is the AAID, then a decoded separator and the user-verification description,
		// then a decoded suffix.
		txtListChild.setText(new StringBuilder().insert(0, child.getAAID())
				.append(RegReq.decode("")
						+ describeUserVerification(child.getUserVerification()
								.intValue()))
				.append(StatusCode.decode("")).toString());

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			final LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(RegReq.decode(""));
			convertView = infalInflater
					.inflate(
							RaonUtil.getResourceId(StatusCode.decode(""),
									RegReq.decode(""), _context), null);
		}
		final CheckBox lblListHeader = (CheckBox) convertView
				.findViewById(RaonUtil.getResourceId(
						StatusCode.decode(""), RegReq.decode(""),
						_context));
		lblListHeader.setTypeface(null, Typeface.BOLD_ITALIC);
		lblListHeader.setText(headerTitle);
		// The listener is replaced on every bind so that a recycled checkbox captures the current
		// groupPosition rather than the one it showed before.
		lblListHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					AsmListActivity.expListView.collapseGroup(groupPosition);
					AsmListAdapter.checkGroups.put(groupPosition, true);
				} else {
					AsmListActivity.expListView.expandGroup(groupPosition);
					AsmListAdapter.checkGroups.put(groupPosition, false);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Bitmap loadIcon(String icon) {
		byte[] decodedString = null;
		// data URI: the Base64 payload follows the first comma
		if (icon != null && icon.indexOf(',') != -1) {
			// Everything after the first comma is decoded; for example,
			// "data:image/png;base64,AAAA" yields the payload "AAAA". A flag of 0 selects Base64's
			// default decoding.
			int icodePosition = icon.indexOf(',');
			String tmpIcon = icon.substring(icodePosition + 1);
			decodedString = Base64.decode(tmpIcon, 0);
			// BitmapFactory returns null when the bytes do not form an image, and the row then
			// shows no bitmap.
			return BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length);
		}
		// otherwise fall back to the bundled default icon
		try {
			// If the asset cannot be opened or read, the IOException is caught and null is
			// returned.
			InputStream is = this._context.getAssets().open(
					RegReq.decode(""));
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			decodedString = buffer;
			return BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	String describeUserVerification(int userverification) {
		// This default embeds the raw number and is kept for any value not matched below, such as
		// 0 or a combination like 3.
		String uv = new StringBuilder().insert(0, StatusCode.decode(""))
				.append(userverification)
				.append(RegReq.decode("")).toString();

		// user verification method bit flags
		switch (userverification) {
		// Only single-bit values from 1 through 1024 get their own text.
		case 1:
			uv = StatusCode.decode("");
			break;
		case 2:
			uv = RegReq.decode("");
			break;
		case 4:
			uv = StatusCode.decode("");
			break;
		case 8:
			uv = RegReq.decode("");
			break;
		case 16:
			uv = StatusCode.decode("");
			break;
		case 32:
			uv = RegReq.decode("");
			break;
		case 64:
			uv = StatusCode.decode("");
			break;
		case 128:
			uv = RegReq.decode("");
			break;
		case 256:
			uv = StatusCode.decode("");
			break;
		case 512:
			uv = RegReq.decode("");
			break;
		case 1024:
			uv = StatusCode.decode("");
			break;
		}
		return uv;
	}

	/**
	 * The adapter keeps the caller's collections rather than copies, so clearing them here also
	 * empties the caller's lists. After this call getGroupCount returns 0 and the context is gone.
	 */
	public void release() {
		_context = null;
		_listDataHeader.clear();
		_listDataChild.clear();
	}

}
