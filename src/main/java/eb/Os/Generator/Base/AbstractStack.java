package eb.Os.Generator.Base;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.AbstractCodeFragment;
import eb.Os.Generator.Output.DataTypes.CData;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.Generator.Output.OutputFiles;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ----------------------------------------------------------------------------
 * This abstract class models stacks and provides abstract and non-abstract
 * components to calculate the stack size
 * 
 * A stack consists of stack slots. Each stack slot contains the runnables
 * that share the same stack memory.
 * 
 */
public abstract class AbstractStack extends ArrayList<AbstractStack.StackSlot> implements IOsElementGenerator {

	/**
	 * Changing this value makes serialized stacks written under the old value unreadable.
	 */
	private static final long serialVersionUID = 6536861681557197249L;
	
    protected static final String C_TYPENAME = "os_stackelement_t";
	protected static final String STACKSECTIONNAME = "Stacks";
	protected static final String C_PREFIXNAME = "OS_";
	/**
	 * Marker for no core assignment. So this intentionally uses a value which
	 * is outside of the valid range.
	 */
	public static final int CORE_ASSIGNMENT_NONE = -1;
	
    /**
     * Constants for the stack optimization
     */
    public enum StackOptimization {
    	NONE,
    	SHARED
    };
    
	/**
	 * Set only by setup(); nothing in this class resets it.
	 */
	private boolean m_setupFinished = false;
    
    protected IArchProperties m_archProperties = null;
    
    /**
     * Starts unassigned, so getSectionName adds no core prefix until setCoreAssignment gives a
     * value of zero or more.
     */
    private int m_assignedCore = CORE_ASSIGNMENT_NONE;
    
    /** If set, a suffix that is added to the stack names. */
    private String m_nameSuffix = null;
    
	/**
	 * archProperties is read by every StackSlot (size check, element count) and by generate(), so
	 * it must be non-null before the first slot is created.
	 */
	public AbstractStack(IArchProperties archProperties)
	{
		super();
		m_archProperties = archProperties;
	}
	
	/**
	 * @brief Add a runnable to the stack by an appropriate policy
	 * 
	 * @param flexContainer	Runnable or runnable container to be added
	 
	 * @param opti			The stack optimization attribute to be used. Choose
	 * 						from StackOptimization
	 * 
	 * @result true if adding was successful.
     */
    public boolean add(AbstractOsRunnableElementList<? extends AbstractOsRunnableElement> flexContainer, StackOptimization opti, OsGenerator generator)
    {
    	// A null suffix leaves the naming to the four-argument implementation.
    	return add(flexContainer, opti, null, generator);
    }

    /**
     * @brief Add a runnable to the stack by an appropriate policy
     * 
     * @param flexContainer Runnable or runnable container to be added
	 * @param opti			The stack optimization attribute to be used. Choose
	 * 						from StackOptimization
     * @param suffix 		Optional name suffix, may be null
	 *    
	 * @return true if adding was successful.
     */
    abstract public boolean add(AbstractOsRunnableElementList<? extends AbstractOsRunnableElement> flexContainer, StackOptimization opti, String suffix, OsGenerator generator);
	
	/**
	 * @brief Get the base of the stack slot that a runnable / functional list shall
	 * 		  occupy
	 *  
	 * @param run				The runnable. Task or Isr are interchangeable here because
	 * 							stack members are a Runnables
	 *         
	 * @return a string with the stack base. 
	 */	
    public String getStackBase(OsGenerator generator, AbstractOsRunnableElement run)
    {
    	// Offset 0 means the first element of the slot.
    	return getStackBase(generator, run, 0);
    }

	/**
	 * @brief Get the base of this stack generated succeeding only some elements.
	 * 		  Sometimes the only possible space to use is some way behind the stack base.
	 * 
	 * @param run				The runnable for which a stack assignment shall exist
	 * @param runStart			How many stack elements after stack base shall the string start
	 *         
	 * @return a string with the mangled stack base. 
	 */	

	public String getStackBase(OsGenerator generator, AbstractOsRunnableElement run, int runStart)
	{
		String stackBase = null;
		// Returns null when run is in no slot of this stack, while the slot overload returns an
		// empty string for a null slot.
		StackSlot sSlot = get(run);
		
		if ( sSlot != null )
		{
			stackBase = getStackBase(generator, sSlot, runStart);
		}
		return stackBase;
	}
	
	/**
	 * @brief Get the base of the given stack slot
	 *      
	 * @param sSlot				The slot requested.
	 * 						
	 * @return a string with the name of the address of the stack slot
	 */	
    public String getStackBase(OsGenerator generator, StackSlot sSlot)
    {
    	return getStackBase(generator, sSlot, 0);
    }

