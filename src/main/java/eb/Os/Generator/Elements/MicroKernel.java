package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.IMkAddOn;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CData;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;

/**
 * This element handles the OS configuration elements for the Mk and
 * generates the corresponding output
 */
public class MicroKernel extends AbstractOsElement
{

	// Internal constants for access to the individual configuration elements
	// of the microkernel
	private final static String MK_FUNCTION = "MkFunction";
	/**
	 * Configuration paths are relative to this element's context and are built with "/"
	 * separators.
	 */
	private final static String MK_INITFUNCTION = MK_FUNCTION + "/MkInitFunction";
	private final static String MK_IDLEFUNCTION = MK_FUNCTION + "/MkIdleFunction";
	private final static String MK_SHUTDOWNFUNCTION = MK_FUNCTION + "/MkShutdownFunction";
	private final static String MK_PANICSTOPFUNCTION = MK_FUNCTION + "/MkPanicStopFunction";
	/**
	 * Init function name that gets no prototype in generate.
	 */
	private final static String MK_MAIN = "main";
	/**
	 * Name compared with the idle and shutdown function names before declaring them.
	 */
	private final static String MK_IDLE = "MK_Idle";
	private final static String MK_STACK = "MkStack";
	private final static String MK_INITIALIZESTACKS = MK_STACK + "/MkInitializeStacks";
	private final static String MK_IDLESTACK = MK_STACK + "/MkIdleStack";
	private final static String MK_KERNSTACK = MK_STACK + "/MkKernStack";
	private final static String MK_OSSTACK = MK_STACK + "/MkOsStack";
	private final static String MK_ERRORHOOKSTACK = MK_STACK + "/MkErrorHookStack";
	private final static String MK_PROTECTIONHOOKSTACK = MK_STACK + "/MkProtectionHookStack";
	private final static String MK_SHUTDOWNHOOKSTACK = MK_STACK + "/MkShutdownHookStack";
	private final static String MK_MEMORYPROTECTION = "MkMemoryProtection";
	private final static String MK_MEMORYREGION = MK_MEMORYPROTECTION + "/MkMemoryRegion";
	private final static String MK_OPTIMIZATION = "MkOptimization";
	private final static String MK_FASTINTERRUPTLOCKING = MK_OPTIMIZATION + "/MkFastInterruptLocking";
	protected final static String MK_THREADCUSTOMIZATION = "MkThreadCustomization";
	private final static String MK_INITTHREADMODE = MK_THREADCUSTOMIZATION + "/MkInitThreadMode";
	private final static String MK_IDLETHREADMODE = MK_THREADCUSTOMIZATION + "/MkIdleThreadMode";
	private final static String MK_SHUTDOWNTHREADMODE = MK_THREADCUSTOMIZATION + "/MkShutdownThreadMode";
	private final static String MK_OSTHREADMODE = MK_THREADCUSTOMIZATION + "/MkOsThreadMode";
	private final static String MK_ERRORHOOKMODE = MK_THREADCUSTOMIZATION + "/MkErrorHookMode";
	private final static String MK_PROTECTIONHOOKMODE = MK_THREADCUSTOMIZATION + "/MkProtectionHookMode";
	private final static String MK_SHUTDOWNHOOKMODE = MK_THREADCUSTOMIZATION + "/MkShutdownHookMode";
	private final static String MK_NONPREEMPTIVEISRS = MK_THREADCUSTOMIZATION + "/MkNonPreemptiveISRs";

	// Names of the partitions defined in the mklib
	public final static String MK_PARTITION_GLOBAL = "P_Global";

	// Config values
	private String m_idleFunc = null; /*
									 * name of the idle thread function
									 */
	private String m_initFunc = null; /*
									 * name of the init function
									 */
	private String m_shutdownFunc = null; /*
										 * name of the shutdown function
										 */
	private String m_panicStopFunc = null; /*
											 * name of the user-defined
											 * function to be called, if mk
											 * issues a panic error
											 */

	private ThreadData m_idleTData; /*
									 * CPU state data for the idle thread
									 */
	private ThreadData m_initTData; /* CPU state data for the init thread */
	private ThreadData m_osTData; /* CPU state data for the OS thread */
	private ThreadData m_eHookTData; /* CPU state data for the error hook */
	private ThreadData m_pHookTData; /* CPU state data for the protection hook */
	private ThreadData m_shutdownHookTData; /* CPU state data for the shutdown hook */
	private ThreadData m_shutdownTData; /* CPU state data for the shutdown thread */

