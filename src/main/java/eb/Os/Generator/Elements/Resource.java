package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

public class Resource extends AbstractOsElement {

	public static enum ResourceType {
		INTERNAL, LINKED, STANDARD
	};

	private static final String RES_RESOURCEPROPERTY = "OsResourceProperty";
	private static final String RES_INTERNAL = "INTERNAL";
	private static final String RES_LINKED = "LINKED";
	private static final String RES_STANDARD = "STANDARD";
	private static final String RES_LINKEDRESOURCE = "OsResourceLinkedResourceRef";

	public final static String SECTION_NAME = "Resources";

	@Override
	public String getGenId() throws NotInitializedException {
		// Type, link name, CC1 offset and per-core kind all feed the ID, so changing any of them
		// changes the generated ID.
		StringBuilder b = new StringBuilder();
		b.append(super.getGenId());
		b.append(m_type);
		b.append(m_linkedResRef);
		b.append(m_cc1PrioOffset);
		b.append(m_perCore.toString());
		return b.toString();
	}

	private ResourceType m_type = ResourceType.STANDARD;
	private TaskList m_usingTasks = null;
	private InterruptList m_usingInterrupts = null;

	/** the configuration reference to another resource, only if the resource value is LINKED */
	private String m_linkedResRef;
	/** a pointer to the configuration reference resource */
	private Resource m_linkedRes;

	/** true if CC1 is used per core. Then the task run priority of this resource is raised by one.
	 */
	private boolean m_cc1PrioOffset = false;

	public static enum PerCoreType {
		NONE, RES_SCHEDULER, MK_RESCAT1, MK_RESCAT2, MK_NOLOCK
	};

	private PerCoreType m_perCore = PerCoreType.NONE;
	private final SpinLock m_spinlock;

