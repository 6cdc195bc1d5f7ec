/*
 * Routes an app-fallback hook to its interceptor by id: 0 MediaRecorder prepare/start,
 * 1 MediaRecorder.setPreferredDevice, 2 AudioRecord.startRecording, 3 AudioRecord.setPreferredDevice,
 * 4 AudioManager.getDevices.
 */
package unnamed;

import io.github.dalvario.phonemicguard.hook.AppFallbackHook;
import io.github.libxposed.api.XposedInterface;

/**
 * One class serves all five hooks. The id fixed at construction selects the interceptor, and its
 * return value becomes the hooked call's result.
 */
public final class InterceptorAdapter implements XposedInterface.Hooker {
    public final AppFallbackHook hook;
    public final int id;

    public InterceptorAdapter(AppFallbackHook hook, int id) {
        this.hook = hook;
        this.id = id;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // Ids 0 to 3 are matched exactly. Any other id falls through to the getDevices interceptor
        // rather than failing.
        switch (id) {
            case 0: return AppFallbackHook.interceptMediaRecorderStart(hook, chain);
            case 1: return AppFallbackHook.interceptMediaRecorderSetPreferredDevice(hook, chain);
            case 2: return AppFallbackHook.interceptAudioRecordStart(hook, chain);
            case 3: return AppFallbackHook.interceptAudioRecordSetPreferredDevice(hook, chain);
            default: return AppFallbackHook.interceptAudioManagerDevices(hook, chain);
        }
    }
}
