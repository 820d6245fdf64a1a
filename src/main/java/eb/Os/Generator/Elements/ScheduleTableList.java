package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.ScheduleTable.ExpiryPoint;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.FlagList;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of schedule tables.
 */
public class ScheduleTableList extends AbstractOsElementList<ScheduleTable>
{

	/**
	 * Creates an empty list. The filtering helpers below fill it with tables taken from this list,
	 * so both lists share the same ScheduleTable objects.
	 */
	public ScheduleTableList(MessageRouter messages, IArchProperties archProperties)
	{
		super(messages, archProperties);
	}

	public ScheduleTableList(DCtxt listNode, MessageRouter messages, IArchProperties archProperties)
	{
		super(messages, archProperties);

		// Throws CtxtException for a null or non-list node. Otherwise one ScheduleTable is created
		// per entry, in node order.
		if ((listNode == null) || (!listNode.any.isLst()))
		{
			throw new CtxtException("No list node passed to ScheduleTableList.");
		}

		for (DCtxt element : listNode.ctr.getEntries())
		{
			m_osElements.add(new ScheduleTable(element, messages, archProperties));
		}
	}

	@Override
	public boolean setup(OsGenerator generator)
	{
		return super.setup(generator);
	}

	@Override
	public OutputCollector generate(OsGenerator generator) throws NotInitializedException
	{
		OutputCollector sTables = new OutputCollector();
		sTables.setCurrentSection("Schedule Tables");

		// generate configurations
		sTables.add(super.generate(generator));

		// generate configuration flag for the the number of schedule tables.
		// We need this in the OS configuration file to condition things depending on whether autosar schedule
		// tables are present or not
		int numSts = 0;
		// Simple schedule tables are excluded, so OS_NSCHEDULES counts AUTOSAR tables only. The
		// same count is reused for MK_CFG_NSCHEDULETABLES and as the first SST identifier.
		for (ScheduleTable st : m_osElements)
		{
			if (!st.isSimpleScheduleTable())
			{
				numSts++;
			}
		}
		sTables.add(generator.genConfigFiles, new Macro("OS_NSCHEDULES", Integer.toString(numSts)));

		// A synchronized simple table is not counted here; only synchronized AUTOSAR tables are.
		int numSyncSts = 0;
		for (ScheduleTable st : m_osElements)
		{
			if (!st.isSimpleScheduleTable() && st.isSynchronized())
			{
				numSyncSts++;
			}
		}
		sTables.add(generator.genConfigFiles, new Macro("OS_NSCHEDULESSYNC", Integer.toString(numSyncSts)));

		if (m_osElements.size() > 0)
		{
			// generate identifiers
			sTables.add(genIdentifiers(getScheduleTables(false), "Schedule Tables", true, generator));

			// generate actual configuration data structure
			sTables.add(genConfigStruct(this, "OS_STCONFIG", "Schedule Tables", generator));

			// Generate the number of expiry point actions of all AUTOSAR schedule tables
			int numEp = getNumberOfEPActions(getExpiryPoints(false));
			// OS_NSTENTRIES is emitted even when it is 0. OS_STENTRIES is emitted only when this
			// count is above 0.
			sTables.add(generator.genConfigFiles, new Macro("OS_NSTENTRIES", Integer.toString(numEp)));

			// This is a very long structure.
			// Therefore generate the macros declaring all configuration only
			// if there are any expiry point actions at all.
			if (numEp > 0)
			{
				Macro stEntries = genEntryConfig("OS_STENTRIES", generator);
				sTables.add(generator.genConfigFiles, stEntries);
			}
		}

		// Something like OS_NSCHEDULES_COREx (x = core id)
		for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++)
		{
			// Every core id from 0 up to, but not including, getEndOfCoreIds() gets a macro, even
			// when its count is 0. Only AUTOSAR tables are counted.
			sTables.add(generator.genConfigFiles,
					new Macro("OS_NSCHEDULES_CORE" + coreId, Integer.toString(getNumberOfScheduleTables(coreId))));
		}

		sTables.add(generator.genMkConfigFile, new Macro("MK_CFG_NSCHEDULETABLES", Integer.toString(numSts)));

