/*
 * Declares the counter type and emits one entry per counter from osGenerator.getCounters().
 * Configured limits are written as fixed decimal numbers. The current value is a C expression into
 * OS_counterTableBase at the counter's id and is declared CTYPE, unlike the STRING limits.
 */
package eb.Os.Generator.Info.Orti.Elements;

import eb.Os.Generator.Elements.Counter;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

public class OrtiCounter extends AbstractOrtiElement {

  private static final String ORTI_COUNTER = "vs_COUNTER";
  private static final String ORTINAME_MAXALLOWEDVALUE = "vs_MAXALLOWEDVALUE";
  private static final String ORTINAME_TICKSPERBASE = "vs_TICKSPERBASE";
  private static final String ORTINAME_MINCYCLE = "vs_MINCYCLE";
  private static final String ORTINAME_VALUE = "vs_VALUE";

  @Override
  public OrtiEntry getDeclaration(OsGenerator osGenerator) {
    OrtiEntry counter = new OrtiEntry(ORTI_COUNTER);
    counter.addToDefinition("STRING " + ORTINAME_MAXALLOWEDVALUE + ", \"Max allowed value\";",
        "STRING " + ORTINAME_TICKSPERBASE + ", \"Ticks per base\";", "STRING " + ORTINAME_MINCYCLE + ", \"Min cycle\";",
        "CTYPE " + ORTINAME_VALUE + ", \"Current value\";");
    return counter;
  }

  @Override
  public IDataCollector generate(AbstractInfoGenerator infoGenerator, OsGenerator osGenerator) {
    SectionDataContainer counter = new SectionDataContainer();
    for (Counter osCounter : osGenerator.getCounters()) {
      OrtiEntry counterEntry = new OrtiEntry(ORTI_COUNTER + " " + osCounter.getName());
      // The id selects the counter's slot in the value expression, e.g. id 2 gives
      // OS_counterTableBase[2].dynamic->current.
      int counterIndex = osGenerator.getCounters().getId(osCounter);

      // Ticks per base, minimum cycle and maximum allowed value are taken as long values from the
      // counter configuration and written as decimal text.
      counterEntry.addValue(ORTINAME_TICKSPERBASE, Long.toString(osCounter.getTicksPerBase()));
      counterEntry.addValue(ORTINAME_MINCYCLE, Long.toString(osCounter.getMinCycle()));
      counterEntry.addValue(ORTINAME_VALUE, "OS_counterTableBase[" + counterIndex + "].dynamic->current");
      counterEntry.addValue(ORTINAME_MAXALLOWEDVALUE, Long.toString(osCounter.getMaxAllowedValue()));
      counter.add(counterEntry);
    }
    return counter;
  }

}
