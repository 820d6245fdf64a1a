package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;

/**
 * This class represents an application mode. 
 */
public class AppMode extends AbstractOsElement
{
   public static final String SECTION_NAME = "Application modes";
   
   /**
    * These stay null until link() runs, and each getter throws NotInitializedException while its
    * field is null.
    */
   private TaskList m_usingTasks              = null; 
   private AlarmList m_usingAlarms            = null;
   private ScheduleTableList m_usingScheduleTables = null;

   public AppMode(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException
   {
      super(context, messages, archProperties);      
   }
      
   /**
    * @param name The name of the app mode.
    * @param owningApp The owning application.
    * @param archProperties The properties of the architecture.
    */
   public AppMode(MessageRouter messages, String name, Application owningApp, IArchProperties archProperties)
   {
      super(messages, archProperties, name, owningApp);
   }
   
   @Override
   public boolean link(OsGenerator generator)
   { 
      // A false result from the base link is kept even if the linking below succeeds.
      boolean retVal = super.link(generator);
      try
      {
         //link all tasks which belong to this app mode
         if(this.m_usingTasks == null)
         {
            // Created only once, so a repeated link() adds to the existing list instead of
            // rebuilding it.
            this.m_usingTasks = new TaskList(m_messages, m_archProperties);
         }
         
         for(Task task : generator.getAllTasks())
         {
            for(AppMode appMode : task.getAppModes())
            { 
               if(appMode.equals(this))
               {
                  // Prevents duplicates when link() runs again or an element lists this app mode
                  // more than once.
                  if(!m_usingTasks.contains(task))
                  {
                     m_usingTasks.add(task);
                  }
               }
            }
         }
         
         //link all alarms which belong to this app mode
         if(this.m_usingAlarms == null)
         {
            this.m_usingAlarms = new AlarmList(m_messages, m_archProperties);
         }
         
         for(Alarm alarm : generator.getAlarms())
         {
            for(AppMode appMode : alarm.getAppModes())
            { 
               if(appMode.equals(this))
               {
                  if(!m_usingAlarms.contains(alarm))
                  {
                     m_usingAlarms.add(alarm);
                  }
               }
            }
         }         
         
         //link all schedule tables which belong to this app mode
         if(this.m_usingScheduleTables == null)
         {
            this.m_usingScheduleTables = new ScheduleTableList(m_messages, m_archProperties);
         }
         
         for(ScheduleTable st : generator.getScheduleTables())
         {
            for(AppMode appMode : st.getAppModes())
            { 
               if(appMode.equals(this))
               {
                  if(!m_usingScheduleTables.contains(st))
                  {
                     m_usingScheduleTables.add(st);
                  }
               }
            }
         }         
      }
      catch (NotInitializedException e)
      {
         generator.catchException(e);
         // Afterwards getUsingAlarms throws until a later link() succeeds; the task and schedule
         // table lists keep whatever was linked before the failure.
         m_usingAlarms = null;
         retVal = false;
      }
      
      return retVal;
   }
   
   @Override
   public boolean setup(OsGenerator generator)
   {
      return super.setup(generator);
   }
   
   /**
    * Callers must accept a null struct for app modes.
    */
   @Override
   public StructData getConfigStruct(OsGenerator generator)
   {
      // there is no config struct for an app mode
      return null;
   }

   @Override
   public OutputCollector generate(OsGenerator generator)
   {
      // there is no code that has to be generated for an app mode
      return new OutputCollector();
   }

   @Override
   public String getElementTypeName()
   {
      return "AppMode";
   }

   /**
    * @return All tasks that are active when this app mode is set.
    */
   public TaskList getUsingTasks() throws NotInitializedException
   {
      if(this.m_usingTasks == null)
      {
       throw new NotInitializedException();
      }
      
      return m_usingTasks;
   }
   
   /**
    * @return All alarms that are active when this app mode is set.
    */
   public AlarmList getUsingAlarms() throws NotInitializedException
   {
      if(this.m_usingAlarms == null)
      {
       throw new NotInitializedException();
      }
      
      return m_usingAlarms;
   }
   
   /**
    * @return All schedule tables that are active when this app mode is set.
    */
   public ScheduleTableList getUsingScheduleTables() throws NotInitializedException
   {
      if(this.m_usingScheduleTables == null)
      {
       throw new NotInitializedException();
      }
      
      return m_usingScheduleTables;
   }
   
   /**
    * @return True if this is app mode is OSDEFAULTAPPMODE, false otherwise.
    */
   public boolean isOSDEFAULTAPPMODE()
   {
      // Case-sensitive match on the name alone.
      return getName().equals(DEFAULTAPPMODE);
   }
}
