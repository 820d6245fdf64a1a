/*
 * STAND-IN for the configuration tool's message type (dreisoft.tresos APIOperationStatus).
 * The tool cannot be had here; this replacement carries a severity and a readable message. It is not the tool's code.
 */
package dreisoft.tresos.lib2.api.log;

import java.util.Locale;

/**
 * A message of a generator run.
 */
public class APIOperationStatus {
	/** Severity: the configuration cannot be used. */
	public static final int ERROR = 4;
	/** Severity: the run goes on, the user should look. */
	public static final int WARNING = 2;
	/** Severity: information. */
	public static final int INFO = 1;

	private final int m_severity;
	private final String m_message;

	/**
	 * @param severity ERROR, WARNING or INFO
	 * @param message the readable text
	 */
	public APIOperationStatus(int severity, String message) {
		m_severity = severity;
		m_message = message;
	}

	/** @return ERROR, WARNING or INFO */
	public int getSeverity() {
		return m_severity;
	}

	/**
	 * @param locale the language wanted (messages exist in English only)
	 * @return the readable text
	 */
	public String getLocalizedMessage(Locale locale) {
		return m_message;
	}

	@Override
	public String toString() {
		return (m_severity == ERROR ? "ERROR" : m_severity == WARNING ? "WARNING" : "INFO") + ": " + m_message;
	}
}
