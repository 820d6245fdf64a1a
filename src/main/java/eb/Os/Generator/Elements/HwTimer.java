/*
 * Models one hardware timer of the OS configuration. The constructor reads the timer's interrupt
 * vector, driver include file, driver table, driver number, channel and wrap value from the
 * architecture's configuration database. If the timer is missing there, it reports a message and
 * keeps the defaults. getConfigStruct turns these values into a struct of initializer values,
 * adding the per-core last-value slot and delta limits derived from the wrap value. getCounter
 * looks through the generator's counters for the one attached to this timer, and getTimerInterrupt
 * guards access to the timer's interrupt.
 */
package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

public class HwTimer extends AbstractOsElement {

	/**
	 * HwTimerList reports an EXECUTION timer that would share an interrupt when timer interrupts
	 * are common; COUNTER timers are the only ones getCounter searches for.
	 */
	public enum HwTimerType { COUNTER, EXECUTION };

	@Override
	public String getGenId() throws NotInitializedException {
		// Builds an identity string by appending each configured parameter to the base id; null
		// fields appear as the text "null", and the timer interrupt is not part of it.
		StringBuilder b = new StringBuilder();

		b.append(super.getGenId());
		b.append(m_intVector);
		b.append(m_intPriority);
		b.append(m_includeFile);
		b.append(m_driverTable);
		b.append(m_drvNumber);
		b.append(m_drvChannel);
		b.append(m_hwWrapValue);
		b.append(m_expiryFunction);
		b.append(m_timerType);
		return b.toString();
	}

	protected String m_intVector = null;
	protected int m_intPriority = 0;
	protected String m_includeFile = null;
	protected String m_driverTable = null;
	protected int m_drvNumber = 0;
	protected int	m_drvChannel = 0;
	protected long	m_hwWrapValue = 0;
	protected Interrupt m_timerInterrupt = null;
	protected String m_expiryFunction = null;

	private HwTimerType m_timerType = null;

	public static final String	SECTION_NAME = "Hardware Timers";

	public HwTimer(MessageRouter messages, IArchProperties archProperties, String name, Application owningApp, HwTimerType type, int priority, String expiryFunction) throws CtxtException {
		super(messages, archProperties, name, owningApp);

		m_timerType = type;
		m_intPriority = priority;
		m_expiryFunction = expiryFunction;
		// When the database has no entry for this name, only a message is queued, and every
		// database-derived field keeps its default of null or 0.
		if (!m_archProperties.confDBhasTimer(getName())) {
			messages.addMessage(OsGeneratorOperationStatus.COUNTER_TIMER_NOT_PRESENT(this.getName(), this.getName(), m_archProperties.getConfDBCpu()));
		} else {
			// timer parameters from the configuration database, addressed by column index
			m_intVector = m_archProperties.getConfDBTimerParameter(this.getName(), IArchProperties.CONFDB_TIMER_INTERRUPT);
			m_includeFile = m_archProperties.getConfDBTimerParameter(this.getName(), IArchProperties.CONFDB_TIMER_DRV_FILE);
			m_driverTable = m_archProperties.getConfDBTimerParameter(this.getName(), IArchProperties.CONFDB_TIMER_DRIVER);
			m_drvNumber = m_archProperties.getConfDBTimerParameterInt(this.getName(), IArchProperties.CONFDB_TIMER_DRV_NUMBER);
			m_drvChannel = m_archProperties.getConfDBTimerParameterInt(this.getName(), IArchProperties.CONFDB_TIMER_DRV_CHANNEL);
			m_hwWrapValue = m_archProperties.getConfDBTimerParameterLong(this.getName(), IArchProperties.CONFDB_TIMER_MAX);
		}
	}

	@Override
	public boolean link(OsGenerator generator ) {
		return super.link(generator);
	}

	@Override
	public boolean setup(OsGenerator generator) {
		return super.setup(generator);
	}

	@Override
	public OutputCollector generate(OsGenerator generator) {
		OutputCollector hwTimer = new OutputCollector();

		// Only names the section; this element adds no output of its own here.
		hwTimer.setCurrentSection(SECTION_NAME);

		return hwTimer;
	}

	@Override
	public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException{
		StructData config = new StructData(getName());

		config.add("&"+this.getDriverTable(), "Driver table");
		// The core id and the timer's index among that core's timers select its last-value slot,
		// e.g. core 1 and local index 2 give &OS_hwtLastValue_core1[2].
		int coreId = getOwningApplication().getCoreAssignment();
		int localId = generator.getHwTimersOnCore(coreId).getId(this);
		config.add("&OS_hwtLastValue_core"+coreId+"["+localId+"]");
		// The default delta is half the wrap value, rounded up by the +1, and the max delta is 1.5
		// times that, multiplying before dividing; e.g. wrap 65535 gives defDelta 32768 and
		// maxDelta 49152.
		long defDelta = (this.getWrapValue()+1)/2;
		long maxDelta = defDelta * 3/2;
		config.add(Long.toString(maxDelta)+"U", "Max delta");
		config.add(Long.toString(defDelta)+"U", "Default delta if max exceeded");
		config.add(Long.toString(this.getWrapValue())+"U", "Wrap mask");
		config.add(Integer.toString(this.getDrvNumber())+"U", "Driver number");
		config.add(Integer.toString(this.getDrvChannel())+"U", "Driver channel");

		Application owningApp = getOwningApplication();
		config.add(Integer.toString(owningApp.getCoreAssignment())+"U", "core");

		return config;
	}

	
	@Override
	public String getElementTypeName() {
		return "Hardware Timer";
	}

	public long getWrapValue()	{ return m_hwWrapValue; }
	protected String getIncludeFile()	{ return m_includeFile; }
	protected int getDrvNumber()	{ return m_drvNumber; }
	protected int getDrvChannel()	{ return m_drvChannel; }
	protected String getDriverTable() 	{ return m_driverTable; }

	public HwTimerType getTimerType() 	{ return m_timerType; }

	/**
	 * Reads the ISR function name of the timer interrupt, so it throws NotInitializedException
	 * under the same condition as getTimerInterrupt.
	 */
	public String getExpiryFunction() throws NotInitializedException {
		return(getTimerInterrupt().getIsrFuncName());
	}

	public Interrupt getTimerInterrupt() throws NotInitializedException {
		// Throws while m_timerInterrupt is null; HwTimerList.link relies on this exception to skip
		// such timers.
		if(m_timerInterrupt == null)
		{
			throw new NotInitializedException();
		}
		return m_timerInterrupt;
	}

	public Counter getCounter(OsGenerator generator) throws NotInitializedException {
		Counter result = null;
		// Execution timers return null without searching, and a counter timer that no counter
		// references also yields null.
		if (m_timerType == HwTimerType.COUNTER) {
			for (Counter counter : generator.getCounters()) {
				// Matching is by object identity, and a second counter on the same timer aborts
				// with a CtxtException naming both counters.
				if (counter.getHwTimer() == this) {
					if (result == null) {
						result = counter;
					} else {
						throw new CtxtException("Hardware timer \""+getName()+"\" has multiple counters attached: \""+result.getName()+"\", \""+counter.getName()+"\".");
					}
				}
			}
		}
		return result;
	}

}
