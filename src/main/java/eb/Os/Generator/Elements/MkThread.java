package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;

import java.util.ArrayList;

/**
 * This class creates a thread for an Task or ISR.
 *
 */
public class MkThread extends AbstractOsRunnableElement {

    /**
     * The section name used for the OutputCollector.
     */
    public static final String SECTION_NAME = "Threads";


    /** The thread types */
    public static enum MkThreadType { TASK, ISR, HOOK };

    /** Distinguish ISR thread types */
    public static enum MkIsrThreadType { NONE, CAT1, CAT2 };

    /**
     * The minimum thread priority (this is a minimum!).
     * MK numbers the priority bottom-up.
     * Therefore this is the lowest priority, even if ascending priority is used.
     * This minimum is for the idle thread only.
     */
    public static final int THREAD_MIN_PRIO = 0;

    /**
     * The priority number of the idle thread.
     */
    public static final int THREAD_IDLE_PRIO = 0;

    /** Minimum Priority of Task Threads */
    public static final int THREAD_TASK_MIN_PRIO = THREAD_IDLE_PRIO + 1;

    /** Maximum Priority of Task Threads */
    public static final int THREAD_TASK_MAX_PRIO = THREAD_TASK_MIN_PRIO + 1020;  // 1021

    /** Trusted Function Priority */
    public static final int THREAD_TF_PRIO = 1024;

    /** Quantum Monitoring-/OS-Scheduler Priority */
    public static final int THREAD_QMOS_PRIO = 1024;

    /** Minimum ISR priority, including ISR hooks */
    public static final int THREAD_ISR_MIN_PRIO = THREAD_TASK_MAX_PRIO + 4;   // = 1025

    /** Maximum ISR priority */
    public static final int THREAD_ISR_MAX_PRIO = THREAD_ISR_MIN_PRIO + 1020; // = 2045

    /** Minimum Priority of global Hook Functions */
    public static final int THREAD_HOOK_MIN_PRIO = THREAD_ISR_MAX_PRIO + 3;   // = 2048

    /** Shutdown Hook Priority */
    public static final int THREAD_HOOK_SHUTDOWN_PRIO = 2100;

    /** Error Hook Priority */
    public static final int THREAD_HOOK_ERROR_PRIO = 2200;

    /** Protection Hook Priority */
    public static final int THREAD_HOOK_PROTECTION_PRIO = 2300;

    /**
     * The maximum thread priority for user and kernel threads.
     */
    public static final int THREAD_MAX_PRIO = 0xffff;

    /** Prefix for the symbol names, available through getThreadPrefix() */
    private static final String THREAD_PREFIX = "OS_THREAD_";




    /**
     * One thread may serve several runnables (see canTakeAssocRunElements). Element 0 is the
     * reference for priority, owner and class checks.
     */
    private ArrayList<AbstractOsRunnableElement> m_assocRunElements = new ArrayList<>();

    /**
     * Type of the thread; set by constructor
     */
    private MkThreadType m_type = null;

    /**
     * Set by constructor for ISR threads
     */
    private MkIsrThreadType m_isrType = null;

    /**
     * Returns a string which represents this object.
     *
     * @return name string
     */
    @Override
    public String getGenId() throws NotInitializedException {
        StringBuilder b = new StringBuilder();
        b.append(super.getGenId());
        return b.toString();
    }


