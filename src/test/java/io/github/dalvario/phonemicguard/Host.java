package io.github.dalvario.phonemicguard;

import io.github.dalvario.phonemicguard.config.HookConfigStore;
import io.github.dalvario.phonemicguard.config.ModuleConfig;
import io.github.dalvario.phonemicguard.hook.MainHook;
import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Plays LSPosed's part for the tests: a fresh MainHook loaded into system_server, this app and an ordinary app. */
final class Host {

    static MainHook load() throws Exception {
        ReflectionHelpers.<Map<?, ?>>getStaticField(XposedModule.class, "HOOKS").clear();
        // A fresh process: no config cached from an earlier load.
        ReflectionHelpers.setStaticField(HookConfigStore.class, "cachedConfig", new ModuleConfig());
        ClassLoader loader = Host.class.getClassLoader();
        MainHook module = new MainHook();
        module.onModuleLoaded(() -> "system_server");
        module.onSystemServerStarting(() -> loader);
        for (String pkg : new String[]{"io.github.dalvario.phonemicguard", "com.example.recorder"}) {
            module.onPackageReady(new XposedModuleInterface.PackageReadyParam() {
                public String getPackageName() { return pkg; }
                public ClassLoader getClassLoader() { return loader; }
            });
        }
        return module;
    }

    /** Calls the first declared method of that name and arity through the module's hooks. */
    static Object call(Class<?> cls, String name, Object thiz, Object... args) throws Throwable {
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return XposedModule.invoke(m, thiz, args);
        }
        throw new NoSuchMethodException(name);
    }

    /** AudioService.systemReady() on a bare AudioService whose context is this application. */
    static void systemReady() throws Throwable {
        Class<?> service = Class.forName("com.android.server.audio.AudioService");
        Object audioService = allocate(service);
        ReflectionHelpers.setField(audioService, "mContext", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(audioService, "mAudioHandler", allocate(Class.forName("com.android.server.audio.AudioService$AudioHandler")));
        call(service, "systemReady", audioService);
    }

    static Object allocate(Class<?> cls) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, cls);
    }
}
