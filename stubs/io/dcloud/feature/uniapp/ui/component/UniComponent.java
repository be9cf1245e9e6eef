/*
 * Stand-in for the uni-app runtime's native component base (io.dcloud, not served by any
 * registry). The host creates the component, then calls createViewImpl, which builds the host view
 * through initComponentHostView; the host puts that view on the page. destroy drops it.
 */
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance instance;
    private T hostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        return hostView;
    }

    public void createViewImpl() {
        hostView = initComponentHostView(instance.getContext());
    }

    public void destroy() {
        hostView = null;
    }
}