	/**
	 * Also used for the init thread's stack and as one input to the aux2 stack size.
	 */
	private int m_kernStack = 0; /* size of the kernel stack (in bytes) */
	/**
	 * In link, this same list is handed to the partition manager for regions that have no
	 * partition.
	 */
	protected ArrayList<MkMemoryRegion> m_memoryRegions = new ArrayList<>(); /* Configured memory regions */
	private boolean m_fastInterruptLocking = false; /*
												 * Fast interrupt locking
												 * enabled
												 */
	private boolean m_nonPreemptiveISRs = false; /* Non-preemptive ISRs enabled */

	private boolean m_initializeStacks = false; /*
											 * Flag which defines, if stacks
											 * shall be initialized
											 */

	private final MkAddOnList m_addons; /*
									 * MK addons configured by the user
									 */

	/**
	 * Constructor which extracts all property data for the MicroKernel
	 * 
	 * @param context
	 *            reference to the context the elements are bound to
	 * @param messages
	 *            reference to the message router
	 * @param archProperties
	 *            reference to the architecture-specific properties
	 */
	public MicroKernel(final DCtxt context, final MessageRouter messages,
			final IArchProperties archProperties) throws CtxtException
	{

		// Initialize super class
		super(context, messages, archProperties);

		// Get common stack values
		m_initializeStacks = getConfValueAsBoolean(MK_INITIALIZESTACKS);
		m_kernStack = getConfValueAsInt(MK_KERNSTACK);
		// An out-of-range kernel stack is only reported. Construction continues with the
		// configured value.
		if (m_kernStack < m_archProperties.getMinStackSize() || m_kernStack > m_archProperties.getMaxStackSize())
		{
			messages.addMessage(OsGeneratorOperationStatus.MK_INVALID_STACK(MK_KERNSTACK,
					m_archProperties.getMinStackSize(), m_archProperties.getMaxStackSize()));
		}

		// Initialize thread data for the various "special" threads
		m_initTData = createThreadData(archProperties.getInitPs(),
				MK_INITTHREADMODE, null);
		m_initFunc = getConfValueAsString(MK_INITFUNCTION);
		// An empty name or one rejected by checkC is reported, but the value is kept. It is later
		// emitted as (&name) and declared in the user file.
		if (m_initFunc.length() == 0 || !checkC(m_initFunc))
		{
			messages.addMessage(OsGeneratorOperationStatus.MK_NO_FUNC_NAME(MK_INITFUNCTION, m_initFunc));
		}

		m_idleTData = createThreadData(archProperties.getIdlePs(),
				MK_IDLETHREADMODE, MK_IDLESTACK);
		m_idleFunc = getConfValueAsString(MK_IDLEFUNCTION);
		if (m_idleFunc.length() == 0 || !checkC(m_idleFunc))
		{
			messages.addMessage(OsGeneratorOperationStatus.MK_NO_FUNC_NAME(MK_IDLEFUNCTION, m_idleFunc));
		}

		m_osTData = createThreadData(archProperties.getOsPs(),
				MK_OSTHREADMODE, MK_OSSTACK);

		m_eHookTData = createThreadData(archProperties.getEHookPs(),
				MK_ERRORHOOKMODE, MK_ERRORHOOKSTACK);
		m_pHookTData = createThreadData(archProperties.getPHookPs(),
				MK_PROTECTIONHOOKMODE, MK_PROTECTIONHOOKSTACK);
		m_shutdownHookTData = createThreadData(archProperties
				.getShutdownHookPs(), MK_SHUTDOWNHOOKMODE,
				MK_SHUTDOWNHOOKSTACK);

		m_shutdownTData = createThreadData(archProperties.getShutdownPs(),
				MK_SHUTDOWNTHREADMODE, null);

		m_shutdownFunc = getConfValueAsString(MK_SHUTDOWNFUNCTION);
		if (m_shutdownFunc.length() == 0 || !checkC(m_shutdownFunc))
		{
			messages.addMessage(OsGeneratorOperationStatus.MK_NO_FUNC_NAME(MK_SHUTDOWNFUNCTION, m_shutdownFunc));
		}

		// The panic stop function is read only when its node is enabled. Otherwise m_panicStopFunc
		// stays null, and generate takes that as "no user panic stop".
		if (getConfEnabledStatus(MK_PANICSTOPFUNCTION))
		{
			m_panicStopFunc = getConfValueAsString(MK_PANICSTOPFUNCTION);
			if (m_panicStopFunc.length() == 0 || !checkC(m_panicStopFunc))
			{
				messages.addMessage(OsGeneratorOperationStatus.MK_NO_FUNC_NAME(MK_PANICSTOPFUNCTION, m_panicStopFunc));
			}
		}

		// Extract memory configuration from the hierarchy
		for (DCtxt listEntry : context.ctr.getEntries(MK_MEMORYREGION))
		{
			// One region is created per configured entry, in configuration order. That order
			// carries through to the make region list.
			m_memoryRegions.add(MkMemoryRegion.newRegion(listEntry, messages,
					m_archProperties));
		}

		// get optimization parameters
		m_fastInterruptLocking = getConfValueAsBoolean(MK_FASTINTERRUPTLOCKING);

		// Create the global container for MK AddOns
		m_addons = new MkAddOnList();

		// Get non-preemptive ISR flag
		m_nonPreemptiveISRs = getConfValueAsBoolean(MK_NONPREEMPTIVEISRS);
	}

