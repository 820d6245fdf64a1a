/*
 * Tests build small OS configurations as text with the PluginRun builders (os, lst, ctr, v, r,
 * chc, task), run the generator with PluginRun.generate, and then check the printed messages
 * (says, printed), the error state (context.hasErrors) or generated files (file). Each test makes
 * its own independent runs and keeps no shared state, so the tests can run in any order.
 */
package eb.Os.Generator;

import static eb.Os.Generator.PluginRun.chc;
import static eb.Os.Generator.PluginRun.ctr;
import static eb.Os.Generator.PluginRun.lst;
import static eb.Os.Generator.PluginRun.os;
import static eb.Os.Generator.PluginRun.r;
import static eb.Os.Generator.PluginRun.task;
import static eb.Os.Generator.PluginRun.v;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules of OS-applications (ownership, access, cores, trusted functions) and spinlocks.
 */
class ApplicationSpinlockRulesTest {

	/**
	 * OsTrusted is always the first child, and the remaining fragments are joined with no
	 * separator, so they appear in the order given.
	 */
	private static String app(String name, String trusted, String... content) {
		return ctr(name, v("OsTrusted", trusted), String.join("", content));
	}

	@Test
	void applicationsOwnAndPermit() throws Exception {
		// A1 is trusted, owns T1 and declares a trusted function with no stack size. A2 is
		// untrusted and owns T2. T1 additionally grants access to A2.
		PluginRun run = PluginRun.generate(os("",
				lst("OsApplication",
						app("A1", "true", r("OsAppTaskRef", "T1"), lst("OsApplicationTrustedFunction",
								ctr("Tf", v("OsTrustedFunctionName", "Tf_Read")))),
						app("A2", "false", r("OsAppTaskRef", "T2"))),
				lst("OsTask", task("T1", 1, r("OsTaskAccessingApplication", "A2")), task("T2", 2))));

		// Passing run.printed as the assertion message shows the whole generator output when the
		// check fails.
		assertFalse(run.context.hasErrors(), run.printed);
		// The trusted-function message is only a warning, so it appears even though the run above
		// has no errors.
		assertTrue(run.says("WARNING: Trusted function Tf_Read of OS-Application A1"), run.printed);
		String config = run.file("include/Os_config.h");
		// T1 belongs to A1 (bit 0) and is accessed by A2 (bit 1); T2 belongs to the untrusted A2
		assertTrue(config.matches("(?s).*OS_TASK_T1,\\s+/\\* Entry function \\*/\\s+\\\\\\s+&OS_appTable\\[A1\\],.*?0x3U.*"),
				config);
		// (?s) lets .* cross lines. In the Java string, \\\\ becomes a regex that matches a single
		// backslash, so the pattern expects a macro continuation line between the entry comment
		// and the application table entry.
		assertTrue(config.matches("(?s).*OS_TASK_T2,\\s+/\\* Entry function \\*/\\s+\\\\\\s+&OS_appTable\\[A2\\],.*?0x2U.*"),
				config);
		// Only A2 is untrusted, so the count is 1.
		assertTrue(config.contains("#define OS_NAPPSNONPRIV 1"), config);
		assertTrue(run.file("make/Os_gen.mak").contains("TASKS_A1 = T1"));
	}

