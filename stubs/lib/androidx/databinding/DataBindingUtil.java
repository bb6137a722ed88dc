// Stand-in for androidx.databinding.DataBindingUtil (the data binding runtime, which no registry
// here serves): inflates a layout or sets it as an activity's content, then asks the app's
// generated mapper (<package>.DataBinderMapperImpl) and the mappers it depends on for the binding.
package androidx.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {

    private static DataBindingComponent sDefaultComponent;
    private static List<DataBinderMapper> sMappers;

    private DataBindingUtil() {
    }

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static void setDefaultComponent(DataBindingComponent component) {
        sDefaultComponent = component;
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Binds only the first child of the content view. The library binds all added children
        // through the View[] overload when there are several.
        return bind(activity, sDefaultComponent, content.getChildAt(0), layoutId);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(inflater.getContext(), sDefaultComponent, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(Context context, DataBindingComponent component,
            View root, int layoutId) {
        for (DataBinderMapper mapper : mappers(context)) {
            ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        // An unknown layout throws here, whereas the library's bind returns null.
        throw new IllegalArgumentException("No data binding for layout " + layoutId);
    }

    /** The app's mapper is found by name, as the generated merged mapper of the real runtime does. */
    private static synchronized List<DataBinderMapper> mappers(Context context) {
        if (sMappers == null) {
            List<DataBinderMapper> list = new ArrayList<>();
            try {
                String name = context.getApplicationContext().getPackageName() + ".DataBinderMapperImpl";
                addWithDependencies(list, (DataBinderMapper) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No data binding mapper for the app", e);
            }
            sMappers = list;
        }
        return sMappers;
    }

    private static void addWithDependencies(List<DataBinderMapper> list, DataBinderMapper mapper) {
        for (DataBinderMapper known : list) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        list.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addWithDependencies(list, dependency);
        }
    }
}