	/**
	 * Helper function to create a ThreadData structure based on configured stack size and thread mode
	 *  
	 * @param status processor status to put in structure object
	 * @param confMode path for the thread configuration 
	 * @param confStack path for stack configuration, may be <code>null</code> to initialize stack size as 0
	 * @return new ThreadData structure
	 */
	private ThreadData createThreadData(MkProcessorStatus status,
			final String confMode, String confStack)
	{
		// The processor mode is overridden only when the mode node is enabled. Otherwise the
		// status keeps the mode supplied by the architecture properties.
		if (confMode != null && getConfEnabledStatus(confMode))
			status.setProcessorMode(getConfValueAsString(confMode));
		
		// A null stack path leaves the size at 0. A size outside the architecture limits is
		// reported, but it is still stored and used.
		int stack = 0;
		if (confStack != null)
		{
			stack = getConfValueAsInt(confStack);
			if (stack < m_archProperties.getMinStackSize() || stack > m_archProperties.getMaxStackSize())
			{
				m_messages.addMessage(OsGeneratorOperationStatus.MK_INVALID_STACK(confStack,
						m_archProperties.getMinStackSize(), m_archProperties.getMaxStackSize()));
			}
		}
		return new ThreadData(status, stack);
	}

	/**
	 * Link microkernel to other elements
	 * 
	 * @see AbstractOsElement#link(eb.Os.Generator.OsGenerator)
	 */
	public boolean link(OsGenerator generator)
	{
		// retrieve result of base class and append own links
		boolean retVal = super.link(generator);

		// hand the memory regions over to the partition manager
		generator.getMkPartitionManager().addRegionsWithoutPartition(m_memoryRegions);

		// Handing over the regions does not affect the result, which is the base class result.
		return retVal;
	}

	/**
	 * @see AbstractOsElement#setup(OsGenerator)
	 */
	public boolean setup(OsGenerator generator)
	{
		boolean retVal = true;

		// override the processor mode of all special threads if debug memory protection is off
		if (generator.getOsConfig().getDebugMemoryProtection() == OsConfig.OsDebugProtection.OFF)
		{
			// Setup runs after the constructor, so this replaces any mode taken from the thread
			// customization config for all seven special threads. ThreadData holds the status
			// object itself, so changing it through getPs() affects every later
			// getProcessorModeString() call.
			m_idleTData.getPs().setProcessorMode(MkProcessorStatus.PROCESSOR_MODE_SUPER);
			m_initTData.getPs().setProcessorMode(MkProcessorStatus.PROCESSOR_MODE_SUPER);
			m_osTData.getPs().setProcessorMode(MkProcessorStatus.PROCESSOR_MODE_SUPER);
			m_eHookTData.getPs().setProcessorMode(MkProcessorStatus.PROCESSOR_MODE_SUPER);
			m_pHookTData.getPs().setProcessorMode(MkProcessorStatus.PROCESSOR_MODE_SUPER);
			m_shutdownHookTData.getPs().setProcessorMode(MkProcessorStatus.PROCESSOR_MODE_SUPER);
			m_shutdownTData.getPs().setProcessorMode(MkProcessorStatus.PROCESSOR_MODE_SUPER);
		}

		// report limited startup hook support if startup hook is enabled
		if (generator.getOsConfig().hasStartupHook())
		{
			// Limited startup hook support is only reported and does not fail setup.
			m_messages.addMessage(OsGeneratorOperationStatus.MK_LIMITED_STARTUPHOOK());
		}

		// The non-short-circuit & makes super.setup run even when retVal is false. Here retVal is
		// always true, so the result is the base class result.
		return retVal & super.setup(generator);
	}

