package eb.Os.Generator.Elements;

import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.AbstractOsRunnableElementList;
import eb.Os.Generator.Base.AbstractStack;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A stack for interrupts.
 *
 */
public abstract class AbstractInterruptStack extends AbstractStack {
    private static final long serialVersionUID = -2817947292935497828L;
    private static final String STACK_NAME = "kernStack";
    private static final String BASE_SLOT_NAME = "baseSlot";
    private static final String ISR_SLOT_NAME = "isrSlot";
    private int m_minKernelStack = 0;	/// does this have to be <code>long</code>?
    
    /**
     * Constructor.
     * 
     * @param       archProperties reference to an implementation of the IArchProperties interface 
     *                             that provides the architecture-dependent properties
     */
    public AbstractInterruptStack(IArchProperties archProperties) {
        super(archProperties);
    }
    
    @Override
    public boolean setup(OsGenerator generator) {
        boolean retVal = true;
        try {
            // If the kernel stack size cannot be read, the error is reported and m_minKernelStack
            // stays at its previous value (0 on first use). Base setup still runs, and the result
            // is false if either step failed.
            m_minKernelStack = generator.getOsConfig().getKernelStackSize();
        } catch (NotInitializedException e) {
            generator.catchException(e);
            retVal = false;
        }
        retVal &= super.setup(generator);
        return retVal;
    }

    @Override
    public OutputCollector generate(OsGenerator generator)
            throws NotInitializedException {
        return super.generate(generator);
    }
    
    /**
     * Calculate the size required for exception processing for a set of interrupts.
     * 
     * @param interrupts to evaluate
     * @param generator
     * @return stack overhead for exception processing
     */
    protected long getKernelOverhead(Map<Integer, ArrayList<AbstractOsRunnableElement>> interrupts, OsGenerator generator) {
        long overhead = 0;
        // Only one interrupt per priority can be active at a time, so the largest overhead in each
        // priority is taken and these maxima are summed. For example, priority 1 with {8, 24} and
        // priority 2 with {16} gives 24 + 16 = 40. An empty map gives 0.
        for (Integer i : interrupts.keySet()) {
            long maxPerPrio = 0;
            for (AbstractOsRunnableElement interrupt : interrupts.get(i)) {
                if (interrupt.getKernelStackOverhead(generator) > maxPerPrio) {
                    maxPerPrio = interrupt.getKernelStackOverhead(generator);
                }
            }
            overhead += maxPerPrio;
        }
        return overhead;
    }

    /**
     * Calculate the required shared stack size for a number of interrupts.
     * The interrupts list is a mapping of priority to interrupts. As in any
     * priority, two isrs never execute at the same time, only
     * one size is calculated per priority. The sizes for each priority are
     * then summed up.
     * 
     * @param interrupts to calculate stack size
     * @param generator
     * @return required stack size
     * @throws NotInitializedException
     */
    private long getSharedStackSize(Map<Integer, ArrayList<AbstractOsRunnableElement>> interrupts, OsGenerator generator)
            throws NotInitializedException {
        long totalSize = 0;
        // Same per-priority maximum and sum as getKernelOverhead, but using each interrupt's own
        // stack size. For example, priority 1 with {100, 200} and priority 2 with {50} gives 250.
        for (Integer i : interrupts.keySet()) {
            long maxPerPrio = 0;
            for (AbstractOsRunnableElement interrupt : interrupts.get(i)) {
                if (queryStackSize(interrupt) > maxPerPrio) {
                    maxPerPrio = queryStackSize(interrupt);
                }
            }
            totalSize += maxPerPrio;
        }
        return totalSize;
    }
    
    /**
     * Add all given interrupts to one stack slot whose size is the given overhead plus their shared stack size.
     * 
     * @param interrupts to consider
     * @param generator
     * @param name
     * @param stackOverhead
     * @return StackSlot 
     * @throws NotInitializedException
     */
    private StackSlot addToOneSlot(Map<Integer, ArrayList<AbstractOsRunnableElement>> interrupts, OsGenerator generator, String name, long stackOverhead)
            throws NotInitializedException {
        long stackSize = stackOverhead;
        stackSize += getSharedStackSize(interrupts, generator);
        // The slot size is the given overhead plus the shared size. Every interrupt of every
        // priority goes into this one slot.
        StackSlot isrSlot = new StackSlot(stackSize, name, generator.getMessageRouter());
        for (ArrayList<AbstractOsRunnableElement> interruptList : interrupts.values()) {
            isrSlot.addAll(interruptList);
        }
        return isrSlot;
    }
    
