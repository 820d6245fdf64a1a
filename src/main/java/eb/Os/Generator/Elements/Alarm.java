package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Base.SetEventData;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CFunction;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

/**
 * AUTOSAR object description of an OsAlarm: when the counter it is driven by reaches the alarm's expiry
 * value, the alarm activates a task, sets an event, calls a callback, increments a counter or (for the
 * alarm a schedule table makes for itself) runs a schedule table.
 */
public class Alarm extends AbstractOsElement
{
   /** The actions of an alarm. */
   public enum AlarmAction
   {
      /** Activates a task. */
      ACTIVATE_TASK,
      /** Sets an event of a task. */
      SET_EVENT,
      /** Calls an alarm callback function. */
      CALLBACK,
      /** Increments a counter. */
      INCREMENT_COUNTER,
      /** Processes the next expiry point of a schedule table. */
      RUN_SCHEDULETABLE
   }

   /** Name of the section used for generated code. */
   private static final String SECTION_NAME = "Alarms";

   /** Configuration path of the counter driving the alarm. */
   private static final String ALARM_COUNTER = "OsAlarmCounterRef";

   /** Configuration path of the action choice. */
   private static final String ALARM_ACTION = "OsAlarmAction";

   /** Chosen container of the action "activate task". */
   private static final String ALARM_ACTIVATETASK = "OsAlarmActivateTask";

   /** Chosen container of the action "set event". */
   private static final String ALARM_SETEVENT = "OsAlarmSetEvent";

   /** Chosen container of the action "callback". */
   private static final String ALARM_CALLBACK = "OsAlarmCallback";

   /** Chosen container of the action "increment counter". */
   private static final String ALARM_INCREMENTCOUNTER = "OsAlarmIncrementCounter";

   /** Configuration path of the task to activate. */
   private static final String ALARM_ACTIVATETASKREF = ALARM_ACTION + "/OsAlarmActivateTaskRef";

   /** Configuration path of the event to set. */
   private static final String ALARM_SETEVENTREF = ALARM_ACTION + "/OsAlarmSetEventRef";

   /** Configuration path of the task whose event is set. */
   private static final String ALARM_SETEVENTTASKREF = ALARM_ACTION + "/OsAlarmSetEventTaskRef";

   /** Configuration path of the callback function's name. */
   private static final String ALARM_CALLBACKNAME = ALARM_ACTION + "/OsAlarmCallbackName";

   /** Configuration path of the counter to increment. */
   private static final String ALARM_INCREMENTCOUNTERREF = ALARM_ACTION + "/OsAlarmIncrementCounterRef";

   /** Configuration path of the autostart container. */
   private static final String ALARM_AUTOSTART = "OsAlarmAutostart";

   /** Configuration path of the first expiry of an autostarted alarm. */
   private static final String ALARM_ALARMTIME = ALARM_AUTOSTART + "/OsAlarmAlarmTime";

   /** Configuration path of the cycle of an autostarted alarm. */
   private static final String ALARM_CYCLETIME = ALARM_AUTOSTART + "/OsAlarmCycleTime";

   /** Configuration path of the application modes in which the alarm is autostarted. */
   private static final String ALARM_APPMODE = ALARM_AUTOSTART + "/OsAlarmAppModeRef";

   /** Configuration path of the autostart type. */
   private static final String ALARM_STARTTYPE = ALARM_AUTOSTART + "/OsAlarmAutostartType";

   /** Configuration enumeration value of the autostart type ABSOLUTE. */
   private static final String ALARM_ABSOLUTE = "ABSOLUTE";

   /** Configuration enumeration value of the autostart type RELATIVE. */
   private static final String ALARM_RELATIVE = "RELATIVE";

   /** Name of the (autostart) null alarm. */
   private static final String NULL_ALARM = "OS_NULLALARM";

   /** Name of the counter driving the alarm. */
   private String m_counterRef = null;

   /** The counter driving the alarm. */
   private Counter m_counter = null;

   /** Action of the alarm, null if the configured one is invalid. */
   private AlarmAction m_action = null;

