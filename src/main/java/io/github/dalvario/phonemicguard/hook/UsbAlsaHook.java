/*
 * USB ALSA card job: follows the system server's USB audio devices (com.android.server.usb.
 * UsbAlsaDevice) and keeps UsbAudioCardRegistry in step with the cards that have an output, so a
 * USB headset's microphone can be told from a pure USB microphone even before AudioSystem hears
 * of the output.
 */
package io.github.dalvario.phonemicguard.hook;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class UsbAlsaHook {

    public static final UsbAlsaHook INSTANCE = new UsbAlsaHook();

    private UsbAlsaHook() {}

    public void install(XposedInterface module, ClassLoader classLoader) throws Exception {
        Class<?> cls = ReflectUtil.INSTANCE.findClassOrNull("com.android.server.usb.UsbAlsaDevice", classLoader);
        if (cls == null) return;
        for (Constructor<?> ctor : cls.getDeclaredConstructors()) {
            module.hook(ctor)
                    .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                    .intercept(chain -> {
                        Object result = chain.proceed();
                        update(chain.getThisObject(), true);
                        return result;
                    });
        }
        Method stop = cls.getDeclaredMethod("stop");
        module.hook(stop)
                .setExceptionMode(XposedInterface.ExceptionMode.PROTECTIVE)
                .intercept(chain -> {
                    update(chain.getThisObject(), false);
                    return chain.proceed();
                });
        HookDiagnostics.INSTANCE.recordHookPoint("UsbAlsaDevice.<init>/stop");
    }

    private static void update(Object device, boolean added) throws IllegalAccessException {
        if (device == null || !Boolean.TRUE.equals(ReflectUtil.INSTANCE.callNoArg(device, "hasOutput"))) return;
        String card = "card=" + ReflectUtil.INSTANCE.getIntField(device, "mCardNum");
        if (added) {
            UsbAudioCardRegistry.INSTANCE.registerOutputCard(card, "usb_alsa");
        } else {
            UsbAudioCardRegistry.INSTANCE.unregisterOutputCard(card, "usb_alsa");
        }
        HookDiagnostics.INSTANCE.logInfo("USB ALSA " + card + (added ? " output added" : " output removed"), true);
    }
}
