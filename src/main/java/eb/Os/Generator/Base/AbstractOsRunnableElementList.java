package eb.Os.Generator.Base;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputCollector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Generic list of runnable OS elements ({@link AbstractOsRunnableElement}) such as ISRs or tasks.
 **/
public abstract class AbstractOsRunnableElementList<E extends AbstractOsRunnableElement> extends AbstractOsElementList<E>
{
    /**
     * Initializes the list to hold AbstractOsElements.
     * @param messages              the messages service for creating OS error/warning messages.
     * @param archProperties        the architecture dependent properties.
     * @throws CtxtException        when a null pointer is passed as message service.
     */
    public AbstractOsRunnableElementList( MessageRouter messages, IArchProperties archProperties )
    {
        super( messages, archProperties );
    }

    
    /**
     * Performs OS element linking.
     * @param generator     instance of common OsGenerator service used for storing/setting information referred 
     *                      by the subsequent operations. 
     * @return true if the method returned successfully, false otherwise.
     */
    @Override
    public boolean link(OsGenerator generator)
    {
        return super.link( generator );
    }


    /**
     * Performs an OS setup phase on all the elements contained into the list. At the end of the execution the 
     * priorities will be recalculated (compacted) if the option is activated.
     * @param generator     instance of common OsGenerator service used for storing/setting information referred 
     *                      by the subsequent operations. 
     * @return true if the method has returned successfully, false otherwise.
     */
    @Override
    public boolean setup(OsGenerator generator)
    {
        boolean retVal = super.setup( generator );
        
        if( this.isPriorityCompactingEnabled() )
        {
            try
            {
                this.compactPrios( generator );
            }
            catch ( NotInitializedException ex )
            {
                throw new CtxtException( "Not all runnable elements have been assigned to applications during link phase" );
            }
        }
        
        return retVal;
    }


    /**
     * Performs an OS generation on all the OS elements contained into the list.
     * @param generator     instance of common OsGenerator service used for storing/setting information referred 
     *                      by the subsequent operations. 
     * @return a collection of outputs returned by the various generator methods referred to realize the generation 
     *         process itself.
     * @throws NotInitializedException  when this method is called before the setup() phase has successfully been 
     *                                  executed.
     */
    @Override
    public OutputCollector generate( OsGenerator generator ) throws NotInitializedException
    {
        return super.generate( generator );
    }
    
    /**
     * Compact task and ISR priorities.
     * 
     *  @param generator     instance of common OsGenerator service used for storing/setting information referred 
     *                      by the subsequent operations. 
     *  
     */
    protected abstract void compactPrios(OsGenerator generator) throws NotInitializedException;
    
    /**
     * Compact task and ISR priorities separately for each core. 
     */
    protected final void compactPriosPerCore( OsGenerator generator ) throws NotInitializedException
    {               
        ArrayList<E>   coreList = new ArrayList<E>();
        coreList.ensureCapacity( m_osElements.size() );
        
        for ( int coreId = 0; coreId != generator.getEndOfCoreIds(); coreId++ )
        {
            
            for( E element : m_osElements )
            {
                if( element.getOwningApplication().getCoreAssignment() == coreId )
                {
                    coreList.add( element );
                }
            }
                    // Recalculate priorities
            compactPriosSubList( generator, coreList );
            
            coreList.clear();
        }
    }
    
    
    /**
     * Recalculates the priorities of the passed elements so that they become continuous.
     * 
     * @param generator instance of common OsGenerator service.
     * @param coreList list of elements which priorities will be re-calculated.
     */
    protected void compactPriosSubList( OsGenerator generator, ArrayList<E>   coreList )
    {
        if( coreList.size() > 0 )
        {
            // create a sorted copy of the list for the calculation of new continuous prios
            ArrayList<E> elementsByPrio = new ArrayList<E>();
            elementsByPrio.addAll( coreList );
            Collections.sort( elementsByPrio, new Comparator<E>()
            {
                @Override
                public int compare(E task1, E task2) {
                    return task1.compareToCalc( task2 );
                }            
            } );
             
            int newPrio = elementsByPrio.get( 0 ).getMinPriorityForCompacting( generator );
            int step = elementsByPrio.get( 0 ).isPriorityAscending() ? 1 : -1;
            int lastPrio = elementsByPrio.get( 0 ).getCalcPriority();
            for (E element : elementsByPrio)
            {
                if( element.compareTo( lastPrio ) > 0 )
                {
                    newPrio+=step;
                    lastPrio = element.getCalcPriority();
                }
                element.setCalcPriority( newPrio );
            }
        }
        
    }
    
