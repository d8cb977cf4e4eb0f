/*
 * Stand-in for SystemUI's Dependency (SystemUI, the host program, is not served): hands out one
 * controller of each kind per application, made on first use, as SystemUI's own does.
 */
package com.android.systemui;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.android.systemui.plugins.ActivityStarter;
import com.android.systemui.statusbar.policy.DolbyAudioController;
import com.android.systemui.statusbar.policy.DolbyAudioControllerImpl;

import java.util.HashMap;
import java.util.Map;

public class Dependency {

    private static Context sContext;
    private static final Map<Class<?>, Object> sDependencies = new HashMap<>();

    public static synchronized <T> T get(Class<T> cls) {
        final Context context = ActivityThread.currentApplication();
        if (context != sContext) {
            sContext = context;
            sDependencies.clear();
        }
        Object dependency = sDependencies.get(cls);
        if (dependency == null) {
            if (cls == DolbyAudioController.class) {
                dependency = new DolbyAudioControllerImpl(context);
            } else if (cls == ActivityStarter.class) {
                dependency = (ActivityStarter) (intent, delay) -> context.startActivity(
                        new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // Any other class is stored and returned as null here, unlike SystemUI's Dependency,
            // which throws for an unsupported class.
            sDependencies.put(cls, dependency);
        }
        return cls.cast(dependency);
    }
}
