/*
 * One constant feature name, in a final class that holds no state.
 */
package constants;

/**
 * System feature names checked with PackageManager.hasSystemFeature.
 */
public final class PackageFeature {
	public static final String MULTIWINDOW = "com.sec.feature.multiwindow";
}
