/*
 * Finds constructors, methods and fields by name and argument shape, opens them with setAccessible
 * and invokes them. All three share matches, which compares parameter types with argument values
 * one by one through box.
 */
package com.tencent.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection for hidden framework classes: constructors and methods are picked by argument
 * count and by types that accept the arguments (a boxed value matches its primitive).
 */
public class ReflectUtils {

    public static Object newInstance(String className, Object[] args) throws Exception {
        Class<?> clazz = Class.forName(className);
        // The first matching constructor wins, and getDeclaredConstructors has no fixed order, so
        // when two overloads both accept the arguments, either may be chosen.
        for (Constructor<?> c : clazz.getDeclaredConstructors()) {
            if (matches(c.getParameterTypes(), args)) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className + ".<init>");
    }

    public static Object invokeMethod(Object target, String name, Object[] args) throws Exception {
        // Walks up from the runtime class, so a match in a subclass is found before one in its
        // superclass.
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Method m : clazz.getDeclaredMethods()) {
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    public static Object getFieldValue(Object target, String fieldName) throws Exception {
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // getDeclaredField sees only this class's own fields, so the walk stops at the
                // nearest declaration, which shadows any farther up.
                Field f = clazz.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        // A null args array counts as zero arguments.
        int n = args == null ? 0 : args.length;
        if (types.length != n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            Class<?> t = box(types[i]);
            // A null argument fits any reference type but no primitive; otherwise the boxed type
            // must accept it. Example: args {5, null} fit (int, String) but not (long, String),
            // because an Integer is not a Long.
            if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == float.class) return Float.class;
        if (t == double.class) return Double.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        if (t == char.class) return Character.class;
        return t;
    }
}