    /**
     * Constructor for an MK thread object.
     *
     * @param messages message receiver for storing errors/warnings
     * @param archProperties Architecture properties object
     * @param element The AbstractOsRunnableObject to generate a thread for (Task, ISR/Interrupt)
     * @throws CtxtException - unknown element type or MKINTERNAL ISR
     */
    public MkThread(MessageRouter messages, IArchProperties archProperties, AbstractOsRunnableElement element) throws CtxtException {
        // Name, configured priority and stack size come from the first element. The calculated
        // priority is set later in setup.
        super(messages, archProperties, element.getName(), null, element.getConfPriority(), element.getConfStackSize());

        m_assocRunElements.add(element);
        // Back link from the element to its thread.
        element.setAssocMkThread(this);

        if (element instanceof Task) {
            m_type = MkThreadType.TASK;
            m_isrType = MkIsrThreadType.NONE;
        } else if (element instanceof Interrupt) {
            m_type = MkThreadType.ISR;
            switch (((Interrupt)element).getCategory()) {
            case MKINTERNAL:
                m_isrType = MkIsrThreadType.NONE;
                throw new CtxtException("MkThread() called for MKINTERNAL ISR (which has no thread!)");
            case CAT1:
                m_isrType = MkIsrThreadType.CAT1;
                break;
            // Every category other than MKINTERNAL and CAT1 is treated as CAT2.
            default:
                m_isrType = MkIsrThreadType.CAT2;
                break;
            }

        } else {
            throw new CtxtException("MkThread: unknown runnable element class type given to constructor.");
        }
    }

    /**
     * Links the thread.
     *
     * @param generator the given OSEK generator
     * @return successful true/false
     */
    @Override
    public boolean link(OsGenerator generator) {
        return super.link(generator);
    }

    @Override
    public boolean setup(OsGenerator generator) {
        boolean retVal = super.setup(generator);
        int prio = 0;
        // With no associated elements, prio stays 0 and the thread gets the lowest priority of its
        // band.
        if (getAssocRunElements().size() > 0) {
            if (getAssocRunElements().size() > 1) {
                int assocPrio = getAssocRunElements().get(0).getCalcPriority();
                for (AbstractOsRunnableElement element : getAssocRunElements()) {
                    if (element.getCalcPriority() != assocPrio) {
                        // All associated elements must share one calculated priority, or setup
                        // aborts.
                        throw new CtxtException("MkThread: priorities of associated runnable elements do not match.");
                    }
                }
            }
            if (getAssocRunElements().get(0).isPriorityAscending() == false) {
                // A descending scale is turned into an ascending one. Example: minimum 10 and
                // calculated 7 give prio 3.
                prio = getAssocRunElements().get(0).getMinPriority() - getAssocRunElements().get(0).getCalcPriority();
            } else {
                prio = getAssocRunElements().get(0).getCalcPriority();
            }
        }
        // The runnable priority is shifted into its type's band. Example: an ISR with prio 3 gets
        // 1025 + 3 = 1028, a task with prio 3 gets 4.
        switch (getType()) {
        case TASK:
            setCalcPriority(prio + MkThread.THREAD_TASK_MIN_PRIO);
            break;
        case ISR:
            setCalcPriority(prio + MkThread.THREAD_ISR_MIN_PRIO);
            break;
        case HOOK:
            setCalcPriority(prio + MkThread.THREAD_HOOK_MIN_PRIO);
            break;
        }
        return retVal;
    }

    @Override
    public OutputCollector generate(OsGenerator generator) {
        OutputCollector thread = new OutputCollector();
        thread.setCurrentSection(SECTION_NAME);

        return thread;
    }

    @Override
    public StructData getConfigStruct(OsGenerator generator) {
        return null;
    }


    /**
     * Resolves the owning application using the ownership of the runnables (there
     * should only be one association) and then its system application.
     * <br>If there are no runnables then a NotInitializedException is thrown
     *
     * @param generator the generator providing the system applications
     * @return the system application of the core the runnable is assigned to
     * @throws NotInitializedException if there are no associated runnables
     */
    @Override
    protected Application resolveOwningApplication(OsGenerator generator) throws NotInitializedException {
        Application app = null;
        if (getAssocRunElements().size() == 0) {
            throw new NotInitializedException();
        }
        AbstractOsRunnableElement assoc = getAssocRunElements().get(0);
        // The first element's owner only decides the core. The thread itself belongs to that
        // core's system application.
        app = assoc.getOwningApplication();
        // use the system application of the runnable's core
        app = generator.getSystemApp(app.getCoreAssignment());
        return app;
    }

