/*
 * Declares the ISR type and emits one entry per interrupt from osGenerator.getAllInterrupts(),
 * combining configuration values with kernel-specific data. The owning application's core
 * assignment selects the stack. On a microkernel build the core's thread stack supplies a stack
 * base name; otherwise the interrupt collection's per-core stack supplies a slot variable name,
 * and a status expression is added. getDeclaration and generate both test isMicroKernel, so STATUS
 * is declared exactly when values for it are produced.
 */
package eb.Os.Generator.Info.Orti.Elements;

import eb.Os.Generator.Base.AbstractOsRunnableElement;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.AbstractMkThreadStack;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

import java.util.ArrayList;

public class OrtiIsr extends AbstractOrtiElement {

  private static final String ORTI_ISR = "vs_ISR";
  private static final String ORTINAME_CATEGORY = "vs_CATEGORY";
  private static final String ORTINAME_MEASURE_MAX_RUNTIME = "vs_MEASURE_MAX_RUNTIME";
  private static final String ORTINAME_TIMING_PROTECTION = "vs_TIMING_PROTECTION";
  private static final String ORTINAME_EXECUTION_BUDGET = "vs_EXECUTION_BUDGET";
  private static final String ORTINAME_COUNTLIMIT = "vs_COUNTLIMIT";
  private static final String ORTINAME_TIMEFRAME = "vs_TIMEFRAME";
  private static final String ORTINAME_STATUS = "vs_STATUS";
  private static final String ORTINAME_STACKSIZE = "vs_STACKSIZE";
  private static final String ORTINAME_ENABLE_ON_STARTUP = "vs_ENABLE_ON_STARTUP";
  private static final String ORTINAME_OSINTER = "vs_OSINTERRUPTLOCKTIME";
  private static final String ORTINAME_ALLINTER = "vs_ALLINTERRUPTLOCKTIME";
  private static final String ORTINAME_RESOURCE = "vs_RESOURCE";
  private static final String ORTINAME_RESOURCETIME = "vs_RESOURCELOCKTIME";
  private static final String ORTINAME_REALPRIO = "vs_REALPRIORITY";
  private static final String ORTINAME_ASSIGNEDPRIO = "vs_ASSIGNEDPRIO";
  private static final String ORTINAME_STACK = "vs_STACK";

  @Override
  public OrtiEntry getDeclaration(OsGenerator osGenerator) {
    OrtiEntry isr = new OrtiEntry(ORTI_ISR);
    isr.addToDefinition("STRING " + ORTINAME_CATEGORY + ", \"Category\";", "STRING " + ORTINAME_ENABLE_ON_STARTUP + ", \"Enable on startup\";",
        "STRING " + ORTINAME_MEASURE_MAX_RUNTIME + ", \"Measure max runtime\";", "STRING " + ORTINAME_ASSIGNEDPRIO + ", \"Assigned priority\";",
        "STRING " + ORTINAME_REALPRIO + ", \"Real priority\";", "STRING " + ORTINAME_STACKSIZE + ", \"Stacksize\";",
        "STRING " + ORTINAME_TIMING_PROTECTION + ", \"Timing protection\";",
        "STRING " + ORTINAME_EXECUTION_BUDGET + ", \"Execution budget\";", "STRING " + ORTINAME_OSINTER + ", \"Os interrupt lock budget\";",
        "STRING " + ORTINAME_ALLINTER + ", \"All interrupt lock budget\";", "STRING " + ORTINAME_RESOURCE + ", \"Time monitored resources\";",
        "STRING " + ORTINAME_RESOURCETIME + ", \"Resource lock budget\";", "STRING " + ORTINAME_COUNTLIMIT + ", \"Count limit\";",
        "STRING " + ORTINAME_TIMEFRAME + ", \"Time limit\";", "STRING " + ORTINAME_STACK + ", \"Stack\";");
    // The enum labels match the bits kept by the 0x30 mask in generate: 0x10 is RATEX, 0x20 is
    // BLOCKED, and both together give 0x30.
    if (!osGenerator.isMicroKernel()) {
      isr.addToDefinition("ENUM [\"0\"=0, \"RATEX\"=0x10, \"BLOCKED\"=0x20, \"RATEX+BLOCKED\"=0x30] " + ORTINAME_STATUS + ", \"Status\";");
    }
    return isr;
  }

