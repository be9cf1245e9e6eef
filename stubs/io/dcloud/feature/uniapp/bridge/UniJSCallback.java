/*
 * Stand-in for the uni-app runtime's JavaScript callback (io.dcloud, not served by any registry):
 * the host implements it for each function a page passes in. invoke answers once and spends the
 * callback; invokeAndKeepAlive leaves it usable for later answers.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
