package eb.Os.Generator;

import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.host.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * Runs the plug-in as the tool does: one Equinox framework per test JVM, booted by the host, shared by all tests.
 */
final class PluginRun {
	/**
	 * Set once under the lock of plugin() and shared by every test in the JVM.
	 */
	private static Bundle s_plugin = null;

	/** The context of the run. */
	final CodeGeneratorContext context;
	/** The output folder. */
	final Path out;
	/** What the host printed. */
	final String printed;

	private PluginRun(CodeGeneratorContext context, Path out, String printed) {
		this.context = context;
		this.out = out;
		this.printed = printed;
	}

	/** @return the plug-in bundle of the shared framework */
	static synchronized Bundle plugin() throws Exception {
		// Only the first call boots the framework; later calls reuse the bundle.
		if (s_plugin == null) {
			Framework framework = Host.boot(new File("target"));
			// The hook stops the framework at JVM exit. A failure there is ignored.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					framework.stop();
				} catch (Exception e) {
					// the JVM ends anyway
				}
			}));
			s_plugin = Host.plugin(framework);
		}
		return s_plugin;
	}

	/**
	 * Generates a configuration.
	 * @param config the configuration file
	 * @param target the os_target parameter
	 * @param mode generate or verify
	 */
	static PluginRun generate(Path config, String target, String mode) throws Exception {
		// Each run gets a fresh temporary folder, so the files of different runs never mix. The
		// folder is not removed.
		Path out = Files.createTempDirectory("osgen");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The print stream flushes automatically, so everything the host printed is in the buffer.
		// UTF-8 is used for both writing and reading.
		CodeGeneratorContext context = Host.generate(plugin(), config.toFile(), out.toFile(), target, mode,
				new PrintStream(printed, true, StandardCharsets.UTF_8));
		return new PluginRun(context, out, printed.toString(StandardCharsets.UTF_8));
	}

	/** Generates a configuration given as text, for WINDOWS. */
	static PluginRun generate(String configXml) throws Exception {
		return generate(write(configXml), "WINDOWS", "generate");
	}

	/**
	 * @param settings parameters of the OsOS container besides those every run needs
	 * @param content the lists and containers of the module
	 * @return an OS module configuration
	 */
	static String os(String settings, String... content) {
		// The fixed settings go first inside OsOS, then settings. The content follows OsOS inside
		// Os. databaseAndValueErrors replaces the literal 'WIN32X86'.
		return ctr("Os", ctr("OsOS", v("OsMicrocontroller", "WIN32X86"), v("OsStatus", "EXTENDED"),
				v("OsWindowsTimeWarpFactor", "1"), v("OsErrorHandling", "FULL"), v("OsInterruptLockingChecks", "AUTOSAR"),
				v("OsCallIsr", "DIRECTLY"), v("OsCallAppErrorHook", "DIRECTLY"),
				v("OsCallAppStartupShutdownHook", "DIRECTLY"), v("OsUserTaskReturn", "KILL_TASK"), settings)
				+ String.join("", content));
	}

	/** @return a container */
	static String ctr(String name, String... content) {
		return node("ctr", name, content);
	}

	/** @return a list */
	static String lst(String name, String... entries) {
		return node("lst", name, entries);
	}

	/** @return a choice container holding its chosen container */
	static String chc(String name, String chosen) {
		return node("chc", name, chosen);
	}

	/** @return a parameter */
	static String v(String name, String value) {
		// Values are single-quoted, and the tests' replacements of "'512'" and "'WIN32X86'" depend
		// on that form.
		return "<var name='" + name + "' value='" + value + "'/>";
	}

	/** @return references to the named elements */
	static String r(String name, String... targets) {
		// Each target gets its own ref element of the same name. No targets give an empty string.
		StringBuilder refs = new StringBuilder();
		for (String target : targets) {
			refs.append("<ref name='").append(name).append("' value='").append(target).append("'/>");
		}
		return refs.toString();
	}

	/** @return a task of the given priority with a stack, and more content */
	static String task(String name, int priority, String... content) {
		// The stack size is always the literal '512', which the tests replace to vary it.
		return ctr(name, v("OsTaskPriority", "" + priority), v("OsTaskActivation", "1"), v("OsTaskSchedule", "FULL"),
				v("OsTaskStackSize", "512"), String.join("", content));
	}

	private static String node(String kind, String name, String... content) {
		return "<" + kind + " name='" + name + "'>" + String.join("", content) + "</" + kind + ">";
	}

	/** @return a temporary file holding the text */
	static Path write(String text) throws IOException {
		Path file = Files.createTempFile("osconfig", ".xml");
		Files.writeString(file, text);
		return file;
	}

	/** @return the messages of the run, as printed */
	List<String> messages() {
		List<String> messages = new ArrayList<String>();
		context.getMessages().forEach(m -> messages.add(m.toString()));
		return messages;
	}

	/** @return true when a message starts with the given text (severity and start of the message) */
	boolean says(String text) {
		// This is a prefix match on severity and text, so the argument may end mid-word and a
		// longer message still matches.
		return messages().stream().anyMatch(m -> m.startsWith(text));
	}

	/** @return the text of a generated file */
	String file(String name) throws IOException {
		return Files.readString(out.resolve(name));
	}
}
