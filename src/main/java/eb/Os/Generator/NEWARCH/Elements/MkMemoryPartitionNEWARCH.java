/*
 * Memory partition for this architecture; both constructors, one taking the element that uses the
 * partition and one taking a name, pass their regions on to MkMemoryPartition unchanged.
 */
package eb.Os.Generator.NEWARCH.Elements;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Elements.MkMemoryPartition;
import eb.Os.Generator.Elements.MkMemoryRegion;

/**
 * Represents a memory area that owns various regions
 */
public class MkMemoryPartitionNEWARCH extends MkMemoryPartition {
    private static final long serialVersionUID  = 1L;

    public MkMemoryPartitionNEWARCH(AbstractOsElement usingElement, MkMemoryRegion... regions) {
        super(usingElement, regions);
    }

    public MkMemoryPartitionNEWARCH(String name, MkMemoryRegion... regions) {
        super(name, regions);
    }
}
