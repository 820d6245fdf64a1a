package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.IOsElementGenerator;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Represents the partition list.
 */
public class MkPartitionList extends ArrayList<MkMemoryPartition> implements IOsElementGenerator
{
    /* message router to transmit status messages */
    protected MessageRouter m_messages = null;

    /* architecture parameters */
    protected IArchProperties m_archProperties = null;

    /* the system partitions */
    protected MkMemoryPartition m_idlePartition = null;
    protected MkMemoryPartition m_osPartition = null;
    protected MkMemoryPartition m_mainPartition = null;
    /* the system hook partitions */
    protected MkMemoryPartition m_eHookPartition = null;
    protected MkMemoryPartition m_pHookPartition = null;
    protected MkMemoryPartition m_startupHookPartition = null;
    protected MkMemoryPartition m_shutdownHookPartition = null;
    
    /* the shutdown partition representing service Mk_ShutdownCore */
    protected MkMemoryPartition m_shutdownPartition = null;
    
    /* an additional stack region shared between multiple partitions */
    private MkMemoryRegion m_aux2Stack = null;
    
    /* the number of system partitions, located at the begin of the list */
    private int m_nStaticPartitions = 0;

    /* core ID */
    protected final int m_coreId;

    /**
     * Constructor.
     */
    public MkPartitionList(MessageRouter messages, IArchProperties archProperties, Integer coreId)
    {
        m_messages = messages;
        m_archProperties = archProperties;
        // coreId is auto-unboxed, so a null value throws NullPointerException here.
        m_coreId = coreId;
    }
    
    /**
     * @param part the partition to add
     */
    public void addPartition(MkMemoryPartition part)
    {
        add(part);
    }
    
    /**
     * @param part the partition to add
     * static partitions are added at the beginning of the list.
     * this changes the indices of all non static partitions!
     */
    public void addStaticPartition(MkMemoryPartition part)
    {
        // The insertion point is the end of the static block, so static partitions keep the order
        // in which they were added and stay ahead of all others.
        add(m_nStaticPartitions, part);
        ++m_nStaticPartitions;
    }
    
    /**
     * @param partitions the partitions to add
     * partitions are added at the beginning of the list.
     * this changes the indices of all non static partitions!
     */
    protected void addStaticPartitionsToFront(Collection<MkMemoryPartition> partitions)
    {
        // Unlike addStaticPartition, these partitions go before any static partitions already
        // present. The static count still grows by the collection size.
        addAll(0, partitions);
        // An empty collection leaves both the list and the count unchanged.
        m_nStaticPartitions += partitions.size();
    }

    /**
     * Get a partition by its using element.
     * @param element the using element
     * @return the partition
     */
    public MkMemoryPartition getPartition(AbstractOsElement element)
    {
        MkMemoryPartition found = null;
        for (MkMemoryPartition part : this)
        {
            if (part.getUsingElement() != null)
            {
                // Matching is by reference, not equals. A null element never matches, because
                // partitions without a using element are skipped.
                if (part.getUsingElement() == element)
                {
                    found = part;
                    break;
                }
            }
        }
        return found;
    }
    
    /**
     * Get a partition by its name.
     * @param name the partition's name
     * @return the partition
     */
    public MkMemoryPartition getPartition(String name)
    {
        MkMemoryPartition found = null;
        // A null name returns null without searching.
        if (name != null)
        {
            for (MkMemoryPartition part : this)
            {
                if (part.getName() != null)
                {
                    if (part.getName().equals(name))
                    {
                        // A name held by more than one partition aborts with CtxtException instead
                        // of returning the first match.
                        if (found != null)
                        {
                            throw new CtxtException("Partition identifier is not unique");
                        }
                        found = part;
                    }
                }
            }
        }
        return found;
    }
    
    /**
     * get a partition by its index
     * @param index the partition's index in the list of partitions
     * @return the partition
     */
    public MkMemoryPartition getPartition(int index)
    {
        // Indices of non-static partitions shift whenever static partitions are inserted, and
        // again after empty or duplicate partitions are removed.
        return get(index);
    }
    