    /**
     * generate mapping from priority to list of interrupts.
     * 
     * @param elementList to sort
     * @return mapping of priority to list of interrupts
     */
    private Map<Integer, ArrayList<AbstractOsRunnableElement>> buildPrioMap(AbstractOsRunnableElementList<? extends AbstractOsRunnableElement> elementList) {
        Map<Integer, ArrayList<AbstractOsRunnableElement>> intsByPriority = new HashMap<Integer, ArrayList<AbstractOsRunnableElement>>();
        // Interrupts are grouped by configured priority and keep the iteration order of
        // elementList within each group. Because the map is a HashMap, the order in which
        // priorities are visited is not defined.
        for (AbstractOsRunnableElement interrupt : elementList) {
            Integer prio = interrupt.getConfPriority();
            ArrayList<AbstractOsRunnableElement> intsOfThisPriority = intsByPriority.get(prio);
            if (intsOfThisPriority == null) {
                intsOfThisPriority = new ArrayList<AbstractOsRunnableElement>();
                intsByPriority.put(prio, intsOfThisPriority);
            }
            
            intsOfThisPriority.add(interrupt);
        }
        
        return intsByPriority;
    }

    @Override
    public final boolean add(AbstractOsRunnableElementList<? extends AbstractOsRunnableElement> elementList, StackOptimization opti, String slotName, OsGenerator generator) {
        boolean retVal = true;
        
        try {
            switch (opti) {
            case NONE:
                // All non-Cat2 interrupts share one slot together with the kernel stack.
                // Cat2 interrupts get one slot per priority.
                if (!(elementList instanceof InterruptList)) return false;
                InterruptList allInterrupts = (InterruptList) elementList;
                long kernelStackSize = m_minKernelStack;
                
                // generate mapping from priority to list of interrupts
                Map<Integer, ArrayList<AbstractOsRunnableElement>> cat1AndK = buildPrioMap(allInterrupts.getNonCat2());
                Map<Integer, ArrayList<AbstractOsRunnableElement>> cat2 = buildPrioMap(allInterrupts.getCat2());

                // for each source of exceptions (other than interrupt stack), get the overhead and cumulate it.
                kernelStackSize += getKernelOverhead(cat1AndK, generator);
                // Cat2 overhead is also added to the kernel slot. Only the Cat2 stack sizes
                // themselves go into the separate per-priority slots.
                kernelStackSize += getKernelOverhead(cat2, generator);

                // add Category 1 interrupts to one stack slot (including kernel)
                StackSlot kernelSlot = addToOneSlot(cat1AndK, generator, BASE_SLOT_NAME, kernelStackSize);
                add(kernelSlot);
                
                // generate slots for category 2 interrupts (one per priority)
                for (Integer prio : cat2.keySet()) {
                    ArrayList<AbstractOsRunnableElement> cat2PerPrio = cat2.get(prio);
                    long maxCat2Stack = 0;
                    for (AbstractOsRunnableElement cat2isr : cat2PerPrio) {
                        if (queryStackSize(cat2isr) > maxCat2Stack)
                            maxCat2Stack = queryStackSize(cat2isr);
                    }
                    // A priority whose interrupts all need 0 bytes gets no slot, so those
                    // interrupts are placed in no slot at all.
                    if (maxCat2Stack > 0) {
                        // The slot name is suffixed with the priority, for example "isrSlot3".
                        StackSlot isrSlot = new StackSlot(maxCat2Stack, ISR_SLOT_NAME + prio.toString(), generator.getMessageRouter());
                        isrSlot.addAll(cat2PerPrio);
                        add(isrSlot);
                    }
                }
                
                break;
            case SHARED:
                Map<Integer, ArrayList<AbstractOsRunnableElement>> intsByPriority = buildPrioMap(elementList);
                
                // for each source of exceptions (other than interrupt stack), get the overhead and cumulate it.
                long stackSize = m_minKernelStack;
                stackSize += getKernelOverhead(intsByPriority, generator);
                
                // Unlike NONE, all elements share one slot regardless of category, and the
                // caller's slotName is used.
                StackSlot kernelSlot2 = addToOneSlot(intsByPriority, generator, slotName, stackSize);
                add(kernelSlot2);
                break;
            default:
                retVal = false;
                break;
            }
        } catch (NotInitializedException e) {
            // Slots added before the exception are kept, even though false is returned.
            generator.catchException(e);
            retVal = false;
        }
        return retVal;
    }

    @Override
    public String getName() {
        return STACK_NAME;
    }

}
