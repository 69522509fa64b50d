package org.talrinia;

/**
 * Constants for axes constants
 *
 *
 */
public final class Axes {
	/**
	 * Not specified axes value
	 */
	public static final int NOT_SPECIFIED = -2;
	/**
	 * Axes x1y1
	 */
	public static final int X1Y1 = 1;
	/**
	 * Axes x1y2
	 */
	public static final int X1Y2 = 2;

	/**
	 * Axes x2y1
	 */
	public static final int X2Y1 = 3;

	/**
	 * Axes x2y2
	 */
	public static final int X2Y2 = 4;

	/**
	 * We do not allow to create instances of this class
	 */
	private Axes() {

	}

	/**
	 * Converts axes into string representation
	 *
	 * @param theAxes
	 *            axes
	 * @return axes as string presentation
	 */
	public static String toString(int theAxes) {
		// Only the four axes constants map to a name. NOT_SPECIFIED gives null so the axes can be
		// left out, and any other value throws.
		switch (theAxes) {
		case 4:
			return "x2y2";
		case 3:
			return "x2y1";
		case 2 :
			return "x1y2";
		case 1 :
			return "x1y1";
		case -2 :
			return null;
		default :
			throw new IllegalArgumentException("Unknown Axes");
		}

	}

}
