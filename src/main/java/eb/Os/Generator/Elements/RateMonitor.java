package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

public class RateMonitor extends AbstractOsElement
{
	public static final String SECTION_NAME = "Rate Monitor";
	
	/**
	 * Attribute: \@timeframe  <br>
	 * Length of rate monitoring time window, in nanoseconds.
	 */
	private long m_timeFrame = 0;

	/**
	 * Attribute: \@countLimit  <br>
	 * Maximum number of runnable calls during the rate monitoring time window
	 */
	private int m_countLimit = 0;

	/**
	 * Reference: \@usingRunnable  <br>
	 * Reference to the runnable for which this rate monitor is launched
	 */
	private AbstractOsRunnableElement m_usingRunnable = null;
	
	/**
	 * The id also changes whenever the time frame or count limit changes, so monitors that differ
	 * only in these values get different ids.
	 */
	@Override
	public String getGenId() throws NotInitializedException {
		StringBuilder b = new StringBuilder();
		b.append(super.getGenId());
		b.append(m_timeFrame);
		b.append(m_countLimit);
		return b.toString();
	}

	public RateMonitor(MessageRouter messages, IArchProperties archProperties, String name, Application owningApp, AbstractOsRunnableElement element, long timeFrame, int countLimit ) throws CtxtException
	{
		super(messages, archProperties, name, owningApp);

		m_usingRunnable = element;
		m_timeFrame = timeFrame;
		m_countLimit = countLimit;
	}

	@Override
	public boolean setup(OsGenerator generator)
	{
		boolean retVal = super.setup(generator);
		
		// A missing timestamp configuration is only reported; the result of setup stays that of
		// the base class.
		if (!generator.getOsConfig().hasTimestamps())
		{
			m_messages.addMessage(OsGeneratorOperationStatus.TASKISR_RATEMON_NO_TIMESTAMP(getUsingRunnable().getElementTypeName(), getUsingRunnable().getName()));
		}
		
		return retVal;
	}
	
	/**
	 * This element adds no output of its own; its configuration entry is built by getConfigStruct.
	 */
	@Override
	public OutputCollector generate(OsGenerator generator) throws NotInitializedException 
	{
		return new OutputCollector();
	}

	@Override
	public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException
	{
		StructData config = new StructData(getName());

		int coreId = getOwningApplication().getCoreAssignment();
		RateMonitorList corelocalRateMonitors = generator.getRateMonitorsOnCore(coreId);		
		int localId = corelocalRateMonitors.getId(this);	
		
		// first timer slot of this monitor: sum of the count limits of all preceding monitors on the core
		int rateMonEntry = 0;
		// E.g. preceding monitors with count limits 3 and 2 put this monitor's first timer slot at
		// index 5.
		for (int i = 0; i < localId; i++)
		{
			rateMonEntry += corelocalRateMonitors.get(i).getCountLimit();
		}
		String timerArrayName = "&OS_rateTimer";
		// With more than one used core each core has its own timer array, named with a _core
		// suffix.
		if (generator.getNumUsedCores() != 1)
		{
			timerArrayName += "_core" + coreId;
		}
		config.add(timerArrayName + "[" + rateMonEntry + "]", "Rate monitor timer");
		// The time frame stays in nanoseconds here; the emitted macro converts it to ticks.
		config.add("OS_TimestampNsToTicks(" + getTimeFrame() + ")", "Time frame");
		config.add(Integer.toString(getCountLimit()), "Count limit");

		return config;
	}
	
	@Override
	public String getElementTypeName() {
		return SECTION_NAME;
	}
	
	/**
	 * Get attribute m_timeFrame
	 * Length of rate monitoring time window, in nanoseconds. 
	 * 
	 */
	public long getTimeFrame()
	{
		return m_timeFrame;
	}

	/**
	 * Get attribute m_countLimit
	 * Maximum number of runnable calls during the rate monitoring time window 
	 * 
	 */
	public int getCountLimit()
	{
		return m_countLimit;
	}

	/**
	 * Get reference m_usingRunnable
	 * 
	 */	
	public AbstractOsRunnableElement getUsingRunnable()
	{
		return m_usingRunnable;
	}

	static public String getNULLRateMonitorName()
	{
		return "OS_NULLRATEMONITOR";
	}
}
