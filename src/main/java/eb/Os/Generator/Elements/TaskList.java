/*
 * Collects the configured tasks and turns them into generated OS and microkernel configuration:
 * task counts, per-core stack contents, activation tables and priority-queue tables for the
 * linked-list and CLZ schedulers. The lifecycle runs link, then setup, then generate. link builds
 * one architecture-specific task stack per core id into m_stacks. setup reorders the list and
 * fills those stacks, and generate walks the same stacks and per-core task views. Per-core views
 * and filtered subsets are themselves TaskList instances built with the same message router and
 * architecture properties, so the private per-core helpers run on the subset rather than on the
 * full list.
 */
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
import java.util.Collection;
import java.util.Iterator;

/**
 * Priority compaction is always enabled for tasks, and compactPrios delegates to the per-core
 * variant, so calculated priorities are meaningful only relative to other tasks on the same core.
 */
public class TaskList
    extends
      AbstractOsRunnableElementList<Task>
{

    /**
     * Holds one task stack per core id, with the list index equal to the core id, which getStack
     * relies on; it stays null until link runs, so setup, generate and getStack need link to have
     * been called first.
     */
    private ArrayList<AbstractTaskStack> m_stacks = null;


    public TaskList(MessageRouter messages, IArchProperties archProperties)
    {
        super(messages, archProperties);
    }

    @Override
    public boolean link(OsGenerator generator)
    {
        boolean retVal = super.link(generator);

        // The null check makes link idempotent for the stacks: a second call re-links the base
        // list but does not create or link a second set of stacks.
        if (null == m_stacks)
        {
            m_stacks = new ArrayList<AbstractTaskStack>();

            // Core ids run from 0 up to but excluding getEndOfCoreIds, so a stack exists for every
            // id in that range whether or not the core is used.
            for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++)
            {

                // now load the stacks
                AbstractTaskStack stack;
                // The concrete stack class is resolved by name for the current architecture and is
                // built through its constructor taking IArchProperties, so each port can supply
                // its own layout.
                stack = (AbstractTaskStack) Helpers.loadArchClass("TaskStack",
                                                                  "Elements",
                                                                  new Class<?>[]{IArchProperties.class},
                                                                  new Object[] {m_archProperties}
                                                                 );

                stack.setCoreAssignment(coreId);
                // The suffix is the decimal core id, for example "2" for core 2, which keeps the
                // generated symbols of different cores' stacks distinct.
                stack.setSuffix(Integer.toString(coreId));

                m_stacks.add(stack);
                // A failed link of any single stack makes the whole result false, but the
                // remaining stacks are still created and linked.
                retVal &= stack.link(generator);
            }
        }

        return retVal;
    }

    @Override
    public boolean setup(OsGenerator generator)
    {
        boolean retVal = super.setup(generator);

        try
        {
            // CC1 levels are reserved per core only when the configuration asks for it; each
            // core's task view is adjusted independently because priorities are compacted per
            // core.
            if (generator.getOsConfig().hasCC1PerCore(generator))
            {
                for (int coreId = 0;
                     coreId < generator.getEndOfCoreIds();
                     coreId++
                    )
                {
                    /* setup CC1 priority levels (if applicable) */
                    this.getTasksOnCore(coreId)
                    .setupCoreLocalCC1LevelsAfterCompression(generator,
                                                             coreId
                                                            );
                }
            }

            // After this reordering, extended tasks come before basic tasks, each group keeping
            // its previous relative order; the generated task ids, the config struct and
            // MK_CFG_TASKLIST all follow this order.
            TaskList extended = getExtendedTasks();
            TaskList basic = getBasicTasks();

            // The filtered lists are built before the clear, so clearing m_osElements here does
            // not lose the tasks being re-added.
            m_osElements.clear();
            m_osElements.addAll(extended);
            m_osElements.addAll(basic);
        }
        catch (NotInitializedException e)
        {
            // A missing initialization is reported through the generator and turns the result
            // false, but setup continues so the stacks are still processed.
            generator.catchException(e);
            retVal = false;
        }

        // Every core's stack is set up even when an earlier step failed; this loop throws if link
        // has not created m_stacks.
        for (AbstractTaskStack stack : m_stacks)
        {
            retVal &= setupStacks(generator, stack);
        }

        return retVal;
    }



    /**
     * Makes room for resource ceiling levels on one core by shifting task priorities upward. It
     * only considers resources used by tasks and by no interrupt. For each such resource whose run
     * priority is still occupied by a task, every task at or above that level moves up by one.
     * Because getByCalcPriority is re-evaluated per resource, later resources see the priorities
     * already shifted by earlier ones.
     */
    private void setupCoreLocalCC1LevelsAfterCompression(OsGenerator generator,
                                                         int coreId
                                                        ) throws NotInitializedException
    {
        // With no tasks on this core there is nothing to shift, so resources are not inspected at
        // all.
        if (m_osElements.size() > 0)
        {
            ResourceList localResources = generator.getResourcesOnCore(coreId);

            Iterator<Resource> resIt = localResources.iterator();
            while (resIt.hasNext())
            {
                Resource res = resIt.next();

                // needs to be a resource without ISR subscription but with Task subscription
                if ((res.getUsingInterrupts().size() == 0)
                && (res.getUsingTasks().size()> 0))
                {
                    // compress but only if there is a priority hole (no empty prio queue bits!)
                    int resPrio = res.getTaskRunPriority();
                    // Collects the tasks currently sitting exactly at the resource's run priority;
                    // an empty result means that level is already free and no shift is needed.
                    TaskList prioTasks = (TaskList) getByCalcPriority(resPrio);
                    // An internal resource whose tasks at that level are all non-preemptive needs
                    // no separate level, so only that case is skipped; any other resource with
                    // tasks at that level triggers the shift.
                    if (((res.getType() != Resource.ResourceType.INTERNAL)
                    || prioTasks.getNumNonPreemTasks()
                    != prioTasks.size())
                    && prioTasks.size() > 0)
                    {
                        // compress the plain Tasks above
                        // the Resource's run priority
                        Iterator<Task> prioTaskIt;
                        prioTaskIt = m_osElements.iterator();
                        while (prioTaskIt.hasNext())
                        {
                            Task task = prioTaskIt.next();

                            // Example: tasks at calculated priorities 0, 1 and 2 and a qualifying
                            // resource at run priority 1 end up at 0, 2 and 3, leaving level 1
                            // free for the resource.
                            if (task.getCalcPriority() >= resPrio)
                            {
                                task.setCalcPriority(task.getCalcPriority() + 1);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public OutputCollector generate(OsGenerator generator)
    throws NotInitializedException
    {
        // Assembles all task output into one collector. Global count macros come first, then
        // identifiers and prototypes, then per-core macros, stack output, slot counts and finally
        // the three scheduling sections. The collector's current section changes along the way, so
        // later additions land under the scheduling headings.
        OutputCollector tasks = new OutputCollector();

        tasks.setCurrentSection("Tasks");
        tasks.add(super.generate(generator));

        // The OS and microkernel files both receive the total task count, so OS_NTASKS and
        // MK_CFG_NTASKS always agree.
        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NTASKS",
                            Integer.toString(m_osElements.size())
                           )
                 );

        tasks.add(generator.genMkConfigFile,
                  new Macro("MK_CFG_NTASKS",
                            Integer.toString(m_osElements.size())
                           )
                 );

        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NETASKS",
                            Integer.toString(this.getNumExtendedTasks())
                           )
                 );

        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NTASKSEXECTIMELIMIT",
                            Integer.toString(this.getNumExecTimeBudget())
                           )
                 );

        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NTASKSINTLOCKLIMIT",
                            Integer.toString(this.getNumIntLockBudget())
                           )
                 );

        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NTASKSRESLOCKLIMIT",
                            Integer.toString(this.getNumResLockBudget())
                           )
                 );

        // Identifiers, the config struct, element ids and prototypes are emitted only when at
        // least one task exists; the count macros above and the task list macro below are emitted
        // even for zero tasks.
        if (m_osElements.size() > 0)
        {
            tasks.add(genIdentifiers(this, "Tasks", false, generator));
            tasks.add(genConfigStruct(this, "OS_TASKCONFIG", "Tasks", generator));
            tasks.add(genMkElementIds("Tasks_IDs", null, generator));

            /* generate user file for TASK functions */
            SectionDataContainer prototypes = new SectionDataContainer("Tasks");

            Iterator<Task> taskIt = m_osElements.iterator();

            while (taskIt.hasNext())
            {
                Task task = taskIt.next();

                // Each task gets a prototype of the form void <prefix><name>(void), using the
                // shared task prefix so the names match the task entry functions.
                CFunction taskFunc = new CFunction("void " + Task.getTaskPrefix() + task.getName() + "(void)");
                prototypes.add(taskFunc);
            }

            // The prototype section is guarded by the MK_ASM condition, so it is excluded from the
            // user header in that context.
            prototypes.addCondition(Helpers.getConditionMK_ASM());
            tasks.add(generator.genMkUserFile, prototypes);
        }

        // Builds MK_CFG_TASKLIST as an unbraced, ordinal-numbered list of MK_TASKCFG_<name>
        // entries, one per task in list order.
        Macro taskConfig = new Macro("MK_CFG_TASKLIST");
        StructData taskCfgEntries = new StructData();
        taskCfgEntries.setBraces(false);
        taskCfgEntries.setStartInNextLine(true);
        taskCfgEntries.setOrdinals(true);

        for (Task task : m_osElements)
        {
            taskCfgEntries.add("MK_TASKCFG_" + task.getName());
        }

        taskConfig.addToDeclaration(taskCfgEntries.getFormattedStructData().toArray(new String[] {}));
        tasks.add(generator.genMkConfigFile, taskConfig);

        // per-core configuration
        for (int coreId : generator.getUsedCoreIds())
        {
            // Only used cores get the register and per-core count macros, unlike the scheduling
            // sections below, which cover every possible core id.
            this.getTasksOnCore(coreId).generateCoreLocal(generator,
                                                          coreId,
                                                          tasks
                                                         );
        }

        for (AbstractTaskStack stack : m_stacks)
        {
            tasks.add(stack.generate(generator));
        }

        // generate num slots definitions
        AbstractStack.generateNumSlots(generator, m_stacks, tasks);

        // generate main scheduler core
        tasks.setCurrentSection("Tasks Common Scheduling");
        // The common, linked-list and CLZ scheduling sections are each generated in full, so the C
        // configuration can select any of the three variants.
        generateCommonScheduling(generator, tasks);

        tasks.setCurrentSection("Tasks Linked List Scheduling");
        generateLinkedListScheduling(generator, tasks);

        tasks.setCurrentSection("Tasks CLZ Scheduling");
        generateCLZScheduling(generator, tasks);

        return tasks;
    }


    /**
     * Emits per-core task counts on a per-core TaskList. The register count is the number of
     * extended tasks plus one per calculated priority that has at least one basic task, so basic
     * tasks sharing a priority share a register. For example, 2 extended tasks and basic tasks at
     * priorities 0, 0 and 3 give 4 registers, written as 4U.
     */
    private void generateCoreLocal(OsGenerator generator,
                                   int coreId,
                                   OutputCollector tasks
                                  ) throws NotInitializedException
    {
        int numReg = getNumExtendedTasks();

        for (int prio = 0;
             prio <= this.getHighestCalcPriority();
             prio++
            )
        {
            // The basic-task subset is rebuilt on every priority, so this loop's cost grows with
            // priorities times tasks.
            if (getBasicTasks().getByCalcPriority(prio).size() > 0)
            {
                numReg++;
            }
        }

        tasks.add(generator.genMkConfigFile,
                  new Macro("MK_CFG_C" + coreId + "_NTASKREGISTERS",
                            Integer.toString(numReg) + "U"
                           )
                 );

        // The OS and microkernel per-core macros use size(), which here is the task count on this
        // core alone, because this method runs on the core's view.
        tasks.add(generator.genConfigFiles, new Macro("OS_NTASKS_CORE" + coreId,
                                                      Integer.toString(size())
                                                     ));

        tasks.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId + "_NTASKS",
                                                       Integer.toString(size())
                                                      ));
        tasks.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId + "_NETASKS",
                Integer.toString(this.getNumExtendedTasks())
               ));
    }

    /**
     * Counts accounted tasks and total activations, first over all tasks and then per core, and
     * builds each core's activation table. Every activation slot of a task becomes its own table
     * entry.
     */
    private void generateLinkedListScheduling(OsGenerator generator,
                                              OutputCollector tasks
                                             ) throws NotInitializedException
    {
        int nAccounting = 0;
        int nActivations = 0;

        // global configuration
        for (Task task : m_osElements)
        {
            // Activation counts are summed rather than counted, so a task with 3 allowed
            // activations contributes 3 to OS_NTASKACTIVATIONS.
            nActivations += task.getActivation();

            if (task.hasAccounting())
            {
                nAccounting++;
            }
        }

        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NTASKACCOUNTING",
                            Integer.toString(nAccounting)
                           )
                 );

        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NTASKACTIVATIONS",
                            Integer.toString(nActivations)
                           )
                 );

        // The loop stops at getEndOfCoreIds, the same range used for stacks in link, rather than
        // the maximum core count used by the other scheduling sections.
        for (int coreId = 0;
             coreId != generator.getEndOfCoreIds();
             coreId++
            )
        {
            // get the tasks on the current core
            TaskList curTasks = (TaskList) this.getElementsOnCore(coreId);
            int nAccountCore = 0;
            int nActivatCore = 0;

            // per-core configuration
            for (Task task : curTasks)
            {
                nActivatCore += task.getActivation();

                if (task.hasAccounting())
                {
                    nAccountCore++;
                }
            }

            tasks.add(generator.genConfigFiles,
                      new Macro("OS_NTASKACCOUNTING_CORE" + coreId,
                                Integer.toString(nAccountCore)
                               )
                     );

            tasks.add(generator.genConfigFiles,
                      new Macro("OS_NTASKACTIVATIONS_CORE" + coreId,
                                Integer.toString(nActivatCore)
                               )
                     );

            // The activation table is declared only for cores that have tasks; a core without
            // tasks gets only the two zero counts.
            if (curTasks.size() > 0)
            {
                Macro actTable = new Macro("OS_TASKACTIVATIONS_CORE" + coreId);
                StructData tableContent = new StructData(null, true, false);
                tableContent.setOrdinals(true);
                tableContent.setStartInNextLine(true);

                for (Task task : curTasks)
                {
                    // Example: task A with 2 activations followed by task B with 1 gives the
                    // entries &OS_taskTable[A], &OS_taskTable[A], &OS_taskTable[B], so the table
                    // length equals OS_NTASKACTIVATIONS_CORE for that core.
                    for (int i = 0; i < task.getActivation(); i++)
                    {
                        tableContent.add("&OS_taskTable[" + task.getName() + "]");
                    }
                }

                actTable.addToDeclaration(tableContent.getFormattedStructData().toArray(new String[] {}));

                tasks.add(generator.genConfigFiles, actTable);
            }
        }
    }

    /**
     * Emits the priority count for every core id up to the configured maximum, delegating each
     * core to its own task view so that empty or unused cores still get a macro.
     */
    private void generateCommonScheduling(OsGenerator generator,
                                          OutputCollector tasks
                                         ) throws NotInitializedException
    {
        // per-core configuration
        for (int coreId = 0;
             coreId != generator.getOsConfig().getNumCPUCoresMax();
             coreId++
            )
        {
            // get the tasks on the current core
            TaskList curTasks = (TaskList) this.getElementsOnCore(coreId);
            curTasks.generateCommonSchedulingLocalToCore(generator,
                                                         tasks,
                                                         coreId
                                                        );
        }
    }

    private void generateCommonSchedulingLocalToCore(OsGenerator generator,
                                                     OutputCollector tasks,
                                                     int coreId
                                                    ) throws NotInitializedException
    {
        int maxPrio = this.getHighestRunPriority(generator, coreId);
        int nPrio;

        // An empty core reports 0 priorities; otherwise the count is one more than the highest run
        // priority, since priorities start at 0. For example, a highest run priority of 4 gives 5.
        if (m_osElements.size() > 0)
        {
            nPrio = maxPrio + 1;
        }
        else
        {
            nPrio = 0;
        }

        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NPRIORITIES_CORE" + coreId,
                            Integer.toString(nPrio)
                           )
                 );
    }


    private void generateCLZScheduling(OsGenerator generator,
                                       OutputCollector tasks
                                      ) throws NotInitializedException
    {
        // per-core configuration
        for (int coreId = 0;
             coreId != generator.getOsConfig().getNumCPUCoresMax();
             coreId++
            )
        {
            // get the tasks on the current core
            TaskList curTasks = (TaskList) this.getElementsOnCore(coreId);
            curTasks.generateCLZSchedulingLocalToCore(generator,
                                                      tasks,
                                                      coreId
                                                     );
        }
    }

    /**
     * Sizes and initializes the CLZ priority queue of one core. nEntries gives the queue slots per
     * priority, counting each activation of the tasks calculated at that priority plus at most one
     * extra slot when the level is used as a run priority. From it follow the number of dynamic
     * queues, the total slot count and one initializer per priority.
     */
    private void generateCLZSchedulingLocalToCore(OsGenerator generator,
                                                  OutputCollector tasks,
                                                  int coreId
                                                 ) throws NotInitializedException
    {
        int maxPrio = this.getHighestRunPriority(generator, coreId);
        int prioQueueDynamic;
        int[] nEntries;

        /**
         * Calculate number of dynamic queue entries
         * possible at one priority
         */
        prioQueueDynamic = 0;

        /* get 1D lookup table with number of tasks per
         * priority */
        nEntries = new int[maxPrio + 1];

        /* get number of priority slots needed
         * TASK-priorities + (RES_SCHEDULER priority)
         */
        int prioSlots = 0;
        int nExtra = 0;
        ResourceList localResources = generator.getResourcesOnCore(coreId);

        // Priorities run from 0 (lowest) to maxPrio inclusive, so nEntries has maxPrio + 1
        // elements.
        for (int prio = 0; prio <= maxPrio; prio++)
        {
            nEntries[prio] = 0;
            // nExtra is reset per priority, so after the loop it holds only the value for maxPrio,
            // which the dummy-bit check below relies on.
            nExtra = 0;

            /* tasks with priority prio */
            for (Task task : m_osElements)
            {
                // Tasks calculated at this priority contribute their activations; a task whose run
                // priority (but not calculated priority) equals this level only adds the single
                // shared extra slot.
                if (task.getCalcPriority() == prio)
                {
                    nEntries[prio] += task.getActivation();
                }
                else if (task.getRunPriority(generator) == prio)
                {
                    /* extra entry for slot when prio is resource run priority */
                    nExtra = 1;
                }
            }

            /* resources with run priority prio? */
            ResourceList prioRes = localResources.getNonInternalResources()
                                   .getByTaskRunPrio(prio);

            // Non-internal resources whose task run priority equals a non-zero level also force
            // the one extra slot; level 0 never gets an extra slot from resources.
            if (prio > 0
            && prioRes.size() > 0)
            {
                /* extra resource slot */
                nExtra = 1;
            }

            nEntries[prio] += nExtra;
        }

        // The dummy slot is added only when there are at least two priorities, the top priority
        // had no extra slot, and interrupt resources exist on this core.
        if (nEntries.length > 1
        && nExtra == 0
        && localResources.getInterruptResources().size() > 0)
        {
            /* if no low priority resource is present, but high priority
             * resources/ISRs exist, then we need an extra dummy bit to
             * agree with more optimized CLZ behavior during the calculation
             * of the master bit when the recursive slave bits are all logical
             * 0 */
            nEntries[maxPrio]++;
        }

        // Only priorities holding more than one slot get a dynamic queue. For example, nEntries of
        // [1, 3, 1] gives 1 dynamic queue and 5 priority slots.
        for (int prio = 0; prio <= maxPrio; prio++)
        {
            if (nEntries[prio] > 1)
            {
                prioQueueDynamic++;
            }

            prioSlots += nEntries[prio];
        }

        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NPRIORITYQUEUEDYNAMICS_CORE" + coreId,
                            Integer.toString(prioQueueDynamic)
                           )
                 );

        tasks.add(generator.genConfigFiles,
                  new Macro("OS_NPRIORITYSLOTS_CORE" + coreId,
                            Integer.toString(prioSlots)
                           )
                 );

        /**
         * Calculate number of entries possible at one priority
         * for activations > 1
         * Generate priority queue slots
         */
        Macro prioQueue = new Macro("OS_PRIORITYQUEUE_INIT_CORE" + coreId);

        // The initializer table is filled only when the core has tasks; otherwise it is declared
        // as an empty brace pair even though the counts above may be non-zero from resources.
        if (size() > 0)
        {
            ArrayList<StructData> prioQueueData = new ArrayList<StructData>();

            /* iterate through priorities (0=lowest priority to maxPrio=highest priority) */
            int dynCounter = 0;
            int slotCounter = 0;

            for (int prio = 0; prio <= maxPrio; prio++)
            {
                StructData prioQueueEntry = new StructData("Priority " + prio);

                /* dynamic queue entry */
                String dynamic = "OS_NULL";

                // Dynamic queue indices are handed out in ascending priority order, so with
                // nEntries [1, 3, 1] only priority 1 points at dynamic entry 0U and the others use
                // OS_NULL.
                if (nEntries[prio] > 1)
                {
                    dynamic = "&OS_priorityQueueDynamic_core" + coreId + "[" + dynCounter + "U]";
                    dynCounter++;
                }

                prioQueueEntry.add(dynamic, "Prio queue dynamic data");

                /* priority queue slot */
                prioQueueEntry.add("&OS_PRIORITYSLOT_OBJ_CORE" + coreId + "[" + slotCounter + "U]");
                // Each priority's slot pointer starts where the previous priority's slots ended,
                // so with nEntries [1, 3, 1] the three priorities start at slots 0U, 1U and 4U.
                slotCounter += nEntries[prio];

                /* invert the priority so that [0] holds the highest priorities */
                int invPrio = maxPrio - prio;

                /* width of a priority word in bits */
                int wordBitSize = m_archProperties.getPrioWordBitWidth();

                /* slave word */
                prioQueueEntry.add("&OS_SLAVEPRIOWORD_OBJ_CORE" + coreId + "[" + Integer.toString(invPrio / wordBitSize) + "U]",
                                   "Priority slave word"
                                  );

                /* slave bit */
                long slaveBit = 1L << (wordBitSize - invPrio % wordBitSize - 1);
                // Example with a 32-bit priority word, maxPrio 40 and prio 5: the inverted
                // priority is 35, giving slave word 1 and slave bit 1 << (32 - 3 - 1) =
                // 0x10000000U.
                prioQueueEntry.add("0x" + Long.toHexString(slaveBit) + "U", "Priority slave bit");

                // The master bit selects the slave word from the most significant end; in the same
                // example word 1 gives 1 << (32 - 1 - 1) = 0x40000000U.
                long masterBit = 1L << (wordBitSize - invPrio / wordBitSize - 1);
                prioQueueEntry.add("0x" + Long.toHexString(masterBit) + "U", "Priority master bit");
                prioQueueEntry.add(Integer.toString(nEntries[prio]) + "U", "Number of priority queue entries");

                prioQueueData.add(prioQueueEntry);
            }

            Iterator<StructData> confIt = prioQueueData.iterator();

            while (confIt.hasNext())
            {
                StructData prioElement = confIt.next();
                // Entries are appended in ascending priority order, and the formatting flag is
                // true only for the final entry.
                prioQueue.addToDeclaration(prioElement.getFormattedStructData(!confIt.hasNext()).toArray(new String[] {}));
            }
        }
        else
        {
            prioQueue.setDeclaration("{}");
        }

        tasks.add(generator.genConfigFiles, prioQueue);
    }


    /**
     * Sets up one stack and then adds the tasks of the stack's core to it and to the microkernel
     * stack of the same core, so both stacks always receive the same tasks with the same
     * optimization. Missing initialization is handled in two ways: a stack without a core, or an
     * uninitialized task list, aborts with an exception, while an uninitialized application only
     * makes the result false.
     */
    protected boolean setupStacks(OsGenerator generator, AbstractStack stack)
    {
        boolean retVal = stack.setup(generator);

        // The core assignment set in link decides which tasks go into this stack, so a stack
        // without one cannot be filled and setup stops here.
        if (!stack.hasCoreAssignment())
        {
            throw new CtxtException("Task stack without core assignment during setup phase");
        }

        // add the tasks to all stacks
        int coreId = stack.getCoreAssignment();
        TaskList localTasks;

        // The checked exception is rethrown as a CtxtException, which this method does not
        // declare, so it propagates instead of turning the result false.
        try
        {
            localTasks = this.getTasksOnCore(coreId);
        }
        catch (NotInitializedException e)
        {
            throw new CtxtException("Encountered uninitialized task during " +
                                    "setup phase");
        }

        // With no optimization each task gets its own stack space, and with global optimization
        // all tasks of the core share it.
        if (generator.getOsConfig().getStackOptimization() == OsConfig.OsStackOptimization.NO)
        {
            retVal &= stack.add(localTasks,
                                AbstractStack.StackOptimization.NONE,
                                generator
                               );

            retVal &= generator.getMkStackOnCore(coreId)
                      .add(localTasks,
                           AbstractStack.StackOptimization.NONE,
                           generator
                          );
        }

        else if (generator.getOsConfig().getStackOptimization() == OsConfig.OsStackOptimization.GLOBAL)
        {
            retVal &= stack.add(localTasks,
                                AbstractStack.StackOptimization.SHARED,
                                generator
                               );

            retVal &= generator.getMkStackOnCore(coreId)
                      .add(localTasks,
                           AbstractStack.StackOptimization.SHARED,
                           generator
                          );
        }

        else if (generator.getOsConfig().getStackOptimization() == OsConfig.OsStackOptimization.APPLICATION)
        {
            try
            {
                // With application optimization, sharing is applied per application, and each
                // application's name is passed so its tasks are grouped separately within the
                // core's stack.
                for (Application app : generator.getApplicationsOnCore(coreId))
                {
                    retVal &= stack.add(app.getTasks(),
                                        AbstractStack.StackOptimization.SHARED,
                                        app.getName(),
                                        generator
                                       );

                    retVal &= generator.getMkStackOnCore(coreId)
                              .add(app.getTasks(),
                                   AbstractStack.StackOptimization.SHARED,
                                   app.getName(),
                                   generator
                                  );
                }
            }
            catch (NotInitializedException e)
            {
                generator.catchException(e);
                retVal = false;
            }
        }
        return retVal;
    }


    @Override
    public void add(int index, Task element)
    {
        super.add(index, element);
    }

    @Override
    public boolean add(Task o)
    {
        return super.add(o);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Task> c)
    {
        return super.addAll(index, c);
    }

    @Override
    public boolean addAll(Collection<? extends Task> c)
    {
        return super.addAll(c);
    }

    /**
     * Counts fully preemptive tasks. It and the similar counters and filters below are evaluated
     * on whatever list they are called on, so called on a per-core view they cover only that core.
     */
    public int getNumPreemTasks() throws NotInitializedException
    {
        int num = 0;

        for (Task task : m_osElements)
        {
            if (task.getSchedule() == Task.TaskSchedule.FULL)
            {
                num++;
            }
        }
        return num;
    }

    /**
     * Returns a new TaskList holding only the fully preemptive tasks, in list order; the original
     * list is left unchanged.
     */
    public TaskList getPreemTasks() throws NotInitializedException
    {
        TaskList tasks = new TaskList(m_messages, m_archProperties);

        for (Task task : m_osElements)
        {
            if (task.getSchedule() == Task.TaskSchedule.FULL)
            {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Used in CC1 compression to tell whether every task at a level is non-preemptive, by
     * comparing this count with the level's size.
     */
    public int getNumNonPreemTasks() throws NotInitializedException
    {
        int num = 0;

        for (Task task : m_osElements)
        {
            if (task.getSchedule() == Task.TaskSchedule.NON)
            {
                num++;
            }
        }
        return num;
    }

    public TaskList getNonPreemTasks() throws NotInitializedException
    {
        TaskList tasks = new TaskList(m_messages, m_archProperties);

        for (Task task : m_osElements)
        {
            if (task.getSchedule() == Task.TaskSchedule.NON)
            {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public int getNumBasicTasks() throws NotInitializedException
    {
        int num = 0;

        for (Task task : m_osElements)
        {
            if (task.getType() == Task.TaskType.BASIC)
            {
                num++;
            }
        }
        return num;
    }

    /**
     * The basic and extended filters below split the list by type; setup concatenates them to put
     * extended tasks first.
     */
    public TaskList getBasicTasks() throws NotInitializedException
    {
        TaskList tasks = new TaskList(m_messages, m_archProperties);

        for (Task task : m_osElements)
        {
            if (task.getType() == Task.TaskType.BASIC)
            {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public int getNumExtendedTasks() throws NotInitializedException
    {
        int num = 0;

        for (Task task : m_osElements)
        {
            if (task.getType() == Task.TaskType.EXTENDED)
            {
                num++;
            }
        }
        return num;
    }

    public TaskList getExtendedTasks() throws NotInitializedException
    {
        TaskList tasks = new TaskList(m_messages, m_archProperties);

        for (Task task : m_osElements)
        {
            if (task.getType() == Task.TaskType.EXTENDED)
            {
                tasks.add(task);
            }
        }
        return tasks;
    }


    public int getNumAutostartTasks()
    {
        int num = 0;

        for (Task task : m_osElements)
        {
            if (task.isAutoStart())
            {
                num++;
            }
        }

        return num;
    }

    public TaskList getAutostartTasks()
    {
        TaskList tasks = new TaskList(m_messages, m_archProperties);

        for (Task task : m_osElements)
        {
            if (task.isAutoStart())
            {
                tasks.add(task);
            }
        }

        return tasks;
    }

    /**
     * Finds the highest priority the scheduler must represent on one core. With RES_SCHEDULER in
     * use on an active core, the result is the larger of the highest calculated task priority and
     * RES_SCHEDULER's run priority. Otherwise the result is the highest calculated priority or the
     * highest resource run priority on the core, whichever is larger. When no resource reaches
     * above the tasks, CC1 mode with non-preemptive tasks or interrupt resources adds one more
     * level. For example, tasks up to 4 with resources up to 3 give 5 in that CC1 case.
     */
    public int getHighestRunPriority(OsGenerator generator, int coreId)
    throws NotInitializedException
    {
        int prio = this.getHighestCalcPriority();

        // A core that is not in use falls through to the resource scan even when RES_SCHEDULER is
        // configured.
        if (generator.getOsConfig().isUsingResScheduler()
        && generator.isCoreInUse(coreId))
        {
            int resPrio = generator.getResourcesOnCore(coreId).getRES_SCHEDULER().getTaskRunPriority();

            if (resPrio > prio)
            {
                prio = resPrio;
            }
        }
        else
        {
            // get maximum resource ceiling priority
            int resPrio = 0;

            // The scan starts at 0, so resources only matter when some run priority exceeds the
            // highest task priority.
            for (Resource res : generator.getResourcesOnCore(coreId))
            {
                int tmpPrio = res.getTaskRunPriority();

                if (tmpPrio > resPrio)
                {
                    resPrio = tmpPrio;
                }
            }

            if (resPrio > prio)
            {
                // then use resource priority
                prio = resPrio;
            }
            else if (generator.getOsConfig().hasCC1PerCore(generator)
            && (this.getNumNonPreemTasks() > 0
            || generator.getResourcesOnCore(coreId).getInterruptResources().size() > 0))
            {
                // if we have more than one CC1 level, then these generate
                // a hole in the priorities
                prio++;
            }
        }

        return prio;
    }

    /**
     * Unlike getByCalcPriority, this filters on the run priority, which the generator computes per
     * task, so a task can match a level above its calculated priority.
     */
    public TaskList getByRunPriority(OsGenerator generator, int prio)
    throws NotInitializedException
    {
        TaskList prioTasks = new TaskList(m_messages, m_archProperties);

        for (Task task : this)
        {
            if (task.getRunPriority(generator) == prio)
            {
                prioTasks.add(task);
            }
        }

        return prioTasks;
    }


    @Override
    public AbstractStack getStack(int coreId)
    {
        // The core id indexes m_stacks directly, which is valid because link created the stacks in
        // core id order starting at 0.
        return m_stacks.get(coreId);
    }

    @Override
    public boolean isPriorityCompactingEnabled()
    {
        // Always true, so the base list compacts task priorities.
        return true;
    }

    @Override
    protected void compactPrios(OsGenerator generator)
    throws NotInitializedException
    {
        // Compaction is done per core, so each core's task priorities are renumbered independently
        // of the other cores.
        this.compactPriosPerCore(generator);
    }

    /**
     * Casts the base per-core view back to TaskList, so the per-core helpers and filters of this
     * class can be called on it.
     */
    public TaskList getTasksOnCore(int coreId) throws NotInitializedException
    {
        return (TaskList) this.getElementsOnCore(coreId);
    }
}
