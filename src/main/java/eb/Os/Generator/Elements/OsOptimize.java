/*
 * Turns the OS optimization settings into build outputs: preprocessor macros, a library id and a
 * make variable. The constructor reads the settings once, maps the enumerated strings onto enums
 * and reports any unrecognised value through the message router while keeping the field's default.
 * generate() then draws on the whole generator model (OS config, tasks, interrupts, applications,
 * resources, spinlocks, counters, alarms) to choose which exclude macros to emit. For most of
 * these choices it also ORs a bit into a 64-bit variant mask. That mask, printed as 11 hex digits,
 * names the optimized library in a lib-config comment and in a make file. getGenId folds every
 * parsed setting into the element's identity string.
 */
package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.AbstractCodeFragment;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

public class OsOptimize extends AbstractOsElement {

    /**
     * Names of the configuration parameters read by the constructor. The string constants below
     * them are the only values the constructor accepts for the enumerated parameters.
     */
    private final static String OS_EXCEPTIONHANDLING = "OsExceptionHandling";
    private final static String OS_CAT1DIRECTCALL = "OsCat1DirectCall";
    private final static String OS_ERROR_HANDLING = "OsErrorHandling";

    private final static String OS_EHANDLING_FULL = "FULL";
    private final static String OS_EHANDLING_AUTOSAR = "AUTOSAR";
    private final static String OS_EHANDLING_MINIMAL = "MINIMAL";

    private final static String OS_STRICT_SERVICE_PROTECTION = "OsStrictServiceProtection";

    private final static String OS_INTERRUPT_ENABLED_CHECK = "OsInterruptLockingChecks";
    /**
     * Accepted values of OsInterruptLockingChecks; generate treats only MINIMAL differently, while
     * EXTRACHECK and AUTOSAR give the same output here.
     */
    private final static String OS_IEC_MINIMAL = "MINIMAL";
    private final static String OS_IEC_EXTRACHECK = "EXTRACHECK";
    private final static String OS_IEC_AUTOSAR = "AUTOSAR";

    private final static String OS_CALL_ISR = "OsCallIsr";
    private final static String OS_CALL_APP_EHOOK = "OsCallAppErrorHook";
    private final static String OS_CALL_APP_SHOOK = "OsCallAppStartupShutdownHook";
    /**
     * One value set shared by the three call-type parameters OsCallIsr, OsCallAppErrorHook and
     * OsCallAppStartupShutdownHook.
     */
    private final static String OS_CALL_DIRECTLY = "DIRECTLY";
    private final static String OS_CALL_VIA_WRAPPER = "VIA_WRAPPER";

    private final static String OS_SYSTEM_OBJECTS = "OsPermitSystemObjects";

    private final static String OS_USERTASKRETURN = "OsUserTaskReturn";
    private final static String OS_UTR_LOOP = "LOOP";
    /**
     * The configuration string KILL_TASK maps to UserTaskReturn.KILL_TASK, the default.
     */
    private final static String OS_UTR_TERMINATE = "KILL_TASK";

    /**
     * Read only when the framework reports this parameter as enabled; see the constructor.
     */
    private final static String OS_USE_FAST_LOCKING = "OsFastInterruptLocking";

    public enum ErrorHandling {
        MINIMAL, AUTOSAR, FULL
    }

    public enum LockingCheck {
        MINIMAL, EXTRACHECK, AUTOSAR
    }

    public enum CallType {
        DIRECTLY, VIA_WRAPPER
    }

    public enum UserTaskReturn {
        KILL_TASK, LOOP
    }

