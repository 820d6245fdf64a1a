package eb.Os.Generator.WINDOWS.Elements;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Elements.AbstractTaskStack;

/**
 * Data of task stack information.
 * 
 *
 */
public class TaskStackWINDOWS extends AbstractTaskStack {

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = 7437015243988899837L;

    /**
     * @param archProperties
     *            the architecture properties for code generation
     */
    public TaskStackWINDOWS(IArchProperties archProperties) {
        // The properties are passed on unchanged; all stack data handling lives in
        // AbstractTaskStack.
        super(archProperties);
    }

}
