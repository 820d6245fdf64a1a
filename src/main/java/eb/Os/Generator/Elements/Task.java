package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.AbstractStack;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.FlagList;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * An OS task (OsTask). Its priority, stack, resources and timing protection are read by
 * {@link AbstractOsRunnableElement} (OsTaskPriority, OsTaskStackSize, OsTaskResourceRef,
 * OsTaskTimingProtection ...); this class adds the activations, the scheduling, the events and the
 * autostart.
 */
public class Task
    extends
      AbstractOsRunnableElement
{
    /** Section name of the generated task data. */
    private static final String SECTION_NAME = "Tasks";

    /** The kinds of tasks. */
    public enum TaskType
    {
        /** A task without events. */
        BASIC,
        /** A task that can wait for events. */
        EXTENDED
    }

    /** The scheduling of tasks. */
    public enum TaskSchedule
    {
        /** Fully preemptive. */
        FULL,
        /** Non-preemptive. */
        NON
    }

    /** Maximum number of activations. */
    private static final String TASK_ACTIVATION = "OsTaskActivation";
    /** Scheduling: FULL or NON. */
    private static final String TASK_SCHEDULE = "OsTaskSchedule";
    /** Value of the fully preemptive scheduling. */
    private static final String TASK_SCHEDULE_FULL = "FULL";
    /** Value of the non-preemptive scheduling. */
    private static final String TASK_SCHEDULE_NON = "NON";
    /** References to the events of the task. */
    private static final String TASK_EVENTREF = "OsTaskEventRef";
    /** Optional container: the task is started when the OS starts. */
    private static final String TASK_AUTOSTART = "OsTaskAutostart";
    /** References to the application modes in which the task is started. */
    private static final String TASK_APPMODEREF = TASK_AUTOSTART + "/OsTaskAppModeRef";
    /** The task uses the hardware floating point unit. */
    private static final String TASK_USE_HW_FP = "OsTaskUseHwFp";

    /** Prefix of the name of a task's function. */
    private static final String TASK_PREFIX = "OS_TASK_";
    /** Name of the null task, closing each list of autostart tasks. */
    private static final String NULL_TASK_NAME = "OS_NULLTASK";

    /** Maximum number of activations. */
    private int m_activation = 1;
    /** The scheduling. */
    private TaskSchedule m_schedule = TaskSchedule.FULL;
    /** The kind of task: extended if it has events. */
    private TaskType m_type = TaskType.BASIC;
    /** The task is started when the OS starts. */
    private boolean m_autoStart = false;
    /** The task uses the hardware floating point unit. */
    private boolean m_useHwFp = false;
    /** Names of the events. */
    private String[] m_eventRefs = null;
    /** Names of the application modes in which the task is started. */
    private String[] m_appModeRefs = null;
    /** The events, null until linked. */
    private EventList m_events = null;
    /** The application modes in which the task is started, null until linked. */
    private AppModeList m_appModes = null;


    /**
     * Creates a task from its configuration container.
     *
     * @param context        the task's container in the configuration.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     * @throws CtxtException when no container is passed or a mandatory number is missing.
     */
    public Task(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException
    {
        super(context, messages, archProperties);

        m_activation = getConfValueAsInt(TASK_ACTIVATION);

        if (m_activation < 1)
        {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(TASK_ACTIVATION,
                                                                                     Integer.toString(m_activation)
                                                                                    ));
        }

        String schedule = getConfValueAsString(TASK_SCHEDULE);

        if (schedule.equals(TASK_SCHEDULE_FULL))
        {
            m_schedule = TaskSchedule.FULL;
        }
        else if (schedule.equals(TASK_SCHEDULE_NON))
        {
            m_schedule = TaskSchedule.NON;
        }
        else
        {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(TASK_SCHEDULE, schedule));
        }

        m_eventRefs = getConfRefListValues(TASK_EVENTREF);

        if (m_eventRefs.length > 0)
        {
            m_type = TaskType.EXTENDED;
        }

        m_autoStart = getConfEnabledStatus(TASK_AUTOSTART);
        m_appModeRefs = getConfRefListValues(TASK_APPMODEREF);
        m_useHwFp = getConfValueAsBoolean(TASK_USE_HW_FP);
    }

    @Override
    public String getGenId() throws NotInitializedException
    {
        StringBuilder b = new StringBuilder();

        b.append(super.getGenId());
        b.append(m_activation);
        b.append(m_schedule);
        b.append(m_type);
        b.append(m_autoStart);
        b.append(m_useHwFp);

        for (String event : m_eventRefs)
        {
            b.append(event);
        }

        for (String appMode : m_appModeRefs)
        {
            b.append(appMode);
        }

        return b.toString();
    }

    /**
     * Resolves the events and the application modes of the task.
     *
     * @param generator the generator holding all elements.
     * @return true on success.
     */
    @Override
    public boolean link(OsGenerator generator)
    {
        boolean retVal = super.link(generator);

        if (null == m_events)
        {
            m_events = new EventList(m_messages, m_archProperties);

            for (String eventName : m_eventRefs)
            {
                Event event = generator.getEvents().get(eventName);

                if (event == null)
                {
                    m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(getElementTypeName(),
                                                                                               getName(),
                                                                                               TASK_EVENTREF,
                                                                                               eventName
                                                                                              ));
                    retVal = false;
                }
                else
                {
                    retVal &= m_events.addUniqueOrWarn(event, getElementTypeName(), getName());
                }
            }
        }

        if (null == m_appModes)
        {
            m_appModes = new AppModeList(m_messages, m_archProperties);

            // only an autostart task is started in application modes
            if (m_autoStart)
            {
                for (String appModeName : m_appModeRefs)
                {
                    AppMode appMode = generator.getAppModes().get(appModeName);

                    if (appMode == null)
                    {
                        m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(getElementTypeName(),
                                                                                                   getName(),
                                                                                                   TASK_APPMODEREF,
                                                                                                   appModeName
                                                                                                  ));
                        retVal = false;
                    }
                    else
                    {
                        retVal &= m_appModes.addUniqueOrWarn(appMode, getElementTypeName(), getName());
                    }
                }

                // an autostarted task without application modes starts in the default application mode
                if (m_appModeRefs.length == 0)
                {
                    m_appModes.add(generator.getAppModes().get(DEFAULTAPPMODE));
                }
            }
        }

        return retVal;
    }

    /**
     * The task belongs to the application that lists it (OsAppTaskRef), else to the default system
     * application.
     *
     * @param generator the generator holding all elements.
     * @return the owning application.
     * @throws NotInitializedException when the applications are not pre-linked.
     */
    @Override
    protected Application resolveOwningApplication(OsGenerator generator) throws NotInitializedException
    {
        return resolveListingApplication(generator, Application::getTasks);
    }

    /**
     * Generates the microkernel configuration of the task (MK_TASKCFG_&lt;name&gt;, listed in MK_CFG_TASKLIST);
     * the OS configuration is {@link #getConfigStruct(OsGenerator)}.
     *
     * @param generator the generator holding all elements.
     * @return the generated data.
     * @throws NotInitializedException before the task is set up.
     */
    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException
    {
        OutputCollector task = new OutputCollector();
        task.setCurrentSection(SECTION_NAME);

        if (generator.isMicroKernel())
        {
            Application app = getOwningApplication();
            int coreId = app.getCoreAssignment();
            MkThread thread = getAssocMkThread();

            // non-preemptive tasks run at the priority of the scheduler, others at that of their internal resources
            String runPrio = "MK_SCHEDULERPRIO";

            if (m_schedule == TaskSchedule.FULL)
            {
                int prio = thread.getCalcPriority();

                for (Resource res : getResources())
                {
                    if (res.getType() == Resource.ResourceType.INTERNAL)
                    {
                        prio = Math.max(prio, res.getMkTaskThreadPriority());
                    }
                }
                runPrio = Integer.toString(prio) + "u";
            }

            StructData threadCfg = getMkThreadConfig(generator, getTaskPrefix() + getName(), runPrio, m_useHwFp);

            int threadId = generator.getMkThreadsOnCore(coreId).getThreadsByType(MkThread.MkThreadType.TASK)
                           .getId(thread);

            StructData taskCfg = new StructData(getName());
            taskCfg.setBraceStrings("MK_TASKCFG(", ")");
            taskCfg.add(threadCfg);
            taskCfg.add("&MK_c" + coreId + "_taskThreads[" + threadId + "]", "Thread");
            taskCfg.add(Integer.toString(m_activation) + "u", "Max. activations");
            taskCfg.add(getName(), "Task id");

            task.add(generator.genMkConfigFile,
                     new Macro("MK_TASKCFG_" + getName(), taskCfg.getFormattedStructData().toArray(new String[0]))
                    );
        }

        return task;
    }

    /**
     * Gives the entry of the task in the OS task table (OS_TASKCONFIG); the architecture appends its own part.
     *
     * @param generator the generator holding all elements.
     * @return the task's configuration, wrapped in OS_TASKCONFIG_INIT( ... ).
     * @throws NotInitializedException before the task is set up.
     */
    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException
    {
        StructData config = new StructData(getName());
        config.setBraceStrings("OS_TASKCONFIG_INIT(", ")");

        Application app = getOwningApplication();
        int coreId = app.getCoreAssignment();
        TaskList coreTasks = generator.getAllTasks().getTasksOnCore(coreId);

        config.add("&OS_taskDynamic_core" + coreId + "[" + coreTasks.getId(this) + "]", "Dynamic data");

        // stack
        AbstractStack stack = generator.getAllTasks().getStack(coreId);
        AbstractStack.StackSlot slot = stack.get(this);

        if (slot == null)
        {
            throw new CtxtException("Task " + getName() + " has no stack slot.");
        }

        config.add(stack.getStackBase(generator, slot), "Stack base");
        config.add(Long.toString(slot.getArchSlotSize()) + "u", "Stack length");
        config.add(getTaskPrefix() + getName(), "Entry function");

        addOwnerConfig(config, generator);

        // priorities and activations
        config.add(Integer.toString(getCalcPriority()), "Queuing priority");
        config.add(Integer.toString(getRunPriority(generator)), "Running priority");
        config.add(Integer.toString(m_activation) + "u", "Max. activations");

        FlagList flags = new FlagList();

        if (m_schedule == TaskSchedule.NON)
        {
            flags.add("OS_TF_NONPREEMPT");
        }
        if (m_type == TaskType.EXTENDED)
        {
            flags.add("OS_TF_EXTENDED");
        }
        if (m_useHwFp)
        {
            flags.add("OS_TF_USEFPU");
        }
        if (isMeasureMaxRuntime())
        {
            flags.add("OS_TF_MEASUREEXEC");
        }

        config.add(flags.toString(), "Flags");

        addTimingConfig(config, generator, coreTasks, "OS_taskAccounting_core");

        return config;
    }

    @Override
    public String getElementTypeName()
    {
        return "Task";
    }

    /**
     * @return the prefix of the name of a task's function.
     */
    public static String getTaskPrefix()
    {
        return TASK_PREFIX;
    }

    /**
     * @return the name of the null task that closes each list of autostart tasks.
     */
    public static String getNULLTaskName()
    {
        return NULL_TASK_NAME;
    }

    /**
     * @return the maximum number of activations.
     */
    public int getActivation()
    {
        return m_activation;
    }

    /**
     * @return the application modes in which the task is started; none if it is no autostart task.
     * @throws NotInitializedException before linking.
     */
    public AppModeList getAppModes() throws NotInitializedException
    {
        if (null == m_appModes)
        {
            throw new NotInitializedException();
        }

        return m_appModes;
    }

    /**
     * @return the events of the task.
     * @throws NotInitializedException before linking.
     */
    public EventList getEvents() throws NotInitializedException
    {
        if (null == m_events)
        {
            throw new NotInitializedException();
        }

        return m_events;
    }

    /**
     * Gives the priority at which the task runs once started: a non-preemptive task runs at the highest run
     * priority of its core, a preemptive one at the highest run priority of its internal resources if that is
     * higher than its own.
     *
     * @param generator the generator holding all elements.
     * @return the run priority.
     * @throws NotInitializedException before the task is linked.
     */
    public int getRunPriority(OsGenerator generator) throws NotInitializedException
    {
        int runPrio = getCalcPriority();

        if (m_schedule == TaskSchedule.NON)
        {
            int coreId = getOwningApplication().getCoreAssignment();
            runPrio = generator.getAllTasks().getTasksOnCore(coreId).getHighestRunPriority(generator, coreId);
        }
        else
        {
            for (Resource res : getResources())
            {
                if (res.getType() == Resource.ResourceType.INTERNAL && res.getTaskRunPriority() > runPrio)
                {
                    runPrio = res.getTaskRunPriority();
                }
            }
        }

        return runPrio;
    }

    /**
     * @return the scheduling of the task.
     */
    public TaskSchedule getSchedule()
    {
        return m_schedule;
    }

    /**
     * @return the kind of task: extended if it has events.
     */
    public TaskType getType()
    {
        return m_type;
    }

    /**
     * @return true if the task is started when the OS starts.
     */
    public boolean isAutoStart()
    {
        return m_autoStart;
    }

    /**
     * @return true if the task uses the hardware floating point unit.
     */
    public boolean isUsingHwFp()
    {
        return m_useHwFp;
    }

    /**
     * The OS needs the system stack of a preemptive or non-preemptive task on the task's stack, and that of the
     * floating point context if the task uses it.
     *
     * @return the stack overhead in bytes.
     */
    @Override
    public int getStackOverhead()
    {
        int overhead;

        if (m_schedule == TaskSchedule.NON)
        {
            overhead = m_archProperties.getTaskNonPreemSystemStack();

            if (m_useHwFp)
            {
                overhead += m_archProperties.getTaskNonPreemHwFpStack();
            }
        }
        else
        {
            overhead = m_archProperties.getTaskPreemSystemStack();

            if (m_useHwFp)
            {
                overhead += m_archProperties.getTaskPreemHwFpStack();
            }
        }

        return overhead;
    }

    /**
     * @return the lowest task priority.
     */
    @Override
    public int getMinPriority()
    {
        return 0;
    }

    /**
     * The scheduler finds a priority with two levels of priority words, so it handles as many priorities as a
     * priority word has bits, squared.
     *
     * @return the highest task priority.
     */
    @Override
    public int getMaxPriority()
    {
        int bits = m_archProperties.getPrioWordBitWidth();
        return bits * bits - 1;
    }

    /**
     * @return true: a higher value is a higher task priority.
     */
    @Override
    public boolean isPriorityAscending()
    {
        return true;
    }

    /**
     * A task is preempted by the ISRs of its core and by the tasks of its core with a priority higher than the one
     * it runs at; an extended task, which keeps its stack while it waits for an event, by any task of its core.
     *
     * @param element   another runnable.
     * @param generator the generator holding all elements.
     * @return true if the other runnable can run while this task has started and not finished.
     * @throws NotInitializedException before the elements are linked.
     */
    @Override
    public boolean isPreemptedby(AbstractOsRunnableElement element, OsGenerator generator) throws NotInitializedException
    {
        boolean preempted = false;

        if (element != this
        && element.isPresentOnCore(getOwningApplication().getCoreAssignment()))
        {
            if (element instanceof Task)
            {
                preempted = m_type == TaskType.EXTENDED || element.getCalcPriority() > getRunPriority(generator);
            }
            else
            {
                preempted = true;
            }
        }

        return preempted;
    }
}
