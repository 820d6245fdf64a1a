package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * Class holding a single event instance.
 */
public class Event extends AbstractOsElement {

    /** Constant containing section name string */
    public static final String SECTION_NAME = "Events";
    /** Constant containing name string of event mask parameter */
    private static final String EVENT_MASK = "OsEventMask";
    /** Constant containing maximum number of events allowed per task  */
    
    private static final int MAX_EVENT_PER_TASK = 32;

    /** Variable which saves the configured event mask as long value            */
    private long m_mask = 0;

    /** List which saves all tasks using this event                             */
    private TaskList m_usingTasks = null;

    /**
     * Generates the generation ID for the storage of this instance.
     *
     * @throws NotInitializedException Check failed
     */
    @Override
    public String getGenId() throws NotInitializedException {
        StringBuilder b = new StringBuilder();

        b.append(super.getGenId());
        b.append(m_mask);

        return b.toString();
    }

    /**
     * Class constructor which took the respective parameters from passed node
     * context.
     *
     * <p>Includes check of read mask value.
     *
     * @param context Context node for configuration parameter import
     * @throws CtxtException Context not initialized
     */
    public Event(DCtxt context, MessageRouter messages,
                 IArchProperties archProperties)
        throws CtxtException {
        super(context, messages, archProperties);

        if (getConfEnabledStatus(EVENT_MASK)) {
            m_mask = getConfValueAsLong(EVENT_MASK);
            if (m_mask <= 0) {
                messages.addMessage(
                    OsGeneratorOperationStatus.EVENT_MASK_ZERO(getName()));
            }
        }
    }

    /**
     * Links all used tasks.
     *
     * @param generator Instance of the main component of the Os Generator
     * @return Linking not succeeded if false
     */
    @Override
    public boolean link(OsGenerator generator) {
        boolean retVal = super.link(generator);

        // The list is created only on first link.
        if (null == m_usingTasks) {
            m_usingTasks = new TaskList(m_messages, m_archProperties);
        }

        try {
            for (Task task : generator.getAllTasks()) {
                for (Event event : task.getEvents()) {
                    if (event.equals(this)) {
                        // A task is added once for each matching entry in its event list.
                        m_usingTasks.add(task);
                    }
                }
            }
        }
        catch (NotInitializedException e) {
            generator.catchException(e);
            // Reset to null so getUsingTasks throws instead of returning a partial list.
            m_usingTasks = null;
            retVal = false;
        }

        return retVal;
    }

    /**
     * Checks event configuration consistency.
     *
     * <p>Includes checks on:
     * <li> Mask
     * <li> Mask overlapping with mask of other events
     * <li> Event usage in tasks
     *
     * @param generator Instance of the main component of the Os Generator
     * @return Setup not succeeded if false
     */
    @Override
    public boolean setup(OsGenerator generator) {
        boolean retVal = super.setup(generator);

        try {
            // A mask of 0 means none was configured. The calculation reads the masks of other
            // events, which may still be 0 if their setup has not run yet, so the result depends
            // on setup order.
            if (0 == m_mask) {
                // event mask autocalculation
                m_mask = calcEventMask(generator);
            }
        }
        catch (NotInitializedException e) {
            generator.catchException(e);
            retVal = false;
        }

        /* The range of event bits is limited to 32 bit.         */
        /* A task uses for each used event a 32 bit bit mask.    */
        /* Thus, each event must contain only 1 set bit.         */
        /* In addition the sum of all bit masks must not exceed  */
        /* 32 bit.                                               */
        if ((m_mask > ((long) 1 << 31)) || (m_mask == -1)) {
            // Reports masks above bit 31, e.g. 0x100000000, and -1 from calcEventMask. A mask of
            // exactly 1<<31 is accepted.
            m_messages.addMessage(OsGeneratorOperationStatus.EVENT_MAX_EXCEEDED(getName(), MAX_EVENT_PER_TASK));
        }
        else {
            // m & (m-1) clears the lowest set bit, so a nonzero result means several bits are set,
            // e.g. 6 & 5 = 4.
            if (0 != (m_mask & (m_mask - 1))) {
                m_messages.addMessage(OsGeneratorOperationStatus.EVENT_MASK_MULTIPLE_BITS(getName()));
            }

            // Overlap and usage are checked only when the mask is within range.
            retVal &= checkMasksAndUsage(generator);
        }

        return retVal;
    }

