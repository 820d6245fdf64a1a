/*
 * Windows interrupt stack that adds nothing of its own and only passes the architecture properties
 * on to AbstractInterruptStack.
 */
package eb.Os.Generator.WINDOWS.Elements;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Elements.AbstractInterruptStack;

public class InterruptStackWINDOWS extends AbstractInterruptStack {
	private static final long serialVersionUID = 1625845824951250097L;

	public InterruptStackWINDOWS(IArchProperties archProperties) {
		super(archProperties);
	}
}
