// Stand-in for the Flutter embedding (not served): the registry of view types and the views created from it,
// each shown in the activity's Flutter container.
package io.flutter.plugin.platform;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private final ViewGroup container;

    public PlatformViewsController(ViewGroup container) {
        this.container = container;
    }

    public PlatformViewsController getRegistry() {
        return this;
    }

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** The Dart side's part: creates a view of a registered type and shows it; null for an unknown type. */
    public PlatformView createView(String viewTypeId, int viewId, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            return null;
        }
        PlatformView view = factory.create(container.getContext(), viewId, creationParams);
        views.put(viewId, view);
        container.addView(view.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void disposeView(int viewId) {
        PlatformView view = views.remove(viewId);
        if (view != null) {
            container.removeView(view.getView());
            view.dispose();
        }
    }
}
