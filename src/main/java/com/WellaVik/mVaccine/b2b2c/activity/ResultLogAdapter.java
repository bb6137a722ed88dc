/*
 * Binds result log entries, each a map of string keys to string values, to list rows. getView
 * reuses or inflates a row and fills in the app icon from the package manager and a numbered
 * title. It sets a status image and text chosen by whether the result value is empty, and builds
 * package and label lines from a resource string or a fallback prefix. It then wires the row's
 * selector, either an image button or a check box. Both write the selection back into the item
 * map, so selection state lives in the items list rather than in the recycled views.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import f1.ExtraNames;

import h1.StringLookupPrimary;

import java.util.List;
import java.util.Map;

import app.apps.AppInfo;
import app.apps.ToastHelper;
import app.apps.XorDecoder;

import z8.ConstantStrings;

public final class ResultLogAdapter extends ArrayAdapter
{
    public final ResultLogActivity activity;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Each element is read as a Map of strings. getItem casts to Map, so other element types fail
     * at that cast.
     */
    public List items;
    public int layoutResource;
    
    public ResultLogAdapter(final ResultLogActivity activity, final Context context, final int layoutResource, final List items) {
        // The base adapter gets the layout but not the list. getCount and getItem are overridden
        // to read items directly instead.
        super(context, layoutResource);
        this.activity = activity;
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(StringLookupPrimary.decode(""));
        this.items = items;
        this.layoutResource = layoutResource;
    }
    
    public Map getItem(final int n) {
        return (Map)this.items.get(n);
    }
    
    public int getCount() {
        return this.items.size();
    }
    
    public long getItemId(final int n) {
        // The position doubles as the id, so an id follows the row position rather than the entry.
        return n;
    }
    
    public View getView(final int n, View inflate, final ViewGroup viewGroup) {
        if (inflate == null) {
            // A missing row is inflated without being attached to the parent. Otherwise the
            // recycled row is refilled below.
            inflate = this.inflater.inflate(this.layoutResource, viewGroup, false);
        }
        final Map<String, String> item = this.getItem(n);
        try {
            final ImageView iconView = (ImageView)inflate.findViewById(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode("")));
            final String packageName = item.get(ExtraNames.decode(""));
            String label = item.get(StringLookupPrimary.decode(""));
            // The label is replaced when it equals either of two values; any other label is kept
            // as is.
            if (label.equals(ExtraNames.decode(""))) {
                label = StringLookupPrimary.decode("");
            }
            else if (label.equals(ExtraNames.decode(""))) {
                label = StringLookupPrimary.decode("");
            }
            try {
                // The icon is loaded from the installed package. If the package is not found, the
                // image is cleared instead of failing the row.
                iconView.setImageDrawable(this.activity.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).applicationInfo.loadIcon(this.activity.getApplicationContext().getPackageManager()));
            }
            catch (PackageManager.NameNotFoundException ex) {
                iconView.setImageDrawable(null);
            }
            ((TextView)inflate.findViewById(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode("")))).setText(n + 1 + ExtraNames.decode("") + item.get(StringLookupPrimary.decode("")));
            final String result = item.get(ExtraNames.decode(""));
            // Debug logging happens only while ToastHelper.paused is set.
            if (ToastHelper.paused) {
                Log.d(ResultLogActivity.getLogTag(), new StringBuilder().insert(0, StringLookupPrimary.decode("")).append(result).toString());
            }
            final ImageView imageView = (ImageView)inflate.findViewById(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode("")));
            StringBuilder append;
            // An empty result picks one status image. If the detail is non-empty, it also shows a
            // resource string followed by the detail passed through AppInfo.format. Any other
            // result picks another image and a fixed resource string.
            if ("".equals(result)) {
                imageView.setBackgroundResource(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode("")));
                final TextView textView = (TextView)inflate.findViewById(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode("")));
                final String detail = item.get(ExtraNames.decode(""));
                if (!detail.equals("")) {
                    if (ToastHelper.paused) {
                        Log.d(ResultLogActivity.getLogTag(), new StringBuilder().insert(0, StringLookupPrimary.decode("")).append(detail).toString());
                    }
                    final String formatted = AppInfo.format(detail);
                    final StringBuilder insert = new StringBuilder().insert(0, this.activity.getString(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode(""))));
                    append = insert.append(formatted);
                    ((TextView)textView).setText(insert.toString());
                }
            }
            else {
                imageView.setBackgroundResource(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode("")));
                final ResultLogActivity activity = this.activity;
                final TextView textView2 = (TextView)inflate.findViewById(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode("")));
                textView2.setText(activity.getString(activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode(""))));
            }
            final TextView textView3 = (TextView)inflate.findViewById(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode("")));
            final String replace = packageName.replace(ExtraNames.decode(""), StringLookupPrimary.decode(""));
            final int resId = this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode(""));
            // A zero resource id falls back to a fixed prefix instead of calling getString, which
            // throws for an id that does not exist.
            if (resId != 0) {
                append = new StringBuilder().insert(0, this.activity.getString(resId));
                append.append(replace);
            }
            else {
                append = new StringBuilder().insert(0, ExtraNames.decode(""));
                append.append(replace);
            }
            textView3.setText(append.toString());
            final TextView textView4 = (TextView)inflate.findViewById(this.activity.getResId(StringLookupPrimary.decode(""), ExtraNames.decode("")));
            // This text view is optional in the layout. When it is absent, the label line is
            // skipped.
            if (textView4 != null) {
                final String replace2 = label.replace(StringLookupPrimary.decode(""), ExtraNames.decode(""));
                final int resId2 = this.activity.getResId(StringLookupPrimary.decode(""), ExtraNames.decode(""));
                final StringBuilder append2;
                if (resId2 != 0) {
                    append2 = new StringBuilder().insert(0, this.activity.getString(resId2));
                    append2.append(replace2);
                }
                else {
                    append2 = new StringBuilder().insert(0, StringLookupPrimary.decode(""));
                    append2.append(replace2);
                }
                textView4.setText(append2.toString());
            }
        }
        catch (Exception ex) {
            // Any failure while filling the row is printed. The row is still returned, and the
            // selector wiring below is still applied.
            ex.printStackTrace();
        }
        final View viewById = inflate.findViewById(this.activity.getResId(ExtraNames.decode(""), StringLookupPrimary.decode("")));
        // The selector is either an image button or a check box, depending on the layout. Any
        // other view type gets no listener.
        if (viewById instanceof ImageButton) {
            // The position is stored as the tag so the listener finds the right item. It is set on
            // every bind because recycled views move between positions.
            viewById.setTag((Object)new Integer(n));
            viewById.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                public void onClick(final View view) {
                    final Map<String, String> item = ResultLogAdapter.this.getItem((int)view.getTag());
                    // Each click flips the stored value between two states, then sets the button's
                    // selected state from the new value.
                    final boolean equals = item.get(ConstantStrings.decode("")).equals("");
                    String value;
                    if (equals) {
                        value = ConstantStrings.decode("");
                    }
                    else {
                        value = "";
                    }
                    item.put(XorDecoder.decode(""), value);
                    ((ImageButton)view).setSelected(item.get(XorDecoder.decode("")).equals(""));
                }
            });
            // A default is stored when the entry is missing, so the selected state below can be
            // read on the first bind.
            if (item.get(ExtraNames.decode("")) == null) {
                item.put(StringLookupPrimary.decode(""), ExtraNames.decode(""));
            }
            viewById.setSelected(item.get(StringLookupPrimary.decode("")).equals(""));
        }
        else if (viewById instanceof CheckBox) {
            viewById.setTag((Object)new Integer(n));
            ((CompoundButton)viewById).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                    // The check box writes its state back into the item under one key: an empty
                    // string when checked, another value when unchecked.
                    ResultLogAdapter.this.getItem((int)compoundButton.getTag()).put(ConstantStrings.decode(""), b ? "" : ConstantStrings.decode(""));
                }
            });
        }
        return inflate;
    }
}
