package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The OS-wide settings, read from the OsOS container of the configuration: hooks, status, scalability and
 * conformance class, scheduling, stack optimization, memory protection, time stamps, the number of cores and the
 * per-core settings ({@link CoreConfig}, one per entry of the list OsCore). The architecture specific subclasses
 * (OsConfig&lt;arch&gt;) create the per-core objects and the timers and add their own data.
 */
public abstract class OsConfig extends AbstractOsElement {

    /** Name of the OS status parameter. */
    private static final String OS_STATUS = "OsStatus";
    /**
     * Only these two exact strings are accepted. Anything else is reported and the default
     * EXTENDED remains.
     */
    private static final String OS_STATUS_STANDARD = "STANDARD";
    private static final String OS_STATUS_EXTENDED = "EXTENDED";

    /** Name of the (optional) scalability class parameter, SC1 .. SC4. */
    private static final String OS_SCALABILITY_CLASS = "OsScalabilityClass";
    private static final String OS_SC_PREFIX = "SC";

    /** Names of the hook parameters. */
    private static final String OS_HOOKS = "OsHooks/";
    private static final String OS_ERRORHOOK = OS_HOOKS + "OsErrorHook";
    private static final String OS_PRETASKHOOK = OS_HOOKS + "OsPreTaskHook";
    private static final String OS_POSTTASKHOOK = OS_HOOKS + "OsPostTaskHook";
    private static final String OS_STARTUPHOOK = OS_HOOKS + "OsStartupHook";
    private static final String OS_SHUTDOWNHOOK = OS_HOOKS + "OsShutdownHook";
    private static final String OS_PROTECTIONHOOK = OS_HOOKS + "OsProtectionHook";
    private static final String OS_PREISRHOOK = OS_HOOKS + "OsPreIsrHook";
    private static final String OS_POSTISRHOOK = OS_HOOKS + "OsPostIsrHook";

    /** Names of the service usage parameters. */
    private static final String OS_USE_GETSERVICEID = "OsUseGetServiceId";
    private static final String OS_USE_PARAMETERACCESS = "OsUseParameterAccess";
    private static final String OS_USE_RESSCHEDULER = "OsUseResScheduler";
    private static final String OS_USE_LASTERROR = "OsUseLastError";

    /** Names of the kernel feature parameters. */
    private static final String OS_STACK_MONITORING = "OsStackMonitoring";
    private static final String OS_EXTRA_RUNTIME_CHECKS = "OsExtraRuntimeChecks";
    private static final String OS_TRAPPING = "OsTrapping";
    private static final String OS_CPULOAD = "OsCpuLoadMeasurement";
    private static final String OS_TRACE = "OsUseTrace";
    private static final String OS_SOURCE_OPTIMIZATION = "OsSourceOptimization";

    /** Name of the stack optimization parameter, NO / GLOBAL / APPLICATION. */
    private static final String OS_STACK_OPTIMIZATION = "OsStackOptimization";

    /** Name of the debug memory protection parameter, ON / OFF. */
    private static final String OS_DEBUG_MEMORY_PROTECTION = "OsDebugMemoryProtection";

    /** Name of the time stamp timer parameter: NONE, INTERNAL or the name of a hardware timer. */
    private static final String OS_TIMESTAMP_TIMER = "OsTimestampTimer";
    private static final String OS_TIMESTAMP_NONE = "NONE";
    private static final String OS_TIMESTAMP_INTERNAL = "INTERNAL";

    /** Names of the interrupt priorities of the time stamp timer and of the execution timers. */
    private static final String OS_TIMESTAMP_TIMER_PRIORITY = "OsTimestampTimerPriority";
    private static final String OS_EXECUTION_TIMER_PRIORITY = "OsExecutionTimerPriority";

    /** Name of the (optional) maximum number of cores. */
    private static final String OS_NUMBER_OF_CORES = "OsNumberOfCores";

    /** Name of the list of per-core settings and of the core id inside its entries. */
    private static final String OS_CORE = "OsCore";
    private static final String OS_CORE_ID = "OsCoreId";
    /** Name of the execution timer of a core (inside an OsCore entry). */
    private static final String OS_EXECUTION_TIMER = "OsExecutionTimer";

    /** Expiry function of the time stamp timer. */
    private static final String TIMESTAMP_TIMER_EXPIRY_FUNCTION = "OS_TimestampInterrupt";
    /** Expiry function of the execution timers. */
    private static final String EXECUTION_TIMER_EXPIRY_FUNCTION = "OS_ExecTimerInterrupt";

    /** The core on which the OS is started: applications without a core assignment run there. */
    private static final int INIT_CORE_ID = 0;

    /** Debug switch for the memory protection. */
    public enum OsDebugProtection {
        ON, OFF
    }

