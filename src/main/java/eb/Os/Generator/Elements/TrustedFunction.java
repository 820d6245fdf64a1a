/*
 * Reads one trusted function's settings from the configuration context, checks them and turns them
 * into generator output. The constructor reads the name, stack size, FPU flag, memory region
 * references and optional thread mode, and reports a message when the stack size is unset or
 * outside the architecture's range. In microkernel builds, link builds the memory partition,
 * registers it with the owning core's partition list and applies mode settings to the processor
 * status. generate emits a prototype for non-microkernel builds, and getConfigStruct emits the
 * table entry.
 */
package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.AbstractCodeFragment;
import eb.Os.Generator.Output.DataTypes.CFunction;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

public class TrustedFunction extends AbstractOsElement 
{
    public static final String SECTION_NAME = "Trusted Functions";
    private static final String TF_MEMORYREGION = "OsTfMkMemoryRegionRef";
    private static final String TF_EXCLUDEAPPREGIONS = "OsTfMkExcludeAppRegions";
    private static final String TF_MKTHREADMODE = "OsTfMkThreadModeOverride";
    private static final String TF_TRUSTED_FUNCTION_NAME = "OsTrustedFunctionName";
    private static final String TF_TRUSTED_FUNCTION_STACKSIZE = "OsTrustedFunctionStacksize";
    // selects whether the trusted function context uses the hardware FPU
    private static final String TF_USE_HW_FP = "OsTfUse_Hw_Fp";
    
    /**
     * Stack size used when the stack size setting is empty; the same value is used for the
     * TF_STACK_ fallback macro in generate.
     */
    private static final int TF_DEF_STACK_SIZE = 32;

    private Application m_owningApp;
    private String m_name = null; 
    /**
     * Raw configured stack size, kept unaligned; getStackSize rounds it up to the stack element
     * size.
     */
    private int m_stackSize = 0;
    private MkMemoryPartition m_mkMemoryPartition;
    private String[] m_memoryRegionRef;
    private boolean m_excludeAppRegions;
    private String m_configuredMkThreadMode;
    /**
     * Taken from the architecture properties in the constructor and changed in place by
     * setProcessorStatusMode during link.
     */
    private MkProcessorStatus m_processorStatus;
    // whether the trusted function context uses the hardware FPU
    private boolean m_useHwFp;

