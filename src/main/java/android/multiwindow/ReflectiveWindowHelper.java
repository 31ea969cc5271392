/*
 * Keeps a name-keyed cache of reflected methods, each paired with the receiver to call it on.
 * Subclasses fill it through registerMethod, and classes or methods absent on the running platform
 * are dropped silently rather than thrown.
 */
package android.multiwindow;

import android.content.Context;
import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectiveWindowHelper {
    protected Context context;
    private HashMap<String, Pair<Object, Method>> methodCache;

    private static Field helperField = null;

    public ReflectiveWindowHelper(Context context) {
        this.context = context;
        this.methodCache = new HashMap<String, Pair<Object, Method>>();
        // Null when the class is absent, and registerMethod then skips both entries.
        Class<?> windowHelper = loadClass("android.view.WindowManagerPolicy$WindowModeHelper");
        registerMethod(windowHelper, null, "mode", new Class[]{int.class});
        registerMethod(windowHelper, null, "option", new Class[]{int.class});
    }

    protected Class<?> loadClass(String name){
        Class<?> cls = null;
        try{
            cls = Class.forName(name);
        }catch(ClassNotFoundException e){}
        return cls;
    }

    protected void registerMethod(Class<?> cls, Object rcv, String methodName, Class<?>[] params){
        // The class may be missing on this platform
        if (cls == null) {
            return;
        }
        try{
            Method m = cls.getMethod(methodName, params);
            // Keyed by name alone, so a later method with the same name replaces this entry.
            methodCache.put(methodName, new Pair<Object, Method>(rcv, m));
        }catch(NoSuchMethodException e){}
    }

}
