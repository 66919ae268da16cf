/* Stand-in for the web-bridge library (no registry serves it): a WebView whose page can call the
 * registered Java objects, and whose Java side can call the page's functions.
 * The page calls nativeBridge.call(name, JSON.stringify(argument)); the name is "method", or
 * "namespace.method" for an object registered under a namespace, and only methods marked
 * @JavascriptInterface that take one argument are reachable. The value returned comes back as text. */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private final Map<String, Object> objects = new HashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Dispatcher(), "nativeBridge");
    }

    /**
     * Registers the object's @JavascriptInterface methods for the page, under the namespace (none
     * when null).
     */
    public void a(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    public <T> void a(String function, OnReturnValue<T> callback) {
        a(function, new Object[0], callback);
    }

    /**
     * Calls the page's function with the arguments as JSON and hands its value to the callback:
     * a number, text, true/false, a JSONObject or JSONArray, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> void a(String function, Object[] args, OnReturnValue<T> callback) {
        String argList = new JSONArray(java.util.Arrays.asList(args)).toString();
        String script = function + "(" + argList.substring(1, argList.length() - 1) + ")";
        evaluateJavascript(script, value -> {
            if (callback == null)
                return;
            try {
                Object result = value == null ? null : new JSONTokener(value).nextValue();
                callback.a(result == JSONObject.NULL ? null : (T) result);
            } catch (JSONException e) {
                Log.e("DWebView", "Cannot read the value of " + function + ": " + value);
            }
        });
    }

    public class Dispatcher {

        @JavascriptInterface
        public String call(String name, String argument) throws Exception {
            int dot = name.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : name.substring(0, dot));
            String methodName = name.substring(dot + 1);
            if (target != null) {
                for (Method method : target.getClass().getDeclaredMethods()) {
                    if (method.getName().equals(methodName) && method.getParameterTypes().length == 1
                            && method.isAnnotationPresent(JavascriptInterface.class)) {
                        method.setAccessible(true);
                        Object arg = argument == null ? null : new JSONTokener(argument).nextValue();
                        Object result = method.invoke(target, arg == JSONObject.NULL ? null : arg);
                        return result == null ? null : String.valueOf(result);
                    }
                }
            }
            Log.e("DWebView", "No bridge method " + name);
            return null;
        }
    }
}
