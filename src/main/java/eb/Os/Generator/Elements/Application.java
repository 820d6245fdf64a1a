package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CFunction;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;

/**
 * Represents an OS application (OsApplication): a trusted or non-trusted group of tasks, ISRs, resources,
 * alarms, counters and schedule tables that runs on one core, with its own hooks, restart task and
 * trusted functions.
 * <p>
 * Besides the configured applications the generator builds one internal, trusted system application per
 * used core (named {@link #APP_SYSTEM}_&lt;core&gt;) and the null application {@link #APP_NULL} with the
 * constructor that takes the owned objects directly.
 * <p>
 * An application owns itself. The objects of a configured application are resolved from its references
 * in {@link #preLink(OsGenerator)}, so that the other elements can find their owner while linking.
 */
public class Application extends AbstractOsElement
{
    /** Section name used for the output of applications. */
    private static final String SECTION_NAME = "Applications";

    /** Whether the application is trusted. */
    private static final String APP_TRUSTED = "OsTrusted";
    /** The core the application runs on (optional). */
    private static final String APP_CORE = "OsApplicationCoreAssignment";
    /** The task activated when the application is restarted (optional). */
    private static final String APP_RESTARTTASK = "OsRestartTask";
    /** The tasks of the application. */
    private static final String APP_TASKREF = "OsAppTaskRef";
    /** The ISRs of the application. */
    private static final String APP_ISRREF = "OsAppIsrRef";
    /** The resources of the application. */
    private static final String APP_RESOURCEREF = "OsAppResourceRef";
    /** The alarms of the application. */
    private static final String APP_ALARMREF = "OsAppAlarmRef";
    /** The counters of the application. */
    private static final String APP_COUNTERREF = "OsAppCounterRef";
    /** The schedule tables of the application. */
    private static final String APP_SCHEDULETABLEREF = "OsAppScheduleTableRef";
    /** The trusted functions of the application (list of containers). */
    private static final String APP_TRUSTEDFUNCTION = "OsApplicationTrustedFunction";
    /** The microkernel memory regions the application may access. */
    private static final String APP_MEMORYREGIONREF = "OsAppMkMemoryRegionRef";
    /** Container of the application specific hooks. */
    private static final String APP_HOOKS = "OsApplicationHooks";
    /** Whether the application has a startup hook. */
    private static final String APP_STARTUPHOOK = APP_HOOKS + "/OsAppStartupHook";
    /** Whether the application has a shutdown hook. */
    private static final String APP_SHUTDOWNHOOK = APP_HOOKS + "/OsAppShutdownHook";
    /** Whether the application has an error hook. */
    private static final String APP_ERRORHOOK = APP_HOOKS + "/OsAppErrorHook";
    /** Stack size of the startup hook (optional). */
    private static final String APP_STARTUPHOOKSTACK = APP_HOOKS + "/OsAppStartupHookStackSize";
    /** Stack size of the shutdown hook (optional). */
    private static final String APP_SHUTDOWNHOOKSTACK = APP_HOOKS + "/OsAppShutdownHookStackSize";
    /** Stack size of the error hook (optional). */
    private static final String APP_ERRORHOOKSTACK = APP_HOOKS + "/OsAppErrorHookStackSize";

    /** Core value of an application that is not assigned to a core. */
    private static final int NO_CORE = -1;
    /** The core of an application that is not assigned to a core: the init core. */
    private static final int INIT_CORE = 0;

    /** Microkernel permissions of a trusted application. */
    private static final String MK_PERM_TRUSTED = "MK_APPPERM_TRUSTED";
    /** Microkernel permissions of a non-trusted application. */
    private static final String MK_PERM_NONTRUSTED = "MK_APPPERM_NONE";

    /** Whether the application is trusted. */
    private boolean m_trusted = false;
    /** The configured core, {@link #NO_CORE} when none is configured. */
    private int m_coreId = NO_CORE;

    /** Whether the application has a startup hook. */
    private boolean m_startupHook = false;
    /** Whether the application has a shutdown hook. */
    private boolean m_shutdownHook = false;
    /** Whether the application has an error hook. */
    private boolean m_errorHook = false;
    /** Stack size of the startup hook. */
    private long m_startupHookStack = 0;
    /** Stack size of the shutdown hook. */
    private long m_shutdownHookStack = 0;
    /** Stack size of the error hook. */
    private long m_errorHookStack = 0;