	@Test
	void applicationErrors() throws Exception {
		// Three independent faults are placed in one run: T1 is referenced by both applications,
		// only A1 sets a core assignment, and A1's trusted function has stack size 0.
		PluginRun run = PluginRun.generate(os("",
				lst("OsApplication",
						app("A1", "true", r("OsAppTaskRef", "T1"), v("OsApplicationCoreAssignment", "0"),
								lst("OsApplicationTrustedFunction", ctr("Tf", v("OsTrustedFunctionName", "Tf_Small"),
										v("OsTrustedFunctionStacksize", "0")))),
						app("A2", "false", r("OsAppTaskRef", "T1", "T2"))),
				lst("OsTask", task("T1", 1), task("T2", 2))));

		// All three errors must be printed by the same run.
		assertTrue(run.says("ERROR: \"T1\" is assigned to more than one OS-Application"), run.printed);
		assertTrue(run.says("ERROR: OS-Application A2 has no core assignment while other OS-Applications are"), run.printed);
		assertTrue(run.says("ERROR: Trusted function Tf_Small of OS-Application A1"), run.printed);

		// The unresolved task reference uses a separate run so that its error is not mixed with
		// the faults above.
		PluginRun unknown = PluginRun.generate(os("", lst("OsApplication", app("A3", "false", r("OsAppTaskRef", "T9")))));
		assertTrue(unknown.says("ERROR: Application A3: parameter OsAppTaskRef references \"T9\""), unknown.printed);
	}

	@Test
	void accessWithoutRightIsDenied() throws Exception {
		// A2 owns the alarm and the counter, but T1 belongs to A1 and has no
		// OsTaskAccessingApplication entry for A2, so the alarm's activation of T1 must be
		// refused.
		PluginRun run = PluginRun.generate(os("",
				lst("OsApplication", app("A1", "false", r("OsAppTaskRef", "T1")),
						app("A2", "false", r("OsAppAlarmRef", "Al"), r("OsAppCounterRef", "C1"))),
				lst("OsTask", task("T1", 1)),
				lst("OsCounter", ctr("C1", v("OsCounterType", "SOFTWARE"), v("OsCounterMaxAllowedValue", "100"),
						v("OsCounterTicksPerBase", "1"), v("OsCounterMinCycle", "1"))),
				lst("OsAlarm", ctr("Al", r("OsAlarmCounterRef", "C1"),
						chc("OsAlarmAction", ctr("OsAlarmActivateTask", r("OsAlarmActivateTaskRef", "T1")))))));

		assertTrue(run.says("ERROR: Alarm Al has no access right to Task T1"), run.printed);
	}

	@Test
	void scalabilityClass3NeedsOwners() throws Exception {
		// The scalability class is forced to SC3, and T2 belongs to no application.
		PluginRun run = PluginRun.generate(os(v("OsScalabilityClass", "SC3"),
				lst("OsApplication", app("A1", "true", r("OsAppTaskRef", "T1"))),
				lst("OsTask", task("T1", 1), task("T2", 2))));

		assertTrue(run.says("ERROR: In scalability class 3 or 4 every element must belong to an OS-Application"),
				run.printed);
		// says checks only the message prefix, so this separate check ensures the orphan T2 is
		// actually named.
		assertTrue(run.printed.contains("Task T2"), run.printed);
	}

	@Test
	void spinlocks() throws Exception {
		PluginRun good = PluginRun.generate(os("", lst("OsSpinlock",
				ctr("S1", r("OsSpinlockSuccessor", "S2"), v("OsSpinlockLockMethod", "LOCK_ALL_INTERRUPTS")), ctr("S2"))));
		assertFalse(good.context.hasErrors(), good.printed);
		// S2, the second spinlock listed, is defined as 1 in the user header.
		assertTrue(good.file("include/Os_user.h").contains("#define S2 1"));

		// S1 and S2 name each other as successor, which forms a cycle, and S3 uses a lock method
		// name that is not one of the defined values.
		PluginRun bad = PluginRun.generate(os("", lst("OsSpinlock",
				ctr("S1", r("OsSpinlockSuccessor", "S2")), ctr("S2", r("OsSpinlockSuccessor", "S1")),
				ctr("S3", v("OsSpinlockLockMethod", "LOCK_EVERYTHING")))));
		// The prefix stops at "S" so the check holds whichever spinlock of the cycle is reported.
		assertTrue(bad.says("ERROR: Spinlock S"), bad.printed);
		assertTrue(bad.printed.contains("the chain of successor spinlocks leads back to it"), bad.printed);
	}
}
