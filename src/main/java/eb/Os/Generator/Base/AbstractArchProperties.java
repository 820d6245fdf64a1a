/*
 * Answers architecture questions for the OS generator by looking up a configuration database keyed
 * by one derivative name, which is fixed when the object is built. The name comes from the
 * configuration value at OS_DERIVATE, or from Version if that is absent. Typed lookups return
 * null, -1, false or empty arrays when a record or parameter is missing. The "all parameters"
 * methods walk a section with getFirstRecord and getNextRecord, so iteration position is kept
 * inside the database between those calls. Priority stepping and level comparison follow the
 * direction reported by isIntPriorityAscending.
 */
package eb.Os.Generator.Base;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Version;
import eb.Os.Generator.db.GenDataBase;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;

/**
 * This class provides an interface to retrieve architecture specific information. The information that belongs to a derivative is read from a database.
 * The derivate name is taken from the currently active BSW-configuration.
 */
public abstract class AbstractArchProperties implements IArchProperties {	
	/**
	 * Configuration path read in the constructor to pick the derivative whose database records
	 * every lookup uses.
	 */
	private static final String OS_DERIVATE = "OsOS/OsMicrocontroller";
	private GenDataBase m_confDB = null;
	private String m_derivate = null;
	protected MessageRouter m_messages = null;
	/**
	 * Only held in memory; it starts false and changes only through setTrapping.
	 */
	private boolean m_trapping = false;
	
	/**
	 * Cache for getStackRegionAlignment; -1 means it has not been computed yet.
	 */
	private int m_dbAlignment = -1;

	/**
	 * Creates a new architecture properties object for the given configuration and message router.
	 * @param config The configuration.
	 * @param messages The message router to which messages should be posted.
	 */
	public AbstractArchProperties(DCtxt config, MessageRouter messages) {
		m_confDB = new GenDataBase();
		m_messages = messages;

		// A database that failed to load only posts a message and construction continues, so later
		// lookups fall back to their null, -1 or false defaults.
		if (!m_confDB.isDataRead()) {
			m_messages.addMessage(OsGeneratorOperationStatus.GENERATOR_ARCH_CONFIG());
		}
	
		m_derivate = config.var.getValue(OS_DERIVATE);
		if (m_derivate == null) {
			m_derivate = Version.getDerivate();
		}
		// An empty name is rejected as well as null, because every lookup is keyed by it and would
		// otherwise match nothing.
		if ((m_derivate == null) || (m_derivate.length() == 0)) {
			throw new CtxtException("Derivative name could not be obtained.");
		}
	}

	@Override
	public String getConfDBCpu() {
		return m_derivate;
	}
	
	@Override
	public boolean confDBhasInterrupt(String name) {
		boolean exists = false;
		// Looks in the INTERRUPT section for a record whose CONFDB_INT_NAME field equals name.
		if (m_confDB.getMatchedRecord(m_derivate, "INTERRUPT", name, CONFDB_INT_NAME) != null) {
			exists = true;
		}
		return exists;
	}

	
	@Override
	public boolean confDBhasParameter(String param) {
		boolean exists = false;
		// Passing null as the default makes a null result mean the parameter is absent.
		if (m_confDB.getParameterString(m_derivate, param, null) != null) {
			exists = true;
		}
		return exists;
	}

	
	@Override
	public boolean confDBhasTimer(String name) {
		boolean exists = false;
		if (m_confDB.getMatchedRecord(m_derivate, "TIMER", name, CONFDB_TIMER_NAME) != null) {
			exists = true;
		}
		return exists;
	}
	