    /** Names of the referenced tasks. */
    private String[] m_taskRefs = new String[0];
    /** Names of the referenced ISRs. */
    private String[] m_isrRefs = new String[0];
    /** Names of the referenced resources. */
    private String[] m_resourceRefs = new String[0];
    /** Names of the referenced alarms. */
    private String[] m_alarmRefs = new String[0];
    /** Names of the referenced counters. */
    private String[] m_counterRefs = new String[0];
    /** Names of the referenced schedule tables. */
    private String[] m_scheduleTableRefs = new String[0];
    /** Names of the referenced microkernel memory regions. */
    private String[] m_memoryRegionRefs = new String[0];
    /** Name of the restart task, null when there is none. */
    private String m_restartTaskRef = null;

    /** The tasks of the application. */
    private TaskList m_tasks = null;
    /** The ISRs of the application. */
    private InterruptList m_interrupts = null;
    /** The resources of the application; null until pre-linked. */
    private ResourceList m_resources = null;
    /** The alarms of the application. */
    private AlarmList m_alarms = null;
    /** The counters of the application. */
    private CounterList m_counters = null;
    /** The schedule tables of the application. */
    private ScheduleTableList m_scheduleTables = null;
    /** The restart task, null when there is none. */
    private Task m_restartTask = null;

    /** The trusted functions of the application. */
    private ArrayList<TrustedFunction> m_trustedFunctions = new ArrayList<TrustedFunction>();
    /** The microkernel memory partition of the application. */
    private MkMemoryPartition m_mkMemoryPartition = null;
    /** The permission bit(s) of the application, known after linking. */
    private long m_permissionMask = 0;

