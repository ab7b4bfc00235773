/*
 * Finds methods by reflection, walking up the class hierarchy, and invokes them. Found methods are
 * kept in a shared LRU cache of up to 100 entries, keyed by class, name and parameter types.
 * invokeStatic and invokeWithArgs derive the parameter types from the arguments and pass them to
 * invokeMethod, which relies on findMethod. Every cache read and write locks on the cache itself.
 */
package app.util;

import android.util.LruCache;

import androidx.annotation.NonNull;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

public class ReflectUtil {

    private static final LruCache<String, AccessibleObject> reflectCache = new LruCache<>(100);

    private static String buildCacheKey(Object objectOrClass, String name, Class<?>... types) {
        // The key always uses a class. A Class argument stands for itself and any other object for
        // its runtime class, giving keys like java.lang.String#substring(int, int).
        Class<?> cls = (objectOrClass instanceof Class<?>) ? (Class<?>) objectOrClass : objectOrClass.getClass();
        StringBuilder key = new StringBuilder(cls.getName());
        key.append('#').append(name);
        if (types != null) {
            key.append('(');
            final int size = types.length;
            for (int i = 0; i < size; i++) {
                key.append(types[i].getName());
                if ((i < (size - 1))) {
                    key.append(", ");
                }
            }
            key.append(')');
        }
        return key.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends AccessibleObject> T getCached(String cacheKey) {
        synchronized (reflectCache) {
            return (T) reflectCache.get(cacheKey);
        }
    }

    public static Method findMethod(Object objectOrClass, @NonNull String methodName, Class<?>... paramTypes) {
        if (objectOrClass == null)
            return null;

        Class<?> cls = (objectOrClass instanceof Class<?>) ? (Class<?>) objectOrClass : objectOrClass.getClass();
        String cacheKey = buildCacheKey(objectOrClass, methodName, paramTypes);

        Method method = getCached(cacheKey);
        if (method != null)
            return method;
        // Each level is searched with getDeclaredMethod, so private methods are found and
        // inherited ones come from the first superclass that declares them. If no class declares
        // it, method stays null.
        while (cls != null) {
            try {
                method = cls.getDeclaredMethod(methodName, paramTypes);
                if (method != null) {
                    if (!method.isAccessible()) { // Method may already have
                        // been made accessible.
                        method.setAccessible(true);
                    }
                    break;
                }
                cls = cls.getSuperclass();
            } catch (NoSuchMethodException e) {
                cls = cls.getSuperclass();
            }
        }
        // Only non-null results are cached, so a failed lookup repeats the whole hierarchy walk on
        // every call.
        cacheMember(cacheKey, method);
        return method;
    }

    public static <T> T invokeMethod(Object object, @NonNull String methodName, Class[] types, Object... args) {
        try {
            Method method = findMethod(object, methodName, types);
            if (method != null) {
                return (T) method.invoke(object, args);
            }
        } catch (Exception e) {
            // Any failure is printed and turned into a null result, the same as a missing method.
            // This includes an exception thrown by the invoked method.
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T invokeWithArgs(Object object, @NonNull String methodName, Object... args) {
        int size = args == null ? 0 : args.length;
        Class<?>[] types = new Class[size];
        // Types come from the arguments' runtime classes, and the lookup matches declared types
        // exactly. So passing an Integer does not find a method declared with an int parameter.
        for (int i = 0; i < size; i++)
            types[i] = args[i] != null ? args[i].getClass() : null;
        return invokeMethod(object, methodName, types, args);
    }

    public static <T> T invokeStatic(String className, @NonNull String methodName, Object... args) {
        try {
            Class cls = Class.forName(className);
            return invokeWithArgs(cls, methodName, args);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void cacheMember(String key, AccessibleObject member) {
        if (member != null) {
            synchronized (reflectCache) {
                reflectCache.put(key, member);
            }
        }
    }

}
