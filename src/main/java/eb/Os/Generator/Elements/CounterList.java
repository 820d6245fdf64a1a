/*
 * Loads Counter objects from a data-model list node and splits them into hardware, software,
 * GPT-driven, incrementer-driven, MK and non-MK (QM) groups. generate turns those groups, together
 * with the generator's hardware timers that share an interrupt, into macros, ISR functions, a make
 * variable and MK properties inside one OutputCollector. Each filter method builds a new
 * CounterList from the same message router and arch properties. The counts follow the element
 * order, so the first hardware counter acts as the system counter and MK ticker ids depend on
 * position.
 */
package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CFunction;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.Collection;
import java.util.Map;

/**
 * List holding multiple counter instances.
 */
public class CounterList extends AbstractOsElementList<Counter> {

    /**
     * Creates an empty list; each filter method below uses it to build its result.
     */
    public CounterList(MessageRouter messages,
                       IArchProperties archProperties) {
        super(messages, archProperties);

    }

    public CounterList(DCtxt listNode,
                       MessageRouter messages,
                       IArchProperties archProperties) {
        super(messages, archProperties);
        // A null or non-list node raises CtxtException rather than giving an empty list.
        if (listNode != null && listNode.any.isLst()) {
            for (DCtxt element : listNode.ctr.getEntries()) {
                // Each entry's Counter is created by Helpers.loadArchClass from the class name,
                // package, constructor parameter types and arguments. The cast needs the loaded
                // class to be a Counter.
                Counter newCounter = (Counter) Helpers.loadArchClass(
                        "Counter",
                        OS_ELEMENTS_PACKAGE,
                        new Class[] {DCtxt.class,
                                     MessageRouter.class,
                                     IArchProperties.class,},
                        new Object[] {element, messages, archProperties,});
                // Entries are kept in data-model order, and getHwCounters().get(0) and
                // getMkTickerId depend on that order.
                m_osElements.add(newCounter);
            }
        } else {
            throw new CtxtException("No list node passed to CounterList.");
        }

    }