    public void sortByPriority()
    {
        // Sort by configured priority for enumeration                
        Collections.sort( m_osElements );
    }
    
    /** Returns the highest configured priority within all the elements contained into this list.
     * 
     * @return the highest {@code int} configured priority. Returns -1 if the list does not contain elements.
     */
    public int getHighestConfPriority() 
    {
        int value = -1;
        
        if( m_osElements.size() > 0 )
        {
            AbstractOsRunnableElement found = m_osElements.get( 0 );
            
            for( AbstractOsRunnableElement element : m_osElements )
            {
                if( element.compareTo( found ) > 0 )
                {
                    found = element;
                }
            }
            value = found.getConfPriority();
        }
      
        return value;
    }

    /** Returns the lowest configured priority within all the elements contained into this list.
     * 
     * @return the lowest {@code int} configured priority. Returns -1 if the list does not contain elements.
     */
    public int getLowestConfPriority()
    {
        int value = -1;
        
       if( m_osElements.size() > 0 )
        {
            AbstractOsRunnableElement found = m_osElements.get( 0 );
            
            for( AbstractOsRunnableElement element : m_osElements )
            {
                if( element.compareTo( found ) < 0 )
                {
                    found = element;
                }
            }
            value = found.getConfPriority();
        }
      
        return value;
    }

    /** Returns the highest calculated priority within all the elements contained into this list.
     * 
     * @return the highest {@code int} calculated priority. Returns -1 if the list does not contain elements.
     */
    public int getHighestCalcPriority() throws NotInitializedException
    {
        int value = -1;
        
        if( m_osElements.size() > 0 )
        {
            AbstractOsRunnableElement found = m_osElements.get( 0 );
            
            for( AbstractOsRunnableElement element : m_osElements )
            {
                if( element.compareToCalc( found ) > 0 )
                {
                    found = element;
                }
            }
            value = found.getCalcPriority();
        }

        return value; 
    }

    /** Returns the lowest calculated priority within all the elements contained into this list.
     * 
     * @return the lowest {@code int} calculated priority. Returns -1 if the list does not contain elements.
     */
    public int getLowestCalcPriority() 
    {
        int value = -1;

        if( m_osElements.size() > 0 )
        {        
            AbstractOsRunnableElement found = m_osElements.get( 0 );
            
            for( AbstractOsRunnableElement element : m_osElements )
            {
                if( element.compareToCalc( found ) < 0 )
                {
                    found = element;
                }
            }
            value = found.getCalcPriority();
        }

        return value;
    }

    /**
     * Gets the list containing all the {@link AbstractOsRunnableElement} in the list that have the specified configured priority.
     * 
     * @param prio  the configured priority that is searched for in the list.
     * @return a {@link AbstractOsRunnableElementList} containing all the elements with the specified priority, 
     *         an empty list if no such element has been located.
     */
    @SuppressWarnings( "unchecked" )
    public AbstractOsRunnableElementList<? extends AbstractOsRunnableElement> getByConfPriority( int prio  ) 
    {
        AbstractOsRunnableElementList<E> prioList = null;      
        
        try
        {
            prioList = (AbstractOsRunnableElementList<E>) getClass()
                    .getConstructor(MessageRouter.class, IArchProperties.class)
                    .newInstance( m_messages, m_archProperties );
        }
        // should not happen....
        catch ( IllegalArgumentException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: illegal argument." );
        }
        catch ( SecurityException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: access denied." );
        }
        catch ( InstantiationException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: instantiation failed." );
        }
        catch ( IllegalAccessException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: access denied." );
        }
        catch ( InvocationTargetException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: exception caught " + e.getMessage() );
        }
        catch ( NoSuchMethodException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: no such method." );
        }
        
        for (E runnableElement : m_osElements)
        {
            if( runnableElement.getConfPriority() == prio )
            {
                prioList.add( runnableElement );
            }
        }
        
        return prioList; 
    }

