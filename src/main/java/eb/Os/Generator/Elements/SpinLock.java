package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * Represents a spinlock.
 */
public class SpinLock extends AbstractOsElement
{
	/**
	 * The lock method used by the spinlock.
	 */
	public enum LockMethod
	{
		/**
		 * Strengths ascend with the constant order. needsIsrResource compares them, so reordering
		 * or renumbering changes which lock methods need an extra resource.
		 */
		LOCK_NOTHING(0),
		LOCK_WITH_RES_SCHEDULER(1),
		LOCK_CAT2_INTERRUPTS(2),
		LOCK_ALL_INTERRUPTS(3);

		private final int mStrength;
		private LockMethod(int strength)
		{
			mStrength = strength;
		}

		/**
		 * Returns the strength of the lock method.
		 *
		 * @return strength as number for easy comparability
		 */
		public final int getStrength()
		{
			return mStrength;
		}
	}

	/**
	 * Name of the spinlock section.
	 */
	public final static String SECTION_NAME = "Spinlocks";

	/**
	 * Configuration parameter names read in the context constructor.
	 */
	private final static String SPINLOCK_SUCCESSOR = "OsSpinlockSuccessor";
	private static final String SPINLOCK_LOCK_METHOD = "OsSpinlockLockMethod";

	/**
	 * Reference to successor spinlock.
	 */
	private SpinLock m_successor = null;
	private String m_successorRef = null;

	private LockMethod m_lockMethod = LockMethod.LOCK_NOTHING;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getGenId() throws NotInitializedException
	{
		// The id changes with the successor reference and the lock method. With no successor,
		// StringBuilder appends the text "null".
		StringBuilder b = new StringBuilder();

		b.append(super.getGenId());
		b.append(m_successorRef);
		b.append(m_lockMethod.toString());

		return b.toString();
	}

