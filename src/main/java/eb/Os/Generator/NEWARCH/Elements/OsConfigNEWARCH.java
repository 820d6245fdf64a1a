/*
 * Adds architecture-specific timer handling to the OS configuration's link stage. After the base
 * link, a hardware timestamp timer is resolved: the microkernel case throws, then a core execution
 * timer of the same name is looked for, and otherwise a counter-type timer is created on core 0's
 * system application unless a counter already uses that timer. Core configurations are made
 * through newCoreConfig as CoreConfigNEWARCH, whose link creates the core's execution timer when
 * tasks or interrupts use accounting. New timers go into the generator's timer table, where later
 * lookups by name find them.
 */
package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Counter;
import eb.Os.Generator.Elements.HwTimer;
import eb.Os.Generator.Elements.HwTimer.HwTimerType;
import eb.Os.Generator.Elements.OsConfig;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * Represents the configurable class of the OS. Implements creation stages and data container.
 */
public class OsConfigNEWARCH extends OsConfig {

    public OsConfigNEWARCH(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        super(context, messages, archProperties);
    }

    @Override
    public boolean link(OsGenerator generator) {
        // The base result is returned unchanged; the timestamp steps below never alter it, and the
        // microkernel case throws instead.
        boolean retVal = super.link(generator);

        // Resolve the hardware timestamp timer. A hardware timestamp timer is
        // rejected when the microkernel is enabled.
        if (m_timestampType == OsConfig.TimestampType.HWTIMER) {
            if (generator.isMicroKernel()) {
              // Thrown rather than reported, so link does not return normally when a hardware
              // timestamp timer is combined with the microkernel.
              throw new CtxtException("Microkernel is enabled, but the time stamp timer has not been set to internal (null).");
            }
            // Cleared before the search so the loop's null check starts fresh and stops at the
            // first match.
            m_timestampTimer = null;

            // find timestamp timer within all core configurations first
            for (int i = 0;
                     i != generator.getEndOfCoreIds() && m_timestampTimer == null;
                     i++)
            {
                // Core ids run from 0 up to but not including getEndOfCoreIds; the loop ends early
                // once a core's execution timer has the timestamp timer's name, and an end of 0
                // runs no iteration.
                OsConfig.CoreConfig coreCfg = getCoreConfig(i);

                // Core ids without a configuration are skipped.
                if (coreCfg != null)
                {
                    HwTimer executionTimer = coreCfg.getExecutionTimer();

                    if (null != executionTimer) {
                        String executionTimerStr = executionTimer.getName();
                        // m_timestampTimerStr is dereferenced here, so it must be set whenever the
                        // timestamp type is HWTIMER.
                        if (m_timestampTimerStr.equals(executionTimerStr)) {
                            m_timestampTimer = executionTimer;
                        }
                    }
                }
            }

            // create new counter timer if necessary
            if (null == m_timestampTimer && null == generator.getCounters().getByTimer(m_timestampTimerStr)) {
                // Reached only when no execution timer matched and no counter uses the timer; if a
                // counter does, m_timestampTimer stays null. Being counter-type, the timer later
                // gets a CAT2 interrupt named Os_Counter_ plus its name when HwTimerNEWARCH.link
                // finds a vector.
                m_timestampTimer = new HwTimerNEWARCH(m_messages,
                                                         m_archProperties,
                                                         m_timestampTimerStr,
                                                         generator.getSystemApp(0),
                                                         HwTimerType.COUNTER,
                                                         m_intLevelTimeStamp,
                                                         m_timestampTimerExpFunc);
                generator.getHwTimers().add(m_timestampTimer);
            }
        }

        return retVal;

    } // link()

    /**
     * setup and generate delegate unchanged; only link and core config creation differ here.
     */
    @Override
    public boolean setup(OsGenerator generator) {
        return super.setup(generator);
    }

    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
        return super.generate(generator);
    }

    @Override
    protected CoreConfig newCoreConfig(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        // Core configurations created through this hook are the arch subclass, so its link below
        // is the one that runs for them.
        return new CoreConfigNEWARCH(context, messages, archProperties);
    }

    /**
     * Holds the arch specific core definition.
     */
    class CoreConfigNEWARCH extends CoreConfig {

        /**
         * Constructs a deserialized config module object.
         *
         * @param context
         *              the context with node and configfile
         */
        public CoreConfigNEWARCH(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
            super(context, messages, archProperties);
        } // CoreConfigNEWARCH(DCtxt context)

        /**
         * Creates the execution timer of this core if accounting is used.
         *
         * @param generator
         *          the reference to the generator class
         *
         * @return true on success, false if something went wrong
         */
        @Override
        public boolean link(OsGenerator generator) {
            // Base link runs first and its result is returned as is; the execution timer step only
            // adds messages or objects.
            boolean retVal = super.link(generator);

            // An execution timer is set up only when a name is configured and at least one task or
            // interrupt uses accounting.
            if (m_executionTimerStr != null
                && (generator.getTasks()     .hasAccounting() ||
                    generator.getInterrupts().hasAccounting()  ) ) {

                // check for legal timer
                HwTimer timer = generator.getHwTimers().get(m_executionTimerStr);

                // A timer already registered under this name is reported, either as used by a
                // counter or as an invalid OsExecutionTimer value, and m_executionTimer is left as
                // it was.
                if (timer != null) {
                    Counter user = generator.getCounters().getByTimer(m_executionTimerStr);
                    m_messages.addMessage(user != null ? OsGeneratorOperationStatus.OS_EXECUTION_TIMER_USED(m_executionTimerStr,
                            user.getName()) : OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER("OsExecutionTimer", m_executionTimerStr));
                } else {
                    // Execution type makes HwTimerNEWARCH.link later give this timer a KERNEL
                    // interrupt named OS_Execution_ plus the timer name, owned by this core's
                    // system application.
                    m_executionTimer = new HwTimerNEWARCH(m_messages,
                                                             m_archProperties,
                                                             m_executionTimerStr,
                                                             generator.getSystemApp(this.getCoreId()),
                                                             HwTimerType.EXECUTION,
                                                             OsConfigNEWARCH.this.m_intLevelExecutionTimer, // use OsConfig object within inner class
                                                             m_execTimerExpFunc);
                    // Once registered, a second core naming the same timer finds it at the lookup
                    // above and gets a message instead of a second timer.
                    generator.getHwTimers().add(m_executionTimer);
                }
            }

            return retVal;

        } // link()

    } // class


} // class OsConfigNEWARCH
