/*
 * Holds all hardware timers and produces their shared configuration output. link runs the base
 * linking and then, only when the architecture reports common timer interrupts, groups timers by
 * interrupt into m_hwTimersWithCommonIsrs, reporting execution timers that would share one.
 * getHwTimersWithCommonIsr exposes that map, which is empty until link has run. generate emits
 * timer-count macros, the configuration struct, one driver include per distinct include file and
 * the microkernel timer property macro.
 */
package eb.Os.Generator.Elements;

import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.Generator.Version;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class HwTimerList extends AbstractOsElementList<HwTimer> {

	/**
	 * Maps each interrupt to the timers using it; it is filled only by link, and an execution
	 * timer appears here only as the first timer of its interrupt.
	 */
	protected Map<Interrupt, Collection<HwTimer>> m_hwTimersWithCommonIsrs = new HashMap<Interrupt, Collection<HwTimer>>();

	public HwTimerList(MessageRouter messages, IArchProperties archProperties){
		super(messages, archProperties);
	}

	 //* @brief The function to get the list of hwTimers on a core
	 public HwTimerList getHwTimersOnCore(int coreId) throws NotInitializedException {
		 // The cast needs getElementsOnCore to produce a HwTimerList; any other list type raises a
		 // ClassCastException.
		 return (HwTimerList) getElementsOnCore(coreId);
	 }

	 @Override
	 public boolean link(OsGenerator generator) {
		 boolean ret = super.link(generator);

		 // group timers by their interrupt; an execution timer must not share its interrupt
		 if (m_archProperties.isTimerInterruptCommon()) {
			 for (HwTimer hwTimer : m_osElements) {
				 try {
					 // A timer without an assigned interrupt throws here, and the catch below
					 // skips it silently, leaving it out of the map.
					 Interrupt timerInterrupt = hwTimer.getTimerInterrupt();

					 if (!(m_hwTimersWithCommonIsrs.containsKey(timerInterrupt))) {
						 Collection<HwTimer> hwTimersCollection = new ArrayList<HwTimer>();
						 hwTimersCollection.add(hwTimer);
						 m_hwTimersWithCommonIsrs.put(timerInterrupt, hwTimersCollection);
					 } else {
						 Collection<HwTimer> hwTimersCollection = m_hwTimersWithCommonIsrs.get(timerInterrupt);
						 // the interrupt is shared, so none of the timers already using it may be an execution timer ...
						 for (Iterator<HwTimer> iterator = hwTimersCollection.iterator(); iterator.hasNext();) {
							 HwTimer hwTimerCheck = iterator.next();
							 if (hwTimerCheck.getTimerType() == HwTimer.HwTimerType.EXECUTION) {
								 m_messages.addMessage(OsGeneratorOperationStatus.OS_EXECUTION_TIMER_INTERRUPTID_SHARED(timerInterrupt.getVector()));
							 }
						 }
						 // ... and the timer to be added mustn't be an execution timer either
						 if (hwTimer.getTimerType() == HwTimer.HwTimerType.EXECUTION) {
							 // A rejected execution timer is reported but not added, so the
							 // collection keeps only the timers accepted so far.
							 m_messages.addMessage(OsGeneratorOperationStatus.OS_EXECUTION_TIMER_INTERRUPTID_SHARED(timerInterrupt.getVector()));
						 } else {
							 m_hwTimersWithCommonIsrs.get(timerInterrupt).add(hwTimer);
						 }
					 }
				 } catch (Exception e) {
					 continue;
				 }
			 }
		 }

		 return ret;
	 }

	 @Override
	 public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
		 OutputCollector timers = new OutputCollector();
		 timers.setCurrentSection(HwTimer.SECTION_NAME);

		 // Emits a total count plus one count per used core; e.g. three timers split two and one
		 // over cores 0 and 1 give OS_NHWTIMERS 3, OS_NHWTIMERS_CORE0 2 and OS_NHWTIMERS_CORE1 1.
		 timers.add(generator.genConfigFiles, new Macro("OS_NHWTIMERS",Integer.toString(m_osElements.size())));
		 for (int coreId : generator.getUsedCoreIds()) {
			 int count = getHwTimersOnCore(coreId).size();
			 timers.add(generator.genConfigFiles, new Macro("OS_NHWTIMERS_CORE"+coreId,Integer.toString(count)));
		 }
		 // MK_CFG_NTIMERS is always emitted as 0, independent of the timer count.
		 timers.add(generator.genMkConfigFile, new Macro("MK_CFG_NTIMERS", "0"));

		 // generate hardware timers
		 timers.add(super.generate(generator));

		 // Create output structs filled with hardware timer entries
		 if(m_osElements.size() > 0) { //suppress empty structs
			 timers.add(genConfigStruct(this, "OS_HWTIMER", HwTimer.SECTION_NAME, generator));
		 }
		 // Create includes for hwTimers
		 HashSet<String> drvIncludes = new HashSet<String>();
		 // The set drops include files shared by several timers, so each header is included once;
		 // the HashSet's iteration order decides the include order.
		 for (HwTimer timer : m_osElements) {
			 drvIncludes.add(timer.getIncludeFile());
		 }

		 for (String includeString : drvIncludes) {
			 FreeFormatText include = new FreeFormatText();
			 // Each include resolves to the target directory followed by the timer's include file
			 // name with a .h suffix.
			 include.setHeader(IDataCollector.PrintLocType.DECL, "#include <" + Version.getTarget() + "/" + includeString + ".h>");
			 timers.addToEnvelope(generator.genConfigFiles, include);
		 }


		 // generate dedicated property array for each HW timer object
		 // extract content of struct
		 StructData mkProps = generateMKQmOsObjectProperties(generator);
		 // Braces are dropped so that the struct's formatted lines become the bare body of the
		 // MK_CFG_TIMERPROPERTIES macro.
		 mkProps.setBraces(false);
		 timers.add(generator.genMkConfigFile, new Macro("MK_CFG_TIMERPROPERTIES", mkProps.getFormattedStructData().toArray(new String[0])));

		 return timers;
	 }

	 public Map<Interrupt, Collection<HwTimer>> getHwTimersWithCommonIsr(){
		 return this.m_hwTimersWithCommonIsrs;
	 }
}