	@Override
	public String getConfDBInterruptParameter(String name, int field) {
		String param = null;
		String record = m_confDB.getMatchedRecord(m_derivate, "INTERRUPT", name, CONFDB_INT_NAME);
		if (record != null) {
			param = m_confDB.getNField(record, field);
		}
		return param;
	}

	
	@Override
	public int getConfDBInterruptParameterInt(String name, int field) {
		// -1 marks a missing record, so callers cannot tell it apart from a stored value of -1.
		int param = -1;
		String record = m_confDB.getMatchedRecord(m_derivate, "INTERRUPT", name, CONFDB_INT_NAME);
		if (record != null) {
			param =  m_confDB.getIntNField(record, field);
		}
		return param;
	}

	
	@Override
	public long getConfDBInterruptParameterLong(String name, int field) {
		long param = -1L;
		String record = m_confDB.getMatchedRecord(m_derivate, "INTERRUPT", name, CONFDB_INT_NAME);
		if (record != null) {
			param =  m_confDB.getLongNField(record, field);
		}
		return param;
	}
	
	@Override
	public boolean getConfDBInterruptParameterBoolean(String name, int field) {
		boolean param = false;
		String record = m_confDB.getMatchedRecord(m_derivate, "INTERRUPT", name, CONFDB_INT_NAME);
		if (record != null) {
			param =  m_confDB.isYesNField(record, field);
		}
		return param;
	}
	
	
	@Override
	public ArrayList<Integer> getConfDBInterruptAllParametersInt(int field) {
		// The capacity of 100 is only a sizing hint; the list gets one entry per INTERRUPT record,
		// in database order.
		ArrayList<Integer> col = new ArrayList<Integer>(100);
		// getNextRecord is given no previous record, so it continues from the position set by
		// getFirstRecord and ends the loop by returning null.
		for (String entry = m_confDB.getFirstRecord(m_derivate, "INTERRUPT");
			 entry != null;
			 entry = m_confDB.getNextRecord(m_derivate, "INTERRUPT")) {
			col.add(m_confDB.getIntNField(entry, field));
		}
		return col;
	}

	
	@Override
	public ArrayList<Long> getConfDBInterruptAllParametersLong(int field) {
		ArrayList<Long> col = new ArrayList<Long>(100);
		for (String entry = m_confDB.getFirstRecord(m_derivate, "INTERRUPT");
			 entry != null;
			 entry = m_confDB.getNextRecord(m_derivate, "INTERRUPT")) {
			col.add(m_confDB.getLongNField(entry, field));
		}
		return col;
	}

	
	@Override
	public ArrayList<Boolean> getConfDBInterruptAllParametersBoolean(int field) {
		ArrayList<Boolean> col = new ArrayList<Boolean>(100);
		for (String entry = m_confDB.getFirstRecord(m_derivate, "INTERRUPT");
			 entry != null;
			 entry = m_confDB.getNextRecord(m_derivate, "INTERRUPT")) {
			col.add(m_confDB.isYesNField(entry, field));
		}
		return col;
	}

	@Override
	public String getConfDBParameter(String param) {
		return m_confDB.getParameterString(m_derivate, param, null);
	}

	@Override
	public int getConfDBParameterInt(String param) {
		return m_confDB.getParameterInt(m_derivate, param, -1);
	}

	@Override
	public long getConfDBParameterLong(String param) {
		return m_confDB.getParameterLong(m_derivate, param, -1L);
	}
	
	@Override
	public boolean getConfDBParameterBoolean(String param) {
		return m_confDB.getParameterBoolean(m_derivate, param, false);
	}

	@Override
	public String[] getConfDBParameterCommaSeparatedStrings(String param) {
		// Absence becomes an empty array so callers can loop over the result without a null check.
		String[] res = m_confDB.getParameterCommaSeparatedStrings(m_derivate, param, null);
		if (res == null) {
			res = new String[0];
		}
		return res;
	}

	@Override
	public int[] getConfDBParameterCommaSeparatedInts(String param) {
		int[] res = m_confDB.getParameterCommaSeparatedInts(m_derivate, param, null);
		if (res == null) {
			res = new int[0];
		}
		return res;
	}

	
	@Override
	public String getConfDBTimerParameter(String name, int field) {
		String param = null;
		String record = m_confDB.getMatchedRecord(m_derivate, "TIMER", name, CONFDB_TIMER_NAME);
		if (record != null) {
			param = m_confDB.getNField(record, field);
		}
		return param;
	}
	
	
	@Override
	public int getConfDBTimerParameterInt(String name, int field) {
		int param = -1;
		String record = m_confDB.getMatchedRecord(m_derivate, "TIMER", name, CONFDB_TIMER_NAME);
		if (record != null) {
			param =  m_confDB.getIntNField(record, field);
		}
		return param;
	}


