package eb.Os.Generator.Base;

import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.Elements.MkMemoryPartition;
import eb.Os.Generator.Elements.MkProcessorStatus;
import eb.Os.Generator.OsGenerator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Per-architecture values for the generator. AbstractStack relies on the stack element size, both
 * alignments and the maximum stack size.
 */
public interface IArchProperties {
	
	/**
	 * Identifiers of the configuration database parameters.
	 */
	
	// Interrupt parameters
    public static final int CONFDB_INT_NAME		= 3;
    /**
     * The int constants are passed as the id argument of the interrupt and timer parameter
     * getters. Interrupt IDs and timer IDs belong to separate getters, so equal values do not
     * clash.
     */
    public static final int CONFDB_INT_NUMBER	= 4;
    
    // Timer name
    public static final int CONFDB_TIMER_NAME	= 3;
    
    // Parameters of the timer
    public static final int CONFDB_TIMER_DRIVER			= 4;
    /** Driver number of the timer */
    public static final int CONFDB_TIMER_DRV_NUMBER		= 5;
    /** Driver channel of the timer */
    public static final int CONFDB_TIMER_DRV_CHANNEL	= 6;
    public static final int CONFDB_TIMER_INTERRUPT		= 7;
    public static final int CONFDB_TIMER_DRV_FILE		= 8;
    public static final int CONFDB_TIMER_MAX			= 9;
    /** Whether the MK and/or the traditional OS can use this timer */
    public static final int CONFDB_TIMER_OS_SUPPORT		= 10;

	// Processor data parameters
    public static final String CONFDB_ISR_STACK_OVERHEAD                		= "ISR_STACK_OVERHEAD";
    public static final String CONFDB_ISR_STACK_COUNTER                 		= "ISR_STACK_COUNTER";
    public static final String CONFDB_TASK_STACK_OVERHEAD                   	= "TASK_STACK_OVERHEAD";
    public static final String CONFDB_KERN_STACK_OVERHEAD                   	= "KERN_STACK_OVERHEAD";
    public static final String CONFDB_STACK_REGION_ALIGNMENT_SIZE				= "STACK_REGION_ALIGNMENT_SIZE";
    public static final String CONFDB_MK_SUPPORTS_DYNAMIC_EXECUTABLE_REGIONS	= "MK_SUPPORTS_DYNAMIC_EXECUTABLE_REGIONS";
    
    public String getConfDBCpu();

    public boolean confDBhasInterrupt(String name);
    public String getConfDBInterruptParameter(String name, int id);
    public int getConfDBInterruptParameterInt(String name, int id);
    public long getConfDBInterruptParameterLong(String name, int id);
    public boolean getConfDBInterruptParameterBoolean(String name, int id);
    public ArrayList<Integer> getConfDBInterruptAllParametersInt(int id);
    public ArrayList<Long> getConfDBInterruptAllParametersLong(int id);
    public ArrayList<Boolean> getConfDBInterruptAllParametersBoolean(int id);
     
    public boolean confDBhasTimer(String name);
    public String getConfDBTimerParameter(String name, int id);
    public int getConfDBTimerParameterInt(String name, int id);
    public long getConfDBTimerParameterLong(String name, int id);
    public boolean getConfDBTimerParameterBoolean(String name, int id);
    public ArrayList<String> getConfDBTimerAllParameters(int id);
    public ArrayList<Integer> getConfDBTimerAllParametersInt(int id);
    public ArrayList<Long> getConfDBTimerAllParametersLong(int id);
    public ArrayList<Boolean> getConfDBTimerAllParametersBoolean(int id);    

    /**
     * The string constants above are the parameter keys for these getters.
     */
    public boolean confDBhasParameter(String parameter);
    public String getConfDBParameter(String parameter);
    public int getConfDBParameterInt(String parameter);
    public long getConfDBParameterLong(String parameter);
    public boolean getConfDBParameterBoolean(String parameter);
    public String[] getConfDBParameterCommaSeparatedStrings(String parameter);
    public int[] getConfDBParameterCommaSeparatedInts(String parameter);

    
    public String getConfDBTypeParameter(int number);

    public String getConfArchName();
    
    /**
     * As the subclass models a given architecture, it must say whether
     * or not the interrupts there use ascending or descending priorities
     * 
     * @return true if the priority values are ascending, false if descending 
     * 
     */
    public boolean isIntPriorityAscending();
    
    /**
     * The highest allowed interrupt priority.
     * 
     * @return the maximum priority number
     */
    public int getMaxIntPriority();
	
    /**
     * The lowest allowed interrupt level. Can be Priority0 for ascending priority
     * or highest level for descending priority
     * 
     * @return the minimum priority number
     */
    public int getMinIntPriority();
  
    /** @return The next-higher priority level. If the priority is already at maximum,
     * 			this is the maximum itself. 
     */
    public int getNextHigherPriority(int currentLevel);
    
    /** @return The next-lower priority level. If the priority is already at the lowest,
     * 			this is the lowest itself. 
     */
    public int getNextLowerPriority(int currentLevel);
    
    /** @return The next-lower lock level. If the level is already at the lowest,
     * 			this is the lowest itself. 
     */
    public int getNextLowerLockLevel(int currentLevel);
    
    /** Size of an element in the stack */
    public int getStackElementSize();
    /**
     * Used as a bit mask after subtracting one, so it must be a power of two. The stack element
     * size divides the aligned size in AbstractStack and must not be zero.
     */
    public int getStackAlignment();
    /**
     * Passed unchanged as the last argument of the GEN_STACK_DECL and GEN_STACK macros.
     */
    public int getStackRegionAlignment();
    
