/*
 * Stand-in for the uni-app runtime's application class (io.dcloud, not served by any registry):
 * the host program's application, with none of the runtime's start-up behind it.
 */
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
