/*
 * Holds the OS resources, builds filtered sub-lists of them, and generates the OS and microkernel
 * lock configuration. generate emits counts, lock ids, the lock list, identifiers and a config
 * struct for the used non-internal resources, then per-core counts through generateCoreLocal. A
 * lock id pairs a core id with the resource's index in that core's list of used resources.
 * Per-core resources of one kind must therefore share an index on every core, and
 * checkPerCoreResourceIds throws CtxtException when they do not. Each filter method returns a new
 * list that keeps the order of m_osElements.
 */
package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.Generator.Output.OutputFiles;

public class ResourceList extends AbstractOsElementList<Resource>
{
	public ResourceList(MessageRouter messages, IArchProperties archProperties)
	{
		super(messages, archProperties);
		
		// Sets the entry limit to Character.MAX_VALUE, which is 65535, the same limit the
		// list-node constructor uses.
		m_maxEntries = java.lang.Character.MAX_VALUE;
	}

	public ResourceList(DCtxt listNode, MessageRouter messages, IArchProperties archProperties)
	{
		super(messages, archProperties);
		
		m_maxEntries = java.lang.Character.MAX_VALUE;
		
		// A null or non-list node is rejected before any iteration; each child entry of the node
		// becomes one Resource, in node order.
		if (listNode == null || !(listNode.any.isLst()))
			throw new CtxtException("No list node passed to ResourceList.");

		for(DCtxt element : listNode.ctr.getEntries())
		{
			m_osElements.add(new Resource(element, messages, archProperties));
		}
	}
	
	@Override
	public OutputCollector generate(OsGenerator generator) throws NotInitializedException 
	{		
		OutputCollector resources = new OutputCollector();
		resources.setCurrentSection("Resources");
		
		resources.add(super.generate(generator));
		
		// Only resources that are not internal and report isUsed are counted and given ids, so
		// internal resources never appear in the lock output.
		ResourceList usedRes = getUsedNonInternalResources();
		
		resources.add(generator.genConfigFiles, new Macro("OS_NRESOURCES", Integer.toString(usedRes.size())));	

		/* MK-resource list */
		int nResources = usedRes.size();
		// MK_CFG_NLOCKS and OS_NRESOURCES always hold the same value, because both come from
		// usedRes.size().
		resources.add(generator.genMkConfigFile, new Macro("MK_CFG_NLOCKS", Integer.toString(nResources)));
		resources.add(generator.genMkConfigFile, new Macro("MK_CFG_NGLOBALLOCKS", Integer.toString(generator.getNumGlobalMkResources()))); 
		Macro resConfig = new Macro("MK_CFG_LOCKLIST");
		StructData resCfgEntries = new StructData();
		resCfgEntries.setBraces(false);
		
		resources.add(genMkElementIds("Resources", null, generator));

		for (Resource res : usedRes) // Resource are in same order as lockIds.
		{
			resCfgEntries.add("MK_LOCKCFG_" + res.getName());
		}

		// Runs before the lock list is emitted, so a mismatch throws and stops generation before
		// any lock list macro is added.
		checkPerCoreResourceIds(generator); // per-core resources must have the same local index on all cores

		resConfig.addToDeclaration(resCfgEntries.getFormattedStructData().toArray(new String[0]));
		resources.add(generator.genMkConfigFile, resConfig);
		
		// With no used resources, the identifiers and the OS_RESOURCES struct are left out
		// entirely.
		if (usedRes.size() > 0)
		{
			resources.add(genIdentifiers(usedRes, "Resources", false, generator));
			resources.add(genConfigStruct(usedRes, "OS_RESOURCES", "Resources", generator));
		}
		
		for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++)
		{
			// getResourcesOnCore gives this core's share of the whole list, and generateCoreLocal
			// then filters it down again to the used non-internal resources.
			getResourcesOnCore(coreId).generateCoreLocal(generator, coreId, resources);
		}

