/*
 * Builds the ORTI "vs_SCHEDULETABLE" type declaration and one object entry for each configured
 * schedule table. getDeclaration declares fixed fields for state, period, repetition, next event,
 * counter and absolute counter value, then one vs_ENTRY_n field per expiry point, sized to the
 * largest table. generate fills the runtime fields with expressions over OS_scheduleTableBase,
 * indexed by the table's id, and the static fields with literal strings. Each expiry point becomes
 * one text line holding its offset, activated tasks and set events. Both methods walk
 * osGenerator.getScheduleTables(), so every entry index an object uses has a declared field.
 */
package eb.Os.Generator.Info.Orti.Elements;

import eb.Os.Generator.Base.SetEventData;
import eb.Os.Generator.Elements.ScheduleTable;
import eb.Os.Generator.Elements.Task;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

/**
 * Generates all stuff belonging to the 'SCHEDULETABLE' entry
 */
public class OrtiScheduleTable extends AbstractOrtiElement
{
    //=========================================
    // CONSTANTS
    //=========================================
    private static final String ORTI_SCHEDULETABLE = "vs_SCHEDULETABLE";
    private static final String ORTINAME_NEXT_EVENT = "vs_NEXT_EVENT";
    private static final String ORTINAME_COUNTER = "vs_COUNTER";
    private static final String ORTINAME_ABS_COUNTER_VALUE = "vs_ABS_COUNTER_VALUE";
    private static final String ORTINAME_IS_PERIODIC = "vs_IS_PERIODIC";
    private static final String ORTINAME_PERIOD = "vs_PERIOD";
    private static final String ORTINAME_STATE = "vs_STATE";
    private static final String ORTINAME_ENTRY = "vs_ENTRY";

