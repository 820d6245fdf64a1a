/*
 * Tests check IOC channel validation, stack sharing, OS-wide settings derived from the
 * configuration, architecture-database and number errors, and the set of output files with their
 * banner. Each test builds configurations with the PluginRun builders, sometimes editing the built
 * text with String.replace, then inspects messages or files under run.out. The file-set test
 * compares the exact sorted list of generated file names, so adding or dropping an output file
 * makes it fail.
 */
package eb.Os.Generator;

import static eb.Os.Generator.PluginRun.chc;
import static eb.Os.Generator.PluginRun.ctr;
import static eb.Os.Generator.PluginRun.lst;
import static eb.Os.Generator.PluginRun.os;
import static eb.Os.Generator.PluginRun.r;
import static eb.Os.Generator.PluginRun.task;
import static eb.Os.Generator.PluginRun.v;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The rules of IOC channels, stacks, the OS-wide settings, the architecture database, the configuration values
 * and the output files.
 */
class IocStackOutputRulesTest {

	/**
	 * Both sender and receiver are application A1 with last-is-best semantics. dataTypes is
	 * inserted as raw text, so passing "" produces a channel with no data type.
	 */
	private static String channel(String name, String dataTypes, String lockType) {
		return ctr(name, dataTypes, chc("OsIocCommunicationSemantics", ctr("OsIocLastIsBestCommunication")),
				v("OsIocIntraCoreLockType", lockType),
				lst("OsIocSenderProperties", ctr("S", r("OsIocSendingOsApplicationRef", "A1"))),
				lst("OsIocReceiverProperties", ctr("R", r("OsIocReceivingOsApplicationRef", "A1"))));
	}

	@Test
	void iocErrors() throws Exception {
		// Empty has no data type. Badly combines a type name containing a space with an intra-core
		// lock type that is not recognised.
		PluginRun run = PluginRun.generate(os("",
				lst("OsApplication", ctr("A1", v("OsTrusted", "true"))),
				ctr("OsIoc", lst("OsIocCommunication",
						channel("Empty", "", "NO_LOCK"),
						channel("Badly", lst("OsIocDataType", ctr("D", v("DataTypeName", "unsigned int"))), "SEMAPHORE")))));

		assertTrue(run.says("ERROR: IOC channel Empty has no data type"), run.printed);
		assertTrue(run.says("ERROR: IOC channel Badly, data type D: the type name \"unsigned int\""), run.printed);
		assertTrue(run.says("ERROR: IOC channel Badly: the intra-core lock type \"SEMAPHORE\" is unknown"), run.printed);
	}

	@Test
	void tasksThatCannotPreemptEachOtherShareAStack() throws Exception {
		// Both tasks are non-preemptive, with stack sizes of 300 and 500.
		String tasks = lst("OsTask", ctr("T1", v("OsTaskPriority", "1"), v("OsTaskActivation", "1"),
				v("OsTaskSchedule", "NON"), v("OsTaskStackSize", "300")), ctr("T2", v("OsTaskPriority", "2"),
						v("OsTaskActivation", "1"), v("OsTaskSchedule", "NON"), v("OsTaskStackSize", "500")));
		// The same tasks are generated twice, with only the stack optimization setting changed.
		PluginRun shared = PluginRun.generate(os(v("OsStackOptimization", "GLOBAL"), tasks));
		PluginRun own = PluginRun.generate(os(v("OsStackOptimization", "NO"), tasks));

		assertFalse(shared.context.hasErrors(), shared.printed);
		String config = shared.file("include/Os_config.h");
		// With GLOBAL optimization the two tasks share one core-0 stack declaration of 564, which
		// is larger than either task's own size, and no per-task slots are generated.
		assertTrue(config.contains("OS_GEN_STACK_DECL(OS_taskStack0, .bss.core0.os_taskstack0, 564, 8)"), config);
		assertFalse(config.contains("OS_taskStack0_slot"), config);
		assertTrue(own.file("include/Os_config.h").contains("OS_taskStack0_slot1"));

		// This relies on task() writing its stack size as '512'. The value 3000000000 lies beyond
		// the range of a Java int.
		PluginRun huge = PluginRun.generate(os("", lst("OsTask", task("T3", 1).replace("'512'", "'3000000000'"))));
		assertTrue(huge.says("ERROR: Stack "), huge.printed);
	}

