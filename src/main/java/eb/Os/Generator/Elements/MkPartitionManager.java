package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.IOsElementGenerator;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CData;
import eb.Os.Generator.Output.DataTypes.FlagList;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;
import eb.Os.Generator.Output.OutputCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Manager for memory partitions and memory regions of the microkernel.
 */
public class MkPartitionManager implements IOsElementGenerator {

    /**
     * The section name used for the OutputCollector.
     */
    public static final String SECTION_NAME = "Memory Partitions";


    /**
     * Passed on to every region this manager creates itself, such as the OS IO region.
     */
    protected final MessageRouter m_messages;


    protected IArchProperties m_archProperties = null;

    /**
     * The list with all partitions (one partition list per core).
     */
    protected final ArrayList<MkPartitionList> m_corePartitions;


    /* region memory area */

    /**
     * An array list to store all regions of the memory partitions.
     */
    private ArrayList<MkMemoryRegion> m_regions = new ArrayList<>();

    /**
     * Regions that are not located in any partition.
     */
    private ArrayList<MkMemoryRegion> m_regionsWithoutPartition = new ArrayList<>();

    /**
     * Defines an artificial set of regions located in OS IO partition of the OS application
     * (i.e., there is no representation of those regions in the configuration model).
     */
    private Collection<MkMemoryRegion> m_osIoRegions = null;

    /* region memory area end */



    /**
     * Memory partition manager constructor.
     *
     * @param messages an error and message handler
     * @param archProperties the architecture properties object
     * @param coreParts arrays of memory partitions for the cores
     */
    public MkPartitionManager(MessageRouter messages, IArchProperties archProperties,
        ArrayList<MkPartitionList> coreParts)
    {
        m_messages = messages;
        m_archProperties = archProperties;
        // The list is indexed by core ID, so it needs an entry at every index that getCore or the
        // used-core loops ask for.
        m_corePartitions = coreParts;
    }

    /**
     * Returns the partition list which is assigned to the core.
     *
     * @param coreId the core to be configured
     * @return a list with all partitions assigned to the given core
     */
    public final MkPartitionList getCore(int coreId) {
        // A core ID outside the list throws IndexOutOfBoundsException rather than returning null.
        return m_corePartitions.get(coreId);
    }



    /** Adds regions that belong to no partition; they are linked and set up along with the partitions. */
    public void addRegionsWithoutPartition(ArrayList<MkMemoryRegion> regs) {
        // Entries are appended as given, so duplicates stay. link and setup handle them after the
        // core partitions.
        m_regionsWithoutPartition.addAll(regs);
    }

    /**
     * Search for the memory partition of a given element over all cores.
     *
     * @param element the element to search the partition for
     * @return a reference to the partition found or null
     */
    public MkMemoryPartition getPartition(AbstractOsElement element) {
        // Cores are searched in list order, and the first list that returns a partition wins.
        MkMemoryPartition found = null;
        for (MkPartitionList partitions : m_corePartitions) {
            found = partitions.getPartition(element);
            if (found != null)
            {
                break;
            }
        }
        return found;
    }

    /**
     * Search for a memory partition with a given configuration name.
     * <p>
     * This method must be used with caution because the order of searching is
     * unclear after different partitions with the same name. Use the method
     * below and give a core ID if possible. See getPartition(String, int).
     *
     * @param name a (memory) partition name
     * @return a reference to the partition with the given name found or null
     */
    public MkMemoryPartition getPartition(String name) {
        MkMemoryPartition found = null;
        if (name != null)
		{
			// With equal names on several cores, the lowest list index wins.
			for (MkPartitionList partitions : m_corePartitions) {
				found = partitions.getPartition(name);
				if (found != null)
				{
					break;
				}
			}
		}
        return found;
    }

    /**
     * Search for a memory partition with a given name in a given core.
     *
     * @param name a (memory) partition name
     * @param coreId the core where to search for the name
     * @return a reference to the partition with the given name in a given core, or null if no name was given
     */
    public MkMemoryPartition getPartition(String name, int coreId) {
        if (name != null)
        {
            MkPartitionList corePartitions = getCore(coreId);
            return corePartitions.getPartition(name);
        }
        return null;
    }