	/**
	 * generate microkernel code
	 * 
	 * @see eb.Os.Generator.Base.AbstractOsElement#generate(eb.Os.Generator.OsGenerator)
	 */
	public OutputCollector generate(OsGenerator generator)
			throws NotInitializedException
	{
		OutputCollector mk = new OutputCollector();
		
		SectionDataContainer funcDecls = new SectionDataContainer();
		
		// Generate hw configuration
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_HWMASTERCOREINDEX",
				generator.getOsConfig().getInitCoreId() + "u"));

		// add panic hook
		if (m_panicStopFunc == null)
		{
			mk.add(generator.genMkConfigFile, new Macro("MK_HAS_USERPANICSTOP", "0" ));
		}
		else
		{
			// The header goes into the file envelope, so mk_panic_t is known before the prototype
			// added below uses it.
			FreeFormatText typeInclude = new FreeFormatText();
			typeInclude.setHeader(IDataCollector.PrintLocType.DECL, "#include <private/Mk_panic.h>");
			mk.addToEnvelope(generator.genMkConfigFile, typeInclude); 			
			mk.add(generator.genMkConfigFile, new Macro("MK_HAS_USERPANICSTOP", "1" ));
			mk.add(generator.genMkConfigFile, new Macro("MK_USERPANICSTOP", m_panicStopFunc));
			
			funcDecls.add(new CData("void "+m_panicStopFunc+"(mk_panic_t)"));
		}
		
		// compute scheduler and interrupt lock priorities
		int resSchedulerPrio = Math.max(
				1,
				generator.getMkThreadList().getThreadsByType(
						MkThread.MkThreadType.TASK).getHighestPriority());
		// The lock priorities are chained so that CAT1 >= CAT2 >= scheduler >= 1. Example: highest
		// task priority 5, CAT2 ISR 3, CAT1 ISR 9 gives scheduler 5, CAT2 lock 5, CAT1 lock 9.
		// With no tasks or ISRs, all three end up as at least 1.
		int cat2LockPrio = Math.max(resSchedulerPrio, generator
				.getMkThreadList().getThreadsByIsrType(MkThread.MkIsrThreadType.CAT2)
				.getHighestPriority());
		int cat1LockPrio = Math.max(cat2LockPrio, generator.getMkThreadList()
				.getThreadsByIsrType(MkThread.MkIsrThreadType.CAT1)
				.getHighestPriority());
		mk
				.add(generator.genMkConfigFile, new Macro("MK_SCHEDULERPRIO",
						Integer.toString(resSchedulerPrio)));
		mk
				.add(generator.genMkConfigFile, new Macro("MK_CAT2LOCKPRIO",
						Integer.toString(cat2LockPrio)));
		mk.add(generator.genMkConfigFile, new Macro("MK_CAT2LOCKLEVEL",
				Integer.toString(generator.getInterrupts().getCat2LockLevel())
						+ "U"));
		mk
				.add(generator.genMkConfigFile, new Macro("MK_CAT1LOCKPRIO",
						Integer.toString(cat1LockPrio)));
		mk.add(generator.genMkConfigFile, new Macro("MK_CAT1LOCKLEVEL",
				Integer.toString(generator.getInterrupts().getCat1LockLevel())
						+ "U"));

		// add fast interrupt locking
		String fastInterruptLocking = null;
		if (m_fastInterruptLocking) fastInterruptLocking = "1";
		else
			fastInterruptLocking = "0";
		mk.add(generator.genLibConfigFiles, new Macro(
				"OS_MK_FAST_INTERRUPT_LOCKING", fastInterruptLocking));

		// Generate configuration for user-defined memory regions

		// First, section header in user config file
		mk.setCurrentSection("Memory Regions");

		// Generate get list of memory regions for make
		FreeFormatText makeMemoryRegionList = new FreeFormatText();
		makeMemoryRegionList
				.setComment(
						"The MK_MEMORYREGIONS macro tells the build process the names",
						"of the user configured memory regions");
		makeMemoryRegionList.setCommentStyle(Helpers.CommentStyle.HASH);
		// "?=" assigns only when make has not set the variable already, so a build can predefine
		// the list. Each used region name is followed by a space. With no used regions, the value
		// is empty.
		StringBuffer memoryRegionList = new StringBuffer(
				"MK_MEMORYREGIONS ?= ");

		// Generate get list of memory region latter symbols for make
		FreeFormatText makeMemoryRegionSymList = new FreeFormatText();
		makeMemoryRegionSymList
				.setComment(
						"For each memory region XXX in the MK_MEMORYREGIONS macro, the following",
						"macros are generated which define the names of the respective symbols:",
						"- MK_MR_START_XXX for the start address of the region",
						"- MK_MR_LIMIT_XXX for the limit address of the region",
						"- MK_MR_BSTART_XXX for the start of the implicitly initialized data",
						"- MK_MR_IDATA_XXX for the start address of the initialization data image",
						"(the last two are only generated if the region is initialized)");
		makeMemoryRegionSymList.setCommentStyle(Helpers.CommentStyle.HASH);

		// Generate macros with region information
		for (MkMemoryRegion memoryRegion : m_memoryRegions)
		{
			// Only add regions that are used
			if (memoryRegion.isUsed())
			{
				// Name goes into mapping list (1)
				memoryRegionList.append(memoryRegion.getName());
				memoryRegionList.append(' ');
				// Address macros go into address macro list(many)

				makeMemoryRegionSymList
						.addToDeclaration("MK_MR_START_"
								+ memoryRegion.getName() + " ?= "
								+ memoryRegion.getStartSymbolName(false));
				makeMemoryRegionSymList
						.addToDeclaration("MK_MR_LIMIT_"
								+ memoryRegion.getName() + " ?= "
								+ memoryRegion.getLimitSymbolName(false));
				// BSTART and IDATA symbols exist only for initialized regions, as the generated
				// comment above states.
				if (memoryRegion.isInit())
				{
					makeMemoryRegionSymList.addToDeclaration("MK_MR_BSTART_"
							+ memoryRegion.getName() + " ?= "
							+ memoryRegion.getBStartSymbolName(false));
					makeMemoryRegionSymList.addToDeclaration("MK_MR_IDATA_"
							+ memoryRegion.getName() + " ?= "
							+ memoryRegion.getIDataSymbolName(false));
				}
			}
		}

		// Issue region list mapping
		makeMemoryRegionList.addToDeclaration(memoryRegionList.toString());
		mk.add(generator.genMakeFiles, makeMemoryRegionList);
		mk.add(generator.genMakeFiles, makeMemoryRegionSymList);

		// generate user config section
		mk.setCurrentSection("Microkernel Core Config");
		mk
				.add(generator.genMkConfigFile, new Macro("MK_CFG_MAXMSG", "31"));

		// Every core id from 0 up to getEndOfCoreIds() - 1 gets the same idle, shutdown, init,
		// hook and QMOS settings. Only the trusted function entries depend on the core.
		for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++)
		{
			generateCore(generator, coreId, mk, funcDecls);
		}

		// add function declarations if no conflict with MK_Idle
		if (!MK_IDLE.equals(m_idleFunc))
			funcDecls.add(new CData("void "+m_idleFunc+"(void)"));
		// Like the idle function, the shutdown function is not declared when it is named MK_Idle.
		if (!MK_IDLE.equals(m_shutdownFunc))
			funcDecls.add(new CData("void "+m_shutdownFunc+"(void)"));
		// A function named "main" gets no void main(void) prototype, because that would clash with
		// the C entry point's own declaration.
		if (!MK_MAIN.equals(m_initFunc))
			funcDecls.add(new CData("void "+m_initFunc+"(void)"));

		// add configuration of MK AddOn extensions
		mk.setCurrentSection("Addons");
		// MK_CFG_NADDONS is always emitted, even with value 0U. The include lines and
		// MK_CFG_ADDONCONFIG are emitted only when add-ons exist.
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_NADDONS", m_addons
				.size()
				+ "U"));
		if (m_addons.size() != 0)
		{
			for (IMkAddOn addon : m_addons)
			{
				FreeFormatText incl = new FreeFormatText();
				incl.setHeader(IDataCollector.PrintLocType.DECL, "#include <" +
						addon.getMkAddOnDescriptorHeader() + ">");
				mk.addToEnvelope(generator.genMkAddonsFile, incl);
			}

			StructData addoncfg = new StructData();
			addoncfg.setBraces(false);
			addoncfg.setStartInNextLine(true);
			addoncfg.setOrdinals(true);

			// The loop index is both the value of the add-on's ID macro and its slot in
			// MK_CFG_ADDONCONFIG. The order of m_addons therefore fixes both, and they must stay
			// in step.
			for (int idx = 0; idx < m_addons.size(); idx++)
			{
				IMkAddOn addon = m_addons.get(idx);
				mk.add(generator.genMkUserFile, new Macro(addon.getMkAddOnId(),
						idx + "U"));

				String descId = addon.getMkAddOnDescriptor();
				addoncfg.add("&" + descId);
			}

			mk.add(generator.genMkAddonsFile, new Macro(
					"MK_CFG_ADDONCONFIG", addoncfg
							.getFormattedStructData().toArray(
									new String[0])));

		}
		
		mk.setCurrentSection("User Function Declarations");
		// The declarations are emitted only under the condition from Helpers.getConditionMK_ASM().
		funcDecls.addCondition(Helpers.getConditionMK_ASM());
		mk.add(generator.genMkUserFile, funcDecls);
		
		return mk;
	}

	/**
	 * generate configuration data for a single mk core
	 * 
	 * @param coreId
	 *            core id to produce configuration for
	 * @throws NotInitializedException
	 */
	private void generateCore(OsGenerator generator, int coreId,
			OutputCollector mk, SectionDataContainer funcDecls) throws NotInitializedException
	{
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_IDLE_FUNCTION", "(&" + m_idleFunc + ")"));
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_IDLE_MODE", m_idleTData.getPs().getProcessorModeString()));
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_IDLE_STACK_NELEMENTS", Long
				.toString(calcArchStackSize(m_idleTData.getStacksize()))));

		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_SHUTDOWN_FUNCTION", "(&" + m_shutdownFunc + ")"));
		// Reads the field directly, which gives the same value as getPs().
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_SHUTDOWN_MODE", m_shutdownTData.m_ps
				.getProcessorModeString()));

		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_INIT_FUNCTION", "(&" + m_initFunc + ")"));
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_INIT_MODE", m_initTData.getPs().getProcessorModeString()));
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_INIT_QPRIO", "MK_SCHEDULERPRIO"));
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_INIT_RPRIO", "MK_SCHEDULERPRIO"));
		// The init thread has no stack configuration of its own, so its element count comes from
		// the kernel stack size, the same value as the kernel stack below.
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_INIT_STACK_NELEMENTS", Long
				.toString(calcArchStackSize(m_kernStack))));

		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_KERNEL_STACK_NELEMENTS", Long
				.toString(calcArchStackSize(m_kernStack))));

		// The HAS_ERRORHOOK macro is always emitted, defaulting to "0". Its mode, level, stack and
		// priority macros exist only when the hook is configured.
		Macro eHookEnabled = new Macro("MK_CFG_C" + coreId
				+ "_HAS_ERRORHOOK", "0");
		if (generator.getOsConfig().hasErrorHook())
		{
			eHookEnabled.setDeclaration("1");

			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_ERRORHOOK_MODE", m_eHookTData.getPs()
					.getProcessorModeString()));
			// The hook runs at the CAT1 lock level.
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_ERRORHOOK_LEVEL", "MK_CAT1LOCKLEVEL"));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_ERRORHOOK_STACK_NELEMENTS", Long
					.toString(calcArchStackSize(m_eHookTData.getStacksize()))));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_ERRORHOOK_QPRIO", Integer.toString(MkThread.THREAD_HOOK_ERROR_PRIO)));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_ERRORHOOK_RPRIO", Integer.toString(MkThread.THREAD_HOOK_ERROR_PRIO)));
		}

		mk.add(generator.genMkConfigFile, eHookEnabled);

		Macro pHookEnabled = new Macro("MK_CFG_C" + coreId
				+ "_HAS_PROTECTIONHOOK", "0");
		if (generator.getOsConfig().hasProtectionHook())
		{
			pHookEnabled.setDeclaration("1");

			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_PROTECTIONHOOK_MODE", m_pHookTData.getPs()
					.getProcessorModeString()));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_PROTECTIONHOOK_LEVEL", "MK_CAT1LOCKLEVEL"));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_PROTECTIONHOOK_STACK_NELEMENTS", Long
					.toString(calcArchStackSize(m_pHookTData.getStacksize()))));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_PROTECTIONHOOK_QPRIO", Integer.toString(MkThread.THREAD_HOOK_PROTECTION_PRIO)));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_PROTECTIONHOOK_RPRIO", Integer.toString(MkThread.THREAD_HOOK_PROTECTION_PRIO)));
		}

		mk.add(generator.genMkConfigFile, pHookEnabled);

		Macro shutdownHookEnabled = new Macro("MK_CFG_C" + coreId
				+ "_HAS_SHUTDOWNHOOK", "0");
		if (generator.getOsConfig().hasShutdownHook())
		{
			shutdownHookEnabled.setDeclaration("1");

			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_SHUTDOWNHOOK_MODE", m_shutdownHookTData.getPs()
					.getProcessorModeString()));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_SHUTDOWNHOOK_LEVEL", "MK_CAT1LOCKLEVEL"));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_SHUTDOWNHOOK_STACK_NELEMENTS", Long
					.toString(calcArchStackSize(m_shutdownHookTData
							.getStacksize()))));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_SHUTDOWNHOOK_QPRIO", Integer.toString(MkThread.THREAD_HOOK_SHUTDOWN_PRIO)));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_SHUTDOWNHOOK_RPRIO", Integer.toString(MkThread.THREAD_HOOK_SHUTDOWN_PRIO)));
		}

		mk.add(generator.genMkConfigFile, shutdownHookEnabled);

		mk
				.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
						+ "_QMOS_MODE", m_osTData.getPs()
						.getProcessorModeString()));
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_QMOS_QPRIO", Integer.toString(MkThread.THREAD_QMOS_PRIO)));
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_QMOS_RPRIO", Integer.toString(MkThread.THREAD_QMOS_PRIO)));
		mk
				.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
						+ "_QMOS_STACK_NELEMENTS", Long
						.toString(calcArchStackSize(m_osTData.getStacksize()))));

		boolean hasTrustedFunctions = generator.getApplicationsOnCore(coreId)
				.hasAnyAppTrustedFunctions();
		mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
				+ "_HAS_TRUSTEDFUNCTION", hasTrustedFunctions ? "1" : "0"));
		if (hasTrustedFunctions)
		{
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_TF_QPRIO", Integer.toString(MkThread.THREAD_TF_PRIO)));
			mk.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId
					+ "_TF_RPRIO", Integer.toString(MkThread.THREAD_TF_PRIO)));
			// The stack is sized by the largest trusted function stack among this core's
			// applications.
			mk
					.add(generator.genMkConfigFile, new Macro("MK_CFG_C"
							+ coreId + "_TF_STACK_NELEMENTS", Long
							.toString(calcArchStackSize(getTfStackSize(
									generator, coreId)))));
		}
	}

	public StructData getConfigStruct(OsGenerator generator)
			throws NotInitializedException
	{
		return null;
	}

	public String getElementTypeName()
	{
		return null;
	}

	/**
	 * Return the configured stack size of the idle thread (in bytes)
	 * 
	 * @return The configured stack size of the idle thread
	 */
	public int getIdleStackSize()
	{
		return m_idleTData.getStacksize();
	}

	/**
	 * Return the configured stack size of the OS thread (in bytes)
	 * 
	 * @return The configured stack size of the OS thread
	 */
	public int getOsStackSize()
	{
		return m_osTData.getStacksize();
	}

	/**
	 * Calculate stack size used for trusted functions
	 * 
	 * @param generator
	 *            reference to generator object
	 * @param coreId
	 *            core whose applications are considered
	 * @return needed stack size for trusted functions (zero if no trusted
	 *         functions are configured)
	 */
	public int getTfStackSize(OsGenerator generator, int coreId)
	{
		// Takes the maximum over the trusted functions of all applications assigned to this core,
		// not the sum. Example: stacks 256 and 512 give 512. The result is 0 when the core has
		// none.
		int stackSize = 0;

		for (Application app : generator.getApplications())
		{
			if (app.getCoreAssignment() == coreId)
			{
				for (TrustedFunction tf : app.getTrustedFunctions())
				{
					stackSize = Math.max(stackSize, tf.getStackSize());
				}
			}
		}

		return stackSize;
	}

	/**
	 * Return the configured stack size of the error hook (in bytes)
	 * 
	 * @return The configured stack size of the error hook
	 */
	public int getErrorHookStackSize()
	{
		return m_eHookTData.getStacksize();
	}

	/**
	 * Return the configured stack size of the protection hook (in bytes)
	 * 
	 * @return The configured stack size of the protection hook
	 */
	public int getProtectionHookStackSize()
	{
		return m_pHookTData.getStacksize();
	}

	/**
	 * Return the configured stack size of the shutdown hook (in bytes)
	 * 
	 * @return The configured stack size of the shutdown hook
	 */
	public int getShutdownHookStackSize()
	{
		return m_shutdownHookTData.getStacksize();
	}

	/**
	 * Return the complete size of the auxiliary2 stack (in bytes)
	 * 
	 * @return The complete size of the auxiliary2 stack
	 */
	public int getAux2StackSize(OsGenerator generator, int coreId)
	{
		// Maximum of Kern, TF and shutdown hook stack sizes
		int init = getKernStackSize();
		// Aux2 must hold the largest of the kernel, trusted function and shutdown hook stacks.
		// Example: kernel 1024, TF 512, shutdown hook 2048 gives 2048.
		int tf = getTfStackSize(generator, coreId);
		int sd = getShutdownHookStackSize();
		int max = Math.max(tf, init);
		max = Math.max(max, sd);

		return max;
	}

	/**
	 * Return the complete size of the auxiliary1 stack (in bytes)
	 * 
	 * @return The complete size of the auxiliary1 stack
	 */
	public int getAux1StackSize(OsGenerator generator)
	{
		return this.getOsStackSize();
	}

	public int getIdleShutdownStackSize(OsGenerator generator)
	{
		// Maximum of idle and shutdown thread stack sizes
		int idle = getIdleStackSize();
		// The shutdown thread is created with a null stack path, so its size is always 0. The
		// result is therefore the idle stack size.
		int sd = m_shutdownTData.getStacksize();
		return Math.max(idle, sd);
	}

	/**
	 * Return the configured stack size of the Kernel Stack
	 * 
	 * @return The configured stack size of the Kernel Stack
	 */
	public int getKernStackSize()
	{
		return m_kernStack;
	}

	/**
	 * Return one field
	 * 
	 * @return the value of the field initializeStacks
	 */
	public boolean getInitializeStacks()
	{
		return m_initializeStacks;
	}

	/**
	 * Calculate proper architecture-based stack size
	 * 
	 * @param stacksize
	 *            size of stack (in bytes)
	 * @return calculated stack size (in stack elements, rounded up)
	 */
	private long calcArchStackSize(final long stacksize)
	{
		// Calculate stack elements
		long stack = stacksize + m_archProperties.getStackAlignment() - 1;
		// Rounds the byte size up to a multiple of the stack alignment, then converts it to stack
		// elements. The mask only rounds correctly when the alignment is a power of two. Example:
		// 100 bytes, alignment 8, element size 4 gives (100 + 7) & ~7 = 104, then 104 / 4 = 26
		// elements. A size of 0 stays 0.
		stack &= ~(m_archProperties.getStackAlignment() - 1);
		stack /= m_archProperties.getStackElementSize();
		return stack;
	}

	/**
	 * returns the memory region with the given name, or null if none matches
	 */
	public MkMemoryRegion getMemoryRegion(final String name)
	{
		// The first region with a matching name wins. Returns null when none matches.
		MkMemoryRegion element = null;
		for (MkMemoryRegion searchElement : m_memoryRegions)
		{
			if (searchElement.getName().equals(name))
			{
				element = searchElement;
				break;
			}
		}
		return element;
	}

	/**
	 * returns if non-preemptive ISRs are enabled
	 */
	public boolean nonPreemptiveISRs()
	{
		return m_nonPreemptiveISRs;
	}

	public MkAddOnList getAddOns()
	{
		return m_addons;
	}

	/**
	 * Pairs a special thread's processor status with its stack size in bytes. The status is held
	 * by reference, not copied.
	 */
	private class ThreadData
	{
		private MkProcessorStatus m_ps = null;
		private int m_stacksize = 0;

		public ThreadData(MkProcessorStatus status, int stacksize)
		{
			m_ps = status;
			m_stacksize = stacksize;
		}

		public MkProcessorStatus getPs()
		{
			return m_ps;
		}

		public int getStacksize()
		{
			return m_stacksize;
		}
	}
}
