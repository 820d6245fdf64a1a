/*
 * Checks target selection, and the object lists the plug-in gives other plug-ins, using the
 * WINDOWS example. The known target NEWARCH generates its files, while an unknown name fails
 * before any file is written. Host.list prints tasks, ISRs and alarms from a loaded configuration,
 * and returns false with a link error when a reference does not resolve.
 */
package eb.Os.Generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The NEWARCH target, an unknown target, and OsObjectAccessor as another plug-in calls it.
 */
class TargetJobTest {
	private static final Path EXAMPLE = Paths.get("examples/windows.xml");

	@Test
	void generatesForNewarch() throws Exception {
		PluginRun run = PluginRun.generate(EXAMPLE, "NEWARCH", "generate");

		assertFalse(run.context.hasErrors(), run.printed);
		assertTrue(run.file("include/Os_config.h").contains("OS_TASKCONFIG_INIT("));
		assertTrue(Files.exists(run.out.resolve("orti/os.orti")));
	}

	@Test
	void refusesAnUnknownTarget() throws Exception {
		PluginRun run = PluginRun.generate(EXAMPLE, "FOO", "generate");

		assertTrue(run.context.hasErrors());
		// The target name selects a generator class by package and class name, so FOO fails as a
		// class that cannot be found.
		assertTrue(run.printed.contains("class eb.Os.Generator.FOO.OsGeneratorFOO not found"), run.printed);
		assertTrue(run.printed.contains("ERROR: Generation of module Os failed"), run.printed);
		// An empty output folder shows that nothing was written before the failure.
		try (Stream<Path> files = Files.list(run.out)) {
			assertEquals(0, files.count());
		}
	}

	@Test
	void listsTheObjectsForOtherPlugins() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(Host.list(PluginRun.plugin(), DCtxt.load(EXAMPLE.toFile()), new PrintStream(out, true, StandardCharsets.UTF_8)));
		String lists = out.toString(StandardCharsets.UTF_8);
		assertTrue(lists.contains("Tasks: [Task_Events, Task_Init, Task_Control, Task_Display, Task_Background]"), lists);
		assertTrue(lists.contains("Isr_Can") && lists.contains("Isr_Fast"), lists);
		assertTrue(lists.contains("Alarms: [Alarm_Control, Alarm_Event, Alarm_Callback, Alarm_Increment"), lists);

		// The buffer is reset so that the second listing is checked from its first character.
		out.reset();
		// The pattern ties the edit to the Counter_Sw reference followed by a newline, six spaces
		// and a choice container, so the example's line endings and indent must match exactly.
		String broken = Files.readString(EXAMPLE).replace("value=\"Counter_Sw\"/>\n      <chc", "value=\"Counter_None\"/>\n      <chc");
		assertFalse(Host.list(PluginRun.plugin(), DCtxt.load(PluginRun.write(broken).toFile()),
				new PrintStream(out, true, StandardCharsets.UTF_8)));
		assertTrue(out.toString(StandardCharsets.UTF_8).startsWith("ERROR: The OS configuration could not be linked"),
				out.toString(StandardCharsets.UTF_8));
	}
}