	@Override
	public long getConfDBTimerParameterLong(String name, int field) {
		long param = -1L;
		String record = m_confDB.getMatchedRecord(m_derivate, "TIMER", name, CONFDB_TIMER_NAME);
		if (record != null) {
			param =  m_confDB.getLongNField(record, field);
		}
		return param;
	}
	
	@Override
	public boolean getConfDBTimerParameterBoolean(String name, int field) {
		boolean param = false;
		String record = m_confDB.getMatchedRecord(m_derivate, "TIMER", name, CONFDB_TIMER_NAME);
		if (record != null) {
			param =  m_confDB.isYesNField(record, field);
		}
		return param;
	}

	
	@Override
	public ArrayList<String> getConfDBTimerAllParameters(int field) {
		ArrayList<String> col = new ArrayList<String>();
		for (String entry = m_confDB.getFirstRecord(m_derivate, "TIMER");
			 entry != null;
			 entry = m_confDB.getNextRecord(m_derivate, "TIMER")) {
			col.add(m_confDB.getNField(entry, field));
		}
		return col;
	}

	
	@Override
	public ArrayList<Integer> getConfDBTimerAllParametersInt(int field) {
		ArrayList<Integer> col = new ArrayList<Integer>();
		for (String entry = m_confDB.getFirstRecord(m_derivate, "TIMER");
			 entry != null;
			 entry = m_confDB.getNextRecord(m_derivate, "TIMER")) {
			col.add(m_confDB.getIntNField(entry, field));
		}
		return col;
	}
	

	@Override
	public ArrayList<Long> getConfDBTimerAllParametersLong(int field) {
		ArrayList<Long> col = new ArrayList<Long>();
		for (String entry = m_confDB.getFirstRecord(m_derivate, "TIMER");
			 entry != null;
			 entry = m_confDB.getNextRecord(m_derivate, "TIMER")) {
			col.add(m_confDB.getLongNField(entry, field));
		}
		return col;
	}

	@Override
	public ArrayList<Boolean> getConfDBTimerAllParametersBoolean(int field) {
		ArrayList<Boolean> col = new ArrayList<Boolean>(100);
		for (String entry = m_confDB.getFirstRecord(m_derivate, "TIMER");
			 entry != null;
			 entry = m_confDB.getNextRecord(m_derivate, "TIMER")) {
			col.add(m_confDB.isYesNField(entry, field));
		}
		return col;
	}

	
	@Override
	public String getConfDBTypeParameter(int field) {
		String param = null;
		// Only the first TYP record for the derivative is consulted.
		String record = m_confDB.getFirstRecord(m_derivate, "TYP");
		if (record != null) {
			param = m_confDB.getNField(record, field);
		}
		return param;
	}
	

	@Override
	public int getCounterStackSize() {
		// A missing parameter (-1) is mapped to 0 so it adds nothing when stack sizes are summed;
		// for example, overheads of 32 and missing give 32, not 31.
		int overhead = getConfDBParameterInt(CONFDB_ISR_STACK_COUNTER);
		if (overhead == -1) {
			overhead = 0;
		}
		return overhead;
	}

	
	@Override
	public int getIntSystemStack() {
		int overhead = getConfDBParameterInt(CONFDB_ISR_STACK_OVERHEAD);
		if (overhead == -1) {
			overhead = 0;
		}
		return overhead;
	}

	
	@Override
	public int getKernelStackBaseSize() {
		int overhead = getConfDBParameterInt(CONFDB_KERN_STACK_OVERHEAD);
		if (overhead == -1) {
			overhead = 0;
		}
		return overhead;
	}

	
	@Override
	public int getTaskNonPreemSystemStack() {
		int overhead = getConfDBParameterInt(CONFDB_TASK_STACK_OVERHEAD);
		if (overhead == -1) {
			overhead = 0;
		}
		return overhead;
	}

	
	@Override
	public int getTaskPreemSystemStack() {
		// Reads the same CONFDB_TASK_STACK_OVERHEAD parameter as getTaskNonPreemSystemStack, so
		// both return the same value.
		int overhead = getConfDBParameterInt(CONFDB_TASK_STACK_OVERHEAD);
		if (overhead == -1) {
			overhead = 0;
		}
		return overhead;
	}
	