	// Generator time methods
	public Resource(DCtxt context, MessageRouter messages, IArchProperties archProperties)
			throws CtxtException {
		super(context, messages, archProperties);
		String confResType = getConfValueAsString(RES_RESOURCEPROPERTY);
		// An unrecognised property value is reported, and the type keeps its default STANDARD.
		if (confResType.equals(RES_STANDARD)) {
			m_type = ResourceType.STANDARD;
		} else if (confResType.equals(RES_LINKED)) {
			m_type = ResourceType.LINKED;
			// Only the first entry of the reference list is used.
			m_linkedResRef = getConfRefListValues(RES_LINKEDRESOURCE)[0];
		} else if (confResType.equals(RES_INTERNAL)) {
			m_type = ResourceType.INTERNAL;
		} else
			messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
					RES_RESOURCEPROPERTY, confResType));

		// If this is the RES_SCHEDULER, set the flag
		if (super.getName().equals("RES_SCHEDULER")) {
			// The name alone marks the resource per-core. Generator-time resources never get a
			// spinlock, so isRES_SCHEDULER depends only on this flag.
			m_perCore = PerCoreType.RES_SCHEDULER;
		}

		commonInit(messages);
		m_spinlock = null;
	}

	// Codegen time methods
	public Resource(MessageRouter messages, IArchProperties archProperties, String name,
			Application owningApp, ResourceType type, Resource linkedRes, PerCoreType perCore) {
		this(messages, archProperties, name, owningApp, type, null, linkedRes, perCore, null);
	}

	public Resource(MessageRouter messages, IArchProperties archProperties, String name,
			Application owningApp, ResourceType type, String linkedResRef, Resource linkedRes,
			PerCoreType perCore, SpinLock spinlock) {
		super(messages, archProperties, name, owningApp);
		try {
			// The resource registers itself with its application before any field is set. Creating
			// it before the applications exist is turned into a CtxtException.
			owningApp.getResources().add(this);
		} catch (NotInitializedException e) {
			throw new CtxtException("Resource added before applications have been created.");
		}
		m_type = type;
		// check arguments
		if (linkedResRef == null && linkedRes == null) {
			// Only LINKED requires a link. Other types accept having none.
			if (type == ResourceType.LINKED) {
				throw new CtxtException("resource type is LINKED, but no link passed.");
			}
		} else {
			// Exactly one form of link may be given, either the name or the resource.
			if (linkedResRef != null && linkedRes != null)
				throw new CtxtException("Resource reference and resource given at the same time");

			if (linkedResRef != null) {
				m_linkedResRef = linkedResRef;
			}
			if (linkedRes != null) {
				m_linkedRes = linkedRes;
				// The name is derived from the resource so that getGenId and preLink see the same
				// reference.
				m_linkedResRef = m_linkedRes.getName();
			}
		}

		// This runs before m_perCore is assigned, so the RES_SCHEDULER check relies on the name
		// only.
		commonInit(messages);

		m_perCore = perCore;
		m_spinlock = spinlock;
	}

	private void commonInit(MessageRouter messages) {
		/* The special resource RES_SCHEDULER must be a standard resource */
		if (getName().equals("RES_SCHEDULER") && m_type != ResourceType.STANDARD) {
			messages.addMessage(OsGeneratorOperationStatus.RES_SCHEDULER_NOT_STANDARD());
		}
	}

	@Override
	public boolean preLink(OsGenerator generator) {
		boolean retVal = true;

		if (m_type == ResourceType.LINKED) {
			if (m_linkedResRef != null) {
				// The lookup is by name among all resources of the generator.
				m_linkedRes = generator.getResources().get(m_linkedResRef);
			}
			if (m_linkedResRef == null || m_linkedRes == null) {
				m_messages
						.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
								getElementTypeName(), getName(), "linked resource",
								m_linkedResRef));
				// Falling back to a self-link keeps getLinkedRes from throwing, and the priority
				// getters stop recursing at "getLinkedRes() != this". setup then also reports a
				// self-reference for this resource.
				m_linkedRes = this; // fall back to a link to itself
			}
		}

		return retVal;
	}

	@Override
	public boolean link(OsGenerator generator) {
		boolean retVal = super.link(generator);
		try {
			// The lists are only created when absent, so a second link call appends to the
			// existing lists.
			if (m_usingTasks == null)
				m_usingTasks = new TaskList(m_messages, m_archProperties);
			if (m_usingInterrupts == null)
				m_usingInterrupts = new InterruptList(m_messages, m_archProperties);

			// per-core resources are used by all tasks of that core
			if (isPerCore() && !belongsToSpinlock()) {
				// Without the microkernel, RES_SCHEDULER is the only per-core resource allowed.
				if (! generator.isMicroKernel() && ! isRES_SCHEDULER())
					throw new CtxtException("unknown per-core resource: "+getName());
				int coreId = -1;
				try {
					coreId = getOwningApplication().getCoreAssignment();
				} catch (NotInitializedException ex) {
					throw new CtxtException("uninitialized per-core resource "+getName()+": "+ex);
				}
				// A per-core resource is used by every task on its owning application's core.
				m_usingTasks.addAll(generator.getTasksOnCore(coreId));
			} else if (belongsToSpinlock()) {
				// A spinlock resource is used by all tasks and ISRs of every accessing
				// application.
				for (Application app : getAccessingApplications()) {
					m_usingTasks.addAll(app.getTasks());
					m_usingInterrupts.addAll(app.getInterrupts());
				}
			} else {
				/* get all tasks that are using this resource */
				for (Task task : generator.getAllTasks()) {
					// A task also counts as a user when it uses a LINKED resource whose chain ends
					// at this resource.
					for (Resource res : task.getResources()) {
						// task is using this resource?
						if (res.equals(this)) {
							m_usingTasks.add(task);
						}
						// task is using a linked resource?
						else if (res.getType() == ResourceType.LINKED
								&& res.getLinkedRes().equals(this)) {
							// get the task
							m_usingTasks.add(task);
						}
					}
				}
			}
	
			/* get all ISRs that are using this resource */
			for (Interrupt isr : generator.getInterrupts()) {
				// getLinkedRes returns a non-LINKED resource itself, so the second test only
				// matches links that end here. This loop runs for every kind of resource,
				// including per-core ones.
				for (Resource res : isr.getResources()) {
					// ISR is using this resource?
					if (res.equals(this)) {
						m_usingInterrupts.add(isr);
					}
					// ISR is using a linked resource?
					else if (res.getLinkedRes().equals(this)) { // a resource links always to
						// standard res.
						// get the ISR
						m_usingInterrupts.add(isr);
					}
				}
			}

			// The offset is set on every resource as soon as any core uses CC1 per core.
			// getTaskRunPriority then adds one.
			if (generator.getOsConfig().hasCC1PerCore(generator))
				m_cc1PrioOffset = true;
		} catch (NotInitializedException e) {
			generator.catchException(e);
			retVal = false;
		}
		return retVal;
	}

	@Override
	public boolean setup(OsGenerator generator) {
		boolean retVal = super.setup(generator);
		if (m_type == ResourceType.LINKED && m_linkedRes != null) {
			try {
				// Check for self reference
				if (getLinkedRes().equals(this)) {
					m_messages.addMessage(OsGeneratorOperationStatus.RES_INVALID_SELFREFERENCE(getName()));
				}

				// if RES_SCHEDULER is disabled, no linked resource can reference the scheduler
				// resource
				if (getLinkedRes().isRES_SCHEDULER() && ! generator.getOsConfig().isUsingResScheduler()) {
					m_messages.addMessage(OsGeneratorOperationStatus.RES_SCHEDULER_DISABLED_LINKED(getName()));
				}

				// Check if linked to an internal
				if (getLinkedRes().getType() == ResourceType.INTERNAL) {
					m_messages.addMessage(OsGeneratorOperationStatus.RES_INVALID_REF_INTERNAL(getName(), getLinkedRes().getName()));
				}

				// Perform hasAccessRights() check
				if (! getLinkedRes().hasAccessRights(this)) {
					m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_PERMISSION_DENIED(
						this.getElementTypeName(), this.getName(),
						m_linkedRes.getElementTypeName(), m_linkedRes.getName()));
				}
			} catch (NotInitializedException e) {
				generator.catchException(e);
				retVal = false;
			}
		}
		if (isRES_SCHEDULER()) {
			retVal &= setupResScheduler(generator);
		}

		try {
			// per-core resources are exempt from the usage checks
			if (! isPerCore()) {
				// check min usage of resource
				int useCount = getUsingTasks().size() + getUsingInterrupts().size();
				// No user and exactly one user are both reported. Per-core resources skip this
				// check.
				if (useCount == 0) {
					m_messages.addMessage(OsGeneratorOperationStatus.RES_NOT_USED(getName()));
				} else if (useCount == 1) {
					m_messages.addMessage(OsGeneratorOperationStatus.RES_USED_ONCE(getName()));
				}
			}
			// Check if the Resource is being used on multicore systems by tasks or ISRs
			// running on different cores
			int core_id = -2;
			String t_name = null;
			// core_id keeps -2 until the first task, or failing that the first ISR, supplies the
			// reference core. Every later user is compared with that single reference, not
			// pairwise.
			if (m_usingTasks.size() > 0) {
				Task t = m_usingTasks.get(0);
				t_name = t.getName();
				/* Obtain the Core Id of the first task */
				core_id = t.getOwningApplication().getCoreAssignment();
			}
			for (int i = 1; i < m_usingTasks.size(); i++) {
				Task t = m_usingTasks.get(i);
				/* Obtain the Core id of the next task */
				int core_id_task = t.getOwningApplication().getCoreAssignment();
				if (core_id != core_id_task) {
					/* Report message if core id of two different tasks for the same
					 * resource is different
					 */
					m_messages.addMessage(OsGeneratorOperationStatus.RES_USED_BY_TASK_ISR_ON_DIFFERENT_CORES(
							super.getName(), "TASK", t_name, core_id, "TASK", t.getName(),
							core_id_task));
				}
			}

			if (m_usingInterrupts.size() > 0) {
				Interrupt in = m_usingInterrupts.get(0);
				int core_id_isr = in.getOwningApplication().getCoreAssignment();
				/* Check if no task has been processed yet */
				if (core_id == -2) {
					// With no tasks, the first ISR becomes the reference.
					t_name = in.getName();
					core_id = in.getOwningApplication().getCoreAssignment();
				} else if (core_id != core_id_isr) {
					/* Report if the ISR and tasks are on different core */
					m_messages.addMessage(OsGeneratorOperationStatus.RES_USED_BY_TASK_ISR_ON_DIFFERENT_CORES(
							super.getName(), "TASK", t_name, core_id, "ISR", in.getName(),
							core_id_isr));
				}
			}
			// Index 0 was handled above, so this loop starts at 1.
			for (int i = 1; i < m_usingInterrupts.size(); i++) {
				Interrupt in = m_usingInterrupts.get(i);
				int core_id_isr = in.getOwningApplication().getCoreAssignment();
				/* Check if the Core of ISRs are different */
				if (core_id != core_id_isr) {
					/* report only if it is different from the first ISR or task */
					m_messages.addMessage(OsGeneratorOperationStatus.RES_USED_BY_TASK_ISR_ON_DIFFERENT_CORES(
							super.getName(), "ISR", t_name, core_id, "ISR", in.getName(),
							core_id_isr));
				}
			}
		} catch (NotInitializedException e) {
			generator.catchException(e);
			retVal = false;
		}
		return retVal;
	}

	private boolean setupResScheduler(OsGenerator generator) {
		boolean retVal = true;
		try {
			if (! generator.getOsConfig().isUsingResScheduler()) {
				m_messages.addMessage(OsGeneratorOperationStatus.RES_SCHEDULER_DISABLED());
			}
			if (m_type != ResourceType.STANDARD) {
				m_messages.addMessage(OsGeneratorOperationStatus.RES_SCHEDULER_NOT_STANDARD());
			}
			// RES_SCHEDULER must not be given any accessing applications.
			if (getAccessingApplications().size() != 0) {
				m_messages.addMessage(OsGeneratorOperationStatus.RES_SCHEDULER_APP());
			}
		} catch (NotInitializedException e) {
			generator.catchException(e);
			retVal = false;
		}
		return retVal;
	}

	@Override
	public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
		
		OutputCollector resource = new OutputCollector();
		resource.setCurrentSection(SECTION_NAME);

		// Without the microkernel, the collector stays empty apart from its section.
		if (generator.isMicroKernel()) {
			generateMkConfig(generator, resource);
		}
		
		return resource;
	}
	
	private void generateMkConfig(OsGenerator generator, OutputCollector resource) throws NotInitializedException {
		Macro mkResConfig = new Macro("MK_LOCKCFG_"+getName());
		StructData resCfg = new StructData(getName());
		resCfg.setBraceStrings("MK_LOCKCFG(", ")");

		// Each case below replaces all three defaults.
		String valThreadPriority = "0", valInterruptLevel = "0", valMaxNesting = "0";
		if (isPerCore()) {
			switch (getPerCoreType()) {
			case RES_SCHEDULER:
				valThreadPriority = "MK_SCHEDULERPRIO";
				valInterruptLevel = "MK_HWENABLEALLLEVEL";
				valMaxNesting = "1U";
				break;
			case MK_RESCAT1:
				valThreadPriority = "MK_CAT1LOCKPRIO";
				valInterruptLevel = "MK_CAT1LOCKLEVEL";
				valMaxNesting = "0xFFFFU";
				break;
			case MK_RESCAT2:
				valThreadPriority = "MK_CAT2LOCKPRIO";
				valInterruptLevel = "MK_CAT2LOCKLEVEL";
				valMaxNesting = "0xFFFFU";
				break;
			case MK_NOLOCK:
				valThreadPriority = "-1";
				valInterruptLevel = "MK_HWENABLEALLLEVEL";
				valMaxNesting = "1U";
				break;
			default:
				throw new CtxtException(getName()+": Unknown resource per-core type: "+getPerCoreType());
			}
			// if it's a per-core resource in a spinlock -> special cases
			if (belongsToSpinlock()) {
				// Inside a spinlock, a per-core resource may not nest, whatever its kind.
				valMaxNesting = "1U";
			}
		} else {
			// This is the highest thread priority over tasks and ISRs, including those of the
			// linked resource.
			valThreadPriority = Integer.toString(getMkThreadPriority());

			// determine interrupt level
			int intLevel;
			// getInterruptRunPriority already returns the converted value on descending
			// architectures, so this subtraction turns it back into the raw level. For example,
			// with min priority 15 and a raw run priority of 3, the getter returns 13, and 15+1-13
			// gives 3 again.
			if (m_usingInterrupts.size() > 0) {
				if (m_archProperties.isIntPriorityAscending())
					intLevel = getInterruptRunPriority();
				else
					intLevel = m_archProperties.getMinIntPriority()+1 - getInterruptRunPriority();
			} else
				intLevel = -1;
			// -1 means no ISR uses the resource, so all interrupt levels stay enabled.
			if (intLevel == -1) {
				valInterruptLevel = "MK_HWENABLEALLLEVEL";
			} else
				valInterruptLevel = Integer.toString(intLevel);
			valMaxNesting = "1U";
		}

		resCfg.add(valThreadPriority, "Thread priority");
		resCfg.add(valInterruptLevel, "Interrupt level");
		resCfg.add(valMaxNesting, "Maximum nesting");
		
		// The spinlock ID is the generator's index of m_spinlock.
		String spinlockcfg = "MK_NULL";
		if (m_spinlock != null)
			spinlockcfg = "MK_HwGetSpinlockCfg("+generator.getSpinlocks().getId(m_spinlock)+")";
		resCfg.add(spinlockcfg, "spinlock");
		
		int coreId = getOwningApplication().getCoreAssignment();
		resCfg.add(Integer.toString(coreId), "coreIndex");
		
		// The index is this resource's position among the used non-internal resources of its core.
		int localTableIndex = generator.getResourcesOnCore(coreId).getUsedNonInternalResources().getId(this);
		resCfg.add(Integer.toString(localTableIndex), "lockIndex");
		
		int numGlobalMkResources = generator.getNumGlobalMkResources();
		// Per-core resources must occupy the first MK_CFG_NGLOBALLOCKS slots of the core table.
		if (isPerCore() && localTableIndex >= numGlobalMkResources)
			throw new CtxtException("per-core resource \""+getName()+"\" has an index not less than MK_CFG_NGLOBALLOCKS ("+numGlobalMkResources+")");
		
		mkResConfig.addToDeclaration(resCfg.getFormattedStructData().toArray(new String[0]));
		resource.add(generator.genMkConfigFile, mkResConfig);
	}

	@Override
	public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
		/**
		 * Structure of a resource as the kernel expects it
		 *
		 * OS_APPTABLEENTRYTYPE* Application;
		 *
		 * OS_PERMISSIONTYPE Permissions;
		 *
		 * softLongType Priority;
		 *
		 * OS_RESOURCEDYNTYPE tDynamicData;
		 */
		StructData config = new StructData(getName());
		config.setBraceStrings("OS_RESOURCES_INIT(", ")");

		String owningApp = "&OS_appTable[" + getOwningApplication().getName() + "]";

		// By default the mask allows all applications. A non-system owner replaces it with the
		// resource's own access mask.
		String permissions = Long.toHexString(generator.getApplications()
				.getAllPermissionsMask());

		/* Incase the user has specified the restricted access, then update the
		 * mask of the resource with the user specified configuration.
		 */
		if(! getOwningApplication().isAPP_SYSTEM()) {
			permissions = Long.toHexString(getAppAccessMask());
		}
		config.add(owningApp, "Application");
		config.add("0x" + permissions + "U", "Permissions");

		// A resource with no tasks and no ISRs gets priority 0.
		int resPrio = 0;
		if (getUsingInterrupts().size() > 0) {
			// The shift binds tighter than the OR, so bit 8 flags an ISR-level priority. For
			// example, an ISR run priority of 5 gives 5 | 256 = 261.
			resPrio = getInterruptRunPriority() | 1 << 8;
		} else if (getUsingTasks().size() > 0) {
			resPrio = getTaskRunPriority();
		}
		config.add(Integer.toString(resPrio), "Priority");
		
		int coreId = getOwningApplication().getCoreAssignment();
		int localId = generator.getResourcesOnCore(coreId).getUsedNonInternalResources().getId(this);
		// This uses the same per-core index as lockIndex, into that core's dynamic-data array.
		config.add("&OS_resourceDynamic_core"+coreId+"["+localId+"]","dynamic data");

		return config;
	}

	/* Non-generated Methods */

	@Override
	public String getElementTypeName() {
		return "Resource";
	}

	public ResourceType getType() {
		return (m_type);
	}

	/**
	 * A non-LINKED resource returns itself. A LINKED one throws until preLink has resolved
	 * m_linkedRes.
	 */
	public Resource getLinkedRes() throws NotInitializedException {
		Resource res = null;
		// resource is a linked resource?
		if (m_type == ResourceType.LINKED) {
			// resource is not linked yet?
			if (m_linkedRes == null)
				throw new NotInitializedException();

			res = m_linkedRes;

			// Resource links to another resource?
			if (res != this) {
				int loops = 0;
				// Follows the chain until it reaches a non-LINKED resource, comes back to this
				// resource, or hits 256 steps. If it stops on the step limit, the returned
				// resource may itself still be LINKED.
				do {
					// if the linked resource is also of type linked ... go deeper into the link
					// order; a cycle of links ends where it comes back to this resource (or after 256 links)
					if (res.m_type == ResourceType.LINKED) {
						res = res.m_linkedRes;
					}
				} while ((res.m_type == ResourceType.LINKED) && res != this && ++loops < 256);
			}
		} else
			res = this;

		return res;
	}

	public TaskList getUsingTasks() throws NotInitializedException {
		if (m_usingTasks == null)
			throw new NotInitializedException();

		return (m_usingTasks);
	}

	public InterruptList getUsingInterrupts() throws NotInitializedException {
		if (m_usingInterrupts == null)
			throw new NotInitializedException();

		return (m_usingInterrupts);
	}

	public int getTaskPriority() throws NotInitializedException {
		int taskPrio = 0;

		if (m_usingTasks == null)
			throw new NotInitializedException();

		// The priority starts at 0, so an unused resource yields 0. A higher value from the linked
		// resource replaces it.
		for (Task task : m_usingTasks)
			if (task.compareTo(taskPrio) > 0)
				taskPrio = task.getConfPriority();

		// The self-link check stops the recursion when a broken reference fell back to this
		// resource.
		if (getType() == ResourceType.LINKED && getLinkedRes() != this) {
			int linkedResPrio = getLinkedRes().getTaskPriority();
			if (linkedResPrio > taskPrio)
				taskPrio = linkedResPrio;
		}
		return (taskPrio);
	}

	public int getTaskRunPriority() throws NotInitializedException {
		int taskConfPrio = 0, taskRunPrio = 0;

		if (m_usingTasks == null)
			throw new NotInitializedException();

		/* get the lowest task priority of all tasks using this resource */
		for (Task task : m_usingTasks) {
			if (task.compareTo(taskConfPrio) > 0) {
				taskConfPrio = task.getConfPriority();
				// The run priority always comes from the same task whose configured priority was
				// selected.
				taskRunPrio = task.getCalcPriority();
			}
		}

		// raise the priority by one for CC1 per-core configurations
		if (m_cc1PrioOffset && taskRunPrio < 255)
			taskRunPrio ++;

		// get part for a linked resource
		// if we have an infinite loop, we stop here
		if (getType() == ResourceType.LINKED && getLinkedRes() != this) {
			int linkedResPrio = getLinkedRes().getTaskRunPriority();
			if (linkedResPrio > taskRunPrio)
				taskRunPrio = linkedResPrio;
		}
		return (taskRunPrio);
	}

	public int getMkTaskThreadPriority() throws NotInitializedException {
		int prio = 0;

		if (m_usingTasks == null)
			throw new NotInitializedException();

		MkThreadList usingThreads = new MkThreadList(m_messages, m_archProperties);

		/* get the highest thread priority of all threads using this resource. */
		for (Task task : m_usingTasks)
			usingThreads.add(task.getAssocMkThread());

		prio = usingThreads.getHighestPriority();

		// get part for a linked resource
		// if we have an infinite loop, we stop here
		if (getType() == ResourceType.LINKED && getLinkedRes() != this) {
			int linkedResPrio = getLinkedRes().getMkTaskThreadPriority();
			if (linkedResPrio > prio)
				prio = linkedResPrio;
		}
		return (prio);
	}

	public int getInterruptPriority() throws NotInitializedException {
		// The search starts at the minimum interrupt priority. foundInt stays null when no ISR was
		// selected.
		int intPrio = m_archProperties.getMinIntPriority();
		Interrupt foundInt = null;

		if (m_usingInterrupts == null)
			throw new NotInitializedException();

		/* get the lowest task priority of using interrupts of all tasks using this resource */
		for (Interrupt interrupt : m_usingInterrupts) {
			// get the ISR with the lowest Priority
			if (interrupt.compareTo(intPrio) > 0) {
				intPrio = interrupt.getConfPriority();
				foundInt = interrupt;
			}
		}

		// get part for a linked resource
		if (getType() == ResourceType.LINKED && getLinkedRes() != this) {
			// the linked resource's priority is converted already: convert it back
			int linkedResPrio = getLinkedRes().getInterruptPriority();
			// The recursive call returns an already converted value, so it is mapped back to the
			// raw scale before comparing with this resource's own ISRs. The conversion below then
			// applies exactly once.
			if (!m_archProperties.isIntPriorityAscending())
				linkedResPrio = (m_archProperties.getMinIntPriority() - linkedResPrio) + 1;
			// The linked value is taken when no own ISR was selected, or when the selected one
			// compares below it.
			if ((foundInt == null) || (foundInt.compareTo(linkedResPrio) < 0)) {
				intPrio = linkedResPrio;
			}
		}

		// Descending scale example: with min priority 15, a raw priority of 3 becomes 15 - 3 + 1 =
		// 13.
		if (!m_archProperties.isIntPriorityAscending()) {
			intPrio = (m_archProperties.getMinIntPriority() - intPrio) + 1;
		}

		return (intPrio);
	}

	public int getInterruptRunPriority() throws NotInitializedException {
		int interruptPrio = m_archProperties.getMinIntPriority();
		int interruptRunPrio = m_archProperties.getMinIntPriority();
		Interrupt foundInt = null;

		if (m_usingInterrupts == null)
			throw new NotInitializedException();

		/* get the lowest task priority of using interrupts of all tasks using this resource */
		for (Interrupt interrupt : m_usingInterrupts) {
			// get the ISR with the lowest priority
			if (interrupt.compareTo(interruptPrio) > 0) {
				interruptPrio = interrupt.getConfPriority();
				interruptRunPrio = interrupt.getCalcPriority();
				foundInt = interrupt;
			}
		}

		// get part for a linked resource
		// if we have an infinite loop, we stop here
		if ((getType() == ResourceType.LINKED) && (getLinkedRes() != this)) {
			// the linked resource's priorities are converted already: convert them back
			int linkedResPrio = getLinkedRes().getInterruptPriority();
			if (!m_archProperties.isIntPriorityAscending())
				linkedResPrio = m_archProperties.getMinIntPriority() - linkedResPrio + 1;
			if ((foundInt == null) || (foundInt.compareTo(linkedResPrio) < 0)) {
				// The choice is made on configured priorities, but the run priority is taken from
				// the linked resource. It is converted back here so that the final conversion
				// applies only once.
				interruptRunPrio = getLinkedRes().getInterruptRunPriority();
				if (!m_archProperties.isIntPriorityAscending())
					interruptRunPrio = m_archProperties.getMinIntPriority() - interruptRunPrio + 1;
			}
		}

		if (!m_archProperties.isIntPriorityAscending()) {
			interruptRunPrio = m_archProperties.getMinIntPriority() - interruptRunPrio + 1;
		}
		return (interruptRunPrio);
	}

	public int getMkIsrThreadPriority() throws NotInitializedException {
		int prio = 0;

		if (m_usingInterrupts == null)
			throw new NotInitializedException();

		MkThreadList usingThreads = new MkThreadList(m_messages, m_archProperties);

		/* get the highest thread priority of all threads using this resource. */
		for (Interrupt isr : m_usingInterrupts)
			usingThreads.add(isr.getAssocMkThread());

		prio = usingThreads.getHighestPriority();

		// get part for a linked resource
		// if we have an infinite loop, we stop here
		if (getType() == ResourceType.LINKED && getLinkedRes() != this) {
			int linkedResPrio = getLinkedRes().getMkIsrThreadPriority();
			if (linkedResPrio > prio)
				prio = linkedResPrio;
		}
		return (prio);
	}

	public int getMkThreadPriority() throws NotInitializedException {
		int prio = 0;

		if (m_usingTasks == null || m_usingInterrupts == null)
			throw new NotInitializedException();

		MkThreadList usingThreads = new MkThreadList(m_messages, m_archProperties);

		/* get the highest thread priority of all threads using this resource. */
		for (Task task : m_usingTasks)
			usingThreads.add(task.getAssocMkThread());

		// Tasks and ISRs share one list, so the result is the highest over both.
		for (Interrupt isr : m_usingInterrupts)
			usingThreads.add(isr.getAssocMkThread());

		prio = usingThreads.getHighestPriority();

		// get part for a linked resource
		// if we have an infinite loop, we stop here
		if (getType() == ResourceType.LINKED && getLinkedRes() != this) {
			int linkedResPrio = getLinkedRes().getMkThreadPriority();
			if (linkedResPrio > prio)
				prio = linkedResPrio;
		}
		return (prio);
	}

	@Override
	protected Application resolveOwningApplication(OsGenerator generator)
			throws NotInitializedException {
		int found = 0;
		Application owningApp = null;
		for (Application app : generator.getApplications()) {
			if (app.getResources().get(getName()) != null) {
				found++;
				owningApp = app;
			}
		}
		// Several owners are reported with the last one found, and the default system application
		// is used instead. With no owner, the default is used as well.
		if (found > 1) {
			m_messages.addMessage(OsGeneratorOperationStatus.APP_ALREADY_OWNED(
					owningApp.getName(), getName()));
			owningApp = generator.getDefaultSystemApp();
		} else if (found == 0)
			owningApp = generator.getDefaultSystemApp();

		return owningApp;
	}

	public boolean isRES_SCHEDULER() {
		// A spinlock excludes every named kind, while isPerCore stays true.
		return(m_perCore == PerCoreType.RES_SCHEDULER && m_spinlock == null);
	}

	public boolean isMK_RESCAT1() {
		return(m_perCore == PerCoreType.MK_RESCAT1 && m_spinlock == null);
	}

	public boolean isMK_RESCAT2() {
		return(m_perCore == PerCoreType.MK_RESCAT2 && m_spinlock == null);
	}

	public boolean isPerCore() {
		return(m_perCore != PerCoreType.NONE);
	}

	/**
	 *  Check if the resource is used by a task or interrupt
	 */
	public boolean isUsed() throws NotInitializedException {
		// Per-core resources count as used without reading the lists, so this does not throw
		// before link.
		return isPerCore() || getUsingTasks().size() > 0 || getUsingInterrupts().size() > 0;
	}

	/**
	 * Get the name of this resource as a per-core user.
	 *
	 * @return the per-core resource name
	 */
	public String getPerCoreUserName() {
		String userName;
		// The spinlock name takes precedence. MK_NOLOCK and NONE without a spinlock throw.
		if (belongsToSpinlock()) {
			userName = m_spinlock.getName();
		} else {
			switch (m_perCore) {
			case RES_SCHEDULER:
				userName = "RES_SCHEDULER";
				break;
			case MK_RESCAT1:
				userName = "MK_RESCAT1";
				break;
			case MK_RESCAT2:
				userName = "MK_RESCAT2";
				break;
			default:
				throw new CtxtException("unexpected per-core resource: "+getName());
			}
		}
		return userName;
	}

	public PerCoreType getPerCoreType() {
		return m_perCore;
	}

	public boolean belongsToSpinlock() {
		return m_spinlock != null;
	}

	public SpinLock getSpinlock() throws NotInitializedException {
		// This is always null for resources built from the configuration context.
		return m_spinlock;
	}
}
