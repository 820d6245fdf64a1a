package eb.Os.Generator.WINDOWS.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;

/**
 * Interrupt for the Windows target. It adds an architecture block to the configuration struct and
 * per-vector OS_IRQxx macros to the generated files.
 */
public class InterruptWINDOWS extends Interrupt 
{
	/**
	 * This is set only by the explicit constructor. Interrupts read from the configuration always
	 * stay false.
	 */
	private boolean internalInterrupt = false;

	/**
	 * (Derived) Class constructor for the osConfig DatContainer.
	 * @param context The top level context.
	 * @param messages List to which any messages wrapped in 'MessageStatus' should be appended.
	 * @param archProperties The object giving access to all the architecture related properties.
 	 */
	public InterruptWINDOWS(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException
	{
		super(context, messages, archProperties);
	}


	/**
	 * (Derived) Class constructor with exploded members as arguments. Used to create Default Objects.
	 * @param messages List of message router for error/warning messages.
	 * @param archProperties Object for accessing the architecture properties.
	 * @param owningApplication The owning Application of the interrupt
	 * @param name The name of the interrupt
	 * @param vector The hardware vector number of the interrupt
	 * @param category The interrupts assigned category
	 * @param priority The assigned priority of the interrupt
	 * @param stackSize The stack size of the interrupt
	 * @param isrFuncName The ISR function name.
	 * @param enabledOnStartup Whether the interrupt is enabled on startup.
	 * @param isInternal Whether the interrupt is an internal one.
	 */
	public InterruptWINDOWS(MessageRouter messages, IArchProperties archProperties,
			Application owningApplication, String name, String vector, InterruptType category,
			int priority, int stackSize, String isrFuncName, boolean enabledOnStartup, boolean isInternal)
	{
		super(messages, archProperties, name, owningApplication, vector, category, priority, stackSize,
				isrFuncName, enabledOnStartup);
		internalInterrupt = isInternal;
	}
	
	@Override
	public StructData getConfigStruct(OsGenerator generator) 
			throws NotInitializedException {
		StructData generalConfig = super.getConfigStruct(generator);
		StructData archConfig = new StructData();
		archConfig.setBraceStrings("OS_ARCHISR_INIT(", ")");
		
		// Priority
		archConfig.add(Integer.toString(getCalcPriority()), "Run priority");
		// Name of ISR
		archConfig.add("\"" + getName() + "\"", "Name of ISR");
		// Mark whether the interrupt is internal
		if (internalInterrupt) {
			archConfig.add("OS_TRUE", "internal ISR");
		}
		else {
			archConfig.add("OS_FALSE", "internal ISR");
		}
		generalConfig.add(archConfig);
		return generalConfig;
	}
	
	@Override
	public OutputCollector generate(OsGenerator generator) 
			throws NotInitializedException {
		OutputCollector interrupt = super.generate(generator);
		// Write the macro definitions for the assigned ISR to the output files
		String vNumHex = "";
		// The vector is padded to at least two hex digits. For example, vector 10 gives "0a", 255
		// gives "ff" and 300 gives "12c". toHexString emits lowercase digits, so the macro names
		// contain lowercase letters.
		if (getVectorNumber() < 16) {
			vNumHex = "0";
		}
		vNumHex += Integer.toHexString(getVectorNumber());
		// The ISR id macro, the entry macro and the type macro all share the same OS_IRQ<hex>
		// prefix.
		Macro isrId = new Macro("OS_IRQ" + vNumHex + "_ISRID", getName());
		interrupt.add(generator.genConfigFiles, isrId);

		// Write the interrupt entry - this is the function that should be called
		// when the interrupt is triggered. CAT1 interrupts with direct call
		// enabled use the ISR function, all others the category handler.
		Macro isrEntry = null;
		if ((getCategory() == InterruptType.CAT1) && (generator.getOsOptimize().isCat1DirectCall())) {
			isrEntry = new Macro("OS_IRQ" + vNumHex + "_ENTRY", getIsrFuncName());
		}
		else {
			isrEntry = new Macro("OS_IRQ" + vNumHex + "_ENTRY", "OS_Cat" + getCategory() + "Handler");
		}
		interrupt.add(generator.genConfigFiles, isrEntry);
		// The type macro is written only for interrupts that have a category.
		if (getCategory() != null) {
			Macro isrType = new Macro("OS_IRQ" + vNumHex + "_TYPE", 
					"OS_VECTOR_TYPE_CAT" + getCategory().toString());
			interrupt.add(generator.genConfigFiles, isrType);
		}
		return interrupt;
	}
}
