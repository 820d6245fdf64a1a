package eb.Os.Generator.WINDOWS.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.OsOptimize;

/**
 * for description see part of {@link OsGenerator}.
 * 
 *
 */
public class OsOptimizeWINDOWS extends OsOptimize {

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
    public OsOptimizeWINDOWS(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        // This only forwards to OsOptimize; every setting is read and held by the base class.
        super(context, messages, archProperties);
    }

}
