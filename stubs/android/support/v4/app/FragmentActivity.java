// Stand-in for the support library's FragmentActivity (android.support.v4.app.FragmentActivity).
// The app uses nothing of it beyond android.app.Activity, so it is that Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * There is no support fragment manager here, unlike the library's FragmentActivity.
 */
public class FragmentActivity extends Activity {
}
