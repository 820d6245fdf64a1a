package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.TaskList;

/**
 * Represents the operation class used for task lists.
 */

public class TaskListNEWARCH extends TaskList {
  public TaskListNEWARCH(MessageRouter messages, IArchProperties archProperties) {
    super(messages, archProperties);
  }

  /**
   * Initializes all task objects from the given context list node.
   *
   * @param listNode
   *          the internal node descriptor of the head node
   */
  public TaskListNEWARCH(DCtxt listNode, MessageRouter messages, IArchProperties archProperties) {
      this(messages, archProperties);
    // Rejects a null node or a node that is not a list. Each entry then becomes a TaskNEWARCH in
    // the node's entry order.
    if (listNode == null||!listNode.any.isLst()) {
      throw new CtxtException("No list node passed to TaskList.");
    }

    for (DCtxt element : listNode.ctr.getEntries()) {
      // create deserialized task object in internal list
      m_osElements.add(new TaskNEWARCH(element, messages, archProperties));
    }

  } // TaskList(DCtxt listNode)

} // class
