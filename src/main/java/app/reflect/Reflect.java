/*
 * Looks up fields and methods by name with reflection, searching from a class up through its
 * superclasses and making each hit accessible. Hits go into a shared cache keyed by class, name
 * and parameter types. The value, set and invoke helpers build on getField and getMethod and turn
 * failures into a printed stack trace plus a null or false result. A target may be an instance or
 * a Class object, and a Class object is searched itself.
 */
package app.reflect;

import android.util.LruCache;

import androidx.annotation.NonNull;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect {

    // 缓存字段和方法
    private static final LruCache<String, AccessibleObject> cache = new LruCache<>(100);

    // 构建缓存的key
    private static String buildKey(Object target, String name, Class<?> ...parameterTypes) {
        Class<?> clazz = target instanceof Class ? (Class<?>)target : target.getClass();

        // For class com.Foo, name run and types String and int, the key is
        // "com.Foo#run(java.lang.String, int)". A null type array adds no parentheses, giving
        // "com.Foo#run" as fields do, while an empty array gives "com.Foo#run()".
        StringBuilder sb = new StringBuilder(clazz.getName());
        sb.append('#').append(name);
        if (parameterTypes != null) {
            sb.append('(');
            final int length = parameterTypes.length;
            for (int i=0; i<length; ++i) {
                sb.append(parameterTypes[i].getName());
                if (i < length-1)
                    sb.append(", ");
            }
            sb.append(')');
        }

        return sb.toString();
    }

    // 缓存获取字段或者方法
    private static <T extends AccessibleObject> T getCached(String key) {
        // LruCache access goes through this lock here and in cacheMember, so lookups from several
        // threads share one cache.
        synchronized (cache) {
            //noinspection unchecked
            return (T)cache.get(key);
        }
    }

    // 获取成员变量
    public static Field getField(Object target, @NonNull String fieldName) {
        if (target == null) return null;
        // clazz表示当前查找的类
        Class<?> clazz = target instanceof Class ? (Class<?>)target : target.getClass();

        // 检查缓存
        String key = buildKey(target, fieldName, (Class<?>[]) null);
        Field field = getCached(key);
        if (field != null) return field;

        // 向父类查找，直到查找到找到
        do {
            // getDeclaredField throws on a miss, leaving field null, so the loop climbs to the
            // superclass until a match is found or it passes Object, whose superclass is null.
            try {
                field = clazz.getDeclaredField(fieldName);  // 获取指定成员变量
                if (field != null && !field.isAccessible()) // 保证可以访问
                    field.setAccessible(true);
            }
            catch (NoSuchFieldException ignored) {}

            // 未找到才向父类查找
            if (field == null) clazz = clazz.getSuperclass();
        }
        while (field == null && clazz != null);

        // 缓存
        cacheMember(key, field);
        return field;
    }

    // 获取成员变量的值
    public static <T> T getFieldValue(Object target, @NonNull String fieldName) {
        final Field field = getField(target, fieldName);
        if (field != null) {
            if (!field.isAccessible())
                field.setAccessible(true);
            // Field.get ignores its receiver for static fields, so a Class target reads statics.
            // The unchecked cast only fails at the caller, with ClassCastException, if T is wrong.
            try {
                //noinspection unchecked
                return (T)field.get(target);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 获取方法
    public static Method getMethod(Object target, @NonNull String methodName, Class<?> ...parameters) {
        if (target == null) return null;
        Class<?> clazz = target instanceof Class ? (Class<?>)target : target.getClass();

        // 检查缓存
        String key = buildKey(target, methodName, parameters);
        Method method = getCached(key);
        if (method != null) return method;

        // 向父类查找，直到查找到找到
        while (clazz != null) {
            try {
                // Parameter types must match exactly, so a method declared with Object is not
                // found when String is given. A miss throws and the search moves up one class.
                method = clazz.getDeclaredMethod(methodName, parameters);
                if (method != null) {
                    if (!method.isAccessible())
                        method.setAccessible(true);
                    break;
                }
            } catch (NoSuchMethodException ignored) {}

            clazz = clazz.getSuperclass();
        }

        // 缓存
        cacheMember(key, method);
        return method;
    }

    // 调用方法+指定参数types
    public static <T> T invokeMethodTyped(Object target, @NonNull String methodName, Class[] parameterTypes, Object ...posParams) {
        // An exception thrown inside the invoked method arrives wrapped, is printed here and gives
        // null, the same result as a missing method or a void one.
        try {
            final Method method = getMethod(target, methodName, parameterTypes);
            if (method != null)
                //noinspection unchecked
                return (T) method.invoke(target, posParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 调用方法
    public static <T> T invokeMethod(Object target, @NonNull String methodName, Object ...posParams) {
        // Types come from each argument's runtime class: invokeMethod(obj, "setName", "a") looks
        // for setName(String).
        final int paramsLen = posParams == null ? 0 : posParams.length;
        Class[] cls = new Class[paramsLen];
        for (int i=0; i<paramsLen; ++i)
            cls[i] = posParams[i] != null ? posParams[i].getClass() : null;
        return invokeMethodTyped(target, methodName, cls, posParams);
    }

    // 设置成员变量的值
    public static boolean setFieldValue(@NonNull String fieldName, Object target, Object value) {
        // Unlike getFieldValue, the name comes before the target. False means no such field or an
        // IllegalAccessException. A value of the wrong type makes set throw
        // IllegalArgumentException, which passes through.
        final Field field = getField(target, fieldName);
        if (field != null) {
            if (!field.isAccessible())
                field.setAccessible(true);
            try {
                field.set(target, value);
                return true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    // 缓存字段或者方法
    private static void cacheMember(String key, AccessibleObject obj) {
        if (obj != null) {
            synchronized (cache) {
                cache.put(key, obj);
            }
        }
    }
}