    /** An empty stack size */
    public int getTaskPreemSystemStack();
    public int getTaskNonPreemSystemStack();
    
    public int getTaskPreemHwFpStack();
    public int getTaskNonPreemHwFpStack();
    
    /** 
     * An empty stack size to be shared between all ISRs. 0 if ISRs run on
     * their own safe system stacks.
     */
    public int getIntSystemStack();
    public int getIntContextSize();
    public boolean isIntContextOnSysStack();
    
    /**
     * Returns the base size of the kernel stack.
     */
    public int getKernelStackBaseSize();
    
    /** Stack reserved for use by the error hook */
    public int getErrorStackSize();
    
	/**
		This is the size required for the alarm calling mechanism */
	public int getCounterStackSize();

	/** True, if this hardware supports memory protection at all */
    public boolean hasMemoryProtection();
    
    /** True if, by a given interrupt that has a priority,
     *  you get a definitive interrupt level
     */
    public boolean isIntLevelFixed();
	
    /** True if, when traps happen, the MK shall catch them. Disabled if, say, other code
     *  such as a debugging monitor shall catch them.
     */
    public boolean isTrapping();
    public void setTrapping(boolean trapping);
    
    /** True if the timer interrupt is enabled on startup. */
    public boolean isTimerIntEnabledOnStartup(OsGenerator generator);

    /**
	 * Size and bit width of a priority word.
     */
    public int getPrioWordSize();
    public int getPrioWordBitWidth();

    /**
	 * The largest usable stack size
     */
    public long getMaxStackSize();
    
    /**
     * Lower bound counterpart of getMaxStackSize.
     */
    public long getMinStackSize();
    
    /**
		The direction in which the stack grows upon push.
     */
    public enum DirectionOfStackGrowth {UP,DOWN};
    /**
     * Which way the stack grows on push, per the enum above.
     */
    public DirectionOfStackGrowth getDirectionOfStackGrowth();
    
    /**
     * <p>Returns a collection of the system memory partitions for the given core.
     * Under no circumstances must the system partitions of other cores be returned.
     */
    public Collection<MkMemoryPartition> getMkSystemPartitions(OsGenerator generator, int coreId);
    
    public  MkProcessorStatus getIdlePs();
    public  MkProcessorStatus getInitPs();
    public  MkProcessorStatus getOsPs();
    public  MkProcessorStatus getTfPs();
    public  MkProcessorStatus getEHookPs();
    public  MkProcessorStatus getPHookPs();
    public  MkProcessorStatus getShutdownHookPs();
    public  MkProcessorStatus getShutdownPs();
    
	/**
	 * The desired order in which the memory regions shall be retrieved to be actually
	 * used for an application  
	 */
	public static enum MkMemoryRegionOrder {
		/**
		 * Regions are retrieved for applications in a normal order
		 */
		MK_NORMAL,
		/**
		 * Regions are retrieved for applications so as to group all stacks first, 
		 * then the code and data parts.
		 */
		MK_STACKS_FIRST; 
	};

	/**
	 * Returns the desired order in which Tasks and ISRs shall request memory regions
	 * 
	 * @return grouping value to be applied
	 */
	public abstract MkMemoryRegionOrder getMkMemoryRegionOrder();
	
    /** Returns a collection of interrupts that the MK internally uses */
    public ArrayList<Interrupt> getMkInternalInterrupts(OsGenerator generator);

	/** Returns the maximum number of fast memory partitions */
    public int getMaxFastPartitions();
    
    /** Returns the stack aligned to it's desired alignment */
    public long getAlignedStackSize(long stackSize);
    
    /** 
     * Returns the maximum value that a timer can take on.
     */
    public long getCounterMaxTick();
    
    /**
     * @return True, if this MK supports dynamic executable regions.
     */
    public boolean mkSupportsDynamicExecutableRegions();
    
    /**
     * This permission string will be applied to executables whose memory
     * shall be instruction-only.
     * 
     * @return A permission string as input to the MemoryPermissions 
     * type, suitable for its multiplexed member modification methods. 
     */
    public String getExecuteOnlyRegionPermissions();
    
    
    /**
	 * Yields the higher of the given two interrupt levels,
	 * according to this architecture's definition of a higher/lower prio.
	 */
	public int highestIntLevel( int level1, int level2);
	
	/**
	 * Returns whether the timer for this architecture is common, i.e. whether it is the
	 * same timer that is required by both OSEK and AUTOSAR modes.
     */
    public boolean isTimerInterruptCommon();
    
    /** 
     * Allowed timer OS support specifiers.
     */
    public enum TimerOsSupport {
    	/** 
		 * Any OS may use this timer. 
		 */
    	DONTCARE,
    	/** Only the QMOS may use this timer. */
    	QMOS,
    	/** Only the MK may use this timer. */
    	MK,
    	/** 
    	 * The timer can be used in both MK and non-MK mode.
    	 */
    	BOTH,
    	/** The timer can serve to feed ACOS only */
    	ACOS_ONLY,
    	/** No OS supports this timer. */
    	UNSUPPORTED;
    	/**
    	 * A null specifier means UNSUPPORTED. Any other string must match a constant name exactly,
    	 * case included, or valueOf throws IllegalArgumentException.
    	 */
    	public static TimerOsSupport getEnumByString(String strTimerOsSupport) {
    		// a missing specifier means unsupported
    		if ( strTimerOsSupport == null) {
    			return  UNSUPPORTED;
    		}
    		return valueOf(strTimerOsSupport);
    	}
    };
    
}
