/*
 * Lays out stacks for microkernel threads with the slot packing inherited from AbstractTaskStack,
 * emitting them into the microkernel configuration file with the MK type and prefix. Its setup,
 * after the base setup has run, creates one user read-write memory region per slot and adds that
 * region to the memory partition of every element placed in the slot. Each element must already
 * have a partition in the partition manager before this setup runs.
 */
package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.AbstractCodeFragment;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.Generator.Output.OutputFiles;

/**
 * A stack for microkernel threads.
 */
public abstract class AbstractMkThreadStack extends AbstractTaskStack {
    private static final long serialVersionUID = 1L;
    protected static final String C_TYPENAME_MK = "mk_stackelement_t";
    protected static final String C_PREFIXNAME_MK = "MK_";
    protected static final String THREAD_STACKNAME = "threadStack";
    
    
    /**
     * Constructor.
     * 
     * @param       archProperties reference to an implementation of the IArchProperties interface 
     *                             that provides the architecture-dependent properties
     */
    public AbstractMkThreadStack(IArchProperties archProperties) {
        super(archProperties);
    }
    /**
     * Allocate MemoryRegions for the StackSlot and assign the Region to all Tasks and ISRs within this stack.
     *
     * @param generator
     */
    @Override
    public boolean setup(OsGenerator generator) {
        // The base result is returned, but regions are still created even when the base setup
        // reports false.
        boolean retVal = super.setup(generator);

        MkPartitionManager partMan = generator.getMkPartitionManager();

        // Without a microkernel configuration, stacks are not marked for initialization.
        boolean initStacks = false;
        if (generator.getMkConfig() != null) {
            initStacks = generator.getMkConfig().getInitializeStacks();
        }

        for (StackSlot slot : this) {
            // One region per slot, named after the slot's C variable and sized to the slot, so
            // every element sharing a slot gets the same memory region.
            MkMemoryRegion region = MkMemoryRegion.newRegion(generator.getMessageRouter(), m_archProperties, this.getSlotVarName(generator, slot), null, null, MkMemoryRegion.MKREGION_U_RW, initStacks, true, new Long(slot.getSlotSize()));
            for (AbstractOsElement element : slot) {
                MkMemoryPartition part = partMan.getPartition(element);
                if (part == null) {
                    // A missing partition aborts setup with an exception instead of returning
                    // false.
                    throw new CtxtException("AbstractMkThreadStack: element did not register memory partition.");
                } else {
                    part.add(region);
                }
            }
            // The region is linked only after all partitions of the slot's elements hold it.
            region.link(generator);
        }
        return retVal;
    }

    @Override
    public OutputCollector generate(OsGenerator generator)
            throws NotInitializedException {
        return super.generate(generator);
    }
    
    @Override
    protected String getCPrefix() {
        return C_PREFIXNAME_MK;
    }
    
    @Override
    protected String getCType() {
        return C_TYPENAME_MK;
    }
    
    @Override
    protected OutputFiles getOutputFiles(OsGenerator generator) {
        return generator.genMkConfigFile;
    }
    
    /**
     * Null means the generated stacks have no compile condition, while their assembly part is
     * guarded by the microkernel assembly condition.
     */
    @Override
    protected AbstractCodeFragment.Condition getCompileCondition() {
        return null;
    }
    
    @Override
    protected AbstractCodeFragment.Condition getAsmCondition() {
        return Helpers.getConditionMK_ASM();
    }

    @Override
    public String getName() {
        return THREAD_STACKNAME;
    }

}
