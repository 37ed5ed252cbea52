// Stand-in for the data-binding runtime (androidx.databinding), which no registry here serves.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    /** Sets the activity's layout and returns the binding the app's mapper (or its dependencies) makes for it. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        DataBinderMapper mapper;
        try {
            // The app's generated mapper lives in its package as DataBinderMapperImpl.
            mapper = (DataBinderMapper) Class.forName(activity.getPackageName() + ".DataBinderMapperImpl").newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No data binder mapper for " + activity.getPackageName(), e);
        }
        return (T) bind(mapper, content.getChildAt(0), layoutId);
    }

    private static ViewDataBinding bind(DataBinderMapper mapper, View root, int layoutId) {
        ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
        if (binding == null) {
            for (DataBinderMapper dependency : mapper.collectDependencies()) {
                binding = bind(dependency, root, layoutId);
                if (binding != null) {
                    break;
                }
            }
        }
        return binding;
    }
}