    // variant ids
    private final static long VARIANT_EXCLUDE_PREEMPTION = 1L;
    /**
     * Each constant is one bit of the variant mask built in generate. They are declared as long
     * because bits 31 and above would not fit in an int shift: 1 << 31 on an int is negative and
     * would sign-extend when ORed into a long.
     */
    private final static long VARIANT_EXCLUDE_EXTENDED = 1L << 1;
    private final static long VARIANT_EXCLUDE_EXTRA_CHECK = 1L << 3;
    private final static long VARIANT_EXCLUDE_STACKCHECK = 1L << 4;
    private final static long VARIANT_EXCLUDE_PROTECTION = 1L << 5;
    private final static long VARIANT_EXCLUDE_ERRORHOOK = 1L << 6;
    private final static long VARIANT_EXCLUDE_PRETASKHOOK = 1L << 7;
    private final static long VARIANT_EXCLUDE_POSTTASKHOOK = 1L << 8;
    private final static long VARIANT_EXCLUDE_STARTUPHOOK = 1L << 9;
    private final static long VARIANT_EXCLUDE_SHUTDOWNHOOK = 1L << 10;
    private final static long VARIANT_EXCLUDE_PREISRHOOK = 1L << 11;
    private final static long VARIANT_EXCLUDE_POSTISRHOOK = 1L << 12;
    private final static long VARIANT_EXCLUDE_PROTECTIONHOOK = 1L << 13;
    private final static long VARIANT_EXCLUDE_TIMINGPROTECTION = 1L << 14;
    private final static long VARIANT_EXCLUDE_APPLICATIONS = 1L << 15;
    private final static long VARIANT_EXCLUDE_RATEMONITORS = 1L << 16;
    private final static long VARIANT_EXCLUDE_RESOURCEONISR = 1L << 17;
    private final static long VARIANT_EXCLUDE_PARAMETERACCESS = 1L << 18;
    private final static long VARIANT_EXCLUDE_ERRORHOOK_APP = 1L << 19;
    private final static long VARIANT_EXCLUDE_CAT2ISR = 1L << 20;
    private final static long VARIANT_EXCLUDE_MULTIPLE_ACTIVATIONS = 1L << 21;
    private final static long VARIANT_EXCLUDE_EVENTS = 1L << 22;
    private final static long VARIANT_USE_SYSCALL = 1L << 23;
    private final static long VARIANT_EXCLUDE_USE_HW_FP = 1L << 24;
    /**
     * Zero, so ORing it leaves the mask unchanged; FULL error handling is encoded by both bit 25
     * and bit 26 being clear.
     */
    private final static long VARIANT_EH_FULL = 0;
    private final static long VARIANT_EH_AUTOSAR = 1L << 25;
    private final static long VARIANT_EH_MINIMAL = 1L << 26;
    private final static long VARIANT_EXCLUDE_CALLINGCONTEXTCHECK = 1L << 27;
    private final static long VARIANT_EXCLUDE_INTSENABLEDCHECK = 1L << 28;
    private final static long VARIANT_EXCLUDE_KILLABLE_ISR = 1L << 29;
    private final static long VARIANT_EXCLUDE_KILLABLE_APP_EHOOK = 1L << 30;
    private final static long VARIANT_EXCLUDE_KILLABLE_APP_SHOOK = 1L << 31;
    private final static long VARIANT_EXCLUDE_KILLTASK = 1L << 32;
    private final static long VARIANT_EXCLUDE_KILLALARM = 1L << 33;
    private final static long VARIANT_EXCLUDE_EXCEPTIONS = 1L << 34;
    private final static long VARIANT_EXCLUDE_USERTASKRETURN = 1L << 35;
    private final static long VARIANT_EXCLUDE_HWCOUNTER = 1L << 36;
    private final static long VARIANT_EXCLUDE_SWCOUNTER = 1L << 37;
    private final static long VARIANT_EXCLUDE_USE_TRACER = 1L << 38;
    private final static long VARIANT_EXCLUDE_CPULOAD = 1L << 39;
    private final static long VARIANT_LCFG_TASKQUEUE_SMALL = 1L << 40;
    private final static long VARIANT_LCFG_TASKQUEUE_CC1 = 1L << 41;

    /**
     * Only read by getGenId and isCustomized; the shown code never sets it after this initializer.
     */
    private boolean m_customized = false;