		StructData mkProps = generateMKQmOsObjectProperties(generator);
		mkProps.setBraces(false); // don't print braces for concatenated property structs
		sTables.add(generator.genMkConfigFile,
				new Macro("MK_CFG_SCHEDULETABLEPROPERTIES", mkProps.getFormattedStructData().toArray(new String[0])));

		// The SST constants are emitted even when there are no simple tables, with counts of 0.
		// The counter, action, identifier and include output needs at least one simple table.
		if (generator.isMicroKernel())
		{
			// generate SST constants in MK config file
			generateMkSstConstants(generator, sTables);

			if (getScheduleTables(true).size() > 0)
			{
				// generate SST counters in kernel file
				generateMkSstCounters(generator, sTables);

				// generate SST actions in kernel file
				generateMkSstActions(generator, sTables);

				// generate SST identifiers in user files
				generateMkSstIdentifiers(generator, numSts, sTables);

				// generate include for 'Mk_sst.h' into MK config file
				FreeFormatText incl = new FreeFormatText();
				incl.setHeader(IDataCollector.PrintLocType.DECL, "#include <private/Mk_sst.h>");
				sTables.addToEnvelope(generator.genMkConfigFile, incl);
			}
		}

		return sTables;
	}

	/**
	 * Sums the optimized action counts. An empty list gives 0.
	 */
	private static int getNumberOfEPActions(ArrayList<ExpiryPoint> eps)
	{
		int ret = 0;

		for (ExpiryPoint ep : eps)
		{
			ret += ep.getOptimizedNumberOfActions();
		}

		return ret;
	}

	/**
	 * generate SST counters
	 *
	 * @param generator
	 *
	 * @throws NotInitializedException
	 */
	private void generateMkSstCounters(OsGenerator generator, OutputCollector output) throws NotInitializedException
	{
		// SST counter are specified 'per-core', i.e. one list of
		// counters per core. We need to maintain local indices separately
		// for the individual core-local lists.

		// enumeration of core-local SST counter lists. Local to this method.
		int[] coreLocalSstCntrIdxs = new int[generator.getEndOfCoreIds()];
		// global offset index into SST action table
		int epActionIdxOffset = 0;

		// generate counter structures for all simple schedule tables
		StructData mkCounterList = new StructData();
		mkCounterList.setBraces(false);
		mkCounterList.setOrdinals(true);
		mkCounterList.setStartInNextLine(true);

		// For all simple schedule tables...
		for (ScheduleTable st : this)
		{
			// The core id indexes an array of getEndOfCoreIds() entries, so an owning core at or
			// above that bound throws ArrayIndexOutOfBoundsException.
			if (st.isSimpleScheduleTable())
			{
				// determined owning core
				int sstCoreId = st.getOwningApplication().getCoreAssignment();
				FlagList sstCntrEntry = new FlagList();

				// Generate configuration 'cookie cutter'
				Counter stCntr = st.getCounter();
				// Each counter gets its index in its core's list and the global start of its
				// actions. Example: A (core 0, 2 actions), B (core 1, 3 actions), C (core 0, 1
				// action) give A=(0,0), B=(0,2), C=(1,5).
				stCntr.getMkConfigStruct(generator, sstCoreId, coreLocalSstCntrIdxs[sstCoreId], epActionIdxOffset,
						sstCntrEntry);
				mkCounterList.add(sstCntrEntry.toString(), stCntr.getName());
				// increment global offset in action table by the number of configured expiry points
				epActionIdxOffset += st.getNumberOfEPActions();
				// increment offset in core-local counter list
				coreLocalSstCntrIdxs[sstCoreId]++;
			}
		}

		// generate array of all counters for all simple schedule tables.
		if (mkCounterList.size() > 0)
		{
			Macro mkCounters = new Macro("MK_CFG_SSTCOUNTERTABLE");
			mkCounters.addToDeclaration(mkCounterList.getFormattedStructData().toArray(new String[0]));

			output.setCurrentSection("Simple Schedule Tables");
			output.add(generator.genMkConfigFile, mkCounters);
		}

		return;
	}

	/**
	 * generate MK-constants related to SSTs
	 *
	 * @param generator
	 */
	private void generateMkSstConstants(OsGenerator generator, OutputCollector output)
	{
		output.setCurrentSection("Simple Schedule Tables");
		int totalNumSsts = 0;

		// Something like MK_CFG_Cx_NSSTS (x = each used core id)
		for (int i : generator.getUsedCoreIds())
		{
			// Only used core ids get a per-core macro. MK_CFG_NSSTS is the sum over those cores
			// alone.
			int numSstsOnCore = getNumberOfMkScheduleTables(i);
			output.add(generator.genMkConfigFile,
					new Macro("MK_CFG_C" + Integer.toString(i) + "_NSSTS", Integer.toString(numSstsOnCore)));
			totalNumSsts += numSstsOnCore;
		}

		output.add(generator.genMkConfigFile, new Macro("MK_CFG_NSSTS", Integer.toString(totalNumSsts)));

		output.add(generator.genMkConfigFile,
				new Macro("MK_CFG_NSSTACTIONS", Integer.toString(getNumberOfEPActions(getExpiryPoints(true)))));
	}

	/**
	 * generate SST action table (part of MK configuration)
	 *
	 * @param generator
	 */
	private void generateMkSstActions(OsGenerator generator, OutputCollector output)
	{
		// generate array of all actions for all simple schedule tables
		StructData epInitializers = new StructData();
		epInitializers.setBraces(false); // don't print braces for concatenated property structs
		epInitializers.setOrdinals(true);
		epInitializers.setStartInNextLine(true);

		for (ScheduleTable.ExpiryPoint ep : getExpiryPoints(true))
		{
			ep.getMkConfigStruct(generator, epInitializers);
		}

		// With no expiry points on simple tables, no action table macro is emitted.
		if (epInitializers.size() > 0)
		{
			Macro sstActions = new Macro("MK_CFG_SSTACTIONTABLE");
			sstActions.addToDeclaration(epInitializers.getFormattedStructData().toArray(new String[0]));

			output.setCurrentSection("Simple Schedule Tables");
			output.add(generator.genMkConfigFile, sstActions);
		}
	}

	/**
	 * generates identifiers for SSTs
	 *
	 * @param generator
	 */
	private final void generateMkSstIdentifiers(OsGenerator generator, int idOffset, OutputCollector output)
	{
		output.setCurrentSection("Simple Schedule Tables");
		// SST identifiers continue after the AUTOSAR identifiers. With 3 AUTOSAR tables, the
		// simple tables get 3, 4, and so on, in list order.
		int sstId = idOffset;

		for (ScheduleTable st : getScheduleTables(true))
		{
			Macro m = new Macro(st.getName(), Integer.toString(sstId));
			output.add(generator.genMkUserFile, m);
			sstId++;
		}
	}

	/**
	 * @param macroName
	 *            name of the macro the configuration shall be written to
	 * @return macro describing schedule table expirty point table
	 */
	protected Macro genEntryConfig(String macroName, OsGenerator generator)
	{
		Macro config = new Macro(macroName);

		// generate calls this only when there is at least one AUTOSAR expiry point action. The
		// "{}" branch applies only to a list with no tables at all.
		if (m_osElements.size() > 0)
		{
			Iterator<ExpiryPoint> entryIt = getExpiryPoints(false).iterator();
			while (entryIt.hasNext())
			{
				ExpiryPoint ep = entryIt.next();
				StructData configStruct = ep.getConfigStruct(generator);

				// Only the final expiry point is marked last; all earlier ones are explicitly
				// unmarked.
				if (!entryIt.hasNext())
				{
					configStruct.setLast(true);
				}
				else
				{
					configStruct.setLast(false);
				}

				config.addToDeclaration(configStruct.getFormattedStructData().toArray(new String[0]));
			}
		}
		else
		{
			config.setDeclaration("{}");
		}

		return config;
	}

	/**
	 * @param macroName
	 *            name of the macro the configuration shall be written to
	 * @return Macro describing all MK expiry point table entries
	 */
	protected Macro genMkEntryConfig(String macroName, OsGenerator generator)
	{
		Macro config = new Macro(macroName);

		if (m_osElements.size() > 0)
		{
			Iterator<ExpiryPoint> entryIt = getExpiryPoints(true).iterator();
			while (entryIt.hasNext())
			{
				ExpiryPoint ep = entryIt.next();
				StructData configStruct = ep.getConfigStruct(generator);

				if (!entryIt.hasNext())
				{
					configStruct.setLast(true);
				}
				else
				{
					configStruct.setLast(false);
				}

				config.addToDeclaration(configStruct.getFormattedStructData().toArray(new String[0]));
			}
		}
		else
		{
			config.setDeclaration("{}");
		}

		return config;
	}

	/**
	 * True if any table is synchronized, simple tables included. An empty list gives false. Every
	 * table is queried, because | does not short-circuit.
	 */
	public boolean hasSynchronization()
	{
		boolean return_value = false;

		for (ScheduleTable table : m_osElements)
		{
			return_value = return_value | table.isSynchronized();
		}

		return return_value;
	}

	public int getNumAutostartScheduleTables()
	{
		int num = 0;
		for (ScheduleTable st : m_osElements)
		{
			if (st.isAutoStart())
			{
				num++;
			}
		}

		return num;
	}

	/**
	 * The returned list holds the same ScheduleTable objects, not copies.
	 */
	public ScheduleTableList getAutostartScheduleTables()
	{
		ScheduleTableList sTables = new ScheduleTableList(m_messages, m_archProperties);
		for (ScheduleTable st : m_osElements)
		{
			if (st.isAutoStart())
			{
				sTables.add(st);
			}
		}
		return sTables;
	}

	public ArrayList<ExpiryPoint> getExpiryPoints(boolean isMk)
	{
		ArrayList<ExpiryPoint> expPoints = new ArrayList<ExpiryPoint>();

		for (ScheduleTable st : m_osElements)
		{
			// isMk true selects expiry points of simple tables, false those of AUTOSAR tables.
			// Order is table order, then each table's own point order.
			if (st.isSimpleScheduleTable() == isMk)
			{
				expPoints.addAll(st.getExpiryPoints());
			}
		}

		return expPoints;
	}

	private int getNumberOfMkScheduleTables(int coreId)
	{
		int num = 0;

		try
		{
			for (ScheduleTable st : m_osElements)
			{
				if (st.isSimpleScheduleTable() && (st.getOwningApplication().getCoreAssignment() == coreId))
				{
					num++;
				}
			}
		}
		catch (NotInitializedException ex)
		{
			// NotInitializedException is rethrown as CtxtException so callers need no checked
			// exception.
			throw new CtxtException("Failed to determine core id of simple schedule table.");
		}

		return num;
	}

	private int getNumberOfScheduleTables(int coreId)
	{
		int num = 0;

		try
		{
			for (ScheduleTable st : m_osElements)
			{
				if (!st.isSimpleScheduleTable() && (st.getOwningApplication().getCoreAssignment() == coreId))
				{
					num++;
				}
			}
		}
		catch (NotInitializedException ex)
		{
			throw new CtxtException("Failed to determine core id of schedule table.");
		}

		return num;
	}

	/**
	 * Returns the list of schedule tables as defined in the Autosar specification.
	 *
	 * @return list of schedule tables as defined in the Autosar specification.
	 */
	public final ScheduleTableList getAutosarScheduleTables()
	{
		// Returns a new list sharing this list's non-simple tables.
		return getScheduleTables(false);
	}

	/**
	 * Returns either the list of autosar defined schedule tables or the list of multicore specific simple schedule tables.
	 *
	 * @param onlySimple
	 *            flag indicating whether to return simple or autosar schedule tables
	 * @return List of schedule tables
	 */
	private final ScheduleTableList getScheduleTables(boolean onlySimple)
	{
		ScheduleTableList stl = new ScheduleTableList(m_messages, m_archProperties);
		for (ScheduleTable st : this)
		{
			// onlySimple true keeps only simple tables; false keeps only AUTOSAR tables. Each
			// table lands in exactly one of the two lists.
			if (st.isSimpleScheduleTable() == onlySimple)
			{
				stl.add(st);
			}
		}
		return stl;
	}
}
