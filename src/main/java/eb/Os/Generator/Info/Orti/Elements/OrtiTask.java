/*
 * Produces the ORTI description of OS tasks: getDeclaration emits the TASK type with its attribute
 * definitions, and generate emits one TASK instance per configured task, filled in by
 * appendTaskObjectDefinition. Attribute values are either constants taken from the configuration
 * at generation time, such as stack size and priorities, or C expressions into runtime task tables
 * that a debugger evaluates. The kernel variant reported by isMicroKernel decides which table
 * those expressions name and whether a state attribute exists at all. Declaration and instances
 * must agree on attribute names, and both use the shared constants for that.
 */
package eb.Os.Generator.Info.Orti.Elements;

import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.AbstractStack;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.AbstractMkThreadStack;
import eb.Os.Generator.Elements.Task;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

import java.util.ArrayList;

/**
 * Generates an Orti entry for the TASK Orti keyword.
 */
public class OrtiTask extends AbstractOrtiElement
{
   /** The Orti keyword. */
   private static final String ORTI_TASK = "TASK";

   /** The priority value for this object. */
   private static final String ORTINAME_PRIORITY = "PRIORITY";

   /** The state value for this object. */
   private static final String ORTINAME_STATE = "STATE";

   /** The stack value for this object. */
   private static final String ORTINAME_STACK = "STACK";

   /** The current activations value for this object. */
   private static final String ORTINAME_CURRENTACTIVATIONS = "CURRENTACTIVATIONS";

   /** The context value for this object. */
   private static final String ORTINAME_CONTEXT = "CONTEXT";

   /** The id value for this object */
   private static final String ORTINAME_ID = "vs_ID";

   /** The stack sharing flag */
   private static final String ORTINAME_SHAREDSTACK = "vs_SHAREDSTACK";

   /** The real priority */
   private static final String ORTINAME_REALPRIO = "vs_REALPRIORITY";

   /** The assigned priority */
   private static final String ORTINAME_ASSIGNEDPRIO = "vs_ASSIGNEDPRIO";

   /** The stack size */
   private static final String ORTINAME_STACKSIZE = "vs_STACKSIZE";

   /** Timing Protection enable flag */
   private static final String ORTINAME_TIMING_PROTECTION = "vs_TIMING_PROTECTION";

   /** Execution Budget time budget */
   private static final String ORTINAME_EXECUTION_BUDGET = "vs_EXECUTION_BUDGET";

   /** The OS interrupt lock budget. */
   private static final String ORTINAME_OSINTER = "vs_OSINTERRUPTLOCKTIME";

   /** The ALL interrupt lock budget. */
   private static final String ORTINAME_ALLINTER = "vs_ALLINTERRUPTLOCKTIME";

   /** The locked resource. */
   private static final String ORTINAME_RESOURCE = "vs_RESOURCE";

   /** The resource lock budget. */
   private static final String ORTINAME_RESOURCETIME = "vs_RESOURCELOCKTIME";

   /** The count limit. */
   private static final String ORTINAME_COUNTLIMIT = "vs_COUNTLIMIT";

   /** The time frame. */
   private static final String ORTINAME_TIMEFRAME = "vs_TIMEFRAME";

   /** The max runtime measurement. */
   private static final String ORTINAME_MEASURE_MAX_RUNTIME = "vs_MEASURE_MAX_RUNTIME";

   /** Is the hardware floating point used */
   private static final String ORTINAME_USE_HW_FP = "vs_USE_HW_FP";

   /** The type of task */
   private static final String ORTINAME_TYPE = "vs_TYPE";

   /** The maximum number of activations */
   private static final String ORTINAME_MAXACTIVATIONS = "vs_MAXACTIVATIONS";