	/**
	 * @brief Get the base of this stack slot generated succeeding only some elements.
	 * 		  Sometimes the only possible space to use is some way behind the stack base.
	 * 
	 * @param sSlot				The slot requested.
	 * @param slotStart			How many stack elements after stack slot base shall the string start
	 *         
	 * @return a string with the mangled stack slot base. 
	 */	

	public String getStackBase(OsGenerator generator, StackSlot sSlot, int slotStart)
	{
		StringBuffer stackBase = new StringBuffer();
		
		if ( sSlot != null )
		{
			// Address of the given element of the slot array
			stackBase.append("&");
			stackBase.append(getSlotVarName(generator, sSlot));
			stackBase.append("[");
			// slotStart counts stack elements, not bytes; e.g. 2 with 4-byte elements is 8 bytes
			// past the base.
			stackBase.append(slotStart);
			stackBase.append("]");
		}
		
		return stackBase.toString();
	}
 
	 /**
	  * @brief Get the address behind this stack 
	  * 
	  * @param run			The runnable for which a stack assignment shall exist
	  *         
	  * @return a string with the end of the mangled stack. 
	  */	

    public String getStackEnd(OsGenerator generator, AbstractOsRunnableElement run)
    {
    	return getStackEnd(generator, run, 0);
    }

	 /**
	  * @brief Get the address behind this stack generated at a preceding position 
	  * 
	  * @param run			The runnable for which a stack assignment shall exist
	  * @param runEnd		How many stack elements before stack end shall the string start
	  *         
	  * @return a string with the end of the mangled stack. 
	  */	

	public String getStackEnd(OsGenerator generator, AbstractOsRunnableElement run, int runEnd)
	{
		String stackEnd = null;
		StackSlot sSlot = get(run);
		
		if ( sSlot != null )
		{
			stackEnd = getStackEnd(generator, sSlot, runEnd);
		}
		
		return stackEnd;
	}
	
	 /**
	  * @brief Get the address behind this stack slot 
	  * 
	  * @param sSlot			The stack slot for which the string is retrieved.
	  *         
	  * @return a string with the end of the mangled stack slot. 
	  */	

    public String getStackEnd(OsGenerator generator, StackSlot sSlot)
    {
    	return getStackEnd(generator, sSlot, 0);
    }
    
	 /**
	  * @brief Get the address behind this stack slot generated at a preceding position 
	  * 
	  * @param sSlot			The stack slot for which the string is retrieved.
	  * @param slotEnd		How many stack elements before stack end shall the string start
	  *         
	  * @return a string with the end of the mangled stack slot. 
	  */	

	public String getStackEnd(OsGenerator generator, StackSlot sSlot, int slotEnd)
	{
		StringBuffer stackEnd = new StringBuffer();
		
		if ( sSlot != null )
		{
			// Address of the given element of the slot array
			stackEnd.append("&");
			stackEnd.append(getSlotVarName(generator, sSlot));
			stackEnd.append("[");
			// Index is the aligned element count minus slotEnd. With slotEnd 0 this is one past
			// the last element, e.g. 26 elements give "&name[26]", an address C allows to be
			// formed.
			stackEnd.append(Long.toString(sSlot.getArchSlotSize()-slotEnd));
			stackEnd.append("]");
		}
		
		return stackEnd.toString();
	}
	
	 /**
	  * @brief Get the stack slot containing the given runnable
	  * 
	  * @param run			The runnable for which a stack assignment shall exist
	  *         
	  * @return a StackSlot that contains the runnable, null if there is none 
	  */	
	public StackSlot get(AbstractOsRunnableElement run)
	{
		// Scans every slot without stopping, so if run is in several slots the last one wins; null
		// when none holds it.
		StackSlot found = null;
		Iterator<StackSlot> it = iterator();
		while ( it.hasNext() )
		{
			StackSlot curr = it.next();
			if ( curr.contains(run) )
			{
				found = curr; 
			}
		}
		return found;
		
	}

