/*
 * Static null checks that throw an unchecked RuntimeException; the one-argument form passes a
 * fixed default message to the two-argument form.
 */
package app.util.check;

/**
 * Simple precondition checks for input arguments.
 */
public final class Preconditions {
	
	/**
	 * Asserts that reference is not null.  Throws RuntimeException if null.
	 * @param reference ref.  
	 */
	public static void requireNonNull(Object reference) {
		requireNonNull(reference, "Supplied object cannot be null");
	}
	
	/**
	 * Asserts that reference is not null.  Throws RuntimeException with
	 * message if null.
	 * @param reference ref.  
	 */
	public static void requireNonNull(Object reference, String msg) {
		if (reference == null) {
			throw new RuntimeException(msg);
		}
	}
}