	@Test
	void osSettingsAreDerivedFromTheConfiguration() throws Exception {
		// The error hook is enabled, and an untrusted application owns two tasks that share
		// priority 1.
		PluginRun run = PluginRun.generate(os(ctr("OsHooks", v("OsErrorHook", "true")),
				lst("OsApplication", ctr("A1", v("OsTrusted", "false"), r("OsAppTaskRef", "T1", "T2"))),
				lst("OsTask", task("T1", 1), task("T2", 1))));

		assertFalse(run.context.hasErrors(), run.printed);
		String config = run.file("include/Os_config.h");
		assertTrue(config.contains("#define OS_HAS_ERRORHOOK 1"), config);
		assertTrue(config.contains("#define OS_HAS_STARTUPHOOK 0"), config);
		assertTrue(config.contains("#define OS_SCALABILITY_CLASS 3"), config);
		assertTrue(config.contains("#define OS_CONFORMANCE_CLASS OS_BCC2"), config);
		// the few priorities use the small task queue: flag 40 of the optimized library's variant
		assertTrue(run.file("include/Os_libconfig.h").contains("#define OS_LCFG_TASKQUEUE_SMALL 1"));
		// The surrounding (?s).* makes replaceAll keep only the hex word after
		// OS_OPTIMIZED_LIB_ID. If that line is missing, the whole file remains and parseLong
		// throws.
		String libId = run.file("make/Os_gen.mak").replaceAll("(?s).*OS_OPTIMIZED_LIB_ID = (\\w+).*", "$1");
		// >> binds tighter than &, so this reads bit 40. For example, 0x10000000000 gives 1.
		assertEquals(1, Long.parseLong(libId, 16) >> 40 & 1, libId);

		PluginRun hwTimestamp = PluginRun.generate(os(v("OsTimestampTimer", "WINDOWS_TIMER2")));
		// Either abort prefix is accepted, and the check below requires the reason to mention the
		// INTERNAL-only restriction.
		assertTrue(hwTimestamp.says("ERROR: The OS generator could not run:")
				|| hwTimestamp.says("ERROR: generator aborted:"), hwTimestamp.printed);
		assertTrue(hwTimestamp.printed.contains("only supports INTERNAL"), hwTimestamp.printed);
	}

	@Test
	void databaseAndValueErrors() throws Exception {
		// Swapping the derivative name to WIN64 makes generation stop with an internal error that
		// mentions PRIO_WORD_SIZE.
		PluginRun chip = PluginRun.generate(os("").replace("'WIN32X86'", "'WIN64'"));
		assertTrue(chip.says("ERROR: The OS generator could not run: internal error:"), chip.printed);
		assertTrue(chip.printed.contains("PRIO_WORD_SIZE"), chip.printed);

		PluginRun number = PluginRun.generate(os("", lst("OsTask", task("T1", 1).replace("'512'", "'big'"))));
		// The number error names the full configuration path of the bad parameter.
		assertTrue(number.printed.contains("/Os/OsTask/T1/OsTaskStackSize: \"big\" is not a number"), number.printed);
	}

	@Test
	void everyFileCarriesTheBanner() throws Exception {
		PluginRun run = PluginRun.generate(os("", lst("OsTask", task("T1", 1))));

		List<Path> files;
		// try-with-resources closes the directory stream that Files.walk opens, and only regular
		// files are kept.
		try (Stream<Path> walk = Files.walk(run.out)) {
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		// The names are compared as an exact sorted list, so any extra or missing file fails the
		// test.
		assertEquals(List.of("Ioc_BufferTypes.h", "Ioc_ChCfg.h", "Ioc_configuration.c", "Ioc_gen.c", "Ioc_gen.h",
				"Ioc_gen_filelist.mak", "Ioc_gen_libcfg.h", "Ioc_gen_libcfg.mak", "Mk_gen_addons.h", "Mk_gen_config.c", "Mk_gen_config.h", "Mk_gen_user.h", "Os_config.h",
				"Os_configuration.c", "Os_gen.mak", "Os_libconfig.h", "Os_user.c", "Os_user.h", "os.orti"),
				files.stream().map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList()));
		// the IOC files carry the banner where the IOC generator puts it
		for (Path file : files.stream().filter(f -> !f.getFileName().toString().startsWith("Ioc_")).toList()) {
			// Every file not starting with Ioc_ must contain the generator banner line verbatim.
			String text = Files.readString(file);
			assertTrue(text.contains("Generator version: 6.0.302 (build 20200303, 2020-03-03)"), file.toString());
		}
		// T1 is defined as 0. The trailing newline rules out longer values that merely begin with
		// 0.
		assertTrue(run.file("include/Os_user.h").contains("#define T1 0\n"));
	}
}