    /**
     * @brief Get the name of the stack variable that has the given slot.
     * That particular slot must be contained within the current stack.
     *      
     * @param sSlot The stack slot.
     *         
     * @return a string with the name of the variable holding the 
     *         given stack slot. Empty if the slot is not
     *         contained in the stack for which this method is called.
     */
    public String getSlotVarName(OsGenerator generator, StackSlot sSlot)
	{
		StringBuffer slotVar = new StringBuffer();

		// Only slots held by this stack get a name; any other slot yields "".
		if ( contains(sSlot) )
		{
			slotVar.append(getCPrefix());
			slotVar.append(getName());
			if ( m_nameSuffix != null ) {
				slotVar.append(m_nameSuffix);
			}
			
			// If we have more than a single slot, assign a unique name
			// using the slot's name or the slot index.
			if ( size() > 1 ) {
				slotVar.append('_');
				// the slot's name is only used outside the microkernel
				if ( ! generator.isMicroKernel() && sSlot.getName()!=null) {
					slotVar.append(sSlot.getName());
					slotVar.append('_');
				} else {
					slotVar.append("slot");
				}
				// The index is the position in this list, so reordering slots changes the
				// generated names.
				slotVar.append(indexOf(sSlot));
			}
		}
		
		return slotVar.toString();
	}
	
    /**
     * @brief Get the name of the stack variable that has the given runnable within.
     * That particular stack must be contained within the current stack.
     *      
     * @param run The stack element that leads to the required slot.
     * 						This may be a task, an ISR, but also a step of a given alarm
     *         
     * @return a string with the name of the variable holding this
     * 				runnable. Null if the runnable is not contained.
     */
	public String getSlotVarName(OsGenerator generator, AbstractOsRunnableElement run)
	{
		String varName = null;
		StackSlot sSlot = get(run);
		
		if ( sSlot != null )
		{
			varName = getSlotVarName(generator, sSlot);
		}
		
		return varName;
	}
    
    @Override
    public boolean preLink(OsGenerator generator)
    {
    	return true;
    }
    
	@Override
	public boolean link(OsGenerator generator)
	{
		return true;
	}
	
	@Override
	public boolean setup(OsGenerator generator)
	{
		// No checks here; setup only marks the stack as ready.
		m_setupFinished = true;
		return true;
	}
	
	/**
	 * Generate stack declarations and definitions.
	 *
	 */
	@Override
	public OutputCollector generate(OsGenerator generator) throws NotInitializedException
	{
		OutputCollector allStacks = new OutputCollector();
		
		// Body for stack declarations/definitions
		allStacks.setCurrentSection( getOutputSectionName() );
		allStacks.setCurrentFilePairData( getOutputFiles(generator) );
		
		// One declaration/definition pair per slot. Both macros get the same name, section,
		// element count and region alignment, so the two always agree.
		for (StackSlot slot : this) {
			
			String varName = getSlotVarName(generator, slot);
			
			// first define stack declaration
			String slotVar = getCPrefix() + "GEN_STACK_DECL("
					+ varName
					+ ", " + getSectionName(varName)
					+ ", " + slot.getArchSlotSize()
					+ ", " + m_archProperties.getStackRegionAlignment() + ")";
			// then emit stack definition
			String slotVarDefl = getCPrefix() + "GEN_STACK("
					+ varName
					+ ", " + getSectionName(varName)
					+ ", " + slot.getArchSlotSize()
					+ ", " + m_archProperties.getStackRegionAlignment() + ")";
			
			// The declaration carries the assembler condition; the definition is attached to the
			// same fragment.
			CData stack = new CData(slotVar, getAsmCondition());
			stack.setCDefinition(slotVarDefl);
			
			// add the compile condition, if any
			AbstractCodeFragment.Condition compileCond = getCompileCondition(); 
			// A subclass may return null to emit its stacks without a compile condition.
			if (compileCond != null) {
				stack.addCondition(compileCond);
			}
			
			stack.setLocation( IDataCollector.PrintLocType.BOTH );
			allStacks.add(stack);
		}
		
		return allStacks;
	}
	
	public static void generateNumSlots(OsGenerator generator, ArrayList<? extends AbstractStack> stacks, OutputCollector allStacks)
	{
		// An empty list is a programming error. The init core's stack supplies prefix and name for
		// the variable, so the list must be indexed by core ID.
		if ( stacks.size() == 0 ) {
			throw new CtxtException("Got an empty stack list");
		}

		// Since the stack list is indexed by core, the init core
		// is surely in use ...
		AbstractStack first = stacks.get(generator.getOsConfig().getInitCoreId());
		
		StringBuilder numSlotsBuf = new StringBuilder();
		String sep = "";
		// Walks core IDs 0..max inclusive and writes 0 for unused cores, so the Nth value belongs
		// to core N; stacks needs an entry at every used core ID. E.g. max core 2, core 1 unused,
		// slot counts 3 and 2 give "OS_NUM_STK_SLOTS = 3,0,2".
		for ( int coreId = 0; coreId<=generator.getMaxCoreId(); coreId++ ) {
			int count = 0;
			if ( generator.isCoreInUse(coreId) ) {
				count = stacks.get(coreId).size();
			}
			numSlotsBuf.append(sep);
			numSlotsBuf.append(count);
			sep = ",";
		}
		FreeFormatText slotNumber =
				new FreeFormatText(
						first.getCPrefix().toUpperCase()
						+ "NUM_"
						+ first.getName().toUpperCase() 
						+ "_SLOTS"
						+ " = "
						+ numSlotsBuf.toString()
				);
		
		slotNumber.setComment(
				"This variable tells the build process the number of stack slots that are generated",
				"for the stack type " + first.getName()
		);
		// Written to the make files, not to the C sources.
		allStacks.add(generator.genMakeFiles, slotNumber);
	}
	
