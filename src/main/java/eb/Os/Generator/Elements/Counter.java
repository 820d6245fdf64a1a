package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CFunction;
import eb.Os.Generator.Output.DataTypes.FlagList;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;

/**
 * AUTOSAR object description of an OsCounter.
 *
 * <p>A counter is either a HARDWARE counter, whose value is the value of the hardware timer it is driven by,
 * or a SOFTWARE counter, which is advanced by the kernel: by alarms, by the user, by a GPT channel or by a
 * hardware incrementer (a timer whose interrupt advances the counter by one tick). A counter that drives a
 * simple schedule table of a microkernel system is run by the microkernel (an MK counter).
 */
public class Counter extends AbstractOsElement {

    /** Counter types. */
    public enum CounterType {
        /** The counter is the value of a hardware timer. */
        HARDWARE,
        /** The counter is advanced by the kernel. */
        SOFTWARE
    }

    /** Name of the section used for generated code. */
    private static final String SECTION_NAME = "Counters";

    /** Configuration path of the counter type. */
    private static final String CNT_TYPE = "OsCounterType";

    /** Configuration enumeration value of a hardware counter. */
    private static final String CNT_HARDWARE = "HARDWARE";

    /** Configuration enumeration value of a software counter. */
    private static final String CNT_SOFTWARE = "SOFTWARE";

    /** Configuration path of the maximum allowed counter value. */
    private static final String CNT_MAXALLOWEDVALUE = "OsCounterMaxAllowedValue";

    /** Configuration path of the number of ticks per base unit. */
    private static final String CNT_TICKSPERBASE = "OsCounterTicksPerBase";

    /** Configuration path of the minimum cycle of alarms on this counter. */
    private static final String CNT_MINCYCLE = "OsCounterMinCycle";

    /** Configuration path of the duration of one tick in seconds. */
    private static final String CNT_SECONDSPERTICK = "OsSecondsPerTick";

    /** Configuration path of the GPT channel driving the counter. */
    private static final String CNT_GPTCHANNEL = "OsDriver/OsGptChannelRef";

    /** Configuration path of the hardware timer driving the counter (the incrementer of a software counter). */
    private static final String CNT_TIMER = "OsCounterTimer";

    /** Configuration path of the interrupt level of the timer's interrupt. */
    private static final String CNT_INTERRUPTLEVEL = "OsCounterInterruptLevel";

    /** Interrupt level of the timer's interrupt when none is configured. */
    private static final int DEFAULT_INTERRUPTLEVEL = 1;

    /** Prefix of the name of the ISR function of the counter's timer. */
    private static final String ISR_PREFIX = "OS_CounterIsr_";

    /** Name of the hardware timer driving a hardware counter, null if none. */
    protected String m_hwTimerStr = null;

    /** The hardware timer driving a hardware counter; made while pre-linking. */
    protected HwTimer m_hwTimer = null;

    /** Interrupt level of the hardware timer's interrupt. */
    protected int m_hwTimerLevel = DEFAULT_INTERRUPTLEVEL;

    /** ISR function of the timer's interrupt (hardware timer or hardware incrementer). */
    protected String m_timerExpFunc = null;

    /** Interrupt vector of the hardware incrementer of a software counter; known after pre-linking. */
    protected String m_hwIncrementerIntVector = null;

    /** Interrupt of the hardware incrementer of a software counter, if the architecture makes one. */
    protected Interrupt m_hwIncrementerInt = null;

    /** Interrupt level of the hardware incrementer's interrupt. */
    protected int m_hwIncrementerLevel = DEFAULT_INTERRUPTLEVEL;

    /** Type of the counter. */
    private CounterType m_type = CounterType.SOFTWARE;

    /** Maximum allowed counter value. */
    private long m_maxAllowedValue = 0;

    /** Number of ticks per base unit. */
    private long m_ticksPerBase = 1;

    /** Minimum cycle of alarms on this counter. */
    private long m_minCycle = 1;

    /** Duration of one tick in nanoseconds, 0 if not configured. */
    private long m_nsPerTick = 0;

    /** Name of the GPT channel driving the counter, null if none. */
    private String m_gptChannel = null;

    /** Name of the hardware incrementer of a software counter, null if none. */
    private String m_hwIncrementer = null;

