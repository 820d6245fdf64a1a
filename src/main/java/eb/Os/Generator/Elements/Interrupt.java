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
 * An interrupt service routine: either configured (OsIsr) or made by the generator for the kernel
 * (timer, cross-core and microkernel ISRs). Its priority, stack, resources and timing protection are read
 * by {@link AbstractOsRunnableElement} (OsIsrPriority, OsIsrStackSize, OsIsrResourceRef,
 * OsIsrTimingProtection ...); this class adds the category, the interrupt vector, the ISR function and
 * whether the interrupt is enabled when the OS starts.
 */
public class Interrupt
    extends
      AbstractOsRunnableElement
{
    /** Section name of the generated ISR data. */
    static final String SECTION_NAME = "Interrupts";

    /** Prefix of the names of the ISR parameters. */
    private static final String ISR_PREFIX = "OsIsr";
    /** The category: CATEGORY_1 or CATEGORY_2. */
    private static final String ISR_CATEGORY = "OsIsrCategory";
    /** Value of category 1. */
    private static final String ISR_CATEGORY_1 = "CATEGORY_1";
    /** Value of category 2. */
    private static final String ISR_CATEGORY_2 = "CATEGORY_2";
    /** The name of the interrupt vector, as in the architecture database (e.g. IRQ5). */
    private static final String ISR_VECTOR = "OsIsrVector";
    /** The interrupt is enabled when the OS starts. */
    private static final String ISR_ENABLE_ON_STARTUP = "OsIsrEnableOnStartup";
    /** The (mandatory) priority, read by the superclass. */
    private static final String ISR_PRIORITY = ISR_PREFIX + "Priority";

    /** Prefix of the name of a configured ISR's function. */
    private static final String ISR_FUNC_PREFIX = "OS_ISR_";

    /** The name of the ISR's function; the counter list replaces it for ISRs shared by timers. */
    protected String m_isrFuncName = null;

    /** The category. */
    private InterruptType m_category = InterruptType.CAT2;
    /** The name of the interrupt vector. */
    private String m_vector = null;
    /** The interrupt is enabled when the OS starts. */
    private boolean m_enableOnStartup = false;


    /**
     * Creates an ISR from its configuration container.
     *
     * @param context        the ISR's container in the configuration.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     * @throws CtxtException when no container is passed or a mandatory number is missing.
     */
    public Interrupt(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException
    {
        super(context, messages, archProperties);

        String category = getConfValueAsString(ISR_CATEGORY);

        if (category.equals(ISR_CATEGORY_1))
        {
            m_category = InterruptType.CAT1;
        }
        else if (category.equals(ISR_CATEGORY_2))
        {
            m_category = InterruptType.CAT2;
        }
        else
        {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(ISR_CATEGORY, category));
        }

        m_vector = getConfValueAsString(ISR_VECTOR);
        m_enableOnStartup = getConfValueAsBoolean(ISR_ENABLE_ON_STARTUP);
        m_isrFuncName = ISR_FUNC_PREFIX + getName();
    }

    /**
     * Creates an internal ISR, e.g. the ISR of a hardware timer or the cross-core notification ISR of a core.
     *
     * @param messages        the messages service for creating OS error/warning messages.
     * @param archProperties  the architecture dependent properties.
     * @param name            the ISR's name.
     * @param owningApp       the owning application.
     * @param vector          the name of the interrupt vector.
     * @param category        the category.
     * @param priority        the priority.
     * @param stackSize       the stack size in bytes, without the overhead of the OS.
     * @param isrFuncName     the name of the ISR's function.
     * @param enableOnStartup true if the interrupt is enabled when the OS starts.
     */
    public Interrupt(MessageRouter messages, IArchProperties archProperties, String name, Application owningApp,
                     String vector, InterruptType category, int priority, int stackSize, String isrFuncName,
                     boolean enableOnStartup)
    {
        super(messages, archProperties, name, owningApp, priority, stackSize);

        m_vector = vector;
        m_category = category;
        m_isrFuncName = isrFuncName;
        m_enableOnStartup = enableOnStartup;
    }

    /**
     * @return "OsIsr": the ISR parameters are named OsIsrPriority, OsIsrStackSize ...
     */
    @Override
    protected String getConfPrefix()
    {
        return ISR_PREFIX;
    }

    /**
     * @return "OsIsrAccessingApplication", named like the other ISR parameters.
     */
    @Override
    public String getConfAccessingApplicationName()
    {
        return ISR_PREFIX + "AccessingApplication";
    }

    @Override
    public String getGenId() throws NotInitializedException
    {
        StringBuilder b = new StringBuilder();

        b.append(super.getGenId());
        b.append(m_category);
        b.append(m_vector);
        b.append(m_isrFuncName);
        b.append(m_enableOnStartup);

        return b.toString();
    }

    /**
     * The ISR belongs to the application that lists it (OsAppIsrRef), else to the default system
     * application.
     *
     * @param generator the generator holding all elements.
     * @return the owning application.
     * @throws NotInitializedException when the applications are not pre-linked.
     */
    @Override
    protected Application resolveOwningApplication(OsGenerator generator) throws NotInitializedException
    {
        return resolveListingApplication(generator, Application::getInterrupts);
    }

    /**
     * Checks that the vector is one of the architecture and that the priority is an interrupt priority
     * of the architecture.
     *
     * @param generator the generator holding all elements.
     * @return true on success.
     */
    @Override
    public boolean setup(OsGenerator generator)
    {
        boolean retVal = super.setup(generator);

        if (!m_archProperties.confDBhasInterrupt(m_vector))
        {
            m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(ISR_VECTOR, m_vector));
            retVal = false;
        }

        if (compareTo(getMinPriority()) < 0 || compareTo(getMaxPriority()) > 0)
        {
            m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(ISR_PRIORITY,
                                                                                       Integer.toString(getConfPriority())
                                                                                      ));
            retVal = false;
        }

        return retVal;
    }

    /**
     * Generates the microkernel configuration of an ISR that runs in a thread (MK_ISRCFG_&lt;name&gt;,
     * listed in MK_CFG_ISRLIST); the OS configuration is {@link #getConfigStruct(OsGenerator)}.
     *
     * @param generator the generator holding all elements.
     * @return the generated data.
     * @throws NotInitializedException before the ISR is set up.
     */
    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException
    {
        OutputCollector isr = new OutputCollector();
        isr.setCurrentSection(SECTION_NAME);

        if (generator.isMicroKernel() && hasThread())
        {
            Application app = getOwningApplication();
            int coreId = app.getCoreAssignment();
            MkThread thread = getAssocMkThread();

            StructData threadCfg = getMkThreadConfig(generator, m_isrFuncName,
                                                     Integer.toString(thread.getCalcPriority()) + "u", false);

            int threadId = generator.getMkThreadsOnCore(coreId).getThreadsByType(MkThread.MkThreadType.ISR)
                           .getId(thread);

            FlagList flags = new FlagList();

            if (m_enableOnStartup)
            {
                flags.add("MK_IRQ_ENABLE");
            }

            StructData isrCfg = new StructData(getName());
            isrCfg.setBraceStrings("MK_ISRCFG(", ")");
            isrCfg.add(threadCfg);
            isrCfg.add("&MK_c" + coreId + "_isrThreads[" + threadId + "]", "Thread");
            isrCfg.add(flags.toString(), "Flags");
            isrCfg.add(Integer.toString(getVectorNumber()) + "u", "Vector");
            isrCfg.add(getName(), "ISR id");

            isr.add(generator.genMkConfigFile,
                    new Macro("MK_ISRCFG_" + getName(), isrCfg.getFormattedStructData().toArray(new String[0]))
                   );
        }

        return isr;
    }

    /**
     * Gives the entry of the ISR in the OS ISR table (OS_ISRCONFIG); the architecture appends its own part.
     *
     * @param generator the generator holding all elements.
     * @return the ISR's configuration, wrapped in OS_ISRCONFIG_INIT( ... ).
     * @throws NotInitializedException before the ISR is set up.
     */
    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException
    {
        StructData config = new StructData(getName());
        config.setBraceStrings("OS_ISRCONFIG_INIT(", ")");

        Application app = getOwningApplication();
        int coreId = app.getCoreAssignment();
        InterruptList coreIsrs = (InterruptList) generator.getAllInterrupts().getElementsOnCore(coreId);

        config.add("&OS_isrDynamic_core" + coreId + "[" + coreIsrs.getId(this) + "]", "Dynamic data");

        // stack: a category 2 ISR without stack needs has no slot of its own
        AbstractStack stack = generator.getAllInterrupts().getStack(coreId);
        AbstractStack.StackSlot slot = stack.get(this);

        if (slot == null)
        {
            config.add("OS_NULL", "Stack base");
            config.add("0u", "Stack length");
        }
        else
        {
            config.add(stack.getStackBase(generator, slot), "Stack base");
            config.add(Long.toString(slot.getArchSlotSize()) + "u", "Stack length");
        }

        config.add(m_isrFuncName, "ISR function");

        addOwnerConfig(config, generator);

        config.add(Integer.toString(getVectorNumber()) + "u", "Vector");

        FlagList flags = new FlagList();
        flags.add("OS_ISRF_" + m_category.name());

        if (m_enableOnStartup)
        {
            flags.add("OS_ISRF_ENABLE");
        }
        if (isMeasureMaxRuntime())
        {
            flags.add("OS_ISRF_MEASUREEXEC");
        }

        config.add(flags.toString(), "Flags");

        addTimingConfig(config, generator, coreIsrs, "OS_isrAccounting_core");

        return config;
    }

    @Override
    public String getElementTypeName()
    {
        return "ISR";
    }

    /**
     * @return the category.
     */
    public InterruptType getCategory()
    {
        return m_category;
    }

    /**
     * @return the name of the ISR's function.
     */
    public String getIsrFuncName()
    {
        return m_isrFuncName;
    }

    /**
     * @return the name of the interrupt vector.
     */
    public String getVector()
    {
        return m_vector;
    }

    /**
     * @return the number of the interrupt vector, from the architecture database; -1 if the vector is unknown.
     */
    public int getVectorNumber()
    {
        return m_archProperties.getConfDBInterruptParameterInt(m_vector, IArchProperties.CONFDB_INT_NUMBER);
    }

    /**
     * @param generator the generator holding all elements.
     * @return the (first) hardware timer whose interrupt this ISR is, null if it is none's.
     */
    public HwTimer getHwTimer(OsGenerator generator)
    {
        HwTimer found = null;

        for (HwTimer hwTimer : generator.getHwTimers())
        {
            if (hwTimer.m_timerInterrupt == this)
            {
                found = hwTimer;
                break;
            }
        }

        return found;
    }

    /**
     * @return true if the interrupt is enabled when the OS starts.
     */
    public boolean isEnableOnStartup()
    {
        return m_enableOnStartup;
    }

    /**
     * Cross-core notification ISRs and the microkernel's internal ISRs run in no thread of their own.
     *
     * @return true if the ISR runs in a thread of its own.
     */
    @Override
    public boolean hasThread()
    {
        return m_category != InterruptType.CROSSCORE && m_category != InterruptType.MKINTERNAL;
    }

    /**
     * @return the lowest interrupt priority of the architecture.
     */
    @Override
    public int getMinPriority()
    {
        return m_archProperties.getMinIntPriority();
    }

    /**
     * @return the highest interrupt priority of the architecture.
     */
    @Override
    public int getMaxPriority()
    {
        return m_archProperties.getMaxIntPriority();
    }

    /**
     * @return true if a higher value is a higher interrupt priority on the architecture.
     */
    @Override
    public boolean isPriorityAscending()
    {
        return m_archProperties.isIntPriorityAscending();
    }

    /**
     * An ISR is preempted only by the ISRs of its core with a higher priority.
     *
     * @param element   another runnable.
     * @param generator the generator holding all elements.
     * @return true if the other runnable can run while this ISR has started and not finished.
     * @throws NotInitializedException before the elements are linked.
     */
    @Override
    public boolean isPreemptedby(AbstractOsRunnableElement element, OsGenerator generator) throws NotInitializedException
    {
        boolean preempted = false;

        if (element instanceof Interrupt
        && element.isPresentOnCore(getOwningApplication().getCoreAssignment()))
        {
            preempted = element.compareToCalc(this) > 0;
        }

        return preempted;
    }
}
