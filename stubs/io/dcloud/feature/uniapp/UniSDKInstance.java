/*
 * Stand-in for the uni-app runtime's page instance (io.dcloud, not served by any registry): the
 * host creates one per page over the page's context, and hands it to each plug-in it creates.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
