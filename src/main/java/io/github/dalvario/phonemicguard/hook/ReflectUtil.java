/*
 * Reflection helpers that find fields and no-argument methods by name anywhere up a class's
 * superclass chain, make them accessible, and read or invoke them. A missing member gives null, so
 * the getters return boxed values. Failures are handled differently: callNoArg rethrows any error
 * unchecked, the field getters declare IllegalAccessException, and currentApplication and
 * findClassOrNull return null.
 */
package io.github.dalvario.phonemicguard.hook;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectUtil {
    public static final ReflectUtil INSTANCE = new ReflectUtil();

    private ReflectUtil() {
    }

    /**
     * Walks from the runtime class up to Object with getDeclaredField, so private superclass
     * fields are found and a subclass field hides a same-named one above it.
     */
    private final Field findFieldInHierarchy(final Class<?> start, final String name) {
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (Throwable e) {
                // not declared here, continue with the superclass
            }
        }
        return null;
    }

    /**
     * Same walk for methods, but only a zero-parameter overload with this name is matched.
     */
    private final Method findMethodInHierarchy(final Class<?> start, final String name) {
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, new Class<?>[0]);
            } catch (Throwable e) {
                // not declared here, continue with the superclass
            }
        }
        return null;
    }

    /**
     * A null target throws NullPointerException from getClass, which is rethrown unchecked. A
     * missing method returns null, which looks the same as a method that returned null, and
     * exceptions from the method itself arrive wrapped in InvocationTargetException.
     */
    public final Object callNoArg(final Object target, final String name) {
        try {
            final Method m = findMethodInHierarchy(target.getClass(), name);
            if (m == null) return null;
            m.setAccessible(true);
            return m.invoke(target);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final Application currentApplication() {
        try {
            final Class<?> at = Class.forName("android.app.ActivityThread");
            final Method m = at.getDeclaredMethod("currentApplication");
            m.setAccessible(true);
            final Object app = m.invoke(null);
            return app instanceof Application ? (Application) app : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Passes initialize=false, so a found class's static initializers do not run yet; a null
     * loader falls back to Class.forName's caller-loader lookup.
     */
    public final Class<?> findClassOrNull(final String name, final ClassLoader cl) {
        try {
            if (cl != null) {
                return Class.forName(name, false, cl);
            } else {
                return Class.forName(name);
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Field.getBoolean throws IllegalArgumentException if the field is not boolean, and a missing
     * field returns null rather than false.
     */
    public final Boolean getBooleanField(final Object target, final String name) throws IllegalAccessException {
        final Field f = findFieldInHierarchy(target.getClass(), name);
        if (f == null) return null;
        f.setAccessible(true);
        return Boolean.valueOf(f.getBoolean(target));
    }

    public final Object getFieldValue(final Object target, final String name) throws IllegalAccessException {
        final Field f = findFieldInHierarchy(target.getClass(), name);
        if (f == null) return null;
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * getInt also accepts byte, short and char fields by widening; long or float fields throw
     * IllegalArgumentException.
     */
    public final Integer getIntField(final Object target, final String name) throws IllegalAccessException {
        final Field f = findFieldInHierarchy(target.getClass(), name);
        if (f == null) return null;
        f.setAccessible(true);
        return Integer.valueOf(f.getInt(target));
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased, so no check happens; the RuntimeException return type lets callers
        // write throw sneakyThrow(e) so the compiler sees the method end.
        throw (T) thrown;
    }
}
