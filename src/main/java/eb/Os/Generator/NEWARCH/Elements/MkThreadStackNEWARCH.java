/*
 * Declares the microkernel thread stack type for this architecture; all behaviour comes from
 * AbstractMkThreadStack.
 */
package eb.Os.Generator.NEWARCH.Elements;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Elements.AbstractMkThreadStack;

public class MkThreadStackNEWARCH extends AbstractMkThreadStack {
    private static final long serialVersionUID = 1L;

    public MkThreadStackNEWARCH(IArchProperties archProperties) {
        super(archProperties);
    }

}
