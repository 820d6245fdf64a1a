package eb.Os.Generator.WINDOWS.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.Elements.InterruptList;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;

import java.util.Collections;

/**
 * Interrupt list for the Windows target. It sorts its elements after setup and, on multi-core
 * builds, adds a table of cross-core ISR ids.
 */
public class InterruptListWINDOWS extends InterruptList 
{
	/**
	 * Class constructor.
	 * @param messages Message Router for error and debug messages
	 * @param archProperties The object giving access to all the architecture related properties
	 */
	public InterruptListWINDOWS(MessageRouter messages, IArchProperties archProperties) {
		super(messages, archProperties);
	}
	/**
	 * Class constructor for the osConfig DatContainer.
	 * @param listNode List node of the interrupt list
	 * @param messages Message Router for error and debug messages
	 * @param archProperties The object giving access to all the architecture related properties
	 */
	public InterruptListWINDOWS(DCtxt listNode, MessageRouter messages, IArchProperties archProperties)
	{
		this(messages, archProperties);
		// A null or non-list node throws a CtxtException. An empty list node yields an empty
		// interrupt list.
		if (listNode != null && listNode.any.isLst()) {
			for (DCtxt element : listNode.ctr.getEntries()) 
			{
				m_osElements.add(new InterruptWINDOWS(element, messages, archProperties));
			}
		}
		else {
			throw new CtxtException("No list node passed to InterruptList.");
		}
	}
	
	@Override
	public boolean setup(OsGenerator generator) {
		boolean retVal = super.setup(generator);
		// Sorting happens after base setup, so everything generated later sees the elements in
		// their natural order.
		Collections.sort(m_osElements);
		return retVal;
	}
	
	@Override
	public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
		// Calling super generate will generate the interrupts inherited to the 
		// interrupt list.
		OutputCollector interrupts = super.generate(generator);
		// The table is only written when more than one core is used. Single-core builds get no
		// OS_XCORE_ISR_IDS_INIT macro.
		if (generator.getNumUsedCores() > 1) {
			// Write cross-core ISR table for multi-core variant 
			Macro xcoreIsrIdTable = new Macro("OS_XCORE_ISR_IDS_INIT");
			StructData tableContent = new StructData(null, true, true);
			// There is one entry for every possible core, not just the used ones. For example,
			// with 4 cores and a cross-core ISR only on core 0, the table holds that ISR's name
			// followed by three OS_NULLISR entries.
			for (int i = 0; i < generator.getOsConfig().getNumCPUCoresMax(); ++i) {
				Interrupt interrupt = getCrossCoreInterruptOfCore(i);
				if (interrupt != null) {
					tableContent.add(interrupt.getName(), String.format("cross-core ISR id for core %d", i));
				}
				else {
					tableContent.add("OS_NULLISR", String.format("no cross-core ISR id defined for core %d", i));
				}
			}
			xcoreIsrIdTable.addToDeclaration(tableContent.getFormattedStructData().toArray(new String[0]));
			interrupts.add(generator.genConfigFiles, xcoreIsrIdTable);
		}

		return interrupts;
		
	}}
