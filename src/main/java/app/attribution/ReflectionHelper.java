/*
 * Wraps Java reflection so that reflective calls return null instead of throwing. Both invoke
 * methods resolve a public method through invokeMethod and call it. loadClass probes whether a
 * class exists.
 */
package app.attribution;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelper {
    /**
     * Looks up a public method, possibly inherited, on the instance's runtime class. A null
     * methodParams array means a no-argument method. Reflective failures return null without
     * logging, and other exceptions are logged before returning null.
     */
    public static Object invokeInstance(Object instance, String methodName, Class[] methodParams, Object... args) throws Exception {
        if (instance == null || methodName == null) {
            return null;
        }
        Class<?> instanceCls = instance.getClass();
        try {
            return invokeMethod(instanceCls, methodName, instance, methodParams, args);
        } catch (InvocationTargetException | ClassNotFoundException | NoSuchMethodException
                 | IllegalAccessException exception) {
            return null;
        } catch (Exception other) {
            Log.e("TenjinReflection","Error running instance method " + methodName + " on " + instance.toString() + " : " + other.getLocalizedMessage());
            return null;
        }
    }

    private static Object invokeMethod(Class<?> instanceCls, String methodName, Object instance, Class[] methodParams, Object... args) throws Exception {
        if (instanceCls == null || methodName == null) {
            return null;
        }
        Method method = instanceCls.getMethod(methodName, methodParams);
        if (method == null) {
            return null;
        }
        return method.invoke(instance, args);
    }

    /**
     * The class is loaded by name and the method is called with a null receiver. Exceptions thrown
     * inside the target arrive wrapped in InvocationTargetException, and like the lookup failures
     * they are logged and turned into null.
     */
    public static Object invokeStatic(String clsName, String methodName,
                                      Class[] methodParams, Object... args) throws Exception {
        try {
            Class<?> cls = Class.forName(clsName);
            return invokeMethod(cls, methodName, null, methodParams, args);
        } catch (InvocationTargetException | ClassNotFoundException | NoSuchMethodException
                 | IllegalAccessException exception) {
            Log.e("TenjinReflection","Error running static method " + methodName + " on " + clsName + " : " + exception.getMessage());
            return null;
        } catch (Exception other) {
            Log.e("TenjinReflection","Error running static method " + methodName + " on " + clsName + " : " + other.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Catching Throwable means linkage errors, not only ClassNotFoundException, also yield null.
     */
    public static Class loadClass(String className) {
        Class t = null;
        try {
            t = Class.forName(className);
        } catch (Throwable e) {
            // class is not available at runtime
        }
        return t;
    }
}