	/**
	 * Hook for subclasses that derive a size differently; by default the element's own stack size.
	 */
	protected long queryStackSize(AbstractOsRunnableElement myElement) throws NotInitializedException
	{
		return myElement.getStackSize();
	}
	
	/**
	 * Returns the base name of this stack, used for the generated
	 * variable names.
	 */
	abstract public String getName();
	
	@Override
	public boolean isSetupFinished()
	{
		return m_setupFinished ;
	}
	
	@Override
	public String getGenId() throws NotInitializedException
	{
		// do it by the number of stacks, this could become ambiguous 
		// but cannot be avoided
		return Integer.toString(size());
	}
	
	protected String getOutputSectionName() {
		return STACKSECTIONNAME;
	}

	protected OutputFiles getOutputFiles(OsGenerator generator)
	{
		// by default stacks are statically allocated and
		// thus have their stack data in the config files
		return generator.genConfigFiles;
	}
	
	protected String getCPrefix() {
		return C_PREFIXNAME;
	}

	protected String getCType() {
		return C_TYPENAME;
	}
	
	protected AbstractCodeFragment.Condition getCompileCondition() {
		return Helpers.getConditionNON_MICROKERNEL();
	}

	protected AbstractCodeFragment.Condition getAsmCondition() {
		return Helpers.getConditionOS_ASM();
	}
	
	public void setCoreAssignment( int core ) {
		m_assignedCore = core;
	}
	
	public int getCoreAssignment() {
		return m_assignedCore;
	}
	
	public boolean hasCoreAssignment() {
		return isValidCoreAssignment( m_assignedCore );
	}
	
	/**
	 * @brief Get the section where the stack shall be placed. 
	 * 
	 * @return The section name.
	 */
	protected String getSectionName( String stackVarName ) {
		// Section names are lower case; with a core assignment ".bss.core<n>." is put in front,
		// e.g. "OS_Stk" on core 1 gives ".bss.core1.os_stk".
		String sectionName = stackVarName.toLowerCase();
		if( hasCoreAssignment() ) {
			sectionName = ".bss.core" + getCoreAssignment() + "." + sectionName;			
		}
		return sectionName;
	}
	
	/**
	 * @brief Set a suffix that will be added to the stack names.
	 */
	public void setSuffix( String suffix ) {
		m_nameSuffix = suffix;
	}
	
	/**
	 * @brief Get the given suffix of the stack.
	 */
	public String getSuffix() {
		return m_nameSuffix;
	}

    /**
     * Only negative values count as unassigned, so CORE_ASSIGNMENT_NONE (-1) is never valid.
     */
    public static boolean isValidCoreAssignment(int ca) {
    	return ca >= 0;
    }

	
	/**
	 * Non-static inner class: each slot reads the enclosing stack's architecture properties and
	 * core assignment, so it can only be created through a stack instance.
	 */
	public class StackSlot extends ArrayList<AbstractOsRunnableElement> {

		private static final long serialVersionUID = -8870954671521370376L;
		
		/** Size out of OS' point of view */
		private long m_slotSize = 0;
		/** The name of the stack slot. */
		private String m_name = null;
		
		public StackSlot(long slotSize, String name, MessageRouter messages) {
			super();
			m_slotSize = slotSize;
			m_name = name;
			
			// An oversized slot is reported, not rejected; the slot is still built. messages is
			// only used in this case.
			if (slotSize > m_archProperties.getMaxStackSize()) {
				
				// Null and empty names both show as "(unnamed)".
				String n = "(unnamed)";
				if (m_name != null && !m_name.isEmpty()) {
					n = m_name;
				}
				
				messages.addMessage(
						OsGeneratorOperationStatus.STACKSLOT_TOO_LARGE(
								n,
								slotSize,
								m_archProperties.getMaxStackSize()
								)
				);
			}
		}

