package eb.Os.Generator.Base;

/**
 * ----------------------------------------------------------------------------
 * This exception represents a usage of a functional element that has not
 * been fully initialized.
 * 
 */
public class NotInitializedException extends java.lang.Exception {
	/**
	 * Carries no message; AbstractStack turns it into a CtxtException that names the runnable.
	 */
	private static final long serialVersionUID = -1273110361139413806L;
}
