package eb.Os.Generator;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.generator.api.generator.ICodeGenerator;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.IOsElementGenerator;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.AbstractMkThreadStack;
import eb.Os.Generator.Elements.Alarm;
import eb.Os.Generator.Elements.AlarmList;
import eb.Os.Generator.Elements.AppMode;
import eb.Os.Generator.Elements.AppModeList;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.ApplicationList;
import eb.Os.Generator.Elements.Counter;
import eb.Os.Generator.Elements.CounterList;
import eb.Os.Generator.Elements.EventList;
import eb.Os.Generator.Elements.HwTimerList;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.Elements.InterruptList;
import eb.Os.Generator.Elements.IocNGCommunicationList;
import eb.Os.Generator.Elements.MicroKernel;
import eb.Os.Generator.Elements.MkPartitionList;
import eb.Os.Generator.Elements.MkPartitionManager;
import eb.Os.Generator.Elements.MkThreadList;
import eb.Os.Generator.Elements.OsConfig;
import eb.Os.Generator.Elements.OsOptimize;
import eb.Os.Generator.Elements.RateMonitorList;
import eb.Os.Generator.Elements.Resource;
import eb.Os.Generator.Elements.ResourceList;
import eb.Os.Generator.Elements.ScheduleTable;
import eb.Os.Generator.Elements.ScheduleTableList;
import eb.Os.Generator.Elements.SpinLock;
import eb.Os.Generator.Elements.SpinLockList;
import eb.Os.Generator.Elements.Task;
import eb.Os.Generator.Elements.TaskList;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.Generator.Output.OutputFiles;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The OS generator: reads the OS module's configuration into its elements, drives them through the phases
 * preLink, link and setup and, when the generator runs, collects their output and writes the files.
 * <p>
 * It owns every element list, the architecture properties, the message router and the descriptors of the
 * output files, and it answers the elements' questions about each other (lists, cores, system applications).
 * The architecture specific generators OsGenerator&lt;arch&gt; are started by the {@link Launcher}; the
 * {@link OsObjectAccessor} uses this class directly, without a generator context.
 */
public class OsGenerator {

	/* Configuration names of the module's containers and lists (AUTOSAR OS) */
	private static final String OS_OS = "OsOS";
	private static final String OS_MICROKERNEL = "OsMicroKernel";
	private static final String OS_APPLICATION = "OsApplication";
	private static final String OS_APPMODE = "OsAppMode";
	private static final String OS_TASK = "OsTask";
	private static final String OS_ISR = "OsIsr";
	private static final String OS_COUNTER = "OsCounter";
	private static final String OS_ALARM = "OsAlarm";
	private static final String OS_SCHEDULETABLE = "OsScheduleTable";
	private static final String OS_RESOURCE = "OsResource";
	private static final String OS_EVENT = "OsEvent";
	private static final String OS_SPINLOCK = "OsSpinlock";
	private static final String OS_IOC = "OsIoc";
	private static final String OS_IOC_COMMUNICATION = "OsIocCommunication";

	/* Folders of the generated files */
	private static final String GEN_INCLUDE_DIR = "include/";
	private static final String GEN_SRC_DIR = "src/";
	private static final String GEN_MAKE_DIR = "make/";

	/** The OS configuration: macros, structures, internal IDs and statically allocated stacks. */
	public OutputFiles genConfigFiles = new OutputFiles(GEN_INCLUDE_DIR + "Os_config.h", GEN_SRC_DIR + "Os_configuration.c");
	/** The library build configuration (a header only). */
	public OutputFiles genLibConfigFiles = new OutputFiles(GEN_INCLUDE_DIR + "Os_libconfig.h", true);
	/** The variables handed to the build process (a makefile). */
	public OutputFiles genMakeFiles = new OutputFiles(GEN_MAKE_DIR + "Os_gen.mak");
	/** The configuration of the microkernel's add-ons (a header only). */
	public OutputFiles genMkAddonsFile = new OutputFiles(GEN_INCLUDE_DIR + "Mk_gen_addons.h", true);
	/** The microkernel configuration and the microkernel's thread stacks. */
	public OutputFiles genMkConfigFile = new OutputFiles(GEN_INCLUDE_DIR + "Mk_gen_config.h", GEN_SRC_DIR + "Mk_gen_config.c");
	/** The identifiers and prototypes the users of the microkernel see (a header only). */
	public OutputFiles genMkUserFile = new OutputFiles(GEN_INCLUDE_DIR + "Mk_gen_user.h", true);
	/** The identifiers, constants and functions the users of the OS see. */
	public OutputFiles genUserFiles = new OutputFiles(GEN_INCLUDE_DIR + "Os_user.h", GEN_SRC_DIR + "Os_user.c");