	@Override
	public boolean mkSupportsDynamicExecutableRegions() {
		return getConfDBParameterBoolean(CONFDB_MK_SUPPORTS_DYNAMIC_EXECUTABLE_REGIONS);
	}

	
	/**
	 * Returns a boolean indicating if the system shall caught traps
	 * @return True if the system shall caught traps, false otherwise.
	 */
	@Override
	public boolean isTrapping() {
		return m_trapping;
	}

	
	/**
	 * Sets if traps should be caught explicitly
	 * @param trapping A boolean indicating if traps shall be caught explicitly.
	 */
	@Override
	public void setTrapping(boolean trapping) {
		m_trapping = trapping;
	}


	@Override
	public int getStackAlignment() {
		// Stack alignment is taken to be the stack element size.
		return getStackElementSize();
	}
	
	@Override
	public int getStackRegionAlignment() throws CtxtException {
		// Computed once and cached; later calls skip the database and the power-of-two check.
		if (m_dbAlignment == -1) {
			int align = getConfDBParameterInt(CONFDB_STACK_REGION_ALIGNMENT_SIZE);
			// For example, with a stack alignment of 8, a database value of 64 is kept because 64
			// & 63 is 0, while 48 throws because 48 & 47 is 32. A missing value (-1) or anything
			// up to 8 falls back to 8.
			if (align > getStackAlignment()) {
				// the alignment is only usable if it is a  2^x number
				if ((align & (align - 1)) != 0) {
					throw new CtxtException("STACK_REGION_ALIGNMENT_SIZE"
							+ "must be a power of 2.");
				}
				m_dbAlignment = align;
			} else {
				// The alignment must be at least the stack alignment.
				m_dbAlignment = getStackAlignment();
			}
		}
		return m_dbAlignment;
	}

	
	@Override
	public int getNextHigherPriority(int level) {
		int next_level = 0;
		
		// When priorities ascend, a higher priority is the next larger number; otherwise it is the
		// next smaller one, and -1 reports that the limit was passed. For example, descending with
		// max 0: level 3 gives 2, and level 0 gives -1.
		if (isIntPriorityAscending())
		{
			next_level = level + 1;
			if (next_level > getMaxIntPriority())
				next_level = -1;
		}
		else
		{
			next_level = level - 1;
			if (next_level < getMaxIntPriority())
				next_level = -1;
		}
		
		return next_level;
	}
	
	@Override
	public int getNextLowerPriority(int level) {
		int next_level = 0;

		// Mirrors getNextHigherPriority but steps toward getMinIntPriority.
		if (isIntPriorityAscending())
		{
			next_level = level - 1;
			if (next_level < getMinIntPriority())
				next_level = -1;
		}
		else
		{
			next_level = level + 1;
			if (next_level > getMinIntPriority())
				next_level = -1;
		}
		
		return next_level;
	}

	@Override
	public int getNextLowerLockLevel(int level) {
		int next_level = 0;

		// Unlike getNextLowerPriority, one step past the minimum priority is allowed. For example,
		// ascending with min 1: level 1 gives 0 instead of -1.
		if (isIntPriorityAscending())
		{
			next_level = level - 1;
			if (next_level < getMinIntPriority()-1)
				next_level = -1;
		}
		else
		{
			next_level = level + 1;
			if (next_level > getMinIntPriority()+1)
				next_level = -1;
		}
		
		return next_level;
	}

