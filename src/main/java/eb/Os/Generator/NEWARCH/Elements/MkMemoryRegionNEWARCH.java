/*
 * Memory region for this architecture that, during setup, also joins the kernel partition when it
 * is kernel-accessible, and builds its flag list from its super and user flags.
 */
package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.MkMemoryPartition;
import eb.Os.Generator.Elements.MkMemoryRegion;
import eb.Os.Generator.Elements.MkPartitionManager;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.FlagList;

public class MkMemoryRegionNEWARCH extends MkMemoryRegion {

    public MkMemoryRegionNEWARCH(DCtxt context, MessageRouter messages, IArchProperties archProperties) {
        super(context, messages, archProperties);
    }

    public MkMemoryRegionNEWARCH(MessageRouter messages, IArchProperties archProperties, String name, AbstractOsElement element,
            String superFlags,
            String userFlags,
            Boolean init,
            Boolean stack,
            Long regionSize) {
        super( messages, archProperties, name, element, superFlags, userFlags, init, stack, regionSize );
    }


    @Override
    public boolean setup(OsGenerator generator) {
        boolean ret = super.setup(generator);

        MkPartitionManager pm = generator.getMkPartitionManager();

        // Only kernel-accessible regions are added; the base setup result is returned whatever
        // happens here.
        if (this.isKernelAccessible()) {
            MkMemoryPartition p = pm.getPartition(MicroKernelNEWARCH.MK_PARTITION_KERNEL);
            // If no partition named P_Kernel exists, the region is not added and no error is
            // reported.
            if (p != null) {
                p.add(this);
            }
        }
        return ret;
    }



    @Override
    public FlagList getFlags() {
        // The list holds the super flags then the user flags, each only when set.
        FlagList flags = new FlagList();

        if (m_superFlags != null)
            flags.add(m_superFlags);

        if (m_userFlags  != null)
            flags.add(m_userFlags);

        // With neither set the list becomes MK_NULL, so it is never empty.
        if (flags.size() == 0)
            flags.add("MK_NULL");

        return flags;
    }



}