    /**
     * Returns the internal index for a partition applying to the complete partition
     * array over all cores.
     *
     * @param part a partition to search for
     * @return the internal index of the parameter partition (or -1 if not found)
     */
    public int getPartitionIndex(MkMemoryPartition part) {
        // The index counts the sizes of all earlier lists, used or not. Example: lists of sizes 3
        // and 2, part at position 1 of the second list, result 3 + 1 = 4.
        int idx = -1;
        int offset = 0;
        for (MkPartitionList partitions : m_corePartitions) {
            int found = partitions.getPartitionIndex(part);
            if (found != -1) {
                idx = offset + found;
                break;
            } else {
                offset += partitions.size();
            }
        }
        return idx;
    }

    @Override
    public boolean preLink(OsGenerator generator) {
        return true;
    }

    @Override
    public boolean link(OsGenerator generator) {
        boolean retVal = true;
        // &= does not short-circuit, so every partition and region is still linked after a failure
        // and all errors are reported.
        for (int ucoreId : generator.getUsedCoreIds()) {
            retVal &= m_corePartitions.get(ucoreId).link(generator);
        }
        for (MkMemoryRegion reg : m_regionsWithoutPartition) {
            retVal &= reg.link(generator);
        }
        /* Link the regions of each used core's partitions */
        for (int ucoreId : generator.getUsedCoreIds()) {
            // Region linking runs only after all partitions and unpartitioned regions are linked.
            // Its result does not feed retVal.
            m_corePartitions.get(ucoreId).linkRegions(generator);
        }
        return retVal;
    }

    @Override
    public boolean setup(OsGenerator generator) {
        boolean retVal = true;
        /*
         * Set up the partitions of the used cores and the regions without partition,
         * then fill the region array.
         */
        for (int ucoreId : generator.getUsedCoreIds()) {
            retVal &= m_corePartitions.get(ucoreId).setup(generator);
        }
        for (MkMemoryRegion reg : m_regionsWithoutPartition) {
            retVal &= reg.setup(generator);
        }
        // The exception is reported through the generator and turned into a false result, so setup
        // itself does not throw it.
        try {
            setupRegionArray(generator);
        } catch (NotInitializedException ex) {
            generator.catchException(ex);
            retVal = false;
        }
        return retVal;
    }

    /**
     * Collects the regions of the partitions of all used cores into the region array.
     *
     * @param generator the generator
     * @throws NotInitializedException if required data is not yet initialized
     */
    protected void setupRegionArray(OsGenerator generator) throws NotInitializedException {
        for (int ucoreId : generator.getUsedCoreIds()) {
            // The unchecked accessor is needed here because the list is still empty before the
            // first push, and getAllRegions would throw. Each core appends to the same live list.
            m_corePartitions.get(ucoreId).pushRemainingRegions(this.accessAllRegions());
        }
    }

    private void addRegionToMapInit(StructData mapInit, int partCnt, MkMemoryRegion region) {
        FlagList mapInitMacro = new FlagList("MK_MEMORYREGIONMAP(", ",", ")");
        mapInitMacro.add(Integer.toString(partCnt));
        // The region number is the region's position in m_regions (first match). This keeps the
        // map in step with the region table generated from that list.
        mapInitMacro.add(Integer.toString(m_regions.indexOf(region)));
        mapInitMacro.add(region.getFlags().toString());
        mapInitMacro.add(region.getArchInitForRegionmap());
        mapInit.add(mapInitMacro.toString());
    }


    /**
     * Within a partition, stack regions come first and then the others, each in the partition's
     * iteration order. Every region gets exactly one entry, so the return value equals
     * part.size().
     */
    private int genRegionMapsStacksFirst(StructData mapInit, MkMemoryPartition part, int partCnt, int regCnt) {
        // create stack region maps first in each partition
        int mapCnt = 0;
        // first, the stack regions
        for (MkMemoryRegion region : part) {
            if (region.isStack()) {
                addRegionToMapInit(mapInit, partCnt, region);
                mapCnt++;
            }
        }
        // second the rest
        for (MkMemoryRegion region : part) {
            if (!region.isStack()) {
                addRegionToMapInit(mapInit, partCnt, region);
                mapCnt++;
            }
        }
        return mapCnt;
    }