	/** The generator context; null when no files are generated (OsObjectAccessor). */
	private CodeGeneratorContext m_context = null;
	/** The message router of all elements. */
	private MessageRouter m_messages = null;
	/** The properties of the target architecture. */
	private IArchProperties m_archProperties = null;

	/** The OS-wide settings. */
	private OsConfig m_osConfig = null;
	/** The optimization settings. */
	private OsOptimize m_osOptimize = null;
	/** The microkernel's configuration; null when there is no microkernel. */
	private MicroKernel m_mkConfig = null;

	/** All applications: the configured ones and the system applications. */
	private ApplicationList m_applications = null;
	/** All application modes. */
	private AppModeList m_appModes = null;
	/** All tasks: the configured ones and those the generator adds. */
	private TaskList m_tasks = null;
	/** All ISRs: the configured ones and those the generator and the elements add (timer, cross-core ISRs ...). */
	private InterruptList m_interrupts = null;
	/** All counters. */
	private CounterList m_counters = null;
	/** All alarms, the alarms of schedule tables included. */
	private AlarmList m_alarms = null;
	/** All schedule tables. */
	private ScheduleTableList m_scheduleTables = null;
	/** All resources, the per-core resources included. */
	private ResourceList m_resources = null;
	/** All events. */
	private EventList m_events = null;
	/** All spinlocks, those of the IOC included. */
	private SpinLockList m_spinlocks = null;
	/** The hardware timers; made by the counters and the OS configuration. */
	private HwTimerList m_hwTimers = null;
	/** The rate monitors; made by the tasks and ISRs. */
	private RateMonitorList m_rateMonitors = null;
	/** The IOC communication channels. */
	private IocNGCommunicationList m_iocCommunication = null;

	/** The microkernel threads (microkernel only). */
	private MkThreadList m_mkThreads = null;
	/** The microkernel's memory partitions (microkernel only). */
	private MkPartitionManager m_mkPartitionManager = null;
	/** The microkernel thread stacks, indexed by core. */
	private ArrayList<AbstractMkThreadStack> m_mkStacks = null;

	/** The used cores, ascending. */
	private int[] m_usedCoreIds = null;
	/** The system applications, indexed by core; null for a core not in use. */
	private Application[] m_systemApps = null;
	/** The null application. */
	private Application m_nullApp = null;

	/**
	 * Creates the generator of a generator run.
	 * @param context the generator context: the module's configuration, the mode, the writers and the messages
	 */
	public OsGenerator(CodeGeneratorContext context) {
		this(context, context.getDCtxtVariable());
	}

	/**
	 * Creates a generator that reads a configuration only; it generates no files and reports no messages.
	 * @param config the OS module's configuration node
	 */
	public OsGenerator(DCtxt config) {
		this(null, config);
	}