  @Override
  public IDataCollector generate(AbstractInfoGenerator infoGenerator, OsGenerator osGenerator) {
    SectionDataContainer isrObjectDefinitions = new SectionDataContainer();
    try {
      for (Interrupt osIsr : osGenerator.getAllInterrupts()) {
        OrtiEntry isrEntry = new OrtiEntry(ORTI_ISR + " " + osIsr.getName());
        // This id indexes OS_isrTableBase in the status expression, e.g. id 4 gives
        // OS_isrTableBase[4].dynamic->statusflags.
        int isrIndex = osGenerator.getAllInterrupts().getId(osIsr);
        // The core of the owning application decides which per-core stack the interrupt's stack
        // name is taken from, on both kernel variants.
        int isrCoreId = osIsr.getOwningApplication().getCoreAssignment();

        isrEntry.addValue(ORTINAME_CATEGORY, osIsr.getCategory().toString());
        isrEntry.addValue(ORTINAME_ENABLE_ON_STARTUP, Boolean.toString(osIsr.isEnableOnStartup()));
        isrEntry.addValue(ORTINAME_MEASURE_MAX_RUNTIME, Boolean.toString(osIsr.isMeasureMaxRuntime()));
        isrEntry.addValue(ORTINAME_STACKSIZE, Long.toString(osIsr.getStackSize()));

        if (osGenerator.isMicroKernel()) {
          AbstractMkThreadStack mkTaskThreadStack = osGenerator.getMkStackOnCore(isrCoreId);
          // The third argument is the stack alignment divided by the element size, that is, the
          // alignment counted in stack elements; e.g. an alignment of 8 with elements of size 4
          // gives 2.
          String stackBaseName = mkTaskThreadStack.getStackBase(osGenerator, osIsr,
              osGenerator.getArchProperties().getStackAlignment() / osGenerator.getArchProperties().getStackElementSize());
          isrEntry.addValue(ORTINAME_STACK, stackBaseName);
        } else {
          // Masking with 0x30 keeps only the two flag bits named in the declared enum, so the
          // value stays within the enum's four labels.
          isrEntry.addValue(ORTINAME_STATUS, "(OS_isrTableBase[" + isrIndex + "].dynamic->statusflags & 0x30)");
          isrEntry.addValue(ORTINAME_STACK, osGenerator.getAllInterrupts().getStack(isrCoreId).getSlotVarName(osGenerator, osIsr));
        }

        // The configured priority and the calculated priority are written as separate attributes.
        isrEntry.addValue(ORTINAME_ASSIGNEDPRIO, Integer.toString(osIsr.getConfPriority()));
        isrEntry.addValue(ORTINAME_REALPRIO, Integer.toString(osIsr.getCalcPriority()));
        // With timing protection, the budgets, time frame and count limit are written as decimal
        // text.
        if (osIsr.hasTimingProtection()) {
          isrEntry.addValue(ORTINAME_TIMING_PROTECTION, Boolean.TRUE.toString());
          isrEntry.addValue(ORTINAME_EXECUTION_BUDGET, Long.toString(osIsr.getExecutionBudget()));
          isrEntry.addValue(ORTINAME_OSINTER, Long.toString(osIsr.getOsInterruptLockBudget()));
          isrEntry.addValue(ORTINAME_ALLINTER, Long.toString(osIsr.getAllInterruptLockBudget()));
          isrEntry.addValue(ORTINAME_TIMEFRAME, Long.toString(osIsr.getTimeFrame()));
          isrEntry.addValue(ORTINAME_COUNTLIMIT, Long.toString(osIsr.getCountLimit()));
          // resource locks
          if (osIsr.getResourceLocks().size() > 0) {
            // Names and budgets are filled in the same loop, so position i in each list belongs to
            // the same lock. ArrayList.toString renders them like [ResA, ResB] and [100, 200].
            ArrayList<String> resources = new ArrayList<String>();
            ArrayList<Long> lockTimes = new ArrayList<Long>();
            for (AbstractOsRunnableElement.ResourceLock resLock : osIsr.getResourceLocks()) {
              resources.add(resLock.getLockResource().getName());
              lockTimes.add(Long.valueOf(resLock.getLockBudget()));
            }
            isrEntry.addValue(ORTINAME_RESOURCE, resources.toString());
            isrEntry.addValue(ORTINAME_RESOURCETIME, lockTimes.toString());
          }
        } else {
          // Without timing protection only the false flag is written; the budget, frame, count and
          // resource attributes stay unset.
          isrEntry.addValue(ORTINAME_TIMING_PROTECTION, Boolean.FALSE.toString());
        }
        isrObjectDefinitions.add(isrEntry);
      }

    } catch (NotInitializedException e) {
      // A NotInitializedException ends the loop; it is passed to the generator, and the entries
      // built so far are still returned.
      osGenerator.catchException(e);
    }
    return isrObjectDefinitions;
  }

}
