package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.AbstractOsRunnableElementList;
import eb.Os.Generator.Base.AbstractStack;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CFunction;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;
import eb.Os.Generator.Output.OutputCollector;

import java.util.ArrayList;

/**
 * List of interrupt service routines ({@link Interrupt}). Besides the usual list operations it
 * selects ISRs by category, vector and core, computes the interrupt lock levels and owns the
 * interrupt (kernel) stack of every core.
 */
public class InterruptList
    extends
      AbstractOsRunnableElementList<Interrupt>
{
    /** The interrupt stacks, indexed by core; created while linking. */
    private ArrayList<AbstractInterruptStack> m_stacks = null;


    /**
     * Creates an empty interrupt list.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     */
    public InterruptList(MessageRouter messages, IArchProperties archProperties)
    {
        super(messages, archProperties);
    }

    /**
     * Links the ISRs and creates the interrupt stack of every core.
     * {@inheritDoc}
     */
    @Override
    public boolean link(OsGenerator generator)
    {
        boolean retVal = super.link(generator);

        // Stacks are created and linked only on the first call. A later link() links the ISRs
        // again but keeps the stacks as they are.
        if (null == m_stacks)
        {
            m_stacks = new ArrayList<AbstractInterruptStack>();

            // Stacks are added in core-id order starting at 0, so the list index equals the core
            // id. getStack() relies on this.
            for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++)
            {
                AbstractInterruptStack stack;
                // The architecture supplies the concrete stack class. It is built through a
                // constructor that takes the IArchProperties.
                stack = (AbstractInterruptStack) Helpers.loadArchClass("InterruptStack",
                                                                       "Elements",
                                                                       new Class<?>[] {IArchProperties.class},
                                                                       new Object[] {m_archProperties}
                                                                      );

                stack.setCoreAssignment(coreId);
                // The core id as suffix keeps the generated names of the per-core stacks apart.
                stack.setSuffix(Integer.toString(coreId));

                m_stacks.add(stack);
                // The &= keeps linking the remaining stacks after a failure but still reports the
                // failure.
                retVal &= stack.link(generator);
            }
        }

        return retVal;
    }

    /**
     * Sets up the ISRs (compacting their priorities if enabled) and fills the interrupt stacks.
     * {@inheritDoc}
     */
    @Override
    public boolean setup(OsGenerator generator)
    {
        boolean retVal = super.setup(generator);

        // This needs link() to have run first; before that m_stacks is null.
        for (AbstractInterruptStack stack : m_stacks)
        {
            retVal &= setupStack(generator, stack);
        }

        return retVal;
    }

    /**
     * Generates the ISRs, their identifiers, the ISR configuration table, the numbers of ISRs
     * and the interrupt stacks.
     * {@inheritDoc}
     */
    @Override
    public OutputCollector generate(OsGenerator generator)
    throws NotInitializedException
    {
        OutputCollector interrupts = new OutputCollector();

        interrupts.setCurrentSection(Interrupt.SECTION_NAME);
        interrupts.add(super.generate(generator));

        interrupts.add(generator.genConfigFiles,
                       new Macro("OS_NINTERRUPTS",
                                 Integer.toString(m_osElements.size())
                                )
                      );

        interrupts.add(generator.genConfigFiles,
                       new Macro("OS_NISRSEXECTIMELIMIT",
                                 Integer.toString(this.getNumExecTimeBudget())
                                )
                      );

        interrupts.add(generator.genConfigFiles,
                       new Macro("OS_NISRSINTLOCKLIMIT",
                                 Integer.toString(this.getNumIntLockBudget())
                                )
                      );

        interrupts.add(generator.genConfigFiles,
                       new Macro("OS_NISRSRESLOCKLIMIT",
                                 Integer.toString(this.getNumResLockBudget())
                                )
                      );

        // microkernel: the ISRs that run in threads, in the order of the ISR configuration table
        InterruptList isrsWithThreads = getInterruptsWithThreads();

        // With no ISRs, the identifiers, OS_ISRCONFIG and the prototypes are left out.
        // MK_CFG_NISRS and MK_CFG_ISRLIST are still generated, with a count of 0 and no entries.
        if (m_osElements.size() > 0)
        {
            interrupts.add(genIdentifiers(this, Interrupt.SECTION_NAME, false, generator));
            interrupts.add(genConfigStruct(this, "OS_ISRCONFIG", Interrupt.SECTION_NAME, generator));

            // the microkernel numbers only the ISRs that run in threads
            for (Interrupt isr : isrsWithThreads)
            {
                Macro id = new Macro(isr.getName(), Integer.toString(isrsWithThreads.getId(isr)));
                id.addCondition(Helpers.getConditionMICROKERNEL());
                interrupts.add(generator.genMkUserFile, id);
            }

            /* generate user file for the functions of the configured ISRs */
            SectionDataContainer prototypes = new SectionDataContainer(Interrupt.SECTION_NAME);

            for (Interrupt isr : m_osElements)
            {
                // Internal ISRs get no prototype here.
                if (!isr.isInternal())
                {
                    CFunction isrFunc = new CFunction("void " + isr.getIsrFuncName() + "(void)");
                    prototypes.add(isrFunc);
                }
            }

            // The condition applies to the whole prototype container, not to each function.
            prototypes.addCondition(Helpers.getConditionMK_ASM());
            interrupts.add(generator.genMkUserFile, prototypes);
        }

        interrupts.add(generator.genMkConfigFile,
                       new Macro("MK_CFG_NISRS",
                                 Integer.toString(isrsWithThreads.size())
                                )
                      );

        Macro isrConfig = new Macro("MK_CFG_ISRLIST");
        StructData isrCfgEntries = new StructData();
        // A bare list with one entry per line. Its order must stay that of isrsWithThreads,
        // because the ISR ids above are positions in that same list.
        isrCfgEntries.setBraces(false);
        isrCfgEntries.setStartInNextLine(true);
        isrCfgEntries.setOrdinals(true);

        for (Interrupt isr : isrsWithThreads)
        {
            isrCfgEntries.add("MK_ISRCFG_" + isr.getName());
        }

        isrConfig.addToDeclaration(isrCfgEntries.getFormattedStructData().toArray(new String[] {}));
        interrupts.add(generator.genMkConfigFile, isrConfig);

        // per-core configuration
        for (int coreId : generator.getUsedCoreIds())
        {
            // Only ISRs with accounting are counted, per used core. Cores that are not used get
            // neither macro.
            int nAccounting = 0;

            // A NotInitializedException from here leaves generate() without producing output for
            // the remaining cores.
            for (Interrupt isr : getElementsOnCore(coreId))
            {
                if (isr.hasAccounting())
                {
                    nAccounting++;
                }
            }

            interrupts.add(generator.genConfigFiles,
                           new Macro("OS_NINTERRUPTS_CORE" + coreId,
                                     Integer.toString(getElementsOnCore(coreId).size())
                                    )
                          );

            interrupts.add(generator.genConfigFiles,
                           new Macro("OS_NISRACCOUNTING_CORE" + coreId,
                                     Integer.toString(nAccounting)
                                    )
                          );
        }

        for (AbstractInterruptStack stack : m_stacks)
        {
            interrupts.add(stack.generate(generator));
        }

        // generate num slots definitions
        AbstractStack.generateNumSlots(generator, m_stacks, interrupts);

        return interrupts;
    }

    /**
     * Puts the ISRs of the stack's core on the stack, and in microkernel systems on the thread stack
     * of that core too. ISRs of one core nest by priority, so unless stack optimization is switched
     * off they share one slot.
     * @param generator the generator holding all elements.
     * @param stack     the interrupt stack of a core.
     * @return true on success.
     */
    private boolean setupStack(OsGenerator generator, AbstractInterruptStack stack)
    {
        boolean retVal = stack.setup(generator);

        // Stacks made by link() always have a core assignment. This catches any other stack.
        if (!stack.hasCoreAssignment())
        {
            throw new CtxtException("Interrupt stack without core assignment during setup phase");
        }

        int coreId = stack.getCoreAssignment();
        InterruptList localInterrupts;

        try
        {
            // The cast relies on getElementsOnCore() returning an InterruptList. setup() cannot
            // throw the checked exception, so it is rethrown as a CtxtException.
            localInterrupts = (InterruptList) this.getElementsOnCore(coreId);
        }
        catch (NotInitializedException e)
        {
            throw new CtxtException("Encountered uninitialized ISR during setup phase");
        }

        // Only stack optimization NO disables sharing. GLOBAL and APPLICATION both give SHARED for
        // ISRs.
        AbstractStack.StackOptimization opti = AbstractStack.StackOptimization.SHARED;

        if (generator.getOsConfig().getStackOptimization() == OsConfig.OsStackOptimization.NO)
        {
            opti = AbstractStack.StackOptimization.NONE;
        }

        retVal &= stack.add(localInterrupts, opti, generator);

        // In microkernel systems the same ISRs are also accounted on the microkernel stack of
        // their core.
        if (generator.isMicroKernel())
        {
            retVal &= generator.getMkStackOnCore(coreId).add(localInterrupts, opti, generator);
        }

        return retVal;
    }

    /**
     * @param vector the name of an interrupt vector.
     * @return the (first) ISR on that vector, null if there is none.
     */
    public Interrupt getByVector(String vector)
    {
        Interrupt found = null;

        for (Interrupt isr : m_osElements)
        {
            // ISRs without a vector never match. A null vector argument finds nothing.
            if (isr.getVector() != null && isr.getVector().equals(vector))
            {
                found = isr;
                break;
            }
        }

        return found;
    }

    /**
     * @return the category 2 ISRs.
     */
    public InterruptList getCat2()
    {
        // The sub-list uses the same message router and architecture properties as this list.
        InterruptList isrs = new InterruptList(m_messages, m_archProperties);

        for (Interrupt isr : m_osElements)
        {
            if (isr.getCategory() == Interrupt.InterruptType.CAT2)
            {
                isrs.add(isr);
            }
        }
        return isrs;
    }

    /**
     * @return all ISRs that are not of category 2 (category 1 and the kernel's own ISRs).
     */
    public InterruptList getNonCat2()
    {
        InterruptList isrs = new InterruptList(m_messages, m_archProperties);

        for (Interrupt isr : m_osElements)
        {
            if (isr.getCategory() != Interrupt.InterruptType.CAT2)
            {
                isrs.add(isr);
            }
        }
        return isrs;
    }

    /**
     * @return the number of category 2 ISRs.
     */
    public int getNumCat2()
    {
        // A new sub-list is built on every call.
        return getCat2().size();
    }

    /**
     * @param coreId a core.
     * @return the cross-core notification ISR of that core, null if there is none.
     * @throws NotInitializedException when an ISR has no owning application yet.
     */
    public Interrupt getCrossCoreInterruptOfCore(int coreId) throws NotInitializedException
    {
        Interrupt found = null;

        for (Interrupt isr : m_osElements)
        {
            // The first cross-core ISR present on the core wins. isPresentOnCore() may throw while
            // applications are not yet assigned.
            if (isr.getCategory() == Interrupt.InterruptType.CROSSCORE
            && isr.isPresentOnCore(coreId))
            {
                found = isr;
                break;
            }
        }
        return found;
    }

    /**
     * @return the ISRs that run in microkernel threads, in the order of the microkernel's ISR table.
     */
    public InterruptList getInterruptsWithThreads()
    {
        InterruptList isrs = new InterruptList(m_messages, m_archProperties);

        for (Interrupt isr : m_osElements)
        {
            if (isr.hasThread())
            {
                isrs.add(isr);
            }
        }
        return isrs;
    }

    /**
     * @param isr an ISR of this list.
     * @return its index in the microkernel's ISR table, -1 if it has no thread.
     */
    public int getIsrId(Interrupt isr)
    {
        // Builds the threaded sub-list on every call, so the id always matches the current order
        // of this list.
        return getInterruptsWithThreads().getId(isr);
    }

    /**
     * @return the interrupt level that locks all ISRs which may call OS services
     *         (all ISRs but category 1 and microkernel internal ones).
     */
    public int getCat2LockLevel()
    {
        return getLockLevel(false);
    }

    /**
     * @return the interrupt level that locks all ISRs, category 1 included (but not the microkernel internal ones).
     */
    public int getCat1LockLevel()
    {
        return getLockLevel(true);
    }

    /**
     * Computes the level that locks a group of ISRs: the highest run priority in the group, or the level
     * that locks nothing when the group is empty.
     * @param withCat1 true to include the category 1 ISRs.
     * @return the lock level.
     */
    private int getLockLevel(boolean withCat1)
    {
        int level;

        // The start level lies one step below the lowest priority, so an empty group yields a
        // level that locks nothing. For example, with ascending priorities and a minimum of 1, the
        // start is 0. ISRs at 3 and 5 then give 5.
        if (m_archProperties.isIntPriorityAscending())
        {
            level = m_archProperties.getMinIntPriority() - 1;
        }
        else
        {
            level = m_archProperties.getMinIntPriority() + 1;
        }

        for (Interrupt isr : m_osElements)
        {
            // Microkernel-internal ISRs are never included. Category 1 ISRs are included only with
            // withCat1. The calculated priority is used, so compaction is taken into account.
            if (isr.getCategory() != Interrupt.InterruptType.MKINTERNAL
            && (withCat1 || isr.getCategory() != Interrupt.InterruptType.CAT1))
            {
                level = m_archProperties.highestIntLevel(level, isr.getCalcPriority());
            }
        }
        return level;
    }

    /**
     * @param coreId a core.
     * @return the interrupt stack of that core (after linking).
     */
    @Override
    public AbstractStack getStack(int coreId)
    {
        // Before link() m_stacks is null. The index is the core id, as built in link().
        return m_stacks.get(coreId);
    }

    /**
     * ISR priorities can only be compacted where the interrupt level of an ISR is not fixed by the hardware.
     * {@inheritDoc}
     */
    @Override
    public boolean isPriorityCompactingEnabled()
    {
        // Hardware-fixed levels cannot be renumbered.
        return !m_archProperties.isIntLevelFixed();
    }

    /**
     * Compacts the ISR priorities of each core separately.
     * {@inheritDoc}
     */
    @Override
    protected void compactPrios(OsGenerator generator)
    throws NotInitializedException
    {
        // Each core is compacted on its own, so equal priorities on different cores stay
        // independent.
        this.compactPriosPerCore(generator);
    }
}