	/**
	 * Reads the configuration: the architecture properties, the OS-wide settings and every element list,
	 * then builds the generator's own elements (system and null applications, the default application mode,
	 * the per-core resources, the microkernel's structures).
	 * @param context the generator context, or null
	 * @param config  the OS module's configuration node
	 */
	private OsGenerator(CodeGeneratorContext context, DCtxt config) {
		m_context = context;
		m_messages = new MessageRouter(context);
		m_archProperties = (IArchProperties) Helpers.loadArchClass("ArchProperties", null,
				new Class<?>[] { DCtxt.class, MessageRouter.class },
				new Object[] { config, m_messages });

		/* OS-wide settings */
		DCtxt osNode = getChild(config, OS_OS);
		m_osConfig = (OsConfig) Helpers.loadArchClass("OsConfig", IOsElementGenerator.OS_ELEMENTS_PACKAGE,
				new Class<?>[] { DCtxt.class, MessageRouter.class, IArchProperties.class },
				new Object[] { osNode, m_messages, m_archProperties });
		m_osOptimize = (OsOptimize) Helpers.loadArchClass("OsOptimize", IOsElementGenerator.OS_ELEMENTS_PACKAGE,
				new Class<?>[] { DCtxt.class, MessageRouter.class, IArchProperties.class },
				new Object[] { osNode, m_messages, m_archProperties });

		DCtxt mkNode = getChild(config, OS_MICROKERNEL);
		if (mkNode != null) {
			m_mkConfig = (MicroKernel) Helpers.loadArchClass("MicroKernel", IOsElementGenerator.OS_ELEMENTS_PACKAGE,
					new Class<?>[] { DCtxt.class, MessageRouter.class, IArchProperties.class },
					new Object[] { mkNode, m_messages, m_archProperties });
		}

		/* The configured elements */
		DCtxt node = getChild(config, OS_APPLICATION);
		m_applications = (node == null) ? new ApplicationList(m_messages, m_archProperties)
				: new ApplicationList(node, m_messages, m_archProperties);
		node = getChild(config, OS_APPMODE);
		m_appModes = (node == null) ? new AppModeList(m_messages, m_archProperties)
				: new AppModeList(node, m_messages, m_archProperties);
		m_tasks = (TaskList) loadArchList("TaskList", getChild(config, OS_TASK));
		m_interrupts = (InterruptList) loadArchList("InterruptList", getChild(config, OS_ISR));
		node = getChild(config, OS_COUNTER);
		m_counters = (node == null) ? new CounterList(m_messages, m_archProperties)
				: new CounterList(node, m_messages, m_archProperties);
		node = getChild(config, OS_ALARM);
		m_alarms = (node == null) ? new AlarmList(m_messages, m_archProperties)
				: new AlarmList(node, m_messages, m_archProperties);
		node = getChild(config, OS_SCHEDULETABLE);
		m_scheduleTables = (node == null) ? new ScheduleTableList(m_messages, m_archProperties)
				: new ScheduleTableList(node, m_messages, m_archProperties);
		node = getChild(config, OS_RESOURCE);
		m_resources = (node == null) ? new ResourceList(m_messages, m_archProperties)
				: new ResourceList(node, m_messages, m_archProperties);
		node = getChild(config, OS_EVENT);
		m_events = (node == null) ? new EventList(m_messages, m_archProperties)
				: new EventList(node, m_messages, m_archProperties);
		node = getChild(config, OS_SPINLOCK);
		m_spinlocks = (node == null) ? new SpinLockList(m_messages, m_archProperties)
				: new SpinLockList(node, m_messages, m_archProperties);
		m_hwTimers = new HwTimerList(m_messages, m_archProperties);
		m_rateMonitors = new RateMonitorList(m_messages, m_archProperties);

		/* only the configured applications say whether the applications are assigned to cores */
		m_applications.checkMixedSingleAndMulticoreApplications();

		/* Used cores: the init core and the core of every application */
		TreeSet<Integer> usedCores = new TreeSet<Integer>();
		usedCores.add(m_osConfig.getInitCoreId());
		for (Application app : m_applications) {
			usedCores.add(app.getCoreAssignment());
		}
		m_usedCoreIds = new int[usedCores.size()];
		int i = 0;
		for (int coreId : usedCores) {
			m_usedCoreIds[i++] = coreId;
		}

		/* One trusted system application per used core, and the null application */
		m_systemApps = new Application[getEndOfCoreIds()];
		for (int coreId : m_usedCoreIds) {
			m_systemApps[coreId] = newApplication(IOsElementGenerator.APP_SYSTEM + "_" + coreId, true, coreId);
			m_applications.add(m_systemApps[coreId]);
		}
		m_nullApp = newApplication(IOsElementGenerator.APP_NULL, false, m_osConfig.getInitCoreId());

		/* The default application mode always exists */
		if (m_appModes.get(IOsElementGenerator.DEFAULTAPPMODE) == null) {
			AppMode defaultMode = new AppMode(m_messages, IOsElementGenerator.DEFAULTAPPMODE, getDefaultSystemApp(),
					m_archProperties);
			defaultMode.setInternal(false);
			m_appModes.add(defaultMode);
		}

		/* The IOC channels (they ask for the cores and add spinlocks) */
		DCtxt iocList = getChild(getChild(config, OS_IOC), OS_IOC_COMMUNICATION);
		m_iocCommunication = (iocList == null) ? new IocNGCommunicationList(m_messages, m_archProperties)
				: new IocNGCommunicationList(iocList, m_messages, m_archProperties, this);

		/* The microkernel's threads and memory partitions */
		if (isMicroKernel()) {
			m_mkThreads = new MkThreadList(m_messages, m_archProperties, m_tasks, m_interrupts);

			ArrayList<MkPartitionList> corePartitions = new ArrayList<MkPartitionList>();
			for (int coreId = 0; coreId < getEndOfCoreIds(); coreId++) {
				corePartitions.add((MkPartitionList) Helpers.loadArchClass("MkPartitionList",
						IOsElementGenerator.OS_ELEMENTS_PACKAGE,
						new Class<?>[] { MessageRouter.class, IArchProperties.class, Integer.class },
						new Object[] { m_messages, m_archProperties, Integer.valueOf(coreId) }));
			}
			m_mkPartitionManager = (MkPartitionManager) Helpers.loadArchClass("MkPartitionManager",
					IOsElementGenerator.OS_ELEMENTS_PACKAGE,
					new Class<?>[] { MessageRouter.class, IArchProperties.class, ArrayList.class },
					new Object[] { m_messages, m_archProperties, corePartitions });
		}

		/* The thread stacks of every core (the task list fills them in any case) */
		m_mkStacks = new ArrayList<AbstractMkThreadStack>();
		for (int coreId = 0; coreId < getEndOfCoreIds(); coreId++) {
			AbstractMkThreadStack stack = (AbstractMkThreadStack) Helpers.loadArchClass("MkThreadStack",
					IOsElementGenerator.OS_ELEMENTS_PACKAGE,
					new Class<?>[] { IArchProperties.class },
					new Object[] { m_archProperties });
			stack.setCoreAssignment(coreId);
			stack.setSuffix(Integer.toString(coreId));
			m_mkStacks.add(stack);
		}

		addPerCoreResources();

		/* The microkernel's internal ISRs; the architecture makes no object for records it does not support */
		if (isMicroKernel()) {
			for (Interrupt isr : m_archProperties.getMkInternalInterrupts(this)) {
				if (isr != null) {
					m_interrupts.add(isr);
				}
			}
		}
	}

