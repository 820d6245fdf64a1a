/*
 * STAND-IN for the configuration tool's generator context (dreisoft.tresos CodeGeneratorContext).
 * The tool cannot be had here; this replacement hands the plug-in the module's configuration node, the run's
 * parameters and mode, writers for files under an output folder, and collects the messages. It is not the tool's code.
 */
package dreisoft.tresos.generator.api.generator;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One generator run of one module.
 */
public class CodeGeneratorContext {
	/** Name of the variable that holds the module's name. */
	public static final String VARIABLE_MODULE = "module";

	private final DCtxt m_module;
	private final File m_outputDir;
	private final ParameterSet m_parameters;
	private final String m_mode;
	private final PrintStream m_out;
	private final List<APIOperationStatus> m_messages = new ArrayList<APIOperationStatus>();
	private final List<GeneratorWriter> m_writers = new ArrayList<GeneratorWriter>();
	private int m_printed = 0;

	/**
	 * @param module the module's configuration node
	 * @param outputDir the folder the generated files go to
	 * @param parameters the run's parameters
	 * @param mode {@link ICodeGenerator#MODE_GENERATE} or {@link ICodeGenerator#MODE_VERIFY}
	 * @param out where the messages are printed
	 */
	public CodeGeneratorContext(DCtxt module, File outputDir, ParameterSet parameters, String mode, PrintStream out) {
		m_module = module;
		m_outputDir = outputDir;
		m_parameters = parameters;
		m_mode = mode;
		m_out = out;
	}

	/** @return the run's parameters */
	public ParameterSet getParameters() {
		return m_parameters;
	}

	/** @return the run's mode */
	public String getMode() {
		return m_mode;
	}

	/** @return the module's configuration node */
	public DCtxt getDCtxtVariable() {
		return m_module;
	}

	/**
	 * @param name a variable name, such as {@link #VARIABLE_MODULE}
	 * @param defaultValue the value of an unknown variable
	 * @return the variable's value
	 */
	public String getStringVariable(String name, String defaultValue) {
		return VARIABLE_MODULE.equals(name) ? m_module.getName() : defaultValue;
	}

	/**
	 * @param fileName a path relative to the output folder
	 * @return a writer for that file
	 * @throws IOException when the file cannot be created
	 */
	public GeneratorWriter getWriter(String fileName) throws IOException {
		GeneratorWriter writer = new GeneratorWriter(new File(m_outputDir, fileName));
		m_writers.add(writer);
		return writer;
	}

	/** Closes every writer handed out, so that the files are complete. */
	public void closeWriters() {
		for (GeneratorWriter writer : m_writers) {
			writer.close();
		}
		m_writers.clear();
	}

	/** @param status a message of the run */
	public void addMessage(APIOperationStatus status) {
		m_messages.add(status);
	}

	/** @return the messages of the run */
	public List<APIOperationStatus> getMessages() {
		return m_messages;
	}

	/** @return true when a message is an error */
	public boolean hasErrors() {
		for (APIOperationStatus status : m_messages) {
			if (status.getSeverity() == APIOperationStatus.ERROR) {
				return true;
			}
		}
		return false;
	}

	/** Prints the messages not printed yet. */
	public void printMessages() {
		for (; m_printed < m_messages.size(); m_printed++) {
			m_out.println(m_messages.get(m_printed));
		}
	}
}
