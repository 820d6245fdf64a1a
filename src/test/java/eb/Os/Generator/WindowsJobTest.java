/*
 * Runs the WINDOWS example through the host in generate and verify modes, and once with three
 * planted mistakes, then checks the generated headers, IOC source, ORTI file and printed messages.
 * writesNoOrtiWhenSwitchedOff sets a JVM-wide system property and clears it in finally, so later
 * tests in the same JVM get ORTI output again.
 */
package eb.Os.Generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The main job: the example WINDOWS configuration generated, verified and with mistakes, through the host.
 */
class WindowsJobTest {
	private static final Path EXAMPLE = Paths.get("examples/windows.xml");

	@Test
	void generatesTheConfigurationFilesAndOrti() throws Exception {
		PluginRun run = PluginRun.generate(EXAMPLE, "WINDOWS", "generate");

		assertFalse(run.context.hasErrors(), run.printed);
		assertTrue(run.printed.contains("INFO: Generation of module Os succeeded"), run.printed);
		String user = run.file("include/Os_user.h");
		assertTrue(user.contains("#define Task_Events 0"), user);
		assertTrue(user.contains("#define Ev_Data  0x0002u"), user);
		String config = run.file("include/Os_config.h");
		// Task_Init: configured 20, the highest of three priorities on its core, non-preemptive
		assertTrue(config.matches("(?s).*OS_TASK_Task_Init,.*?\\n\\s+2,\\s+/\\* Queuing priority.*?\\(OS_TF_NONPREEMPT\\).*"),
				config);
		assertTrue(run.file("src/Ioc_configuration.c").contains("Ioc"));
		String orti = run.file("orti/os.orti");
		assertTrue(orti.contains("IMPLEMENTATION EB_tresos_AutoCoreOS"), orti);
		// Each kind of OS object in the example must appear by name in the ORTI file.
		for (String name : List.of("Task_Display", "Isr_Can", "Alarm_Callback", "Counter_Sw", "Res_Screen", "Sched_Main")) {
			assertTrue(orti.contains(name), name);
		}
		// the locker is read as declared: an ISR's id shifted by 0x100
		assertTrue(orti.contains("LOCKER = \"OS_resourceTableBase[2].dynamic->takenBy\";"), orti);
	}

	@Test
	void writesNoOrtiWhenSwitchedOff() throws Exception {
		// The property has to be set before generate runs; finally clears it even when an
		// assertion fails.
		System.setProperty("osek.orti", "FALSE");
		try {
			PluginRun run = PluginRun.generate(EXAMPLE, "WINDOWS", "generate");
			assertFalse(run.context.hasErrors(), run.printed);
			assertTrue(Files.exists(run.out.resolve("include/Os_config.h")));
			assertFalse(Files.exists(run.out.resolve("orti")));
		} finally {
			System.clearProperty("osek.orti");
		}
	}

	@Test
	void verifyModeChecksAndWritesNothing() throws Exception {
		PluginRun run = PluginRun.generate(EXAMPLE, "WINDOWS", "verify");

		// Verify mode still runs the checks and reports success, but leaves the output folder
		// empty.
		assertTrue(run.printed.contains("WARNING: Resource Res_Linked is used by only one task or ISR"), run.printed);
		assertTrue(run.printed.contains("succeeded"), run.printed);
		try (Stream<Path> files = Files.list(run.out)) {
			assertEquals(0, files.count());
		}
	}

	@Test
	void reportsMistakesAndFails() throws Exception {
		String example = Files.readString(EXAMPLE);
		// Three edits: Ev_Data's mask 0x2 becomes 0, Task_Display's Res_Screen reference becomes
		// Res_Missing, and the regex empties the expiry point list of Sched_Main. The lazy .*?
		// stops at the first sequence of closing list, container and list tags, so the example's
		// layout must put that sequence at the end of the expiry points.
		String wrong = example.replace("<var name=\"OsEventMask\" value=\"0x2\"/>", "<var name=\"OsEventMask\" value=\"0\"/>")
				.replace("<ref name=\"OsTaskResourceRef\" value=\"Res_Screen\"/>\n      <ref name=\"OsTaskAccessingApplication\"",
						"<ref name=\"OsTaskResourceRef\" value=\"Res_Missing\"/>\n      <ref name=\"OsTaskAccessingApplication\"")
				.replaceAll("(?s)<lst name=\"OsScheduleTableExpiryPoint\">.*?</lst>\\s*</ctr>\\s*</lst>",
						"<lst name=\"OsScheduleTableExpiryPoint\"/>");
		PluginRun run = PluginRun.generate(PluginRun.write(wrong), "WINDOWS", "generate");

		assertTrue(run.context.hasErrors());
		// messages() holds each message as printed, so contains needs the whole text, unlike the
		// prefix match that says uses.
		List<String> messages = run.messages();
		assertTrue(messages.contains("ERROR: Event Ev_Data: the configured event mask must be greater than 0"), run.printed);
		assertTrue(messages.contains("ERROR: Schedule table Sched_Main has no expiry point; it needs at least one"),
				run.printed);
		assertTrue(messages.contains(
				"ERROR: Task Task_Display: parameter OsTaskResourceRef references \"Res_Missing\", which does not exist"),
				run.printed);
		// The failure summary must be the last message, after every reported error.
		assertEquals("ERROR: Generation of module Os failed; see the errors reported", messages.get(messages.size() - 1));
		assertFalse(Files.exists(run.out.resolve("orti")));
	}
}