	/**
	 * @param parent a container, or null
	 * @param name   the name of a child node
	 * @return the child node of that name, null when there is none
	 */
	private static DCtxt getChild(DCtxt parent, String name) {
		DCtxt child = null;
		if (parent != null) {
			for (DCtxt entry : parent.ctr.getEntries()) {
				if (entry.getName().equals(name)) {
					child = entry;
					break;
				}
			}
		}
		return child;
	}

	/**
	 * Loads the architecture's variant of a list.
	 * @param className the name of the list class, e.g. "TaskList"
	 * @param listNode  the list node in the configuration, or null for an empty list
	 * @return the list
	 */
	private Object loadArchList(String className, DCtxt listNode) {
		Object list;
		if (listNode == null) {
			list = Helpers.loadArchClass(className, IOsElementGenerator.OS_ELEMENTS_PACKAGE,
					new Class<?>[] { MessageRouter.class, IArchProperties.class },
					new Object[] { m_messages, m_archProperties });
		} else {
			list = Helpers.loadArchClass(className, IOsElementGenerator.OS_ELEMENTS_PACKAGE,
					new Class<?>[] { DCtxt.class, MessageRouter.class, IArchProperties.class },
					new Object[] { listNode, m_messages, m_archProperties });
		}
		return list;
	}

	/**
	 * Makes an internal application (system or null application) that owns nothing yet.
	 * @param name    the application's name
	 * @param trusted whether it is trusted
	 * @param coreId  its core
	 * @return the application
	 */
	private Application newApplication(String name, boolean trusted, int coreId) {
		return (Application) Helpers.loadArchClass("Application", IOsElementGenerator.OS_ELEMENTS_PACKAGE,
				new Class<?>[] { MessageRouter.class, IArchProperties.class, String.class, TaskList.class,
						InterruptList.class, ResourceList.class, AlarmList.class, CounterList.class,
						ScheduleTableList.class, Task.class, boolean.class, int.class, int.class },
				new Object[] { m_messages, m_archProperties, name,
						new TaskList(m_messages, m_archProperties),
						new InterruptList(m_messages, m_archProperties),
						new ResourceList(m_messages, m_archProperties),
						new AlarmList(m_messages, m_archProperties),
						new CounterList(m_messages, m_archProperties),
						new ScheduleTableList(m_messages, m_archProperties),
						null, Boolean.valueOf(trusted), Integer.valueOf(coreId), Integer.valueOf(coreId) });
	}

	/**
	 * Adds the per-core resources, owned by the system application of their core, at the head of the resource
	 * list, in the same order on every core so that they have the same index on every core:
	 * RES_SCHEDULER when it is used (a configured RES_SCHEDULER serves the init core) and, with the
	 * microkernel, MK_RESCAT1, MK_RESCAT2 and the resource of every spinlock.
	 */
	private void addPerCoreResources() {
		ArrayList<Resource> perCore = new ArrayList<Resource>();
		Resource confResScheduler = m_resources.get(IOsElementGenerator.RES_SCHEDULER);
		int initCore = m_osConfig.getInitCoreId();

		for (int coreId : m_usedCoreIds) {
			if (m_osConfig.isUsingResScheduler()) {
				if (confResScheduler != null && coreId == initCore) {
					m_resources.remove(confResScheduler);
					perCore.add(confResScheduler);
				} else {
					Resource resScheduler = newPerCoreResource(IOsElementGenerator.RES_SCHEDULER, coreId,
							Resource.PerCoreType.RES_SCHEDULER);
					/* the user refers to RES_SCHEDULER */
					resScheduler.setInternal(false);
					perCore.add(resScheduler);
				}
			}
			if (isMicroKernel()) {
				perCore.add(newPerCoreResource(IOsElementGenerator.MK_RESCAT1, coreId, Resource.PerCoreType.MK_RESCAT1));
				perCore.add(newPerCoreResource(IOsElementGenerator.MK_RESCAT2, coreId, Resource.PerCoreType.MK_RESCAT2));
				for (SpinLock spinlock : m_spinlocks) {
					perCore.add(spinlock.createMkResource(this, coreId));
				}
			}
		}

		m_resources.addAll(0, perCore);
	}

