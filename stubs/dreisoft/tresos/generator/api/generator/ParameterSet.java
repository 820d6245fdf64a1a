/*
 * STAND-IN for the configuration tool's generator parameters (dreisoft.tresos ParameterSet).
 * The tool cannot be had here; this replacement holds the parameters given to the host. It is not the tool's code.
 */
package dreisoft.tresos.generator.api.generator;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a generator run, such as os_target.
 */
public class ParameterSet {
	private final Map<String, String> m_parameters;

	/** @param parameters names and values */
	public ParameterSet(Map<String, String> parameters) {
		m_parameters = new HashMap<String, String>(parameters);
	}

	/**
	 * @param name a parameter name
	 * @return its value, null when it is not set
	 */
	public Object get(String name) {
		return m_parameters.get(name);
	}
}
