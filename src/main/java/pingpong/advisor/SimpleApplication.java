/*
 * Application class that takes all its behaviour from DCloudApplication and adds nothing.
 */
package pingpong.advisor;

import io.dcloud.application.DCloudApplication;

public class SimpleApplication extends DCloudApplication {
}
