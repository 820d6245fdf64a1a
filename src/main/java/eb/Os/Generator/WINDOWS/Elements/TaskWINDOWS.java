package eb.Os.Generator.WINDOWS.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Task;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;

/**
 * for description see part of {@link OsGenerator}.
 */
public class TaskWINDOWS extends Task {

    /**
     * @param context
     *            DCtxt context node of the module
     * @param messages
     *            the error handling object
     * @param archProperties
     *            the architecture specific properties for code generation
     * @throws CtxtException
     *             Generation exceptions are thrown for errors which make generation of the object of this class
     *             impossible
     */
    public TaskWINDOWS(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        super(context, messages, archProperties);
    }

    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
        StructData generalConfig = super.getConfigStruct(generator);

        StructData archConfig = new StructData();
        // The platform part is wrapped as a macro call and added as the last member of the base
        // task structure. For a task named Foo this gives OS_ARCHTASK_INIT("Foo").
        archConfig.setBraceStrings("OS_ARCHTASK_INIT(", ")");
        archConfig.add("\"" + this.getName() + "\"", "Name of task");

        generalConfig.add(archConfig);

        return generalConfig;
    }

}
