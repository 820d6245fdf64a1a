/*
 * Task stack for this architecture that adds nothing to AbstractTaskStack; it only passes the
 * architecture properties on.
 */
package eb.Os.Generator.NEWARCH.Elements;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Elements.AbstractTaskStack;

public class TaskStackNEWARCH extends AbstractTaskStack
{
    private static final long serialVersionUID = 7437015243988899837L;
    public TaskStackNEWARCH(IArchProperties archProperties){
        super(archProperties);
    }


}
