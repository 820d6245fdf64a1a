package eb.Os.Generator.WINDOWS.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.HwTimer;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * Hardware timer for the Windows target. During linking it provides the interrupt that fires when
 * the timer expires, creating it if needed.
 */
public class HwTimerWINDOWS extends HwTimer {

	/**
	 * (Derived) Constructor.
	 * @param messages Message router for error/warning/info messages.
	 * @param archProperties The object giving access to all the architecture related properties
	 * @param name Name of the hardware timer.
	 * @param owningApp The application owning this object.
	 * @param type Timer type.
	 * @param priority The hardware timer priority.
	 * @param expiryFunction The expiry function of the hw timer. 
	 */
    public HwTimerWINDOWS(MessageRouter messages, IArchProperties archProperties, String name, Application owningApp,
			HwTimerType type, int priority, String expiryFunction) throws CtxtException {
    	
		super(messages, archProperties, name, owningApp, type, priority, expiryFunction);
	}

	@Override
	public boolean link(OsGenerator generator) {
		// The base result is kept. A NotInitializedException only forces false, and any messages
		// already routed stay in place.
		boolean retVal = super.link(generator);
		try {
			// Without a vector, no interrupt is looked up or created, and m_timerInterrupt is left
			// as it was.
			if (m_intVector != null) {
				Interrupt timerInterrupt = generator.getAllInterrupts().getByVector(m_intVector);
				if (timerInterrupt != null) {
					// An interrupt already on the vector is reported but still reused as the timer
					// interrupt, so linking goes on.
					m_messages.addMessage(OsGeneratorOperationStatus.HWTIMER_VECTOR_IN_USE(getName(), m_intVector));
					m_timerInterrupt = timerInterrupt;
				}
				else {
					Interrupt.InterruptType timerIntType = null;
					String intName = null;
					if (getTimerType() == HwTimerType.EXECUTION) {
						timerIntType = Interrupt.InterruptType.KERNEL;
						intName = "OS_Execution_";
					} else {
						timerIntType = Interrupt.InterruptType.CAT2;
						intName	= "Os_Counter_";
					}
					// The name is the prefix plus the timer name. For example, a counter timer
					// "T0" gets the interrupt "Os_Counter_T0".
					intName += getName();
					m_timerInterrupt = new InterruptWINDOWS(m_messages, m_archProperties, getOwningApplication(),
							intName, m_intVector, timerIntType, m_intPriority, m_archProperties.getCounterStackSize(), m_expiryFunction, m_archProperties.isTimerIntEnabledOnStartup(generator), true);
					// The interrupt is added to the global list so that getConfigStruct can
					// resolve its ISR id.
					generator.getAllInterrupts().add(m_timerInterrupt);
				}
			}
		} catch (NotInitializedException e) {
			retVal = false;
		}
		return retVal;
	}

	@Override
	public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
		StructData generalConfig = super.getConfigStruct(generator);
		StructData archConfig = new StructData();
		archConfig.setBraceStrings("OS_ARCHHWT_INIT(", ")");
		
		// ISR id 
		int isrId = generator.getAllInterrupts().getId(m_timerInterrupt);
		archConfig.add(Integer.toString(isrId), "ISR ID to trigger when expires");
		
		// Name
		archConfig.add("\"" + getName() + "\"", "Name of timer");
		generalConfig.add(archConfig);
		return generalConfig;
	}
}
