/*
 * Places tasks or ISRs that own a thread into stack slots. With NONE each such element gets its
 * own slot. With SHARED they are sorted by stack size and packed greedily into slots whose members
 * can all share a stack. Elements without a thread get no slot in either mode.
 */
package eb.Os.Generator.Elements;

import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.AbstractOsRunnableElementList;
import eb.Os.Generator.Base.AbstractStack;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A stack for tasks.
 *
 */
public abstract class AbstractTaskStack extends AbstractStack {
    private static final long serialVersionUID = 4539387155798840547L;
    private static final String STACK_NAME = "taskStack";

    /**
     * Constructor.
     * 
     * @param       archProperties reference to an implementation of the IArchProperties interface 
     *                             that provides the architecture-dependent properties
     */
    public AbstractTaskStack(IArchProperties archProperties) {
        super(archProperties);
    }

    @Override
    public OutputCollector generate(OsGenerator generator)
            throws NotInitializedException {
        return super.generate(generator);
    }

    /**
     * Returns false for an unknown optimization or when a stack size query fails, in which case
     * the exception is passed to the generator.
     */
    @Override
    public boolean add(AbstractOsRunnableElementList<? extends AbstractOsRunnableElement> elementList, StackOptimization opti, String slotName, OsGenerator generator) {
        boolean retVal = true;
        
        switch (opti) {
          case NONE:
              try {
                // just add each task to a new (own) slot. 
                for (AbstractOsRunnableElement task : elementList) {
                    if (task.hasThread()) {
                        // Each slot is sized to its single task, and every slot created by this
                        // call carries the same slotName.
                        StackSlot slot = new StackSlot(queryStackSize(task), slotName, generator.getMessageRouter());
                        slot.add(task);
                        add(slot);
                    }
                }
              } catch (NotInitializedException e) {
                generator.catchException(e);
                retVal = false;
              }
              break;
          case SHARED:
              try {
                
                ArrayList<AbstractOsRunnableElement> tasksOrIsrsByStack = new ArrayList<AbstractOsRunnableElement>();
                for (AbstractOsRunnableElement e : elementList) {
                    if (e.hasThread()) tasksOrIsrsByStack.add(e);
                }
                // Sorts in descending order of stack size so that the first remaining element
                // always has the largest size.
                Collections.sort(tasksOrIsrsByStack, new Comparator<AbstractOsRunnableElement>() {
                  @Override
                  public int compare(AbstractOsRunnableElement task1, AbstractOsRunnableElement task2) {
                      int result = 0;
                      try {
                          // The subtraction is reversed to get descending order: sizes 200 and 500
                          // give compare(200, 500) = 1, so the 500 element sorts first. A failed
                          // query is reported and the pair is treated as equal.
                          long diff = queryStackSize(task2) - queryStackSize(task1);
                          if (diff != 0) result = (diff > 0) ? 1 : -1;
                      } catch (NotInitializedException e) {
                          generator.catchException(e);
                      }
                      return result;
                  }
                });
                
                while (tasksOrIsrsByStack.size() > 0) { // while all tasks are not put into slots
                    // The slot takes the size of the largest remaining element, so every later
                    // element fits by size and only the sharing check decides.
                    StackSlot slot = new StackSlot(queryStackSize(tasksOrIsrsByStack.get(0)), slotName, generator.getMessageRouter());
                    slot.add(tasksOrIsrsByStack.remove(0)); // add the largest task to an empty slot.
                    
                    // iterate all available tasks and check if the slot can share with each task
                    ArrayList<AbstractOsRunnableElement> removeList = new ArrayList<AbstractOsRunnableElement>();
                    // An element joins only if it can share with all current members, including
                    // ones added earlier in this pass. With A 500, B 300 and C 200, where B and C
                    // cannot share, the slots become {A, B} of 500 and {C} of 200.
                    for (AbstractOsRunnableElement newTaskOrIsr: tasksOrIsrsByStack) {
                        boolean addAllowed = true;
                        for (AbstractOsRunnableElement shareTaskOrIsr: slot) {
                            // Only the direction member-to-candidate is asked, not
                            // candidate-to-member.
                            if (!shareTaskOrIsr.canShareStackWith(newTaskOrIsr, generator)) {
                                addAllowed = false;
                            }
                        }
                        if (addAllowed) {
                            slot.add(newTaskOrIsr);
                            removeList.add(newTaskOrIsr);
                        }
                    }
                    // Removal is deferred because removing from the list while iterating it would
                    // throw ConcurrentModificationException.
                    tasksOrIsrsByStack.removeAll(removeList);
                    add(slot);
                }
              } catch (NotInitializedException e) {
                  // Slots added before the failure stay in the stack.
                  generator.catchException(e);
                  retVal = false;
              }
              break;
          default:
              retVal = false;
              break;
        }
        
        return retVal;
    }

    @Override
    public String getName() {
        return STACK_NAME;
    }

}
