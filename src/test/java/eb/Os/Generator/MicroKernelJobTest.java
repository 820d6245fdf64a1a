/*
 * Runs the plug-in through the shared host on the microkernel example, once as shipped and twice
 * with its XML edited by string replacement, then checks the generated headers, sources, ORTI file
 * and printed messages. Each test gets its own temporary output folder from PluginRun.generate, so
 * the tests share only the booted plug-in and the example file, which none of them changes on
 * disk.
 */
package eb.Os.Generator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * The microkernel (safety OS) job and the microkernel's configuration rules.
 */
class MicroKernelJobTest {
	/**
	 * The path is relative, so the tests must run from the project folder. String.replace does
	 * nothing when its text is absent, so the edits below need the example's exact attributes and
	 * double quotes.
	 */
	private static final Path EXAMPLE = Paths.get("examples/microkernel.xml");

	@Test
	void generatesTheMicrokernelConfiguration() throws Exception {
		PluginRun run = PluginRun.generate(EXAMPLE, "WINDOWS", "generate");

		// run.printed is the failure message, so a failing assertion shows everything the host
		// printed.
		assertFalse(run.context.hasErrors(), run.printed);
		String mk = run.file("include/Mk_gen_config.h");
		assertTrue(mk.contains("#define MK_CFG_TASKLIST"), mk);
		assertTrue(mk.contains("MK_TASKCFG_Task_Display"), mk);
		assertTrue(mk.contains("MK_MR_INIT(Region_Control, 0, MK_UNUSED)"), mk);
		assertTrue(mk.contains("MK_MR_NOINIT(Region_Calib, MK_UNUSED)"), mk);
		assertTrue(mk.contains("#define MK_CFG_MEMORYPARTITIONCONFIG"), mk);
		assertTrue(mk.contains("#define MK_CFG_C0_STARTUPHOOK_MEMPART "), mk);
		assertTrue(mk.contains("#define MK_TFCFG_Calibrate MK_TRUSTEDFUNCTIONCFG("), mk);
		// the configured thread modes: the OS thread in supervisor mode, the trusted function in user mode
		assertTrue(mk.contains("#define MK_CFG_C0_QMOS_MODE MK_THRMODE_SUPER"), mk);
		// (?s) lets .* cross lines. The match needs MK_THRMODE_USER after a MK_TRUSTEDFUNCTIONCFG(
		// and directly followed by whitespace and the processor-mode comment, so a user mode
		// written elsewhere does not count.
		assertTrue(mk.matches("(?s).*MK_TRUSTEDFUNCTIONCFG\\(.*?MK_THRMODE_USER,\\s+/\\* Processor mode.*"), mk);
		assertTrue(run.file("include/Mk_gen_user.h").contains("#define Task_Control 0"));
		assertTrue(run.file("src/Ioc_data_app_ch0_Receive.c").contains("Ioc"));
		assertTrue(run.file("orti/os.orti").contains("IMPLEMENTATION EB_tresos_SafetyOS"));
	}

	@Test
	void reportsMicrokernelMistakes() throws Exception {
		// Three separate mistakes are planted: the init function is removed, the idle stack
		// becomes 0, and per-core initialisation is added next to the READ region flag. Each name
		// checked below matches one of these edits.
		String wrong = Files.readString(EXAMPLE).replace("<var name=\"MkInitFunction\" value=\"main\"/>", "")
				.replace("<var name=\"MkIdleStack\" value=\"512\"/>", "<var name=\"MkIdleStack\" value=\"0\"/>")
				.replace("<var name=\"MkMemoryRegionFlags\" value=\"READ\"/>",
						"<var name=\"MkMemoryRegionFlags\" value=\"READ\"/><var name=\"MkMemoryRegionInitializePerCore\" value=\"true\"/>");
		// generate takes a path, so the edited text first goes to a temporary file.
		PluginRun run = PluginRun.generate(PluginRun.write(wrong), "WINDOWS", "generate");

		assertTrue(run.context.hasErrors());
		assertTrue(run.printed.contains("MkFunction/MkInitFunction"), run.printed);
		assertTrue(run.printed.contains("MkStack/MkIdleStack"), run.printed);
		assertTrue(run.printed.contains("Region_Calib"), run.printed);
		// With errors, no orti folder may exist, so failed checks must stop generation before any
		// ORTI output.
		assertFalse(Files.exists(run.out.resolve("orti")));
	}

	@Test
	void declaresTheOrtiAttributesPerCoreOnTwoCores() throws Exception {
		// Raises the core count to 2 and adds a core assignment to each application: 0 for a
		// trusted one and 1 for an untrusted one.
		String twoCores = Files.readString(EXAMPLE)
				.replace("<var name=\"OsNumberOfCores\" value=\"1\"/>", "<var name=\"OsNumberOfCores\" value=\"2\"/>")
				.replace("<var name=\"OsTrusted\" value=\"true\"/>",
						"<var name=\"OsTrusted\" value=\"true\"/><var name=\"OsApplicationCoreAssignment\" value=\"0\"/>")
				.replace("<var name=\"OsTrusted\" value=\"false\"/>",
						"<var name=\"OsTrusted\" value=\"false\"/><var name=\"OsApplicationCoreAssignment\" value=\"1\"/>");
		PluginRun run = PluginRun.generate(PluginRun.write(twoCores), "WINDOWS", "generate");

		assertFalse(run.context.hasErrors(), run.printed);
		String orti = run.file("orti/os.orti");
		assertTrue(orti.contains("CTYPE vs_RUNNINGTHREADPRIORITY[], \"Running thread priority\";"), orti);
		// The array declaration plus an entry at index 1 shows that the attribute is written once
		// per core.
		assertTrue(orti.contains("vs_RUNNINGTHREADPRIORITY[1] = \"MK_coreTable[1]->currentThread->currentPriority\";"), orti);
	}
}