	/**
	 * @param name    the resource's name on the init core; other cores add "_C&lt;core&gt;"
	 * @param coreId  the core
	 * @param type    the kind of per-core resource
	 * @return a standard resource of the system application of the core
	 */
	private Resource newPerCoreResource(String name, int coreId, Resource.PerCoreType type) {
		String resName = (coreId == m_osConfig.getInitCoreId()) ? name : name + "_C" + coreId;
		return new Resource(m_messages, m_archProperties, resName, getSystemApp(coreId),
				Resource.ResourceType.STANDARD, null, type);
	}

	/**
	 * @return the folder of the generated makefiles, ending with a separator
	 */
	public static String getGenMakeDir() {
		return GEN_MAKE_DIR;
	}

	/**
	 * @return true when the generator writes files (generate mode); false in verify mode and without context
	 */
	protected boolean isRunGenerator() {
		return m_context != null && ICodeGenerator.MODE_GENERATE.equals(m_context.getMode());
	}

	/**
	 * Runs the generator: links and sets up the configuration and, when both succeed and the generator runs,
	 * writes the files. The messages are printed at the end.
	 */
	public void generate() {
		boolean ok = link();
		if (!ok) {
			m_messages.addMessage(OsGeneratorOperationStatus.GENERATOR_LINK());
		} else {
			ok = setup();
			if (!ok) {
				m_messages.addMessage(OsGeneratorOperationStatus.GENERATOR_SETUP());
			}
		}

		if (ok && isRunGenerator()) {
			try {
				collect().printAll(m_context);
			} catch (NotInitializedException e) {
				catchException(e);
			}
		}

		m_messages.printMessages();
	}

	/**
	 * Pre-links all elements, the applications first (they resolve the elements they own), then links all
	 * elements. Internal elements that are made while linking (timer ISRs, cross-core ISRs, execution timers,
	 * schedule table alarms, rate monitors) are linked by the lists linked after their
	 * makers. At last the system applications get the elements they own.
	 * @return false when a phase failed
	 */
	protected boolean link() {
		/* preLink */
		boolean retVal = m_applications.preLink(this);
		retVal &= m_osConfig.preLink(this);
		retVal &= m_osOptimize.preLink(this);
		if (isMicroKernel()) {
			retVal &= m_mkConfig.preLink(this);
		}
		retVal &= m_appModes.preLink(this);
		retVal &= m_counters.preLink(this);
		retVal &= m_hwTimers.preLink(this);
		retVal &= m_tasks.preLink(this);
		retVal &= m_interrupts.preLink(this);
		retVal &= m_events.preLink(this);
		retVal &= m_iocCommunication.preLink(this);
		retVal &= m_spinlocks.preLink(this);
		retVal &= m_resources.preLink(this);
		retVal &= m_scheduleTables.preLink(this);
		retVal &= m_alarms.preLink(this);
		retVal &= m_rateMonitors.preLink(this);
		if (isMicroKernel()) {
			retVal &= m_mkThreads.preLink(this);
			for (AbstractMkThreadStack stack : m_mkStacks) {
				retVal &= stack.preLink(this);
			}
			retVal &= m_mkPartitionManager.preLink(this);
		}

		if (!retVal) {
			return false;
		}

		/* link */
		retVal = m_applications.link(this);
		retVal &= m_osConfig.link(this);
		retVal &= m_osOptimize.link(this);
		if (isMicroKernel()) {
			retVal &= m_mkConfig.link(this);
		}
		retVal &= m_counters.link(this);
		retVal &= m_hwTimers.link(this);
		retVal &= m_tasks.link(this);
		retVal &= m_interrupts.link(this);
		retVal &= m_events.link(this);
		retVal &= m_iocCommunication.link(this);
		retVal &= m_spinlocks.link(this);
		retVal &= m_resources.link(this);
		retVal &= m_scheduleTables.link(this);
		retVal &= m_alarms.link(this);
		retVal &= m_appModes.link(this);
		retVal &= m_rateMonitors.link(this);
		if (isMicroKernel()) {
			retVal &= m_mkThreads.link(this);
			for (AbstractMkThreadStack stack : m_mkStacks) {
				retVal &= stack.link(this);
			}
			retVal &= m_mkPartitionManager.link(this);
		}

		if (retVal) {
			retVal = addToSystemApps();
		}

		return retVal;
	}

