/*
 * Modes take bits 0 to 4 (values 1 to 16), so any mix of them stays below WindowOption's bits,
 * which start at 256.
 */
package constants;

/**
 * Window modes that MultiWindowController combines into task flags. Modes and
 * options are OR-ed together, so each is its own bit.
 */
public final class WindowMode {
	public static final int FULLSCREEN = 1;
	public static final int SPLIT = 1 << 1;
	public static final int FREEFORM = 1 << 2;
	public static final int PINNED = 1 << 3;
	public static final int PIP = 1 << 4;
}