    /** Scheduling policy of the tasks: all non-preemptive, all fully preemptive or both. */
    public enum OsSchedule {
        NON, FULL, MIXED
    }

    /** Stack sharing: none, all tasks of a core, the tasks of an application. */
    public enum OsStackOptimization {
        NO, GLOBAL, APPLICATION
    }

    /** Status of the OS services. */
    public enum OsStatus {
        STANDARD, EXTENDED
    }

    /** Source of the time stamp: none, OS internal, a hardware timer. */
    public enum TimestampType {
        NONE, INTERNAL, HWTIMER
    }

    /** The OSEK conformance classes. */
    public enum ConformanceClass {
        BCC1, BCC2, ECC1, ECC2
    }

    /** The time stamp source. */
    protected TimestampType m_timestampType = TimestampType.NONE;

    /** The hardware timer of the time stamp (HWTIMER only; may stay null when a counter drives the timer). */
    protected HwTimer m_timestampTimer = null;

    /** Name of the hardware timer of the time stamp, null unless HWTIMER. */
    protected String m_timestampTimerStr = null;

    /** Interrupt priority of the time stamp timer. */
    protected int m_intLevelTimeStamp = 0;

    /** Expiry function of the time stamp timer. */
    protected String m_timestampTimerExpFunc = TIMESTAMP_TIMER_EXPIRY_FUNCTION;

    /** Interrupt priority of the execution timers of all cores. */
    protected int m_intLevelExecutionTimer = 0;

    /**
     * This default stays in effect when OsStatus holds an invalid value.
     */
    private OsStatus m_status = OsStatus.EXTENDED;
    /** The configured scalability class, 0 if not configured. */
    private int m_confScalabilityClass = 0;
    /** The scalability class in use, 0 until linked. */
    private int m_scalabilityClass = 0;
    /** Conformance class, null until set up. */
    private ConformanceClass m_cc = null;
    /** Scheduling policy, null until set up. */
    private OsSchedule m_schedule = null;
    private OsStackOptimization m_stackOptimization = OsStackOptimization.NO;
    private OsDebugProtection m_debugMemoryProtection = OsDebugProtection.ON;

    private boolean m_errorHook = false;
    private boolean m_preTaskHook = false;
    private boolean m_postTaskHook = false;
    private boolean m_startupHook = false;
    private boolean m_shutdownHook = false;
    private boolean m_protectionHook = false;
    private boolean m_preIsrHook = false;
    private boolean m_postIsrHook = false;

    private boolean m_useGetServiceId = false;
    private boolean m_useParameterAccess = false;
    private boolean m_useResScheduler = false;
    private boolean m_useLastError = false;

    private boolean m_stackMonitoring = false;
    private boolean m_extraRuntimeChecks = false;
    private boolean m_trapping = false;
    private boolean m_cpuLoad = false;
    private boolean m_trace = false;
    private boolean m_sourceOptimization = false;

    private int m_numCoresMax = 1;
    /** Size of the kernel stack, -1 until linked. */
    private int m_kernelStackSize = -1;

    /** The per-core settings. */
    private ArrayList<CoreConfig> m_coreConfigs = new ArrayList<CoreConfig>();

    /**
     * @param context
     *            DCtxt context node of the OsOS container
     * @param messages
     *            the error handling object
     * @param archProperties
     *            the architecture specific properties for code generation
     * @throws CtxtException
     *             Generation exceptions are thrown for errors which make generation of the object of this class
     *             impossible
     */
    public OsConfig(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        super(context, messages, archProperties);

        String confStr = getConfValueAsString(OS_STATUS);
        if (confStr.equals(OS_STATUS_EXTENDED)) {
            m_status = OsStatus.EXTENDED;
        } else if (confStr.equals(OS_STATUS_STANDARD)) {
            m_status = OsStatus.STANDARD;
        } else {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(OS_STATUS, confStr));
        }

