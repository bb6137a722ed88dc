/*
 * Maps layout resource ids to the binding classes built for them. A static table turns each
 * R.layout id into a local code from 1 to 5. getDataBinder looks up that code, checks the root
 * view's tag against the expected "layout/<name>_0" string and constructs the matching binding.
 * Unknown layouts yield null, and collectDependencies adds the base-adapters mapper alongside this
 * one.
 */
package kr.or.fendabex.smart;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import bd.DialogCertInfoBindingImpl;
import bd.DialogCertListBindingImpl;
import bd.MainWebBindingImpl;
import bd.SplashBindingImpl;
import binding.ViewCertItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local codes start at 1 because SparseIntArray.get returns 0 for an id that is not in the
     * table, so 0 is kept to mean an unknown layout.
     */
    private static final int LAYOUT_LAYOUTCERTIMPORTACTIVITY = 1;

    private static final int LAYOUT_LAYOUTCERTLISTACTIVITY = 2;

    private static final int LAYOUT_LAYOUTINTROACTIVITY = 3;

    private static final int LAYOUT_LAYOUTMAINACTIVITY = 4;

    private static final int LAYOUT_VIEWCERTITEM = 5;

    /**
     * Sized for the five entries put in the static block below; it is filled once at class load
     * and only read after that.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(kr.or.fendabex.smart.R.layout.layout_cert_import_activity, LAYOUT_LAYOUTCERTIMPORTACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(kr.or.fendabex.smart.R.layout.layout_cert_list_activity, LAYOUT_LAYOUTCERTLISTACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(kr.or.fendabex.smart.R.layout.layout_intro_activity, LAYOUT_LAYOUTINTROACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(kr.or.fendabex.smart.R.layout.layout_main_activity, LAYOUT_LAYOUTMAINACTIVITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(kr.or.fendabex.smart.R.layout.view_cert_item, LAYOUT_VIEWCERTITEM);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Example: a view inflated from layout_intro_activity gives code 3, and with the tag
        // "layout/layout_intro_activity_0" it yields a SplashBindingImpl; any other layout id
        // gives 0 and falls through to null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout whose root view has no tag is treated as an error rather than
            // returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_LAYOUTCERTIMPORTACTIVITY: {
                    // Each case accepts only the exact tag for that layout's single configuration
                    // (suffix _0); any other tag throws, with the received value in the message.
                    if("layout/layout_cert_import_activity_0".equals(tag)) {
                        return new DialogCertInfoBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_cert_import_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTCERTLISTACTIVITY: {
                    if("layout/layout_cert_list_activity_0".equals(tag)) {
                        return new DialogCertListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_cert_list_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTINTROACTIVITY: {
                    if("layout/layout_intro_activity_0".equals(tag)) {
                        return new SplashBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_intro_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTMAINACTIVITY: {
                    if("layout/layout_main_activity_0".equals(tag)) {
                        return new MainWebBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_main_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWCERTITEM: {
                    if("layout/view_cert_item_0".equals(tag)) {
                        return new ViewCertItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_cert_item is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup is done.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // For a known layout only the first view's tag is checked; no case builds a binding here,
        // so every path ends in null.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Holds the base-adapters mapper so that its layouts are covered alongside the ones in
        // this table.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
