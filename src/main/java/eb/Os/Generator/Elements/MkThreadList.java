package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.AbstractOsRunnableElementList;
import eb.Os.Generator.Base.AbstractStack;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;

import java.util.ArrayList;
import java.util.Iterator;

public class MkThreadList extends AbstractOsRunnableElementList<MkThread>
{
  //! stored reference to the task list (not a container of tasks, just a reference!)
  private TaskList      m_tasks  = null;

  //! stored reference to the interrupt list (not a container of interrupts, just a reference!)
  private InterruptList m_interrupts = null;

  //! default constructor
  public MkThreadList(MessageRouter messages, IArchProperties archProperties)
  {
    // Task and interrupt lists stay null here, so link() on such a list throws
    // NullPointerException when it iterates them.
    super(messages, archProperties);
  }

  /*! Constructor which also adds the references to the task and the interrupt lists.
   * (The tasks and interrupts are added during linking!)
   */
  public MkThreadList(MessageRouter messages, IArchProperties archProperties, TaskList tasks, InterruptList interrupts)
  {
    super(messages, archProperties);
    this.m_tasks = tasks;
    this.m_interrupts = interrupts;
  }

  @Override
  public boolean link(OsGenerator generator)
  {
    boolean ret = true;
    // generate dedicated Multikernel threads from tasks
    for (Task task : this.m_tasks)
    {
      // Each task gets its own thread, but add() may merge it into an existing one.
      this.add(new MkThread(m_messages, m_archProperties, task));
    }
    // generate dedicated Multikernel threads from interrupts
    for (Interrupt isr : this.m_interrupts)
    {
      switch(isr.getCategory())
      {
        case CAT1:
        case CAT2:
        case CAT2K:
        case KERNEL:    this.add(new MkThread(m_messages, m_archProperties, isr));
                        break;
        case CROSSCORE:
        // These categories get no thread. Any category not listed aborts linking.
        case MKINTERNAL: // don't add interrupts of type CROSSCORE or MKINTERNAL
                         break;
        default:
          throw new CtxtException("Unknown interrupt type: " + isr.getCategory());
      }
    }

    // Non-short-circuit '&' so super.link always runs.
    return ret & (super.link(generator));
  }

  @Override
  public boolean setup(OsGenerator generator)
  {
    // nothing to do here
    return super.setup(generator);
  }

  //! Helper function to create an initializer for a multikernel jobqueue
  private StructData addJobqueueInitializer(String threadData, int nAct, String jobsize)
  {
    // threadData
    // max. number of jobs
    // job size
    StructData jobQueueEntry = new StructData();
    // Emits MK_JOBQUEUECFG(thread, length, job size). Keep the field order, since it becomes the
    // argument order.
    jobQueueEntry.setBraceStrings("MK_JOBQUEUECFG(", ")");
    jobQueueEntry.add(threadData,           "Associated thread");
    // The U suffix makes the C literal unsigned.
    jobQueueEntry.add(Integer.toString(nAct) + "U","Buffer length");
    jobQueueEntry.add(jobsize,              "job size");

    return jobQueueEntry;
  }