    private boolean m_exceptionHandling = false;
    private boolean m_cat1DirectCall = false;
    /**
     * Defaults that stay in place when the constructor meets an unrecognised string, since it only
     * reports the problem and does not assign.
     */
    private ErrorHandling m_errorHandling = ErrorHandling.AUTOSAR;
    private boolean m_strictServiceProtection = true;
    private LockingCheck m_interruptLockingChecks = LockingCheck.AUTOSAR;
    private CallType m_callIsr = CallType.VIA_WRAPPER;
    private CallType m_callAppErrorHook = CallType.VIA_WRAPPER;
    private CallType m_callAppStartupShutdownHook = CallType.VIA_WRAPPER;
    private boolean m_permitSystemObjects = false;
    private UserTaskReturn m_userTaskReturn = UserTaskReturn.KILL_TASK;
    private boolean m_fastLocking = false;
    /**
     * Whether OsFastInterruptLocking was enabled at all; generate emits OS_USE_FAST_LOCKING as 1
     * only when this and m_fastLocking are both true.
     */
    private boolean m_fastLockingConfigured = false;

    @Override
    public String getGenId() throws NotInitializedException {
        // Appends the base id followed by every setting in a fixed order with no separators; enum
        // fields contribute their constant names. Any setting change therefore gives a different
        // string, and new settings must be appended here too.
        StringBuilder b = new StringBuilder();
        b.append(super.getGenId());
        b.append(m_customized);
        b.append(m_exceptionHandling);
        b.append(m_cat1DirectCall);
        b.append(m_errorHandling);
        b.append(m_strictServiceProtection);
        b.append(m_interruptLockingChecks);
        b.append(m_callIsr);
        b.append(m_callAppErrorHook);
        b.append(m_callAppStartupShutdownHook);
        b.append(m_permitSystemObjects);
        b.append(m_userTaskReturn);
        b.append(m_fastLocking);
        b.append(m_fastLockingConfigured);
        return b.toString();
    }