    /** The counter drives a simple schedule table of the microkernel. */
    private boolean m_isMkCounter = false;

    /** Owning application, as known from the pre-link stage on. */
    private Application m_preLinkOwningApp = null;

    /** Alarms driven by this counter. */
    private ArrayList<Alarm> m_referenceAlarms = new ArrayList<Alarm>();

    /** Schedule tables driven by this counter. */
    private ArrayList<ScheduleTable> m_scheduleTables = new ArrayList<ScheduleTable>();

    /**
     * Constructor for a counter read from the configuration.
     *
     * @param context        the counter's container in the configuration
     * @param messages       the messages service
     * @param archProperties the architecture dependent properties
     * @throws CtxtException when a mandatory parameter is missing
     */
    public Counter(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        super(context, messages, archProperties);

        String typeStr = getConfValueAsString(CNT_TYPE);
        // An empty type string counts as SOFTWARE. Any other unknown value is reported, but
        // construction continues with the default SOFTWARE type.
        if (typeStr.equals(CNT_HARDWARE)) {
            m_type = CounterType.HARDWARE;
        } else if (typeStr.equals(CNT_SOFTWARE) || typeStr.length() == 0) {
            m_type = CounterType.SOFTWARE;
        } else {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(CNT_TYPE, typeStr));
        }

        // These three values are always read. Constructor values replace the field defaults;
        // generator-made counters keep ticks per base and min cycle at 1.
        m_maxAllowedValue = getConfValueAsLong(CNT_MAXALLOWEDVALUE);
        m_ticksPerBase = getConfValueAsLong(CNT_TICKSPERBASE);
        m_minCycle = getConfValueAsLong(CNT_MINCYCLE);

