package eb.Os.Generator.WINDOWS.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.TaskList;

/**
 * Data representation of the OS-Task-List containing the Tasks.
 * 
 *
 */
public class TaskListWINDOWS extends TaskList {

    /**
     * For internal use and the constructor to create a new empty instance.
     * 
     * @see TaskList
     * @param messages
     *            the error handling object
     * @param archProperties
     *            the architecture properties for code generation
     */
    public TaskListWINDOWS(MessageRouter messages, IArchProperties archProperties) {
        // This creates an empty list; elements are added by the other constructor or by callers.
        super(messages, archProperties);
    }

    /**
     * @param listNode
     *            DCtxt context for (sub)set of all tasks to represent
     * @param messages
     *            the error handling object
     * @param archProperties
     *            the architecture properties for code generation
     */
    public TaskListWINDOWS(DCtxt listNode, MessageRouter messages, IArchProperties archProperties) {
        this(messages, archProperties);
        // A null node or a node that is not a list is rejected before any element is added.
        if (listNode == null || !listNode.any.isLst()) {
            throw new CtxtException("No list node passed to TaskList.");
        }
        // Each entry becomes a TaskWINDOWS, kept in the order the entries are returned.
        for (DCtxt element : listNode.ctr.getEntries()) {
            m_osElements.add(new TaskWINDOWS(element, messages, archProperties));
        }
    }
}
