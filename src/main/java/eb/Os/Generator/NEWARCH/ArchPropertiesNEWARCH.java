package eb.Os.Generator.NEWARCH;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.MkMemoryPartition;
import eb.Os.Generator.Elements.MkMemoryRegion;
import eb.Os.Generator.Elements.MkProcessorStatus;
import eb.Os.Generator.OsGenerator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Arch Properties Implementation for NEWARCH
 */
public class ArchPropertiesNEWARCH extends AbstractArchProperties 
{
   /** arch name */
   private String m_confArchName = "NEWARCH";

   /** max interrupt priority value */
   private int m_maxIntPriority = 15;

   /**
    * The lowest interrupt priority. Together with m_maxIntPriority and ascending order, the range
    * is 1 to 15.
    */
   private int m_minIntPriority = 1;

   /** interrupt priorities ascending or descending */
   private boolean m_intPriorityAscending = true;

   /** Memory Protection */
   private boolean m_memoryProtection = false;

   /** the minimum size of any stack */
   private long m_minStackSize = 0;

   /** size of the words stored in the stack */
   private int m_stackElementSize = 4;

   /** the additional task stack size in non-preemptive mode */
   private int m_taskNonPreemSystemStack = 128;

   /** the additional task stack size in non-preemptive mode with Hardware-FP */
   private int m_taskNonPreemHwFpStack = 0;

   /** the additional task stack size in preemptive mode */
   private int m_taskPreemSystemStack = 256;

   /** the additional task stack size in preemptive mode with Hardware-FP */
   private int m_taskPreemHwFpStack = 0;

   /**
    * Added on top of the base class value in getIntSystemStack().
    */
   private int m_intSystemStack = 128;

   /**
    * Returned as it is, without a base class share.
    */
   private int m_intContextSize = 128;

   /**
    * Added on top of the base class value in getKernelStackBaseSize().
    */
   private int m_kernelStackBaseSize = 256;

   /**
    * Returned as it is, without a base class share.
    */
   private int m_errorStackSize = 128;

   /**
    * Added on top of the base class value in getCounterStackSize().
    */
   private int m_counterStackSize = 256;

   /** indicates whether the interrupt context is to be stored on the system stack */
   private boolean m_intContextOnSysStack = true;

   private boolean m_intLevelFixed = false;

   /** Timer Interrupts Enable on Startup Flag */
   private boolean m_timerIntEnable = false;

   private int m_prioWordSize = 4;

   /** max value of the COUNTER */
   private static final long COUNTER_MAX_TICK = 0xFFFFFFFFL;

   /**
    * Constructor of the class.
    *
    * @param osCfg OS configuration root container
    * @param msgRouter message router
    */
   public ArchPropertiesNEWARCH(DCtxt osCfg, MessageRouter msgRouter)
   {
      super(osCfg, msgRouter);
   }

   /** {@inheritDoc} */
   @Override
   public String getConfArchName()
   {
      return m_confArchName;
   }

   /** {@inheritDoc} */
   @Override
   public int getMaxIntPriority()
   {
      return m_maxIntPriority;
   }

   @Override
   public int getMinIntPriority()
   {
      return m_minIntPriority;
   }

   @Override
   public int getTaskNonPreemHwFpStack() {
      return m_taskNonPreemHwFpStack;
   }

   /**
    * The system stack getters add this architecture's amount to the base value, while the HW-FP
    * getters return only their own field. A preemptive task therefore gets the base value plus
    * 256, and nothing extra for hardware floating point.
    */
   @Override
   public int getTaskNonPreemSystemStack() {
      return super.getTaskNonPreemSystemStack() + m_taskNonPreemSystemStack;
   }

   @Override
   public int getTaskPreemHwFpStack() {
      return m_taskPreemHwFpStack;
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
   public boolean isIntPriorityAscending()
   {
      return m_intPriorityAscending;
   }

   @Override
   public int getIntContextSize() {
      return m_intContextSize;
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
   public boolean isIntContextOnSysStack() {
      return m_intContextOnSysStack;
   }

   @Override
   public int getCounterStackSize() {
      return super.getCounterStackSize() + m_counterStackSize;
   }

   @Override
   public int getErrorStackSize() {
      return m_errorStackSize;
   }

   @Override
   public boolean hasMemoryProtection()
   {
      return m_memoryProtection;
   }

   @Override
   public boolean isIntLevelFixed() {
      return m_intLevelFixed;
   }

   @Override
   public boolean isTimerIntEnabledOnStartup(OsGenerator osGen)
   {
      return m_timerIntEnable;
   }

   @Override
   public int getPrioWordSize() {
      return m_prioWordSize;
   }

   @Override
   public long getMinStackSize()
   {
      return m_minStackSize;
   }

   @Override
   public Collection<MkMemoryPartition> getMkSystemPartitions(OsGenerator osGen, int coreId) {

      ArrayList<MkMemoryPartition> list = new ArrayList<MkMemoryPartition>();
      // The cast types the null as a region array, so it is passed as the array argument itself
      // rather than as one element of it.
      list.add(MkMemoryPartition.newPartition("P_Global", (MkMemoryRegion[]) null));
      return list;

   }

   @Override
   public MkProcessorStatus getIdlePs()
   {
      return new MkProcessorStatus(1, true);
   }

   @Override
   public MkProcessorStatus getInitPs()
   {
      // The init status is the only one built with a third argument, the maximum interrupt
      // priority.
      return new MkProcessorStatus(1, true, m_maxIntPriority);
   }

   @Override
   public MkProcessorStatus getOsPs()
   {
      return new MkProcessorStatus(1, true);
   }

   @Override
   public MkProcessorStatus getEHookPs()
   {
      return new MkProcessorStatus(1, true);
   }

   @Override
   public MkProcessorStatus getPHookPs()
   {
      return new MkProcessorStatus(1, true);
   }

   @Override
   public MkProcessorStatus getShutdownHookPs()
   {
      return new MkProcessorStatus(1, true);
   }

   @Override
   public MkProcessorStatus getShutdownPs()
   {
      // The shutdown status is the only one with false as its second argument.
      return new MkProcessorStatus(1, false);
   }

   @Override
   public MkProcessorStatus getTfPs()
   {
      // The Tf status is the only one with 2 as its first argument.
      return new MkProcessorStatus(2, true);
   }

   @Override
   public long getCounterMaxTick()
   {
      // 0xFFFFFFFF is 4294967295, the largest unsigned 32-bit value.
      return COUNTER_MAX_TICK;
   }

}