    @Override
    public String getElementTypeName() {
        return "MkThread";
    }

    public static String getThreadPrefix() {
        return THREAD_PREFIX;
    }

    public MkThreadType getType() {
        return m_type;
    }

    public MkIsrThreadType getIsrType() {
        return m_isrType;
    }

    public ArrayList<AbstractOsRunnableElement> getAssocRunElements() {
        return m_assocRunElements;
    }

    @Override
    public long getStackSize() throws NotInitializedException {
        // we take the largest stack size of all associated runnable elements, don't add these together...
        long size = 0;
        // The stack is shared, so the largest configured size is taken, for example 512 and 256
        // give 512. With no elements, TASK and ISR threads return 0 and other types throw.
        if (getAssocRunElements().size() > 0) {
            for (AbstractOsRunnableElement element : getAssocRunElements()) {
                if (element.getConfStackSize() > size) {
                    size = element.getConfStackSize();
                }
            }
        } else if (!((getType() == MkThreadType.ISR) || (getType() == MkThreadType.TASK))) {
            throw new CtxtException("MkThread: thread types other than TASK or ISR are not yet supported for stack calculation.");
        }
        return size;
    }

    @Override
    public int getMaxPriority() {
        return THREAD_MAX_PRIO;
    }

    @Override
    public int getMinPriority() {
        return THREAD_MIN_PRIO;
    }

    @Override
    public boolean isPriorityAscending() {
        return true; // All threads use ascending priority consistently
    }

    @Override
    public boolean isPreemptedby(AbstractOsRunnableElement element, OsGenerator generator) throws NotInitializedException {
        // only threads can be compared; a thread with a higher priority preempts this one
        if (!(element instanceof MkThread)) {
            throw new CtxtException("isPreemptedby: only MkThread objects can be compared.");
        }
        // The comparison is strict, so a thread of equal priority does not preempt. This relies on
        // threads using an ascending scale.
        return (element.getCalcPriority() > this.getCalcPriority());
    }

    @Override
    public int getStackOverhead() throws NotInitializedException {
        /* Generally there is no stack needed for the MK threads in the user areas (application stacks) */
        return 0;
    }

    /**
     * Returns the thread cost, which is 0 for the MicroKernel.
     *
     * @return the thread cost, which is 0 for the MicroKernel
     */
    @Override
    public final long getKernelStackOverhead(OsGenerator generator) {
        /* Generally there is no stack needed for the MK threads in the user areas (application stacks). */
        return 0;
    }

    /**
     * Returns the information that this element has a thread at all. It can be used by other handlers
     * to handle those tasks and ISRs specially that do not have threads (MKINTERNAL).
     * An MkThread always is a thread.
     *
     * @return The information that this element has a thread at all.
     */
    @Override
    public final boolean hasThread() {
        return true;
    }

    /**
     * Checks whether the other thread can be part of this thread, that means
     * whether all the prerequisites are matching.
     *
     * @param otherThread The other thread to be part of this thread if allowed
     * @return whether the other thread can be part of this thread
     */
    public boolean canTakeAssocRunElements(MkThread otherThread) {
        // Both threads need at least one associated element, otherwise get(0) throws.
        AbstractOsRunnableElement mine = this.getAssocRunElements().get(0);
        AbstractOsRunnableElement other = otherThread.getAssocRunElements().get(0);
        try {
            // same class, same configured priority and same core
            return mine.getClass().isInstance(other)
                && mine.getConfPriority() == other.getConfPriority()
                && mine.getOwningApplication().getCoreAssignment() == other.getOwningApplication().getCoreAssignment();
        } catch (NotInitializedException ex) {
            // CtxtException is unchecked, so the method signature stays free of checked
            // exceptions.
            throw new CtxtException("unexpected uninitialized owning application");
        }
    }

}
