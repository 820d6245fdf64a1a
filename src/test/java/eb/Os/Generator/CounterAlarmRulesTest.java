/*
 * Tests check the generator's counter and alarm rules by building configurations with the
 * PluginRun builders and two local helpers, then asserting on printed messages or generated file
 * text. Hardware-timer ownership, counter types, alarm actions, unresolved references and
 * increment cycles are each exercised in their own runs. One test patches the shipped microkernel
 * example file, so it depends on examples/microkernel.xml being reachable from the working
 * directory.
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

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * The rules of counters and alarms.
 */
class CounterAlarmRulesTest {

	/**
	 * Every counter gets the same limits: maximum value 100, 1 tick per base and minimum cycle 1.
	 * A null timer leaves OsCounterTimer out entirely rather than writing an empty value.
	 */
	private static String counter(String name, String type, String timer) {
		return ctr(name, v("OsCounterType", type), v("OsCounterMaxAllowedValue", "100"), v("OsCounterTicksPerBase", "1"),
				v("OsCounterMinCycle", "1"), timer == null ? "" : v("OsCounterTimer", timer));
	}

	/**
	 * The action fragment is wrapped as the OsAlarmAction choice, and any extra fragments, such as
	 * an autostart container, follow it.
	 */
	private static String alarm(String name, String counter, String action, String... more) {
		return ctr(name, r("OsAlarmCounterRef", counter), chc("OsAlarmAction", action), String.join("", more));
	}

	@Test
	void hardwareCounterDrivesItsTimerAndAlarmsAct() throws Exception {
		// Hw is a hardware counter on WINDOWS_TIMER1 and Sw is software. A1 on Hw sets E1 for T1
		// and autostarts with alarm time 3 and cycle 7. A2 on Hw increments Sw.
		PluginRun run = PluginRun.generate(os("",
				lst("OsTask", task("T1", 1, r("OsTaskEventRef", "E1"))),
				lst("OsEvent", ctr("E1", v("OsEventMask", "1"))),
				lst("OsCounter", counter("Hw", "HARDWARE", "WINDOWS_TIMER1"), counter("Sw", "SOFTWARE", null)),
				lst("OsAlarm",
						alarm("A1", "Hw", ctr("OsAlarmSetEvent", r("OsAlarmSetEventRef", "E1"), r("OsAlarmSetEventTaskRef", "T1")),
								ctr("OsAlarmAutostart", v("OsAlarmAlarmTime", "3"), v("OsAlarmCycleTime", "7"))),
						alarm("A2", "Hw", ctr("OsAlarmIncrementCounter", r("OsAlarmIncrementCounterRef", "Sw"))))));

		assertFalse(run.context.hasErrors(), run.printed);
		String config = run.file("include/Os_config.h");
		// A hardware counter on a Windows timer brings both the timer driver symbol and its header
		// into the configuration header.
		assertTrue(config.contains("OS_WindowsTimerDriver"), config);
		assertTrue(config.contains("#include <WINDOWS/Os_timer_WINDOWS.h>"), config);
		// The alarm name appears in a comment after OS_ALARMCONFIG_INIT(. The lazy .*? then
		// accepts the action constant anywhere later in the file.
		assertTrue(config.matches("(?s).*OS_ALARMCONFIG_INIT\\(\\s+/\\* A1 \\*/.*?OS_ACTION_SETEVENT.*"), config);
		assertTrue(config.matches("(?s).*OS_ALARMCONFIG_INIT\\(\\s+/\\* A2 \\*/.*?OS_ACTION_INCREMENTCOUNTER.*"), config);
		// This requires A1 to be followed, in order, by the autostart values 3 and 7.
		assertTrue(config.matches("(?s).*A1,.*?3,.*?7.*"), config);
		// The timer name is accepted in either the ORTI file or the configuration header.
		assertTrue(run.file("orti/os.orti").contains("WINDOWS_TIMER1") || config.contains("WINDOWS_TIMER1"));
	}

	@Test
	void counterErrors() throws Exception {
		// C0 is driven by a GPT channel, not by a hardware timer of the database
		String gpt = counter("C0", "HARDWARE", null).replace("</ctr>", ctr("OsDriver", r("OsGptChannelRef", "Gpt0")) + "</ctr>");
		// C1 names a timer that does not exist, C2 and C3 both claim WINDOWS_TIMER0, and C4 has a
		// counter type outside the allowed values.
		PluginRun run = PluginRun.generate(os("",
				lst("OsCounter", gpt, counter("C1", "HARDWARE", "NO_TIMER"), counter("C2", "HARDWARE", "WINDOWS_TIMER0"),
						counter("C3", "HARDWARE", "WINDOWS_TIMER0"), counter("C4", "ANALOG", null))));

		assertTrue(run.says("ERROR: NO_TIMER: hardware timer \"NO_TIMER\" does not exist on derivative WIN32X86"), run.printed);
		// C3 is the second claimant, so the message names C2, the counter that took the timer
		// first.
		assertTrue(run.says("ERROR: Hardware timer WINDOWS_TIMER0 is already used by counter C2"), run.printed);
		assertTrue(run.says("ERROR: Parameter OsCounterType has an invalid value: \"ANALOG\""), run.printed);
	}