    private int genRegionMapsInOrder(StructData mapInit, MkMemoryPartition part, int partCnt, int regCnt) {
        // create region maps in the same order as the regions themselves
        int mapCnt = 0;
        for (MkMemoryRegion region : part) {
            addRegionToMapInit(mapInit, partCnt, region);
            mapCnt++;
        }
        return mapCnt;
    }

    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
        OutputCollector partitions = new OutputCollector();
        partitions.setCurrentSection(SECTION_NAME);

        /* first create the partition list(s) */
        int numPartitions = 0;
        // Covers every ID below the end marker but counts only the partitions of cores in use.
        for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++) {
            if (generator.isCoreInUse(coreId)) {
                MkPartitionList partlist = getCore(coreId);
                partitions.add(partlist.generate(generator));
                numPartitions += partlist.size();
            }
        }

        // The adjusted value only feeds MK_CFG_NMEMORYPARTITIONS. The partition table below still
        // gets one entry per partition.
        numPartitions = processPartitionCount(generator, numPartitions);

        partitions.add(generator.genMkConfigFile, new Macro("MK_CFG_NMEMORYPARTITIONS", Integer.toString(numPartitions)));
        partitions.add(generator.genMkConfigFile, new Macro("MK_CFG_NMEMORYREGIONS", Integer.toString(m_regions.size())));

        // create memory partition config
        Macro partConfig = new Macro("MK_CFG_MEMORYPARTITIONCONFIG");

        StructData partInit = new StructData();
        partInit.setBraces(false);
        partInit.setOrdinals(true);
        partInit.setStartInNextLine(true);

        // create memory region map config
        Macro mapConfig = new Macro("MK_CFG_MEMORYREGIONMAPCONFIG");

        StructData mapInit = new StructData();
        mapInit.setBraces(false);
        mapInit.setOrdinals(true);
        mapInit.setStartInNextLine(true);

        // create the objects
        int partCnt = 0;
        int regCnt = 0;
        int mapCnt = 0;
        // partCnt and regCnt keep running across cores, so indices are global. Example: partitions
        // of sizes 2 and 3 give MK_MEMORYPARTITION(0,2) and MK_MEMORYPARTITION(2,3).
        for (int coreId : generator.getUsedCoreIds()) {
            int regCntCore = 0;
            MkPartitionList partlist = getCore(coreId);
            if (generator.isCoreInUse(coreId)) {
                partitions.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId + "_FIRST_MEMORYPARTITION", Integer.toString(partCnt)));
            }
            for (MkMemoryPartition part : partlist) {
                FlagList partInitMacro = new FlagList("MK_MEMORYPARTITION(", ",", ")");
                // The first region index must be added before regCnt is advanced below.
                partInitMacro.add(Integer.toString(regCnt));
                partInitMacro.add(Integer.toString(part.size()));
                regCnt += part.size();
                regCntCore += part.size();
                partInit.add(partInitMacro.toString());
                // create the region map, depending on mode
                switch(m_archProperties.getMkMemoryRegionOrder()) {
                    case MK_NORMAL:
                        mapCnt += genRegionMapsInOrder(mapInit, part, partCnt, regCnt);
                        break;
                    case MK_STACKS_FIRST:
                        mapCnt += genRegionMapsStacksFirst(mapInit, part, partCnt, regCnt);
                        break;
                    default:
                        throw new CtxtException("Incorrect memory region sort order.");
                }
                partCnt++;
            }
            // Sum of the sizes of this core's partitions. Example: sizes 2 and 3 give 5.
            partitions.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId + "_MPUREGIONCACHESIZE", Integer.toString(regCntCore)));
        }

        partConfig.addToDeclaration(partInit.getFormattedStructData().toArray(new String[0]));
        mapConfig.addToDeclaration(mapInit.getFormattedStructData().toArray(new String[0]));
        // Equals the total size of all partitions of the used cores, since each region of a
        // partition gets one map entry in either order mode.
        partitions.add(generator.genMkConfigFile, new Macro("MK_CFG_NMEMORYREGIONMAPS", Integer.toString(mapCnt)));

        // create memory region config
        Macro regionConfig = new Macro("MK_CFG_MEMORYREGIONCONFIG");

        StructData regionInit = new StructData();
        regionInit.setBraces(false);
        regionInit.setOrdinals(true);
        regionInit.setStartInNextLine(true);

        // Uses the same list order that addRegionToMapInit indexes into, so map entries and region
        // entries match.
        for (MkMemoryRegion region : m_regions) {
            regionInit.add(region.getCInitMacro(generator));
        }

        regionConfig.addToDeclaration(regionInit.getFormattedStructData().toArray(new String[0]));

        // add to part collector
        partitions.add(generator.genMkConfigFile, partConfig);
        partitions.add(generator.genMkConfigFile, mapConfig);
        partitions.add(generator.genMkConfigFile, regionConfig);

        // declare region symbols
        SectionDataContainer regDecls = new SectionDataContainer();
        regDecls.addCondition(Helpers.getConditionMK_ASM());
        for (MkMemoryRegion region : m_regions) {
            regDecls.add(new CData("mk_machineword_t " + region.getStartSymbolName(true)));
            regDecls.add(new CData("mk_machineword_t " + region.getLimitSymbolName(true)));
            // Init regions also declare a BSS-start symbol and an init-data symbol.
            if (region.isInit())
            {
                regDecls.add(new CData("mk_machineword_t " + region.getBStartSymbolName(true)));
                regDecls.add(new CData("mk_machineword_t " + region.getIDataSymbolName(true)));
            }
        }
        partitions.setCurrentSection("Memory Partitions Symbol Declarations");
        // The deviation markers must enclose the declarations directly.
        partitions.add(generator.genMkConfigFile, new FreeFormatText("/* Deviation MISRAC2012-2, MISRAC2012-3 <START> */"));
        partitions.add(generator.genMkConfigFile, regDecls);
        partitions.add(generator.genMkConfigFile, new FreeFormatText("/* Deviation MISRAC2012-2, MISRAC2012-3 <STOP> */"));

        return partitions;
    }

    @Override
    public String getGenId() throws NotInitializedException {
        return "";
    }

    @Override
    public boolean isSetupFinished() {
        return true;
    }

    /**
     * Getter for the memory regions.
     * This method has a precondition that the regions were initialized, so
     * {@link #accessAllRegions()} must be called if the regions are needed in an
     * unpredictable situation.
     *
     * @return the array list with all regions
     * @throws NotInitializedException if the regions are empty that means not initialized
     */
    public ArrayList<MkMemoryRegion> getAllRegions() throws NotInitializedException {
        // A configuration that yields no regions at all also throws here.
        if (this.m_regions.size() == 0) {
            throw new NotInitializedException();
        } else {
            return m_regions;
        }
    }

    /**
     * Getter for the memory regions.
     * This method does not check whether the list was initialized (is populated),
     * see {@link #getAllRegions()} for the checked variant.
     *
     * @return the array list with all regions
     */
    public ArrayList<MkMemoryRegion> accessAllRegions() {
        return m_regions;
    }



    /**
     * Returns the number of statically defined (i.e, user-configured) memory partitions.
     *
     * @return the number of partitions
     */
    public int getNumberOfStaticPartitions() {
        int nStaticPartitions = 0;
        for (MkPartitionList partlist: m_corePartitions) {
            nStaticPartitions += partlist.getNumberOfStaticPartitions();
        }
        return nStaticPartitions;
    }


    /**
     * Returns (and creates, if necessary) an artificial set of regions located
     * in OS IO partition of the OS application.
     *
     * @return The set of regions.
     */
    public final Collection<MkMemoryRegion> getOsIoRegions(OsGenerator generator) {
        if (m_osIoRegions == null) {
            // Created on the first call only. Later calls return the same collection and ignore
            // their generator argument.
            m_osIoRegions = createOsIoRegions(generator);
        }

        return m_osIoRegions;
    }

    protected Collection<MkMemoryRegion> createOsIoRegions(OsGenerator generator) {
        MkMemoryRegion osio = MkMemoryRegion.newRegion(m_messages, m_archProperties, "MK_OsIo", null, null,
            MkMemoryRegion.MKREGION_U_RW, false, false, null);

        // Collections.singleton is immutable, so callers cannot add OS IO regions to it.
        return Collections.singleton(osio);
    }

    /**
     * Override this method to additionally process the partition count according
     * to the actual state of the partition generation.
     *
     * @param numPartitions Default number of configured partitions.
     * @return the partition count, 0 if memory protection debugging is off
     */
    protected int processPartitionCount(OsGenerator generator, int numPartitions) {
        if (generator.getOsConfig().getDebugMemoryProtection() == OsConfig.OsDebugProtection.OFF) {
            numPartitions = 0;
        }

        return numPartitions;
    }

}
