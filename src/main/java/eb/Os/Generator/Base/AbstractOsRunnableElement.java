package eb.Os.Generator.Base;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Elements.AbstractMkThreadStack;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.MkMemoryPartition;
import eb.Os.Generator.Elements.MkMemoryRegion;
import eb.Os.Generator.Elements.MkProcessorStatus;
import eb.Os.Generator.Elements.MkThread;
import eb.Os.Generator.Elements.RateMonitor;
import eb.Os.Generator.Elements.Resource;
import eb.Os.Generator.Elements.ResourceList;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic abstraction of the runnable OS elements: tasks, ISRs and the microkernel threads that run them.
 * A runnable has a configured priority and a calculated one (the configured one, compacted by its list),
 * a stack, the resources it uses and its timing protection settings.
 * <p>
 * Tasks and ISRs name their configuration parameters alike, each with its own prefix (OsTaskPriority,
 * OsIsrPriority, OsTaskTimingProtection, OsIsrTimingProtection ...): this class reads them with the prefix
 * given by {@link #getConfPrefix()}.
 */
public abstract class AbstractOsRunnableElement extends AbstractOsElement implements Comparable<AbstractOsRunnableElement>
{
    /** Name suffix of the (mandatory) priority. */
    private static final String CONF_PRIORITY = "Priority";
    /** Name suffix of the (optional) stack size in bytes. */
    private static final String CONF_STACKSIZE = "StackSize";
    /** Name suffix of the references to the used resources. */
    private static final String CONF_RESOURCEREF = "ResourceRef";
    /** Name suffix of the flag that requests the measurement of the longest runtime. */
    private static final String CONF_MEASUREMAXRUNTIME = "MeasureMaxRuntime";
    /** Name suffix of the (optional) timing protection container. */
    private static final String CONF_TIMINGPROTECTION = "TimingProtection";
    /** Name suffix of the execution budget (ns) in the timing protection container. */
    private static final String CONF_EXECUTIONBUDGET = "ExecutionBudget";
    /** Name suffix of the lock budget (ns) of the OS interrupts in the timing protection container. */
    private static final String CONF_OSINTERRUPTLOCKBUDGET = "OsInterruptLockBudget";
    /** Name suffix of the lock budget (ns) of all interrupts in the timing protection container. */
    private static final String CONF_ALLINTERRUPTLOCKBUDGET = "AllInterruptLockBudget";
    /** Name suffix of the rate monitoring time frame (ns) in the timing protection container. */
    private static final String CONF_TIMEFRAME = "TimeFrame";
    /** Name suffix of the number of starts allowed within the time frame, in the timing protection container. */
    private static final String CONF_COUNTLIMIT = "CountLimit";
    /** Name suffix of the list of resource lock budgets in the timing protection container. */
    private static final String CONF_RESOURCELOCK = "ResourceLock";
    /** Name suffix of the lock budget (ns) in an entry of the resource lock list. */
    private static final String CONF_RESOURCELOCKBUDGET = "ResourceLockBudget";
    /** Name suffix of the locked resource in an entry of the resource lock list. */
    private static final String CONF_RESOURCELOCKRESOURCEREF = "ResourceLockResourceRef";

    /** Prefix of the names of the rate monitors made for runnables. */
    private static final String RATEMONITOR_PREFIX = "OS_RATEMON_";

    /**
     * The time a runnable may lock a resource.
     */
    public static class ResourceLock
    {
        /** Name of the locked resource. */
        private String m_lockResourceRef = null;
        /** The locked resource, null until linked. */
        private Resource m_lockResource = null;
        /** The lock budget in nanoseconds. */
        private long m_lockBudget = 0;

        /**
         * @param lockResourceRef name of the locked resource.
         * @param lockBudget      the lock budget in nanoseconds.
         */
        private ResourceLock( String lockResourceRef, long lockBudget )
        {
            m_lockResourceRef = lockResourceRef;
            m_lockBudget = lockBudget;
        }

        /**
         * @return the locked resource; null before linking.
         */
        public Resource getLockResource()
        {
            return m_lockResource;
        }

        /**
         * @return the lock budget in nanoseconds.
         */
        public long getLockBudget()
        {
            return m_lockBudget;
        }
    }

    /** Prefix of the configuration parameter names, null for internal runnables. */
    private String m_confPrefix = null;
    /** The configured priority. */
    private int m_confPriority = 0;
    /** The calculated priority: the configured one until the list compacts the priorities. */
    private int m_calcPriority = 0;
    /** The configured stack size in bytes, without the overhead of the OS. */
    private long m_confStackSize = 0;
    /** Names of the used resources. */
    private String[] m_resourceRefs = new String[ 0 ];
    /** The used resources, null until linked. */
    private ResourceList m_resources = null;
    /** The microkernel thread that runs this runnable, null if there is none. */
    private MkThread m_assocMkThread = null;
    /** The microkernel memory partition of this runnable, null unless made while linking a microkernel system. */
    private MkMemoryPartition m_mkMemoryPartition = null;
    /** The longest runtime is measured. */
    private boolean m_measureMaxRuntime = false;
    /** Timing protection is configured. */
    private boolean m_timingProtection = false;
    /** The execution budget in nanoseconds, 0 if none. */
    private long m_executionBudget = 0;
    /** The lock budget of the OS interrupts in nanoseconds, 0 if none. */
    private long m_osInterruptLockBudget = 0;
    /** The lock budget of all interrupts in nanoseconds, 0 if none. */
    private long m_allInterruptLockBudget = 0;
    /** The rate monitoring time frame in nanoseconds, 0 if none. */
    private long m_timeFrame = 0;
    /** The number of starts allowed within the time frame, 0 if there is no rate monitoring. */
    private long m_countLimit = 0;
    /** The resource lock budgets. */
    private ArrayList<ResourceLock> m_resourceLocks = new ArrayList<ResourceLock>();

    /**
     * Creates a runnable from its configuration container. The parameters are named with the prefix
     * {@link #getConfPrefix()}: &lt;prefix&gt;Priority (mandatory), &lt;prefix&gt;StackSize, &lt;prefix&gt;ResourceRef,
     * &lt;prefix&gt;MeasureMaxRuntime and the optional container &lt;prefix&gt;TimingProtection with
     * &lt;prefix&gt;ExecutionBudget, &lt;prefix&gt;OsInterruptLockBudget, &lt;prefix&gt;AllInterruptLockBudget,
     * &lt;prefix&gt;TimeFrame, &lt;prefix&gt;CountLimit and the list &lt;prefix&gt;ResourceLock
     * (&lt;prefix&gt;ResourceLockBudget, &lt;prefix&gt;ResourceLockResourceRef); times are in nanoseconds.
     * @param context        the element's container in the configuration.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     * @throws CtxtException when no container is passed or a mandatory number is missing.
     */
    public AbstractOsRunnableElement( DCtxt context, MessageRouter messages, IArchProperties archProperties ) throws CtxtException
    {
        super( context, messages, archProperties );

        m_confPrefix = getConfPrefix();

        m_confPriority = getConfValueAsInt( m_confPrefix + CONF_PRIORITY );
        m_calcPriority = m_confPriority;

        if( getConfEnabledStatus( m_confPrefix + CONF_STACKSIZE ) )
        {
            m_confStackSize = getConfValueAsLong( m_confPrefix + CONF_STACKSIZE );
            if( m_confStackSize < 0 || m_confStackSize > archProperties.getMaxStackSize() )
            {
                messages.addMessage( OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
                        m_confPrefix + CONF_STACKSIZE, Long.toString( m_confStackSize ) ) );
            }
        }

        m_resourceRefs = getConfRefListValues( m_confPrefix + CONF_RESOURCEREF );
        m_measureMaxRuntime = getConfValueAsBoolean( m_confPrefix + CONF_MEASUREMAXRUNTIME );

        String timingProtection = m_confPrefix + CONF_TIMINGPROTECTION;
        m_timingProtection = getConfEnabledStatus( timingProtection );

        if( m_timingProtection )
        {
            String path = timingProtection + "/" + m_confPrefix;

            m_executionBudget = getOptionalConfValueAsLong( path + CONF_EXECUTIONBUDGET );
            m_osInterruptLockBudget = getOptionalConfValueAsLong( path + CONF_OSINTERRUPTLOCKBUDGET );
            m_allInterruptLockBudget = getOptionalConfValueAsLong( path + CONF_ALLINTERRUPTLOCKBUDGET );
            m_timeFrame = getOptionalConfValueAsLong( path + CONF_TIMEFRAME );

            if( getConfEnabledStatus( path + CONF_COUNTLIMIT ) )
            {
                m_countLimit = getConfValueAsLong( path + CONF_COUNTLIMIT );
            }
            else if( m_timeFrame > 0 )
            {
                // a time frame alone is the minimum inter-arrival time: one start per frame
                m_countLimit = 1;
            }

            // the resource lock budgets, one per entry of the list
            String lockList = path + CONF_RESOURCELOCK;
            String[] lockRefs = getConfRefListValues( lockList, m_confPrefix + CONF_RESOURCELOCKRESOURCEREF );
            int i = 0;

            for( DCtxt entry : context.ctr.getEntries( lockList ) )
            {
                String param = m_confPrefix + CONF_RESOURCELOCKBUDGET;
                String value = entry.var.getValue( param );

                if( value == null )
                {
                    throw new CtxtException( entry.getPath() + "/" + param + ": parameter is missing" );
                }
                try
                {
                    m_resourceLocks.add( new ResourceLock( lockRefs[ i ], Long.decode( value.trim() ) ) );
                }
                catch( NumberFormatException e )
                {
                    throw new CtxtException( entry.getPath() + "/" + param + ": \"" + value + "\" is not a number" );
                }
                i++;
            }
        }
    }

    /**
     * Creates an internal runnable that has no configuration container: it uses no resources and has no
     * timing protection.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     * @param name           the element's name.
     * @param owningApp      the owning application, or null when it is resolved while linking.
     * @param confPriority   the configured priority.
     * @param stackSize      the stack size in bytes, without the overhead of the OS.
     */
    public AbstractOsRunnableElement( MessageRouter messages, IArchProperties archProperties, String name,
            Application owningApp, int confPriority, long stackSize )
    {
        super( messages, archProperties, name, owningApp );
        m_confPriority = confPriority;
        m_calcPriority = confPriority;
        m_confStackSize = stackSize;
    }

    /**
     * Gives the prefix of the names of this kind of runnable's configuration parameters: "Os" followed by the
     * element type name, e.g. "OsTask" for OsTaskPriority. A subclass whose parameters are named otherwise
     * overrides it. It is called by the constructor, so it must return a constant and use no field.
     * @return the prefix of the configuration parameter names.
     */
    protected String getConfPrefix()
    {
        return "Os" + getElementTypeName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGenId() throws NotInitializedException
    {
        StringBuilder b = new StringBuilder();
        b.append( super.getGenId() );
        b.append( m_confPriority );
        b.append( m_confStackSize );
        for( String res : m_resourceRefs )
        {
            b.append( res );
        }
        b.append( m_measureMaxRuntime );
        b.append( m_timingProtection );
        b.append( m_executionBudget );
        b.append( m_osInterruptLockBudget );
        b.append( m_allInterruptLockBudget );
        b.append( m_timeFrame );
        b.append( m_countLimit );
        for( ResourceLock lock : m_resourceLocks )
        {
            b.append( lock.m_lockResourceRef );
            b.append( lock.m_lockBudget );
        }
        return b.toString();
    }

    /**
     * Resolves the used resources and the resources of the lock budgets, makes the rate monitor of a runnable
     * with a count limit and, in a microkernel system, registers the runnable's memory partition.
     * {@inheritDoc}
     */
    @Override
    public boolean link( OsGenerator generator )
    {
        boolean retVal = super.link( generator );

        if( m_resources == null )
        {
            m_resources = new ResourceList( m_messages, m_archProperties );

            for( String resName : m_resourceRefs )
            {
                Resource res = generator.getResources().get( resName );
                if( res == null )
                {
                    m_messages.addMessage( OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                            getElementTypeName(), getName(), m_confPrefix + CONF_RESOURCEREF, resName ) );
                    retVal = false;
                }
                else
                {
                    retVal &= m_resources.addUniqueOrWarn( res, getElementTypeName(), getName() );
                }
            }

            for( ResourceLock lock : m_resourceLocks )
            {
                lock.m_lockResource = generator.getResources().get( lock.m_lockResourceRef );
                if( lock.m_lockResource == null )
                {
                    m_messages.addMessage( OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                            getElementTypeName(), getName(), m_confPrefix + CONF_RESOURCELOCKRESOURCEREF,
                            lock.m_lockResourceRef ) );
                    retVal = false;
                }
            }
        }

        try
        {
            // the rate monitor lives in the runnable's application
            if( m_countLimit > 0 && generator.getRateMonitors().get( this ) == null )
            {
                generator.getRateMonitors().add( new RateMonitor( m_messages, m_archProperties,
                        RATEMONITOR_PREFIX + getName(), getOwningApplication(), this, m_timeFrame, (int) m_countLimit ) );
            }

            // a task or ISR runs in its own memory partition, the threads running them have none
            if( generator.isMicroKernel() && !( this instanceof MkThread ) && m_mkMemoryPartition == null )
            {
                Application app = getOwningApplication();

                m_mkMemoryPartition = MkMemoryPartition.newPartition( this, (MkMemoryRegion[]) null );
                m_mkMemoryPartition.add( app.getMkMemoryPartition() );
                generator.getMkPartitionsOnCore( app.getCoreAssignment() ).addPartition( m_mkMemoryPartition );
            }
        }
        catch( NotInitializedException e )
        {
            generator.catchException( e );
            retVal = false;
        }

        return retVal;
    }

    /**
     * Checks that this runnable may access the resources it uses.
     * {@inheritDoc}
     */
    @Override
    public boolean setup( OsGenerator generator )
    {
        boolean retVal = super.setup( generator );

        try
        {
            for( Resource res : getResources() )
            {
                checkAccessTo( res );
            }
        }
        catch( NotInitializedException e )
        {
            generator.catchException( e );
            retVal = false;
        }

        return retVal;
    }

    /**
     * @return the configured priority.
     */
    public int getConfPriority()
    {
        return m_confPriority;
    }

    /**
     * @return the calculated priority: the configured one unless the list compacted the priorities.
     */
    public int getCalcPriority()
    {
        return m_calcPriority;
    }

    /**
     * @param prio the calculated priority.
     */
    public void setCalcPriority( int prio )
    {
        m_calcPriority = prio;
    }

    /**
     * @return the lowest priority value of this kind of runnable.
     */
    public abstract int getMinPriority();

    /**
     * @return the highest priority value of this kind of runnable.
     */
    public abstract int getMaxPriority();

    /**
     * @return true if a higher priority value means a higher priority, false if it means a lower one.
     */
    public abstract boolean isPriorityAscending();

    /**
     * @param generator the generator holding all elements.
     * @return the calculated priority that the lowest priority runnable gets when the priorities are compacted.
     */
    public int getMinPriorityForCompacting( OsGenerator generator )
    {
        return getMinPriority();
    }

    /**
     * Compares the configured priorities.
     * @param other another runnable of the same kind.
     * @return a positive number if this runnable has the higher priority, a negative one if it has the lower
     *         one, 0 if the priorities are equal.
     */
    @Override
    public int compareTo( AbstractOsRunnableElement other )
    {
        return compareTo( other.getConfPriority() );
    }

    /**
     * Compares the configured priority with a priority value.
     * @param prio a priority value of this kind of runnable.
     * @return a positive number if this runnable has the higher priority, a negative one if it has the lower
     *         one, 0 if the priorities are equal.
     */
    public int compareTo( int prio )
    {
        return comparePriorities( m_confPriority, prio );
    }

    /**
     * Compares the calculated priorities.
     * @param other another runnable of the same kind.
     * @return a positive number if this runnable has the higher priority, a negative one if it has the lower
     *         one, 0 if the priorities are equal.
     */
    public int compareToCalc( AbstractOsRunnableElement other )
    {
        return comparePriorities( m_calcPriority, other.getCalcPriority() );
    }

    /**
     * @param prio1 a priority value of this kind of runnable.
     * @param prio2 another one.
     * @return a positive number if prio1 is the higher priority, a negative one if it is the lower one,
     *         0 if they are equal.
     */
    private int comparePriorities( int prio1, int prio2 )
    {
        int result = Integer.compare( prio1, prio2 );
        return isPriorityAscending() ? result : -result;
    }

    /**
     * @return the configured stack size in bytes, without the overhead of the OS.
     */
    public long getConfStackSize()
    {
        return m_confStackSize;
    }

    /**
     * @return the stack size in bytes that this runnable needs: the configured one and the overhead of the OS.
     * @throws NotInitializedException when the stack size cannot be known yet.
     */
    public long getStackSize() throws NotInitializedException
    {
        return getConfStackSize() + getStackOverhead();
    }

    /**
     * Gives the stack the OS needs on this runnable's stack besides the configured size. By default it is the
     * overhead of an interrupt service routine (ISR_STACK_OVERHEAD of the architecture); tasks override it.
     * @return the stack overhead in bytes.
     * @throws NotInitializedException when the overhead cannot be known yet.
     */
    public int getStackOverhead() throws NotInitializedException
    {
        return m_archProperties.getIntSystemStack();
    }

    /**
     * Gives the stack that taking an exception for this runnable costs on the kernel stack: the saved interrupt
     * context if the architecture saves it there.
     * @param generator the generator holding all elements.
     * @return the kernel stack overhead in bytes.
     */
    public long getKernelStackOverhead( OsGenerator generator )
    {
        long overhead = 0;

        if( m_archProperties.isIntContextOnSysStack() )
        {
            overhead = m_archProperties.getIntContextSize();
        }
        return overhead;
    }

    /**
     * Gives the microkernel thread configuration (MK_THREADCFG) of a task or ISR: its thread runs in supervisor mode
     * for a trusted application, else in user mode, in the partition of its application.
     *
     * @param generator     the generator holding all elements.
     * @param entryFunction the function the thread starts.
     * @param runPriority   the priority the thread runs at.
     * @param useFp         whether the thread uses the floating point unit.
     * @return the thread configuration.
     * @throws NotInitializedException before the runnable is set up.
     */
    protected StructData getMkThreadConfig(OsGenerator generator, String entryFunction, String runPriority, boolean useFp)
            throws NotInitializedException
    {
        Application app = getOwningApplication();
        int coreId = app.getCoreAssignment();
        AbstractMkThreadStack stack = generator.getMkStackOnCore(coreId);
        MkProcessorStatus ps = new MkProcessorStatus(app.isTrusted() ? MkProcessorStatus.PROCESSOR_MODE_SUPER
                : MkProcessorStatus.PROCESSOR_MODE_USER, true);
        ps.setUseFp(useFp);

        StructData threadCfg = new StructData();
        threadCfg.setBraceStrings("MK_THREADCFG(", ")");
        threadCfg.add("\"" + getName() + "\"", "Name");
        threadCfg.add(Integer.toString(coreId) + "u", "Core");
        threadCfg.add(stack.getStackBase(generator, this), "Stack base");
        threadCfg.add(stack.getStackEnd(generator, this), "Stack end");
        threadCfg.add(entryFunction, "Entry function");
        ps.addToStructData(threadCfg);
        threadCfg.add(Integer.toString(getAssocMkThread().getCalcPriority()) + "u", "Queuing priority");
        threadCfg.add(runPriority, "Running priority");
        threadCfg.add(Integer.toString(app.getPartitionIndex(generator, coreId, getMkMemoryPartition())),
                "Partition index");
        threadCfg.add(app.getName(), "Application");
        return threadCfg;
    }

    /**
     * Adds what tasks and ISRs share at the end of their OS configuration entry: the accounting entry (the index
     * among the accounted runnables of the core), the timing protection budgets (nanoseconds) and the rate monitor.
     *
     * @param config          the configuration entry.
     * @param generator       the generator holding all elements.
     * @param coreRunnables   the runnables of this kind on this runnable's core.
     * @param accountingTable the name of the core's accounting table without the core number.
     * @throws NotInitializedException before the runnable is linked.
     */
    protected void addTimingConfig(StructData config, OsGenerator generator,
            List<? extends AbstractOsRunnableElement> coreRunnables, String accountingTable) throws NotInitializedException
    {
        String accounting = "OS_NULL";

        if (hasAccounting())
        {
            int accountingId = 0;

            for (AbstractOsRunnableElement runnable : coreRunnables)
            {
                if (runnable == this)
                {
                    break;
                }
                if (runnable.hasAccounting())
                {
                    accountingId++;
                }
            }
            accounting = "&" + accountingTable + getOwningApplication().getCoreAssignment() + "[" + accountingId + "]";
        }

        config.add(accounting, "Accounting");
        config.add(Long.toString(getExecutionBudget()) + "u", "Execution budget");
        config.add(Long.toString(getOsInterruptLockBudget()) + "u", "OS interrupt lock budget");
        config.add(Long.toString(getAllInterruptLockBudget()) + "u", "All interrupt lock budget");

        RateMonitor rateMonitor = generator.getRateMonitors().get(this);
        config.add(rateMonitor == null ? RateMonitor.getNULLRateMonitorName() : rateMonitor.getName(), "Rate monitor");
    }

    /**
     * @return true if this runnable runs in a thread of its own (and so has a stack); true by default.
     */
    public boolean hasThread()
    {
        return true;
    }

    /**
     * @param element   another runnable.
     * @param generator the generator holding all elements.
     * @return true if the other runnable can run while this one has started and not finished.
     * @throws NotInitializedException before the elements are linked.
     */
    public abstract boolean isPreemptedby( AbstractOsRunnableElement element, OsGenerator generator ) throws NotInitializedException;

    /**
     * Two runnables can share a stack if they run on the same core and neither can run while the other one has
     * started and not finished.
     * @param element   another runnable.
     * @param generator the generator holding all elements.
     * @return true if the runnables can share a stack.
     * @throws NotInitializedException before the elements are linked.
     */
    public boolean canShareStackWith( AbstractOsRunnableElement element, OsGenerator generator ) throws NotInitializedException
    {
        return element.isPresentOnCore( getOwningApplication().getCoreAssignment() )
                && !isPreemptedby( element, generator ) && !element.isPreemptedby( this, generator );
    }

    /**
     * @param thread the microkernel thread that runs this runnable.
     */
    public void setAssocMkThread( MkThread thread )
    {
        m_assocMkThread = thread;
    }

    /**
     * @return the microkernel thread that runs this runnable, null if there is none.
     */
    public MkThread getAssocMkThread()
    {
        return m_assocMkThread;
    }

    /**
     * Replaces the memory partition by an equal one (when duplicate partitions are merged).
     * @param newPartition the new partition.
     */
    public void updateMkMemoryPartition( MkMemoryPartition newPartition )
    {
        if( !newPartition.equals( m_mkMemoryPartition ) )
        {
            throw new CtxtException( "New partition " + newPartition + " is not equal() to old partition "
                    + m_mkMemoryPartition + "." );
        }
        m_mkMemoryPartition = newPartition;
    }

    /**
     * @return the microkernel memory partition of this runnable, null if it has none.
     */
    protected MkMemoryPartition getMkMemoryPartition()
    {
        return m_mkMemoryPartition;
    }

    /**
     * @return the execution budget in nanoseconds, 0 if none.
     */
    public long getExecutionBudget()
    {
        return m_executionBudget;
    }

    /**
     * @return the lock budget of all interrupts in nanoseconds, 0 if none.
     */
    public long getAllInterruptLockBudget()
    {
        return m_allInterruptLockBudget;
    }

    /**
     * @return the lock budget of the OS interrupts in nanoseconds, 0 if none.
     */
    public long getOsInterruptLockBudget()
    {
        return m_osInterruptLockBudget;
    }

    /**
     * @return the resource lock budgets.
     */
    public ArrayList<ResourceLock> getResourceLocks()
    {
        return m_resourceLocks;
    }

    /**
     * @return true if timing protection is configured.
     */
    public boolean hasTimingProtection()
    {
        return m_timingProtection;
    }

    /**
     * The execution time of a runnable is accounted if its longest runtime is measured or it has an execution
     * or lock budget.
     * @return true if the execution time is accounted.
     */
    public boolean hasAccounting()
    {
        return m_measureMaxRuntime || m_executionBudget > 0 || m_osInterruptLockBudget > 0
                || m_allInterruptLockBudget > 0 || m_resourceLocks.size() > 0;
    }

    /**
     * @return the rate monitoring time frame in nanoseconds, 0 if none.
     */
    public long getTimeFrame()
    {
        return m_timeFrame;
    }

    /**
     * @return the number of starts allowed within the time frame, 0 if there is no rate monitoring.
     */
    public long getCountLimit()
    {
        return m_countLimit;
    }

    /**
     * @return true if the longest runtime is measured.
     */
    public boolean isMeasureMaxRuntime()
    {
        return m_measureMaxRuntime;
    }

    /**
     * @return the resources this runnable uses.
     * @throws NotInitializedException before linking.
     */
    public ResourceList getResources() throws NotInitializedException
    {
        if( m_resources == null )
        {
            throw new NotInitializedException();
        }
        return m_resources;
    }

    /**
     * @param param path of an optional number below the element's container.
     * @return its value, 0 when it is absent.
     */
    private long getOptionalConfValueAsLong( String param )
    {
        long value = 0;

        if( getConfEnabledStatus( param ) )
        {
            value = getConfValueAsLong( param );
        }
        return value;
    }
}
