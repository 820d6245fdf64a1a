/*
 * Builds the task element for this architecture on top of the generic Task. Its only change is to
 * the configuration struct, which gets one extra nested architecture initializer. Linking, setup
 * and generation return whatever the base Task produces.
 */
package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Task;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;

public class TaskNEWARCH extends Task
{

    public TaskNEWARCH(DCtxt dctxt, MessageRouter rMessages, IArchProperties archProperties) throws CtxtException {
        super(dctxt, rMessages, archProperties);
    }
    @Override
    public StructData getConfigStruct(OsGenerator osGen) throws NotInitializedException
    {
        StructData generalConfig, archConfig;
        // The base Task fills its own fields first, so the architecture part added below always
        // comes after them.
        generalConfig = super.getConfigStruct(osGen);
        archConfig = new StructData();
        // setup the initializer tailering
        archConfig.setBraceStrings("OS_ARCHTASK_INIT(", ")");
        // set up the intializer, add a value
        archConfig.add("0");
        // Appended as the last member, so it prints after every base field, as
        // OS_ARCHTASK_INIT(0).
        generalConfig.add(archConfig);
        return generalConfig;
    }
    /**
     * Additional validation for a Task.
     *
     * @return true if the task is valid.
     */
    @Override
    public boolean link(OsGenerator osGen)
    {
        // flag stays true unless base validation fails, so the result equals super.link.
        boolean flag = true;
        if(!super.link(osGen))
            flag = false;
        return flag;
    }
    @Override
    public boolean setup(OsGenerator osGen)
    {
        return super.setup(osGen);
    }
    @Override
    public OutputCollector generate(OsGenerator osGen) throws NotInitializedException
    {
        return super.generate(osGen);
    }

}
