package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.FlagList;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;

/**
 * This class represents a memory mapped region for use by applications.
 *
 */
public abstract class MkMemoryRegion extends AbstractOsElement
{
	/**
	 * Instantiates the architecture-specific MkMemoryRegion subclass by name through
	 * Helpers.loadArchClass. The constructor argument types listed must match that subclass's
	 * constructor.
	 */
	static public MkMemoryRegion newRegion(DCtxt context, MessageRouter messages, IArchProperties archProperties) {
		return (MkMemoryRegion)Helpers.loadArchClass("MkMemoryRegion", "Elements", new Class<?>[] {DCtxt.class, MessageRouter.class, IArchProperties.class}, //$NON-NLS-1$ //$NON-NLS-2$
				new Object[] {context, messages, archProperties});
	}

	/**
	 * The two booleans are passed boxed, matching the Boolean.class entries in the constructor
	 * signature given to loadArchClass.
	 */
	static public MkMemoryRegion newRegion(MessageRouter messages, IArchProperties archProperties, String name, AbstractOsElement element, String superFlags, String userFlags, boolean init, boolean stack, Long regionSize) {
		return (MkMemoryRegion)Helpers.loadArchClass("MkMemoryRegion", "Elements", new Class<?>[] {MessageRouter.class, IArchProperties.class, String.class, AbstractOsElement.class, //$NON-NLS-1$ //$NON-NLS-2$
																							String.class, String.class, Boolean.class, Boolean.class, Long.class},
				new Object[] {messages, archProperties, name, element, superFlags, userFlags, Boolean.valueOf(init), Boolean.valueOf(stack), regionSize});
	}
	
	/**
	 * Permission names are this prefix plus a domain and access suffix, e.g. "MK_MPERM_U_RW".
	 */
	static final protected String REGION_PREFIX = "MK_MPERM_"; //$NON-NLS-1$
	static final public String MKREGION_S_RW = REGION_PREFIX + "S_RW"; //$NON-NLS-1$
	static final public String MKREGION_S_RX = REGION_PREFIX + "S_RX"; //$NON-NLS-1$
	static final public String MKREGION_S_U = REGION_PREFIX + "S_U"; //$NON-NLS-1$
	static final public String MKREGION_U_R = REGION_PREFIX + "U_R"; //$NON-NLS-1$
	static final public String MKREGION_U_RX = REGION_PREFIX + "U_RX"; //$NON-NLS-1$
	static final public String MKREGION_U_RW = REGION_PREFIX + "U_RW"; //$NON-NLS-1$
	static final public String MKREGION_U_X = REGION_PREFIX + "U_X"; //$NON-NLS-1$
	static final protected String MKREGION_DEFVALUE = "MK_NULL"; //$NON-NLS-1$
	static final protected String MKREGION_INIT = "MK_MR_INIT"; //$NON-NLS-1$
	static final protected String MKREGION_STACK = "MK_MR_STACK"; //$NON-NLS-1$
	static final protected String MKREGION_NOINIT = "MK_MR_NOINIT"; //$NON-NLS-1$
	
	private static final String MK_MEMORYREGIONFLAGS = "MkMemoryRegionFlags"; //$NON-NLS-1$
	protected static final String MK_READ = "READ"; //$NON-NLS-1$
	protected static final String MK_READEXECUTE = "READ_EXECUTE"; //$NON-NLS-1$
	protected static final String MK_READWRITE = "READ_WRITE"; //$NON-NLS-1$
	private static final String MK_EXECUTE = "EXECUTE"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONINITIALIZE = "MkMemoryRegionInitialize"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONINITIALIZEPERCORE = "MkMemoryRegionInitializePerCore"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONGLOBAL = "MkMemoryRegionGlobal"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONKERNACCESS = "MkMemoryRegionKernelAccess"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONINITACCESS = "MkMemoryRegionInitThreadAccess"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONIDLEACCESS = "MkMemoryRegionIdleThreadAccess"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONOSACCESS = "MkMemoryRegionOsThreadAccess"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONEHOOKACCESS = "MkMemoryRegionErrorHookAccess"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONPHOOKACCESS = "MkMemoryRegionProtHookAccess"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONSDHOOKACCESS = "MkMemoryRegionShutdownHookAccess"; //$NON-NLS-1$
	private static final String MK_MEMORYREGIONSDACCESS = "MkMemoryRegionShutdownAccess"; //$NON-NLS-1$

