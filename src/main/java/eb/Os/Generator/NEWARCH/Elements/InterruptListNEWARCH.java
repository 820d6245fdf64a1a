package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Elements.InterruptList;

/**
 * Interrupt list whose deserialized entries are InterruptNEWARCH objects.
 */
public class InterruptListNEWARCH extends InterruptList {
    public InterruptListNEWARCH(MessageRouter messages, IArchProperties archProperties) {
        super(messages, archProperties);
    }

    /**
     * Initializes all interrupt objects from the given context list node.
     *
     * @param listNode
     *          the internal node descriptor of the head node
     */
    public InterruptListNEWARCH(DCtxt listNode, MessageRouter messages, IArchProperties archProperties) {
        this(messages, archProperties);
        // Rejects a null node or a node that is not a list. Entries are then added in the node's
        // entry order.
        if (listNode == null||!listNode.any.isLst()) {
            throw new CtxtException("No list node passed to InterruptList.");
        }

        for (DCtxt element : listNode.ctr.getEntries()) {
            // create deserialized interrupt object in internal list
            m_osElements.add(new InterruptNEWARCH(element, messages, archProperties));
        }
    }
}
