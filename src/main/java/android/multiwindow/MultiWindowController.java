/*
 * Wraps platform multi-window support: it re-exports window mode and option constants and caches a
 * one-time system-feature check in static fields. At construction it registers a reflective handle
 * to an activity manager method in the parent's cache, warms the feature cache and copies a
 * framework string array into an instance list. Running tasks are read from the activity manager
 * on demand.
 */
package android.multiwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import constants.PackageFeature;
import constants.WindowMode;
import constants.WindowOption;

public class MultiWindowController extends ReflectiveWindowHelper {
    public static final int MODE_FULLSCREEN = WindowMode.FULLSCREEN;
    public static final int MODE_SPLIT      = WindowMode.SPLIT;
    public static final int MODE_FREEFORM   = WindowMode.FREEFORM;
    public static final int MODE_PINNED     = WindowMode.PINNED;

    public static final int OPTION_LEFT = WindowOption.LEFT;
    public static final int OPTION_RIGHT = WindowOption.RIGHT;
    public static final int MODE_PIP = WindowMode.PIP;
    public static final int OPTION_TOP = WindowOption.TOP;
    public static final int OPTION_BOTTOM = WindowOption.BOTTOM;
    public static final int OPTION_CENTER = WindowOption.CENTER;

    private ArrayList<String> resourceStrings;

    private static MultiWindowController instance = null;
    private static boolean multiWindowFlag = false;
    private static boolean splitScreenFlag = false;

    private static boolean systemFeatureChecked = false;
    private static boolean hasSystemFeature = false;

    /**
     * Caches the answer process-wide after the first call with a non-null context; if that call
     * finds no package manager, false stays cached. A null context returns false without touching
     * the cache.
     */
    public static boolean supportsMultiWindow(Context context) {
        if (context == null) return false;
        if (!systemFeatureChecked) {
            systemFeatureChecked = true;
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                hasSystemFeature = pm.hasSystemFeature(PackageFeature.MULTIWINDOW);
            }
        }
        return hasSystemFeature;
    }

    public MultiWindowController(Context context) {
        super(context);
        this.resourceStrings = new ArrayList<String>();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Runs after super(), which creates the method cache; null parameter types select a
        // no-argument method.
        registerMethod(am.getClass(), am, "getFrontActivityPosition", null);

        supportsMultiWindow(context);
        loadResourceStrings();
    }

    public List<ActivityManager.RunningTaskInfo> getTasks(int mode) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningTasks(1000);
    }

    public void loadResourceStrings(){
        // Internal framework string array
        String[] stringArray = context.getResources().getStringArray(17236031);
        // Appends without clearing, so each extra call adds the entries again.
        for(String str : stringArray){
            resourceStrings.add(str);
        }
    }
}
