/*
 * Produces an alarm type declaration and one entry per configured alarm. getDeclaration lists the
 * attribute definitions. generate walks osGenerator.getAlarms() and fills each entry with
 * configured names and numbers plus C expressions that index OS_alarmTableBase by the alarm's id;
 * the entries are collected in a SectionDataContainer. The first five definitions spell their
 * attribute names literally, while generate uses the constants, so the two must be kept equal by
 * hand.
 */
package eb.Os.Generator.Info.Orti.Elements;

import eb.Os.Generator.Elements.Alarm;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

public class OrtiAlarm extends AbstractOrtiElement {

  private static final String ORTI_ALARM = "ALARM";
  private static final String ORTINAME_ACTION = "ACTION";
  private static final String ORTINAME_COUNTER = "COUNTER";
  private static final String ORTINAME_CYCLETIME = "CYCLETIME";
  private static final String ORTINAME_ALARMTIME = "ALARMTIME";
  private static final String ORTINAME_VS_AUTOSTART = "vs_AUTOSTART";
  private static final String ORTINAME_STATE = "STATE";
  private static final String ORTINAME_VS_AUTOSTART_ALARMTIME = "vs_AUTOSTART_ALARMTIME";
  private static final String ORTINAME_VS_AUTOSTART_CYCLETIME = "vs_AUTOSTART_CYCLETIME";
  private static final String ORTINAME_VS_ASSIGNEDTASK = "vs_TASK";
  private static final String ORTINAME_VS_ASSIGNEDEVENT = "vs_EVENT";

  @Override
  public OrtiEntry getDeclaration(OsGenerator osGenerator) {
    OrtiEntry alarm = new OrtiEntry(ORTI_ALARM);
    // STATE's enum maps the inUse value 0 to Stopped and 1 to Running. STATE, ALARMTIME and
    // CYCLETIME are declared CTYPE, unlike the STRING attributes.
    alarm.addToDefinition("STRING ACTION, \"Assigned action\";", "ENUM [ \"Stopped\"=0, \"Running\"=1 ] STATE, \"Alarm state\";",
        "STRING COUNTER, \"Assigned counter\";", "CTYPE ALARMTIME, \"Alarm time\";", "CTYPE CYCLETIME, \"Cycle time\";",
        "STRING " + ORTINAME_VS_ASSIGNEDTASK + ", \"Assigned task\";", "STRING " + ORTINAME_VS_ASSIGNEDEVENT + ", \"Assigned event\";",
        "STRING " + ORTINAME_VS_AUTOSTART + ", \"Autostart\";", "STRING " + ORTINAME_VS_AUTOSTART_ALARMTIME + ", \"AutoStart alarmtime\";",
        "STRING " + ORTINAME_VS_AUTOSTART_CYCLETIME + ", \"AutoStart cycletime\";");
    return alarm;
  }

  @Override
  public IDataCollector generate(AbstractInfoGenerator infoGenerator, OsGenerator osGenerator) {
    SectionDataContainer alarm = new SectionDataContainer();
    for (Alarm osAlarm : osGenerator.getAlarms()) {
      // The entry header is the type name, a space, then the alarm name, e.g. "ALARM MyAlarm".
      OrtiEntry alarmEntry = new OrtiEntry(ORTI_ALARM + " " + osAlarm.getName());
      // This id selects the alarm's slot in the STATE and CYCLETIME expressions, e.g. id 3 gives
      // OS_alarmTableBase[3].dynamic->inUse.
      int alarmIndex = osGenerator.getAlarms().getId(osAlarm);
      StringBuffer actionString = new StringBuffer();
      Alarm.AlarmAction action = osAlarm.getAlarmAction();
      actionString.append(action.toString());
      // The action text is the enum name, a space, then the target's name, e.g. ACTIVATE_TASK
      // followed by the task name.
      actionString.append(" ");
      // action
      switch (action) {
      case ACTIVATE_TASK:
        actionString.append(osAlarm.getActivateTask().getName());
        alarmEntry.addValue(ORTINAME_VS_ASSIGNEDTASK, osAlarm.getActivateTask().getName());
        break;
      case CALLBACK:
        actionString.append(osAlarm.getCallbackName());
        break;
      case INCREMENT_COUNTER:
        actionString.append(osAlarm.getIncCounter().getName());
        break;
      case SET_EVENT:
        actionString.append(osAlarm.getSetEvent().getEvent().getName());
        alarmEntry.addValue(ORTINAME_VS_ASSIGNEDEVENT, osAlarm.getSetEvent().getEvent().getName());
        alarmEntry.addValue(ORTINAME_VS_ASSIGNEDTASK, osAlarm.getSetEvent().getEventTask().getName());
        break;
      case RUN_SCHEDULETABLE:
        actionString.append(osAlarm.getRunScheduleTable().getName());
        break;
      default:
        break;
      }
      alarmEntry.addValue(ORTINAME_ACTION, actionString.toString());
      // counter
      alarmEntry.addValue(ORTINAME_COUNTER, osAlarm.getCounter().getName());
      // state
      alarmEntry.addValue(ORTINAME_STATE, "OS_alarmTableBase[" + alarmIndex + "].dynamic->inUse");
      // The cycle time is read from the alarm's dynamic data. The configured values are reported
      // only under the autostart attributes.
      alarmEntry.addValue(ORTINAME_CYCLETIME, "OS_alarmTableBase[" + alarmIndex + "].dynamic->period");

      // Autostart alarm and cycle times are written as decimal text and only for autostarting
      // alarms; other alarms get just the false flag.
      if (osAlarm.isAutoStart()) {
        alarmEntry.addValue(ORTINAME_VS_AUTOSTART, Boolean.TRUE.toString());
        alarmEntry.addValue(ORTINAME_VS_AUTOSTART_ALARMTIME, Long.toString(osAlarm.getAlarmTime()));
        alarmEntry.addValue(ORTINAME_VS_AUTOSTART_CYCLETIME, Long.toString(osAlarm.getCycleTime()));
      } else {
        alarmEntry.addValue(ORTINAME_VS_AUTOSTART, Boolean.FALSE.toString());
      }
      alarm.add(alarmEntry);
    }
    return alarm;
  }

}
