/*
 * Thin wrappers over Java reflection. Class lookup and instance creation swallow failures and
 * return null, while method invocation and field reads pass their checked exceptions on to the
 * caller.
 */
package com.callalin.mpub.ads;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class Reflection {
    /**
     * Any Throwable, such as a missing public no-arg constructor or a null class, yields null
     * instead of propagating.
     */
    static Object createDefaultInstance(Class modelClass) {
        Object newInstance = null;
        try {
            newInstance = modelClass.newInstance();
        } catch (Throwable th) {
        }
        return newInstance;
    }

    /**
     * An unknown name makes forName return null, and the resulting NullPointerException is caught
     * by the overload above, so the result is null.
     */
    static Object createDefaultInstance(String className) {
        return createDefaultInstance(forName(className));
    }

    static Object createInstance(String name, Class[] paramClasses, Object... param) {
        Object newInstance = null;
        try {
            newInstance = Class.forName(name).getConstructor(paramClasses).newInstance(param);
        } catch (Throwable th) {
        }
        return newInstance;
    }

    /**
     * Only ClassNotFoundException is absorbed; linkage or initializer errors still propagate.
     * NXAdsInstance treats a non-null result as proof that an SDK is bundled.
     */
    static Class forName(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return clazz;
    }

    /**
     * Looks the method up on the object's runtime class, so a null object throws
     * NullPointerException.
     */
    static Object invokeInstanceMethod(Object object, String methodName, Class[] paramClasses, Object... param) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethod(object.getClass(), methodName, object, paramClasses, param);
    }

    static Object invokeMethod(Class clazz, String methodName, Object object, Class[] paramClasses, Object... param) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds only public methods, including inherited ones, and throws
        // NoSuchMethodException when none match.
        Method method = clazz.getMethod(methodName, paramClasses);
        if (method == null) {
            return null;
        }
        return method.invoke(object, param);
    }

    static Object invokeStaticMethod(String className, String methodName, Class[] paramClasses, Object... param) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return invokeMethod(Class.forName(className), methodName, null, paramClasses, param);
    }

    /**
     * Returns null when the enum class is absent; Enum.valueOf throws IllegalArgumentException
     * when the constant name does not match.
     */
    static Object readEnumConstants(String enumStr, String constantName) {
        Class enumType = forName(enumStr);
        if (enumType == null) {
            return null;
        }
        return Enum.valueOf(enumType, constantName);
    }

    static Object readField(String className, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        return readField(className, fieldName, null);
    }

    /**
     * getField reaches public fields only; a null object reads a static field, as the two-argument
     * overload does.
     */
    static Object readField(String className, String fieldName, Object object) throws IllegalAccessException, NoSuchFieldException {
        Class clazz = forName(className);
        if (clazz == null) {
            return null;
        }
        Field field = clazz.getField(fieldName);
        return field == null ? null : field.get(object);
    }
}
