/*
 * Application entry point. On create it touches HookTables.values, constructs a FrameworkInfo,
 * registers LifecycleCallbacks and submits a StartupTask through TaskRunner, discarding any
 * Throwable that the submission throws. Its static fields are process-wide shared state, and
 * UiPrefsStore reads xposedService to reach the remote preferences.
 */
package io.github.dalvario.phonemicguard;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

import io.github.libxposed.service.XposedService;

import unnamed.FrameworkInfo;
import unnamed.HookTables;
import unnamed.LifecycleCallbacks;
import unnamed.StartupTask;
import unnamed.TaskRunner;

/**
 * 模块应用入口
 */
public final class ForceMicApp extends Application {

    // Xposed 服务连接，用于读写远程配置
    public static volatile XposedService xposedService;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final CopyOnWriteArraySet<Runnable> listeners = new CopyOnWriteArraySet<>();

    @Override
    public final void onCreate() {
        super.onCreate();
        // 触发 HookTables 的静态初始化
        int[] tables = HookTables.values;
        new FrameworkInfo(1);
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        try {
            TaskRunner.execute(new StartupTask(15, this));
        } catch (Throwable e) {
            // Ignore.
        }
    }
}
