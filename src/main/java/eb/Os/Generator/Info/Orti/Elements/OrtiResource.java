package eb.Os.Generator.Info.Orti.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.Elements.Resource;
import eb.Os.Generator.Elements.Task;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.Info.Orti.OrtiGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

/**
 * Generates all stuff belonging to the RESOURCE entry.
 */
public class OrtiResource extends AbstractOrtiElement
{
    //=========================================
    // CONSTANTS
    //=========================================
    private static final String ORTI_RESOURCE = "RESOURCE";
    private static final String ORTINAME_PRIO = "PRIORITY";
    private static final String ORTINAME_LOCKER = "LOCKER";
    private static final String ORTINAME_STATE = "STATE";
    /**
     * ISR ids are shifted by this offset in the LOCKER enum so they never collide with task ids;
     * for example, the ISR with id 3 appears as 0x103.
     */
    private static final int    OS_TOI_ISR = 0x100;
    /**
     * 0xff is the value just below the ISR range, so it cannot clash with a shifted ISR id. It
     * marks "no locker" in the LOCKER enum and is what STATE compares takenBy against.
     */
    private static final int    OS_NULLTASK = OS_TOI_ISR - 1;

    /**
     * {@inheritDoc}
     */
    @Override
    public OrtiEntry getDeclaration(OsGenerator osGenerator)
    {
        // Fields are declared in the order PRIORITY, LOCKER, STATE.
        final OrtiEntry resource = new OrtiEntry(ORTI_RESOURCE);

        // Add meta data to definition
        resource.addToDefinition("STRING " + ORTINAME_PRIO + ", \"Ceiling priority\";");
        
        // add meta data for locker
        resource.addToDefinition(getLockerDeclaration(osGenerator).getFormattedStructData(true).toArray(new String[0]));
        
        // add meta data for state
        resource.addToDefinition("ENUM \"unsigned char\" [ \"UNLOCKED\"=0,\"LOCKED\"=1 ] " + ORTINAME_STATE + ", \"Resource state\";");

        return resource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataCollector generate(AbstractInfoGenerator infoGenerator,
            OsGenerator osGenerator)
    {
        final SectionDataContainer resourceObjectDefinitions = new SectionDataContainer();
        try
        {
            // Append resource to each and every object
            for (Resource osResource : osGenerator.getResources())
            {
                // One object per resource, named "RESOURCE <name>", which refers to the RESOURCE
                // declaration type.
                final OrtiEntry resEntry = new OrtiEntry(ORTI_RESOURCE + " " + osResource.getName());

                // MicroKernel: create state, locker and prio
                if (osGenerator.isMicroKernel())
                {
                    appendMkResourceObjectDefinition(osGenerator, resEntry, osResource);
                }
                else
                {
                    // OSEK/AUTOSAR: create state, locker and prio
                    appendResourceObjectDefinition(osGenerator, resEntry, osResource);
                }

                resourceObjectDefinitions.add(resEntry);
            }
            return resourceObjectDefinitions;
        }
        catch (final NotInitializedException e)
        {
            // The checked NotInitializedException is rethrown as a CtxtException, so generate
            // keeps its signature free of checked exceptions.
            throw new CtxtException("Error: " + this.getClass().getName() + 
                    "ORTI generator called before OS generator is finished.");
        }
    }

        
    /**
     * @param osGenerator
     * @return the lockerDeclaration for all tasks an isrs
     */
    private StructData getLockerDeclaration(OsGenerator osGenerator)
    {
        final StructData lockerDecl = new StructData();
        
        // define the braces for the struct and define the name of the struct
        lockerDecl.setBraceStrings("ENUM [", "] LOCKER, \"Locker identification\";");
        // On the microkernel, NO_LOCKER is 0 and the other lockers are listed as thread-name
        // expressions, because the LOCKER value there is owner->name rather than a numeric id.
        if (osGenerator.isMicroKernel())
            {
            // microkernel
            lockerDecl.add("\"NO_LOCKER\" = 0x0");
            
            appendMkLockerDeclaration(osGenerator, lockerDecl);
            }
        else
            {
            // osek/autosar
            lockerDecl.add(String.format("\"NO_LOCKER\" = %1$#x", OS_NULLTASK));
                
            // append named id for every task
            for (Task task : osGenerator.getAllTasks())
                {
                // id of the task = index in task table
                lockerDecl.add("\"" + task.getName() + "\" = " + osGenerator.getAllTasks().getId(task));
                }
                
            // append id for every isr (index has to be shifted by OS_TOI_ISR)
            for (Interrupt isr : osGenerator.getAllInterrupts())
                {
                // For example, interrupt id 2 is emitted as 258 (2 + 0x100).
                lockerDecl.add("\"" + isr.getName() + "\" = " + (osGenerator.getAllInterrupts().getId(isr) + OS_TOI_ISR));
                }
            }
        
        // return struct data object
        return lockerDecl;
    }

    /**
     * Microkernel: append all tasks and isrs as locker to the struct
     * @param osGenerator
     * @param lockerDecl
     */
    private void appendMkLockerDeclaration(OsGenerator osGenerator, StructData lockerDecl)
    {
        // append all tasks
        for (final Task osTask : osGenerator.getAllTasks())
            {
            // The task list id is the index into MK_taskCfgTable, so the enum entry names the
            // thread-name field of that task's config.
            int threadCfgIndex = osGenerator.getAllTasks().getId(osTask);
            // task name = thread name
            lockerDecl.add("\"" + osTask.getName() + 
                      "\" = \"MK_taskCfgTable[" + threadCfgIndex + "].threadCfg.name" + "\"");
            }
        
        // Only interrupts returned by getInterruptsWithThreads are listed, and they are indexed by
        // getIsrId into MK_isrCfgTable rather than by their list id.
        for (Interrupt osIsr : osGenerator.getAllInterrupts().getInterruptsWithThreads())
        {
            int threadCfgIndex = osGenerator.getAllInterrupts().getIsrId(osIsr);
            // isr name = thread name
            lockerDecl.add("\"" + osIsr.getName() + 
                      "\" = \"MK_isrCfgTable[" + threadCfgIndex + "].threadCfg.name" + "\"");
        }
        
        // append all internal threads
        OrtiGenerator.appendMkInternalThreadsToDeclaration(osGenerator, lockerDecl);
    }
    
    /**
     * Microkernel: Append an object definition to the resource entry
     * STATE = ...
     * LOCKER = ...
     * PRIORITY = ...
     * @param osGenerator Operative OS generator object
     * @param entry entry to manipulate
     * @param resource
     * @throws NotInitializedException
     */
    private void appendMkResourceObjectDefinition(OsGenerator osGenerator,
            OrtiEntry entry, Resource resource)
            throws NotInitializedException
    {
        //
        // STATE / LOCKER
        // resources managed by MicroKernel use MK_lockTables for locking
        //
        int coreId = resource.getOwningApplication().getCoreAssignment();
        // only contains non-internal resources (similar to OS_resourceTableBase)
        int localTableIndex = osGenerator.getResourcesOnCore(coreId).getUsedNonInternalResources().getId(resource);
        
        // STATE: count of lock table
        // (on multicore the counter indicates if the global resource is locked)
        entry.addValue(ORTINAME_STATE, "MK_lockTables[" + coreId + "][" + localTableIndex + "].count");

        // LOCKER: id of owner
        // get id of current owner
        entry.addValue(ORTINAME_LOCKER, "MK_lockTables[" + coreId + "][" + localTableIndex + "].owner->name");
        
        //
        // PRIORITY
        //
        // get priority from usingList
        if (resource.getUsingInterrupts().size() != 0)
            {
            // Interrupt users take precedence: a resource used by both ISRs and tasks reports the
            // ISR thread priority. A resource used by neither gets no PRIORITY value.
            entry.addValue(ORTINAME_PRIO, "ISR_THREAD: " + resource.getMkIsrThreadPriority());
            }
        else if (resource.getUsingTasks().size() != 0)
            {
            entry.addValue(ORTINAME_PRIO, "TASK_THREAD: " + resource.getMkTaskThreadPriority());
            }
    }

    /**
     * OSEK/AUTOSAR: Append an object definition to the resource entry
     * STATE = ...
     * LOCKER = ...
     * PRIORITY = ...
     * @param osGenerator Operative OS generator object
     * @param entry entry to manipulate
     * @param resource
     * @throws NotInitializedException
     */
    private void appendResourceObjectDefinition(OsGenerator osGenerator,
            OrtiEntry entry, Resource resource)
            throws NotInitializedException
    {
        //
        // STATE
        //
        int resourceId = osGenerator.getResources().getId(resource);
        // condition: id of taking task != NONE
        entry.addValue(ORTINAME_STATE, String.format(
                "OS_resourceTableBase[" + resourceId + "].dynamic->takenBy != %1$#x", OS_NULLTASK));

        //
        // LOCKER
        //
        // takenBy is the task's id, or the isr's id shifted by OS_TOI_ISR, as the LOCKER enum declares them
        entry.addValue(ORTINAME_LOCKER, "OS_resourceTableBase[" + resourceId + "].dynamic->takenBy");
        
        //
        // PRIORITY
        //
        // get priority from usingList
        if (resource.getUsingInterrupts().size() != 0)
            {
            // Same precedence as the microkernel variant: ISR priority wins over task priority,
            // and an unused resource gets no PRIORITY value.
            entry.addValue(ORTINAME_PRIO, "ISR: " + resource.getInterruptPriority());
            }
        else if (resource.getUsingTasks().size() != 0)
            {
            entry.addValue(ORTINAME_PRIO, "TASK: " + resource.getTaskPriority());
            }
    }
}
