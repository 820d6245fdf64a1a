/*
 * Adds an architecture-specific part to an application's generated configuration entry. One
 * constructor reads the application from a configuration context; the other builds it directly
 * from given lists, cores and a restart task. getConfigStruct takes the generic struct from
 * Application and appends one nested struct wrapped in OS_ARCHAPP_INIT( and ).
 */
package eb.Os.Generator.NEWARCH.Elements;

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

/** Represents an application that can be owned by a certain core. */
public class ApplicationNEWARCH extends Application {
    /**
     * Reads the application from its configuration context; a CtxtException from the base
     * constructor reaches the caller.
     */
    public ApplicationNEWARCH(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        super(context, messages, archProperties);
    }

    /** Special constructor for temporary process pointers.
     */
    public ApplicationNEWARCH(
            MessageRouter messages,
            IArchProperties archProperties,
            String name,
            TaskList tasks,
            InterruptList interrupts,
            ResourceList resources,
            AlarmList alarms,
            CounterList counters,
            ScheduleTableList scheduletables,
            Task restartTask,
            boolean trusted,
            int phyCore,
            int logCore) {

        // Builds the application without a configuration context; every argument goes to the base
        // constructor unchanged and in the same order.
        super( messages,
               archProperties,
               name,
               tasks,
               interrupts,
               resources,
               alarms,
               counters,
               scheduletables,
               restartTask,
               trusted,
               phyCore,
               logCore );
    }

    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
        StructData generalConfig = super.getConfigStruct(generator);
        StructData archConfig = new StructData();
        archConfig.setBraceStrings("OS_ARCHAPP_INIT(", ")");

        // The macro's only argument is the literal 0; no application data feeds into it.
        archConfig.add("0");
        // Appended after the base fields, so the arch struct is the last entry of this
        // application's struct.
        generalConfig.add(archConfig);

        return generalConfig;
    }
}
