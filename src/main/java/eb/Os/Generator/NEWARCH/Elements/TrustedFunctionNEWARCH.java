/*
 * Defines the trusted function element for this architecture, created for one Application. The
 * constructor hands the data context, message router, architecture properties and application to
 * TrustedFunction. link, setProcessorStatusMode and generate each return or run the base version
 * unchanged.
 */
package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.TrustedFunction;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputCollector;

public class TrustedFunctionNEWARCH extends TrustedFunction
{
	public TrustedFunctionNEWARCH(DCtxt dctxt, MessageRouter rMessages, IArchProperties archProperties, Application app)
	throws CtxtException{
		super(dctxt, rMessages, archProperties, app);
	}
	
	@Override
	public boolean link(OsGenerator osGen)
	{
		return super.link(osGen);
	}
	@Override
	protected void setProcessorStatusMode(OsGenerator osGen) throws NotInitializedException
	{
		// The processor status mode is left exactly as the base class sets it.
		super.setProcessorStatusMode(osGen);
	}
	@Override
	public OutputCollector generate(OsGenerator osGen)
	{
		return super.generate(osGen);
	}
}