	/**
	 * Adds every linked element owned by a system application to that application's lists, so that the
	 * system applications list their tasks, ISRs, resources, alarms, counters and schedule tables like the
	 * configured applications do.
	 * @return false when an element has no owner
	 */
	private boolean addToSystemApps() {
		boolean retVal = true;
		try {
			for (Task task : m_tasks) {
				Application app = task.getOwningApplication();
				if (app.isAPP_SYSTEM() && !app.getTasks().contains(task)) {
					app.getTasks().add(task);
				}
			}
			for (Interrupt isr : m_interrupts) {
				Application app = isr.getOwningApplication();
				if (app.isAPP_SYSTEM() && !app.getInterrupts().contains(isr)) {
					app.getInterrupts().add(isr);
				}
			}
			for (Resource res : m_resources) {
				Application app = res.getOwningApplication();
				if (app.isAPP_SYSTEM() && !app.getResources().contains(res)) {
					app.getResources().add(res);
				}
			}
			for (Alarm alarm : m_alarms) {
				Application app = alarm.getOwningApplication();
				if (app.isAPP_SYSTEM() && !app.getAlarms().contains(alarm)) {
					app.getAlarms().add(alarm);
				}
			}
			for (Counter counter : m_counters) {
				Application app = counter.getOwningApplication();
				if (app.isAPP_SYSTEM() && !app.getCounters().contains(counter)) {
					app.getCounters().add(counter);
				}
			}
			for (ScheduleTable st : m_scheduleTables) {
				Application app = st.getOwningApplication();
				if (app.isAPP_SYSTEM() && !app.getScheduleTables().contains(st)) {
					app.getScheduleTables().add(st);
				}
			}
		} catch (NotInitializedException e) {
			catchException(e);
			retVal = false;
		}
		return retVal;
	}

	/**
	 * Sets up all elements: checks and computed values.
	 * @return false when the setup failed
	 */
	protected boolean setup() {
		boolean retVal = m_osConfig.setup(this);
		retVal &= m_osOptimize.setup(this);
		if (isMicroKernel()) {
			retVal &= m_mkConfig.setup(this);
		}
		retVal &= m_applications.setup(this);
		retVal &= m_counters.setup(this);
		retVal &= m_hwTimers.setup(this);
		retVal &= m_tasks.setup(this);
		retVal &= m_interrupts.setup(this);
		retVal &= m_events.setup(this);
		retVal &= m_iocCommunication.setup(this);
		retVal &= m_spinlocks.setup(this);
		retVal &= m_resources.setup(this);
		retVal &= m_scheduleTables.setup(this);
		retVal &= m_alarms.setup(this);
		retVal &= m_appModes.setup(this);
		retVal &= m_rateMonitors.setup(this);
		if (isMicroKernel()) {
			retVal &= m_mkThreads.setup(this);
			for (AbstractMkThreadStack stack : m_mkStacks) {
				retVal &= stack.setup(this);
			}
			retVal &= m_mkPartitionManager.setup(this);
		}
		return retVal;
	}

	/**
	 * Collects the output of all elements into one collector; every file of the generator starts with the
	 * default file header.
	 * @return the output
	 * @throws NotInitializedException when an element is not set up
	 */
	protected OutputCollector collect() throws NotInitializedException {
		OutputCollector output = new OutputCollector();

		output.getFilePairData(genMakeFiles).setCommentStyle(Helpers.CommentStyle.HASH);
		for (OutputFiles files : new OutputFiles[] { genConfigFiles, genUserFiles, genLibConfigFiles, genMakeFiles,
				genMkConfigFile, genMkUserFile, genMkAddonsFile }) {
			output.addToEnvelope(files, getDefaultFileHeader());
		}

		output.add(m_osConfig.generate(this));
		output.add(m_osOptimize.generate(this));
		if (isMicroKernel()) {
			output.add(m_mkConfig.generate(this));
		}
		output.add(m_applications.generate(this));
		output.add(m_counters.generate(this));
		output.add(m_hwTimers.generate(this));
		output.add(m_tasks.generate(this));
		output.add(m_interrupts.generate(this));
		output.add(m_events.generate(this));
		output.add(m_iocCommunication.generate(this));
		output.add(m_spinlocks.generate(this));
		output.add(m_resources.generate(this));
		output.add(m_scheduleTables.generate(this));
		output.add(m_alarms.generate(this));
		output.add(m_appModes.generate(this));
		output.add(m_rateMonitors.generate(this));
		if (isMicroKernel()) {
			output.add(m_mkThreads.generate(this));
			for (AbstractMkThreadStack stack : m_mkStacks) {
				output.add(stack.generate(this));
			}
			output.add(m_mkPartitionManager.generate(this));
		}

		return output;
	}

