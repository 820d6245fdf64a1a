/*
 * Extends counter pre-linking with the timer objects a counter needs on this architecture. For a
 * hardware counter with a timer name, the name must not already be in the generator's timer table:
 * if it is, an error is reported; otherwise a counter-type hardware timer is created for the
 * owning core's system application and registered. For a software counter with a hardware
 * incrementer and vector, the vector must be free in the generator's interrupt list; if so, a
 * category-2 interrupt named after the counter is created and registered. Each method returns
 * false as soon as the base check or its own check fails.
 */
package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.Counter;
import eb.Os.Generator.Elements.HwTimer;
import eb.Os.Generator.Elements.HwTimer.HwTimerType;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.OsGenerator;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * Counter whose construction is left entirely to Counter; only the two pre-link stages are
 * overridden.
 */
public class CounterNEWARCH extends Counter {

    // constructor for deserialization from configuration
    public CounterNEWARCH(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        super(context, messages, archProperties);
    }

    // constructor for temporary counter objects
    public CounterNEWARCH(
        MessageRouter messages,
        String name,
        IArchProperties archProperties,
        Application owningApp,
        CounterType counterType,
        String timerStr ) {

          // This constructor takes name before archProperties, but the base constructor expects
          // archProperties first, so the order is swapped here.
          super( messages,
                 archProperties,
                 name,
                 owningApp,
                 counterType,
                 timerStr
          );
    }

    /**
     * Resolves hardware counter's timer reference and creates necessary counter
     * timer interrupt setup.
     *
     * @param generator
     *          the reference to the generator class
     *
     * @return true on success, false if something went wrong
     */
    @Override
    protected boolean preLinkHardwareCounter(OsGenerator generator) {
        // The base check runs first and gates all work below, so a counter that already failed
        // gets no timer.
        boolean succeeded = super.preLinkHardwareCounter(generator);

        // Without a timer name the arch step is skipped and the base result is returned.
        if (succeeded && null != m_hwTimerStr) {
          HwTimer timer = generator.getHwTimers().get(m_hwTimerStr);

          // Finding an entry means the timer is already registered, so no second one is created
          // and pre-linking fails.
          if (timer != null) {
              Counter user = generator.getCounters().getByTimer(m_hwTimerStr);
              // With a counter using the timer, the message names that counter and the timer;
              // without one, this counter's OsCounterTimer parameter is reported invalid, e.g.
              // "<type> C1/OsCounterTimer" with the timer name.
              m_messages.addMessage(user != null ? OsGeneratorOperationStatus.COUNTER_HWTIMER_IN_USE( // error
                      user.getName(),
                      m_hwTimerStr)
                      : OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                              getElementTypeName() + " " + getName() + "/OsCounterTimer", m_hwTimerStr));
              succeeded = false;
          }
          else { // no failure; create timer interrupt object
              // The owning application's core selects the system application that owns the new
              // timer.
              Application app = resolveOwningApplicationForPreLinkStages(generator);
              m_hwTimer = new HwTimerNEWARCH(m_messages,
                                                    m_archProperties,
                                                    m_hwTimerStr,
                                                    generator.getSystemApp(app.getCoreAssignment()),
                                                    HwTimerType.COUNTER,
                                                    m_hwTimerLevel,
                                                    m_timerExpFunc);
              // Registering the timer makes it visible to later lookups, so another counter naming
              // the same timer fails the check above.
              generator.getHwTimers().add(m_hwTimer);
          }
        }
        return succeeded;
    }

    /**
     * Checks if the interrupt for the software incrementer is not used by another counter on the same core.
     *
     * @param generator
     *          the reference to the generator class
     *
     * @return true on success, false if something went wrong
     */
    @Override
    protected boolean preLinkSoftwareCounter(OsGenerator generator) {
        boolean succeeded = super.preLinkSoftwareCounter(generator);

        // Only counters with both a hardware incrementer and its vector get an interrupt;
        // otherwise the base result is returned.
        if (succeeded && null != getHwIncrementer() && null != m_hwIncrementerIntVector) {
          Interrupt hwIncrementerInterrupt = generator.getAllInterrupts().getByVector(m_hwIncrementerIntVector);

          if (hwIncrementerInterrupt != null) {
              // An occupied vector is reported with the counter name and vector, and no interrupt
              // is created.
              m_messages.addMessage(OsGeneratorOperationStatus.HWTIMER_VECTOR_IN_USE(getName(), m_hwIncrementerIntVector));
              succeeded = false;
          }
          else { // no failure; create timer interrupt object
              Application app = resolveOwningApplicationForPreLinkStages(generator);

              // The interrupt is named OS_Counter_ plus the counter name, e.g. OS_Counter_C1, runs
              // at the incrementer level with the counter stack size from the arch properties, and
              // calls the counter's expiry function.
              m_hwIncrementerInt = new InterruptNEWARCH(m_messages,
                                                        m_archProperties,
                                                        generator.getSystemApp(app.getCoreAssignment()),
                                                        "OS_Counter_" + getName(),
                                                        m_hwIncrementerIntVector,
                                                        InterruptType.CAT2,
                                                        m_hwIncrementerLevel,
                                                        m_archProperties.getCounterStackSize(),
                                                        m_timerExpFunc,
                                                        m_archProperties.isTimerIntEnabledOnStartup(generator));
              // Adding it claims the vector, so a second counter with the same vector fails the
              // lookup above.
              generator.getAllInterrupts().add(m_hwIncrementerInt);
          }
        }

        return succeeded;
    }

} // class