    /**
     * Checks event usage and mask overlapping.
     *
     * @param generator Instance of the main component of the Os Generator
     * @return Creation boolean true if successful
     */
    private boolean checkMasksAndUsage(OsGenerator generator) {
        boolean retVal = true;
        int useCount = 0;

        for (Task task : generator.getAllTasks()) {
            try {
                EventList usedEvents = task.getEvents();
                if (null != usedEvents.get(getName())) {
                    useCount++;
                    // Each overlapping pair is reported once per shared task, and again from the
                    // other event's own setup.
                    for (Event event : usedEvents) {
                        if (!event.equals(this) &&
                            (0 != (m_mask & event.getMask()))) {

                            m_messages.addMessage(OsGeneratorOperationStatus.EVENT_OVERLAPPING_MASK(getName(),
                                                                                                    event.getName()));
                        }
                    }
                }
            }
            catch (NotInitializedException e) {
                generator.catchException(e);
                retVal = false;
            }
        }
        // The not-used message is suppressed when any task could not be read.
        if (retVal && 0 == useCount) {
            m_messages.addMessage(
                OsGeneratorOperationStatus.EVENT_NOT_USED(getName()));
        }

        return retVal;
    }

    /**
     * Generates event specific configuration data for several files.
     *
     * <p>Includes generation of the following values:
     * <li>
     * - Definition of mask value
     *
     * @param generator Instance of the main component of the Os Generator
     * @return File specific output data specific to event configuration
     */   
    @Override
    public OutputCollector generate(OsGenerator generator) {
        OutputCollector event = new OutputCollector();
        event.setCurrentSection(SECTION_NAME);

        String pad = null;

        // Pads to at least four hex digits, e.g. 0x20 prints as " 0x0020u". Masks above 0xFFF
        // print without padding.
        if (getMask() < 0x10) {
            pad = " 0x000";
        }
        else if (getMask() < 0x100) {
            pad = " 0x00";
        }
        else if (getMask() < 0x1000) {
            pad = " 0x0";
        }
        else {
            pad = " 0x";
        }

        Macro mask = new Macro(getName(),
                               pad + Long.toHexString(getMask()) + "u");
        event.add(generator.genUserFiles, mask);
        // The same macro object goes to both the user files and the MK user file.
        event.add(generator.genMkUserFile, mask);

        return event;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StructData getConfigStruct(OsGenerator generator) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getElementTypeName() {
        return Event.class.getSimpleName();
    }

    /**
     * Getter of the bit mask for this event object (corresponds with
     * OsEventMask)
     *
     * @return Mask of event object to get
     */
    public long getMask() {
        return m_mask;
    }

    /**
     * Getter of the task list for using tasks.
     *
     * @return List of all tasks using this specific event
     * @throws NotInitializedException Check failed
     */
    public TaskList getUsingTasks() throws NotInitializedException {
        // Available only after link has succeeded.
        if (null == m_usingTasks) {
            throw new NotInitializedException();
        }
        else {
            return m_usingTasks;
        }
    }

    /**
     * Calculates a unique event mask.
     *
     * Issued when no OsEventMask is configured for this event.
     *
     * @param generator Instance of the main component of the Os Generator
     * @return Calculated/generated event mask.
     * @throws NotInitializedException Check failed
     */
    private long calcEventMask(OsGenerator generator)
        throws NotInitializedException {
        // ORs the masks of other events in every task using this event, then takes the lowest free
        // bit. For example, used 0b1011 gives 1 << 2 = 4.
        long newMask = 0;
        long usedMask = 0;
        for (Task task : generator.getAllTasks()) {
            EventList usedEvents = task.getEvents();
            if (null != usedEvents.get(getName())) {
                for (Event event : usedEvents) {
                    if (!event.equals(this)) {
                        // add used events to mask
                        usedMask |= event.getMask();
                    }

                }
            }
        }
        // Once 32 or more bits are taken, -1 marks the mask invalid. This also keeps firstBit from
        // seeing 0 when usedMask is -1.
        if (onBits(usedMask) >= MAX_EVENT_PER_TASK) {
            //maximum number of events reached, set mask to invalid value -1
            newMask = -1;
        }
        else {
            //find the first bit (0) free for the mask for the new event in the
            // opposite of the usedMask
            newMask = 1L << firstBit(~usedMask);
        }
        return newMask;
    }

    /**
     * Function to count the number of one bits in a long -> Number of set bits
     * in m_mask
     *
     * @param mask current event mask
     * @return number of on bits
     */
    private int onBits(long mask) {
        int bits = 0;
        // Each step clears the lowest set bit, so the loop runs once per set bit and ends for
        // negative values too.
        for (; mask != 0; mask = mask & (mask - 1)) {
            ++bits;
        }
        return bits;
    }

    /**
     * Function to get the position of the first one of a given long
     *
     * @param mask current event mask
     * @return index of the least significant "1" - bit
     */
    private int firstBit(long mask) {

        int count = 0;
        // Stops at the lowest set bit. An input of 0 returns -1.
        while (mask != 0 && ((mask & 0x1) == 0)) {
            count = count + 1;
            mask = mask >> 1;
        }

        if (mask == 0) {
            count = -1;
        }
        return count;
    }

}
