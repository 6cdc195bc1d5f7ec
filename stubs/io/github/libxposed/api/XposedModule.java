/*
 * Stand-in for the libxposed API's XposedModule, the base class of a module's entry point. It does
 * the framework's part for real inside one process: hook(...) records interceptors per method or
 * constructor, invoke(...) calls a hooked member through them in order with a real chain, the
 * origin invoker bypasses them, remote preferences are a SharedPreferences file of the current
 * application whose changes reach registered listeners, and log calls print.
 */
package io.github.libxposed.api;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hooks here reach only calls made through invoke or a chain invoker, since nothing patches the
 * member itself, unlike the real framework, where direct calls are intercepted too; framework
 * name, version and API level are fixed values, log ignores priority and prints to standard
 * output.
 */
public abstract class XposedModule implements XposedInterface, XposedModuleInterface {

    private static final Map<Executable, List<Entry>> HOOKS = new ConcurrentHashMap<>();

    private record Entry(Hooker hooker, ExceptionMode mode) {
    }

    @Override
    public String getFrameworkName() {
        return "libxposed host stand-in";
    }

    @Override
    public String getFrameworkVersion() {
        return "1.0";
    }

    @Override
    public int getApiVersion() {
        return 101;
    }

    @Override
    public HookBuilder hook(Method method) {
        return builder(method);
    }

    @Override
    public HookBuilder hook(Constructor<?> constructor) {
        return builder(constructor);
    }

    private static HookBuilder builder(Executable target) {
        target.setAccessible(true);
        return new HookBuilder() {
            private ExceptionMode mode = ExceptionMode.DEFAULT;

            @Override
            public HookBuilder setExceptionMode(ExceptionMode exceptionMode) {
                mode = exceptionMode;
                return this;
            }

            @Override
            public HookBuilder intercept(Hooker hooker) {
                HOOKS.computeIfAbsent(target, k -> new CopyOnWriteArrayList<>()).add(new Entry(hooker, mode));
                return this;
            }
        };
    }

    @Override
    public Invoker getInvoker(Method method) {
        return new Invoker() {
            private Type type = Type.CHAIN;

            @Override
            public Invoker setType(Type t) {
                type = t;
                return this;
            }

            @Override
            public Object invoke(Object thisObject, Object... args) throws Throwable {
                return type == Type.ORIGIN ? origin(method, thisObject, args) : XposedModule.invoke(method, thisObject, args);
            }
        };
    }

    /** True once any interceptor is recorded for the member. */
    public static boolean isHooked(Executable target) {
        return HOOKS.containsKey(target);
    }

    /**
     * Calls a method (or, for a constructor, creates the object) the way hooked code is reached:
     * through every interceptor in the order they were added, then the original.
     */
    public static Object invoke(Executable target, Object thisObject, Object... args) throws Throwable {
        List<Entry> entries = HOOKS.getOrDefault(target, Collections.emptyList());
        ChainImpl chain = new ChainImpl(target, entries, 0, thisObject, args);
        try {
            return chain.run();
        } catch (Sneaky s) {
            throw s.getCause();
        }
    }

    private static Object origin(Executable target, Object thisObject, Object[] args) throws Throwable {
        target.setAccessible(true);
        try {
            if (target instanceof Constructor<?> c) {
                return c.newInstance(args);
            }
            return ((Method) target).invoke(thisObject, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Carries a checked exception through proceed(), which declares none. */
    private static final class Sneaky extends RuntimeException {
        Sneaky(Throwable cause) {
            super(cause);
        }
    }

    private static final class ChainImpl implements Chain {
        private final Executable target;
        private final List<Entry> entries;
        private final int index;
        private final Object[] args;
        private Object thisObject;

        ChainImpl(Executable target, List<Entry> entries, int index, Object thisObject, Object[] args) {
            this.target = target;
            this.entries = entries;
            this.index = index;
            this.thisObject = thisObject;
            this.args = args == null ? new Object[0] : args.clone();
        }

        Object run() {
            if (index >= entries.size()) {
                try {
                    Object result = origin(target, thisObject, args);
                    if (target instanceof Constructor<?>) {
                        thisObject = result;
                    }
                    return result;
                } catch (Throwable t) {
                    throw t instanceof RuntimeException r ? r : new Sneaky(t);
                }
            }
            Entry entry = entries.get(index);
            try {
                return entry.hooker().intercept(this);
            } catch (Sneaky s) {
                throw s;
            } catch (Throwable t) {
                if (entry.mode() != ExceptionMode.PROTECTIVE) {
                    throw t instanceof RuntimeException r ? r : new Sneaky(t);
                }
                System.out.println("[libxposed] interceptor of " + target.getName() + " threw " + t + "; calling on");
                return proceed();
            }
        }

        @Override
        public Object getThisObject() {
            return thisObject;
        }

        @Override
        public List<Object> getArgs() {
            return Collections.unmodifiableList(new ArrayList<>(Arrays.asList(args)));
        }

        @Override
        public Object proceed() {
            return proceed(args);
        }

        @Override
        public Object proceed(Object[] newArgs) {
            ChainImpl next = new ChainImpl(target, entries, index + 1, thisObject, newArgs);
            Object result = next.run();
            thisObject = next.thisObject;
            return result;
        }
    }

    @Override
    public void log(int priority, String tag, String msg) {
        System.out.println("[" + tag + "] " + msg);
    }

    @Override
    public void log(int priority, String tag, String msg, Throwable tr) {
        System.out.println("[" + tag + "] " + msg + " : " + tr);
    }

    /** Remote preferences live in a preferences file of the current application. */
    @Override
    public SharedPreferences getRemotePreferences(String name) {
        return remotePreferences(name);
    }

    public static SharedPreferences remotePreferences(String name) {
        // An ordinary writable preferences file of this application named remote_ plus the name,
        // whereas the framework serves remote preferences that a hooked module can only read.
        return ActivityThread.currentApplication().getSharedPreferences("remote_" + name, Context.MODE_PRIVATE);
    }
}