    /**
     * Creates an application from its configuration container.
     * @param context        the application's container in the configuration.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     * @throws CtxtException when the configuration cannot be read.
     */
    public Application(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException
    {
        super(context, messages, archProperties);

        // Trust is always read; the core is read only when enabled, otherwise m_coreId stays
        // NO_CORE and getCoreAssignment() maps it to the init core.
        m_trusted = getConfValueAsBoolean(APP_TRUSTED);
        // An absent core assignment is kept as NO_CORE rather than 0, so
        // getCoreAssignmentUnchecked() can still tell an unassigned application from one
        // configured for core 0.
        if (getConfEnabledStatus(APP_CORE))
        {
            m_coreId = getConfValueAsInt(APP_CORE);
        }

        // hooks and their stacks
        m_startupHook = getConfValueAsBoolean(APP_STARTUPHOOK);
        m_shutdownHook = getConfValueAsBoolean(APP_SHUTDOWNHOOK);
        m_errorHook = getConfValueAsBoolean(APP_ERRORHOOK);
        // A stack size is read only for an enabled hook; a size configured for a disabled hook is
        // ignored and the getter returns 0.
        if (m_startupHook && getConfEnabledStatus(APP_STARTUPHOOKSTACK))
        {
            m_startupHookStack = getConfValueAsLong(APP_STARTUPHOOKSTACK);
        }
        if (m_shutdownHook && getConfEnabledStatus(APP_SHUTDOWNHOOKSTACK))
        {
            m_shutdownHookStack = getConfValueAsLong(APP_SHUTDOWNHOOKSTACK);
        }
        if (m_errorHook && getConfEnabledStatus(APP_ERRORHOOKSTACK))
        {
            m_errorHookStack = getConfValueAsLong(APP_ERRORHOOKSTACK);
        }

        // references, resolved in preLink()
        m_taskRefs = getConfRefListValues(APP_TASKREF);
        m_isrRefs = getConfRefListValues(APP_ISRREF);
        m_resourceRefs = getConfRefListValues(APP_RESOURCEREF);
        m_alarmRefs = getConfRefListValues(APP_ALARMREF);
        m_counterRefs = getConfRefListValues(APP_COUNTERREF);
        m_scheduleTableRefs = getConfRefListValues(APP_SCHEDULETABLEREF);
        m_memoryRegionRefs = getConfRefListValues(APP_MEMORYREGIONREF);
        // The restart task is read as a reference list and only its first entry is used; an empty
        // list leaves m_restartTaskRef null, which link() treats as no restart task.
        String[] restartTask = getConfRefListValues(APP_RESTARTTASK);
        if (restartTask.length > 0)
        {
            m_restartTaskRef = restartTask[0];
        }

        // These lists start empty and are filled from the reference names in preLink(). The
        // resource list is not created here, so getResources() throws NotInitializedException
        // until preLink() runs.
        m_tasks = new TaskList(messages, archProperties);
        m_interrupts = new InterruptList(messages, archProperties);
        m_alarms = new AlarmList(messages, archProperties);
        m_counters = new CounterList(messages, archProperties);
        m_scheduleTables = new ScheduleTableList(messages, archProperties);

        // The partition starts without regions; preLink() adds them, and only on a microkernel
        // system.
        m_mkMemoryPartition = MkMemoryPartition.newPartition(this, (MkMemoryRegion[]) null);

        // Each trusted function is built by Helpers.loadArchClass from the name "TrustedFunction".
        // The Class array must match a constructor of the loaded class in number, order and type,
        // and the Object array must follow the same order.
        for (DCtxt tfContext : context.ctr.getEntries(APP_TRUSTEDFUNCTION))
        {
            TrustedFunction tf = (TrustedFunction) Helpers.loadArchClass("TrustedFunction", OS_ELEMENTS_PACKAGE,
                    new Class[] { DCtxt.class, MessageRouter.class, IArchProperties.class, Application.class },
                    new Object[] { tfContext, messages, archProperties, this });
            m_trustedFunctions.add(tf);
        }
    }

    /**
     * Creates an internal application that owns the given objects, e.g. the system application of a core.
     * The application has no trusted functions and no hooks.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     * @param name           the application's name.
     * @param tasks          the tasks of the application.
     * @param interrupts     the ISRs of the application.
     * @param resources      the resources of the application.
     * @param alarms         the alarms of the application.
     * @param counters       the counters of the application.
     * @param scheduleTables the schedule tables of the application.
     * @param restartTask    the restart task, or null.
     * @param trusted        whether the application is trusted.
     * @param phyCore        the (physical) core the application runs on.
     * @param logCore        the logical number of that core; the generator identifies cores by their
     *                       physical number, so it is not kept.
     */
    public Application(MessageRouter messages, IArchProperties archProperties, String name, TaskList tasks,
            InterruptList interrupts, ResourceList resources, AlarmList alarms, CounterList counters,
            ScheduleTableList scheduleTables, Task restartTask, boolean trusted, int phyCore, int logCore)
    {
        // An internal application passes a null owner; resolveOwningApplication() returns this
        // application anyway.
        super(messages, archProperties, name, null);

        m_tasks = tasks;
        m_interrupts = interrupts;
        m_resources = resources;
        m_alarms = alarms;
        m_counters = counters;
        m_scheduleTables = scheduleTables;
        m_restartTask = restartTask;
        m_trusted = trusted;
        // Only the physical core is stored, so getCoreAssignment() and the generated core ID use
        // the physical number.
        m_coreId = phyCore;

        m_mkMemoryPartition = MkMemoryPartition.newPartition(this, (MkMemoryRegion[]) null);
    }

    /**
     * Resolves the objects the application references, so that the other elements can find their
     * owner while linking, and fills the application's memory partition (microkernel only).
     * Applications must be pre-linked before all other elements.
     * {@inheritDoc}
     */
    @Override
    public boolean preLink(OsGenerator generator)
    {
        boolean retVal = super.preLink(generator);

        // A configured application reaches this point with no resource list. An internal one may
        // already hold the list passed to its constructor, which is kept and only extended.
        if (m_resources == null)
        {
            m_resources = new ResourceList(m_messages, m_archProperties);
        }

        // The results are combined with &= so every list is resolved and every bad reference is
        // reported in one run, instead of stopping at the first failure.
        retVal &= addReferenced(m_taskRefs, generator.getTasks(), m_tasks, APP_TASKREF);
        retVal &= addReferenced(m_isrRefs, generator.getInterrupts(), m_interrupts, APP_ISRREF);
        retVal &= addReferenced(m_resourceRefs, generator.getResources(), m_resources, APP_RESOURCEREF);
        retVal &= addReferenced(m_alarmRefs, generator.getAlarms(), m_alarms, APP_ALARMREF);
        retVal &= addReferenced(m_counterRefs, generator.getCounters(), m_counters, APP_COUNTERREF);
        retVal &= addReferenced(m_scheduleTableRefs, generator.getScheduleTables(), m_scheduleTables,
                APP_SCHEDULETABLEREF);

        // Memory region references are only resolved on a microkernel system; otherwise they are
        // read but never used.
        if (generator.isMicroKernel())
        {
            for (String regionName : m_memoryRegionRefs)
            {
                MkMemoryRegion region = generator.getMkConfig().getMemoryRegion(regionName);
                // An unknown region name is reported and skipped; the remaining regions are still
                // added to the partition.
                if (region == null)
                {
                    m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                            getElementTypeName(), getName(), APP_MEMORYREGIONREF, regionName));
                    retVal = false;
                }
                else
                {
                    m_mkMemoryPartition.add(region);
                }
            }

            // the OS I/O regions belong to the system applications
            if (isAPP_SYSTEM())
            {
                m_mkMemoryPartition.addAll(generator.getMkPartitionManager().getOsIoRegions(generator));
            }
        }

