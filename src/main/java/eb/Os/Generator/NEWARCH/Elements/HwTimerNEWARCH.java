package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.HwTimer;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.OsGenerator;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * Implementation of the hardware timer definition.
 */
public class HwTimerNEWARCH extends HwTimer {

    /**
     * Initializes a temporary process pointer for this timer.
     *
     * @param messages
     *          reference to the message router
     * @param name
     *          name of the timer
     * @param owningApp
     *          object pointer of the owning application
     * @param type
     *          timer type
     * @param priority
     *          priority of the timer's interrupt
     * @param expiryFunction
     *          name of the function to be called when the timer expires
     */
    public HwTimerNEWARCH( MessageRouter messages,
                                 IArchProperties archProperties,
                                 String name,
                                 Application owningApp,
                                 HwTimerType type,
                                 int priority,
                                 String expiryFunction )
    throws CtxtException
    {
        super(messages, archProperties, name, owningApp, type, priority, expiryFunction);
    }

    /**
     * Resolves hardware timer's int vector reference with definition in interrupt list.
     *
     * @param generator
     *          the reference to the generator class
     *
     * @return true on success, false if something went wrong
     */
    @Override
    public boolean link(OsGenerator generator) {
        // The generic link result is kept. Only a NotInitializedException below turns it into
        // false.
        boolean retVal = super.link(generator);

        try {
            // A timer without an interrupt vector gets no interrupt object.
            if (m_intVector != null) {
                Interrupt timerInterrupt = generator.getInterrupts().getByVector(m_intVector);

                // A vector already present in the interrupt list is reported. That existing
                // interrupt then becomes this timer's interrupt, and no second one is created.
                if (timerInterrupt != null)
                {
                    m_messages.addMessage(OsGeneratorOperationStatus.HWTIMER_VECTOR_IN_USE(getName(), m_intVector));
                    m_timerInterrupt = timerInterrupt;
                }
                else {
                    InterruptType timerIntType = null;
                    String intName = null;

                    // Execution timers get a kernel interrupt named "OS_Execution_" plus the timer
                    // name. All other timer types get a category 2 interrupt named "Os_Counter_"
                    // plus the timer name.
                    if (getTimerType() == HwTimerType.EXECUTION) {
                        timerIntType = InterruptType.KERNEL;
                        intName = "OS_Execution_";
                    } else {
                        timerIntType = InterruptType.CAT2;
                        intName = "Os_Counter_";
                    }
                    intName += getName();

                    m_timerInterrupt = new InterruptNEWARCH(m_messages,
                                                            m_archProperties,
                                                            this.getOwningApplication(),
                                                            intName,
                                                            m_intVector,
                                                            timerIntType,
                                                            m_intPriority,
                                                            m_archProperties.getCounterStackSize(),
                                                            m_expiryFunction,
                                                            m_archProperties.isTimerIntEnabledOnStartup(generator));
                    // Registering the interrupt makes its vector count as used for timers and
                    // counters linked afterwards.
                    generator.getInterrupts().add(m_timerInterrupt);
                }
            }
        } catch (NotInitializedException e) {
            // An uninitialized value read while building the interrupt fails the link instead of
            // propagating the exception.
            retVal = false;
        }

        return retVal;

    } // link()

} // class