   /** Name of the task to activate. */
   private String m_activateTaskRef = null;

   /** The task to activate. */
   private Task m_activateTask = null;

   /** Name of the event to set. */
   private String m_eventRef = null;

   /** Name of the task whose event is set. */
   private String m_eventTaskRef = null;

   /** The event to set with its task. */
   private SetEventData m_setEvent = null;

   /** Name of the callback function. */
   private String m_callbackName = null;

   /** Name of the counter to increment. */
   private String m_incCounterRef = null;

   /** The counter to increment. */
   private Counter m_incCounter = null;

   /** The schedule table run by the alarm. */
   private ScheduleTable m_runScheduleTable = null;

   /** Autostart flag. */
   private boolean m_autoStart = false;

   /** Ticks to the first expiry of an autostarted alarm. */
   private long m_alarmTime = 0;

   /** Cycle of an autostarted alarm in ticks, 0 for a single shot. */
   private long m_cycleTime = 0;

   /** How the alarm time of an autostarted alarm counts. */
   private ScheduleTable.ScheduleStartType m_startType = ScheduleTable.ScheduleStartType.RELATIVE;

   /** Names of the application modes in which the alarm is autostarted. */
   private String[] m_appModeRef = new String[0];

   /** Application modes in which the alarm is autostarted; known after linking. */
   private AppModeList m_appModes = null;

   /** Traversal info: the alarm was visited while searching counter increment cycles. */
   private boolean m_visited = false;

   /** Traversal info: the alarm is part of a counter increment cycle. */
   private boolean m_cycleDetected = false;