		public long getSlotSize() {
			return m_slotSize;
		}

		public String getName() {
			return m_name;
		}
		
		/**
		 * @brief Get the real slot size, taking into account the HW architecture
		 * 
		 * @return The number of HW elements required to represent correctly aligned
		 * 	the stack slot when in memory.
		 */
		public long getArchSlotSize() {
			// Rounds the byte size up to the stack alignment, then converts it to stack elements.
			// The mask needs a power-of-two alignment. Additive operators bind tighter than &, so
			// the whole sum is masked. E.g. 100 bytes, alignment 8, element size 4: (100+7)&~7 =
			// 104, 104/4 = 26.
			return (m_slotSize + m_archProperties.getStackAlignment()-1 & ~(m_archProperties.getStackAlignment()-1)) / m_archProperties.getStackElementSize();
		}
		
		/**
		 * @brief Gets the core to which this slot is assigned, via the containing stack
		 * or the runnables in it.
		 * It is valid to have no core assignment for the stack slot and the containing 
		 * stack, in this case the method returns CORE_ASSIGNMENT_NONE.
		 * 
		 * If only one of them has a core assignment, that one is used. If both have
		 * different core assignments, an error occurs.
		 */
		public int getCoreAssignment() {
			int core = AbstractStack.CORE_ASSIGNMENT_NONE;
			
			// Both values are computed first, so a conflict among the runnables throws even when
			// the stack itself has a core.
			int coreFromOuter = AbstractStack.this.getCoreAssignment();
			int coreFromRunnl = getCoreAssignmentOfRunnables();
			
			if ( coreFromOuter == coreFromRunnl ) {
				// This case covers the normal case where both are the same
				// or they are none at all
				core = coreFromOuter;
			} else if ( coreFromOuter == AbstractStack.CORE_ASSIGNMENT_NONE ) {
				// When our core is unset, take it from the
				// runnables in this slot.
				core = coreFromRunnl;
			} else if ( coreFromRunnl != AbstractStack.CORE_ASSIGNMENT_NONE ) {
				// Both sides are set and differ; this is treated as unrecoverable.
				throw new CtxtException(
					"Inconsistent core assignment for stack slot "
					+ AbstractStack.this.getName()
					+ ": Got "
					+ coreFromOuter
					+ " from containing stack; read "
					+ coreFromRunnl
					+ " from runnables"
				);
			} else {
				// Else case: runnables are unset but we have something
				// for the stack.
				core = coreFromOuter;
			}
			
			return core;
		}
		
		/**
		 * @brief Tries to get the stack slot's core assignment by the ones given to
		 * the runnables in it. 
		 * 
		 * It is valid to have several runnables or functional entities on the same
		 * stack, as long as they run on the same core. 
		 * 
		 * @return The core's ID if ok, else CORE_ASSIGNMENT_NONE.
		 * Throws an CtxtException when the assignment is inconsistent.
		 */
		private int getCoreAssignmentOfRunnables()
		{
			// If a runnable isn't fully initialized, a CtxtException is thrown.
			AbstractOsRunnableElement current = null;
			// last is always non-null when the mismatch exception is built, because core is only
			// set once an element has been visited.
			AbstractOsRunnableElement last = null;
			
			// The first runnable with a core fixes it; a later runnable on any other value,
			// CORE_ASSIGNMENT_NONE included, throws. An empty slot returns CORE_ASSIGNMENT_NONE.
			int core = CORE_ASSIGNMENT_NONE;
			try  {
				Iterator<AbstractOsRunnableElement> it = AbstractStack.StackSlot.this.iterator();
				while ( it.hasNext() ) {
					AbstractOsRunnableElement element = it.next();
					current = element;
					int elcore = element.getOwningApplication().getCoreAssignment();
					
					if ( core == CORE_ASSIGNMENT_NONE ) {
						core = elcore;
					} else if ( core != elcore ) {
						throw new CtxtException(
							"Runnables on stack slot "
							+ AbstractStack.this.getName()
							+ " are assigned to different cores: "
							+ last.getName()
							+ " runs on core "
							+ core
							+ ", "
							+ element.getName()
							+ " runs on core "
							+ elcore
						);
					}
					// Keep it for later error messages
					last = element;
				}
			} catch (NotInitializedException e) {
				// current names the runnable whose application lookup failed; the checked
				// exception becomes an unchecked CtxtException.
				throw new CtxtException("Core assignment of stack slot "
						+ AbstractStack.this.getName()
						+ " couldn't be determined, because runnable "
						+ current.getName()
						+ " wasn't fully initialized"
					);
			}
			
			return core;
		}
	}
}
