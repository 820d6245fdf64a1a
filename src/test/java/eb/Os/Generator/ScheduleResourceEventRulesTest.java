/*
 * Builds small OS configurations in memory with the PluginRun XML helpers and checks the messages
 * and headers generated for schedule tables, resources and events. Each test writes its XML to a
 * temporary file and runs the WINDOWS target in generate mode. Messages are matched by prefix
 * through says, so text after each prefix is free to change. The private helpers fill in the
 * parameters every table, expiry point and resource needs, leaving only the values a test varies
 * as arguments.
 */
package eb.Os.Generator;

import static eb.Os.Generator.PluginRun.ctr;
import static eb.Os.Generator.PluginRun.lst;
import static eb.Os.Generator.PluginRun.os;
import static eb.Os.Generator.PluginRun.r;
import static eb.Os.Generator.PluginRun.task;
import static eb.Os.Generator.PluginRun.v;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * The rules of schedule tables, resources and events.
 */
class ScheduleResourceEventRulesTest {
	/**
	 * One software counter, C1, is shared by every table; table refers to it by that literal name.
	 */
	private static final String COUNTER = lst("OsCounter", ctr("C1", v("OsCounterType", "SOFTWARE"),
			v("OsCounterMaxAllowedValue", "1000"), v("OsCounterTicksPerBase", "1"), v("OsCounterMinCycle", "1")));

	private static String table(String name, int duration, String... content) {
		// Every table counts in ticks of C1 and does not repeat, so offsets and durations compare
		// as plain tick counts: an offset of 150 against a duration of 100 is an error.
		return ctr(name, r("OsScheduleTableCounterRef", "C1"), v("OsScheduleTableDuration", "" + duration),
				v("OsScheduleTableRepeating", "false"), v("OsTimeUnit", "TICKS"), String.join("", content));
	}

	private static String point(String name, int offset, String... content) {
		return ctr(name, v("OsScheduleTblExpPointOffset", "" + offset), String.join("", content));
	}

	private static String activate(String task) {
		// The activation container is named after its task, for example Act_T1 for T1.
		return lst("OsScheduleTableTaskActivation", ctr("Act_" + task, r("OsScheduleTableActivateTaskRef", task)));
	}

	private static String resource(String name, String property, String... content) {
		return ctr(name, v("OsResourceProperty", property), String.join("", content));
	}

	@Test
	void scheduleTableExpiresAndStarts() throws Exception {
		// Both expiry points, at 10 and 60, lie within the duration of 100, and the autostart
		// names OSDEFAULTAPPMODE. None of the faults from scheduleTableErrors is present.
		PluginRun run = PluginRun.generate(os("", COUNTER, lst("OsTask", task("T1", 1)),
				lst("OsScheduleTable", table("S1", 100,
						lst("OsScheduleTableExpiryPoint", point("P1", 10, activate("T1")), point("P2", 60, activate("T1"))),
						ctr("OsScheduleTableAutostart", v("OsScheduleTableAutostartType", "ABSOLUTE"),
								v("OsScheduleTableStartValue", "5"), r("OsScheduleTableAppModeRef", "OSDEFAULTAPPMODE"))))));

		assertFalse(run.context.hasErrors(), run.printed);
		String config = run.file("include/Os_config.h");
		assertTrue(config.contains("S1"), config);
		// S1 is the only schedule table, so its id is 0.
		assertTrue(run.file("include/Os_user.h").contains("#define S1 0"));
	}

	@Test
	void scheduleTableErrors() throws Exception {
		// Three faults in one run: P1's offset of 150 exceeds the duration of 100, P2 sets E1 for
		// T1 although T1 has no OsTaskEventRef, and the relative autostart has no application mode
		// reference.
		PluginRun run = PluginRun.generate(os("", COUNTER,
				lst("OsTask", task("T1", 1)),
				lst("OsEvent", ctr("E1", v("OsEventMask", "1"))),
				lst("OsScheduleTable", table("S1", 100,
						lst("OsScheduleTableExpiryPoint", point("P1", 150, activate("T1")),
								point("P2", 20, lst("OsScheduleTableEventSetting", ctr("Set",
										r("OsScheduleTableSetEventRef", "E1"), r("OsScheduleTableSetEventTaskRef", "T1"))))),
						ctr("OsScheduleTableAutostart", v("OsScheduleTableAutostartType", "RELATIVE"),
								v("OsScheduleTableStartValue", "5"))))));

		assertTrue(run.says("ERROR: Schedule table S1 is autostarted but names no application mode"), run.printed);
		assertTrue(run.says("ERROR: Schedule table S1, expiry point P1: the offset 150 exceeds the duration"), run.printed);
		assertTrue(run.says("ERROR: Schedule table expiry point P2 sets event E1 for task T1"), run.printed);
		assertTrue(run.context.hasErrors());
	}

