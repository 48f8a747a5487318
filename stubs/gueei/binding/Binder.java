/*
 * Reads the layout XML a second time for each element's binding background name, pairs those names
 * by index with the inflated views walked depth-first, and turns any lookup or cast failure into
 * IllegalStateException.
 */
package gueei.binding;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android-binding's Binder: inflates a layout, gives each view that carries
 * binding:background="Name" the Drawable held by the model's public Observable field Name, and
 * sets the layout as the activity's content view.
 */
public class Binder {
    private static final String NAMESPACE = "http://www.gueei.com/android-binding/";

    public static View setAndBindContentView(Activity activity, int layoutId, Object model) {
        View root = activity.getLayoutInflater().inflate(layoutId, null);
        List<String> backgrounds = new ArrayList<String>();
        try {
            XmlResourceParser parser = activity.getResources().getLayout(layoutId);
            try {
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        backgrounds.add(parser.getAttributeValue(NAMESPACE, "background"));
                    }
                }
            } finally {
                parser.close();
            }
            // Layout elements and inflated views come in the same depth-first order.
            List<View> views = new ArrayList<View>();
            collect(root, views);
            for (int i = 0; i < views.size() && i < backgrounds.size(); i++) {
                String field = backgrounds.get(i);
                if (field != null) {
                    Observable<?> observable = (Observable<?>) model.getClass().getField(field).get(model);
                    views.get(i).setBackground((Drawable) observable.get());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot bind layout " + layoutId, e);
        }
        activity.setContentView(root);
        return root;
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }
}