        if (getConfEnabledStatus(OS_SCALABILITY_CLASS)) {
            confStr = getConfValueAsString(OS_SCALABILITY_CLASS);
            // The value must be "SC" followed by one digit from 1 to 4, e.g. "SC3" gives 3. An
            // invalid value is reported and 0 remains, which makes link() derive the class.
            if (confStr.matches(OS_SC_PREFIX + "[1-4]")) {
                m_confScalabilityClass = Integer.parseInt(confStr.substring(OS_SC_PREFIX.length()));
            } else {
                messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(OS_SCALABILITY_CLASS,
                        confStr));
            }
        }

        m_errorHook = getConfValueAsBoolean(OS_ERRORHOOK);
        m_preTaskHook = getConfValueAsBoolean(OS_PRETASKHOOK);
        m_postTaskHook = getConfValueAsBoolean(OS_POSTTASKHOOK);
        m_startupHook = getConfValueAsBoolean(OS_STARTUPHOOK);
        m_shutdownHook = getConfValueAsBoolean(OS_SHUTDOWNHOOK);
        m_protectionHook = getConfValueAsBoolean(OS_PROTECTIONHOOK);
        m_preIsrHook = getConfValueAsBoolean(OS_PREISRHOOK);
        m_postIsrHook = getConfValueAsBoolean(OS_POSTISRHOOK);

        m_useGetServiceId = getConfValueAsBoolean(OS_USE_GETSERVICEID);
        m_useParameterAccess = getConfValueAsBoolean(OS_USE_PARAMETERACCESS);
        m_useResScheduler = getConfValueAsBoolean(OS_USE_RESSCHEDULER);
        m_useLastError = getConfValueAsBoolean(OS_USE_LASTERROR);

        m_stackMonitoring = getConfValueAsBoolean(OS_STACK_MONITORING);
        m_extraRuntimeChecks = getConfValueAsBoolean(OS_EXTRA_RUNTIME_CHECKS);
        m_cpuLoad = getConfValueAsBoolean(OS_CPULOAD);
        m_trace = getConfValueAsBoolean(OS_TRACE);
        m_sourceOptimization = getConfValueAsBoolean(OS_SOURCE_OPTIMIZATION);

        // the architecture needs to know whether the kernel is entered by traps
        m_trapping = getConfValueAsBoolean(OS_TRAPPING);
        // The architecture properties are told at construction, so anything queried from them
        // afterwards sees the trapping setting.
        archProperties.setTrapping(m_trapping);

        confStr = getConfValueAsString(OS_STACK_OPTIMIZATION);
        // An empty value keeps the default NO. valueOf() needs the exact constant name, and an
        // unknown name is reported while the default is kept.
        if (confStr.length() > 0) {
            try {
                m_stackOptimization = OsStackOptimization.valueOf(confStr);
            } catch (IllegalArgumentException e) {
                messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(OS_STACK_OPTIMIZATION,
                        confStr));
            }
        }

        confStr = getConfValueAsString(OS_DEBUG_MEMORY_PROTECTION);
        // An empty value keeps the default ON. An unknown name is reported.
        if (confStr.length() > 0) {
            try {
                m_debugMemoryProtection = OsDebugProtection.valueOf(confStr);
            } catch (IllegalArgumentException e) {
                messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                        OS_DEBUG_MEMORY_PROTECTION, confStr));
            }
        }

        confStr = getConfValueAsString(OS_TIMESTAMP_TIMER);
        // Empty or NONE means no time stamp. Any other string except INTERNAL is taken as the name
        // of a hardware timer, and only then is its priority read.
        if (confStr.length() == 0 || confStr.equals(OS_TIMESTAMP_NONE)) {
            m_timestampType = TimestampType.NONE;
        } else if (confStr.equals(OS_TIMESTAMP_INTERNAL)) {
            m_timestampType = TimestampType.INTERNAL;
        } else {
            m_timestampType = TimestampType.HWTIMER;
            m_timestampTimerStr = confStr;
            m_intLevelTimeStamp = readTimerPriority(OS_TIMESTAMP_TIMER_PRIORITY);
        }

        // The parameter is optional and defaults to 1 core. Values below 1 are reported and
        // clamped to 1.
        if (getConfEnabledStatus(OS_NUMBER_OF_CORES)) {
            m_numCoresMax = getConfValueAsInt(OS_NUMBER_OF_CORES);
            if (m_numCoresMax < 1) {
                messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(OS_NUMBER_OF_CORES,
                        getConfValueAsString(OS_NUMBER_OF_CORES)));
                m_numCoresMax = 1;
            }
        }

        // per-core settings
        boolean hasExecutionTimer = false;
        Set<Integer> coreIds = new HashSet<Integer>();
        // m_numCoresMax must be known before this loop, because it bounds the core ids.
        for (DCtxt coreContext : context.ctr.getEntries(OS_CORE)) {
            CoreConfig coreConfig = newCoreConfig(coreContext, messages, archProperties);
            int coreId = coreConfig.getCoreId();
            // The core id must lie in [0, m_numCoresMax) and be unique. An invalid entry is
            // reported but still kept.
            if (coreId < 0 || coreId >= m_numCoresMax || !coreIds.add(coreId)) {
                messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(OS_CORE_ID,
                        Integer.toString(coreId)));
            }
            // One priority applies to the execution timers of all cores. It is read, and its
            // absence reported, only if some core names a timer.
            hasExecutionTimer |= coreConfig.m_executionTimerStr != null;
            m_coreConfigs.add(coreConfig);
        }
        if (hasExecutionTimer) {
            m_intLevelExecutionTimer = readTimerPriority(OS_EXECUTION_TIMER_PRIORITY);
        }
    }

    /**
     * Reads the interrupt priority of a timer the configuration uses.
     *
     * @param param
     *            name of the priority parameter
     * @return the priority, 0 if it is missing (reported)
     */
    private int readTimerPriority(String param) {
        // A missing parameter is reported with an empty value, and 0 is returned so that
        // construction goes on.
        int priority = 0;
        if (getConfEnabledStatus(param)) {
            priority = getConfValueAsInt(param);
        } else {
            m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(param, ""));
        }
        return priority;
    }

    /**
     * Creates the arch specific per-core settings object.
     *
     * @param context
     *            DCtxt context node of the OsCore entry
     * @param messages
     *            the error handling object
     * @param archProperties
     *            the architecture specific properties for code generation
     * @return the per-core settings
     * @throws CtxtException
     *             if the entry cannot be read
     */
    protected abstract CoreConfig newCoreConfig(DCtxt context, MessageRouter messages, IArchProperties archProperties)
            throws CtxtException;

    /**
     * The id includes every setting and every core's id; a setting not appended here does not
     * change it. Before link and setup it contains the unset values, such as 0, -1 and null.
     */
    @Override
    public String getGenId() throws NotInitializedException {
        StringBuilder b = new StringBuilder();
        b.append(super.getGenId());
        b.append(m_status);
        b.append(m_scalabilityClass);
        b.append(m_cc);
        b.append(m_schedule);
        b.append(m_stackOptimization);
        b.append(m_debugMemoryProtection);
        b.append(m_errorHook);
        b.append(m_preTaskHook);
        b.append(m_postTaskHook);
        b.append(m_startupHook);
        b.append(m_shutdownHook);
        b.append(m_protectionHook);
        b.append(m_preIsrHook);
        b.append(m_postIsrHook);
        b.append(m_useGetServiceId);
        b.append(m_useParameterAccess);
        b.append(m_useResScheduler);
        b.append(m_useLastError);
        b.append(m_stackMonitoring);
        b.append(m_extraRuntimeChecks);
        b.append(m_trapping);
        b.append(m_cpuLoad);
        b.append(m_trace);
        b.append(m_sourceOptimization);
        b.append(m_timestampType);
        b.append(m_timestampTimerStr);
        b.append(m_intLevelTimeStamp);
        b.append(m_intLevelExecutionTimer);
        b.append(m_numCoresMax);
        b.append(m_kernelStackSize);
        for (CoreConfig coreConfig : m_coreConfigs) {
            b.append(coreConfig.getGenId());
        }
        return b.toString();
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Base.IOsElementGenerator#preLink(eb.Os.Generator.OsGenerator)  */
    @Override
    public boolean preLink(OsGenerator generator) {
        boolean retVal = super.preLink(generator);
        for (CoreConfig coreConfig : m_coreConfigs) {
            retVal &= coreConfig.preLink(generator);
        }
        return retVal;
    }

    /**
     * Decides the scalability class and the kernel stack size, checks the number of cores and links the
     * per-core settings (which create the execution timers).
     *
     * @see eb.Os.Generator.Base.IOsElementGenerator#link(eb.Os.Generator.OsGenerator)
     */
    @Override
    public boolean link(OsGenerator generator) {
        boolean retVal = super.link(generator);

        // 0 means not configured.
        if (m_confScalabilityClass != 0) {
            m_scalabilityClass = m_confScalabilityClass;
        } else {
            m_scalabilityClass = deriveScalabilityClass(generator);
        }

        // For example, a base size of 256 plus an error stack of 128 gives 384 when the error hook
        // is on.
        m_kernelStackSize = m_archProperties.getKernelStackBaseSize();
        if (m_errorHook) {
            m_kernelStackSize += m_archProperties.getErrorStackSize();
        }

        // Each used core at or beyond the maximum is reported, and linking goes on.
        for (int coreId : generator.getUsedCoreIds()) {
            if (coreId >= m_numCoresMax) {
                m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(OS_NUMBER_OF_CORES,
                        Integer.toString(m_numCoresMax)));
            }
        }

        // The core settings are linked after the OS-wide values are decided.
        for (CoreConfig coreConfig : m_coreConfigs) {
            retVal &= coreConfig.link(generator);
        }

        return retVal;
    }

    /**
     * Derives the scalability class from the configured features: timing protection needs SC2, untrusted
     * applications (memory protection) need SC3, both need SC4.
     *
     * @param generator
     *            the generator holding all elements
     * @return the scalability class, 1 .. 4
     */
    private int deriveScalabilityClass(OsGenerator generator) {
        // Timing protection of any task or ISR plus at least one non-trusted application gives 4.
        // Neither gives 1.
        boolean timingProtection = generator.getAllTasks().hasTimingProtection()
                || generator.getAllInterrupts().hasTimingProtection();
        boolean memoryProtection = generator.getApplications().getNumNonTrusted() > 0;

        int scalabilityClass = 1;
        if (memoryProtection) {
            scalabilityClass = timingProtection ? 4 : 3;
        } else if (timingProtection) {
            scalabilityClass = 2;
        }
        return scalabilityClass;
    }

    /**
     * Computes the conformance class and the scheduling policy from the tasks and sets up the per-core settings.
     *
     * @see eb.Os.Generator.Base.IOsElementGenerator#setup(eb.Os.Generator.OsGenerator)
     */
    @Override
    public boolean setup(OsGenerator generator) {
        boolean retVal = true;

        // If the tasks are not ready, the failure is recorded and the core settings are still set
        // up. m_cc and m_schedule then stay null.
        try {
            m_cc = computeCC(generator);
            m_schedule = computeSchedule(generator);
        } catch (NotInitializedException e) {
            generator.catchException(e);
            retVal = false;
        }

        for (CoreConfig coreConfig : m_coreConfigs) {
            retVal &= coreConfig.setup(generator);
        }

        // The non-short-circuit & ensures super.setup() always runs.
        return retVal & super.setup(generator);
    }

    /**
     * Extended tasks make an ECC, multiple activations or several tasks of one priority on a core make a *2.
     *
     * @param generator
     *            the generator holding all elements
     * @return the conformance class
     * @throws NotInitializedException
     *             if the tasks are not linked
     */
    private ConformanceClass computeCC(OsGenerator generator) throws NotInitializedException {
        // One extended task is enough for an ECC class.
        boolean extended = generator.getAllTasks().getNumExtendedTasks() > 0;
        boolean cc1 = hasCC1PerCore(generator);
        ConformanceClass cc;
        if (extended) {
            cc = cc1 ? ConformanceClass.ECC1 : ConformanceClass.ECC2;
        } else {
            cc = cc1 ? ConformanceClass.BCC1 : ConformanceClass.BCC2;
        }
        return cc;
    }

    /**
     * @param generator
     *            the generator holding all elements
     * @return NON if no task is fully preemptive, FULL if every task is, MIXED otherwise
     * @throws NotInitializedException
     *             if the tasks are not initialized
     */
    private OsSchedule computeSchedule(OsGenerator generator) throws NotInitializedException {
        int numFull = generator.getAllTasks().getNumPreemTasks();
        OsSchedule schedule;
        // With no tasks, numFull is 0, so the result is NON.
        if (numFull == 0) {
            schedule = OsSchedule.NON;
        } else if (numFull == generator.getAllTasks().size()) {
            schedule = OsSchedule.FULL;
        } else {
            schedule = OsSchedule.MIXED;
        }
        return schedule;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Base.IOsElementGenerator#generate(eb.Os.Generator.OsGenerator)  */
    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
        OutputCollector configData = new OutputCollector();
        configData.setCurrentSection("OS Configuration");

        // cores
        configData.add(generator.genConfigFiles, new Macro("OS_NCORES_MAX", Integer.toString(m_numCoresMax)));
        configData.add(generator.genConfigFiles,
                new Macro("OS_NCORES", Integer.toString(generator.getNumUsedCores())));
        configData.add(generator.genConfigFiles, new Macro("OS_INITCORE", Integer.toString(getInitCoreId())));

        // classes
        configData.add(generator.genConfigFiles, new Macro("OS_STATUS", "OS_" + getStatus()));
        configData.add(generator.genConfigFiles,
                new Macro("OS_SCALABILITY_CLASS", Integer.toString(getScalabilityClass())));
        configData.add(generator.genConfigFiles, new Macro("OS_CONFORMANCE_CLASS", "OS_" + getCC()));

        // hooks
        configData.add(generator.genConfigFiles, newFlag("OS_HAS_STARTUPHOOK", hasStartupHook()));
        configData.add(generator.genConfigFiles, newFlag("OS_HAS_SHUTDOWNHOOK", hasShutdownHook()));
        configData.add(generator.genConfigFiles, newFlag("OS_HAS_ERRORHOOK", hasErrorHook()));
        configData.add(generator.genConfigFiles, newFlag("OS_HAS_PROTECTIONHOOK", hasProtectionHook()));
        configData.add(generator.genConfigFiles, newFlag("OS_HAS_PRETASKHOOK", hasPreTaskHook()));
        configData.add(generator.genConfigFiles, newFlag("OS_HAS_POSTTASKHOOK", hasPostTaskHook()));
        configData.add(generator.genConfigFiles, newFlag("OS_HAS_PREISRHOOK", hasPreISRHook()));
        configData.add(generator.genConfigFiles, newFlag("OS_HAS_POSTISRHOOK", hasPostISRHook()));

        // services and kernel features
        configData.add(generator.genConfigFiles, newFlag("OS_USE_GETSERVICEID", isUsingGetServiceId()));
        configData.add(generator.genConfigFiles, newFlag("OS_USE_PARAMETERACCESS", isUsingParameterAccess()));
        configData.add(generator.genConfigFiles, newFlag("OS_USE_RESSCHEDULER", isUsingResScheduler()));
        configData.add(generator.genConfigFiles, newFlag("OS_USE_LASTERROR", isUsingLastError()));
        configData.add(generator.genConfigFiles, newFlag("OS_USE_STACKMONITORING", hasStackMonitoring()));
        configData.add(generator.genConfigFiles, newFlag("OS_USE_EXTRA_CHECKS", hasExtraRuntimeChecks()));
        configData.add(generator.genConfigFiles, newFlag("OS_USE_TRAPPING", isTrapping()));
        configData.add(generator.genConfigFiles, newFlag("OS_USE_CPULOAD", hasCpuLoad()));
        configData.add(generator.genConfigFiles, newFlag("OS_USE_TRACE", hasTrace()));

        // time stamp
        configData.add(generator.genConfigFiles, newFlag("OS_USE_TIMESTAMP", hasTimestamps()));
        // The timer object may be absent when a counter drives the timer. It is then looked up by
        // name, and if neither exists generation fails.
        if (m_timestampType == TimestampType.HWTIMER) {
            HwTimer timestampTimer = m_timestampTimer;
            if (timestampTimer == null) {
                // the timer of a counter serves as time stamp timer
                timestampTimer = generator.getHwTimers().get(m_timestampTimerStr);
            }
            if (timestampTimer == null) {
                throw new NotInitializedException();
            }
            configData.add(generator.genConfigFiles, new Macro("OS_TIMESTAMPTIMER",
                    Integer.toString(generator.getHwTimers().getId(timestampTimer))));
        }

        // per-core configuration
        for (CoreConfig coreConfig : m_coreConfigs) {
            configData.add(coreConfig.generate(generator));
        }

        // kernel data per core
        configData.setCurrentSection("Kernel Data");
        // Kernel data is generated for every core up to the maximum, not only for used ones, while
        // OS_NCORES counts only the used cores.
        for (int coreId = 0; coreId < m_numCoresMax; coreId++) {
            StructData kernelData = new StructData("Kernel data of core " + coreId);
            // The core id becomes an unsigned literal, e.g. "2U".
            kernelData.add(Integer.toString(coreId) + "U", "Core id");
            StructData archData = getArchDataInit(coreId);
            // Architectures without extra kernel data return null, and the initializer then holds
            // only the core id.
            if (archData != null) {
                kernelData.add(archData);
            }
            Macro kernelDataInit = new Macro("OS_KERNELDATA_INIT_CORE" + coreId);
            kernelDataInit.addToDeclaration(kernelData.getFormattedStructData().toArray(new String[0]));
            configData.add(generator.genConfigFiles, kernelDataInit);
        }

        return configData;
    }

    /**
     * @param identifier
     *            name of the macro
     * @param enabled
     *            the state of the feature
     * @return a macro defined as 1 if enabled, else as 0
     */
    private static Macro newFlag(String identifier, boolean enabled) {
        Macro flag = new Macro(identifier);
        if (enabled) {
            flag.setDeclaration("1");
        } else {
            flag.setDeclaration("0");
        }
        return flag;
    }

    /**
     * The OS-wide settings have no configuration struct of their own; they are generated as macros.
     *
     * @see eb.Os.Generator.Base.AbstractOsElement#getConfigStruct(eb.Os.Generator.OsGenerator)
     */
    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
        return null;
    }

    /**
     * The architecture dependent part of the kernel data of a core, added at the end of its initializer.
     *
     * @param coreId
     *            the core
     * @return the fragment (without braces), or null if the architecture has none
     */
    protected StructData getArchDataInit(int coreId) {
        return null;
    }

    @Override
    public String getElementTypeName() {
        return "OS configuration";
    }

    /**
     * @param coreId
     *            a core
     * @return the settings of that core, null if there are none
     */
    public CoreConfig getCoreConfig(int coreId) {
        CoreConfig found = null;
        for (CoreConfig coreConfig : m_coreConfigs) {
            if (coreConfig.getCoreId() == coreId) {
                found = coreConfig;
                break;
            }
        }
        return found;
    }

    /**
     * The cross-core notification interrupts run at the highest level of the configured category 2 ISRs, so that
     * they are blocked when the kernel locks category 2 interrupts.
     *
     * @param generator
     *            the generator holding all elements
     * @return the interrupt priority of the cross-core interrupts
     */
    public int getCrossCoreLevel(OsGenerator generator) {
        // The level starts at the lowest priority itself, so without category 2 ISRs the
        // cross-core level is the lowest one. Configured priorities are used, not compacted ones.
        int level = m_archProperties.getMinIntPriority();
        for (Interrupt isr : generator.getInterrupts()) {
            if (isr.getCategory() == InterruptType.CAT2) {
                level = m_archProperties.highestIntLevel(level, isr.getConfPriority());
            }
        }
        return level;
    }

    /**
     * @return the debug switch of the memory protection
     */
    public OsDebugProtection getDebugMemoryProtection() {
        return m_debugMemoryProtection;
    }

    /**
     * @return the scheduling policy of the tasks
     * @throws NotInitializedException
     *             before setup
     */
    public OsSchedule getSchedule() throws NotInitializedException {
        // null marks "before setup".
        if (m_schedule == null) {
            throw new NotInitializedException();
        }
        return m_schedule;
    }

    /**
     * @return the stack optimization
     */
    public OsStackOptimization getStackOptimization() {
        return m_stackOptimization;
    }

    /**
     * @return the status of the OS services
     */
    public OsStatus getStatus() {
        return m_status;
    }

    /**
     * @return the conformance class
     * @throws NotInitializedException
     *             before setup
     */
    public ConformanceClass getCC() throws NotInitializedException {
        // null marks "before setup".
        if (m_cc == null) {
            throw new NotInitializedException();
        }
        return m_cc;
    }

    /**
     * @return the scalability class, 1 .. 4: the configured one, else the one the configuration needs
     * @throws NotInitializedException
     *             before link
     */
    public int getScalabilityClass() throws NotInitializedException {
        // 0 marks "before link", since valid classes are 1 to 4.
        if (m_scalabilityClass == 0) {
            throw new NotInitializedException();
        }
        return m_scalabilityClass;
    }

    /**
     * @return the maximum number of cores, i.e. the end of the core ids
     */
    public int getNumCPUCoresMax() {
        return m_numCoresMax;
    }

    /**
     * @return the core on which the OS is started
     */
    public int getInitCoreId() {
        // Always core 0.
        return INIT_CORE_ID;
    }

    /**
     * @return the name of the CPU (the derivative)
     */
    public String getCpuName() {
        return m_archProperties.getConfDBCpu();
    }

    /**
     * @return the minimum size of the kernel stack: its base size plus the stack of the error hook
     * @throws NotInitializedException
     *             before link
     */
    public int getKernelStackSize() throws NotInitializedException {
        // -1 marks "before link".
        if (m_kernelStackSize < 0) {
            throw new NotInitializedException();
        }
        return m_kernelStackSize;
    }

    /**
     * @param generator
     *            the generator holding all elements
     * @return true if on every core no task has multiple activations and no two tasks share a priority
     * @throws NotInitializedException
     *             if a task is not linked
     */
    public boolean hasCC1PerCore(OsGenerator generator) throws NotInitializedException {
        boolean cc1 = true;
        // Priorities are grouped by the core of the owning application, so equal priorities on
        // different cores do not matter. For example, two tasks at priority 3 on core 0 give
        // false, while one on core 0 and one on core 1 give true.
        Map<Integer, Set<Integer>> prioritiesOfCore = new HashMap<Integer, Set<Integer>>();
        for (Task task : generator.getAllTasks()) {
            int coreId = task.getOwningApplication().getCoreAssignment();
            Set<Integer> priorities = prioritiesOfCore.get(coreId);
            if (priorities == null) {
                priorities = new HashSet<Integer>();
                prioritiesOfCore.put(coreId, priorities);
            }
            // One task with more than one activation is enough to give false.
            if (task.getActivation() > 1 || !priorities.add(task.getConfPriority())) {
                cc1 = false;
            }
        }
        return cc1;
    }

    /**
     * @return true if the CPU load is measured
     */
    public boolean hasCpuLoad() {
        return m_cpuLoad;
    }

    /**
     * @return true if the error hook is enabled
     */
    public boolean hasErrorHook() {
        return m_errorHook;
    }

    /**
     * @return true if the extra runtime checks are enabled
     */
    public boolean hasExtraRuntimeChecks() {
        return m_extraRuntimeChecks;
    }

    /**
     * @return true if the post-ISR hook is enabled
     */
    public boolean hasPostISRHook() {
        return m_postIsrHook;
    }

    /**
     * @return true if the post-task hook is enabled
     */
    public boolean hasPostTaskHook() {
        return m_postTaskHook;
    }

    /**
     * @return true if the pre-ISR hook is enabled
     */
    public boolean hasPreISRHook() {
        return m_preIsrHook;
    }

    /**
     * @return true if the pre-task hook is enabled
     */
    public boolean hasPreTaskHook() {
        return m_preTaskHook;
    }

    /**
     * @return true if the protection hook is enabled
     */
    public boolean hasProtectionHook() {
        return m_protectionHook;
    }

    /**
     * @return true if the shutdown hook is enabled
     */
    public boolean hasShutdownHook() {
        return m_shutdownHook;
    }

    /**
     * @return true if the startup hook is enabled
     */
    public boolean hasStartupHook() {
        return m_startupHook;
    }

    /**
     * @return true if the library is built with the optimization options derived from the configuration
     */
    public boolean hasSourceOptimization() {
        return m_sourceOptimization;
    }

    /**
     * @return true if the stacks are monitored
     */
    public boolean hasStackMonitoring() {
        return m_stackMonitoring;
    }

    /**
     * @return true if time stamps are available (internal or from a hardware timer)
     */
    public boolean hasTimestamps() {
        return m_timestampType != TimestampType.NONE;
    }

    /**
     * @param timer
     *            a hardware timer
     * @return true if the timer drives the time stamp (also when a counter uses it)
     */
    public boolean isTimestampTimer(HwTimer timer) {
        // A timer matches by identity, or by name when the object was never set. A null timer
        // never matches.
        return m_timestampType == TimestampType.HWTIMER && timer != null
                && (timer == m_timestampTimer || timer.getName().equals(m_timestampTimerStr));
    }

    /**
     * @return true if the kernel tracer is used
     */
    public boolean hasTrace() {
        return m_trace;
    }

    /**
     * @return true if the kernel is entered by traps (system calls)
     */
    public boolean isTrapping() {
        return m_trapping;
    }

    /**
     * @return true if the service id of the last error is stored
     */
    public boolean isUsingGetServiceId() {
        return m_useGetServiceId;
    }

    /**
     * @return true if the last error is stored
     */
    public boolean isUsingLastError() {
        return m_useLastError;
    }

    /**
     * @return true if the parameters of the last error are stored
     */
    public boolean isUsingParameterAccess() {
        return m_useParameterAccess;
    }

    /**
     * @return true if the resource RES_SCHEDULER is used
     */
    public boolean isUsingResScheduler() {
        return m_useResScheduler;
    }

    /**
     * Per core settings (one entry of the list OsCore): the core id and the execution timer used for the timing
     * protection on that core. The architecture specific subclasses create the execution timer while linking.
     */
    public abstract class CoreConfig extends AbstractOsElement {

        /** Name of the execution timer, null if the core has none. */
        protected String m_executionTimerStr = null;

        /** The execution timer, null until created (only if tasks or ISRs use accounting). */
        protected HwTimer m_executionTimer = null;

        /** Expiry function of the execution timer. */
        protected String m_execTimerExpFunc = EXECUTION_TIMER_EXPIRY_FUNCTION;

        /**
         * The core id is range- and duplicate-checked by the enclosing OsConfig constructor, not
         * here.
         */
        private int m_coreId = 0;

        /**
         * @param context
         *            DCtxt context node of the OsCore entry
         * @param messages
         *            the error handling object
         * @param archProperties
         *            the architecture specific properties for code generation
         * @throws CtxtException
         *             Generation exceptions are thrown for errors which make generation of the object of this
         *             class impossible
         */
        public CoreConfig(DCtxt context, MessageRouter messages, IArchProperties archProperties)
                throws CtxtException {
            super(context, messages, archProperties);
            m_coreId = getConfValueAsInt(OS_CORE_ID);
            // The execution timer is optional, and a null name means the core has none.
            if (getConfEnabledStatus(OS_EXECUTION_TIMER)) {
                m_executionTimerStr = getConfValueAsString(OS_EXECUTION_TIMER);
            }
        }

        @Override
        public String getGenId() throws NotInitializedException {
            StringBuilder b = new StringBuilder();
            b.append(super.getGenId());
            b.append(m_coreId);
            b.append(m_executionTimerStr);
            b.append(m_execTimerExpFunc);
            return b.toString();
        }

        /**
         * @return the core of these settings
         */
        public int getCoreId() {
            return m_coreId;
        }

        /**
         * @return the execution timer of the core, null if there is none
         */
        public HwTimer getExecutionTimer() {
            return m_executionTimer;
        }

        /**
         * The per-core settings have no configuration struct of their own.
         *
         * @see eb.Os.Generator.Base.AbstractOsElement#getConfigStruct(eb.Os.Generator.OsGenerator)
         */
        @Override
        public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
            return null;
        }

        /**
         * Generates the id of the core's execution timer in the hardware timer table, if it has one.
         *
         * @see eb.Os.Generator.Base.IOsElementGenerator#generate(eb.Os.Generator.OsGenerator)
         */
        @Override
        public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
            OutputCollector coreData = new OutputCollector();
            coreData.setCurrentSection("OS Configuration");
            // The macro exists only for cores whose execution timer was created while linking.
            if (m_executionTimer != null) {
                coreData.add(generator.genConfigFiles, new Macro("OS_EXECUTIONTIMER_CORE" + m_coreId,
                        Integer.toString(generator.getHwTimers().getId(m_executionTimer))));
            }
            return coreData;
        }

        @Override
        public String getElementTypeName() {
            return "Core configuration";
        }
    }
}
