package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.OutputCollector;

/**
 * List holding an arbitrary number of event instances.
 */
public class EventList extends AbstractOsElementList<Event> {

    /**
     * Constructor which simply creates an empty instance.
     */
    public EventList(MessageRouter messages,
                     IArchProperties archProperties) {
        // Creates an empty list.
        super(messages, archProperties);
    }

    /**
     * Constructor for basic instance initialization.
     *
     * <p>Includes initialization of all list member with passed data model context.
     *
     * @param listNode Data model context of list
     */
    public EventList(DCtxt listNode,
                     MessageRouter messages,
                     IArchProperties archProperties) {
        // Builds one Event per entry. A null node or a node that is not a list throws
        // CtxtException. An empty list node gives an empty EventList.
        super(messages, archProperties);
        if (listNode != null && listNode.any.isLst()) {
            for (DCtxt element : listNode.ctr.getEntries()) {
                m_osElements.add(new Event(element, messages, archProperties));
            }
        } else {
            throw new CtxtException("No list node passed to EventList.");
        }

    }

    /**
     * Generates event list specific configuration data for several files.
     *
     * <p>Includes generation of the following values:
     * <li>
     * - Definition of event amount
     *
     * @param generator Instance of the main component of the Os Generator
     * @return File specific output data specific to event list configuration
     */    
    @Override
    public OutputCollector generate(OsGenerator generator)
        throws NotInitializedException {
        OutputCollector events = new OutputCollector();
        events.setCurrentSection(Event.SECTION_NAME);

        // OS_NEVENTS counts every event in the list, including those with invalid masks. It is
        // added before the per-event output.
        events.add(generator.genConfigFiles, new Macro("OS_NEVENTS",
                                                       Integer.
            toString(m_osElements.size())));
        events.add(super.generate(generator));

        return events;
    }

}
