/*
 * Listens for "dolby_dap_params_update" broadcasts and prints each one's event name and integer
 * value, starts the native service on the application, and sets profiles 3 and 1 through an effect
 * on session 0, idling the main looper after each so that any broadcast is delivered before the
 * next step. It then releases the service, sets profile 4, prints what still arrives and reads the
 * profile back from the engine.
 */
package com.zalsalin.examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.talletia.adapt.dolby_service.DolbyNativeService;
import com.zalsalin.dax.DolbyAudioEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's part: the native event service started, engine changes arriving as broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class NativeServiceExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The value prints as -1 when the intent carries no "Integer Value" extra.
                System.out.println("broadcast " + intent.getAction() + ": " + intent.getStringExtra("event name")
                        + " = " + intent.getIntExtra("Integer Value", -1));
            }
        }, new IntentFilter("dolby_dap_params_update"));

        DolbyNativeService service = new DolbyNativeService();
        service.init(context);
        DolbyAudioEffect effect = new DolbyAudioEffect(0, 0);
        for (int profile : new int[] {3, 1}) {
            System.out.println("setProfile(" + profile + ")");
            effect.setProfile(profile);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.release();
        System.out.println("released; setProfile(4)");
        effect.setProfile(4);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("engine profile " + effect.getProfile());
    }
}
