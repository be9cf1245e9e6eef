/*
 * Checks, on a Robolectric page, the plug-in registry built by the example host: the app class,
 * the names, order and kinds of the registered plug-ins, and one module call answered through a
 * callback.
 */
package pingpong.advisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pingpong.advisor.example.UniHost;

@RunWith(RobolectricTestRunner.class)
public class PluginHostTest {
    private final UniHost host = new UniHost(Robolectric.buildActivity(Activity.class).setup().get());

    public PluginHostTest() throws Exception {
    }

    @Test
    public void theAppIsSimpleApplicationAndTheRegisteredPluginsAreItsComponentAndModules() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SimpleApplication);
        // List.copyOf keeps the key set's iteration order, so the names must come in exactly this
        // order.
        assertEquals(List.of("PoseDetection", "VideoTrimmer", "openCVTest"), List.copyOf(host.plugins().keySet()));
        assertTrue(host.plugin("PoseDetection") instanceof UniComponent);
        assertTrue(host.plugin("VideoTrimmer") instanceof UniModule);
        assertTrue(host.plugin("openCVTest") instanceof UniModule);
    }

    @Test
    public void addAnswersCodeZeroAndTheSum() throws Exception {
        UniHost.Callback callback = new UniHost.Callback();
        // With a = 2 and b = 40, the module answers code 0 and result 42.
        host.call("openCVTest", "add", JSON.parseObject("{\"a\": 2, \"b\": 40}"), callback);
        assertEquals(JSON.parseObject("{\"code\": 0, \"result\": 42}"), new JSONObject((JSONObject) callback.last()));
    }
}
