// Stand-in for the data-binding runtime (androidx.databinding), which no registry here serves.
package androidx.databinding;

import android.app.Activity;
import android.view.ViewGroup;

public class DataBindingUtil {

    /** Sets the activity's layout and returns the binding the app's mapper makes for it. */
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
        return (T) mapper.getDataBinder(null, content.getChildAt(0), layoutId);
    }
}