    /**
     * get the index of a partition
     * @param part
     * @return the partition's index in the list of partitions
     */
    public int getPartitionIndex(MkMemoryPartition part)
    {
        return indexOf(part);
    }

    /**
     * Add the system partitions to this list
     * @param generator 
     * @return success
     */
    protected boolean linkArchSystemPartitions(OsGenerator generator)
    {
        // Add the system partitions 
        Collection<MkMemoryPartition> systemPartitions =
        	m_archProperties.getMkSystemPartitions(generator, m_coreId);
        /* system partitions must be first in the list */
        addStaticPartitionsToFront(systemPartitions);
        
        return true;
    }

    // @see eb.Os.Generator.Base.IOsElementGenerator#preLink(eb.Os.Generator.OsGenerator)
    @Override
    public boolean preLink( OsGenerator generator )
    {
        return true;
    }

    // @see eb.Os.Generator.Base.IOsElementGenerator#link(eb.Os.Generator.OsGenerator)
    @Override
    public boolean link(OsGenerator generator)
    {
        boolean retVal = true;
        
        // Add the system partitions to the list
        
        //Retrieve stack initialization flag
        boolean initStacks = generator.getMkConfig().getInitializeStacks();
        
        //System Stack Regions
        final boolean isSystemObject = true;
        final String idleStackName = "MK_c"+m_coreId+"_idleshutdownStack";
        final String aux1StackName = "MK_c"+m_coreId+"_aux1Stack";
        // The architecture's system partitions go to the front first, so index 0 (the global
        // partition) is the first of them. If there are none, it is the idle partition added
        // below.
        retVal = linkArchSystemPartitions(generator);

        //Set up stacks
        
        final int idleshutdownStackSize = generator.getMkConfig().getIdleShutdownStackSize(generator);
        final MkMemoryRegion idleStack = MkMemoryRegion.newRegion(
            generator.getMessageRouter(),
            m_archProperties,
            idleStackName,
            null, null,
            MkMemoryRegion.MKREGION_U_RW,
            initStacks,
            isSystemObject,
            new Long(idleshutdownStackSize) );
        
        final int aux1StackSize = generator.getMkConfig().getAux1StackSize(generator);
        final MkMemoryRegion aux1Stack = MkMemoryRegion.newRegion(
            generator.getMessageRouter(),
            m_archProperties,
            aux1StackName,
            null, null,
            MkMemoryRegion.MKREGION_U_RW,
            initStacks,
            isSystemObject,
            new Long(aux1StackSize) );

        // The init, startup hook and shutdown hook partitions all share this one aux2 stack
        // region.
        final MkMemoryRegion aux2Stack = this.getAux2StackRegion(generator);
        
        //Set up partitions for idle task, OS tasks, initial main
        m_idlePartition = MkMemoryPartition.newPartition("P_Idle"+"_C"+m_coreId, idleStack);
        addPartition(m_idlePartition);
        m_osPartition   = MkMemoryPartition.newPartition("P_QmOs"+"_C"+m_coreId, aux1Stack); 
        // The OS partition holds the aux1 stack plus the regions of the system application's
        // partition for this core.
        m_osPartition.add( generator.getSystemApp(m_coreId).getMkMemoryPartition() );
        addPartition(m_osPartition);
        m_mainPartition = MkMemoryPartition.newPartition("P_Init"+"_C"+m_coreId, aux2Stack);
        addPartition(m_mainPartition);
        // if error hook, set up partition
        if (generator.getOsConfig().hasErrorHook())
        {
            final MkMemoryRegion eHookStack =
            MkMemoryRegion.newRegion(
                generator.getMessageRouter(),
                m_archProperties,
                "MK_c" + m_coreId + "_errorhookStack" ,
                null,
                null,
                MkMemoryRegion.MKREGION_U_RW,
                initStacks,
                isSystemObject,
                new Long(generator.getMkConfig().getErrorHookStackSize()));
            m_eHookPartition = MkMemoryPartition.newPartition("P_ErrorHook" + "_C" + m_coreId, eHookStack);
            addPartition(m_eHookPartition);
        }
        
        // if protection hook, set up partition
        if (generator.getOsConfig().hasProtectionHook())
        {
            final MkMemoryRegion pHookStack =
            MkMemoryRegion.newRegion(
                generator.getMessageRouter(),
                m_archProperties,
                "MK_c" +m_coreId + "_protectionHookStack" ,
                null,
                null,
                MkMemoryRegion.MKREGION_U_RW,
                initStacks,
                isSystemObject,
                new Long(generator.getMkConfig().getProtectionHookStackSize()));
            m_pHookPartition = MkMemoryPartition.newPartition("P_ProtectionHook" + "_C" + m_coreId, pHookStack);
            addPartition(m_pHookPartition);
        }
        
        // if startup hook, set up partition
        if (generator.getOsConfig().hasStartupHook())
        {
        	m_startupHookPartition = MkMemoryPartition.newPartition("P_StartupHook" + "_C" + m_coreId, aux2Stack);            
        	addPartition(m_startupHookPartition);
        }
        
        // if shutdown hook, set up partition
        if (generator.getOsConfig().hasShutdownHook())
        {
        	m_shutdownHookPartition = MkMemoryPartition.newPartition("P_ShutdownHook" + "_C" + m_coreId, aux2Stack);
        	addPartition(m_shutdownHookPartition);
        }
        
        // there is always a partition for shutdown service
        m_shutdownPartition =
            MkMemoryPartition.newPartition("P_Shutdown" + "_C" + m_coreId, idleStack);
        addPartition(m_shutdownPartition);
        
        return retVal;
    }