	@Test
	void scheduleTableWithAnUnknownCounterFailsLinking() throws Exception {
		// In the table's XML, the counter reference is the only quoted C1. The replace therefore
		// leaves COUNTER untouched and points S1 at C9, which does not exist.
		PluginRun unknown = PluginRun.generate(os("", COUNTER, lst("OsTask", task("T1", 1)),
				lst("OsScheduleTable", table("S1", 100, lst("OsScheduleTableExpiryPoint",
						point("P1", 10, activate("T1")), point("P2", 60, activate("T1"))), v("OsScheduleTableIsSimple", "true"))
						.replace("'C1'", "'C9'"))));
		assertTrue(unknown.says("ERROR: ScheduleTable S1: parameter Counter references \"C9\""), unknown.printed);
		// An unresolved reference gives both an error naming the parameter and a failure of the
		// whole link step.
		assertTrue(unknown.says("ERROR: The OS configuration could not be linked"), unknown.printed);
	}

	@Test
	void resourcesAndTheirLinks() throws Exception {
		// OsUseResScheduler is switched on here, so a STANDARD RES_SCHEDULER is accepted.
		// resourceErrors leaves it unset and makes the resource INTERNAL, which gives two errors.
		PluginRun run = PluginRun.generate(os(v("OsUseResScheduler", "true"),
				lst("OsTask", task("T1", 1, r("OsTaskResourceRef", "R1", "R2", "RES_SCHEDULER")), task("T2", 5,
						r("OsTaskResourceRef", "R1", "RES_SCHEDULER"))),
				lst("OsResource", resource("RES_SCHEDULER", "STANDARD"), resource("R1", "STANDARD"),
						resource("R2", "LINKED", r("OsResourceLinkedResourceRef", "R1")), resource("R3", "STANDARD"))));

		assertFalse(run.context.hasErrors(), run.printed);
		// R3 has no users, and R2 is referenced only by T1. Each gives a warning, yet the run has
		// no errors.
		assertTrue(run.says("WARNING: Resource R3 is not used by any task or ISR"), run.printed);
		assertTrue(run.says("WARNING: Resource R2 is used by only one task or ISR"), run.printed);
		assertTrue(run.file("include/Os_user.h").contains("#define RES_SCHEDULER"));
	}

	@Test
	void resourceErrors() throws Exception {
		// R1 links directly to itself, R2 links to the INTERNAL R3, and RES_SCHEDULER is INTERNAL
		// while os gets no OsUseResScheduler.
		PluginRun run = PluginRun.generate(os("",
				lst("OsTask", task("T1", 1, r("OsTaskResourceRef", "R1", "R2", "RES_SCHEDULER"))),
				lst("OsResource", resource("R1", "LINKED", r("OsResourceLinkedResourceRef", "R1")),
						resource("R2", "LINKED", r("OsResourceLinkedResourceRef", "R3")), resource("R3", "INTERNAL"),
						resource("RES_SCHEDULER", "INTERNAL"))));

		assertTrue(run.says("ERROR: Resource R1 links to itself"), run.printed);
		assertTrue(run.says("ERROR: Resource R2 links to resource R3"), run.printed);
		assertTrue(run.says("ERROR: Resource RES_SCHEDULER is configured, but the use of RES_SCHEDULER is disabled"),
				run.printed);
		assertTrue(run.says("ERROR: Resource RES_SCHEDULER must be a STANDARD resource"), run.printed);
	}

