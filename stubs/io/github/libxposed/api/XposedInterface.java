/*
 * Stand-in for the libxposed API's XposedInterface (LSPosed supplies the real one at run time and
 * no registry serves it). It holds only the members that the module calls: hooking a method or
 * constructor, the chain an interceptor receives, the origin invoker, logging, framework facts and
 * remote preferences. XposedModule carries the working implementation.
 */
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

public interface XposedInterface {

    enum ExceptionMode { DEFAULT, PROTECTIVE, PASSTHROUGH }

    /** What an interceptor sees: the call's receiver and arguments, and the rest of the chain. */
    interface Chain {
        Object getThisObject();

        List<Object> getArgs();

        /** Runs the next interceptor, or the original member, with the current arguments. */
        Object proceed();

        /** Same as proceed(), with the arguments replaced. */
        Object proceed(Object[] args);
    }

    @FunctionalInterface
    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    interface HookBuilder {
        HookBuilder setExceptionMode(ExceptionMode mode);

        HookBuilder intercept(Hooker hooker);
    }

    interface Invoker {
        enum Type { ORIGIN, CHAIN }

        Invoker setType(Type type);

        Object invoke(Object thisObject, Object... args) throws Throwable;
    }

    String getFrameworkName();

    String getFrameworkVersion();

    int getApiVersion();

    HookBuilder hook(Method method);

    HookBuilder hook(Constructor<?> constructor);

    Invoker getInvoker(Method method);

    void log(int priority, String tag, String msg);

    void log(int priority, String tag, String msg, Throwable tr);

    SharedPreferences getRemotePreferences(String name);
}