    /**
     * All configuration is read here, so the accessors and generate see values fixed at
     * construction time.
     */
    public OsOptimize(
        DCtxt context,
        MessageRouter messages,
        IArchProperties archProperties) throws CtxtException
    {
        super(context, messages, archProperties);
        // Plain boolean parameters, read unconditionally.
        m_cat1DirectCall = getConfValueAsBoolean(OS_CAT1DIRECTCALL);
        m_exceptionHandling = getConfValueAsBoolean(OS_EXCEPTIONHANDLING);

        m_strictServiceProtection = getConfValueAsBoolean(OS_STRICT_SERVICE_PROTECTION);

        m_permitSystemObjects = getConfValueAsBoolean(OS_SYSTEM_OBJECTS);

        // When the parameter is disabled, both fast-locking fields keep their false defaults and
        // the stored value is never read.
        if (getConfEnabledStatus(OS_USE_FAST_LOCKING)) {
            m_fastLocking = getConfValueAsBoolean(OS_USE_FAST_LOCKING);
            m_fastLockingConfigured = true;
        }

        // Exact, case-sensitive match against the accepted strings. An unknown value such as
        // "full" adds a GENERAL_INVALID_PARAMETER message naming the parameter and the value, and
        // error handling stays AUTOSAR.
        String confStr = getConfValueAsString(OS_ERROR_HANDLING);
        if (confStr.equals(OS_EHANDLING_FULL)) {
            m_errorHandling = ErrorHandling.FULL;
        } else if (confStr.equals(OS_EHANDLING_AUTOSAR)) {
            m_errorHandling = ErrorHandling.AUTOSAR;
        } else if (confStr.equals(OS_EHANDLING_MINIMAL)) {
            m_errorHandling = ErrorHandling.MINIMAL;
        } else {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                OS_ERROR_HANDLING,
                confStr));
        }

        // Same pattern as above; an unknown value leaves the checks at AUTOSAR.
        confStr = getConfValueAsString(OS_INTERRUPT_ENABLED_CHECK);
        if (confStr.equals(OS_IEC_EXTRACHECK)) {
            m_interruptLockingChecks = LockingCheck.EXTRACHECK;
        } else if (confStr.equals(OS_IEC_AUTOSAR)) {
            m_interruptLockingChecks = LockingCheck.AUTOSAR;
        } else if (confStr.equals(OS_IEC_MINIMAL)) {
            m_interruptLockingChecks = LockingCheck.MINIMAL;
        } else {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                OS_INTERRUPT_ENABLED_CHECK,
                confStr));
        }

        // Each of the three call-type parameters is parsed the same way; an unknown value keeps
        // VIA_WRAPPER.
        confStr = getConfValueAsString(OS_CALL_ISR);
        if (confStr.equals(OS_CALL_VIA_WRAPPER)) {
            m_callIsr = CallType.VIA_WRAPPER;
        } else if (confStr.equals(OS_CALL_DIRECTLY)) {
            m_callIsr = CallType.DIRECTLY;
        } else {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                OS_CALL_ISR,
                confStr));
        }

        confStr = getConfValueAsString(OS_CALL_APP_EHOOK);
        if (confStr.equals(OS_CALL_VIA_WRAPPER)) {
            m_callAppErrorHook = CallType.VIA_WRAPPER;
        } else if (confStr.equals(OS_CALL_DIRECTLY)) {
            m_callAppErrorHook = CallType.DIRECTLY;
        } else {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                OS_CALL_APP_EHOOK,
                confStr));
        }

        confStr = getConfValueAsString(OS_CALL_APP_SHOOK);
        if (confStr.equals(OS_CALL_VIA_WRAPPER)) {
            m_callAppStartupShutdownHook = CallType.VIA_WRAPPER;
        } else if (confStr.equals(OS_CALL_DIRECTLY)) {
            m_callAppStartupShutdownHook = CallType.DIRECTLY;
        } else {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                OS_CALL_APP_SHOOK,
                confStr));
        }

        // LOOP or KILL_TASK; anything else is reported and KILL_TASK is kept.
        confStr = getConfValueAsString(OS_USERTASKRETURN);
        if (confStr.equals(OS_UTR_LOOP)) {
            m_userTaskReturn = UserTaskReturn.LOOP;
        } else if (confStr.equals(OS_UTR_TERMINATE)) {
            m_userTaskReturn = UserTaskReturn.KILL_TASK;
        } else {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                OS_USERTASKRETURN,
                confStr));
        }


    }

    /**
     * No extra linking or setup work; both phases defer to the base class.
     */
    @Override
    public boolean link(OsGenerator generator) {
        return super.link(generator);
    }

    @Override
    public boolean setup(OsGenerator generator) {
        return super.setup(generator);
    }

    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {

        // All output of this element goes into one collector, beginning in the "Optimization"
        // section.
        OutputCollector osOptimize = new OutputCollector();
        osOptimize.setCurrentSection("Optimization");

        // native optimization options
        Macro cat1Direct = new Macro("OS_CAT1_DIRECTCALL");
        // The flag goes to the config files as 1 or 0, so it is always defined.
        if (isCat1DirectCall()) {
            cat1Direct.setDeclaration("1");
        } else {
            cat1Direct.setDeclaration("0");
        }
        osOptimize.add(generator.genConfigFiles, cat1Direct);

        // determine if fast interrupt locking is configured and enabled
        Macro fastLocking = new Macro("OS_USE_FAST_LOCKING");
        // Written at the head of the envelope in the user files.
        if (m_fastLockingConfigured && isFastLocking()) {
            fastLocking.setDeclaration("1");
        } else {
            fastLocking.setDeclaration("0");
        }
        osOptimize.addToEnvelopeFirst(generator.genUserFiles, fastLocking);

        // activation of user static source code optimization
        osOptimize.setCurrentFilePairData(generator.genLibConfigFiles);
        osOptimize.setDefaultSection();
        String sourceOptimization = null;
        // The switch that the exclude block below is conditioned on.
        if (generator.getOsConfig().hasSourceOptimization()) {
            sourceOptimization = "1";
        } else {
            sourceOptimization = "0";
        }
        osOptimize.add(new Macro("OS_USE_OPTIMIZATION_OPTIONS", sourceOptimization));

        // optimization options derived from the configuration
        FreeFormatText excludes = new FreeFormatText();
        // The whole exclude block is wrapped in a condition on OS_USE_OPTIMIZATION_OPTIONS, so
        // these macros act only when that switch is on.
        excludes.addCondition(AbstractCodeFragment.Condition.IF("OS_USE_OPTIMIZATION_OPTIONS"));

        // Starts with no bits set. Each check below adds its exclude macro and ORs its variant bit
        // together; keep the two in step so the library name matches the emitted excludes.
        long variante = 0;

        if (generator.getOsConfig().getSchedule() == OsConfig.OsSchedule.NON) {
            excludes.add(new Macro("OS_EXCLUDE_PREEMPTION"));
            variante |= VARIANT_EXCLUDE_PREEMPTION;
        }
        if (generator.getOsConfig().getStatus() != OsConfig.OsStatus.EXTENDED) {
            excludes.add(new Macro("OS_EXCLUDE_EXTENDED"));
            variante |= VARIANT_EXCLUDE_EXTENDED;
        }
        if (!generator.getOsConfig().hasExtraRuntimeChecks()) {
            excludes.add(new Macro("OS_EXCLUDE_EXTRA_CHECK"));
            variante |= VARIANT_EXCLUDE_EXTRA_CHECK;
        }
        if (!generator.getOsConfig().hasStackMonitoring()) {
            excludes.add(new Macro("OS_EXCLUDE_STACKCHECK"));
            variante |= VARIANT_EXCLUDE_STACKCHECK;
        }
        if (generator.getOsConfig().getDebugMemoryProtection() == OsConfig.OsDebugProtection.OFF) {
            excludes.add(new Macro("OS_EXCLUDE_PROTECTION"));
            variante |= VARIANT_EXCLUDE_PROTECTION;
        }
        if (!generator.getOsConfig().hasErrorHook()) {
            excludes.add(new Macro("OS_EXCLUDE_ERRORHOOK"));
            variante |= VARIANT_EXCLUDE_ERRORHOOK;
        }
        if (!generator.getOsConfig().hasPreTaskHook()) {
            excludes.add(new Macro("OS_EXCLUDE_PRETASKHOOK"));
            variante |= VARIANT_EXCLUDE_PRETASKHOOK;
        }
        if (!generator.getOsConfig().hasPostTaskHook()) {
            excludes.add(new Macro("OS_EXCLUDE_POSTTASKHOOK"));
            variante |= VARIANT_EXCLUDE_POSTTASKHOOK;
        }
        if (!generator.getOsConfig().hasStartupHook()) {
            excludes.add(new Macro("OS_EXCLUDE_STARTUPHOOK"));
            variante |= VARIANT_EXCLUDE_STARTUPHOOK;
        }
        if (!generator.getOsConfig().hasShutdownHook()) {
            excludes.add(new Macro("OS_EXCLUDE_SHUTDOWNHOOK"));
            variante |= VARIANT_EXCLUDE_SHUTDOWNHOOK;
        }
        if (!generator.getOsConfig().hasPreISRHook()) {
            excludes.add(new Macro("OS_EXCLUDE_PREISRHOOK"));
            variante |= VARIANT_EXCLUDE_PREISRHOOK;
        }
        if (!generator.getOsConfig().hasPostISRHook()) {
            excludes.add(new Macro("OS_EXCLUDE_POSTISRHOOK"));
            variante |= VARIANT_EXCLUDE_POSTISRHOOK;
        }
        if (!generator.getOsConfig().hasProtectionHook()) {
            excludes.add(new Macro("OS_EXCLUDE_PROTECTIONHOOK"));
            variante |= VARIANT_EXCLUDE_PROTECTIONHOOK;
        }
        // Timing protection is excluded only when neither tasks nor interrupts use accounting.
        if (!generator.getAllTasks().hasAccounting() && !generator.getInterrupts().hasAccounting()) {
            excludes.add(new Macro("OS_EXCLUDE_TIMINGPROTECTION"));
            variante |= VARIANT_EXCLUDE_TIMINGPROTECTION;
        }
        if (generator.getApplications().size() == 0) {
            excludes.add(new Macro("OS_EXCLUDE_APPLICATIONS"));
            variante |= VARIANT_EXCLUDE_APPLICATIONS;
        }
        if (generator.getRateMonitors().size() == 0) {
            excludes.add(new Macro("OS_EXCLUDE_RATEMONITORS"));
            variante |= VARIANT_EXCLUDE_RATEMONITORS;
        }

        // The resource scan stops at the first resource used by any interrupt. The spinlock loop
        // then ORs in each spinlock's need for an ISR resource, so one spinlock is enough to keep
        // the feature.
        boolean resOnIsrLevel = false;
        for (Resource res : generator.getResources()) {
            if (res.getUsingInterrupts().size() > 0) {
                resOnIsrLevel = true;
                break;
            }
        }
        for (SpinLock spinl : generator.getSpinlocks()) {
            resOnIsrLevel |= spinl.needsIsrResource();
        }
        if (!resOnIsrLevel) {
            excludes.add(new Macro("OS_EXCLUDE_RESOURCEONISR"));
            variante |= VARIANT_EXCLUDE_RESOURCEONISR;
        }

        if (!generator.getOsConfig().isUsingParameterAccess()) {
            excludes.add(new Macro("OS_EXCLUDE_PARAMETERACCESS"));
            variante |= VARIANT_EXCLUDE_PARAMETERACCESS;
        }

        // True as soon as any application has its own error hook; with no applications it stays
        // false and the feature is excluded.
        boolean appErrorHook = false;
        for (Application app : generator.getApplications()) {
            if (app.hasErrorHook()) {
                appErrorHook = true;
                break;
            }
        }
        if (!appErrorHook) {
            excludes.add(new Macro("OS_EXCLUDE_ERRORHOOK_APP"));
            variante |= VARIANT_EXCLUDE_ERRORHOOK_APP;
        }

        // With no category 2 ISRs, OS_EXCLUDE_KILLISR is emitted as well but sets no bit of its
        // own. The direct ISR call check further down can add the same macro again.
        if (generator.getInterrupts().getNumCat2() == 0) {
            excludes.add(new Macro("OS_EXCLUDE_CAT2ISR"));
            excludes.add(new Macro("OS_EXCLUDE_KILLISR"));
            variante |= VARIANT_EXCLUDE_CAT2ISR;
        }
        // Scans every task without breaking; true if any task allows more than one activation.
        boolean multAct = false;
        for (Task task : generator.getAllTasks()) {
            if (task.getActivation() > 1) {
                multAct = true;
            }
        }
        if (!multAct) {
            excludes.add(new Macro("OS_EXCLUDE_MULTIPLE_ACTIVATIONS"));
            variante |= VARIANT_EXCLUDE_MULTIPLE_ACTIVATIONS;
        }
        // Events are excluded when there are no extended tasks.
        if (generator.getAllTasks().getNumExtendedTasks() == 0) {
            excludes.add(new Macro("OS_EXCLUDE_EVENTS"));
            variante |= VARIANT_EXCLUDE_EVENTS;
        }

        // Hardware floating point is kept if at least one task uses it.
        boolean usingHWFP = false;
        for (Task task : generator.getAllTasks()) {
            if (task.isUsingHwFp()) {
                usingHWFP = true;
                break;
            }
        }
        if (!usingHWFP) {
            excludes.add(new Macro("OS_EXCLUDE_HW_FP"));
            variante |= VARIANT_EXCLUDE_USE_HW_FP;
        }

        // FULL adds nothing; AUTOSAR excludes error handling for void APIs and sets bit 25;
        // MINIMAL excludes error handling entirely and sets bit 26.
        switch (getErrorHandling()) {
        case FULL:
            variante |= VARIANT_EH_FULL;
            break;
        case AUTOSAR:
            excludes.add(new Macro("OS_EXCLUDE_ERRORHANDLINGFORVOIDAPI"));
            variante |= VARIANT_EH_AUTOSAR;
            break;
        case MINIMAL:
            excludes.add(new Macro("OS_EXCLUDE_ERRORHANDLING"));
            variante |= VARIANT_EH_MINIMAL;
            break;
        }
        if (!isStrictServiceProtection()) {
            excludes.add(new Macro("OS_EXCLUDE_CALLINGCONTEXTCHECK"));
            variante |= VARIANT_EXCLUDE_CALLINGCONTEXTCHECK;
        }
        // Only MINIMAL drops the interrupts-enabled check.
        if (getInterruptLockingChecks() == LockingCheck.MINIMAL) {
            excludes.add(new Macro("OS_EXCLUDE_INTSENABLEDCHECK"));
            variante |= VARIANT_EXCLUDE_INTSENABLEDCHECK;
        }
        // Calling ISRs directly rather than through the wrapper makes ISRs non-killable, so both
        // the killable-ISR and kill-ISR code are excluded.
        if (getCallIsr() != CallType.VIA_WRAPPER) {
            excludes.add(new Macro("OS_EXCLUDE_KILLABLE_ISR"));
            excludes.add(new Macro("OS_EXCLUDE_KILLISR"));
            variante |= VARIANT_EXCLUDE_KILLABLE_ISR;
        }
        // The same rule applies to application error hooks and to startup/shutdown hooks, each
        // with its own bit.
        if (getCallAppErrorHook() != CallType.VIA_WRAPPER) {
            excludes.add(new Macro("OS_EXCLUDE_KILLABLE_APPEHOOK"));
            variante |= VARIANT_EXCLUDE_KILLABLE_APP_EHOOK;
        }
        if (getCallAppStartupShutdownHook() != CallType.VIA_WRAPPER) {
            excludes.add(new Macro("OS_EXCLUDE_KILLABLE_APPSHOOK"));
            variante |= VARIANT_EXCLUDE_KILLABLE_APP_SHOOK;
        }
        // Task killing is excluded when there are no tasks.
        if (generator.getAllTasks().size() == 0) {
            excludes.add(new Macro("OS_EXCLUDE_KILLTASK"));
            variante |= VARIANT_EXCLUDE_KILLTASK;
        }
        // Alarm killing is excluded if there are no applications or no alarms.
        if (generator.getApplications().size() == 0 || generator.getAlarms().size() == 0) {
            excludes.add(new Macro("OS_EXCLUDE_KILLALARM"));
            variante |= VARIANT_EXCLUDE_KILLALARM;
        }
        // With LOOP, the user task return handling is excluded.
        if (getUserTaskReturn() == UserTaskReturn.LOOP) {
            excludes.add(new Macro("OS_EXCLUDE_USERTASKRETURN"));
            variante |= VARIANT_EXCLUDE_USERTASKRETURN;
        }
        if (generator.getCounters().getNumHwCounters() == 0) {
            excludes.add(new Macro("OS_EXCLUDE_HWCOUNTER"));
            variante |= VARIANT_EXCLUDE_HWCOUNTER;
        }
        if (generator.getCounters().getNumSwCounters() == 0) {
            excludes.add(new Macro("OS_EXCLUDE_SWCOUNTER"));
            variante |= VARIANT_EXCLUDE_SWCOUNTER;
        }

        if (!generator.getOsConfig().hasCpuLoad()) {
            excludes.add(new Macro("OS_EXCLUDE_CPULOAD"));
            variante |= VARIANT_EXCLUDE_CPULOAD;
        }

        // The next two settings only change the variant bits; they produce no macro.
        if (generator.getOsConfig().isTrapping()) {
            variante |= VARIANT_USE_SYSCALL;
        }

        if (!generator.getOsConfig().hasTrace()) {
            variante |= VARIANT_EXCLUDE_USE_TRACER;
        }

        // performance optimization for multi core
        Macro optCC1 = new Macro("OS_LCFG_TASKQUEUE_CC1", "0");
        if (generator.getOsConfig().hasCC1PerCore(generator)) {
            optCC1.setDeclaration("1");
            variante |= VARIANT_LCFG_TASKQUEUE_CC1;
        }
        excludes.add(optCC1);

        // performance optimization for single core
        Macro optTaskQueueSmall = new Macro("OS_LCFG_TASKQUEUE_SMALL", "0");
        // The small task queue is used when all priorities fit in one priority word. For example,
        // 32 priorities with a 32-bit word gives 1, while 33 priorities gives 0.
        if (generator.getTasks().getNumPriorities() <= m_archProperties.getPrioWordBitWidth()) {
            optTaskQueueSmall.setDeclaration("1");
            variante |= VARIANT_LCFG_TASKQUEUE_SMALL;
        }
        excludes.add(optTaskQueueSmall);

        // Adds the conditional block to the lib-config files selected above.
        osOptimize.add(excludes);

        // Added outside the conditional block, so this exclude is emitted whatever
        // OS_USE_OPTIMIZATION_OPTIONS is set to.
        if (!isExceptionHandling()) {
            osOptimize.add(new Macro("OS_EXCLUDE_EXCEPTIONS"));
            variante |= VARIANT_EXCLUDE_EXCEPTIONS;
        }

        // Left-pads to 11 lowercase hex digits, which covers the highest bit used (bit 41). For
        // example, a mask of 0x2000001 gives "2000001", is padded to "000000000002000001" and is
        // cut to its last 11 characters, "00002000001".
        String hexVariant = "00000000000" + Long.toHexString(variante);
        hexVariant = hexVariant.substring(hexVariant.length() - 11);
        // The same id is written as a comment in the lib-config output and, below, as a make
        // variable, so the build picks the library matching these macros.
        osOptimize.getFilePairData(generator.genLibConfigFiles).addToComment("", "The name of the optimized lib will be : OS_lib_" + hexVariant);

        // Uses hash comments, as the make file output expects, and assigns OS_OPTIMIZED_LIB_ID the
        // hex id.
        FreeFormatText makeLibName = new FreeFormatText();
        makeLibName.setComment("OS_OPTIMIZED_LIB_ID tells the build process the name of the optimized library");
        makeLibName.setCommentStyle(Helpers.CommentStyle.HASH);
        makeLibName.addToDeclaration("OS_OPTIMIZED_LIB_ID = " + hexVariant);
        osOptimize.add(generator.genMakeFiles, makeLibName);

        return osOptimize;
    }

    /**
     * This element produces no configuration structure.
     */
    @Override
    public StructData getConfigStruct(OsGenerator generator) {
        return null;
    }

    @Override
    public String getElementTypeName() {
        return "Os Optimizer object";
    }

    // PUBLIC ACCESSORS
    public boolean isCustomized() {
        // The accessors return the values fixed by the constructor; generate reads them instead of
        // the fields.
        return m_customized;
    }

    public boolean isExceptionHandling() {
        return m_exceptionHandling;
    }

    public ErrorHandling getErrorHandling() {
        return m_errorHandling;
    }

    public boolean isStrictServiceProtection() {
        return m_strictServiceProtection;
    }

    public boolean isCat1DirectCall() {
        return m_cat1DirectCall;
    }

    public LockingCheck getInterruptLockingChecks() {
        return m_interruptLockingChecks;
    }

    public CallType getCallIsr() {
        return m_callIsr;
    }

    public CallType getCallAppErrorHook() {
        return m_callAppErrorHook;
    }

    public CallType getCallAppStartupShutdownHook() {
        return m_callAppStartupShutdownHook;
    }

    public boolean isPermitSystemObjects() {
        return m_permitSystemObjects;
    }

    public UserTaskReturn getUserTaskReturn() {
        return m_userTaskReturn;
    }

    /**
     * Private; generate uses it only together with m_fastLockingConfigured.
     */
    private boolean isFastLocking() {
        return m_fastLocking;
    }

}
