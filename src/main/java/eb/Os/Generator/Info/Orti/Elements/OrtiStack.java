/*
 * Builds the ORTI STACK type declaration and one object per stack slot. generate chooses the
 * stacks to describe: on the microkernel, the MK stack of each used core; otherwise, the task
 * stack and then the interrupt stack of each used core. appendStackObjectDefinitions turns every
 * slot into an entry named by its slot variable, which also serves as the base address. Each entry
 * also carries the largest user size among the slot's elements, the slot size, the growth
 * direction and, when stacks are initialized, the fill pattern.
 */
package eb.Os.Generator.Info.Orti.Elements;

import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.AbstractStack;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.InterruptList;
import eb.Os.Generator.Elements.TaskList;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

/**
 * Generates all stuff belonging to the STACK object
 */
public class OrtiStack extends AbstractOrtiElement
{
    //=========================================
    // CONSTANTS
    //=========================================
    private static final String ORTI_STACK = "STACK";
    private static final String ORTINAME_FILLPATTERN = "FILLPATTERN";
    private static final String ORTINAME_BASEADDRESS = "BASEADDRESS";
    private static final String ORTINAME_SIZE = "SIZE";
    private static final String ORTINAME_USERSIZE = "vs_USERSIZE";
    private static final String ORTINAME_STACKDIRECTION = "STACKDIRECTION";
    /**
     * This value is written as a literal string, not read from the target.
     */
    private static final String ORTIVALUE_FILLPATTERN = "0xEB";

    /**
     * {@inheritDoc}
     */
    @Override
    public OrtiEntry getDeclaration(OsGenerator osGenerator)
    {
        final OrtiEntry stack = new OrtiEntry(ORTI_STACK);
        stack.addToDefinition("STRING " + ORTINAME_USERSIZE + ", \"User defined stack size\";",
                "CTYPE " + ORTINAME_SIZE + ", \"Actual stack size\";", // size of stack
                "CTYPE \"unsigned char *\" " + ORTINAME_BASEADDRESS + ", \"Stack base address\";",
                // direction
                "STRING " + ORTINAME_STACKDIRECTION + ", \"Stack direction\";",
                "STRING " + ORTINAME_FILLPATTERN + ", \"Fill pattern\";");
        return stack;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataCollector generate(AbstractInfoGenerator infoGenerator,
            OsGenerator osGenerator)
    {
        final SectionDataContainer stackObjectDefinitions = new SectionDataContainer();

        try
        {
            // The two branches differ only in which stack objects they pass to the shared helper.
            if (osGenerator.isMicroKernel())
                {
                for (int coreId : osGenerator.getUsedCoreIds())
                    {
                    appendStackObjectDefinitions(osGenerator, osGenerator.getMkStackOnCore(coreId), stackObjectDefinitions);
                    }
                }
            else
                {
                final TaskList allTasks = osGenerator.getAllTasks();
                final InterruptList allInterrupts = osGenerator.getAllInterrupts();
                
                // For each core, task stack slots are appended before interrupt stack slots.
                for (int coreId : osGenerator.getUsedCoreIds())
                    {
                    appendStackObjectDefinitions(osGenerator, allTasks.getStack(coreId), stackObjectDefinitions);
                    appendStackObjectDefinitions(osGenerator, allInterrupts.getStack(coreId), stackObjectDefinitions);
                    }
                }
        }
        catch (final NotInitializedException ex)
        {
            // The exception goes to the OS generator's handler instead of propagating. The
            // container is still returned with any slots appended before the failure.
            osGenerator.catchException(ex);
        }

        return stackObjectDefinitions;
    }

    /**
     * Calculate the biggest configured user stack size for a stack slot.
     * 
     * @param slot
     * @return biggest configured user stack size
     * @throws NotInitializedException
     */
    private long getMaxUserStackSize(AbstractStack.StackSlot slot) throws NotInitializedException
        {
        // Starting at 0 means an empty slot reports 0, and a negative difference never lowers the
        // result.
        long max = 0;
        long size;
        for (AbstractOsRunnableElement element : slot)
            {
            // The user size is the configured stack size minus the element's overhead, so a size
            // of 1024 with overhead 128 gives 896. The largest such value across the slot's
            // elements wins.
            size = element.getStackSize() - element.getStackOverhead();
            if (size > max)
                { 
                max = size;
                }
            }
        return max;
        }

    /**
     * Helper function to add a set of objects.
     * 
     * @param osGenerator operative OS generator object
     * @param stack the stack object
     * @param stackObjectDefinitions the resulting object definitions are appended to this container.
     * @throws NotInitializedException
     */
    private void appendStackObjectDefinitions(OsGenerator osGenerator, AbstractStack stack, SectionDataContainer stackObjectDefinitions) throws NotInitializedException
        {
        for (AbstractStack.StackSlot slot : stack)
            {
            // The slot variable name serves both as the object name suffix and as the BASEADDRESS
            // expression.
            final OrtiEntry stackObject = new OrtiEntry(ORTI_STACK + " " + stack.getSlotVarName(osGenerator, slot));
            // userstacksize
            stackObject.addValue(ORTINAME_USERSIZE, Long.toString(getMaxUserStackSize(slot)));
            
            // size of the stack
            stackObject.addValue(ORTINAME_SIZE, Long.toString(slot.getSlotSize()));
            // base address of the stack
            stackObject.addValue(ORTINAME_BASEADDRESS, stack.getSlotVarName(osGenerator, slot));
            // stack direction
            stackObject.addValue(ORTINAME_STACKDIRECTION, osGenerator.getArchProperties().getDirectionOfStackGrowth().toString());

            // add pattern only if initializing stacks
            if ((!osGenerator.isMicroKernel() || osGenerator.getMkConfig().getInitializeStacks()))
                {
                // Outside the microkernel the pattern is always added; on the microkernel only
                // when the configuration initializes stacks.
                stackObject.addValue(ORTINAME_FILLPATTERN, ORTIVALUE_FILLPATTERN);
                }
        
            stackObjectDefinitions.add(stackObject);
            }
        }
}
