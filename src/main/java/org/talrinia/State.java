package org.talrinia;

/**
 * Constants for State constants
 *
 *
 */
public final class State {
	/**
	 * ON state
	 */
	public static final int ON = 1;

	/**
	 * OFF state
	 */
	public static final int OFF = 2;
	/**
	 * not specified state
	 */
	public static final int NOT_SPECIFIED = -2;

	/**
	 *
	 *  we do not allow to create instances of this class
	 */
	private State() {

	}
}