	// Stores all elements using the memory region
	private ArrayList<AbstractOsElement> m_usingElements = new ArrayList<AbstractOsElement>();
	
	// Permission flags for MK's domain (needed to save minimum required permissions to apply)
	protected String m_superFlags = null;
	// User domain permission flags
	protected String m_userFlags = null;
	// Is MK allowed to initialize 
	private boolean m_init = false;
	/**
	 * When set together with m_init, the region is initialized on every core (emitted as -1 in
	 * getCInitMacro).
	 */
	private boolean m_initPerCore = false;
	// Does it resemble a MK stack or not required for e.g. IRQ stacks
	private boolean m_stack = false;
	// Is it currently used by any element?
	private boolean m_used = false;
	// Contained in global partition of all cores
	protected boolean m_partOfGlobal = false;
	// Is accessible by the kernel
	protected boolean m_kernAccess = false;
	// Is contained in initialization partition
	private boolean m_partOfInit = false;
	// Is contained in idle part/partition
	private boolean m_partOfIdle = false;
	// Contained in OS thread partition
	private boolean m_partOfOs = false;
	// Contained in error hook partition
	private boolean m_partOfErrorHook = false;
	// Contained in protection hook partition
	private boolean m_partOfProtectionHook = false;
	// Contained in shutdown hook partition
	private boolean m_partOfShutdownHook = false;
	// Contained in shutdown loop partition
	private boolean m_partOfShutdown = false;
	/**
	 * The size is null until it is known. It is set once, either through the constructor or
	 * through setRegionSize.
	 */
	protected Long m_regionSize;