  /*! Generate core local data for the multikernel:
   *   - number of task threads and ISR threads of the core
   *   - jobqueues of the task threads with more than one activation
   *     and of the auxiliary threads -> number, buffer length and init data
   * @param generator
   * @param coreId
   * @param mkThreads
   * @throws NotInitializedException
   */
  private void generateCoreLocal(OsGenerator generator, int coreId, OutputCollector mkThreads)
      throws NotInitializedException
  {

    // The configuration parameter MK_CFG_C<core ID>_NTASKTHREADS shall represent
    // the number of Multikernel Threads, based on Task, located on Core <core ID> and controlled
    // by the Multikernel.

    // The configuration parameter MK_CFG_C<core ID>_NISRTHREADS shall represent
    // the number of Multikernel Threads, based on ISR, located on Core <core ID> and controlled
    // by the Multikernel.
    int nIsrThreads = this.getThreadsByType(MkThread.MkThreadType.ISR).size();

    mkThreads.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId + "_NTASKTHREADS",
        Integer.toString(getThreadsByType(MkThread.MkThreadType.TASK).size())));

    mkThreads.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId + "_NISRTHREADS", Integer
        .toString(nIsrThreads)));

    // The configuration parameter MK_CFG_C<core ID>_NJOBQUEUES shall represent
    // the number of Jobqueues provided by the Multikernel on Core <core ID>.

    // collect job queue init data
    ArrayList<StructData> jobQueueData = new ArrayList<StructData>();
    int bufPos = 0;

    for (MkThread thread : this)
    {
      int nAct = 0;

      if (thread.getAssocRunElements().size() > 0)
      {
        // sum up the activations of all associated tasks
        for (AbstractOsRunnableElement runnable : thread.getAssocRunElements())
        {
          if (runnable instanceof Task)
          {
            nAct += ((Task) runnable).getActivation();
          }
          else if (runnable instanceof Interrupt)
          {
            continue; // ignore interrupts
          }
          else
          {
            // Only tasks and interrupts may be associated. Anything else aborts generation.
            throw new CtxtException("MkThreadList: unknown runnable class.");
          }
        }

        // The first activation needs no queue slot, so only extra activations are buffered. A
        // thread with one task of activation 3 gets nAct 2 and a queue of length 2. A total of 1,
        // or a thread holding only interrupts (-1), gets no jobqueue.
        --nAct;

        if (nAct > 0)
        {
          String threadData = null;

          if (thread.getType() == MkThread.MkThreadType.TASK)
          {
            // The index is the thread's position among this core's task-type threads, taken from
            // the generator's per-core list.
            threadData = "&MK_c" + coreId + "_taskThreads[" + generator.getMkThreadsOnCore(coreId).getThreadsByType(MkThread.MkThreadType.TASK).getId(thread) + "]";
            // bufPos counts buffer entries of all task jobqueues on this core. Each entry has size
            // "1U", so for queues of length 2 and 3 the result is "(5U + (10U * MK_QMJ_SIZE)+ (5U
            // * MK_TFJ_SIZE))".
            bufPos += nAct;
            jobQueueData.add(addJobqueueInitializer(threadData, nAct, "1U"));
          }
          else
          {
            // Only task threads may own a jobqueue. Any other thread type with summed task
            // activations above 1 aborts generation.
            throw new CtxtException("MkThreadList: unexpected thread type with jobqueue");
          }
        }
      }
    }

    StringBuilder jobqueBufLen = new StringBuilder(Integer.toString(bufPos));
    jobqueBufLen.append("U ");

    // Auxiliary thread 1
    jobQueueData.add(addJobqueueInitializer("&MK_c" + coreId + "_aux1Thread", 10, "MK_QMJ_SIZE"));
    // The 10 must match the buffer length passed for aux1 just above, or the shared buffer length
    // disagrees with the queue configs.
    jobqueBufLen.append("+ (10U * MK_QMJ_SIZE)");

    // Auxiliary thread 2
    jobQueueData.add(addJobqueueInitializer("&MK_c" + coreId + "_aux2Thread", 5, "MK_TFJ_SIZE"));
    // The 5 must match the buffer length passed for aux2 just above.
    jobqueBufLen.append("+ (5U * MK_TFJ_SIZE)");

    // The configuration parameter MK_CFG_C<core
    // ID>_JOBQUEUEBUFLEN shall represent the length of the buffer
    // shared between the Multikernel Threads and all Jobqueues of Core <core
    // ID>.

    Macro jqNum = new Macro("MK_CFG_C" + coreId + "_NJOBQUEUES",
        Integer.toString(jobQueueData.size()));
    mkThreads.add(generator.genMkConfigFile, jqNum);

    Macro jqBufLen = new Macro("MK_CFG_C" + coreId
        + "_JOBQUEUEBUFLEN", "(" + jobqueBufLen.toString() + ")");
    mkThreads.add(generator.genMkConfigFile, jqBufLen);

    // The configuration parameter MK_CFG_C<core
    // ID>_JOBQUEUECONFIG shall contain the initialization data for all
    // Jobqueues of Core <core ID>.

    if(jobQueueData.size() != 0)
    {
      Macro jqConfig = new Macro("MK_CFG_C" + coreId + "_JOBQUEUECONFIG");

      for (Iterator<StructData> jqIt = jobQueueData.iterator(); jqIt.hasNext();)
      {
          StructData jqElement = jqIt.next();
          // The flag is true only for the last entry, so that entry alone is formatted as final.
          jqConfig.addToDeclaration(jqElement.getFormattedStructData(!jqIt.hasNext()).toArray(new String[0]));
      }
      mkThreads.add(generator.genMkConfigFile, jqConfig);
    }
  }


  //---------------- methods overriding the super class -------------------------------------
  @Override
  public OutputCollector generate(OsGenerator generator) throws NotInitializedException
  {
    OutputCollector mkThreads = new OutputCollector();
    mkThreads.setCurrentSection("Threads");

    //----- initialize and configure core local data -------------
    for (int coreId : generator.getUsedCoreIds())
    {
      // generateCoreLocal runs on the core's sublist, so its iteration and counts only cover that
      // core's threads.
      MkThreadList local = this.getMkThreadsOnCore(coreId);

      local.generateCoreLocal(generator, coreId, mkThreads);
    }

    //---------- all set: now generate the source code for all multikernel threads ----

    mkThreads.add(super.generate(generator));

    // collect and generate the slots for all stacks as an array
    AbstractStack.generateNumSlots(generator, generator.getAllMkStacks(), mkThreads);

    return mkThreads;
  }

  /*! Overrides the add method, because only one specific thread of a core for each involved interrupt
   *  of this core is needed.
   */
  @Override
  public boolean add(MkThread o)
  {
    // Delegates so merging also applies here. It returns true even when the element was merged or
    // already present.
    this.add(this.size(), o);
    return true;
  }

  /*! Overrides the add method, because only one specific thread of a core for each involved interrupt
   *  of this core is needed.
   */
  @Override
  public void add(int index, MkThread element)
  {
    // check, if thread has already been added
    MkThread found = null;

    // A thread already in the list is silently ignored.
    if (!this.contains(element))
    {
      if (element.getAssocRunElements().size() > 0)
      {
        /* combine the runnable elements into an existing thread,
         * if that thread can take them
         */
        for (MkThread thread : this.m_osElements)
        {
          // The first existing thread with associated elements that can take them wins. The new
          // element itself is then discarded.
          if (thread.getAssocRunElements().size() > 0 && thread.canTakeAssocRunElements(element))
          {
            found = thread;
            break;
          }
        }
      }

      if (found == null)
      {
        super.add(index, element);
      }
      else
      {
        found.getAssocRunElements().addAll(element.getAssocRunElements());
        for(AbstractOsRunnableElement runnable : element.getAssocRunElements())
        {
          // Keep each runnable's back-reference pointing to the thread that now holds it.
          runnable.setAssocMkThread(found);
        }
      }
    }
  }

  @Override
  protected void compactPrios(OsGenerator generator) throws NotInitializedException
  {
    // Priorities are compacted per core, not across all cores.
    this.compactPriosPerCore(generator);
  }

  @Override
  public boolean isPriorityCompactingEnabled()
  {
    // default: no priority compacting requested for multikernel threads
    return false;
  }

  @Override
  public AbstractStack getStack(int coreId)
  {
    // The thread list owns no stack of its own.
    return null;
  }

  //-----------------------------------------------------------------------------------------
  //---------------- special methods for multikernel context only ---------------------------
  //-----------------------------------------------------------------------------------------
  public MkThreadList getMkThreadsOnCore(int core) throws NotInitializedException
  {
    return (MkThreadList) this.getElementsOnCore(core);
  }

  /*!
   * Returns a list of MkThread objects, all of one certain type.
   * @param type the wanted thread type.
   * @return list of MkThread objects.
   */
  public MkThreadList getThreadsByType(MkThread.MkThreadType type)
  {
    // The result is a new list built without task or interrupt lists, so it must not be linked.
    MkThreadList threads = new MkThreadList(m_messages, m_archProperties);

    for (MkThread thread : this.m_osElements)
    {
      if (thread.getType() == type)
      {
        threads.add(thread);
      }
    }

    return threads;
  }

  /*!
   * Returns a list of MkThread objects, all of one certain isr thread type.
   * @param type one of the multikernel isr types
   * @return list of MkThread objects.
   */
  public MkThreadList getThreadsByIsrType(MkThread.MkIsrThreadType type)
  {
    MkThreadList threads = new MkThreadList(m_messages, m_archProperties);

    for (MkThread thread : this.m_osElements)
    {
      if (thread.getIsrType() == type)
      {
        threads.add(thread);
      }
    }

    return threads;
  }

  /*!
   * Returns the multikernel thread with a given priority.
   * @param prio the priority of the wanted thread.
   * @return the multikernel thread with the given priority (or null, if not found).
   * @throws NotInitializedException
   */
  public MkThread getThreadByPriority(int prio) throws NotInitializedException
  {
    MkThread prioThread = null;
    for(MkThread thread : this.m_osElements)
    {
      if(thread.getCalcPriority() == prio)
      {
        // No break here: if several threads share the priority, the last one wins.
        prioThread = thread;
      }
    }

    return prioThread;
  }

  /*!
   * @return highest used priority in all multikernel threads.
   * @throws NotInitializedException
   */
  public int getHighestPriority() throws NotInitializedException
  {
    // Stays -1 when the list is empty.
    int value = -1;
    for(MkThread thread : this.m_osElements)
    {
      if(thread.getCalcPriority() > value)
      {
        value = thread.getCalcPriority();
      }
    }

    return value;
  }

  /*! Give me the thread, which holds this element (a task or an interrupt)
   * @param eElement the element in question.
   * @return the thread, which holds this element (or null if not found).
   */
  public MkThread get(AbstractOsRunnableElement eElement)
  {
    MkThread found = null;

    for (MkThread thread : this.m_osElements)
    {
      if (thread.getAssocRunElements().contains(eElement))
      {
        found = thread;
        // Returns the first thread holding the element.
        break;
      }
    }

    return found;
  }

}