        // Trusted functions are pre-linked after the application's own lists are filled, and a
        // failure in one does not stop the others.
        for (TrustedFunction tf : m_trustedFunctions)
        {
            retVal &= tf.preLink(generator);
        }

        return retVal;
    }

    /**
     * Adds the referenced elements to a list of the application.
     * @param refs    the names of the referenced elements.
     * @param all     the list of all elements of that kind.
     * @param own     the application's list of that kind.
     * @param refName the name of the reference parameter (for messages).
     * @return false when a name does not denote an element or the list is full.
     */
    private <E extends AbstractOsElement> boolean addReferenced(String[] refs, AbstractOsElementList<E> all,
            AbstractOsElementList<E> own, String refName)
    {
        boolean retVal = true;

        for (String name : refs)
        {
            // Lookup is by name among all elements of the kind; a name with no element is reported
            // and the loop continues with the next name.
            E element = all.get(name);
            if (element == null)
            {
                m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                        getElementTypeName(), getName(), refName, name));
                retVal = false;
            }
            else
            {
                // The result of addUniqueOrWarn is folded into retVal, so a false result there
                // fails pre-linking in the same way as a missing name.
                retVal &= own.addUniqueOrWarn(element, getElementTypeName(), getName());
            }
        }

        return retVal;
    }

    /**
     * Resolves the restart task and the application's permission bit and links the trusted functions.
     * {@inheritDoc}
     */
    @Override
    public boolean link(OsGenerator generator)
    {
        boolean retVal = super.link(generator);

        // An internal application gets its restart task from its constructor, so the lookup runs
        // only for a configured reference that is not resolved yet.
        if (m_restartTaskRef != null && m_restartTask == null)
        {
            m_restartTask = generator.getTasks().get(m_restartTaskRef);
            if (m_restartTask == null)
            {
                m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                        getElementTypeName(), getName(), APP_RESTARTTASK, m_restartTaskRef));
                retVal = false;
            }
        }

        // The permission mask comes from the list of all applications. Before this point
        // getPermissionMask() returns 0, so getConfigStruct() must run after linking.
        m_permissionMask = generator.getApplications().getPermissionMask(this);

        for (TrustedFunction tf : m_trustedFunctions)
        {
            retVal &= tf.link(generator);
        }

        return retVal;
    }

    /**
     * Sets up the trusted functions.
     * {@inheritDoc}
     */
    @Override
    public boolean setup(OsGenerator generator)
    {
        boolean retVal = super.setup(generator);

        for (TrustedFunction tf : m_trustedFunctions)
        {
            retVal &= tf.setup(generator);
        }

        return retVal;
    }

    /**
     * Generates the prototypes of the application's hooks and the output of its trusted functions.
     * {@inheritDoc}
     */
    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException
    {
        OutputCollector app = new OutputCollector();
        // The section is set before anything is added, so all hook prototypes and trusted-function
        // output go under "Applications".
        app.setCurrentSection(SECTION_NAME);

        if (hasStartupHook())
        {
            // The startup hook takes no argument; the shutdown and error hooks below take a
            // StatusType.
            addHookPrototype(generator, app, "void " + getStartupHookName() + "(void)");
        }
        if (hasShutdownHook())
        {
            addHookPrototype(generator, app, "void " + getShutdownHookName() + "(StatusType)");
        }
        if (hasErrorHook())
        {
            addHookPrototype(generator, app, "void " + getErrorHookName() + "(StatusType)");
        }

        for (TrustedFunction tf : m_trustedFunctions)
        {
            app.add(tf.generate(generator));
        }

        return app;
    }

    /**
     * Adds the prototype of a hook function to the user files, hidden from assembler.
     * @param generator the generator holding all elements.
     * @param app       the output of the application.
     * @param prototype the prototype.
     */
    private void addHookPrototype(OsGenerator generator, OutputCollector app, String prototype)
    {
        CFunction hookProto = new CFunction(prototype);
        // The OS_ASM condition hides the C prototype from assembler, as the method comment states.
        hookProto.addCondition(Helpers.getConditionOS_ASM());
        app.add(generator.genUserFiles, hookProto);
    }

    /**
     * Generates the entry of the application in the OS_APPCONFIG table: dynamic data, restart task,
     * permissions, the trusted flag, the hooks and the core.
     * {@inheritDoc}
     */
    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException
    {
        StructData config = new StructData(getName());
        config.setBraceStrings("OS_APPCONFIG_INIT(", ")");

        // getCoreAssignment() places an unassigned application on core 0. The local id is the
        // position among the applications of that core; for example, core 1 and local id 2 give
        // "&OS_appDynamic_core1[2]".
        int coreId = getCoreAssignment();
        int localId = generator.getApplications().getElementsOnCore(coreId).getId(this);
        config.add("&OS_appDynamic_core" + coreId + "[" + localId + "]", "dynamic data");

        // An application without a restart task refers to the NULL task by name instead of leaving
        // the field empty.
        String restartTask = Task.getNULLTaskName();
        if (m_restartTask != null)
        {
            restartTask = m_restartTask.getName();
        }
        config.add(restartTask, "restart task");

        // the system application's mask holds all applications
        config.add("0x" + Long.toHexString(getAppAccessMask()) + "U", "Permissions");
        // Masks are written as hex with a U suffix; for example, a mask of 12 gives "0xcU".
        config.add("0x" + Long.toHexString(getPermissionMask()) + "U", "Application mask");

        config.add(isTrusted() ? "OS_TRUE" : "OS_FALSE", "trusted");
        // Each hook entry is either the address of StartupHook_/ShutdownHook_/ErrorHook_ plus the
        // application name or OS_NULL. These names must match the prototypes emitted by
        // generate().
        config.add(hasStartupHook() ? "&" + getStartupHookName() : "OS_NULL", "startup hook");
        config.add(hasShutdownHook() ? "&" + getShutdownHookName() : "OS_NULL", "shutdown hook");
        config.add(hasErrorHook() ? "&" + getErrorHookName() : "OS_NULL", "error hook");
        // This is the same resolved core as in the dynamic data entry above, never -1.
        config.add(Integer.toString(coreId), "core ID");

        return config;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getElementTypeName()
    {
        return "Application";
    }

    /**
     * An application owns itself.
     * {@inheritDoc}
     */
    @Override
    protected Application resolveOwningApplication(OsGenerator generator) throws NotInitializedException
    {
        // Returning this lets an application be its own owner without a lookup in the generator.
        return this;
    }

    /**
     * @return the core the application runs on; the init core when none is configured.
     */
    public int getCoreAssignment()
    {
        int coreId = m_coreId;
        if (coreId == NO_CORE)
        {
            // A value of -1 never reaches the generated tables; unassigned applications are placed
            // on core 0.
            coreId = INIT_CORE;
        }
        return coreId;
    }

    /**
     * @return the configured core, -1 when the application is not assigned to a core.
     */
    public int getCoreAssignmentUnchecked()
    {
        return m_coreId;
    }

    /**
     * @return true when this is a system application (built by the generator, one per core).
     */
    public boolean isAPP_SYSTEM()
    {
        // Both conditions are required: a configured application whose name starts with APP_SYSTEM
        // is not a system application.
        return isInternal() && getName().startsWith(APP_SYSTEM);
    }

    /**
     * @return true when the application is trusted.
     */
    public boolean isTrusted()
    {
        return m_trusted;
    }

    /**
     * @return the tasks of the application (complete after pre-linking).
     */
    public TaskList getTasks()
    {
        return m_tasks;
    }

    /**
     * @return the ISRs of the application (complete after pre-linking).
     */
    public InterruptList getInterrupts()
    {
        return m_interrupts;
    }

    /**
     * @return the resources of the application.
     * @throws NotInitializedException before the application is pre-linked.
     */
    public ResourceList getResources() throws NotInitializedException
    {
        // The list is null only before preLink() on a configured application, so a caller that
        // reads it too early fails loudly.
        if (m_resources == null)
        {
            throw new NotInitializedException();
        }
        return m_resources;
    }

    /**
     * @return the alarms of the application (complete after pre-linking).
     */
    public AlarmList getAlarms()
    {
        return m_alarms;
    }

    /**
     * @return the counters of the application (complete after pre-linking).
     */
    public CounterList getCounters()
    {
        return m_counters;
    }

    /**
     * @return the schedule tables of the application (complete after pre-linking).
     */
    public ScheduleTableList getScheduleTables()
    {
        return m_scheduleTables;
    }

    /**
     * @return the task activated when the application is restarted, null if there is none
     *         (resolved while linking).
     */
    public Task getRestartTask()
    {
        return m_restartTask;
    }

    /**
     * @return the trusted functions of the application.
     */
    public ArrayList<TrustedFunction> getTrustedFunctions()
    {
        return m_trustedFunctions;
    }

    /**
     * @return the microkernel memory partition of the application: its configured memory regions,
     *         for a system application also the OS I/O regions (filled while pre-linking).
     */
    public MkMemoryPartition getMkMemoryPartition()
    {
        return m_mkMemoryPartition;
    }

    /**
     * @return the global microkernel permissions of the application.
     */
    public String getMkPermString()
    {
        // Only the trusted flag decides between the two permission strings; the flag is never
        // changed after construction.
        String perm = MK_PERM_NONTRUSTED;
        if (isTrusted())
        {
            perm = MK_PERM_TRUSTED;
        }
        return perm;
    }

    /**
     * @return the permission bit of the application in the masks of accessing applications; all bits
     *         for a system application (known after linking, 0 before).
     */
    public long getPermissionMask()
    {
        return m_permissionMask;
    }

    /**
     * @param generator the generator holding all elements.
     * @param coreId    the core of the partition.
     * @param partition a memory partition.
     * @return the index of the partition among the partitions of the core, -1 when it is not there or
     *         memory protection is switched off.
     */
    public int getPartitionIndex(OsGenerator generator, int coreId, MkMemoryPartition partition)
    {
        int index = -1;
        // When debug memory protection is OFF the result is always -1, whatever the partition.
        if (generator.getOsConfig().getDebugMemoryProtection() != OsConfig.OsDebugProtection.OFF)
        {
            index = generator.getMkPartitionManager().getCore(coreId).getPartitionIndex(partition);
        }
        return index;
    }

    /**
     * @return true when the application has a startup hook.
     */
    public boolean hasStartupHook()
    {
        return m_startupHook;
    }

    /**
     * @return true when the application has a shutdown hook.
     */
    public boolean hasShutdownHook()
    {
        return m_shutdownHook;
    }

    /**
     * @return true when the application has an error hook.
     */
    public boolean hasErrorHook()
    {
        return m_errorHook;
    }

    /**
     * @return the stack size of the startup hook, 0 when there is none or none is configured.
     */
    public long getStartupHookStack()
    {
        return m_startupHookStack;
    }

    /**
     * @return the stack size of the shutdown hook, 0 when there is none or none is configured.
     */
    public long getShutdownHookStack()
    {
        return m_shutdownHookStack;
    }

    /**
     * @return the stack size of the error hook, 0 when there is none or none is configured.
     */
    public long getErrorHookStack()
    {
        return m_errorHookStack;
    }

    /**
     * @return the name of the application's startup hook function.
     */
    private String getStartupHookName()
    {
        // Hook names are built from the application name, so renaming an application renames the
        // hook functions the user must provide.
        return "StartupHook_" + getName();
    }

    /**
     * @return the name of the application's shutdown hook function.
     */
    private String getShutdownHookName()
    {
        return "ShutdownHook_" + getName();
    }

    /**
     * @return the name of the application's error hook function.
     */
    private String getErrorHookName()
    {
        return "ErrorHook_" + getName();
    }
}
