/*
 * Supplies the generator with fixed Windows architecture parameters by overriding the base-class
 * getters. Most values come from constant fields, but the constructor reads PRIO_WORD_SIZE from
 * the architecture database and fails if it is missing. Several stack getters add an offset to the
 * base-class result. Each processor status getter builds a new MkProcessorStatus on every call.
 */
package eb.Os.Generator.WINDOWS;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.MkMemoryPartition;
import eb.Os.Generator.Elements.MkMemoryRegion;
import eb.Os.Generator.Elements.MkProcessorStatus;
import eb.Os.Generator.OsGenerator;

import java.util.Collection;
import java.util.Collections;

public class ArchPropertiesWINDOWS extends AbstractArchProperties {
	private String m_confArchName = "Windows";
	/**
	 * Together with m_minIntPriority this bounds the interrupt priority range at 1 to 32;
	 * getInitPs also passes this maximum as the init processor status level.
	 */
	private int m_maxIntPriority = 32;	// maximum supported interrupt prio
	private int m_minIntPriority = 1;	// minimum supported interrupt prio
	private boolean m_intPriorityAscending = true;
	private boolean m_memoryProtection = false;
	private long m_minStackSize = 1;

	// Values for the different stack types, which are fixed for
	// every scheduling type and can be tweaked arch-dependent
	private int m_stackElementSize = 1;			// size of a "byte" in the arch
	/**
	 * The stack offset fields are added to the base-class values in the matching getters, so an
	 * offset of zero returns the base value unchanged.
	 */
	private int m_taskNonPreemSystemStack = 0;	// system stack for nonpreemptive tasks
	private int m_taskNonPreemHwFpStack = 0;		// FP system stack for nonpreemptive tasks
	private int m_taskPreemSystemStack = 0;		// system stack for preemptive tasks
	private int m_taskPreemHwFpStack = 0;			// FP system stack for preemptive tasks
	private int m_intSystemStack = 0;
	private int m_intContextSize = 0;
	/**
	 * The only non-zero stack offset: if the base kernel stack size is 512, getKernelStackBaseSize
	 * returns 513.
	 */
	private int m_kernelStackBaseSize = 1;
	private int m_errorStackSize = 0;
	private int m_counterStackSize = 0;

	private boolean m_intContextOnSysStack = true;
	private boolean m_intLevelFixed = false;
	private boolean m_timerIntEnable = true;

	/**
	 * -1 marks the value as not yet read; the constructor either overwrites it or throws, so a
	 * constructed object never reports -1.
	 */
	private int m_prioWordSize   = -1;
	/**
	 * 0xFFFFFFFF is 4294967295, the largest value an unsigned 32-bit counter can hold.
	 */
	private static final long COUNTER_MAX_TICK = 0xFFFFFFFFL;

	public ArchPropertiesWINDOWS(DCtxt config, MessageRouter messages) {
		super(config, messages);

		// PRIO_WORD_SIZE is mandatory, so a database without it aborts construction with a
		// CtxtException instead of leaving the -1 placeholder in place.
		if (confDBhasParameter("PRIO_WORD_SIZE") == true) {
			m_prioWordSize = getConfDBParameterInt("PRIO_WORD_SIZE");
		}
		else {
			throw new CtxtException("Unable to read the parameter PRIO_WORD_SIZE from the architecture database.");
		}
	}

	@Override
	public Collection<MkMemoryPartition> getMkSystemPartitions(OsGenerator generator, int coreId) {
		// Every core gets the same single partition, "P_Global", with a null region array; the
		// generator and coreId arguments are not used.
		return Collections.singletonList(MkMemoryPartition.newPartition("P_Global", (MkMemoryRegion[]) null));
	}

	@Override
	public String getConfArchName() {
		return m_confArchName;
	}

	@Override
	public int getMaxIntPriority() {
		return m_maxIntPriority;
	}

	@Override
	public int getMinIntPriority() {
		return m_minIntPriority;
	}

	@Override
	public boolean isIntContextOnSysStack() {
		return m_intContextOnSysStack;
	}

	@Override
	public boolean isIntLevelFixed() {
		return m_intLevelFixed;
	}

	@Override
	public int getTaskNonPreemHwFpStack() {
		return m_taskNonPreemHwFpStack;
	}

	@Override
	public int getTaskPreemHwFpStack() {
		return m_taskPreemHwFpStack;
	}

	@Override
	public boolean isIntPriorityAscending() {
		return m_intPriorityAscending;
	}

	@Override
	public int getIntContextSize() {
		return m_intContextSize;
	}

	@Override
	public int getErrorStackSize() {
		return m_errorStackSize;
	}

	@Override
	public MkProcessorStatus getIdlePs() {
		// Of all the processor status getters, only getTfPs passes 2 as the first argument, only
		// getShutdownPs passes false, and only getInitPs adds a level argument.
		return new MkProcessorStatus(1, true);
	}

	@Override
	public MkProcessorStatus getInitPs() {
		return new MkProcessorStatus(1, true, m_maxIntPriority);
	}

	@Override
	public MkProcessorStatus getOsPs() {
		return new MkProcessorStatus(1, true);
	}

	@Override
	public MkProcessorStatus getTfPs() {
		return new MkProcessorStatus(2, true);
	}

	@Override
	public MkProcessorStatus getEHookPs() {
		return new MkProcessorStatus(1, true);
	}

	@Override
	public MkProcessorStatus getPHookPs() {
		return new MkProcessorStatus(1, true);
	}

	@Override
	public MkProcessorStatus getShutdownHookPs(){
		return new MkProcessorStatus(1, true);
	}

	@Override
	public MkProcessorStatus getShutdownPs() {
		return new MkProcessorStatus(1, false);
	}

	@Override
	public long getCounterMaxTick() {
		return COUNTER_MAX_TICK;
	}
	
	@Override
	public boolean isTimerIntEnabledOnStartup(OsGenerator generator) {
		return m_timerIntEnable;
	}

	@Override
	public int getPrioWordSize() {
		return m_prioWordSize;
	}

	@Override
	public int getTaskNonPreemSystemStack() {
		// Stack getters return the base-class value plus the Windows offset.
		return super.getTaskNonPreemSystemStack() + m_taskNonPreemSystemStack;
	}

	@Override
	public long getMinStackSize() {
		return m_minStackSize;
	}

	@Override
	public int getTaskPreemSystemStack() {
		return super.getTaskPreemSystemStack() + m_taskPreemSystemStack;
	}

	@Override
	public int getStackElementSize() {
		return m_stackElementSize;
	}

	@Override
	public int getIntSystemStack() {
		return super.getIntSystemStack() + m_intSystemStack;
	}

	@Override
	public int getKernelStackBaseSize() {
		return super.getKernelStackBaseSize() + m_kernelStackBaseSize;
	}

	@Override
	public int getCounterStackSize() {
		return super.getCounterStackSize() + m_counterStackSize;
	}
	
	@Override
	public boolean hasMemoryProtection(){
		return m_memoryProtection;
	}

}