   /**
    * {@inheritDoc}
    */
   @Override
   public OrtiEntry getDeclaration(OsGenerator osGenerator)
   {
      // The keyword alone names the type; each instance later uses the keyword followed by a task
      // name.
      final OrtiEntry task = new OrtiEntry(ORTI_TASK);
      // Each string declares one attribute; the CTYPE attributes and the STATE enum are the ones
      // that appendTaskObjectDefinition fills with C expressions, while the STRING attributes get
      // fixed text.
      task.addToDefinition("STRING " + ORTINAME_ID + ", \"Task id\";",
                           "CTYPE " + ORTINAME_CURRENTACTIVATIONS + ", \"Current task activations\";",
                           "STRING " + ORTINAME_MAXACTIVATIONS + ", \"Maximum number of activations\";",
                           "STRING " + ORTINAME_STACK + ", \"Stack\";",
                           "STRING " + ORTINAME_STACKSIZE + ", \"Stacksize\";",
                           "STRING " + ORTINAME_SHAREDSTACK + ", \"Stack sharing\";",
                           "STRING " + ORTINAME_ASSIGNEDPRIO + ", \"Assigned priority\";",
                           "STRING " + ORTINAME_REALPRIO + ", \"Real priority\";",
                           "CTYPE " + ORTINAME_PRIORITY + ", \"Current priority\";",
                           "STRING " + ORTINAME_TYPE + ", \"Task type\";",
                           "STRING " + ORTINAME_USE_HW_FP + ", \"Use floating point\";",
                           "STRING " + ORTINAME_MEASURE_MAX_RUNTIME + ", \"Measure Max Runtime\";",
                           "STRING " + ORTINAME_TIMING_PROTECTION + ", \"Timing Protection\";",
                           "STRING " + ORTINAME_EXECUTION_BUDGET + ", \"Execution budget\";",
                           "STRING " + ORTINAME_OSINTER + ", \"Os interrupt lock budget\";",
                           "STRING " + ORTINAME_ALLINTER + ", \"All interrupt lock budget\";",
                           "STRING " + ORTINAME_RESOURCE + ", \"Time monitored resources\";",
                           "STRING " + ORTINAME_RESOURCETIME + ", \"Resource lock budget\";",
                           "STRING " + ORTINAME_COUNTLIMIT + " , \"Count Limit\";",
                           "STRING " + ORTINAME_TIMEFRAME + " , \"Time Limit\";",
                           "ENUM [\"NOT_SUPPORTED\"=0] " + ORTINAME_CONTEXT + ", \"Context\";");

      // STATE is declared only for the non-microkernel OS, matching appendTaskObjectDefinition,
      // which writes a state value only in that case.
      if (!osGenerator.isMicroKernel())
      {
         // Each number is the raw state value read from the target, mapped to the name beside it.
         task.addToDefinition("ENUM [\"SUSPENDED\"=0, \"QUARANTINED\"=1, \"NEW\"=2, "
                              + "\"READY_SYNC\"=3, \"READY_ASYNC\"=4, \"RUNNING\"=5, "
                              + "\"WAITING\"=6, \"INVALID\"=255] " + ORTINAME_STATE + ", \"Task state\";");
      }

      return task;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public IDataCollector generate(final AbstractInfoGenerator infoGenerator, final OsGenerator osGenerator)
   {
      // This container is returned even when an exception stops the loop, so it then holds only
      // the tasks added before the failure.
      final SectionDataContainer taskObjectDefinitions = new SectionDataContainer();

      // A NotInitializedException from any task skips all remaining tasks; it is passed to
      // osGenerator.catchException instead of being thrown, so generate itself never throws it.
      try
      {
         for (final Task osTask : osGenerator.getAllTasks())
         {
            // The instance name is the keyword plus the task name, e.g. a task named Init gives
            // "TASK Init".
            final OrtiEntry taskEntry = new OrtiEntry(ORTI_TASK + " " + osTask.getName());

            // Entries are added in the order getAllTasks yields tasks.
            appendTaskObjectDefinition(osGenerator, osTask, taskEntry);

            taskObjectDefinitions.add(taskEntry);
         }
      }
      catch (final NotInitializedException e)
      {
         /* Report exception. */
         osGenerator.catchException(e);
      }

      return taskObjectDefinitions;
   }

   /**
    * Appends task object definition to existing entry.
    * @throws NotInitializedException thrown if task element is not initialized
    */
   private void appendTaskObjectDefinition(final OsGenerator osGenerator,
      final Task osTask,
      final OrtiEntry taskEntry)
         throws NotInitializedException
   {
      // The id is the task's index in the generator's task list; the same number indexes
      // OS_taskTableBase and MK_taskCfg in the emitted expressions, so the tables must follow that
      // ordering.
      final int taskId = osGenerator.getAllTasks().getId(osTask);
      // The core assignment of the owning application selects the per-core stack used below for
      // stack name, size and sharing.
      final int taskCoreId = osTask.getOwningApplication().getCoreAssignment();

      taskEntry.addValue(ORTINAME_ID, Integer.toString(taskId));

      // Runtime attributes are written as C text, not values: e.g. task id 3 on the
      // non-microkernel OS gives "OS_taskTableBase[3].dynamic->nAct" for current activations.
      if (!osGenerator.isMicroKernel())
      {
         /* Task state is only reported for the non-microkernel OS */
         taskEntry.addValue(ORTINAME_STATE, "OS_taskTableBase[" + taskId + "].dynamic->state");
      }

      if (osGenerator.isMicroKernel())
      {
         taskEntry.addValue(ORTINAME_CURRENTACTIVATIONS, "MK_taskCfg[" + taskId + "].dynamic->activationCount");
      }
      else
      {
         taskEntry.addValue(ORTINAME_CURRENTACTIVATIONS, "OS_taskTableBase[" + taskId + "].dynamic->nAct");
      }

      // The maximum comes from configuration and is written as a fixed number.
      taskEntry.addValue(ORTINAME_MAXACTIVATIONS, Integer.toString(osTask.getActivation()));

      if (osGenerator.isMicroKernel())
      {
         final AbstractMkThreadStack mkTaskThreadStack = osGenerator.getMkStackOnCore(taskCoreId);

         // The alignment is passed in stack elements: a 16-byte alignment with 4-byte elements
         // gives 16 / 4 = 4, and integer division drops any remainder.
         final String stackBaseName = mkTaskThreadStack.getStackBase(osGenerator, osTask,
            osGenerator.getArchProperties().getStackAlignment() / osGenerator.getArchProperties().getStackElementSize());

         taskEntry.addValue(ORTINAME_STACK, stackBaseName);
      }
      else
      {
         // Without the microkernel the attribute names the variable of the task's slot in its
         // core's task stack.
         taskEntry.addValue(ORTINAME_STACK, osGenerator.getAllTasks().getStack(taskCoreId).getSlotVarName(osGenerator, osTask));
      }

      // The slot is taken from the per-core task stack for both kernel variants, so stack size and
      // sharing do not depend on isMicroKernel.
      final AbstractStack.StackSlot taskStackSlot = osGenerator.getAllTasks().getStack(taskCoreId).get(osTask);
      // A slot holding more than one element is reported as shared: two elements give "true", a
      // single one gives "false".
      if (taskStackSlot.size() > 1)
      {
         taskEntry.addValue(ORTINAME_SHAREDSTACK, Boolean.TRUE.toString());
      }
      else
      {
         taskEntry.addValue(ORTINAME_SHAREDSTACK, Boolean.FALSE.toString());
      }

      // The reported size is that of the whole slot, not a per-task share of it.
      taskEntry.addValue(ORTINAME_STACKSIZE, Long.toString(taskStackSlot.getSlotSize()));
      // Configured and calculated priorities are fixed numbers, while PRIORITY below is a runtime
      // expression for the current priority.
      taskEntry.addValue(ORTINAME_ASSIGNEDPRIO, Integer.toString(osTask.getConfPriority()));
      taskEntry.addValue(ORTINAME_REALPRIO, Integer.toString(osTask.getCalcPriority()));

      if (osGenerator.isMicroKernel())
      {
         taskEntry.addValue(ORTINAME_PRIORITY, "MK_taskCfg[" + taskId + "].thread->currentPriority");
      }
      else
      {
         taskEntry.addValue(ORTINAME_PRIORITY, "OS_taskTableBase[" + taskId + "].dynamic->prio");
      }

      taskEntry.addValue(ORTINAME_TYPE, osTask.getType().toString());
      taskEntry.addValue(ORTINAME_USE_HW_FP, Boolean.toString(osTask.isUsingHwFp()));
      taskEntry.addValue(ORTINAME_MEASURE_MAX_RUNTIME, Boolean.toString(osTask.isMeasureMaxRuntime()));

      // Without timing protection only the flag is written; budget, lock-time, time-frame and
      // count-limit attributes are then absent from the entry.
      if (osTask.hasTimingProtection())
      {
         taskEntry.addValue(ORTINAME_TIMING_PROTECTION, Boolean.TRUE.toString());

         taskEntry.addValue(ORTINAME_EXECUTION_BUDGET, Long.toString(osTask.getExecutionBudget()));

         taskEntry.addValue(ORTINAME_OSINTER, Long.toString(osTask.getOsInterruptLockBudget()));
         taskEntry.addValue(ORTINAME_ALLINTER, Long.toString(osTask.getAllInterruptLockBudget()));

         taskEntry.addValue(ORTINAME_TIMEFRAME, Long.toString(osTask.getTimeFrame()));
         taskEntry.addValue(ORTINAME_COUNTLIMIT, Long.toString(osTask.getCountLimit()));

         // Both resource attributes are written only when the task has at least one resource lock.
         if (osTask.getResourceLocks().size() > 0)
         {
            final ArrayList<String> resources = new ArrayList<String>();
            final ArrayList<Long> lockTimes = new ArrayList<Long>();

            // Names and budgets are appended in the same order, so position n in one list pairs
            // with position n in the other.
            for (final AbstractOsRunnableElement.ResourceLock resLock : osTask.getResourceLocks())
            {
               resources.add(resLock.getLockResource().getName());
               lockTimes.add(resLock.getLockBudget());
            }

            // ArrayList.toString yields bracketed comma-separated text, e.g. locks on ResA with
            // budget 100 and ResB with budget 200 give "[ResA, ResB]" and "[100, 200]".
            taskEntry.addValue(ORTINAME_RESOURCE, resources.toString());
            taskEntry.addValue(ORTINAME_RESOURCETIME, lockTimes.toString());
         }
      }
      else
      {
         taskEntry.addValue(ORTINAME_TIMING_PROTECTION, Boolean.FALSE.toString());
      }
   }
}
