/*
 * Builds the spinlock collection from a data-model list node and emits its configuration output.
 * generate first adds the base class output, then writes the same spinlock count to both the OS
 * and MK configuration files, then identifiers, then the config table.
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
import eb.Os.Generator.Output.OutputCollector;

/**
 * A list of spinlocks.
 */
public class SpinLockList extends AbstractOsElementList<SpinLock>
{

	public SpinLockList(MessageRouter messages, IArchProperties archProperties)
	{
		super(messages, archProperties);
		
		// The entry limit is set to 0xffff (65535) in both constructors.
		m_maxEntries = 0xffff;
	}

	public SpinLockList(DCtxt listNode, MessageRouter messages, IArchProperties archProperties)
	{
		super(messages, archProperties);
		
		m_maxEntries = 0xffff;

		// A null or non-list node fails before any entries are read, so no partial list is built.
		if ((listNode == null) || (!listNode.any.isLst()))
		{
			throw new CtxtException("No list node passed to SpinLockList.");
		}

		for (DCtxt element : listNode.ctr.getEntries())
		{
			m_osElements.add(new SpinLock(element, messages, archProperties));
		}
	}

	/**
	 * Number of spinlocks will be written to macro.
	 */
	@Override
	public OutputCollector generate(OsGenerator generator) throws NotInitializedException
	{
		OutputCollector spinlocks = new OutputCollector();

		spinlocks.setCurrentSection("Spinlocks");
		
		spinlocks.add(super.generate(generator));

		// Create macro for all files with number of spinlocks
		String nSpinlocks = Integer.toString(this.size());

		spinlocks.add(generator.genConfigFiles, new Macro("OS_NAUTOSARSPINLOCKS", nSpinlocks));
		spinlocks.add(generator.genMkConfigFile, new Macro("MK_CFG_NSPINLOCKS", nSpinlocks));

		spinlocks.add(genIdentifiers(this, "Spinlocks", false, generator));

		// With zero spinlocks, the count macros still read "0" and identifiers are still
		// requested, but no config structure is generated.
		if (m_osElements.size() > 0)
		{
			spinlocks.add(genConfigStruct(this, "OS_AUTOSARSPINLOCKCONFIG", "Spinlocks", generator));
		}

		return spinlocks;
	}
}