        // The tick duration is given in seconds and stored in whole nanoseconds; for example,
        // "0.001" gives 1000000 and "2.5e-7" gives 250. A value below 0.5 ns rounds to 0 and, like
        // a parse failure, disables the conversion macros.
        if (getConfEnabledStatus(CNT_SECONDSPERTICK)) {
            String secondsStr = getConfValueAsString(CNT_SECONDSPERTICK);
            try {
                m_nsPerTick = Math.round(Double.parseDouble(secondsStr) * 1.0e9);
            } catch (NumberFormatException e) {
                messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(CNT_SECONDSPERTICK, secondsStr));
            }
        }

        // Only the first GPT channel reference is used; none leaves m_gptChannel null.
        String[] gptChannel = getConfRefListValues(CNT_GPTCHANNEL);
        if (gptChannel.length > 0) {
            m_gptChannel = gptChannel[0];
        }

        // One parameter serves two roles: the hardware timer of a HARDWARE counter or the
        // incrementer of a SOFTWARE counter. Without an interrupt level, DEFAULT_INTERRUPTLEVEL
        // (1) applies.
        if (getConfEnabledStatus(CNT_TIMER)) {
            int level = DEFAULT_INTERRUPTLEVEL;
            if (getConfEnabledStatus(CNT_INTERRUPTLEVEL)) {
                level = getConfValueAsInt(CNT_INTERRUPTLEVEL);
            }
            if (m_type == CounterType.HARDWARE) {
                m_hwTimerStr = getConfValueAsString(CNT_TIMER);
                m_hwTimerLevel = level;
            } else {
                m_hwIncrementer = getConfValueAsString(CNT_TIMER);
                m_hwIncrementerLevel = level;
            }
            // The ISR name is set whenever a timer is configured; for example, counter "C1" gives
            // "OS_CounterIsr_C1". generate() still decides whether a body is emitted.
            m_timerExpFunc = ISR_PREFIX + getName();
        }
    }

    /**
     * Constructor for a counter made by the generator.
     *
     * @param messages       the messages service
     * @param archProperties the architecture dependent properties
     * @param name           name of the counter
     * @param owningApp      application owning the counter
     * @param counterType    type of the counter
     * @param hwTimerStr     name of the hardware timer driving the counter (the incrementer of a software
     *                       counter), null if none
     */
    public Counter(MessageRouter messages, IArchProperties archProperties, String name, Application owningApp,
                   CounterType counterType, String hwTimerStr) {
        super(messages, archProperties, name, owningApp);

        m_type = counterType;
        // A generator-made counter always runs up to the architecture's counter limit.
        m_maxAllowedValue = archProperties.getCounterMaxTick();
        // With the owner set up front, resolveOwningApplication() returns it without searching the
        // applications.
        m_preLinkOwningApp = owningApp;
        if (hwTimerStr != null) {
            if (counterType == CounterType.HARDWARE) {
                m_hwTimerStr = hwTimerStr;
            } else {
                m_hwIncrementer = hwTimerStr;
            }
            m_timerExpFunc = ISR_PREFIX + name;
        }
    }

    /**
     * Finds out whether the counter is run by the microkernel and prepares the timer driving the counter.
     *
     * @param generator the generator holding all elements
     * @return true on success, false if something went wrong
     */
    @Override
    public boolean preLink(OsGenerator generator) {
        boolean retVal = super.preLink(generator);

        // a counter driving a simple schedule table is run by the microkernel
        if (generator.isMicroKernel()) {
            // Every schedule table is checked by counter name. One simple schedule table driven by
            // this counter is enough to make it a microkernel counter.
            for (ScheduleTable st : generator.getScheduleTables()) {
                if (st.isSimpleScheduleTable() && getName().equals(st.getCounterRef())) {
                    m_isMkCounter = true;
                }
            }
        }

        if (m_type == CounterType.HARDWARE) {
            retVal &= preLinkHardwareCounter(generator);
        } else {
            retVal &= preLinkSoftwareCounter(generator);
        }

        return retVal;
    }

    /**
     * Pre-link step of a hardware counter: its maximum allowed value must not exceed the architecture's counter limit.
     * Architectures make the hardware timer after calling this.
     *
     * @param generator the generator holding all elements
     * @return true on success, false if something went wrong
     */
    protected boolean preLinkHardwareCounter(OsGenerator generator) {
        boolean retVal = true;

        // Equality with the architecture limit is allowed; only a larger value is reported and
        // fails pre-linking.
        if (m_maxAllowedValue > m_archProperties.getCounterMaxTick()) {
            m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                    getElementTypeName() + " " + getName() + "/" + CNT_MAXALLOWEDVALUE,
                    Long.toString(m_maxAllowedValue)));
            retVal = false;
        }

        return retVal;
    }

    /**
     * Pre-link step of a software counter: finds the interrupt vector of its hardware incrementer in the
     * configuration database. Architectures make the incrementer's interrupt after calling this.
     *
     * @param generator the generator holding all elements
     * @return true on success, false if something went wrong
     */
    protected boolean preLinkSoftwareCounter(OsGenerator generator) {
        boolean retVal = true;

        if (m_hwIncrementer != null) {
            // The incrementer's interrupt vector is taken from the configuration database. A
            // missing timer is reported with the CPU name and leaves the vector null.
            if (m_archProperties.confDBhasTimer(m_hwIncrementer)) {
                m_hwIncrementerIntVector = m_archProperties.getConfDBTimerParameter(m_hwIncrementer,
                        IArchProperties.CONFDB_TIMER_INTERRUPT);
            } else {
                m_messages.addMessage(OsGeneratorOperationStatus.COUNTER_TIMER_NOT_PRESENT(getName(), m_hwIncrementer,
                        m_archProperties.getConfDBCpu()));
                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * Finds the owning application while pre-linking, i.e. before the owner is resolved by linking. The
     * applications must be pre-linked already.
     *
     * @param generator the generator holding all elements
     * @return the application owning this counter
     */
    protected Application resolveOwningApplicationForPreLinkStages(OsGenerator generator) {
        // The owner is resolved once and cached, so later pre-link calls do not search again.
        if (m_preLinkOwningApp == null) {
            try {
                m_preLinkOwningApp = resolveOwningApplication(generator);
            } catch (NotInitializedException e) {
                // NotInitializedException is turned into a CtxtException, which this method throws
                // without declaring it.
                throw new CtxtException("Owner of counter \"" + getName() + "\" asked for before the applications are pre-linked.");
            }
        }
        return m_preLinkOwningApp;
    }

    /**
     * The counter belongs to the application that lists it, else to the default system application.
     * {@inheritDoc}
     */
    @Override
    protected Application resolveOwningApplication(OsGenerator generator) throws NotInitializedException {
        // An owner given to the constructor, or cached while pre-linking, wins over any lookup.
        if (m_preLinkOwningApp != null) {
            return m_preLinkOwningApp;
        }

        return resolveListingApplication(generator, Application::getCounters);
    }

    /**
     * Registers an element driven by this counter: an alarm or a schedule table.
     *
     * @param element the alarm or schedule table
     */
    public void linkToObject(AbstractOsElement element) {
        // Each alarm or schedule table is stored once, in the order of first registration. Any
        // other element type throws.
        if (element instanceof Alarm) {
            if (!m_referenceAlarms.contains(element)) {
                m_referenceAlarms.add((Alarm) element);
            }
        } else if (element instanceof ScheduleTable) {
            if (!m_scheduleTables.contains(element)) {
                m_scheduleTables.add((ScheduleTable) element);
            }
        } else {
            throw new CtxtException("Counter \"" + getName() + "\" cannot drive a " + element.getElementTypeName() + ".");
        }
    }

    /**
     * Generates the configuration entry of the counter in OS_COUNTER; none for a microkernel counter.
     * {@inheritDoc}
     */
    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
        // A null entry means the counter gets no OS_COUNTER entry; callers must allow null.
        if (isMkCounter()) {
            return null; // run by the microkernel, see getMkConfigStruct()
        }

        StructData config = new StructData(getName());
        config.setBraceStrings("OS_COUNTERCONFIG_INIT(", ")");

        Application owningApp = getOwningApplication();

        addOwnerConfig(config, generator);

        int coreId = owningApp.getCoreAssignment();
        // The local id is the counter's index among the getQMOsCounters() counters on the owner's
        // core, which must match the index of its dynamic data array.
        int localId = generator.getCounters().getQMOsCounters().getElementsOnCore(coreId).getId(this);
        config.add("&OS_counterDynamic_core" + coreId + "[" + localId + "]", "dynamic data");

        // A hardware timer is referred to by its index in OS_hwTimerTableBase; counters without
        // one get OS_NULL.
        if (m_hwTimer != null) {
            config.add("&OS_hwTimerTableBase[" + generator.getHwTimers().getId(m_hwTimer) + "]", "Hardware timer");
        } else {
            config.add("OS_NULL", "Hardware timer");
        }

        config.add(Long.toString(m_maxAllowedValue) + "U", "Max allowed value");
        config.add(Long.toString(m_ticksPerBase) + "U", "Ticks per base");
        config.add(Long.toString(m_minCycle) + "U", "Min cycle");

        return config;
    }

    /**
     * Fills the entry of this counter in MK_CFG_SSTCOUNTERTABLE: the counter of a simple schedule table.
     *
     * @param generator         the generator holding all elements
     * @param coreId            core of the schedule table
     * @param localIdx          index of the entry in the core's list of simple schedule table counters
     * @param epActionIdxOffset index of the schedule table's first action in MK_CFG_SSTACTIONTABLE
     * @param entry             the entry to fill
     */
    public void getMkConfigStruct(OsGenerator generator, int coreId, int localIdx, int epActionIdxOffset,
                                  FlagList entry) {
        ScheduleTable sst = null;
        // Only the first simple schedule table in registration order is used. A counter that
        // drives none throws, so this must only be called for microkernel counters.
        for (ScheduleTable st : m_scheduleTables) {
            if (st.isSimpleScheduleTable()) {
                sst = st;
                break;
            }
        }
        if (sst == null) {
            throw new CtxtException("Counter \"" + getName() + "\" drives no simple schedule table.");
        }

        entry.setBraces("MK_SSTCOUNTERCONFIG( ", " )");
        entry.setSeparator(", ");
        entry.add(Integer.toString(coreId));
        entry.add(Integer.toString(localIdx));
        entry.add(Integer.toString(generator.getCounters().getMkTickerId(this)));
        // The modulus is one more than the maximum; for example, a maximum allowed value of 65535
        // gives 65536.
        entry.add(Long.toString(getCounterModulus()));
        entry.add(Integer.toString(epActionIdxOffset));
        entry.add(Integer.toString(sst.getNumberOfEPActions()));
    }

    /**
     * Generates the counter's constants and conversion macros, the identifier of a microkernel counter and
     * the ISR function of the timer driving the counter.
     * {@inheritDoc}
     */
    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
        OutputCollector counter = new OutputCollector();
        counter.setCurrentSection(SECTION_NAME);

        counter.add(generator.genUserFiles, new Macro("OSMAXALLOWEDVALUE_" + getName(),
                                                      Long.toString(m_maxAllowedValue) + "U"));
        counter.add(generator.genUserFiles, new Macro("OSTICKSPERBASE_" + getName(),
                                                      Long.toString(m_ticksPerBase) + "U"));
        counter.add(generator.genUserFiles, new Macro("OSMINCYCLE_" + getName(),
                                                      Long.toString(m_minCycle) + "U"));

        // The conversion macros exist only with a configured tick duration. For example, 1000000
        // ns per tick on counter "C1" gives OS_TicksToNs_C1(ticks) as ((ticks) * 1000000U).
        // OS_NsToTicks divides as integers and truncates, so 1500000 ns gives 1 tick.
        if (m_nsPerTick > 0) {
            counter.add(generator.genUserFiles, new Macro("OS_TicksToNs_" + getName() + "(ticks)",
                                                          "((ticks) * " + m_nsPerTick + "U)"));
            counter.add(generator.genUserFiles, new Macro("OS_NsToTicks_" + getName() + "(ns)",
                                                          "((ns) / " + m_nsPerTick + "U)"));
        }

        // A microkernel counter gets a macro with its ticker id in the microkernel user file and
        // never a timer ISR here.
        if (isMkCounter()) {
            counter.add(generator.genMkUserFile, new Macro(getName(),
                    Integer.toString(generator.getCounters().getMkTickerId(this))));
        } else if (m_timerExpFunc != null) {
            CFunction timerIsr = new CFunction("void " + m_timerExpFunc + "(void)");
            // A hardware counter gets an ISR only when the architecture's timer interrupts are not
            // common; its hardware timer is set up by the architecture while pre-linking.
            if (m_hwTimer != null && !m_archProperties.isTimerInterruptCommon()) {
                // a timer ISR of its own updates the hardware counter
                timerIsr.addToDefinition("OS_HwCounterUpdate(&OS_counterTableBase[" + getName() + "]);");
            } else if (m_hwIncrementerInt != null) {
                // every interrupt of the hardware incrementer is one tick
                timerIsr.addToDefinition("(void)IncrementCounter(" + getName() + ");");
            } else {
                timerIsr = null; // no interrupt of its own
            }
            if (timerIsr != null) {
                // The ISR prototype is hidden from assembler in the same way as the application
                // hook prototypes.
                timerIsr.addCondition(Helpers.getConditionOS_ASM());
                counter.add(generator.genUserFiles, timerIsr);
            }
        }

        return counter;
    }

    @Override
    public String getElementTypeName() {
        return "Counter";
    }

    /** @return the type of the counter */
    public CounterType getType() {
        return m_type;
    }

    /** @return true if the counter drives a simple schedule table of the microkernel */
    public boolean isMkCounter() {
        return m_isMkCounter;
    }

    /** @return the hardware incrementer of a software counter, null if none */
    public String getHwIncrementer() {
        return m_hwIncrementer;
    }

    /** @return the GPT channel driving the counter, null if none */
    public String getGptChannel() {
        return m_gptChannel;
    }

    /** @return the duration of one tick in nanoseconds, 0 if not configured */
    public long getNsPerTick() {
        return m_nsPerTick;
    }

    /** @return the hardware timer driving a hardware counter, null if none */
    public HwTimer getHwTimer() {
        return m_hwTimer;
    }

    /** @return the name of the hardware timer driving a hardware counter, null if none */
    public String getHwTimerName() {
        return m_hwTimerStr;
    }

    /** @return the maximum allowed counter value */
    public long getMaxAllowedValue() {
        return m_maxAllowedValue;
    }

    /** @return the minimum cycle of alarms on this counter */
    public long getMinCycle() {
        return m_minCycle;
    }

    /** @return the number of ticks per base unit */
    public long getTicksPerBase() {
        return m_ticksPerBase;
    }

    /** @return the number of values the counter runs through before it wraps */
    public long getCounterModulus() {
        // The counter runs through 0 up to the maximum allowed value, so there is one more value
        // than the maximum.
        return m_maxAllowedValue + 1;
    }

    /** @return the alarms driven by this counter */
    public ArrayList<Alarm> getReferenceAlarms() {
        return m_referenceAlarms;
    }
}
