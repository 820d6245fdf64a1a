/*
 * Builds task and ISR configurations with the PluginRun helpers and checks the flags, vector
 * entries, stack sizes and priority settings that get generated, plus the messages for missing and
 * invalid parameters. Generated headers are read as text and searched with dotall regular
 * expressions anchored at each entry's OS_TASK_ or OS_ISR_ name.
 */
package eb.Os.Generator;

import static eb.Os.Generator.PluginRun.ctr;
import static eb.Os.Generator.PluginRun.lst;
import static eb.Os.Generator.PluginRun.os;
import static eb.Os.Generator.PluginRun.r;
import static eb.Os.Generator.PluginRun.task;
import static eb.Os.Generator.PluginRun.v;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The rules of tasks and ISRs.
 */
class TaskIsrRulesTest {

	/**
	 * Every ISR gets a 256-byte stack; cat1IsrStackCountsOnceInTheKernelStackSlot changes it to
	 * 512 by replacing the quoted '256'.
	 */
	private static String isr(String name, String category, String priority, String vector) {
		return ctr(name, v("OsIsrCategory", category), v("OsIsrPriority", priority), v("OsIsrVector", vector),
				v("OsIsrStackSize", "256"));
	}

	@Test
	void taskWithEventsIsExtendedAndKeepsItsEventMask() throws Exception {
		PluginRun run = PluginRun.generate(os("",
				lst("OsTask", task("T1", 4, r("OsTaskEventRef", "E1")), task("T2", 2)),
				lst("OsEvent", ctr("E1", v("OsEventMask", "0x4")))));

		assertFalse(run.context.hasErrors(), run.printed);
		String config = run.file("include/Os_config.h");
		// T1 references an event, so it must carry OS_TF_EXTENDED. For T2, [^)]*? stops at the
		// first closing parenthesis after its name, so a flag from a later entry does not count.
		assertTrue(config.matches("(?s).*OS_TASK_T1,.*?\\(OS_TF_EXTENDED\\).*"), config);
		assertFalse(config.matches("(?s).*OS_TASK_T2,[^)]*?OS_TF_EXTENDED.*"), config);
		// The mask 0x4 is written as the four-digit hex constant 0x0004u.
		assertTrue(run.file("include/Os_user.h").contains("#define E1  0x0004u"));
	}

	@Test
	void taskErrors() throws Exception {
		// A task without a priority stops the generator with an internal error that gives the
		// model path of the missing parameter.
		PluginRun missing = PluginRun.generate(os("", lst("OsTask", ctr("T1", v("OsTaskActivation", "1")))));
		assertTrue(missing.says("ERROR: The OS generator could not run: internal error:"), missing.printed);
		assertTrue(missing.printed.contains("/Os/OsTask/T1/OsTaskPriority: parameter is missing"), missing.printed);

		// Activation 0, an unknown scheduling mode and a reference to a missing event each get
		// their own error in a single run.
		PluginRun wrong = PluginRun.generate(os("",
				lst("OsTask", ctr("T1", v("OsTaskPriority", "1"), v("OsTaskActivation", "0"), v("OsTaskSchedule", "SOMETIMES"),
						r("OsTaskEventRef", "NoSuchEvent")))));
		assertTrue(wrong.says("ERROR: Parameter OsTaskActivation has an invalid value: \"0\""), wrong.printed);
		assertTrue(wrong.says("ERROR: Parameter OsTaskSchedule has an invalid value: \"SOMETIMES\""), wrong.printed);
		assertTrue(wrong.says("ERROR: Task T1: parameter OsTaskEventRef references \"NoSuchEvent\""), wrong.printed);
	}

	@Test
	void isrsGetTheirVectorEntries() throws Exception {
		PluginRun run = PluginRun.generate(os("",
				lst("OsIsr", isr("Fast", "CATEGORY_1", "9", "IRQ3"), isr("Slow", "CATEGORY_2", "3", "IRQ12"))));

		assertFalse(run.context.hasErrors(), run.printed);
		String config = run.file("include/Os_config.h");
		// IRQ3 and IRQ12 become entries 03 and 0c, so the vector number is printed as two
		// lowercase hex digits; the ISR category selects the entry type.
		assertTrue(config.contains("#define OS_IRQ03_ENTRY OS_Cat1Handler"), config);
		assertTrue(config.contains("#define OS_IRQ03_TYPE OS_VECTOR_TYPE_CAT1"), config);
		assertTrue(config.contains("#define OS_IRQ0c_TYPE OS_VECTOR_TYPE_CAT2"), config);
		// The ISR table gives the same vector in decimal, 12u.
		assertTrue(config.matches("(?s).*OS_ISR_Slow,.*?12u,\\s+/\\* Vector.*"), config);
	}

	@Test
	void isrErrors() throws Exception {
		PluginRun run = PluginRun.generate(os("",
				lst("OsIsr", isr("Bad", "CATEGORY_3", "5", "IRQ99"), isr("High", "CATEGORY_2", "40", "IRQ4"))));

		assertTrue(run.says("ERROR: Parameter OsIsrCategory has an invalid value: \"CATEGORY_3\""), run.printed);
		assertTrue(run.says("ERROR: Parameter OsIsrVector has an invalid value: \"IRQ99\""), run.printed);
		assertTrue(run.says("ERROR: Parameter OsIsrPriority has an invalid value: \"40\""), run.printed);
	}

	@Test
	void cat1IsrStackCountsOnceInTheKernelStackSlot() throws Exception {
		// The two runs differ only in the category-1 ISR's stack, 256 and then 512, with stack
		// optimisation off. Core 0's kernel stack must grow by exactly 256, which shows the ISR
		// stack is counted once.
		long[] slots = new long[2];
		for (int i = 0; i < 2; i++) {
			String isr = isr("Fast", "CATEGORY_1", "9", "IRQ3").replace("'256'", i == 0 ? "'256'" : "'512'");
			String config = PluginRun.generate(os(v("OsStackOptimization", "NO"), lst("OsIsr", isr)))
					.file("include/Os_config.h");
			// The capture group is the third argument of core 0's kernel stack declaration, its
			// size.
			Matcher slot = Pattern.compile("STACK_DECL\\(OS_kernStack0, [^,]+, (\\d+),").matcher(config);
			assertTrue(slot.find(), config);
			slots[i] = Long.parseLong(slot.group(1));
		}
		assertEquals(256, slots[1] - slots[0]);
	}

	@Test
	void priorityCountUsesTheCompactedPrioritiesOfAllCores() throws Exception {
		// core 1: 33 priorities, more than a 32-bit priority word; core 0: one task of a higher configured priority
		StringBuilder tasks = new StringBuilder(task("T0", 100));
		String[] names = new String[33];
		for (int i = 1; i <= 33; i++) {
			tasks.append(task("T" + i, i));
			names[i - 1] = "T" + i;
		}
		PluginRun run = PluginRun.generate(os(v("OsNumberOfCores", "2"), lst("OsApplication",
				ctr("A0", v("OsTrusted", "true"), v("OsApplicationCoreAssignment", "0"), r("OsAppTaskRef", "T0")),
				ctr("A1", v("OsTrusted", "true"), v("OsApplicationCoreAssignment", "1"), r("OsAppTaskRef", names))),
				lst("OsTask", tasks.toString())));

		assertFalse(run.context.hasErrors(), run.printed);
		String lib = run.file("include/Os_libconfig.h");
		// Core 1 alone has 33 priority levels, one more than a 32-bit word holds, so the small
		// task queue must be off.
		assertTrue(lib.contains("#define OS_LCFG_TASKQUEUE_SMALL 0"), lib);
	}
}
