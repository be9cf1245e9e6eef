/*
 * The example host's uni-app part, in place of the uni-app runtime: it reads the plug-in
 * registration (assets/dcloud_uniplugins.json), creates each registered plug-in by its class for
 * one page (an activity), puts a component's view on the page, calls the plug-ins' JS methods as
 * the page's script would, and hands a module the results of the activities it started.
 * Robolectric's test thread is the main thread, so the JS methods asking for the UI thread run
 * there; the others run on the script's own thread, while the main thread goes on.
 */
package pingpong.advisor.example;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UniHost {
    private final Map<String, Object> plugins = new LinkedHashMap<>();
    private final ExecutorService scriptThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "script");
        thread.setDaemon(true);
        return thread;
    });

    public UniHost(Activity page) throws Exception {
        UniSDKInstance instance = new UniSDKInstance(page);
        FrameLayout content = new FrameLayout(page);
        page.setContentView(content);
        String registration;
        try (InputStream in = page.getAssets().open("dcloud_uniplugins.json")) {
            registration = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (Object group : JSON.parseObject(registration).getJSONArray("nativePlugins")) {
            for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                JSONObject plugin = (JSONObject) entry;
                Class<?> type = Class.forName(plugin.getString("class"));
                if ("component".equals(plugin.getString("type"))) {
                    UniComponent<?> component = (UniComponent<?>) type
                            .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                            .newInstance(instance, new AbsVContainer(), new AbsComponentData());
                    component.createViewImpl();
                    content.addView(component.getHostView(), new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    plugins.put(plugin.getString("name"), component);
                } else {
                    UniModule module = (UniModule) type.getConstructor().newInstance();
                    module.mUniSDKInstance = instance;
                    plugins.put(plugin.getString("name"), module);
                }
            }
        }
    }

    public Map<String, Object> plugins() {
        return plugins;
    }

    @SuppressWarnings("unchecked")
    public <T> T plugin(String name) {
        return (T) plugins.get(name);
    }

    /** Calls a plug-in's JS method as the page's script does, and gives what it returns. */
    public Object call(String plugin, String method, Object... args) throws Exception {
        Object target = plugins.get(plugin);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(UniJSMethod.class)
                    && candidate.getParameterCount() == args.length) {
                try {
                    if (candidate.getAnnotation(UniJSMethod.class).uiThread()) {
                        return candidate.invoke(target, args);
                    }
                    Future<Object> result = scriptThread.submit(() -> candidate.invoke(target, args));
                    while (!result.isDone()) {
                        Device.idle();
                        Thread.sleep(2);
                    }
                    return result.get();
                } catch (InvocationTargetException | ExecutionException e) {
                    Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
                    if (cause instanceof Exception) {
                        throw (Exception) cause;
                    }
                    throw (Error) cause;
                }
            }
        }
        throw new NoSuchMethodException(plugin + "." + method);
    }

    /** A function of the page's script: it keeps what it receives, and prints it when named. */
    public static class Callback implements UniJSCallback {
        public final List<Object> received = new ArrayList<>();
        private final String name;

        public Callback() {
            this(null);
        }

        public Callback(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            invokeAndKeepAlive(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            received.add(data);
            if (name != null) {
                System.out.println(name + ": " + data);
            }
        }

        public Object last() {
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }
    }
}