    /**
     * Generates counter related data.
     *
     * <p>Includes generation of the following values:
     * <li>
     *     - Configuration structure and macros of the counter list
     * <li>
     *     - ISR functions and channel macros of shared hardware timers
     * <li>
     *     - Identifiers and numbers of counters, tickers and counters per core
     * <li>
     *     - Microkernel counter properties
     *
     * @param generator Instance of the main component of the Os Generator
     * @return File specific output data specific to counter configuration
     * @throws NotInitializedException Check failed
     */     
    @Override
    public OutputCollector generate(OsGenerator generator)
        throws NotInitializedException {
        OutputCollector counters = new OutputCollector();
        counters.setCurrentSection("Counters");
        // The output of the base list generation is merged first, under the "Counters" section set
        // just above.
        counters.add(super.generate(generator));

        // Each key is an interrupt and each value holds the hardware timers whose ISR is that
        // interrupt.
        Map<Interrupt, Collection<HwTimer>> hwTimersWithCommonIrq =
                generator.getHwTimers().getHwTimersWithCommonIsr();
        for (Map.Entry<Interrupt, Collection<HwTimer>> e : hwTimersWithCommonIrq.entrySet()) {
            Interrupt irq = e.getKey();
            Collection<HwTimer> commonTimers = e.getValue();
            // Empty groups are skipped. Only the first timer's type is checked, so a group that
            // starts with an EXECUTION timer gets no handler.
            if (commonTimers.size() > 0 && commonTimers.iterator().next().getTimerType() != HwTimer.HwTimerType.EXECUTION) {
                // ISR of HwTimers, not execution timers
                String commonHandlerName = "OS_HwTimer_ISR_" + irq.getVector();
                // The handler name comes from the vector: vector 42 gives OS_HwTimer_ISR_42, which
                // is also stored on the interrupt.
                irq.m_isrFuncName = commonHandlerName;
                CFunction timerIsr = new CFunction("void " +
                                                   commonHandlerName +
                                                   "(void)");

                // The timer name of the interrupt picks the body of the generated ISR.
                String irqName = irq.getHwTimer(generator).getName();
                // For a TSIM timer the ISR only updates the counter of the first timer in the
                // group, and no channel macros are made.
                if (irqName.contains("TSIM")) {
                    // use HwCounter directly
                    timerIsr.addToDefinition("OS_HwCounterUpdate(&OS_counterTableBase[" + commonTimers.iterator().next().getCounter(generator).getName() + "]);");
                }
                else {
                    // LPIT is tested before TPM, and a name with neither keeps "NULL". Example:
                    // "LPIT0" with driver channel 2 gives OS_Timer_LPITIsrHandler(); plus
                    // OS_TIMER_LPIT_CONFIG_CH2 and OS_TIMER_LPIT_ACTION_CH2().
                    String timerMod = "NULL";
                    if (irqName.contains("LPIT")) {
                        timerMod = "LPIT";
                    }
                    else if (irqName.contains("TPM")) {
                        timerMod = "TPM";
                    }

                    String timerIsrHand = "OS_Timer_" + timerMod + "IsrHandler();";
                    timerIsr.addToDefinition(timerIsrHand);

                    // Every timer sharing the interrupt gets an enable macro with value 1 and an
                    // action macro for its driver channel.
                    for (HwTimer hwt : commonTimers) {
                        String chEnMacro = "OS_TIMER_" + timerMod + "_CONFIG_CH" + hwt.getDrvChannel();
                        String chActMName = "OS_TIMER_" + timerMod + "_ACTION_CH" + hwt.getDrvChannel() + "()";
                        // If the channel is neither a timestamp timer nor tied to a hardware
                        // counter, the action macro stays empty and expands to nothing.
                        String chActMDef = "";

                        // When a timer is both the timestamp timer and tied to a hardware counter,
                        // the counter update below overwrites the timestamp action.
                        if (generator.getOsConfig().isTimestampTimer(hwt)) {
                            chActMDef = "OS_TimestampUpdate()";
                        }
                        // Only counters that are hardware and not MK get an update action. A
                        // counter of another kind leaves the action as set above.
                        if (hwt.getCounter(generator) != null && getHwCounters().contains(hwt.getCounter(generator))) {
                            // Under the microkernel the counter update goes through the
                            // MK_UsrCallQmOs1 call. Otherwise it updates the counter table entry
                            // directly.
                            if (generator.isMicroKernel()) {
                                chActMDef = "(void)MK_UsrCallQmOs1(MK_qmos_UpdateCounter, " +  hwt.getCounter(generator).getName() + ")";
                            }
                            else {
                                chActMDef = "OS_HwCounterUpdate(&OS_counterTableBase[" + hwt.getCounter(generator).getName() + "])";
                            }
                        }

                        counters.add(generator.genConfigFiles, new Macro(chEnMacro, Integer.toString(1)));
                        counters.add(generator.genConfigFiles, new Macro(chActMName, chActMDef));


                    }
                }

               

                // The ISR function is emitted to the user files only under the OS_ASM condition
                // from Helpers.
                timerIsr.addCondition(Helpers.getConditionOS_ASM());
                counters.add(generator.genUserFiles, timerIsr);
            }
        }

        // OS_NCOUNTERS counts every non-MK counter of any type, not only the software ones.
        counters.add(generator.genConfigFiles, new Macro("OS_NCOUNTERS",
                                                         Integer.
            toString(getNumQmCounters())));
        counters.add(generator.genConfigFiles, new Macro("OS_NSWCOUNTERS",
                                                         Integer.toString(
            getNumSwCounters())));
        counters.add(generator.genConfigFiles, new Macro("OS_NGPTTICKERS",
                                                         Integer.toString(
            getNumGptCounters())));
             
        // Identifiers cover only the QM counters, but the config struct receives this whole list,
        // MK counters included.
        if (m_osElements.size() > 0) {
 
            counters.add(genIdentifiers(getQMOsCounters(), "Counters",true,generator));
            counters.add(genConfigStruct(this, "OS_COUNTER", "Counters", generator));
            
        }

     
        // Tickers exist when any non-MK counter has a GPT channel or a hardware incrementer.
        if ((getNumGptCounters() > 0) || (getNumHwDrivenCounters() > 0)) {
            //indicates existence of QM tickers
            counters.add(generator.genMakeFiles, new FreeFormatText(
                "OS_HAVE_TICKERS = TRUE"));
        }

        if (getNumGptCounters() > 0) {

            // The Gpt.h include is wrapped in #ifndef OS_ASM so assembler sources that include the
            // config header skip it.
            FreeFormatText gptHeader = new FreeFormatText();
            gptHeader.setHeader(IDataCollector.PrintLocType.DECL,
                                "#ifndef OS_ASM",        /* ===BEGIN=== */
                                "#include <Gpt.h>",
                                "#endif"                 /* ===END===   */
                );
            counters.addToEnvelope(generator.genConfigFiles, gptHeader);

            // The macro body is wrapped in do { ... } while(0). Example: channel Ch1 with 1000 ns
            // per tick adds "  Gpt_StartTimer(Ch1, OS_GptNsToTicks_Ch1(1000U));".
            Macro gptStart = new Macro("OS_STARTGPTTICKERS()", "do {");
            for (Counter gptCnt : getGptCounters()) {
                gptStart.addToDeclaration(
                    "  Gpt_StartTimer(" +
                    gptCnt.getGptChannel() + ", OS_GptNsToTicks_" + 
                    gptCnt.getGptChannel() + "(" + gptCnt.getNsPerTick() + "U));");
            }
            gptStart.addToDeclaration("} while(0)");
            counters.add(generator.genConfigFiles, gptStart);
        }

        // OS_NINTERNALTICKERS is always emitted, with value 0 when no counter has an incrementer.
        Macro numInternalTickers = new Macro("OS_NINTERNALTICKERS",
            Integer.toString(getNumHwDrivenCounters()));
        counters.add(generator.genConfigFiles, numInternalTickers);
        if (getNumHwDrivenCounters() > 0) {
            Macro startHwDriver =
                new Macro("OS_STARTINTERNALTICKERS()", "do {");
            for (Counter hwDrivenCounter : getHwDrivenCounters()) {
                // Only software counters get an init line, while hardware counters with an
                // incrementer are still counted above. Example: incrementer TIMER0 with 500 ns per
                // tick gives OS_TIMER0_Init(OS_NsToTicks_TIMER0(500));.
                if (hwDrivenCounter.getHwIncrementer() != null && hwDrivenCounter.getType() == Counter.CounterType.SOFTWARE) {
                    startHwDriver.addToDeclaration("OS_" +
                                                   hwDrivenCounter.
                                                   getHwIncrementer() +
                                                   "_Init(" +
                                                   "OS_NsToTicks_" +
                                                   hwDrivenCounter.
                                                   getHwIncrementer() + "(" + hwDrivenCounter.getNsPerTick() + "));");
                }
            }
            startHwDriver.addToDeclaration("} while(0)");
            counters.add(generator.genConfigFiles, startHwDriver);
        }

        // The first non-MK hardware counter in list order is the system counter, and the generic
        // macros map to its suffixed names. With none, only the COUNTER_NO_SYSCOUNTER message is
        // added.
        if (getNumHwCounters() > 0) {
            Counter sysCounter = getHwCounters().get(0);
            counters.add(generator.genUserFiles, new Macro("OSMAXALLOWEDVALUE",
                                                           "OSMAXALLOWEDVALUE_" +
                                                           sysCounter.getName()));
            counters.add(generator.genUserFiles, new Macro("OSTICKSPERBASE",
                                                           "OSTICKSPERBASE_" +
                                                           sysCounter.getName()));
            counters.add(generator.genUserFiles, new Macro("OSMINCYCLE",
                                                           "OSMINCYCLE_" +
                                                           sysCounter.getName()));
            counters.add(generator.genUserFiles,
                         new Macro("OSTICKDURATION",
                                   "OS_TicksToNs_" +
                                   sysCounter.getName() + "(1u)"));
        }
        else {
            m_messages.addMessage(
                OsGeneratorOperationStatus.COUNTER_NO_SYSCOUNTER());
        }

        // Core ids run from 0 up to but not including getEndOfCoreIds(). The per-core count uses
        // all elements on that core, MK counters included.
        for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++) {
            counters.add(generator.genConfigFiles, new Macro(
                "OS_NCOUNTERS_CORE" + coreId,
                Integer.toString(getElementsOnCore(coreId).size())));
        }

