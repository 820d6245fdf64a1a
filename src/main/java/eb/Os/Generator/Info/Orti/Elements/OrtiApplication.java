/*
 * Builds the application type declaration and one entry per application, summarising its object
 * counts, configured hooks and core assignment. generate iterates osGenerator.getApplications()
 * and adds each entry to a SectionDataContainer. All values are fixed text computed at generation
 * time, with no C expressions. A NotInitializedException from any getter is handed to
 * osGenerator.catchException and stops the loop, so the returned container holds only the
 * applications processed before the failure.
 */
package eb.Os.Generator.Info.Orti.Elements;

import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

public class OrtiApplication extends AbstractOrtiElement {

  private static final String ORTI_APPLICATION = "vs_APPLICATION";
  private static final String ORTINAME_NUMBER_TASKS = "vs_NUMBER_TASKS";
  private static final String ORTINAME_NUMBER_RESOURCES = "vs_NUMBER_RESOURCES";
  private static final String ORTINAME_NUMBER_ISRS = "vs_NUMBER_ISRS";
  private static final String ORTINAME_NUMBER_ALARMS = "vs_NUMBER_ALARMS";
  private static final String ORTINAME_NUMBER_SCHEDULETABLES = "vs_NUMBER_SCHEDULETABLES";
  private static final String ORTINAME_NUMBER_COUNTER = "vs_NUMBER_COUNTER";
  private static final String ORTINAME_HAS_STARTUPHOOK = "vs_HAS_STARTUPHOOK";
  private static final String ORTINAME_HAS_ERRORHOOK = "vs_HAS_ERRORHOOK";
  private static final String ORTINAME_HAS_SHUTDOWNHOOK = "vs_HAS_SHUTDOWNHOOK";
  private static final String ORTINAME_ASSIGNEDCORE = "vs_COREASSIGNMENT";

  @Override
  public OrtiEntry getDeclaration(OsGenerator osGenerator) {
    OrtiEntry application = new OrtiEntry(ORTI_APPLICATION);
    // Every attribute is declared as STRING, so counts, flags and the core number are all emitted
    // as text.
    application.addToDefinition("STRING " + ORTINAME_NUMBER_TASKS + ", \"Number of tasks\";",
        "STRING " + ORTINAME_NUMBER_RESOURCES + ", \"Number of resources\";", "STRING " + ORTINAME_NUMBER_ISRS + ", \"Number of ISRs\";",
        "STRING " + ORTINAME_NUMBER_ALARMS + ", \"Number of alarms\";",
        "STRING " + ORTINAME_NUMBER_SCHEDULETABLES + ", \"Number of schedule tables\";",
        "STRING " + ORTINAME_NUMBER_COUNTER + ", \"Number of counters\";",
        "STRING " + ORTINAME_HAS_STARTUPHOOK + ", \"StartUpHook\";", "STRING " + ORTINAME_HAS_ERRORHOOK + ", \"ErrorHook\";",
        "STRING " + ORTINAME_HAS_SHUTDOWNHOOK + ", \"Shutdown Hook\";", "STRING " + ORTINAME_ASSIGNEDCORE + ", \"Core assignment\";");
    return application;
  }

  @Override
  public IDataCollector generate(AbstractInfoGenerator infoGenerator, OsGenerator osGenerator) {
    SectionDataContainer application = new SectionDataContainer();
    // The try spans the whole loop rather than one application, so an uninitialised application
    // also ends output for all later ones.
    try {
      for (Application osApp : osGenerator.getApplications()) {

        OrtiEntry appEntry = new OrtiEntry(ORTI_APPLICATION + " " + osApp.getName());

        // Each count is the size of one of the application's own collections, e.g. an application
        // with three tasks gives vs_NUMBER_TASKS the value "3".
        appEntry.addValue(ORTINAME_NUMBER_TASKS, Integer.toString(osApp.getTasks().size()));
        appEntry.addValue(ORTINAME_NUMBER_RESOURCES, Integer.toString(osApp.getResources().size()));
        appEntry.addValue(ORTINAME_NUMBER_ISRS, Integer.toString(osApp.getInterrupts().size()));
        appEntry.addValue(ORTINAME_NUMBER_ALARMS, Integer.toString(osApp.getAlarms().size()));
        appEntry.addValue(ORTINAME_NUMBER_SCHEDULETABLES, Integer.toString(osApp.getScheduleTables().size()));
        appEntry.addValue(ORTINAME_NUMBER_COUNTER, Integer.toString(osApp.getCounters().size()));

        // Hook flags become the text true or false through Boolean.toString.
        appEntry.addValue(ORTINAME_HAS_STARTUPHOOK, Boolean.toString(osApp.hasStartupHook()));
        appEntry.addValue(ORTINAME_HAS_SHUTDOWNHOOK, Boolean.toString(osApp.hasShutdownHook()));
        appEntry.addValue(ORTINAME_HAS_ERRORHOOK, Boolean.toString(osApp.hasErrorHook()));

        // This core number is the same value OrtiIsr reads through an interrupt's owning
        // application to choose its stack.
        appEntry.addValue(ORTINAME_ASSIGNEDCORE, Integer.toString(osApp.getCoreAssignment()));

        application.add(appEntry);
      }
    } catch (NotInitializedException e) {
      // The error is reported through the generator rather than thrown, and the partly filled
      // container is still returned.
      osGenerator.catchException(e);
    }

    return application;
  }

}