    /**
     * Link all regions of all partitions.
     * 
     * @param generator the OS element generator
     * @return if operation was successful
     */
    public boolean linkRegions(OsGenerator generator)
    {
        boolean retVal = true;
        
        // Link associated regions
        for ( MkMemoryPartition part : this )
        {
            for ( MkMemoryRegion reg : part )
            {
                // &= keeps linking the remaining regions after a failure. A region shared by
                // several partitions is linked once for each partition holding it.
                retVal &=  reg.link(generator);
            }
        }
        
        return retVal;
    }

    /**
     * Set up all regions of all partitions.
     * 
     * @param generator the OS element generator
     * @return if operation was successful
     */
    @Override
    public boolean setup(OsGenerator generator)
    {
        boolean retVal = true;
        
        // Set up associated regions
        for ( MkMemoryPartition part : this )
        {
            for ( MkMemoryRegion reg : part )
            {
                // As in linkRegions, a failure does not stop setup of the remaining regions, and
                // shared regions are set up once per partition holding them.
                retVal &= reg.setup(generator);
            }
        }
        
        return retVal;
    }

    /**
     * Push all regions in all partitions into a given array,
     * but each region only exactly once.
     * 
     * If a region is already contained in the "global" partition,
     * it is removed from all other partitions.
     * 
     * If dynamic executable regions are not supported on this platform,
     * such regions in non-global partitions are reported.
     *  
     * @param regions the array
     * @throws NotInitializedException 
     */
    public void pushRemainingRegions(ArrayList<MkMemoryRegion> regions)
                                                    throws NotInitializedException
    {
        // Null when the list is empty. It is then only compared by reference, and the inner loop
        // over it is reached only after some region was seen twice.
        MkMemoryPartition global = getGlobalPartition();
        ArrayList<MkMemoryRegion> illegalExecutableRegions = new ArrayList<MkMemoryRegion>();
        // for all partitions
        for (MkMemoryPartition part : this)
        {
            // separately handle regions used in global partition
            ArrayList<MkMemoryRegion> alsoInGlobal = new ArrayList<MkMemoryRegion>();
            // for all regions
            for (MkMemoryRegion reg : part)
            {
                // A region shared by several partitions, such as the idle stack or the aux2 stack,
                // is pushed only once. Later partitions holding it are recorded as additional
                // users instead.
                if (!regions.contains(reg))
                {
                    /* if the region is not already contained, add it to the
                     * list of regions */
                    regions.add(reg);
                    reg.setUsed();
                }
                else
                {
                    // already in list
                    // add current user as additional user
                    reg.addElement(part.getUsingElement());
                    // The global partition is index 0 and is iterated first. Every region it holds
                    // is therefore already in the list when a later partition reaches it, so this
                    // branch catches all of them.
                    if (part != global)
                    {
                        // if the region is already contained in the global partition
                        for (MkMemoryRegion globreg : global)
                        {
                            if (reg == globreg)
                            {
                                // add it to the collection of regions to be removed later
                                // must not remove it here because iterator is active
                                alsoInGlobal.add(reg);
                                break;
                            }
                        }
                    }
                }
                    
                if (m_archProperties.mkSupportsDynamicExecutableRegions() == false)
                {
                    /* if the partition used by the object is NOT the global 
                     * partition AND the region is not also in the global partition
                     * AND the region is marked executable, then we must report
                     * an error because this kind of region is not allowed on this platform
                     */
                    if (part != global)
                    {
                        // illegalExecutableRegions keeps each offending region from being reported
                        // more than once. Regions that are also in the global partition are
                        // exempt.
                        if (!illegalExecutableRegions.contains(reg) &&
                            reg.isExecutable() && !alsoInGlobal.contains(reg))
                        {
                            // This skips only the report for this region. The region was already
                            // pushed above.
                            if (part.isFastPartition())
                            {
                                // partitions of fast trusted functions can use
                                // these kind of regions
                                continue;
                            }
                            illegalExecutableRegions.add(reg);
                            m_messages.addMessage(
                                OsGeneratorOperationStatus.MK_DYNAMIC_EXECUTABLE_REGION(reg.getName()));
                        }
                    }
                }
            }
            
            // are there regions in non-global partition that
            // are also contained in global partition?
            for (MkMemoryRegion reg : alsoInGlobal)
            {
                // remove all regions that are also used in global
                part.remove(reg);
            }
        }

        // remove empty partitions
        removeEmptyPartitions();
        removeDuplicatePartitions();

    }
    