	/**
	 * Reports an element used before it was initialised as an internal error; the run fails.
	 * @param e the exception
	 */
	public void catchException(NotInitializedException e) {
		StackTraceElement[] trace = e.getStackTrace();
		String where = (trace.length > 0) ? " in " + trace[0] : "";
		m_messages.addMessage(OsGeneratorOperationStatus.GENERATOR_START_FAILED(
				"internal error: an element was used before it was initialised" + where));
	}

	/**
	 * @return the message router of all elements
	 */
	public MessageRouter getMessageRouter() {
		return m_messages;
	}

	/**
	 * @return the properties of the target architecture
	 */
	public IArchProperties getArchProperties() {
		return m_archProperties;
	}

	/**
	 * @return a new header of a generated file: the generator's version
	 */
	public IDataCollector getDefaultFileHeader() {
		FreeFormatText header = new FreeFormatText();
		header.setComment("This file is generated by the OS generator. Do not edit it.",
				"",
				"Generator version: " + Version.getMajor() + "." + Version.getMinor() + "." + Version.getPatch()
						+ " (build " + Version.getBuild() + ", " + Version.getDateString() + ")",
				"Variant: " + Version.getVariant(),
				"Target: " + Version.getTarget() + " (" + Version.getDerivate() + ")");
		return header;
	}

	/**
	 * @return true when the configuration has a microkernel (container OsMicroKernel)
	 */
	public boolean isMicroKernel() {
		return m_mkConfig != null;
	}

	/**
	 * @return the number of core IDs up to the highest used core (loop bound, size of per-core arrays)
	 */
	public int getEndOfCoreIds() {
		return getMaxCoreId() + 1;
	}

	/**
	 * @return the highest used core ID
	 */
	public int getMaxCoreId() {
		return m_usedCoreIds[m_usedCoreIds.length - 1];
	}

	/**
	 * @return the number of used cores
	 */
	public int getNumUsedCores() {
		return m_usedCoreIds.length;
	}

	/**
	 * @return the used cores (the init core and the cores of the applications), ascending
	 */
	public int[] getUsedCoreIds() {
		return m_usedCoreIds;
	}

	/**
	 * @param coreId a core ID
	 * @return true when the core is used
	 */
	public boolean isCoreInUse(int coreId) {
		boolean inUse = false;
		for (int usedCoreId : m_usedCoreIds) {
			if (usedCoreId == coreId) {
				inUse = true;
				break;
			}
		}
		return inUse;
	}

	/**
	 * @return the OS-wide settings
	 */
	public OsConfig getOsConfig() {
		return m_osConfig;
	}

	/**
	 * @return the optimization settings
	 */
	public OsOptimize getOsOptimize() {
		return m_osOptimize;
	}

	/**
	 * @return the microkernel's configuration, null when there is no microkernel
	 */
	public MicroKernel getMkConfig() {
		return m_mkConfig;
	}

	/**
	 * @param coreId a used core
	 * @return the system application of that core
	 */
	public Application getSystemApp(int coreId) {
		return m_systemApps[coreId];
	}

	/**
	 * @return the system application of the init core: the owner of the elements no application owns
	 */
	public Application getDefaultSystemApp() {
		return getSystemApp(m_osConfig.getInitCoreId());
	}

	/**
	 * @return the null application (owner of the spinlocks; not in the application list)
	 */
	public Application getNullApp() {
		return m_nullApp;
	}

	/**
	 * @return all applications, the system applications included
	 */
	public ApplicationList getApplications() {
		return m_applications;
	}

	/**
	 * @param coreId a core
	 * @return the applications on that core, its system application included
	 * @throws NotInitializedException before the applications are linked
	 */
	public ApplicationList getApplicationsOnCore(int coreId) throws NotInitializedException {
		return (ApplicationList) m_applications.getElementsOnCore(coreId);
	}

	/**
	 * @return all tasks; the same list as {@link #getAllTasks()}
	 */
	public TaskList getTasks() {
		return m_tasks;
	}

	/**
	 * @return all tasks: the configured ones and those added by the generator
	 */
	public TaskList getAllTasks() {
		return m_tasks;
	}