    public TrustedFunction(DCtxt ctxt, MessageRouter messages, IArchProperties archProp, Application owningApp) throws CtxtException
    {
        super(ctxt, messages, archProp);
        // Starts as an empty partition so link can add regions to it; the cast selects the
        // region-array overload of newPartition.
        m_mkMemoryPartition = MkMemoryPartition.newPartition(this, (MkMemoryRegion[]) null);
        m_memoryRegionRef = null;
        m_processorStatus = null;
        m_excludeAppRegions = false;
        m_configuredMkThreadMode = null;
        m_useHwFp          = false;
        
        m_owningApp = owningApp;
        m_name = getConfValueAsString( TF_TRUSTED_FUNCTION_NAME );
        checkName(messages, m_name);
        
        m_processorStatus = archProp.getTfPs();
        m_useHwFp = getConfValueAsBoolean(TF_USE_HW_FP );
        
        
        // config stacksize
        // initialize
        if( getConfValueAsString( TF_TRUSTED_FUNCTION_STACKSIZE ).equals("") ) {
            // default stack
            messages.addMessage(OsGeneratorOperationStatus.APP_TF_DEFAULT_STACK_USED(getName(), m_owningApp.getName(), TF_DEF_STACK_SIZE));
            m_stackSize = TF_DEF_STACK_SIZE;
        } else {
            m_stackSize = getConfValueAsInt( TF_TRUSTED_FUNCTION_STACKSIZE );
            if( m_stackSize < m_archProperties.getMinStackSize() || m_stackSize > m_archProperties.getMaxStackSize()) {
                messages.addMessage(OsGeneratorOperationStatus.APP_TF_INVALID_STACK(getName(), m_owningApp.getName(), 
                        m_archProperties.getMinStackSize(), m_archProperties.getMaxStackSize()));
            }
        }
        
        // setup MK settings
        m_memoryRegionRef = getConfRefListValues( TF_MEMORYREGION );
        m_excludeAppRegions = getConfValueAsBoolean( TF_EXCLUDEAPPREGIONS );
        // The override is read only when that setting is enabled; otherwise the field stays null
        // and the processor mode is left untouched.
        if(getConfEnabledStatus( TF_MKTHREADMODE )) {
            m_configuredMkThreadMode = getConfValueAsString( TF_MKTHREADMODE );
        }
    }

    
    /**
     * Link the TrustedFunction for the MicroKernel.
     * @param gen The OsGenerator.
     * @return True if the function was successful.
     */
    @Override
    public boolean link( final OsGenerator gen ) {
        // Keeps the base link result, which becomes false here only on NotInitializedException;
        // non-microkernel builds return it unchanged.
        boolean retVal = super.link(gen);
        if( gen.isMicroKernel() )
        {
            // add memory regions
            if( m_memoryRegionRef != null ) {
                // Looks up each referenced region name in the microkernel configuration. Unknown
                // names are reported as invalid references and skipped, and they do not change
                // retVal.
                for( String memoryRegionName: m_memoryRegionRef ) {
                    MkMemoryRegion memoryRegion = gen.getMkConfig().getMemoryRegion(memoryRegionName);
                    if( memoryRegion == null ) {
                        m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(getElementTypeName(), getName(), "Memory region", memoryRegionName));
                    } else {
                        m_mkMemoryPartition.add(memoryRegion);
                    }
                }
            }
            
            // add application memory regions
            try {
                Application app     = getOwningApplication();
                // Unless excluded, the owning application's partition is merged into this one.
                if( !m_excludeAppRegions ) {
                    m_mkMemoryPartition.add( app.getMkMemoryPartition() );
                }
                
                // add aux2stack for the core
                int coreId = app.getCoreAssignment();
                // The partition list is picked by the owning application's core; that core's aux2
                // stack region is always added, even when application regions are excluded.
                MkPartitionList pList = gen.getMkPartitionsOnCore( coreId );
                m_mkMemoryPartition.add( pList.getAux2StackRegion(gen) );
                
                // add partitions
                if( m_mkMemoryPartition.isFastPartition() ) {
                    pList.addStaticPartition( m_mkMemoryPartition );
                } else {
                    pList.addPartition( m_mkMemoryPartition );
                }
                
                // processor status mode already initialized at construction
                // setup mode, if configured
                setProcessorStatusMode(gen);
                
            } catch(NotInitializedException e) {
                // Passes the exception to the generator and makes link return false; regions added
                // before the failure stay in the partition.
                gen.catchException(e);
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Setup the processor status mode.
     * @param generator The OsGenerator.
     * @throws NotInitializedException
     */
    protected void setProcessorStatusMode(final OsGenerator generator) throws NotInitializedException
    {
        // set thread mode
        if( m_configuredMkThreadMode != null ) {
            // Only an enabled override changes the processor mode.
            m_processorStatus.setProcessorMode( m_configuredMkThreadMode );
        }
        
        // The FPU flag is always written, false unless configured.
        m_processorStatus.setUseFp( m_useHwFp );
    }

    /**
     * MkProcessorStatus TrustedFunction.getProcessorStatus
     * @return The MkProcessorStatus.
     */
    public MkProcessorStatus getProcessorStatus()
    {
        return m_processorStatus;
    }
    
    /**
     * MkMemoryPartition TrustedFunction.getMkMemoryPartition
     * @return The MkMemoryPartition.
     */
    public MkMemoryPartition getMkMemoryPartition()
    {
        return m_mkMemoryPartition;
    }
    
    /**
     * Generate the code of TrustedFunction.
     * @param gen The OsGenerator.
     * @return The filled OutputCollector.
     */    
    @Override
    public OutputCollector generate(final OsGenerator gen) {
        OutputCollector tf = new OutputCollector();
        if( !gen.isMicroKernel() ) {
            // Only non-microkernel builds get a TRUSTED_<name> prototype, guarded by the condition
            // from Helpers.getConditionOS_ASM; microkernel builds get an empty collector.
            CFunction tfProto = new CFunction("void TRUSTED_" + getName() + "(os_functionid_t, void *)");
            tfProto.addCondition(Helpers.getConditionOS_ASM());
            tf.add(gen.genUserFiles, tfProto);
            
            // Builds a TF_STACK_<name> macro with TF_DEF_STACK_SIZE as its value, conditioned on
            // IFNDEF of the same name so that an existing definition takes precedence.
            Macro defStack = new Macro("TF_STACK_" + getName(), Integer.toString(TF_DEF_STACK_SIZE));
            defStack.addCondition(AbstractCodeFragment.Condition.IFNDEF("TF_STACK_" + getName()));
            defStack.addToComment("WARNING: Using default value for TF_STACK_" + getName(), 
            	                  "To get rid of the compiler warning message, assign", 
            	                  "a STACKSIZE to the trusted function in the configuration.",
            	                  "Alternatively, you can use",
            	                  "       -DTF_STACK_" + getName() + "=<value>",
            	                  " on the compiler command line, or define the macro",
            	                  " some other way.");
        }
        return tf;
    }

    /**
     * Generate the OS Trusted Function config.
     * @param gen The OsGenerator.
     * @return The StructData to fill with the data.
     */    
    @Override
    public StructData getConfigStruct( final OsGenerator gen ) throws NotInitializedException
    {
        StructData config = new StructData();
        // Refers to the owning application by using its name as an index into OS_appTable.
        String owningApp = "&OS_appTable[" + getOwningApplication().getName() + "]";
        config.add( owningApp, "Application" );
        config.add( "TRUSTED_" + getName(), "Function name" );
        // Emits the mask of all applications as an unsigned hex literal; for example, a mask of 10
        // gives 0xaU.
        String permissions = Long.toHexString( gen.getApplications().getAllPermissionsMask() );
        config.add( "0x" + permissions + "U", "Permissions" );                

        String stackStr = null;
        // An aligned size of zero falls back to the TF_STACK_<name> macro; otherwise the size is
        // emitted as a literal such as 64U.
        if( getStackSize() == 0 ) {
            stackStr = "TF_STACK_" + getName();
        } else {
            stackStr = Long.toString(getStackSize()) + "U";
        }
        config.add( stackStr, "Stack size" );
        return config;
    }

    /**
     * Get the Type Name of TrustedFunction as string.
     * @return The Type Name.
     */
    @Override
    public String getElementTypeName()
    {
        return "Trusted function";
    }

    /**
     * Application TrustedFunction.getOwningApplication
     * @return The owning Application.
     */
    @Override
    public final Application getOwningApplication()
    {
        return m_owningApp;
    }

    /**
     * String TrustedFunction.getName
     * @return The TrustedFunction Name.
     */
    @Override
    public final String getName()
    {
        return m_name;
    }

    /**
     * int TrustedFunction.getStackSize
     * @return The aligned size of the TrustedFunction stack.
     */
    public int getStackSize()
    {
        // round the stack size up to a multiple of the stack element size
        int stack = m_stackSize + m_archProperties.getStackElementSize() - 1;
        // The mask clears the low bits, which rounds correctly only when the element size is a
        // power of two. For example, 30 with an element size of 8 gives 37 & ~7 = 32, and 32 stays
        // 32.
        stack &= ~(m_archProperties.getStackElementSize() - 1);
        
        return stack;
    }

    /**
     * Update the MkMemoryPartition.
     * @param newPartition The new MkMemoryPartition
     */
    public void updateMkMemoryPartition(final MkMemoryPartition newPartition)
    {
        // Only a partition that is equal() to the current one may replace it; any other partition
        // raises CtxtException and leaves the field unchanged.
        if( !newPartition.equals(m_mkMemoryPartition) ) {
            throw new CtxtException("New partition " + newPartition + " is not equal() to old partition " + m_mkMemoryPartition + ".");
        }
        m_mkMemoryPartition = newPartition;
    }

}
