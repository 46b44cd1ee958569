/*
 * Requests an OAID from the MSA SDK by reflection. It builds a dynamic proxy for the SDK's
 * listener interface and passes it to InitSdk. The calling thread then waits on a one-slot queue
 * that the proxy's callback fills.
 */
package app.attribution;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MsaOaidRetriever implements InvocationHandler {

    private Context appContext;

    public MsaOaidRetriever(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Recreated by each requestOaid call. It is shared between the waiting caller and the SDK's
     * callback, and its capacity of 1 means only the first result offered is kept.
     */
    BlockingQueue<String> resultQueue = null;

    /**
     * Every method call on the returned proxy is routed to invoke on this object. A failure to
     * create it yields null.
     */
    private Object createProxy(Class clazz) {
        Object t = null;
        try {
            t = Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, this);
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Calls the static InitSdk(Context, boolean, listener) with true, and returns its result for
     * logErrorCode.
     */
    private Object initSdk(Class listenerCls, Object listener) {
        if (listener == null || listenerCls == null) {
            return null;
        }

        try {
            Class[] methodParams = new Class[3];
            methodParams[0] = Context.class;
            methodParams[1] = boolean.class;
            methodParams[2] = listenerCls;

            return ReflectionHelper.invokeStatic(
                    "com.bun.miitmdid.core.MdidSdkHelper",
                    "InitSdk",
                    methodParams,
                    appContext,
                    true,
                    listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void logErrorCode(Object result) {
        if (result == null) {
            Log.d("MsaOaid", "MSA Response: null");
            return;
        }

        // The listed codes get a named log line first. Any other code is logged only as a number.
        int code = (Integer)result;
        switch (code) {
            case 1008610:
                Log.d("MsaOaid", "MSA Error - INIT_ERROR_BEGIN");
                break;
            case 1008612:
                Log.d("MsaOaid", "MSA Error - INIT_ERROR_DEVICE_NOSUPPORT");
                break;
            case 1008613:
                Log.d("MsaOaid", "MSA Error - INIT_ERROR_LOAD_CONFIGFILE");
                break;
            case 1008611:
                Log.d("MsaOaid", "MSA Error - INIT_ERROR_MANUFACTURER_NOSUPPORT");
                break;
            case 1008615:
                Log.d("MsaOaid", "MSA Error - INIT_HELPER_CALL_ERROR");
                break;
            case 1008614:
                Log.d("MsaOaid", "MSA Error - INIT_ERROR_RESULT_DELAY");
                break;
            default:
                break;
        }
        Log.d("MsaOaid", "MSA Response: " + code);
    }

    /**
     * Returns "" when the listener class or the proxy is missing. Otherwise it waits up to timeout
     * milliseconds and returns the OAID, "" for a null id, or null if no callback arrived in time.
     */
    public String requestOaid(long timeout) throws InterruptedException {
        // The queue is created before InitSdk runs, so a callback fired during initialisation has
        // a place to put its result.
        resultQueue = new LinkedBlockingQueue<>(1);
        Class listenerCls = findListenerClass();
        if(listenerCls == null) {
            return "";
        }

        Object listener = createProxy(listenerCls);
        if (listener == null) {
            return "";
        }

        Object result = initSdk(listenerCls, listener);
        logErrorCode(result);

        return resultQueue.poll(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method == null) {
            return null;
        }
        String name = method.getName();
        if (name == null) {
            return null;
        }

        if (args == null) {
            args = new Object[]{};
        }

        if (name.equals("OnSupport")) {
            if (!(args[0] instanceof Boolean)) {
                Log.d("MsaOaid", "OnSupport isSupport is not Boolean");
                return null;
            }

            // The second argument is the id supplier, whose getOAID is called reflectively.
            Object idSupplier = args[1];
            Object getOAID = ReflectionHelper.invokeInstance(
                    idSupplier,
                    "getOAID",
                    null);
            if (getOAID == null) {
                // Offering "" wakes the waiting poll at once instead of letting it time out. offer
                // does not block, and it drops the value if a result is already queued.
                resultQueue.offer("");
            } else {
                Log.d("MsaOaid", "MSA OAID: " + getOAID);
                resultQueue.offer((String)getOAID);
            }
        }

        return null;
    }

    private Class findListenerClass() {
        return ReflectionHelper.loadClass("com.bun.miitmdid.interfaces.IIdentifierListener");
    }

}
