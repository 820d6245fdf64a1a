/*
 * STAND-IN for the configuration tool's output writer (dreisoft.tresos GeneratorWriter).
 * The tool cannot be had here; this replacement writes one real file. It is not the tool's code.
 */
package dreisoft.tresos.generator.api.generator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes one generated file.
 */
public class GeneratorWriter extends PrintWriter {
	private final File m_file;

	/**
	 * @param file the file to write; its folder is created
	 * @throws IOException when the file cannot be created
	 */
	public GeneratorWriter(File file) throws IOException {
		super(create(file), StandardCharsets.UTF_8.name());
		m_file = file;
	}

	private static File create(File file) throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create folder " + dir);
		}
		return file;
	}

	/** @return the file written */
	public File getFile() {
		return m_file;
	}
}
