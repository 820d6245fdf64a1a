/*
 * Declares the event type and emits one entry per event from osGenerator.getEvents(), carrying the
 * event's mask and its id in that collection, both as decimal text.
 */
package eb.Os.Generator.Info.Orti.Elements;

import eb.Os.Generator.Elements.Event;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

public class OrtiEvent extends AbstractOrtiElement {

  private static final String ORTI_EVENT = "vs_EVENT";
  private static final String ORTINAME_MASK = "vs_MASK";
  private static final String ORTINAME_ID = "vs_ID";

  @Override
  public OrtiEntry getDeclaration(OsGenerator osGenerator) {
    OrtiEntry event = new OrtiEntry(ORTI_EVENT);
    event.addToDefinition("STRING " + ORTINAME_ID + ", \"Event id\";", "STRING " + ORTINAME_MASK + " , \"Event mask\";");
    return event;
  }

  @Override
  public IDataCollector generate(AbstractInfoGenerator infoGenerator, OsGenerator osGenerator) {
    SectionDataContainer event = new SectionDataContainer();
    for (Event osEvent : osGenerator.getEvents()) {
      OrtiEntry eventEntry = new OrtiEntry(ORTI_EVENT + " " + osEvent.getName());
      // The id comes from the event collection and is reported on its own, independent of the
      // mask.
      int evIndex = osGenerator.getEvents().getId(osEvent);
      // The mask is printed in decimal, so a mask of 0x10 appears as 16.
      eventEntry.addValue(ORTINAME_MASK, Long.toString(osEvent.getMask()));
      eventEntry.addValue(ORTINAME_ID, Integer.toString(evIndex));
      event.add(eventEntry);
    }
    return event;
  }

}