	/**
	 * @param coreId a core
	 * @return the tasks on that core
	 * @throws NotInitializedException before the tasks are linked
	 */
	public TaskList getTasksOnCore(int coreId) throws NotInitializedException {
		return m_tasks.getTasksOnCore(coreId);
	}

	/**
	 * @return all ISRs; the same list as {@link #getAllInterrupts()}
	 */
	public InterruptList getInterrupts() {
		return m_interrupts;
	}

	/**
	 * @return all ISRs: the configured ones and the internal ones (timer, cross-core, microkernel ISRs)
	 */
	public InterruptList getAllInterrupts() {
		return m_interrupts;
	}

	/**
	 * @return all alarms, the alarms of the schedule tables included
	 */
	public AlarmList getAlarms() {
		return m_alarms;
	}

	/**
	 * @return the application modes
	 */
	public AppModeList getAppModes() {
		return m_appModes;
	}

	/**
	 * @return the counters
	 */
	public CounterList getCounters() {
		return m_counters;
	}

	/**
	 * @return the events
	 */
	public EventList getEvents() {
		return m_events;
	}

	/**
	 * @return the hardware timers
	 */
	public HwTimerList getHwTimers() {
		return m_hwTimers;
	}

	/**
	 * @param coreId a core
	 * @return the hardware timers on that core
	 * @throws NotInitializedException before the hardware timers are linked
	 */
	public HwTimerList getHwTimersOnCore(int coreId) throws NotInitializedException {
		return m_hwTimers.getHwTimersOnCore(coreId);
	}

	/**
	 * @return all resources, the per-core resources included
	 */
	public ResourceList getResources() {
		return m_resources;
	}

	/**
	 * @param coreId a core
	 * @return the resources on that core
	 * @throws NotInitializedException before the resources are linked
	 */
	public ResourceList getResourcesOnCore(int coreId) throws NotInitializedException {
		return m_resources.getResourcesOnCore(coreId);
	}

	/**
	 * @return the schedule tables
	 */
	public ScheduleTableList getScheduleTables() {
		return m_scheduleTables;
	}

	/**
	 * @param coreId a core
	 * @return the schedule tables on that core
	 * @throws NotInitializedException before the schedule tables are linked
	 */
	public ScheduleTableList getScheduleTablesOnCore(int coreId) throws NotInitializedException {
		return (ScheduleTableList) m_scheduleTables.getElementsOnCore(coreId);
	}

	/**
	 * @return the spinlocks
	 */
	public SpinLockList getSpinlocks() {
		return m_spinlocks;
	}

	/**
	 * @return the rate monitors
	 */
	public RateMonitorList getRateMonitors() {
		return m_rateMonitors;
	}

	/**
	 * @param coreId a core
	 * @return the rate monitors on that core
	 * @throws NotInitializedException before the rate monitors are linked
	 */
	public RateMonitorList getRateMonitorsOnCore(int coreId) throws NotInitializedException {
		return m_rateMonitors.getRateMonitorsOnCore(coreId);
	}

	/**
	 * @return the IOC communication channels
	 */
	public IocNGCommunicationList getIocNGCommunication() {
		return m_iocCommunication;
	}

	/**
	 * @return the microkernel threads (microkernel only)
	 */
	public MkThreadList getMkThreadList() {
		return m_mkThreads;
	}

	/**
	 * @param coreId a core
	 * @return the microkernel threads on that core (microkernel only)
	 * @throws NotInitializedException before the threads are linked
	 */
	public MkThreadList getMkThreadsOnCore(int coreId) throws NotInitializedException {
		return m_mkThreads.getMkThreadsOnCore(coreId);
	}

	/**
	 * @return the manager of the microkernel's memory partitions (microkernel only)
	 */
	public MkPartitionManager getMkPartitionManager() {
		return m_mkPartitionManager;
	}

	/**
	 * @param coreId a core
	 * @return the memory partitions of that core (microkernel only)
	 */
	public MkPartitionList getMkPartitionsOnCore(int coreId) {
		return m_mkPartitionManager.getCore(coreId);
	}

	/**
	 * @param coreId a core
	 * @return the microkernel thread stack of that core
	 */
	public AbstractMkThreadStack getMkStackOnCore(int coreId) {
		return m_mkStacks.get(coreId);
	}

	/**
	 * @return the microkernel thread stacks, indexed by core
	 */
	public ArrayList<AbstractMkThreadStack> getAllMkStacks() {
		return m_mkStacks;
	}

	/**
	 * @return the number of microkernel locks with the same ID on every core: the per-core resources of a core
	 * @throws NotInitializedException before the resources are linked
	 */
	public int getNumGlobalMkResources() throws NotInitializedException {
		return m_resources.getNumPerCoreResources();
	}
}