   /**
    * Constructor for an alarm read from the configuration.
    * @param context The alarm's container in the configuration.
    * @param messages The global message router of the generator.
    * @param archProperties The architecture properties.
    * @throws CtxtException when a mandatory parameter is missing.
    */
   public Alarm(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException
   {
      super(context, messages, archProperties);

      m_counterRef = firstRef(getConfRefListValues(ALARM_COUNTER));

      // action
      String action = getConfChoiceValue(ALARM_ACTION);
      if (ALARM_ACTIVATETASK.equals(action))
      {
         m_action = AlarmAction.ACTIVATE_TASK;
         m_activateTaskRef = firstRef(getConfRefListValues(ALARM_ACTIVATETASKREF));
      }
      else if (ALARM_SETEVENT.equals(action))
      {
         m_action = AlarmAction.SET_EVENT;
         m_eventRef = firstRef(getConfRefListValues(ALARM_SETEVENTREF));
         m_eventTaskRef = firstRef(getConfRefListValues(ALARM_SETEVENTTASKREF));
      }
      else if (ALARM_CALLBACK.equals(action))
      {
         m_action = AlarmAction.CALLBACK;
         m_callbackName = getConfValueAsString(ALARM_CALLBACKNAME);
         checkName(messages, m_callbackName);
      }
      else if (ALARM_INCREMENTCOUNTER.equals(action))
      {
         m_action = AlarmAction.INCREMENT_COUNTER;
         m_incCounterRef = firstRef(getConfRefListValues(ALARM_INCREMENTCOUNTERREF));
      }
      else
      {
         messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(ALARM_ACTION, String.valueOf(action)));
      }

      // autostart
      m_autoStart = getConfEnabledStatus(ALARM_AUTOSTART);
      if (m_autoStart)
      {
         m_alarmTime = getConfValueAsLong(ALARM_ALARMTIME);
         m_cycleTime = getConfValueAsLong(ALARM_CYCLETIME);

         String startType = getConfValueAsString(ALARM_STARTTYPE);
         if (startType.equals(ALARM_ABSOLUTE))
         {
            m_startType = ScheduleTable.ScheduleStartType.ABSOLUTE;
         }
         else if (startType.equals(ALARM_RELATIVE) || startType.length() == 0)
         {
            m_startType = ScheduleTable.ScheduleStartType.RELATIVE;
         }
         else
         {
            messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(ALARM_STARTTYPE, startType));
         }

         m_appModeRef = getConfRefListValues(ALARM_APPMODE);
      }
   }

   /**
    * Constructor for an alarm made by the generator, e.g. the alarm of a schedule table.
    * Exactly one of runScheduleTable, activateTask and setEvent gives the action.
    * @param messages The global message router of the generator.
    * @param archProperties The architecture properties.
    * @param name The name of the alarm.
    * @param owningApp The owning application.
    * @param accessingApps The applications that may access the alarm.
    * @param counter The counter driving the alarm.
    * @param runScheduleTable The schedule table run by the alarm, or null.
    * @param activateTask The task activated by the alarm, or null.
    * @param setEvent The event set by the alarm, or null.
    * @param alarmTime Ticks to the first expiry.
    * @param cycleTime Cycle in ticks, 0 for a single shot.
    */
   public Alarm(MessageRouter messages, IArchProperties archProperties, String name, Application owningApp,
         ApplicationList accessingApps, Counter counter, ScheduleTable runScheduleTable, Task activateTask,
         SetEventData setEvent, long alarmTime, long cycleTime)
   {
      super(messages, archProperties, name, owningApp, accessingApps);

      if (runScheduleTable != null)
      {
         m_action = AlarmAction.RUN_SCHEDULETABLE;
         m_runScheduleTable = runScheduleTable;
      }
      else if (activateTask != null)
      {
         m_action = AlarmAction.ACTIVATE_TASK;
         m_activateTask = activateTask;
      }
      else if (setEvent != null)
      {
         m_action = AlarmAction.SET_EVENT;
         m_setEvent = setEvent;
      }
      else
      {
         throw new CtxtException("Alarm \"" + name + "\" made without an action.");
      }

      m_alarmTime = alarmTime;
      m_cycleTime = cycleTime;
      m_appModes = new AppModeList(messages, archProperties);

      m_counter = counter;
   }

   /**
    * Resolves the counter, the target of the action and the application modes.
    * {@inheritDoc}
    */
   @Override
   public boolean link(OsGenerator generator)
   {
      // an alarm without a valid action was reported when it was read
      boolean retVal = super.link(generator) && m_action != null;

      // counter
      if (m_counter == null && m_counterRef != null)
      {
         m_counter = generator.getCounters().get(m_counterRef);
         if (m_counter == null)
         {
            m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                  getElementTypeName(), getName(), ALARM_COUNTER, m_counterRef));
         }
      }
      if (m_counter == null)
      {
         retVal = false;
      }
      else
      {
         m_counter.linkToObject(this);
      }

      // target of the action
      if (m_action == AlarmAction.ACTIVATE_TASK && m_activateTask == null)
      {
         m_activateTask = generator.getAllTasks().get(m_activateTaskRef);
         if (m_activateTask == null)
         {
            m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                  getElementTypeName(), getName(), ALARM_ACTIVATETASKREF, m_activateTaskRef));
            retVal = false;
         }
      }
      else if (m_action == AlarmAction.SET_EVENT && m_setEvent == null)
      {
         Event event = generator.getEvents().get(m_eventRef);
         Task task = generator.getAllTasks().get(m_eventTaskRef);
         if (event == null)
         {
            m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                  getElementTypeName(), getName(), ALARM_SETEVENTREF, m_eventRef));
            retVal = false;
         }
         if (task == null)
         {
            m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                  getElementTypeName(), getName(), ALARM_SETEVENTTASKREF, m_eventTaskRef));
            retVal = false;
         }
         if (event != null && task != null)
         {
            m_setEvent = new SetEventData(event, task);
         }
      }
      else if (m_action == AlarmAction.INCREMENT_COUNTER && m_incCounter == null)
      {
         m_incCounter = generator.getCounters().get(m_incCounterRef);
         if (m_incCounter == null)
         {
            m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                  getElementTypeName(), getName(), ALARM_INCREMENTCOUNTERREF, m_incCounterRef));
            retVal = false;
         }
      }

      // application modes
      if (m_appModes == null)
      {
         m_appModes = new AppModeList(m_messages, m_archProperties);

         for (String appModeName : m_appModeRef)
         {
            AppMode appMode = generator.getAppModes().get(appModeName);
            if (appMode == null)
            {
               m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                     getElementTypeName(), getName(), ALARM_APPMODE, appModeName));
               retVal = false;
            }
            else
            {
               m_appModes.add(appMode);
            }
         }

         // an autostarted alarm without application modes starts in the default application mode
         if (m_autoStart && m_appModeRef.length == 0)
         {
            m_appModes.add(generator.getAppModes().get(DEFAULTAPPMODE));
         }
      }

      return retVal;
   }

   /**
    * Checks that the alarm may access its counter and the targets of its action.
    * {@inheritDoc}
    */
   @Override
   public boolean setup(OsGenerator generator)
   {
      boolean retVal = super.setup(generator);

      try
      {
         // the counter of an internal alarm is checked by its maker
         if (!isInternal() && m_counter != null)
         {
            checkAccessTo(m_counter);
         }

         Task task = null;
         if (m_action == AlarmAction.ACTIVATE_TASK)
         {
            task = m_activateTask;
         }
         else if (m_action == AlarmAction.SET_EVENT && m_setEvent != null)
         {
            task = m_setEvent.getEventTask();
         }
         if (task != null)
         {
            checkAccessTo(task);
         }

         if (m_action == AlarmAction.INCREMENT_COUNTER && m_incCounter != null)
         {
            checkAccessTo(m_incCounter);
         }
      }
      catch (NotInitializedException e)
      {
         generator.catchException(e);
         retVal = false;
      }

      return retVal;
   }

   /**
    * Generates the prototype of the callback function of a callback alarm.
    * {@inheritDoc}
    */
   @Override
   public OutputCollector generate(OsGenerator generator) throws NotInitializedException
   {
      OutputCollector alarm = new OutputCollector();
      alarm.setCurrentSection(SECTION_NAME);

      if (m_action == AlarmAction.CALLBACK)
      {
         CFunction callback = new CFunction("void " + m_callbackName + "(void)");
         callback.addCondition(Helpers.getConditionOS_ASM());
         alarm.add(generator.genUserFiles, callback);
      }

      return alarm;
   }

   /**
    * Generates the configuration entry of the alarm in OS_ALARM.
    * {@inheritDoc}
    */
   @Override
   public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException
   {
      StructData config = new StructData(getName());
      config.setBraceStrings("OS_ALARMCONFIG_INIT(", ")");

      Application owningApp = getOwningApplication();

      addOwnerConfig(config, generator);

      // the dynamic data are core local
      int coreId = owningApp.getCoreAssignment();
      int localId = generator.getAlarms().getElementsOnCore(coreId).getId(this);
      config.add("&OS_alarmDynamic_core" + coreId + "[" + localId + "]", "dynamic data");

      config.add(m_counter.getName(), "Counter");

      String action = null;
      String event = "0";
      String object = null;
      switch (m_action)
      {
         case ACTIVATE_TASK:
            action = "OS_ACTION_ACTIVATETASK";
            object = m_activateTask.getName();
            break;
         case SET_EVENT:
            action = "OS_ACTION_SETEVENT";
            event = m_setEvent.getEvent().getName();
            object = m_setEvent.getEventTask().getName();
            break;
         case CALLBACK:
            action = "OS_ACTION_CALLBACK";
            object = Integer.toString(generator.getAlarms().getCallbackFuncs().indexOf(m_callbackName));
            break;
         case INCREMENT_COUNTER:
            action = "OS_ACTION_INCREMENTCOUNTER";
            object = m_incCounter.getName();
            break;
         case RUN_SCHEDULETABLE:
            action = "OS_ACTION_SCHEDULETABLE";
            object = m_runScheduleTable.getName();
            break;
         default:
            throw new CtxtException("Alarm \"" + getName() + "\" has no valid action.");
      }
      config.add(action, "Action");
      config.add(event, "Event");
      config.add(object, "Task, callback index, counter or schedule table");

      return config;
   }

   /**
    * @return The autostart data of this alarm: alarm, start method, alarm time, cycle time.
    */
   public StructData getAutostartConfig()
   {
      StructData conf = new StructData();

      conf.add(getName());
      if (m_startType == ScheduleTable.ScheduleStartType.ABSOLUTE)
      {
         conf.add("OS_STARTMETHOD_ABS");
      }
      else
      {
         conf.add("OS_STARTMETHOD_REL");
      }
      conf.add(Long.toString(m_alarmTime));
      conf.add(Long.toString(m_cycleTime));

      return conf;
   }

   /**
    * @return The autostart data of the NULL alarm that ends the autostart list of an application mode.
    */
   public static StructData getAutoStartNULLConfig()
   {
      StructData nullConf = new StructData();
      nullConf.add(NULL_ALARM);
      nullConf.add("OS_STARTMETHOD_REL");
      nullConf.add("0");
      nullConf.add("0");

      return nullConf;
   }

   @Override
   public String getElementTypeName()
   {
      return "Alarm";
   }

   /**
    * The alarm belongs to the application that lists it, else to the default system application.
    * {@inheritDoc}
    */
   @Override
   protected Application resolveOwningApplication(OsGenerator generator) throws NotInitializedException
   {
      return resolveListingApplication(generator, Application::getAlarms);
   }

   /**
    * @return The action of the alarm.
    */
   public AlarmAction getAlarmAction()
   {
      return m_action;
   }

   /**
    * @return The task activated by the alarm, null for other actions.
    */
   public Task getActivateTask()
   {
      return m_activateTask;
   }

   /**
    * @return The event set by the alarm with its task, null for other actions.
    */
   public SetEventData getSetEvent()
   {
      return m_setEvent;
   }

   /**
    * @return The name of the callback function, null for other actions.
    */
   public String getCallbackName()
   {
      return m_callbackName;
   }

   /**
    * @return The counter driving the alarm.
    */
   public Counter getCounter()
   {
      return m_counter;
   }

   /**
    * @return The counter incremented by the alarm, null for other actions.
    */
   public Counter getIncCounter()
   {
      return m_incCounter;
   }

   /**
    * @return The schedule table run by the alarm, null for other actions.
    */
   public ScheduleTable getRunScheduleTable()
   {
      return m_runScheduleTable;
   }

   /**
    * @return True if the alarm is started at startup.
    */
   public boolean isAutoStart()
   {
      return m_autoStart;
   }

   /**
    * @return Ticks to the first expiry of an autostarted alarm.
    */
   public long getAlarmTime()
   {
      return m_alarmTime;
   }

   /**
    * @return Cycle of an autostarted alarm in ticks, 0 for a single shot.
    */
   public long getCycleTime()
   {
      return m_cycleTime;
   }

   /**
    * @return The application modes in which the alarm is autostarted.
    * @throws NotInitializedException before the alarm is linked.
    */
   public AppModeList getAppModes() throws NotInitializedException
   {
      if (m_appModes == null)
      {
         throw new NotInitializedException();
      }
      return m_appModes;
   }

   /**
    * @return True if the alarm was visited while searching counter increment cycles.
    */
   public boolean isVisited()
   {
      return m_visited;
   }

   /**
    * Marks the alarm as visited while searching counter increment cycles.
    */
   public void markVisited()
   {
      m_visited = true;
   }

   /**
    * Resets the traversal info: not visited, no cycle.
    */
   public void markUnvisited()
   {
      m_visited = false;
      m_cycleDetected = false;
   }

   /**
    * @return True if the alarm is part of a counter increment cycle.
    */
   public boolean isCycleDetected()
   {
      return m_cycleDetected;
   }

   /**
    * Marks the alarm as part of a counter increment cycle.
    */
   public void markCycleDetected()
   {
      m_cycleDetected = true;
   }

   /**
    * @param refs Names of referenced elements.
    * @return The first name, the empty string if there is none.
    */
   private static String firstRef(String[] refs)
   {
      return refs.length > 0 ? refs[0] : "";
   }
}
