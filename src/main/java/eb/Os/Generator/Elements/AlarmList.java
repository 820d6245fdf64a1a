/*
 * Builds the alarm list from a configuration list node and turns it into generated configuration
 * output. The output covers alarm counts, per-core counts, callback names, identifiers and the
 * config struct, and alarm properties for the MK config file. Before building any output, generate
 * runs a cycle check over counter-incrementing alarms, which reports problems only through the
 * shared message router. The autostart and callback queries filter the shared m_osElements by each
 * alarm's flags or action.
 */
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
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.Stack;

/**
 * This class represents a list of objects of type {@link eb.Os.Generator.Elements.Alarm Alarm}.
 */
public class AlarmList extends AbstractOsElementList<Alarm>
{
   /**
    * The constructor only sets the values. It does not check them.
    */
   public AlarmList(MessageRouter messages, IArchProperties archProperties)
   {
      super(messages, archProperties);
   }

   public AlarmList(DCtxt listNode, MessageRouter messages, IArchProperties archProperties)
   {
      super(messages, archProperties);

      // A null or non-list node throws CtxtException; otherwise each entry becomes one Alarm, in
      // entry order.
      if ((listNode == null) || !listNode.any.isLst())
      {
         throw new CtxtException("No list node passed to AlarmList.");
      }

      for (DCtxt element : listNode.ctr.getEntries())
      {
         m_osElements.add(new Alarm(element, messages, archProperties));
      }
   }

   @Override
   public OutputCollector generate(OsGenerator generator) throws NotInitializedException
   {
      // The check only adds messages, so generation continues even when a cycle is found.
      checkIndirectIncrementCounter();
      OutputCollector alarms = new OutputCollector();
      alarms.setCurrentSection("Alarms");
      alarms.add(super.generate(generator));

      // OS_NALARMS counts only non-internal alarms, while the identifiers and config struct below
      // are built from the whole list.
      alarms.add(generator.genConfigFiles, new Macro("OS_NALARMS", Integer.toString(getNumNonInternalElements())));

      StructData cbNames = new StructData(null, true, false);
      for (String cbName : getCallbackFuncs())
      {
         cbNames.add(cbName);
      }

      alarms.add(generator.genConfigFiles, new Macro("OS_NALARMCALLBACKS", Integer.toString(cbNames.size())));

      // When no alarm uses a callback, OS_ALARMCALLBACK is left out and only a zero count is
      // emitted.
      if (cbNames.size() > 0)
      {
         alarms.add(generator.genConfigFiles, new Macro("OS_ALARMCALLBACK", cbNames.toString()));
      }

      if (m_osElements.size() > 0)
      {
         alarms.add(genIdentifiers(this, "Alarms", true, generator));
         alarms.add(genConfigStruct(this, "OS_ALARM", "Alarms", generator));
      }

      AbstractOsElementList<Alarm> noninternal = this.getNonInternalElements();

      // Core ids run from 0 up to getEndOfCoreIds() minus one, so an end of 2 yields
      // OS_NALARMS_CORE0 and OS_NALARMS_CORE1, each counting non-internal alarms on that core.
      for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++)
      {
         alarms.add(generator.genConfigFiles, new Macro("OS_NALARMS_CORE" + coreId, Integer.toString(noninternal.getElementsOnCore(coreId).size())));
      }

      alarms.add(generator.genMkConfigFile, new Macro("MK_CFG_NALARMS", Integer.toString(getNumNonInternalElements())));
      StructData mkProps = generateMKQmOsObjectProperties(generator);
      // Without braces, the formatted struct lines become the bare body of the properties macro.
      mkProps.setBraces(false);
      alarms.add(generator.genMkConfigFile, new Macro("MK_CFG_ALARMPROPERTIES", mkProps.getFormattedStructData().toArray(new String[0])));

      return alarms;
   }

   /**
    * @return The number of alarms with autostart set to true.
    */
   public int getNumAutostartAlarms()
   {
      int num = 0;
      for (Alarm alarm : m_osElements)
      {
         if (alarm.isAutoStart())
         {
            ++num;
         }
      }
      return num;
   }

   public AlarmList getAutostartAlarms()
   {
      // The new list holds the same Alarm objects, not copies.
      AlarmList alarms = new AlarmList(m_messages, m_archProperties);
      for (Alarm alarm : m_osElements)
      {
         if (alarm.isAutoStart())
         {
            alarms.add(alarm);
         }
      }

      return alarms;
   }

   /**
    * @return A list of all callback functions used by the alarms in this list.
    */
   public ArrayList<String> getCallbackFuncs()
   {
      // One entry is added per callback alarm, so two alarms naming the same function give two
      // entries.
      ArrayList<String> funcs = new ArrayList<String>();

      for (Alarm alarm : m_osElements)
      {
         if (alarm.getAlarmAction() == Alarm.AlarmAction.CALLBACK)
         {
            funcs.add(alarm.getCallbackName());
         }
      }

      return funcs;
   }

   /**
    * Sets traversal info for all elements in the list to default-values.
    */
   private void resetTraversalInfo()
   {
      for (Alarm alarm : m_osElements)
      {
         alarm.markUnvisited();
      }
   }

   /**
    * Reports alarms that increment a counter which, via other counter-incrementing alarms, leads back to themselves.
    */
   private void checkIndirectIncrementCounter()
   {

      Stack<Alarm> visitStack = new Stack<Alarm>();

      for (Alarm alarm : m_osElements)
      {
         // Traversal marks are reset before every starting alarm, so marks from an earlier search
         // do not affect this one.
         resetTraversalInfo();
         visitStack.push(alarm);

         while (!visitStack.empty())
         {
            Alarm current = visitStack.pop();

            if (current.getAlarmAction() == Alarm.AlarmAction.INCREMENT_COUNTER)
            {
               // Only alarms that increment a counter other than their own are followed, moving
               // from an alarm to every alarm referencing the counter it increments.
               if (current.getCounter() != current.getIncCounter())
               {
                  current.markVisited();
                  Counter counter = current.getIncCounter();
                  ArrayList<Alarm> referenceAlarms = counter.getReferenceAlarms();

                  for (Alarm refAlarm : referenceAlarms)
                  {
                     // Example: A increments counter C2, which B references, and B increments C1,
                     // which A references. Starting at A, A is marked visited and B is pushed;
                     // popping B marks it and finds A already visited, so A gets a cycle mark.
                     if (refAlarm.isVisited())
                     {
                        refAlarm.markCycleDetected();
                     }
                     else if (!refAlarm.isCycleDetected())
                     {
                        // Alarms already marked as cycles are not pushed again, which keeps a loop
                        // from being walked forever.
                        visitStack.push(refAlarm);
                     }
                  }
               }
            }
         }

         // Only the starting alarm is reported, naming it and the counter it increments.
         if(alarm.isCycleDetected())
         {
            m_messages.addMessage(OsGeneratorOperationStatus.ALARM_INVALID_INC_COUNTER_INDIRECTLY(alarm.getName(), alarm.getIncCounter().getName()));
         }
      }
   }
}