    /**
     * remove partitions that are empty and therefore unused
     */
    private void removeEmptyPartitions()
    {
        Iterator<MkMemoryPartition> it = this.iterator();
        while(it.hasNext())
        {
            MkMemoryPartition part = it.next();
            // A partition with no regions is unused and dropped. Indices of later partitions shift
            // down.
            if (part.size() == 0)
            {
                it.remove();
            }
        }
    }
   
    /**
     * Remove duplicate partitions from list.
     */
    private void removeDuplicatePartitions()
    {
        Iterator<MkMemoryPartition> it = this.iterator();
        int i = 0;
        while(it.hasNext())
        {
            MkMemoryPartition part = it.next();
            
            // indexOf matches with equals and returns the first hit, so a partition that equals an
            // earlier one reports a smaller index than its position i. Only later copies are
            // removed, and the first occurrence is kept.
            if (this.indexOf(part) != i)
            {
                // found a duplicate partition
            
                // Note that an additional check is needed whether all other
                // partitions are removed before their using objects are modified.
                // But this is implicitly done because the duplicate partition must come later 
                // in the list for all other partitions.
                
                AbstractOsElement usingElem = part.getUsingElement();
                if (usingElem != null)
                {
                    // partition uses some element
                    if (usingElem instanceof  AbstractOsRunnableElement)
                    {
                        AbstractOsRunnableElement element =
                            (AbstractOsRunnableElement) usingElem;
                        // The using element is redirected to the first equal partition, which
                        // stays in the list, before this copy is removed.
                        element.updateMkMemoryPartition(get(indexOf(part)));
                    }
                    else
                    {
                        if (usingElem instanceof  TrustedFunction)
                        {
                            TrustedFunction tf =
                                (TrustedFunction) usingElem;
                            // This partition is no longer used.
                            tf.updateMkMemoryPartition(get(indexOf(part)));
                        }
                        else
                        {
                            // Only runnable elements and trusted functions may own a duplicate
                            // partition. Any other owner aborts generation.
                            throw new CtxtException("Partition "+part+" is used by unexpected object "+
                                                    usingElem.getName()+".");
                        }
                    }
                }
                
                it.remove();
                // Together with the ++i below, this leaves i unchanged after a removal, because
                // the next element moves into the removed slot. For example, in [A, B, A2] where
                // A2 equals A, A2 is found at i=2 with indexOf 0 and is removed.
                --i;
            }
            
            ++i;
        }

    }

