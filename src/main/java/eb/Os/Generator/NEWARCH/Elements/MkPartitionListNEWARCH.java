/*
 * Partition list for one core on this architecture; the core id and other arguments go unchanged
 * to MkPartitionList, which holds all behaviour.
 */
package eb.Os.Generator.NEWARCH.Elements;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.MkPartitionList;

public class MkPartitionListNEWARCH extends MkPartitionList {
    private static final long serialVersionUID = 1L;

    public MkPartitionListNEWARCH(MessageRouter messages, IArchProperties archProperties, Integer coreId) {
        super(messages, archProperties, coreId);
    }
}
