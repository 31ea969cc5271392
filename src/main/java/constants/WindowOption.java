package constants;

/**
 * Side options for a split window; bits distinct from those of WindowMode, with which they are
 * OR-ed.
 */
public final class WindowOption {
	public static final int LEFT = 1 << 8;
	public static final int RIGHT = 1 << 9;
}
