package eb.Os.Generator.Elements;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Helpers;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Represents a set of MkMemoryRegions associated with a given element. Used to
 * define levels of functionality in the Micro Kernel, associated with user
 * space addresses.
 */
public class MkMemoryPartition extends LinkedHashSet<MkMemoryRegion>
{
    /**
     * Dynamic class loader for the arch specific implementation of
     * MkMemoryPartition. To create a partition associated to an element use
     * 
     * @param usingElement
     *            - the element whose containing partition we are trying to
     *            construct
     * @param regions
     *            - the initial MkMemoryRegion set
     * @return - a valid MkMemoryPartition of the correct arch specialization.
     */
    static public MkMemoryPartition newPartition(AbstractOsElement usingElement, MkMemoryRegion... regions)
    {
        // Reflectively builds the architecture-specific subclass, which must provide a constructor
        // taking exactly (AbstractOsElement, MkMemoryRegion[]). A literal null first argument
        // cannot pick between the two overloads and does not compile without a cast.
        return (MkMemoryPartition) Helpers.loadArchClass("MkMemoryPartition", "Elements",
                                                          new Class[] { AbstractOsElement.class,
                                                                  MkMemoryRegion[].class },
                                                          new Object[] { usingElement, regions });
    }

    /**
     * Dynamic class loader for the arch specific implementation of
     * MkMemoryPartition. To create a partition associated with a name instead
     * of an element use
     * 
     * @param name
     *            - the name of the generated partition
     * @param regions
     *            - the initial MkMemoryRegion set
     * @return - a valid MkMemoryPartition of the correct arch specialization.
     */
    static public MkMemoryPartition newPartition(String name, MkMemoryRegion... regions)
    {
        // The subclass must also provide a (String, MkMemoryRegion[]) constructor.
        return (MkMemoryPartition) Helpers.loadArchClass("MkMemoryPartition", "Elements",
                                                          new Class[] { String.class, MkMemoryRegion[].class },
                                                          new Object[] { name, regions });
    }

    // make serialVersionWarnings disappear.
    private static final long serialVersionUID = 1L;
    // the attached element or null
    private AbstractOsElement m_usingElement = null;
    // the generated symbol name or null
    private String m_name = null;

    // Indicates if this partition is marked as a fast partition.
    private boolean m_isFastPartition = false;

    /**
     * Protected constructor to be accessed by the arch specific classes.
     * 
     * @param usingElement
     *            - the element whose containing partition we are trying to
     *            construct
     * @param regions
     *            - the initial MkMemoryRegion Set.
     */
    protected MkMemoryPartition(AbstractOsElement usingElement, MkMemoryRegion... regions)
    {
        // A null regions array gives an empty partition, and a null entry in the array throws
        // NullPointerException. Each region gets the element registered before it is added.
        super();
        this.m_usingElement = usingElement;
        this.m_name = null;
        if (null != regions)
        {
            for (final MkMemoryRegion mkRegion : regions)
            {
                mkRegion.addElement(usingElement);
                this.add(mkRegion);
            }
        }
    }

    /**
     * Protected constructor to be accessed by the arch specific classes.
     * 
     * @param name
     *            - the name of the generated partition
     * @param regions
     *            - the initial MkMemoryRegion Set.
     */
    protected MkMemoryPartition(String name, MkMemoryRegion... regions)
    {
        // A named partition registers no element with its regions.
        super();
        this.m_usingElement = null;
        this.m_name = name;
        if (null != regions)
        {
            for (final MkMemoryRegion mkRegion : regions)
            {
                this.add(mkRegion);
            }
        }
    }

    /**
     * Getter for the element associated to the partition or null.
     * 
     * @return the associated element.
     */
    public AbstractOsElement getUsingElement()
    {
        return this.m_usingElement;
    }

    /**
     * Getter for the name under which the partition will be generated.
     * 
     * @return the name of the partition, or null if the partition is
     *         associated with an element.
     */
    public String getName()
    {
        return this.m_name;
    }

    /**
     * Adds all regions of another partition to the current one, and associates
     * them with the element of the current one.
     * 
     * @param part
     *            - the partition whose regions are added
     */
    public void add(MkMemoryPartition part)
    {
        // Overloads, not overrides, add; regions already present are still registered with this
        // partition's element.
        for (final MkMemoryRegion mkMemoryRegion : part)
        {
            if (null != this.getUsingElement())
            {
                mkMemoryRegion.addElement(this.getUsingElement());
            }
            this.add(mkMemoryRegion);
        }
    }

    @Override
    public boolean add(MkMemoryRegion o)
    {
        // The element is registered with the region even when the region is already in the set and
        // false is returned.
        if (null != this.getUsingElement())
        {
            o.addElement(this.getUsingElement());
        }
        if (!this.contains(o))
        {
            return super.add(o);
        }
        return false;
    }

    @Override
    public boolean addAll(Collection<? extends MkMemoryRegion> c)
    {
        // All regions get the element registered before any are added. The result is true if at
        // least one region was new.
        if (null != this.getUsingElement())
        {
            for (final MkMemoryRegion reg : c)
            {
                reg.addElement(this.getUsingElement());
            }
        }
        boolean changed = false;
        for (final MkMemoryRegion reg : c)
        {
            changed |= this.add(reg);
        }
        return changed;
    }

    /**
     * The flag can only be set; nothing here clears it again.
     */
    public void setFastPartition()
    {
        this.m_isFastPartition = true;
    }

    public boolean isFastPartition()
    {
        return this.m_isFastPartition;
    }
}
