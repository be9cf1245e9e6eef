/*
 * Test helper: a visible page with the registered plug-ins created by the example host, the pose
 * detection component's frame and FPS callbacks set, the given settings made and its camera
 * started on a device with the given lenses.
 */
package com.soltelio.advisor.posedetection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pingpong.advisor.example.Device;
import pingpong.advisor.example.UniHost;

class LivePage {
    final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    final Activity page = controller.get();
    final UniHost.Callback frames = new UniHost.Callback();
    final UniHost.Callback fps = new UniHost.Callback();
    final UniHost host;
    final PoseDetection component;

    /** settings: each a JS method's name, then its argument. */
    LivePage(boolean front, boolean back, Object... settings) throws Exception {
        Device.camera().setLenses(front, back);
        Device.addSensors(page);
        host = new UniHost(page);
        component = host.plugin("PoseDetection");
        call("setOnFrame", frames);
        call("setFPSCallback", fps);
        call("setDebug", false);
        for (int i = 0; i < settings.length; i += 2) {
            call((String) settings[i], settings[i + 1]);
        }
        call("initCamera");
        Device.idle();
    }

    Object call(String method, Object... args) throws Exception {
        return host.call("PoseDetection", method, args);
    }

    /** Shows the person in a 640x480 frame with that rotation; gives the points onFrame got. */
    PointF[] show(PointF[] person, int rotationDegrees) throws Exception {
        Device.placePerson(person);
        Device.show(Device.frame(640, 480, rotationDegrees, 0));
        return new Gson().fromJson((String) frames.last(), PointF[].class);
    }

    /** What the component shows, drawn into a bitmap. */
    Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(component.getHostView().getWidth(), component.getHostView().getHeight(), Bitmap.Config.ARGB_8888);
        component.getHostView().draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour shown halfway between two points. */
    static int colorBetween(Bitmap shot, PointF a, PointF b) {
        return shot.getPixel((int) ((a.x + b.x) / 2), (int) ((a.y + b.y) / 2));
    }

    static int count(Bitmap shot, int color) {
        int found = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                found += shot.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return found;
    }
}