	@Test
	void softwareCountersOnlyGiveNoSystemCounter() throws Exception {
		PluginRun run = PluginRun.generate(os("", lst("OsCounter", counter("Sw", "SOFTWARE", null))));

		assertFalse(run.context.hasErrors(), run.printed);
		// Having only software counters is a warning, not an error, as the check above confirms.
		assertTrue(run.says("WARNING: No hardware counter is configured"), run.printed);
	}

	@Test
	void alarmsIncrementingEachOthersCountersAreACycle() throws Exception {
		// A1 on C1 increments C2, and A2 on C2 increments C1, so each tick would feed back into
		// the other counter.
		PluginRun run = PluginRun.generate(os("",
				lst("OsCounter", counter("C1", "SOFTWARE", null), counter("C2", "SOFTWARE", null)),
				lst("OsAlarm",
						alarm("A1", "C1", ctr("OsAlarmIncrementCounter", r("OsAlarmIncrementCounterRef", "C2"))),
						alarm("A2", "C2", ctr("OsAlarmIncrementCounter", r("OsAlarmIncrementCounterRef", "C1"))))));

		// The prefix covers whichever of A1 or A2 is reported for the cycle.
		assertTrue(run.says("ERROR: Alarm A"), run.printed);
		assertTrue(run.context.hasErrors());
	}

	@Test
	void alarmReferenceErrors() throws Exception {
		// Both the counter C9 and the task T9 are unresolved.
		PluginRun run = PluginRun.generate(os("",
				lst("OsCounter", counter("C1", "SOFTWARE", null)),
				lst("OsAlarm", alarm("A1", "C9", ctr("OsAlarmActivateTask", r("OsAlarmActivateTaskRef", "T9"))))));

		assertTrue(run.says("ERROR: Alarm A1: parameter OsAlarmCounterRef references \"C9\""), run.printed);

		// OsAlarmStartTask is not a valid action choice. The expected messages show that this also
		// makes linking fail.
		PluginRun action = PluginRun.generate(os("", lst("OsCounter", counter("C1", "SOFTWARE", null)),
				lst("OsAlarm", alarm("A2", "C1", ctr("OsAlarmStartTask")))));
		assertTrue(action.says("ERROR: Parameter OsAlarmAction has an invalid value: \"OsAlarmStartTask\""), action.printed);
		assertTrue(action.says("ERROR: The OS configuration could not be linked"), action.printed);
		// The same first run also reports the task reference, with the nested parameter path in
		// the message.
		assertTrue(run.says("ERROR: Alarm A1: parameter OsAlarmAction/OsAlarmActivateTaskRef references \"T9\""), run.printed);
	}

	@Test
	void timerTakenByAMicrokernelCounterOrAnotherCoreIsAnError() throws Exception {
		// two microkernel counters (each drives a simple schedule table) on one hardware timer
		String simple = v("OsScheduleTableIsSimple", "true") + v("OsScheduleTableDuration", "101") + v("OsTimeUnit", "TICKS");
		// The same simple-table parameters are reused for both tables: S1 is driven by the new
		// counter C2, and S2 by Counter_Sys from the example file.
		simple = ctr("S1", r("OsScheduleTableCounterRef", "C2"), simple)
				+ ctr("S2", r("OsScheduleTableCounterRef", "Counter_Sys"), simple);
		// The schedule tables and C2 on WINDOWS_TIMER0 are spliced in just before the example's
		// OsCounter list. The expected error reports WINDOWS_TIMER0 against Counter_Sys.
		PluginRun mk = PluginRun.generate(Files.readString(Paths.get("examples/microkernel.xml")).replace(
				"<lst name=\"OsCounter\">", lst("OsScheduleTable", simple) + "<lst name=\"OsCounter\">"
						+ counter("C2", "HARDWARE", "WINDOWS_TIMER0")));
		assertTrue(mk.says("ERROR: Parameter Counter Counter_Sys/OsCounterTimer has an invalid value: \"WINDOWS_TIMER0\""),
				mk.printed);

		// both cores name the same execution timer
		PluginRun run = PluginRun.generate(os(v("OsNumberOfCores", "2") + v("OsExecutionTimerPriority", "9")
				+ lst("OsCore", ctr("K0", v("OsCoreId", "0"), v("OsExecutionTimer", "WINDOWS_TIMER1")),
						ctr("K1", v("OsCoreId", "1"), v("OsExecutionTimer", "WINDOWS_TIMER1"))),
				lst("OsTask", task("T1", 1, v("OsTaskMeasureMaxRuntime", "true")))));
		// T1 measures its maximum runtime, so an execution timer is needed, and naming
		// WINDOWS_TIMER1 for both cores is rejected.
		assertTrue(run.says("ERROR: Parameter OsExecutionTimer has an invalid value: \"WINDOWS_TIMER1\""), run.printed);
	}
}
