package eb.Os.Generator.WINDOWS.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Counter;
import eb.Os.Generator.Elements.HwTimer;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.Elements.OsConfig;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * 
 * Like OsConfig
 *
 */
public class OsConfigWINDOWS extends OsConfig {

    /**
     * Name of the node containing the platform specific time warping factor configuration.
     */
    private static final String OS_WINDOWSTIMEWARPFACTOR = "OsWindowsTimeWarpFactor";

    /**
     * This constant is used to adjust the configured times which are measured in microseconds.
     */
    private int m_timeWarpFactor = 1;

    /**
     * @param context
     *            DCtxt context node of the module
     * @param messages
     *            the error handling object
     * @param archProperties
     *            the architecture specific properties for code generation
     * @throws CtxtException
     *             Generation exceptions are thrown for errors which make generation of the object of this class
     *             impossible
     */
    public OsConfigWINDOWS(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        super(context, messages, archProperties);
        // The warp factor is read after the base constructor has run. A value below 1 is only
        // reported through the message router; construction goes on and the value read is kept.
        m_timeWarpFactor = getConfValueAsInt(OS_WINDOWSTIMEWARPFACTOR);
        if (m_timeWarpFactor < 1) {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(OS_WINDOWSTIMEWARPFACTOR,
                    getConfValueAsString(OS_WINDOWSTIMEWARPFACTOR)));
        }
    }

    @Override
    public String getGenId() throws NotInitializedException {
        // The warp factor is appended to the base id, so two configurations that differ only in
        // the factor get different ids. For example, base id "abc" with factor 4 gives "abc4".
        StringBuilder b = new StringBuilder();
        b.append(super.getGenId());
        b.append(m_timeWarpFactor);
        return b.toString();
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Base.IOsElementGenerator#link(eb.Os.Generator.OsGenerator)  */
    @Override
    public boolean link(OsGenerator generator) {
        boolean retVal = super.link(generator);

        // Any timestamp type other than NONE must be INTERNAL and is refused with the microkernel.
        // A violation aborts linking with a CtxtException instead of adding a message.
        if (m_timestampType != OsConfig.TimestampType.NONE) {
            if (generator.isMicroKernel()) {
                throw new CtxtException(
                        "Microkernel is enabled, but the time stamp timer has not been set to internal (null).");
            } else {
                if (m_timestampType != OsConfig.TimestampType.INTERNAL) {
                    throw new CtxtException(
                            "WINDOWS/WIN32X86 only supports INTERNAL for the OsTimestampTimer configuration option. "
                                    + "The XDM files seem to be inconsistent.");
                }
            }
        }

        // Cross-core notify interrupts are created only when more than one core is in use, one per
        // used core. For core 1 the name is "CrossCoreNotify1" and the vector comes from parameter
        // "CROSSCORE_VECTOR_C1".
        if (generator.getNumUsedCores() > 1) {
            for (int coreIdx : generator.getUsedCoreIds()) {
                InterruptWINDOWS crossCoreISR = new InterruptWINDOWS(m_messages, m_archProperties,
                        generator.getSystemApp(coreIdx), "CrossCoreNotify" + coreIdx, m_archProperties
                                .getConfDBParameter("CROSSCORE_VECTOR_C" + coreIdx),
                        Interrupt.InterruptType.CROSSCORE, getCrossCoreLevel(generator), 0, "OS_NullFunction", true,
                        true);
                generator.getAllInterrupts().add(crossCoreISR);
            }
        }

        // The checks above never change the base result; they either pass or throw.
        return retVal;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Base.IOsElementGenerator#generate(eb.Os.Generator.OsGenerator)  */
    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
        OutputCollector configData = super.generate(generator);
        // Opening the "Time Warping" section first groups the macro under it. The factor is
        // written in decimal, so a factor of 10 gives OS_TIME_WARP_FACTOR 10.
        configData.setCurrentSection("Time Warping");
        configData.add(generator.genConfigFiles,
                new Macro("OS_TIME_WARP_FACTOR", Integer.toString(m_timeWarpFactor)));
        return configData;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Elements.OsConfig#getArchDataInit(int)  */
    @Override
    protected StructData getArchDataInit(int coreId) {
        StructData structFragment = new StructData();
        // Without braces the single entry is written straight into the enclosing structure. The
        // coreId is not used, so every core gets the same fragment.
        structFragment.setBraces(false);
        structFragment.add("OS_ARCHKERNELDATA_INIT", "architecture dependend data");
        return structFragment;
    }

    @Override
    protected CoreConfig newCoreConfig(DCtxt context, MessageRouter messages, IArchProperties archProperties)
            throws CtxtException {
        // This factory override makes the base class build WINDOWS per-core configurations.
        return new CoreConfigWINDOWS(context, messages, archProperties);
    }

    /**
     * Per core CPU dependent configuration (=WINDOWS specific).
     *
     */
    class CoreConfigWINDOWS extends CoreConfig {

        /**
         * @param context
         *            DCtxt context node of the module
         * @param messages
         *            the error handling object
         * @param archProperties
         *            the architecture specific properties for code generation
         * @throws CtxtException
         *             Generation exceptions are thrown for errors which make generation of the object of this class
         *             impossible
         */
        public CoreConfigWINDOWS(DCtxt context, MessageRouter messages, IArchProperties archProperties)
                throws CtxtException {
            super(context, messages, archProperties);
        }

        /* (non-Javadoc)
         * @see eb.Os.Generator.OsGeneratorElement#link(eb.Os.Generator.OsGenerator) */
        @Override
        public boolean link(OsGenerator generator) {
            boolean retVal = super.link(generator);

            // An execution timer is set up only when one is named and some task or interrupt uses
            // accounting. If the name already belongs to a hardware timer, no second timer is
            // made. Instead it is reported as used by the counter driving it, or as an invalid
            // parameter when no counter uses it.
            if (m_executionTimerStr != null) {
                if (generator.getAllTasks().hasAccounting() || generator.getAllInterrupts().hasAccounting()) {
                    if (generator.getHwTimers().get(m_executionTimerStr) != null) {
                        Counter user = generator.getCounters().getByTimer(m_executionTimerStr);
                        m_messages.addMessage(user != null ? OsGeneratorOperationStatus.OS_EXECUTION_TIMER_USED(m_executionTimerStr,
                                user.getName()) : OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER("OsExecutionTimer", m_executionTimerStr));
                    } else {
                        m_executionTimer = new HwTimerWINDOWS(m_messages, m_archProperties, m_executionTimerStr,
                                generator.getSystemApp(getCoreId()), HwTimer.HwTimerType.EXECUTION,
                                OsConfigWINDOWS.this.m_intLevelExecutionTimer, m_execTimerExpFunc);

                        generator.getHwTimers().add(m_executionTimer);
                    }
                }
            }

            return retVal;
        }
    }
}
