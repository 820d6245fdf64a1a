/*
 * STAND-IN for the configuration tool's generator interface (dreisoft.tresos ICodeGenerator).
 * The tool cannot be had here; this replacement is the contract between the host and the plug-in. It is not the tool's code.
 */
package dreisoft.tresos.generator.api.generator;

/**
 * A code generator that the tool calls.
 */
public interface ICodeGenerator {
	/** Mode: check the configuration and write the files. */
	String MODE_GENERATE = "generate";
	/** Mode: check the configuration only. */
	String MODE_VERIFY = "verify";

	/** @param context the run's configuration, parameters, output and messages */
	void generate(CodeGeneratorContext context);

	/**
	 * @param parameters the run's parameters
	 * @return the modes offered
	 */
	String[] getAvailableModes(ParameterSet parameters);

	/** @return the mode used when none is chosen */
	String getDefaultMode();
}