    // @see eb.Os.Generator.Base.IOsElementGenerator#generate(eb.Os.Generator.OsGenerator)
    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException
    {
        OutputCollector partitions = new OutputCollector();
        partitions.setCurrentSection("Memory Partitions");

        //Get core ID
        final int coreId = m_coreId;
        
        //Get number of partitions
        final int numPartitions =
            calculatePartitionCount(generator);
        // This is 0 when memory protection debugging is OFF, matching the -1 indices below.
        partitions.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId + "_NMEMORYPARTITIONS",
                       Integer.toString( numPartitions) ));
        
        //Set default values for all partition indices 
        int pIndInit  = -1;
        int pIndIdle  = -1;
        int pIndos    = -1;
        int pIndEHook = -1;
        int pIndPHook = -1;
        int pIndStartupHook = -1;
        int pIndShutdownHook = -1;
        int pIndShutdown = -1;
                
        //The following defines are generated even if memory protection is disabled,
        //so they are added outside the if bracket
        if (generator.getOsConfig().getDebugMemoryProtection()
            != OsConfig.OsDebugProtection.OFF)
        {
            //Get all partition indices
            pIndInit      = this.getPartitionIndex(getInitPartition());
            pIndIdle      = this.getPartitionIndex(getIdlePartition());
            pIndos        = this.getPartitionIndex(getOsPartition());
            pIndEHook     = this.getPartitionIndex(getErrorHookPartition());
            pIndPHook     = this.getPartitionIndex(getProtectionHookPartition());
            pIndStartupHook = this.getPartitionIndex(getStartupHookPartition());
            pIndShutdownHook = this.getPartitionIndex(getShutdownHookPartition());
            pIndShutdown  = this.getPartitionIndex(getShutdownPartition());
        }
             
        // Each macro is named per core, for example MK_CFG_C0_INIT_MEMPART.
        partitions.add
            (generator.genMkConfigFile, new Macro("MK_CFG_C"+coreId+"_INIT_MEMPART", Integer.toString(pIndInit)));
             
        partitions.add
            (generator.genMkConfigFile, new Macro("MK_CFG_C"+coreId+"_IDLE_MEMPART", Integer.toString(pIndIdle)));

        partitions.add
            (generator.genMkConfigFile, new Macro("MK_CFG_C"+coreId+"_QMOS_MEMPART", Integer.toString(pIndos)));
        
        partitions.add
        	(generator.genMkConfigFile, new Macro("MK_CFG_C"+coreId+"_ERRORHOOK_MEMPART", Integer.toString(pIndEHook)));
        
        partitions.add
            (generator.genMkConfigFile, new Macro("MK_CFG_C"+coreId+"_PROTECTIONHOOK_MEMPART", Integer.toString(pIndPHook)));
        
        partitions.add
            (generator.genMkConfigFile, new Macro("MK_CFG_C"+coreId+"_STARTUPHOOK_MEMPART", Integer.toString(pIndStartupHook)));
        
        partitions.add
            (generator.genMkConfigFile, new Macro("MK_CFG_C"+coreId+"_SHUTDOWNHOOK_MEMPART", Integer.toString(pIndShutdownHook)));
        
        partitions.add
            (generator.genMkConfigFile, new Macro("MK_CFG_C"+coreId+"_SHUTDOWN_MEMPART", Integer.toString(pIndShutdown)));
        
        return partitions;
    }

    // @see eb.Os.Generator.Base.IOsElementGenerator#getGenId()
    @Override
    public String getGenId() throws NotInitializedException
    {
        return "";
    }
    
    // @see eb.Os.Generator.Base.IOsElementGenerator#isSetupFinished()
    @Override
    public boolean isSetupFinished()
    {
        return true;
    }

    /**
     * @return the number of system partitions
     */
    public int getNumberOfStaticPartitions()
    {
        return m_nStaticPartitions;
    }
    
    /**
     * @return the partition used for idle task
     */
    public MkMemoryPartition getIdlePartition()
    {
        return m_idlePartition;
    }
    
    /**
     * @return the partition used for QM OS tasks
     */
    public MkMemoryPartition getOsPartition()
    {
        return m_osPartition;
    }
    
    /**
     * @return the partition used as initial partition
     */
    public MkMemoryPartition getInitPartition()
    {
        return m_mainPartition;
    }

    /**
     * @return the partition used for the error hook service 
     */
    public MkMemoryPartition getErrorHookPartition()
    {
        return m_eHookPartition;
    }
    
    /**
     * @return the partition used for the protection hook service 
     */
    public MkMemoryPartition getProtectionHookPartition()
    {
        return m_pHookPartition;
    }
    
    /**
     * @return the partition used for the startup hook service 
     */
    public MkMemoryPartition getStartupHookPartition()
    {
        return m_startupHookPartition;
    }
    
    /**
     * @return the partition used for the shutdown hook service 
     */
    public MkMemoryPartition getShutdownHookPartition()
    {
        return m_shutdownHookPartition;
    }
    
    /**
     * @return the partition used for the shutdown service 
     */
    public MkMemoryPartition getShutdownPartition()
    {
        return m_shutdownPartition;
    }
    
    /**
     * @return the "global" partition, or null if the list is empty
     */
    public MkMemoryPartition getGlobalPartition()
    {
        // the global partition is always the first partition
        MkMemoryPartition result = null;
        if(size() > 0)
        {
            // The global partition is whatever sits at index 0, normally the first system
            // partition placed there in link.
            result = get(0);
        }
        return result;
    }
    
   /**
    * Return the shared auxiliary stack 2.
    * If the stack does not yet exist, create it.
    * @param generator the generator used to create the stack
    * @return the stack
    */
   public MkMemoryRegion getAux2StackRegion(OsGenerator generator)
   {
       //Creates a plain auxiliary stack 2.
       if (m_aux2Stack == null)
       {
           //Retrieve settings
           final boolean initStacks = generator.getMkConfig().getInitializeStacks();
           
           final boolean isSystemObject = true;
           final int aux2StackSize =
               generator.getMkConfig().getAux2StackSize(generator, m_coreId);
           // The region is created once and cached. Later calls return the same region and ignore
           // the settings of the generator they are passed.
           m_aux2Stack =
               MkMemoryRegion.newRegion(
                   generator.getMessageRouter(), m_archProperties, "MK_c"+m_coreId+"_aux2Stack",
                   null, null, MkMemoryRegion.MKREGION_U_RW, initStacks, isSystemObject,
                   new Long(aux2StackSize));
       }
       return m_aux2Stack;
   }
   
   /**
    * Calculate the number of partitions.
    * @return the number of partitions, 0 if memory protection is disabled
    */
   protected int calculatePartitionCount(OsGenerator generator)
   {
       int numPartitions = 0;
       
       if (generator.getOsConfig().getDebugMemoryProtection() != OsConfig.OsDebugProtection.OFF)
       {
           for (MkMemoryPartition part : this)
           {
               // Any empty partition at this point is treated as inconsistent data. Empty
               // partitions are expected to have been removed by pushRemainingRegions.
               if (part.size() > 0)
               {
                   ++numPartitions;
               }
               else
               {
                   // shouldn't happen
                   throw new CtxtException("Inconsistent data (empty memory partition).");
               }
           }
       }
       
       return numPartitions;
   }

}