        // MK fragment
        counters.add(generator.genMkConfigFile,
                     new Macro("MK_CFG_NCOUNTERS",
                               Integer.toString(m_osElements.size())));
        // The MK property struct is formatted without braces, and its lines become the body of
        // MK_CFG_COUNTERPROPERTIES. MK_CFG_NCOUNTERS above counts every counter, MK ones included.
        StructData mkProps = generateMKQmOsObjectProperties(generator);
        mkProps.setBraces(false);
        counters.add(generator.genMkConfigFile,
                     new Macro("MK_CFG_COUNTERPROPERTIES",
                               mkProps.getFormattedStructData().toArray(new String[0])));

        return counters;
    }

    /**
     * Searches only non-MK hardware counters and returns the first whose timer name matches, or
     * null if none does.
     */
    public final Counter getByTimer(String timerName) {
        Counter counter = null;
        for (Counter searchElement : getHwCounters()) {
            if (timerName.equals(searchElement.getHwTimerName())) {
                counter = searchElement;
                break;
            }
        }
        return counter;
    }

    /**
     * Counts the same counters that getHwCounters collects: type HARDWARE and not MK.
     */
    public final int getNumHwCounters() {
        int num = 0;
        for (Counter counter : m_osElements) {
            if (counter.getType() == Counter.CounterType.HARDWARE && !counter.isMkCounter()) {
                ++num;
            }
        }
        return num;
    }

    /**
     * Returns a new list; adding to or removing from it leaves this list unchanged.
     */
    public final CounterList getHwCounters() {
        CounterList counters = new CounterList(m_messages, m_archProperties);
        for (Counter counter : m_osElements) {
            if (counter.getType() == Counter.CounterType.HARDWARE && !counter.isMkCounter()) {
                counters.add(counter);
            }
        }
        return counters;
    }

    /**
     * Counts the counters that getSwCounters collects: type SOFTWARE and not MK.
     */
    public final int getNumSwCounters() {
        int num = 0;
        for (Counter counter : m_osElements) {
            if (counter.getType() == Counter.CounterType.SOFTWARE && !counter.isMkCounter()) {
                ++num;
            }
        }
        return num;
    }

    public final CounterList getSwCounters() {
        CounterList counters = new CounterList(m_messages, m_archProperties);
        for (Counter counter : m_osElements) {
            if (counter.getType() == Counter.CounterType.SOFTWARE && !counter.isMkCounter()) {
                counters.add(counter);
            }
        }
        return counters;
    }

    /**
     * A counter is GPT-driven when its GPT channel is non-null, whatever its type, and it is not
     * MK.
     */
    public final int getNumGptCounters() {
        int num = 0;
        for (Counter counter : m_osElements) {
            if (counter.getGptChannel() != null && !counter.isMkCounter()) {
                ++num;
            }
        }
        return num;
    }

    public final CounterList getGptCounters() {
        CounterList counters = new CounterList(m_messages, m_archProperties);
        for (Counter counter : m_osElements) {
            if (counter.getGptChannel() != null && !counter.isMkCounter()) {
                counters.add(counter);
            }
        }
        return counters;
    }

    /**
     * A counter is hardware-driven when it has a non-null hardware incrementer, whatever its type,
     * and it is not MK. generate later emits init lines only for the software ones.
     */
    public final int getNumHwDrivenCounters() {
        int num = 0;
        for (Counter counter : m_osElements) {
            if (counter.getHwIncrementer() != null && !counter.isMkCounter()) {
                ++num;
            }
        }
        return num;
    }

    public final CounterList getHwDrivenCounters() {
        CounterList counters = new CounterList(m_messages, m_archProperties);
        for (Counter counter : m_osElements) {
            if (counter.getHwIncrementer() != null && !counter.isMkCounter()) {
                counters.add(counter);
            }
        }
        return counters;
    }

    /**
     * Counts every non-MK counter, which is the OS_NCOUNTERS value.
     */
    public final int getNumQmCounters() {
      int ret=0;
      for (Counter c : m_osElements) {
          if (!c.isMkCounter()) {
              ++ret;
          }
      }
      return ret;
    }

    /**
     * Counts the MK counters, which are left out of every other filter here.
     */
    public final int getNumMKCounters() {
        int ret = 0;
        for (Counter c : m_osElements) {
            if (c.isMkCounter()) {
                ++ret;
            }
        }
        return ret;
    }

    /**
     * Counts the MK counters placed before needle, matching by identity and not by equals.
     * Example: [MK a, QM b, MK c] gives 1 for c. An absent needle returns the total MK count.
     */
    public final int getMkTickerId(Counter needle) {
        int idx = 0;
        for (Counter c : this) {
            if (c == needle) {
                break;
            }

            if (c.isMkCounter()) {
                ++idx;
            }
        }
        return idx;
    }

    /**
     * Collects the non-MK counters, in list order, for identifier generation.
     */
    public final CounterList getQMOsCounters() {
        CounterList counters = new CounterList(m_messages, m_archProperties);
        for (Counter counter : m_osElements) {
            if (!counter.isMkCounter()) {
                counters.add(counter);
            }
        }
        return counters;
    
  }
}
