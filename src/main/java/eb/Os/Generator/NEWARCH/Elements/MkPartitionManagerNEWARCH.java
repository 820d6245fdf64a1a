/*
 * Partition manager for this architecture that adds nothing to MkPartitionManager; it takes the
 * partition lists and hands them to the base constructor as given.
 */
package eb.Os.Generator.NEWARCH.Elements;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.MkPartitionList;
import eb.Os.Generator.Elements.MkPartitionManager;

import java.util.ArrayList;

public class MkPartitionManagerNEWARCH extends MkPartitionManager {

    public MkPartitionManagerNEWARCH(MessageRouter messages, IArchProperties archProperties, ArrayList<MkPartitionList> partlist) {
        super(messages, archProperties, partlist);
    }




}
