/*
 * STAND-IN for the configuration tool's data model exception (dreisoft.tresos CtxtException).
 * The tool cannot be had here; this replacement is an unchecked exception with a message. It is not the tool's code.
 */
package dreisoft.tresos.datamodel2.api.model;

/**
 * An error in the configuration or in its processing.
 */
public class CtxtException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/** @param message what went wrong */
	public CtxtException(String message) {
		super(message);
	}
}
