// Stand-in for the ad layer's reflection helper: real reflection; a null target or a failure gives null, logged.
package com.android.boot.ad.proxy;

import com.android.boot.Logger;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RefInvoke {

    /** Calls the target's method of that name whose parameters take the arguments, even when not public. */
    public static Object invokeMethod(Object target, String methodName, Object... args) {
        if (target == null) {
            Logger.log("RefInvoke: no target for " + methodName);
            return null;
        }
        try {
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.getName().equals(methodName) && takes(method.getParameterTypes(), args)) {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    }
                }
            }
            Logger.log("RefInvoke: no method " + methodName + " on " + target.getClass().getName());
        } catch (Exception e) {
            Logger.log("RefInvoke: " + methodName + " failed: " + e);
        }
        return null;
    }

    public static Object getStaticFieldObj(String className, String fieldName) {
        try {
            return field(Class.forName(className), fieldName).get(null);
        } catch (Exception e) {
            Logger.log("RefInvoke: cannot read " + className + "." + fieldName + ": " + e);
            return null;
        }
    }

    public static Object getFieldObj(Object target, String fieldName) {
        try {
            return field(target.getClass(), fieldName).get(target);
        } catch (Exception e) {
            Logger.log("RefInvoke: cannot read " + fieldName + " of " + target + ": " + e);
            return null;
        }
    }

    private static Field field(Class<?> type, String fieldName) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    private static boolean takes(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) return false;
        for (int i = 0; i < args.length; i++) {
            Class<?> type = parameterTypes[i];
            if (args[i] == null ? type.isPrimitive() : !MethodType.methodType(type).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
