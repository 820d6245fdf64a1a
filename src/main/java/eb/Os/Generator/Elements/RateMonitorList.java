/*
 * Collects the rate monitors and emits their configuration macros: a global count, a count for
 * each core, and for each core a timer total, identifiers and a config struct. When only one core
 * is used it also emits unsuffixed aliases that point at the init core's macros. A core's timer
 * total is the sum of the count limits of the monitors on that core, which matches the timer slot
 * offsets each monitor works out for itself in its own config struct. get(runnable) finds a
 * monitor by the identity of its runnable.
 */
package eb.Os.Generator.Elements;

import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.OutputCollector;

public class RateMonitorList extends AbstractOsElementList<RateMonitor> {
	public RateMonitorList(MessageRouter messages, IArchProperties archProperties) {
		super(messages, archProperties);
	}

	
	@Override
	public boolean setup(OsGenerator generator) {
		return super.setup(generator);
	}
	
	@Override
	public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
		OutputCollector rateMons = new OutputCollector();
		rateMons.setCurrentSection(RateMonitor.SECTION_NAME);
		rateMons.add(generator.genConfigFiles, new Macro("OS_NRATEMONS", Integer.toString(m_osElements.size())));
		// Runs over every core id below getEndOfCoreIds, so a core with no monitors still gets a
		// macro, with the value 0.
		for (int coreId = 0; coreId != generator.getEndOfCoreIds(); coreId++)
		{
			int count = getRateMonitorsOnCore(coreId).size();			
			rateMons.add(generator.genConfigFiles, new Macro("OS_NRATEMONS" + "_CORE" + coreId, Integer.toString(count)));
		}
		rateMons.add(super.generate(generator));
		
		if (m_osElements.size() > 0)
		{
			for (int coreId = 0; coreId != generator.getEndOfCoreIds(); coreId++)
			{
				RateMonitorList coreLocalList = getRateMonitorsOnCore(coreId);
				
				// Each call of a monitor takes one timer slot, so slots add up over the core.
				// Example: limits 3 and 2 on one core give OS_NRATETIMERS_COREn = 5, and the
				// second monitor's first slot is index 3.
				int rateTimers = 0;
				for (RateMonitor rMon : coreLocalList)
				{
					rateTimers += rMon.getCountLimit();
				}
			
				rateMons.add(generator.genConfigFiles, new Macro("OS_NRATETIMERS" + "_CORE" + coreId, Integer.toString(rateTimers)));			
				rateMons.add(genIdentifiers(coreLocalList, RateMonitor.SECTION_NAME, true, generator));
				rateMons.add(genConfigStruct(coreLocalList, "OS_RATEMONCONFIG" + "_CORE" + coreId, RateMonitor.SECTION_NAME, generator));
			}
		}
		// With a single used core, code can use OS_NRATETIMERS and OS_RATEMONCONFIG without a core
		// suffix, because they are defined as the init core's suffixed names.
		if (generator.getNumUsedCores() == 1)
		{
			int initcoreid = generator.getOsConfig().getInitCoreId();
			rateMons.add(generator.genConfigFiles, new Macro("OS_NRATETIMERS", "OS_NRATETIMERS" + "_CORE" + initcoreid));			
			rateMons.add(generator.genConfigFiles, new Macro("OS_RATEMONCONFIG", "OS_RATEMONCONFIG" + "_CORE" + initcoreid));
		}
		return rateMons;
	}

	/**
	 * Get the rate monitor attached to a runnable
	 * @param element runnable
	 * @return attached rate monitor, null if none found
	 */
	public RateMonitor get(AbstractOsRunnableElement element)
	{
		RateMonitor foundMon = null;
		for (RateMonitor rMon : m_osElements)
		{
			// Compares references rather than calling equals, and the first match wins.
			if (rMon.getUsingRunnable() == element)
			{
				foundMon = rMon;
				break;
			}
		}
	
		return foundMon;
	}
	
	public RateMonitorList getRateMonitorsOnCore(int coreId) throws NotInitializedException
	{
		// The cast relies on getElementsOnCore returning a RateMonitorList for this list type.
		return (RateMonitorList)getElementsOnCore(coreId);
	}
}