	@Override
	public MkMemoryRegionOrder getMkMemoryRegionOrder() {
		return MkMemoryRegionOrder.MK_NORMAL;
	}

	@Override
	public final ArrayList<Interrupt> getMkInternalInterrupts(OsGenerator generator) {
		// Internal interrupts exist only in microkernel builds, so any other generator is rejected
		// with an exception.
		if (!generator.isMicroKernel()) {
			throw new CtxtException("There are no internal MK interrupts in a non-microkernel environment.");
		}
		
		ArrayList<Interrupt> internalInterrupts = new ArrayList<Interrupt>();
        // Uses a RecordIterator object instead of the database's own first/next position.
        GenDataBase.RecordIterator ri = m_confDB.iterateRecords(m_derivate, "INTERNALINTERRUPT");
        
        for (String s = ri.next(); s != null; s = ri.next()) {
    		// Each INTERNALINTERRUPT record holds the name in field 3, the source in 4, the
    		// priority in 5, the function in 6 and the core in 7.
    		String source = m_confDB.getNField(s, 4);
    		int prio = m_confDB.getIntNField(s, 5);
    		String mkFunction = m_confDB.getNField(s, 6);
    		String name = m_confDB.getNField(s, 3);
    		int coreId = m_confDB.getIntNField(s, 7);
    		// A negative core id places the interrupt on core 0. A non-negative id adds it only if
    		// the generator reports that core in use, so records for unused cores are dropped.
    		if (coreId < 0) {
    			// Whatever createMkInternalInterrupt returns is added as is, including the null
    			// from the default implementation.
    			Interrupt i = createMkInternalInterrupt(generator, name, source, prio, mkFunction, 0);
    			internalInterrupts.add(i);
    		} else {
    			if (generator.isCoreInUse(coreId)) {
    				Interrupt i = createMkInternalInterrupt(generator, name, source, prio, mkFunction, coreId);
    				internalInterrupts.add(i);
    			}
    		}
        }
        return internalInterrupts;
	}

	/**
	 * Hook for subclasses to build one internal interrupt from a database record; the default here
	 * builds nothing and returns null.
	 */
	protected Interrupt createMkInternalInterrupt(OsGenerator generator, String name,
			                                      String source, int priority,
			                                      String mkFunction, int coreId) {
		/* Do nothing in default implementation */
		return null;
	}

	@Override
	public int getMaxFastPartitions() {
		return 0;
	}

	@Override
	public final long getAlignedStackSize(long stackSize) {
		// Rounds up to the next multiple of the alignment, which must be a power of two for the
		// mask to work. With alignment 8, the mask is 7: 13 gives 20 & ~7 = 16, and 16 stays 16.
		long mask = this.getStackAlignment() - 1;
		return (stackSize + mask) & ~mask;
	}
	
	@Override
	public DirectionOfStackGrowth getDirectionOfStackGrowth() {
		return DirectionOfStackGrowth.DOWN;
	}

	@Override
	public String getExecuteOnlyRegionPermissions() {
		return null;
	}

	@Override
	public int getPrioWordBitWidth() {
		// Converts the priority word size from bytes to bits; for example, 4 bytes gives 32.
		return this.getPrioWordSize()*8;
	}
	
	@Override
	public int highestIntLevel(int first, int second) {
		int res;
		
		// With ascending levels, max already ranks -1 below any non-negative level. With
		// descending levels, min would wrongly pick -1, so -1 is treated as "no level" and the
		// other argument is returned. For example, (-1, 5) gives 5.
		if (isIntPriorityAscending()) {
			res = Math.max(first, second);
		} else {
			if (first == -1) {
				res = second;
			} else if (second == -1) {
				res = first;
			} else {
				res = Math.min(first, second);
			}
		}
		
		return res;
	}
	
	@Override
	public long getMaxStackSize() {
		// The limit is 2^31 bytes, written as a long so it does not overflow int.
		return 0x80000000L;
	}

	@Override
	public boolean isTimerInterruptCommon() {		
		return false;
	}
}
