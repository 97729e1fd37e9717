/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.selmerex.android.internal;

public class InvalidMozzartScript extends Exception {

	private static final long serialVersionUID = -178806620693180954L;

	public InvalidMozzartScript(String error) {
		super(error);
	}
}