    /**
     * Gets the list of {@link AbstractOsRunnableElement} that has the specified runnable priority.
     * 
     * @param runPrio  the calculated priority that is searched for in the list.
     * @return a {@link AbstractOsRunnableElementList} containing all the elements with the specified priority, 
     *         an empty list if no such element has been located.
     */
    @SuppressWarnings( "unchecked" )
    public AbstractOsRunnableElementList<? extends AbstractOsRunnableElement> getByCalcPriority( int runPrio ) 
    {
        AbstractOsRunnableElementList<E> prioList = null;      
        
        try
        {
            prioList = (AbstractOsRunnableElementList<E>) getClass()
                    .getConstructor(MessageRouter.class, IArchProperties.class)
                    .newInstance( m_messages, m_archProperties );
        }
        // should not happen....
        catch ( IllegalArgumentException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: illegal argument." );
        }
        catch ( SecurityException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: access denied." );
        }
        catch ( InstantiationException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: instantiation failed." );
        }
        catch ( IllegalAccessException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: access denied." );
        }
        catch ( InvocationTargetException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: exception caught " + e.getMessage() );
        }
        catch ( NoSuchMethodException e )
        {
            throw new CtxtException( getClass().toString() + " could not be instantiated: no such method." );
        }
        
        for (E runnableElement : m_osElements)
        {
            if( runnableElement.getCalcPriority() == runPrio )
            {
                prioList.add( runnableElement );
            }
        }
        
        return prioList; 
    }

    /**
     * Gets the number of different priorities dedicated to the runnable element contained into the passed list.
     * To make things clear: a list of 20 elements where there are two elements with the same priority is same
     * as a list of 19 elements, since 2 of them are having the same priority value. Please note that
     * the check is performed based only on the calculated priority value.
     * 
     * @return                          the number different priorities contained in the list, 0 if the list is empty.
     */
    public int getNumPriorities() throws NotInitializedException
    {
        int numPrio = 0;
        
        if( this.m_osElements.size() > 0 )
        {
            ++numPrio;  // counts the highest priority, which the loop below excludes
            
            int max = this.getHighestCalcPriority();
            int min = this.getLowestCalcPriority();
            int step  = max < min ? -1 : 1;
            
            for( int prio = min; prio != max; prio +=step )
            {
               AbstractOsRunnableElementList<? extends AbstractOsRunnableElement> list = getByCalcPriority( prio ); 
               
               if( list.size() > 0 )
               {
                   ++numPrio; 
               }
            }
        
        }
        
        return numPrio;
    }

    /** Indicates whether at least one element is involved into timing protection mechanism.<br>
     * Wraps {@link AbstractOsRunnableElement#hasTimingProtection()}.
     * @return true if at least one element has timing protection, false otherwise.
     */
    public boolean hasTimingProtection() {
        
        boolean return_value = false;
        
        for( E element : this.m_osElements )
        {
            return_value |= element.hasTimingProtection();
        }
        
        return return_value;
    }

    /** Indicates whether at least one element is involved into accounting.<br>
     * Wraps {@link AbstractOsRunnableElement#hasAccounting()}.
     * @return true if at least one element has accounting, false otherwise.
     */
    public boolean hasAccounting() {
        
        boolean return_value = false;
        
        for( E element : this.m_osElements )
        {
            return_value |= element.hasAccounting();
        }
        
        return return_value;
    }


    /** 
     * Counts all running elements within the runnable list, that have a timing protection execution time defined.
     * @return number of elements that have a timing protection execution time budget defined.
     */
    public int getNumExecTimeBudget() 
    {
        int num = 0;
        
        for( E element : this.m_osElements)
        {
            if( element.getExecutionBudget() > 0 )
            {
                ++num;
            }
        }
        return num;
    }

    
    /**
     * Gets the number of runnable elements which have a lock time defined for all interrupts or the OS interrupts.
     * @return number of elements that define a lock time for all interrupts or OS interrupts.
     */
    public int getNumIntLockBudget()
    {
        int num = 0;
        
        for( E element : this.m_osElements)
        {
            if( element.getAllInterruptLockBudget() > 0 || element.getOsInterruptLockBudget() > 0 )
            {
                ++num;
            }
        }
        return num;
    }


    
    /** 
     * Counts all running elements within the runnable list, that have resource locks defined.
     * @return number of elements that have resource lock budgets defined.
     */
    public int getNumResLockBudget() 
    {
        int num = 0;
        
        for( E element : this.m_osElements)
        {
            if( element.getResourceLocks().size() > 0 )
            {
                ++num;
            }
        }
        return num;
    }

    /**
     * Gets the stack associated to the specified core. 
     * 
     * @param coreId   {@code int value} representing the id of the core.
     * @return the stack of the core.
     */
    public abstract AbstractStack getStack( int coreId );

    public abstract boolean isPriorityCompactingEnabled();
}