	/**
	 * Creates a spinlock from the given configuration context.
	 *
	 * @param context
	 * @throws CtxtException
	 */
	public SpinLock(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException
	{
		super(context, messages, archProperties);

		if (getConfEnabledStatus(SPINLOCK_SUCCESSOR))
		{
			// Only the first configured reference is used.
			m_successorRef = getConfRefListValues(SPINLOCK_SUCCESSOR)[0];
		}

		if (getConfEnabledStatus(SPINLOCK_LOCK_METHOD))
		{
			String lockMethodStr = getConfValueAsString(SPINLOCK_LOCK_METHOD);
			try
			{
				// valueOf needs the exact constant name. An unknown value is reported, and the
				// default LOCK_NOTHING is kept.
				m_lockMethod = LockMethod.valueOf(lockMethodStr);
			}
			catch (IllegalArgumentException ex)
			{
				messages.addMessage(OsGeneratorOperationStatus.SPINLOCK_UNKNOWN_LOCK_METHOD(getName(), lockMethodStr));
			}
		}
	}

	/**
	 * Creates a spinlock with the given name and successor.
	 *
	 * @param messages
	 * @param name
	 * @param owningApp
	 * @param successor
	 */
	public SpinLock(MessageRouter messages, IArchProperties archProperties, String name, Application owningApp,
			ApplicationList applicationList, SpinLock successor)
	{
		super(messages, archProperties, name, owningApp, applicationList);

		// No successor reference is stored here, so link() does not resolve or check this
		// successor.
		m_successor = successor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean link(OsGenerator generator)
	{
		boolean retVal = super.link(generator);

		if (m_successorRef != null)
		{
			// Resolve successor reference.
			m_successor = generator.getSpinlocks().get(m_successorRef);
			// An unresolved reference is reported and m_successor stays null, so the config struct
			// falls back to OS_NULLSPINLOCK.
			if (m_successor == null)
			{
				m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(getElementTypeName(),
						getName(), "successor spinlock", m_successorRef));
			}

			// On the microkernel a successor is reported as unsupported, but it is still resolved
			// above.
			if (generator.isMicroKernel())
			{
				m_messages.addMessage(OsGeneratorOperationStatus.MK_UNSUPPORTED(SPINLOCK_SUCCESSOR, m_successorRef));
			}
		}

		return retVal;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setup(OsGenerator generator)
	{
		boolean retVal = super.setup(generator);

		// Check for invalid spinlock self references
		SpinLock successor = getSuccessor();
		SpinLock current = this;
		int count = 0;
		// Traverse chain back to itself:
		while (successor != null && count < generator.getSpinlocks().size())
		{
			if (successor == this)
			{
				// The message names this lock and the lock whose successor closes the cycle. Every
				// lock on the cycle reports its own message.
				m_messages.addMessage(OsGeneratorOperationStatus.SPINLOCK_INVALID_SELF_REFERENCE(getName(),
						current.getName()));
				break; // stop, the chain is a cycle
			}
			else
			{
				current = successor;
				successor = successor.getSuccessor();
			}
			count++;
		}

		return retVal;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public OutputCollector generate(OsGenerator generator)
	{
		// no auto-generated configuration - see
		// implementation of additional methods below.
		return new OutputCollector();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException
	{
		StructData config = new StructData(getName());

		config.add("&OS_autosarSpinlockDynamic[" + getName() + "]", "Dynamic spinlock structure");

		String succSpinLock = null;
		if (getSuccessor() == null)
		{
			succSpinLock = "OS_NULLSPINLOCK";
		}
		else
		{
			succSpinLock = getSuccessor().getName();
		}
		config.add(succSpinLock, "Successor spinlock");

		// Convert the acessing apps (stored in long value) who are accessing this Spinlock and use their bit-mask for this
		// spi and add the result to config
		config.add("0x" + Long.toHexString(this.getAppAccessMask()), "Accessing Applications");

		config.add(getName(), "Spinlock ID");
		// Yields, for example, OS_SPINLOCKLM_LOCK_CAT2_INTERRUPTS.
		config.add("OS_SPINLOCKLM_" + getLockMethod().toString(), "Lock method");

		return config;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getElementTypeName()
	{
		return "Spinlock";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Application resolveOwningApplication(OsGenerator generator) throws NotInitializedException
	{
		// Spinlocks always belong to the generator's null application.
		return generator.getNullApp();
	}

	// ====================================================================
	// helper query methods
	// ====================================================================

	public SpinLock getSuccessor()
	{
		return m_successor;
	}

	public LockMethod getLockMethod()
	{
		return m_lockMethod;
	}

	/**
	 * Creates a Mk resource for this spinlock for a specific core.
	 */
	public Resource createMkResource(OsGenerator generator, int coreId)
	{
		Resource.PerCoreType pct;
		// Each lock method maps to one per-core resource type. A new constant needs a case here,
		// or the default throws CtxtException.
		switch (m_lockMethod)
		{
		case LOCK_NOTHING:
			pct = Resource.PerCoreType.MK_NOLOCK;
			break;

		case LOCK_ALL_INTERRUPTS:
			pct = Resource.PerCoreType.MK_RESCAT1;
			break;

		case LOCK_CAT2_INTERRUPTS:
			pct = Resource.PerCoreType.MK_RESCAT2;
			break;

		case LOCK_WITH_RES_SCHEDULER:
			pct = Resource.PerCoreType.RES_SCHEDULER;
			break;

		default:
			throw new CtxtException("spinlock " + getName() + " has unknown lock method " + m_lockMethod);
		}

		return new Resource(m_messages, m_archProperties, getMkResourceNameOf(getName(), generator, coreId),
				generator.getSystemApp(coreId), Resource.ResourceType.STANDARD, null, null, pct, this);
	}

	/**
	 *
	 * @return true if and only if an additional OSEK resource is needed for this spinlock.
	 */
	public boolean needsIsrResource()
	{
		// True for LOCK_CAT2_INTERRUPTS and LOCK_ALL_INTERRUPTS.
		return (m_lockMethod.getStrength() >= LockMethod.LOCK_CAT2_INTERRUPTS.getStrength());
	}

	/**
	 * helper function to generate the name od the additional OSEK Resource. This has to unique and will be generated
	 * currently according to the convention:
	 * SPINRES_<spinlockname>_C<coreId>
	 *
	 * @param spinlockname
	 *            the spinlock name
	 * @param generator
	 *            the generator
	 * @param coreId
	 *            actual core id
	 * @return the resource name
	 */
	public static String getMkResourceNameOf(String spinlockname, OsGenerator generator, int coreId)
	{
		// For spinlock Lock1 on core 0 this gives SPINRES_Lock1_C0. The generator argument is not
		// used.
		StringBuilder b = new StringBuilder();
		b.append("SPINRES_");
		b.append(spinlockname);
		b.append("_C");
		b.append(coreId);

		return b.toString();
	}
}
