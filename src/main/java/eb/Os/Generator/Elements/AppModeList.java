package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;

/**
 * This class represents a list of objects of type {@link eb.Os.Generator.Elements.AppMode AppMode}.
 */
public class AppModeList extends AbstractOsElementList<AppMode>
{
   /**
    * Constructor that creates an empty list of app mode elements.
    * @param messages The global message router of the generator.
    * @param archProperties The architecture properties.
    */
   public AppModeList(MessageRouter messages, IArchProperties archProperties)
   {
      super(messages, archProperties);
   }

   /**  
    * Parses a list of application mode elements and saves the information.
    * @param listNode The list node to be parsed.
    * @param messages The global message router of the generator.
    * @param archProperties The architecture properties.
    */
   public AppModeList(DCtxt listNode, MessageRouter messages, IArchProperties archProperties)
   {
      super(messages,archProperties);

      // Throws CtxtException if listNode is null or not a list node.
      if (listNode == null || !listNode.any.isLst())
         throw new CtxtException("No list node passed to AppModeList.");

      for (DCtxt element : listNode.ctr.getEntries())
         m_osElements.add(new AppMode(element, messages, archProperties));
   }

   @Override
   public OutputCollector generate(OsGenerator generator) throws NotInitializedException
   {
      OutputCollector appModes = new OutputCollector();
      appModes.setCurrentSection(AppMode.SECTION_NAME);
      appModes.add(super.generate(generator));

      // Counts every app mode, internal or not.
      appModes.add(generator.genConfigFiles, new Macro("OS_NSTARTMODES", Integer.toString(m_osElements.size())));

      if (m_osElements.size() > 0)
         appModes.add(genIdentifiers(this, AppMode.SECTION_NAME, true, generator));

      // The arrays are emitted only if some task anywhere autostarts; otherwise neither macro
      // exists.
      if (generator.getAllTasks().getNumAutostartTasks() > 0)
      {
         Macro autoTasks = new Macro("OS_AUTOSTARTTASKS");
         Macro autoTasksIndex = new Macro("OS_STARTMODETASKS");

         StructData autoTaskNames = new StructData(null, true, false);
         StructData autoTaskIdxList = new StructData(null, true, false);

         // Generate a list with indexes of the first task for each application mode,  the indexes are split with a delimiter ",".
         int index = 0;
         for (AppMode appMode : m_osElements)
         {
            // Records where this mode's run starts in the names array. Example: mode 0 with tasks
            // A and B, mode 1 with none gives names A, B, NULL, NULL and indexes 0, 3.
            autoTaskIdxList.add(Integer.toString(index));

            // Unlike alarms and schedule tables, every task linked to the mode is listed, with no
            // autostart check.
            for (Task task : appMode.getUsingTasks())
            {
               autoTaskNames.add(task.getName());
               ++index;
            }

            // Add a NULL task to the end of each application mode, even the ones without autostart
            autoTaskNames.add(Task.getNULLTaskName());
            // The NULL terminator takes a slot, so the next mode's start index skips past it.
            ++index;
         }

         autoTasks.addToDeclaration(autoTaskNames.getFormattedStructData(true).toArray(new String[0]));
         autoTasksIndex.addToDeclaration(autoTaskIdxList.toString());

         appModes.add(generator.genConfigFiles, autoTasks);
         appModes.add(generator.genConfigFiles, autoTasksIndex);
      }

      if (generator.getAlarms().getNumAutostartAlarms() > 0)
      {
         Macro autoAlarms = new Macro("OS_AUTOSTARTALARMS");
         Macro autoAlarmsIndex = new Macro("OS_STARTMODEALARMS");

         StructData autoAlarmConf = new StructData(null, true, false);
         StructData autoAlarmIdxList = new StructData(null, true, false);

         // Generate a list with indexes of the first alarm for each application mode,  the indexes are split with a delimiter ",".
         int index = 0;
         for (AppMode appMode : m_osElements)
         {
            autoAlarmIdxList.add(Integer.toString(index));

            // Throws NotInitializedException if this mode was not linked; the exception leaves
            // generate().
            for (Alarm alarm : appMode.getUsingAlarms())
            {
               // Linked alarms that do not autostart take no slot and do not move the index.
               if (alarm.isAutoStart())
               {
                  autoAlarmConf.add(alarm.getAutostartConfig());
                  ++index;
               }
            }

            // Add a NULL alarm to the end of each application mode, even the ones without autostart
            autoAlarmConf.add(Alarm.getAutoStartNULLConfig());
            // Every mode, even one with no autostart alarms, gets a NULL entry, so each run is
            // terminated.
            ++index;
         }

         autoAlarms.addToDeclaration(autoAlarmConf.getFormattedStructData(true).toArray(new String[0]));
         autoAlarmsIndex.addToDeclaration(autoAlarmIdxList.toString());

         appModes.add(generator.genConfigFiles, autoAlarms);
         appModes.add(generator.genConfigFiles, autoAlarmsIndex);
      }

      if (generator.getScheduleTables().getNumAutostartScheduleTables() > 0)
      {
         Macro autoSchedules = new Macro("OS_AUTOSTARTSCHEDULES");
         Macro autoSchedulesIndex = new Macro("OS_STARTMODESCHEDULES");

         StructData autoScheduleConf = new StructData(null, true, false);
         StructData autoScheduleIdxList = new StructData(null, true, false);

         // Generate a list with indexes of the first schedule table for each application mode,  the indexes are split with a delimiter ",".
         int index = 0;
         for (AppMode appMode : m_osElements)
         {
            autoScheduleIdxList.add(Integer.toString(index));

            for (ScheduleTable st : appMode.getUsingScheduleTables())
            {
               if (st.isAutoStart())
               {
                  autoScheduleConf.add(st.getAutostartConfig());
                  ++index;
               }
            }

            // Add a NULL schedule table to the end of each application mode, even the ones without autostart
            autoScheduleConf.add(ScheduleTable.getAutoStartNULLConfig());
            // Same layout as the task and alarm arrays: one start index per mode and one NULL
            // entry ending each mode's run.
            ++index;
         }

         autoSchedules.addToDeclaration(autoScheduleConf.getFormattedStructData(true).toArray(new String[0]));
         autoSchedulesIndex.addToDeclaration(autoScheduleIdxList.toString());

         appModes.add(generator.genConfigFiles, autoSchedules);
         appModes.add(generator.genConfigFiles, autoSchedulesIndex);
      }

      appModes.add(generator.genMkConfigFile, new Macro("MK_CFG_NSTARTMODES", Integer.toString(m_osElements.size())));
      return appModes;
   }

   @Override
   public void add(int index, AppMode element)
   {
      // Keeps OSDEFAULTAPPMODE at index 0, so its start index in the autostart arrays is always
      // the first entry.
      if (element.isOSDEFAULTAPPMODE() && index != 0)
      {
         throw new CtxtException("OSDEFAULTAPPMODE must be placed at index 0.");
      }
      super.add(index, element);
   }

   @Override
   public boolean add(AppMode element)
   {
      boolean retVal = true;
      // OSDEFAULTAPPMODE is redirected to index 0, and this path always returns true.
      if (element.isOSDEFAULTAPPMODE())
      {
         this.add(0, element);
      }
      else
      {
         retVal = super.add(element);
      }

      return retVal;
   }
}
