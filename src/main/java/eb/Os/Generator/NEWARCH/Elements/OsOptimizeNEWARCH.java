/*
 * Optimization settings element for this architecture; it is read from the configuration context
 * through OsOptimize, and its link, setup and generate stages return the base results unchanged.
 */
package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.OsOptimize;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputCollector;

/**********************************************************************************************
 * The class represents an Optimization module
 **********************************************************************************************/
public class OsOptimizeNEWARCH extends OsOptimize {
    /**
     * Reads the optimization settings from their context; a CtxtException from the base
     * constructor reaches the caller.
     */
    public OsOptimizeNEWARCH(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        super(context, messages, archProperties);
    }

    /**
     * Link, setup and generate add no arch-specific work.
     */
    @Override
    public boolean link(OsGenerator generator) {
        return super.link(generator);
    }

    @Override
    public boolean setup(OsGenerator generator) {
        return super.setup(generator);
    }

    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
        return super.generate(generator);
    }
}
