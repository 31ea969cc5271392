/*
 * Options take bits 8 to 12 (256 to 4096); for example SPLIT | LEFT gives 2 | 256 = 258, and each
 * part can be masked back out.
 */
package constants;

/**
 * Placement options for a split window; bits distinct from those of WindowMode, with which they
 * are OR-ed.
 */
public final class WindowOption {
	public static final int LEFT = 1 << 8;
	public static final int RIGHT = 1 << 9;
	public static final int TOP = 1 << 10;
	public static final int BOTTOM = 1 << 11;
	public static final int CENTER = 1 << 12;
}