		return resources;
	}

	/**
	 * Called on a core-local list; it writes that list's count of used non-internal resources both
	 * as OS_NRESOURCES_COREn and as MK_CFG_Cn_NLOCKS.
	 */
	private void generateCoreLocal(OsGenerator generator, int coreId, OutputCollector resources) throws NotInitializedException 
	{
		ResourceList usedRes = getUsedNonInternalResources();
		
		resources.add(generator.genConfigFiles, new Macro("OS_NRESOURCES" + "_CORE" + coreId, Integer.toString(usedRes.size())));	
		
		resources.add(generator.genMkConfigFile, new Macro("MK_CFG_" + "C" + coreId + "_" + "NLOCKS", Integer.toString(usedRes.size())));
	}
	
	/*
	 * The identifies defining the per core resources depend on the use by the
	 * RES_SCHEDULER, MK_RESCAT1 or MK_RESCAT2 resources. These ressources are assigned to the same
	 * numbers on all cores and thus are disabled by the identifiers on all cores but the init core.
	 * The numbering of these resources has to agree with the numbering of the core local os resources,
	 * which are identified by their location in the local resource list. Check function takes care of this.
	 * Note, that local resources must appear with ascending order in the global list!
	 */
	@Override
	public OutputCollector genMkElementIds(String section, OutputFiles files, OsGenerator generator)
	{
		OutputCollector ids = new OutputCollector();
		if	(section != null) ids.setCurrentSection(section);
		
		OutputFiles outfiles = files;
		// A null file choice falls back to the microkernel user file; a null section leaves the
		// collector's section unset.
		if	(outfiles == null) outfiles = generator.genMkUserFile;
			
		try {
			ResourceList stdResources = getUsedNonInternalResources();
			if (stdResources.size() > 0)
			{		
				for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++)
				{
					ResourceList locList = (ResourceList)stdResources.getElementsOnCore(coreId); // fill the locList with resources on the current coreId
					
					for (Resource element: locList) // generate the identifies for all end user resources
					{
						// A per-core resource gets a single macro, emitted only while the loop is
						// on the init core, under its per-core user name and with core 0 in the
						// id. Any other resource gets its own core, e.g. local index 2 on core 1
						// gives MK_MakeLockId(1U, 2U).
						if (element.isPerCore())
						{
							if (coreId == generator.getOsConfig().getInitCoreId())
							{
								ids.add(outfiles, new Macro(element.getPerCoreUserName(), "MK_MakeLockId" + "(0U, " + locList.getId(element) + "U)"));
							}
						}
						else
						{
							ids.add(outfiles, new Macro(element.getName(), "MK_MakeLockId" + "(" + coreId + "U, " + locList.getId(element) + "U)"));
						}
					}
				}
			}
		}
		catch (NotInitializedException ex)
		{
			// The NotInitializedException is rethrown as a CtxtException whose message contains
			// the original exception.
			throw new CtxtException("unexpected uninitialized resource property: " + ex);
		}
		return ids;
	}
	
	public void checkPerCoreResourceIds(OsGenerator generator) throws NotInitializedException
	{
		ResourceList usedRes = getUsedNonInternalResources();
		
		// Sentinel for "kind not seen yet": the first per-core resource of a kind fixes the
		// expected local index, and every later resource of that kind must have the same index.
		final int INIT_IDX = -2;
		int idxSched = INIT_IDX; // store index of RES_SCHEDULER
		int idxCat1 = INIT_IDX; // store index of MK_RESCAT1
		int idxCat2 = INIT_IDX; // store index of MK_RESCAT2
		// One slot per spinlock, indexed by the spinlock's position in the generator's spinlock
		// list.
		int[] idxSpinlock = new int[generator.getSpinlocks().size()]; // store index of spinlocks
		for (int i = 0; i < idxSpinlock.length; i++)
			idxSpinlock[i] = INIT_IDX;
			
		for (Resource res : this)
		{
			if (!res.isPerCore())
				continue;

			int coreId = res.getOwningApplication().getCoreAssignment(); // find the core id for the used resources;
			// The index is taken from the used non-internal resources on the owning core, the same
			// list genMkElementIds numbers lock ids from.
			int locidx = usedRes.getElementsOnCore(coreId).getId(res); // used = for coreid, locidx is used to determine the id;
			
			if (res.isRES_SCHEDULER())
			{
				if (idxSched == INIT_IDX)
					idxSched = locidx;
				if (idxSched != locidx)
					throw new CtxtException("Mismatching indices for RES_SCHEDULER");
			}
			else if (res.isMK_RESCAT1())
			{
				if (idxCat1 == INIT_IDX)
					idxCat1 = locidx;
				if (idxCat1 != locidx)
					throw new CtxtException("Mismatching indices for MK_RESCAT1");
			}
			else if (res.isMK_RESCAT2())
			{
				if (idxCat2 == INIT_IDX)
					idxCat2 = locidx;
				if (idxCat2 != locidx)
					throw new CtxtException("Mismatching indices for MK_RESCAT2");
			}
			else if (res.belongsToSpinlock())
			{
				SpinLock spinlock = res.getSpinlock();
				int spinId = generator.getSpinlocks().getId(spinlock);
				if (idxSpinlock[spinId] == INIT_IDX)
					idxSpinlock[spinId] = locidx;
				if (idxSpinlock[spinId] != locidx)
					throw new CtxtException("Mismatching indices for spinlock " + spinlock.getName());
			}
			else
			{
				// Any per-core resource outside these four kinds is rejected.
				throw new CtxtException("unexpected per-core resource: " + res.getName());
			}
		}

		/*
		 * we found that all per-core resources with same use have the same resource id on all cores
		 */
	}
	
	@Override
	public void add(int index, Resource element) {
		// Only positional inserts are checked: RES_SCHEDULER may go in at index 0 and nowhere
		// else.
		if (element.isRES_SCHEDULER() && index != 0)
			throw new CtxtException("RES_SCHEDULER must be placed at index 0.");
		super.add(index, element);
	}
	
	@Override
	public boolean add(Resource o) {
		return super.add(o);
	}
		
	public ResourceList getUsedStandardResources() throws NotInitializedException
	{
		ResourceList resources = new ResourceList(m_messages, m_archProperties);
				
		for (Resource res : m_osElements)
		{
			if (res.getType() == Resource.ResourceType.STANDARD)
			{
				// Here "used" means referenced by at least one task or interrupt;
				// getUsedNonInternalResources uses res.isUsed instead.
				if (res.getUsingTasks().size()+res.getUsingInterrupts().size() > 0)
				{
					resources.add(res);
				}
			}
		}
		return resources;
	}
	
	public ResourceList getStandardResources()
	{
		ResourceList resources = new ResourceList(m_messages, m_archProperties);
		
		for (Resource res : m_osElements)
		{
			if (res.getType() == Resource.ResourceType.STANDARD)
			{
				resources.add(res);
			}
		}

		return resources;
	}
	
	public ResourceList getUsedInternalResources() throws NotInitializedException
	{
		ResourceList resources = new ResourceList(m_messages, m_archProperties);
		
		for (Resource res : m_osElements)
		{
			if (res.getType() == Resource.ResourceType.INTERNAL)
			{
				if (res.getUsingTasks().size()+res.getUsingInterrupts().size() > 0)
				{
					resources.add(res);
				}
			}
		}

		return resources;
	}

	public ResourceList getInternalResources()
	{
		ResourceList resources = new ResourceList(m_messages, m_archProperties);
		
		for (Resource res : m_osElements)
		{
			if (res.getType() == Resource.ResourceType.INTERNAL)
			{
				resources.add(res);
			}
		}
		
		return resources;
	}

	public ResourceList getUsedNonInternalResources() throws NotInitializedException
	{
		ResourceList resources = new ResourceList(m_messages, m_archProperties);
		
		for (Resource res : m_osElements)
		{
			if (res.getType() != Resource.ResourceType.INTERNAL)
			{

				if (res.isUsed()) {
					resources.add(res);
				}
			}
		}

		return resources;
	}
	
	public ResourceList getNonInternalResources()
	{
		ResourceList resources = new ResourceList(m_messages, m_archProperties);
		
		for (Resource res : m_osElements)
		{
			if (res.getType() != Resource.ResourceType.INTERNAL)
			{
				resources.add(res);
			}
		}
		
		return resources;
	}
	
	public ResourceList getByTaskRunPrio(int prio) throws NotInitializedException
	{
		ResourceList prioList = new ResourceList(m_messages, m_archProperties);
		
		for (Resource res : m_osElements)
		{
			// Picks resources used only by tasks, with no interrupts, whose task run priority
			// equals prio.
			if (res.getUsingTasks().size() > 0 && res.getUsingInterrupts().size() == 0
			    && res.getTaskRunPriority() == prio)
			{				
				prioList.add(res);
			}
		}
		return prioList;
	}
	
	public ResourceList getByInterruptRunPrio(int prio) throws NotInitializedException
	{
		ResourceList prioList = new ResourceList(m_messages, m_archProperties);
		
		int priority = prio;
		
		// When interrupt priorities descend, prio is mirrored before comparing: with
		// getMinIntPriority 15 and prio 3, the compared value is 15 - 3 + 1 = 13.
		if (!m_archProperties.isIntPriorityAscending())
			priority = m_archProperties.getMinIntPriority()-priority+1;
		
		for (Resource res : m_osElements)
		{
			if (res.getUsingInterrupts().size() > 0
				&& res.getInterruptRunPriority() == priority)
			{				
				prioList.add(res);
			}
		}

		return prioList;
	}

	public ResourceList getInterruptResources() throws NotInitializedException
	{
		ResourceList resources = new ResourceList(m_messages, m_archProperties);
		
		for (Resource res : m_osElements)
		{
			// Any interrupt user is enough, whether or not tasks also use the resource;
			// getTaskResources takes the rest.
			if (res.getUsingInterrupts().size() > 0)
			{				
				resources.add(res);
			}
		}

		return resources;
	}
	
	public ResourceList getTaskResources() throws NotInitializedException
	{
		ResourceList resources = new ResourceList(m_messages, m_archProperties);
		
		for (Resource res : m_osElements)
		{
			if (res.getUsingTasks().size() > 0 && res.getUsingInterrupts().size() == 0)
			{				
				resources.add(res);
			}
		}

		return resources;
	}
	
	public ResourceList getResourcesOnCore(int coreId) throws NotInitializedException
	{
		return (ResourceList)getElementsOnCore(coreId);
	}
	
	public int getNumPerCoreResources() throws NotInitializedException
	{
		int count = 0;
		int fcore = -1;
		// Counts only the per-core resources on the first core met while iterating. Example:
		// per-core resources on cores 1, 1, 0 give fcore 1 and count 2. The result stands for all
		// cores because the copies are expected to match on each core.
		for (Resource res : this)
		{
			if (res.isPerCore())
			{
				int rcore = res.getOwningApplication().getCoreAssignment();
				if (fcore == -1) fcore = rcore;
				if (fcore == rcore) count++;
			}	
		}
		
		return count;
	}
	
	/**
	 * Return the unique RES_SCHEDULER resource in this resource list
	 * @return the RES_SCHEDULER resource, null if none found
	 */
	public Resource getRES_SCHEDULER()
	{	
		Resource found = null;
		
		for (Resource res: this)
		{
			if (res.isRES_SCHEDULER())
			{					
				// A second RES_SCHEDULER throws at once; a list with none returns null.
				if (found != null) throw new CtxtException("No unique search result for RES_SCHEDULER");
				found = res;
			}
		}
		
		return found;
	}
}
