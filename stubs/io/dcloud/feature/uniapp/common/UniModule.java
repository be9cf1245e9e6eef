/*
 * Stand-in for the uni-app runtime's module base (io.dcloud, not served by any registry): the host
 * sets mUniSDKInstance when it creates the module, and hands it the results of the activities that
 * the module started.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