	/**
	 * constructor
	 *
	 * @param context
	 * @param messages
	 * @param archProperties
	 */
	protected MkMemoryRegion(DCtxt context, MessageRouter messages, IArchProperties archProperties)
	{
		super(context, messages, archProperties);
		
		// mapRegionFlags uses m_archProperties, m_messages and getName() inherited from
		// AbstractOsElement, so it only works after the super constructor.
		String confFlags = getConfValueAsString(MK_MEMORYREGIONFLAGS);
		m_superFlags = null;
		// map defines to the MK flag strings
		m_userFlags = mapRegionFlags(confFlags);
		// An unrecognised flag value is reported but construction still finishes. The region then
		// has no user flags, so isExecutable() and isWriteable() treat it as neither.
		if (null == m_userFlags) {
			// value is invalid
			messages.addMessage(
				OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(MK_MEMORYREGIONFLAGS, confFlags));
		}
		// Boolean.parseBoolean yields false for null or any text other than "true" (any case), so
		// a missing option means false.
		m_init = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONINITIALIZE));
		m_partOfGlobal = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONGLOBAL));
		m_kernAccess = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONKERNACCESS));
		m_partOfInit = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONINITACCESS));
		m_partOfIdle = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONIDLEACCESS));
		m_partOfOs = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONOSACCESS));
		m_partOfErrorHook = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONEHOOKACCESS));
		m_partOfProtectionHook = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONPHOOKACCESS));
		m_partOfShutdownHook = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONSDHOOKACCESS));
		m_partOfShutdown = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONSDACCESS));
		m_initPerCore = Boolean.parseBoolean(getConfValueAsString(MK_MEMORYREGIONINITIALIZEPERCORE));
		// Configured regions are never stacks. Their size starts unset so that setRegionSize can
		// fill it in once.
		m_stack = false;
		m_regionSize = null;
	}

	/**
	 * constructor
	 *
	 * @param messages
	 * @param archProperties
	 */
	protected MkMemoryRegion(
        MessageRouter messages, IArchProperties archProperties,
        String name, AbstractOsElement element, String superFlags, String userFlags,
        boolean init, boolean stack, Long regionSize)
	{
		// Regions built this way have no configuration context, so none of the partition or access
		// flags are read. All of them stay false.
		super(messages, archProperties, name, null);
		// the using element is optional
		if (null != element) {
			m_usingElements.add(element);
		}
		
		// Both flag strings are taken as given, with no mapping. Either one may be null.
		m_superFlags = superFlags;
		m_userFlags = userFlags;
		m_init = init;
		m_stack = stack;
		m_regionSize = regionSize;
	}
	
	/**
	 * Maps the given defines to the MK flags
	 *
	 * @param confFlags
	 *
	 * @returns MK flag string
	 */
	private String mapRegionFlags(String confFlags) {
		// map defines to the MK flag strings
		String flags = null;
		// Only READ, EXECUTE, READ_EXECUTE and READ_WRITE are recognised. Any other value returns
		// null.
		if (confFlags.equals(MK_READ)) {
			flags = MKREGION_U_R;
		} else if (confFlags.equals(MK_EXECUTE)) {
			// The architecture supplies the execute-only permission string. If it supplies null,
			// EXECUTE is reported and degrades to user read/execute.
			flags = m_archProperties.getExecuteOnlyRegionPermissions();
			if (null == flags) {
				// issue an error if arch doesn't support execute only
				m_messages.addMessage(OsGeneratorOperationStatus.MK_UNSUPPORTED_EXECUTE_ONLY(getName()));
				// fall back to read/execute
				flags = MKREGION_U_RX;
			}
		} else if (confFlags.equals(MK_READEXECUTE)) {
			flags = MKREGION_U_RX;
		} else if (confFlags.equals(MK_READWRITE)) {
			flags = MKREGION_U_RW;
		}
		return flags;
	}

	//--------------------------------------------------------------
	//! \brief get the arch specific region flags
	//--------------------------------------------------------------
	abstract public FlagList getFlags();

	//--------------------------------------------------------------
	//! \brief get the arch specific init symbol
	//--------------------------------------------------------------
	protected String getArchInit() {
		// The default arch init argument. Subclasses override this to pass architecture data into
		// the init macro.
		return "MK_UNUSED"; //$NON-NLS-1$
	}

	//--------------------------------------------------------------
	//! \brief get the arch specific init symbol
	//--------------------------------------------------------------
	protected String getArchInitForRegionmap() {
		return "MK_UNUSED"; //$NON-NLS-1$
	}

	//--------------------------------------------------------------
	//! \brief get element type name
	//--------------------------------------------------------------
	@Override
	public String getElementTypeName()
	{
		return "MkMemoryRegion"; //$NON-NLS-1$
	}

	//--------------------------------------------------------------
	//! \brief Setup all contained elements
	//--------------------------------------------------------------
	@Override
	public boolean setup(OsGenerator generator) {
		boolean ret = super.setup(generator);
		// Registers this region with the partitions of every core, from 0 up to getEndOfCoreIds()
		// (exclusive). isAccessibleByCore and getCInitMacro depend on this having happened first.
		MkPartitionManager pm = generator.getMkPartitionManager();
		// Add region to corresponding partitions
		for(int coreId = 0; coreId != generator.getEndOfCoreIds(); coreId++) {
			MkPartitionList pl = pm.getCore(coreId);
			addToCoreList(pl);
		}
		// Check that no init per core is set without init
		if(m_initPerCore && !m_init) {
			m_messages.addMessage(OsGeneratorOperationStatus.MK_INITPERCORE_BUT_NOINIT(getName()));
		}
		return ret;
	}
	
