/*
 * Holds one mutable static int counter, shared across the process and starting at zero.
 */
package app.ui;

public final class PromoState {

	public static int counter;
}