    /**
     * {@inheritDoc}
     */
    @Override
    public OrtiEntry getDeclaration(OsGenerator osGenerator)
    {
        final OrtiEntry scheduleTable = new OrtiEntry(ORTI_SCHEDULETABLE);
        // The STATE enum covers values 0 to 4, which generate reads through the status masked with
        // 0x7.
        scheduleTable.addToDefinition(
                "ENUM \"unsigned int\" [\"STOPPED\"=0, \"WAITTING\"=1, \"CHAINED\"=2, \"RUNNING\"=3, \"QUARANTINED\"=4] "
                        + ORTINAME_STATE + ", \"State\";",
                "STRING " + ORTINAME_PERIOD + ", \"Duration\";",
                "STRING " + ORTINAME_IS_PERIODIC + ", \"Repeating\";",
                "CTYPE " + ORTINAME_NEXT_EVENT + ", \"Next event\";",
                "STRING " + ORTINAME_COUNTER + ", \"Counter\";",
                "CTYPE " + ORTINAME_ABS_COUNTER_VALUE + ", \"Absolute Counter Value\";");
        
        // Search for max count of expiry points (find the biggest schedule table)
        int maxEp = 0;
        // Declaring fields for the largest table lets every object fit the same type. For example,
        // tables with 3 and 5 expiry points give vs_ENTRY_0 to vs_ENTRY_4, and the smaller table
        // fills only 0 to 2. With no schedule tables, maxEp stays 0 and no entry fields are
        // declared.
        for (final ScheduleTable st : osGenerator.getScheduleTables())
        {
            maxEp = Math.max(maxEp, st.getExpiryPoints().size());
        }

        // add fields for each expiry point
        for (int i = 0; i < maxEp; i++)
        {
            // %1$d is reused for both the field suffix and the label, so i = 2 gives "STRING
            // vs_ENTRY_2, \"Schedule table entry 2\";".
            scheduleTable.addToDefinition(String.format(
                    "STRING " + ORTINAME_ENTRY + "_%1$d, \"Schedule table entry %1$d\";", i));
        }
        return scheduleTable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataCollector generate(AbstractInfoGenerator infoGenerator,
            OsGenerator osGenerator)
    {
        final SectionDataContainer scheduleTable = new SectionDataContainer();

        // Append schedule as own object
        for (final ScheduleTable osScheduleTable : osGenerator.getScheduleTables())
            {
            // One object per table, named after the type plus the table name. The same index
            // drives every OS_scheduleTableBase expression below.
            final OrtiEntry stEntry = new OrtiEntry(ORTI_SCHEDULETABLE + " " + osScheduleTable.getName());

            // set state
            int stIndex = osGenerator.getScheduleTables().getId(osScheduleTable);
            // 0 stopped
            stEntry.addValue(ORTINAME_STATE, "OS_scheduleTableBase[" + stIndex + "].dynamic->status & 0x7");
            // next event
            stEntry.addValue(ORTINAME_NEXT_EVENT, "OS_scheduleTableBase[" + stIndex + "].dynamic->next");
            // Absolute event value
            stEntry.addValue(ORTINAME_ABS_COUNTER_VALUE, "OS_scheduleTableBase[" + stIndex + "].dynamic->ctrAbs");

            // Periodic flag
            stEntry.addValue(ORTINAME_IS_PERIODIC, Boolean.toString(osScheduleTable.isRepeating()));
            // period
            stEntry.addValue(ORTINAME_PERIOD, Long.toString(osScheduleTable.getDuration()));
            // name of the ticked counter
            stEntry.addValue(ORTINAME_COUNTER, osScheduleTable.getCounter().getName());

            // add expiry points and events
            int epIndex = 0;
            // epIndex follows iteration order, so the nth expiry point is written to vs_ENTRY_n,
            // which matches a field declared in getDeclaration.
            for (ScheduleTable.ExpiryPoint ep : osScheduleTable.getExpiryPoints())
            {
                final long offset = ep.getOffset();
                final StringBuffer actTasks = new StringBuffer();
                final StringBuffer setEvents = new StringBuffer();
                
                // activate tasks at this expiry point
                if (ep.getActivateTasks().size() > 0)
                {
                    // Each task name is followed by a semicolon, so tasks A and B give
                    // "ACTIVATE_TASKS={A;B;}". With no tasks the buffer stays empty and is skipped
                    // later.
                    actTasks.append("ACTIVATE_TASKS={");
                    for (final Task actTask : ep.getActivateTasks())
                        {
                        actTasks.append(actTask.getName());
                        actTasks.append(';');
                        }
                    actTasks.append('}');
                }

                // set events at this expiry point
                if (ep.getSetEvents().size() > 0)
                {
                    // Each event is paired with the task it targets, so event E for task T gives
                    // "SET_EVENTS={ {EVENT=E;TASK=T}; }".
                    setEvents.append("SET_EVENTS={ ");
                    for (final SetEventData setEvent : ep.getSetEvents())
                        {
                        setEvents.append("{EVENT=");
                        setEvents.append(setEvent.getEvent().getName());
                        setEvents.append(";TASK=");
                        setEvents.append(setEvent.getEventTask().getName());
                        setEvents.append("}; ");
                        }
                    setEvents.append("}");
                }

                // data of the current expiry point
                final StringBuffer data = new StringBuffer();
                // The offset is always written; each action part is appended after a space only
                // when its buffer is non-empty. For example, offset 10 activating A gives
                // "OFFSET=10 ACTIVATE_TASKS={A;}", and a point with no actions gives just
                // "OFFSET=10".
                data.append("OFFSET=");
                data.append(offset);

                // append to data if present
                if (actTasks.length() != 0)
                {
                    data.append(' ');
                    data.append(actTasks);
                }
                
                // append to data if present
                if (setEvents.length() != 0)
                {
                    data.append(' ');
                    data.append(setEvents);
                }

                // add to schedule table definition
                stEntry.addValue(ORTINAME_ENTRY + "_" + epIndex, data.toString());
                epIndex++;
            }
            // Entries are added in the order getScheduleTables() yields them.
            scheduleTable.add(stEntry);
        }
        return scheduleTable;
    }
}