//--------------------------------------------------------------
	//! \brief Add region to list of partitions it's contained in
	//--------------------------------------------------------------
	private void addToCoreList(MkPartitionList pl) {
		// One region can join several partitions on the same core. A requested partition that a
		// core does not have (null) is skipped without a message.
		if(m_partOfGlobal) {
			MkMemoryPartition p = pl.getGlobalPartition();
			if(p != null) {
				p.add(this);
			}
		}
		if(m_partOfInit) {
			MkMemoryPartition p = pl.getInitPartition();
			if(p != null) {
				p.add(this);
			}
		}
		if(m_partOfIdle) {
			MkMemoryPartition p = pl.getIdlePartition();
			if(p != null) {
				p.add(this);
			}				
		}
		if(m_partOfOs) {
			MkMemoryPartition p = pl.getOsPartition();
			if(p != null) {
				p.add(this);
			}				
		}
		if(m_partOfErrorHook) {
			MkMemoryPartition p = pl.getErrorHookPartition();
			if(p != null) {
				p.add(this);
			}				
		}
		if(m_partOfProtectionHook) {
			MkMemoryPartition p = pl.getProtectionHookPartition();
			if(p != null) {
				p.add(this);
			}				
		}
		if(m_partOfShutdownHook) {
			MkMemoryPartition p = pl.getShutdownHookPartition();
			if(p != null) {
				p.add(this);
			}				
		}
		if(m_partOfShutdown) {
			MkMemoryPartition p = pl.getShutdownPartition();
			if(p != null) {
				p.add(this);
			}				
		}
}

	//--------------------------------------------------------------
	//! \brief generate code fragment
	//!
	//! \param generator the OS generator
	//--------------------------------------------------------------
	@Override
	public OutputCollector generate(OsGenerator generator)
			throws NotInitializedException
	{
		// This element produces no output or config struct of its own, so callers receive null.
		return null;
	}

	//--------------------------------------------------------------
	//! \brief Collect all config struct sub-elements
	//--------------------------------------------------------------
	@Override
	public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException
	{
		return null;
	}

	//--------------------------------------------------------------
	//! \brief Add element to the list
	//--------------------------------------------------------------
	public void addElement(AbstractOsElement element) {
		// if element was not already added to the list, do it now
		if (!m_usingElements.contains(element)) {
			m_usingElements.add(element);
		}
	}

	//--------------------------------------------------------------
	//! \brief returns the list of elements
	//--------------------------------------------------------------
	public ArrayList<AbstractOsElement> getElements() {
		// Returns the live list, so changes made by callers affect this region.
		return m_usingElements;
	}

	//--------------------------------------------------------------
	//! \brief is the region initialized by the MK
	//--------------------------------------------------------------
	public boolean isInit(){
		return m_init;
	}

	//--------------------------------------------------------------
	//! \brief returns true if the region should be treated as a kernel
	//! stack
	//--------------------------------------------------------------
	public boolean isStack() {
		return m_stack;
	}

	//--------------------------------------------------------------
	//! \brief is the region used
	//--------------------------------------------------------------
	public boolean isUsed(){
		return m_used;
	}

	//--------------------------------------------------------------
	//! \brief mark the region as used
	//--------------------------------------------------------------
	public void setUsed() {
		m_used = true;
	}

	//--------------------------------------------------------------
	//! \brief Is this a global memory region
	//--------------------------------------------------------------
	public boolean isPartOfGlobal() {
		return m_partOfGlobal;
	}
	
	//--------------------------------------------------------------
	//! \brief Is the region accessible by the kernel
	//--------------------------------------------------------------
	public boolean isKernelAccessible() {
		return m_kernAccess;
	}
	
	//--------------------------------------------------------------
	//! \brief checks if the region is part of a partition
	//--------------------------------------------------------------
	public boolean isPartOfInit() {
		return m_partOfInit;
	}
	
	//--------------------------------------------------------------
	//! \brief checks if the region is part of a partition
	//--------------------------------------------------------------
	public boolean isPartOfIdle() {
		return m_partOfIdle;
	}
	
	//--------------------------------------------------------------
	//! \brief checks if the region is part of a partition
	//--------------------------------------------------------------
	public boolean isPartOfOs() {
		return m_partOfOs;
	}
	
	//--------------------------------------------------------------
	//! \brief checks if the region is part of a partition
	//--------------------------------------------------------------
	public boolean isPartOfErrorHook() {
		return m_partOfErrorHook;
	}
	
	//--------------------------------------------------------------
	//! \brief checks if the region is part of a partition
	//--------------------------------------------------------------
	public boolean isPartOfProtectionHook() {
		return m_partOfProtectionHook;
	}
	
	//--------------------------------------------------------------
	//! \brief checks if the region is part of a partition
	//--------------------------------------------------------------
	public boolean isPartOfShutdownHook() {
		return m_partOfShutdownHook;
	}
	
	//--------------------------------------------------------------
	//! \brief returns if the region is contained in any partition
	//! of the given core
	//--------------------------------------------------------------
	private boolean isAccessibleByCore(int coreId, OsGenerator generator) {
		MkPartitionManager pm = generator.getMkPartitionManager();
		MkPartitionList pl = pm.getCore(coreId);
		boolean res = false;
		// A core reaches the region if any of its partitions contains it. A core with no
		// partitions never reaches it.
		for(MkMemoryPartition mp : pl) {
			if(mp.contains(this)) {
				res = true;
				break;
			}
		}
		return res;
	}
	
	//--------------------------------------------------------------
	//! \brief returns the ID of the first core allowed to write on this
	//! region or -1 if no writing core exist
	//--------------------------------------------------------------
	private int getACoreWhichMayWrite(OsGenerator generator) {
		// This stays -1 when the region is not writeable or when no core in 0 up to
		// getEndOfCoreIds() (exclusive) reaches it.
		int foundCoreId = -1;
		if(isWriteable()) {
			for(int coreId = 0; coreId != generator.getEndOfCoreIds(); coreId++) {
				if(isAccessibleByCore(coreId, generator)) {
					foundCoreId = coreId;
					break;
				}
			}
		}
		return foundCoreId;
	}
	
	//--------------------------------------------------------------
	//! \brief Returns the init macro value for init of region in C code
	//--------------------------------------------------------------
	public String getCInitMacro(OsGenerator generator) {
		// Builds the C init macro call. The core argument and its trailing comma appear only when
		// isInit() is true. For a region named foo, initialized but not a stack or per core, where
		// init core 0 can reach it, the result is "MK_MR_INIT(foo, 0, MK_UNUSED)". For a region
		// that is not initialized, the result is "MK_MR_NOINIT(foo, MK_UNUSED)".
		StringBuffer initString = new StringBuffer();
		if(isInit()) {
			if(isStack()) {
				initString.append(MKREGION_STACK);
			} else {
				initString.append(MKREGION_INIT);
			}
		} else {
			initString.append(MKREGION_NOINIT);	
		}
		initString.append('(');
		initString.append(getName());
		initString.append(", ");
		if(isInit()) {
			if(m_initPerCore) {
				// Per-core initialization is emitted as core -1 instead of a concrete core index.
				initString.append("(-1)");
			} else {
				// The core is chosen in this order: the global init core if it can reach the
				// region, then the lowest writing core that can reach it, then the hardware
				// master. The reachability checks read partition membership, so they only give
				// true after setup() has run on this region.
				int globalInitCoreId = generator.getOsConfig().getInitCoreId();
				if(isAccessibleByCore(globalInitCoreId, generator)) {
					initString.append(Integer.toString(globalInitCoreId));
				} else {
					// Region isn't initialized by first core to come up. Therefore look if any
					// core can access the region and let that core initialize it. If no core can
					// access the region, let the hardware master initialize it.
					int writingCore = getACoreWhichMayWrite(generator);
					if(writingCore >= 0) {
						initString.append(Integer.toString(writingCore));
					} else {
						initString.append("(MK_CFG_HWMASTERCOREINDEX)"); //$NON-NLS-1$
					}
				}
			}
			initString.append(", ");
		}
		initString.append(getArchInit());
		initString.append(')');

		return initString.toString();
	}
	
	//--------------------------------------------------------------
	//! \brief Returns the start symbol for the region
	//--------------------------------------------------------------
	public String getStartSymbolName(boolean mangle) {
		if(mangle) {
			// For a region named foo, this returns "MK_MR_START_ADR(_foo)" when mangled and
			// "MK_RSA_foo" otherwise. The other symbol getters follow the same pattern.
			return "MK_MR_START_ADR(_" + getName() + ")";
		} else {
			return "MK_RSA_" + getName();
		}
	}
	
	//--------------------------------------------------------------
	//! \brief Returns the end symbol for the region
	//--------------------------------------------------------------
	public String getLimitSymbolName(boolean mangle) {
		if(mangle) {
			return "MK_MR_LIMIT_ADR(_" + getName() + ")";
		} else {
			return "MK_RLA_" + getName();
		}
	}
	
	//--------------------------------------------------------------
	//! \brief Returns the symbol indicating the beginning of the
	//! region for data initialization
	//--------------------------------------------------------------
	public String getBStartSymbolName(boolean mangle) {
		if(mangle) {
			return "MK_MR_BSTART_ADR(_" + getName() + ")";
		} else {
			return "MK_BSA_" + getName();
		}
	}
	
	//--------------------------------------------------------------
	//! \brief Returns the symbol indicating the beginning of the
	//! initialization data for the region
	//--------------------------------------------------------------
	public String getIDataSymbolName(boolean mangle) {
		if(mangle) {
			return "MK_MR_IDATA_ADR(_" + getName() + ")";
		} else {
			return "MK_RDA_" + getName();
		}
	}
	
	//--------------------------------------------------------------
	//! \brief return string representation
	//--------------------------------------------------------------
	@Override
	public String toString(){
		return getName();
	}

	//--------------------------------------------------------------
	//! \brief Set size
	//--------------------------------------------------------------
	public void setRegionSize(Long regionSize) {
		// Only checked when assertions are enabled. Without them, a second call silently replaces
		// the size.
		assert(m_regionSize == null);
		m_regionSize = regionSize;
	}

	//--------------------------------------------------------------
	//! \brief Check if region is executable according to MkMemoryRegionFlags
	//--------------------------------------------------------------
	public boolean isExecutable() {
		boolean executable = false;
		if(m_userFlags != null) {
			// Executable means user RX, supervisor RX, or the architecture's execute-only
			// permission. R and RW are not executable.
			executable |= m_userFlags.equals(MKREGION_U_RX);
		}
		if(m_superFlags != null) {
			executable |= m_superFlags.equals(MKREGION_S_RX);
		}
		executable |= isExecuteOnly();
		return executable;
	}
	
	//--------------------------------------------------------------
	//! \brief Check if region is execute-only
	//--------------------------------------------------------------
	public boolean isExecuteOnly() {
		boolean executable = false;
		// An architecture without execute-only support (null) never reports a region as
		// execute-only. For such an architecture, EXECUTE was already mapped to user RX.
		String executeOnly = m_archProperties.getExecuteOnlyRegionPermissions();
		if (null != executeOnly) {
			if(m_userFlags != null) {
				executable |= m_userFlags.equals(executeOnly);
			}
			if(m_superFlags != null) {
				executable |= m_superFlags.equals(executeOnly);
			}
		}
		return executable;
	}

	//--------------------------------------------------------------
	//! \brief Check if region is writeable according to MkMemoryRegionFlags
	//--------------------------------------------------------------
	private boolean isWriteable() {
		boolean writeable = false;
		if(m_userFlags != null) {
			// Only user RW or supervisor RW count as writeable. This decides whether
			// getACoreWhichMayWrite searches at all.
			writeable |= m_userFlags.equals(MKREGION_U_RW);
		}
		if(m_superFlags != null) {
			writeable |= m_superFlags.equals(MKREGION_S_RW);
		}
		return writeable;
	}
}
