package eb.Os.Generator.WINDOWS.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.Counter;
import eb.Os.Generator.Elements.HwTimer;
import eb.Os.Generator.OsGenerator;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * Counter for the Windows target. When a hardware timer name is configured, pre-linking creates
 * the matching timer and registers it with the generator.
 */
public class CounterWINDOWS extends Counter {
  /**
   * (Derived) Constructor.
   * @param context The current context under which the object is built, if available.
   * @param messages List of messages to append constructor issues to.
   * @param archProperties Object for accessing the architecture properties.
   */
  public CounterWINDOWS(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
    super(context, messages, archProperties);
  }

  /**
   * (Derived) Constructor.
   * @param messages Message router for error/warning/info messages.
   * @param name Name of the element.
   * @param archProperties The object giving access to all the architecture related properties
   * @param app Application this counter is assigned to.
   * @param counterType Counter type (Software or Hardware)
   * @param hwTimerString Name of the HW timer tag.
   */
  public CounterWINDOWS(MessageRouter messages, String name, IArchProperties archProperties, Application app,
      CounterType counterType, String hwTimerString) {
    super(messages, archProperties, name, app, counterType, hwTimerString);
  }

  @Override
  protected boolean preLinkHardwareCounter(OsGenerator generator) {
    boolean succeeded = super.preLinkHardwareCounter(generator);
    // This step is skipped when the base pre-link failed or no timer name is set. In that case the
    // base result is returned unchanged.
    if (succeeded && (m_hwTimerStr != null)) {
      // Raise an error when the same hardware timer is used by several
      // counters or by a hardware timer and this counter.
      if (generator.getHwTimers().get(m_hwTimerStr) != null) {
        // If another counter owns the timer, the message names that counter. Otherwise the timer
        // is claimed by something else, and the counter's OsCounterTimer parameter is reported as
        // invalid.
        Counter user = generator.getCounters().getByTimer(m_hwTimerStr);
        m_messages.addMessage(user != null ? OsGeneratorOperationStatus.COUNTER_HWTIMER_IN_USE(user.getName(), m_hwTimerStr)
            : OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                getElementTypeName() + " " + getName() + "/OsCounterTimer", m_hwTimerStr));
        succeeded = false;
      }
      else {
        // The hardware timer is owned by the system application of the core
        // the application owning this counter is assigned to.
        Application owningApp = resolveOwningApplicationForPreLinkStages(generator);
        m_hwTimer = new HwTimerWINDOWS(m_messages, m_archProperties, m_hwTimerStr,
            generator.getSystemApp(owningApp.getCoreAssignment()), HwTimer.HwTimerType.COUNTER, 
            m_hwTimerLevel, m_timerExpFunc);
        // Registering the timer here is what makes a later counter with the same timer name fail
        // the check above. The counter that is pre-linked second is the one that reports the
        // error.
        generator.getHwTimers().add(m_hwTimer);
      }
    }
    return succeeded;
  }	
}