	@Test
	void eventErrors() throws Exception {
		// E1's mask 0x3 has two bits set, E2 and E3 both use 0x2, and E4 with 0x8 is referenced by
		// no task.
		PluginRun run = PluginRun.generate(os("",
				lst("OsTask", task("T1", 1, r("OsTaskEventRef", "E1", "E2", "E3"))),
				lst("OsEvent", ctr("E1", v("OsEventMask", "0x3")), ctr("E2", v("OsEventMask", "0x2")),
						ctr("E3", v("OsEventMask", "0x2")), ctr("E4", v("OsEventMask", "0x8")))));

		assertTrue(run.says("ERROR: Event E1: the event mask has more than one bit set"), run.printed);
		// The test accepts the overlap reported on either event of the pair.
		assertTrue(run.says("ERROR: Event E3: its mask overlaps the mask of event E2")
				|| run.says("ERROR: Event E2: its mask overlaps the mask of event E3"), run.printed);
		assertTrue(run.says("WARNING: Event E4 is not used by any task"), run.printed);
	}

	@Test
	void linkedResourcesHaveTheCeilingOfTheirTarget() throws Exception {
		// R3 links to R1 through R2; R4 links to R1 and is asked for its priority once per priority level and
		// non-preemptive task
		StringBuilder nonPreemptive = new StringBuilder();
		// N3 to N20 add 18 non-preemptive tasks, one for each priority from 3 to 20 inclusive.
		for (int prio = 3; prio <= 20; prio++)
			nonPreemptive.append(ctr("N" + prio, v("OsTaskPriority", "" + prio), v("OsTaskActivation", "1"),
					v("OsTaskSchedule", "NON"), v("OsTaskStackSize", "512")));
		// R4 is used only by T1, at priority 1, yet it must show the same 20 as R1. It inherits
		// the ceiling of its target R1, which T2 reaches through R3 and R2. That expected 20 is
		// below T2's configured priority of 30.
		PluginRun run = PluginRun.generate(os("", lst("OsTask", task("T1", 1, r("OsTaskResourceRef", "R1", "R4")),
				task("T2", 30, r("OsTaskResourceRef", "R3")), nonPreemptive.toString()),
				lst("OsResource", resource("R1", "STANDARD"), resource("R2", "LINKED", r("OsResourceLinkedResourceRef", "R1")),
						resource("R3", "LINKED", r("OsResourceLinkedResourceRef", "R2")),
						resource("R4", "LINKED", r("OsResourceLinkedResourceRef", "R1")))));

		String config = run.file("include/Os_config.h");
		// [^)]* keeps the match inside the entry that follows the R1 comment, up to its first
		// closing parenthesis.
		assertTrue(config.matches("(?s).*/\\* R1 \\*/[^)]*\\s20,\\s+/\\* Priority.*"), config);
		assertTrue(config.matches("(?s).*/\\* R4 \\*/[^)]*\\s20,\\s+/\\* Priority.*"), config);
	}

	@Test
	void cyclicLinkedResourcesAreReported() throws Exception {
		// R1 and R2 link to each other, and R3, used by T1 and ISR I1, links into that cycle. Both
		// members of the cycle are reported as linking to themselves.
		PluginRun run = PluginRun.generate(os("", lst("OsTask", task("T1", 1, r("OsTaskResourceRef", "R1", "R3"))),
				lst("OsIsr", ctr("I1", v("OsIsrCategory", "CATEGORY_2"), v("OsIsrPriority", "3"), v("OsIsrVector", "IRQ3"),
						v("OsIsrStackSize", "256"), r("OsIsrResourceRef", "R3"))),
				lst("OsResource", resource("R1", "LINKED", r("OsResourceLinkedResourceRef", "R2")),
						resource("R2", "LINKED", r("OsResourceLinkedResourceRef", "R1")),
						resource("R3", "LINKED", r("OsResourceLinkedResourceRef", "R1")))));

		assertTrue(run.says("ERROR: Resource R1 links to itself"), run.printed);
		assertTrue(run.says("ERROR: Resource R2 links to itself"), run.printed);

		// the microkernel's lock configuration of a resource that links to itself
		run = PluginRun.generate(PluginRun.write(Files.readString(Paths.get("examples/microkernel.xml")).replace(
				"<var name=\"OsResourceProperty\" value=\"STANDARD\"/>", "<var name=\"OsResourceProperty\" value=\"LINKED\"/>"
						+ "<ref name=\"OsResourceLinkedResourceRef\" value=\"Res_Data\"/>")), "WINDOWS", "generate");
		// The replacement turns every STANDARD resource of the example into one linked to
		// Res_Data, including Res_Data itself, so Res_Data ends up linking to itself.
		assertTrue(run.says("ERROR: Resource Res_Data links to itself"), run.printed);
	}
}
