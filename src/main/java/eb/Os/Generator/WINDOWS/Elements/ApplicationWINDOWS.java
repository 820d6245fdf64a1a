package eb.Os.Generator.WINDOWS.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.AlarmList;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.CounterList;
import eb.Os.Generator.Elements.InterruptList;
import eb.Os.Generator.Elements.ResourceList;
import eb.Os.Generator.Elements.ScheduleTableList;
import eb.Os.Generator.Elements.Task;
import eb.Os.Generator.Elements.TaskList;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;

/**
 * Application for the Windows target. The only difference from the base class is an architecture
 * block appended to the generated configuration.
 */
public class ApplicationWINDOWS extends Application {

	/**
	 * (Derived) Class constructor for the osConfig DatContainer.
	 * @param context The top level context.
	 * @param messages List to which any messages wrapped in 'MessageStatus' should be appended.
	 * @param archProperties The object giving access to all the architecture related properties
	 */
	public ApplicationWINDOWS(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
		super(context, messages, archProperties);
	}

	/**
	 * (Derived) Minimal class constructor.
	 * @param messages Message router for error/warning/info messages.
	 * @param archProperties The object giving access to all the architecture related properties
	 * @param name Application name
	 * @param tasks Associated tasks
	 * @param cat2Isrs Associated ISRs
	 * @param resources Associated resources
	 * @param alarms Associated alarms
	 * @param counters Associated counters
	 * @param scheduleTables Associated Schedule tables
	 * @param restartTask Restart task or null
	 * @param trusted Whether the application is trusted
	 * @param coreId The parent core ID
	 * @param logCore The logical core number
	 */
	public ApplicationWINDOWS(MessageRouter messages, IArchProperties archProperties, String name, TaskList tasks, InterruptList cat2Isrs,
			ResourceList resources, AlarmList alarms, CounterList counters, ScheduleTableList scheduleTables,
			Task restartTask, boolean trusted, int coreId, int logCore) {
		super(messages, archProperties, name, tasks, cat2Isrs, resources, alarms, counters,
				scheduleTables, restartTask, trusted, coreId, logCore);
	}

	@Override
	public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
		// The base struct is built first, and the architecture block is appended as its last
		// member. The generated initializer therefore ends with the OS_ARCHAPP_INIT(...) entry.
		StructData generalConfig = super.getConfigStruct(generator);
		StructData archConfig = new StructData();
		// The block holds a single placeholder entry. Removing it would leave the macro with no
		// arguments.
		archConfig.setBraceStrings("OS_ARCHAPP_INIT(", ")");

		/* Dummy value */
		archConfig.add("0");
		generalConfig.add(archConfig);
		return generalConfig;
	}
}
