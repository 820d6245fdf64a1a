package eb.Os.Generator.Info.Orti;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;

import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.Info.Base.IInfoElementGenerator;
import eb.Os.Generator.Info.Orti.Elements.AbstractOrtiElement;
import eb.Os.Generator.Info.Orti.Elements.OrtiAlarm;
import eb.Os.Generator.Info.Orti.Elements.OrtiApplication;
import eb.Os.Generator.Info.Orti.Elements.OrtiCounter;
import eb.Os.Generator.Info.Orti.Elements.OrtiEvent;
import eb.Os.Generator.Info.Orti.Elements.OrtiIsr;
import eb.Os.Generator.Info.Orti.Elements.OrtiOs;
import eb.Os.Generator.Info.Orti.Elements.OrtiResource;
import eb.Os.Generator.Info.Orti.Elements.OrtiScheduleTable;
import eb.Os.Generator.Info.Orti.Elements.OrtiStack;
import eb.Os.Generator.Info.Orti.Elements.OrtiTask;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.Generator.Output.OutputFiles;

/**
 * OrtiGenerator.
 *
 */
public class OrtiGenerator
    extends AbstractInfoGenerator {
    /**
     * The ORTI file is "os.orti" inside the "orti" directory, joined with the platform's file
     * separator.
     */
    private static final long serialVersionUID = 7092671979010271016L;

    /** ORTI_FILE. */
    private final static OutputFiles ORTI_FILE = new OutputFiles("orti"
        + System.getProperty("file.separator") + "os.orti");

    /**
     * OrtiGenerator.
     * @param cgc  CodeGeneratorContext
     */
    public OrtiGenerator(final CodeGeneratorContext cgc) {
        super(cgc);

        // The order added here is the order of both the declaration part and the implementation
        // part in the file.
        this.add(new OrtiOs());
        this.add(new OrtiAlarm());
        this.add(new OrtiApplication());
        this.add(new OrtiCounter());
        this.add(new OrtiEvent());
        this.add(new OrtiIsr());
        this.add(new OrtiResource());
        this.add(new OrtiScheduleTable());
        this.add(new OrtiStack());
        this.add(new OrtiTask());
    }

    /**
     * @see eb.Os.Generator.Info.Base.AbstractInfoGenerator.getFiles
     * @return the ORTI output file
     */
    @Override
    public OutputFiles getFiles() {
        return ORTI_FILE;
    }

    /**
     * OrtiGenerator->generate.
     * @param gen the OsGenerator
     */
    @Override
    public void generate(final OsGenerator gen) {

        // create output collector
        OutputCollector output = new OutputCollector();
        output.setCurrentFilePairData(getFiles());
        output.getCurrentFilePairData().setCommentStyle(Helpers.CommentStyle.CPP);

        // add standard header
        IDataCollector ortiFileHeader
            = new SectionDataContainer(gen.getDefaultFileHeader());
        output.addToEnvelope(ortiFileHeader);

        // add the version to the file
        output.setCurrentSection("00 ORTI Version");
        output.add(getOrtiVersion(gen));

        // add a general Section
        output.setCurrentSection("10 Declaration");
        if (gen.isMicroKernel()) {
            // The IMPLEMENTATION name depends on whether the micro-kernel is used. The footer
            // below closes its brace.
            output.getCurrentSection().setHeader(IDataCollector.PrintLocType.DEF,
                "IMPLEMENTATION EB_tresos_SafetyOS", "{");
        } else {
            output.getCurrentSection().setHeader(IDataCollector.PrintLocType.DEF,
                "IMPLEMENTATION EB_tresos_AutoCoreOS", "{");
        }

        output.getCurrentSection().setFooter(IDataCollector.PrintLocType.DEF, "};");

        //add everything in the right order
        for (IInfoElementGenerator infoElement : this) {
            // The section is switched for every element, because add() always writes to the
            // current section.
            output.setCurrentSection("10 Declaration");
            // Every element in this list must be an AbstractOrtiElement, or this cast throws
            // ClassCastException.
            output.add(((AbstractOrtiElement) infoElement).getDeclaration(gen));
            output.setCurrentSection("20 Implementation");
            output.add(infoElement.generate(this, gen));
        }

        // write and reset the OutputCollector
        output.printAll(m_context);
    }

    /**
     * get the version of the ORTI.
     * @param gen the OsGenerator
     * @return the OrtiEntry with the version informations
     */
    private OrtiEntry getOrtiVersion(final OsGenerator gen) {
        OrtiEntry version = new OrtiEntry("VERSION");
        // Exactly one used core gives ORTI 2.2. Any other count gives ORTI 2.3.
        if (gen.getNumUsedCores() == 1) {
            // single core ORTI
            version.addToDefinition("KOIL = \"2.2\";",
                "OSSEMANTICS = \"ORTI\", \"2.2\";");
        } else {
            // multi core ORTI
            version.addToDefinition("KOIL = \"2.3\";",
                "OSSEMANTICS = \"ORTI\", \"2.3\";");
        }
        return version;
    }

    /**
     * Return a "If-Then" String with a False-Expression.
     * @param qry String
     *  -> condition
     * @param trueExpression String
     *  -> expression to print, if return value is true
     * @param falseExpression String
     *  -> expression to print, if return value is false
     * @return String
     */
    public static String ifThenElse(
        final String qry, final String trueExpression,
        final String falseExpression) {
        StringBuffer b = new StringBuffer();
        // The result has the form "<qry> ? <true> : <false>". For example, ("a", "b", "c") gives
        // "a ? b : c".
        b.append(ifThen(qry, trueExpression));
        b.append(" : ");
        b.append(falseExpression);
        return b.toString();
    }

    /**
     * Get String for an If-Then Condition.
     * @param qry String
     *  -> query strings, which should be inserted
     * @param trueExpression String
     *  -> expression which gets printed, if IF-condition is true
     * @return String
     */
    public static String ifThen(final String qry,
        final String trueExpression) {
        StringBuffer b = new StringBuffer();
        b.append(qry);
        b.append(" ? ");
        b.append(trueExpression);
        return b.toString();
    }

    /**
     * Return brackets for multi core declaration.
     * @param gen OsGenerator
     * @return String
     */
    public static String getMultiCoreBracketsForDeclaration(
        final OsGenerator gen) {
        // A negative core id asks for the empty array brackets of a declaration.
        return getMultiCoreBrackets(gen, -1);
    }

    /**
     * Return brackets for multi core definition.
     * @param gen OsGenerator
     * @param coreId Number of used core
     * @return String
     */
    public static String getMultiCoreBracketsForDefinition(
        final OsGenerator gen, final int coreId) {
        return getMultiCoreBrackets(gen, coreId);
    }

    /**
     * Append Attribute definitions to OrtiEntry.
     * @param gen OsGenerator
     * @param ortiEntry OrtiEntry, to which the attributes should be appended
     * @param strAttrName String with the attribute name
     * @param strValue String with the value of the attribute
     */
    public static void appendAttributeDefinition(
        final OsGenerator gen, final OrtiEntry ortiEntry,
        final String strAttrName, final String strValue) {

        // add entry to the definition for each core
        for (int iCoreId : gen.getUsedCoreIds()) {
            // strValue is a format string that receives the core id. For example, attribute "x"
            // with value "v%d" on core 1 gives "x[1]" = "v1" on multi core, or "x" = "v1" on
            // single core.
            ortiEntry.addValue(
                strAttrName + getMultiCoreBracketsForDefinition(gen, iCoreId),
                String.format(strValue, Integer.valueOf(iCoreId)));
        }
    }

    /**
     * Append names of mk internal threads to mk declaration.
     * @param gen OsGenerator
     * @param declaration StructData, to which the names should be appended
     */
    public static void appendMkInternalThreadsToDeclaration(
        final OsGenerator gen, final StructData declaration) {

        // A NotInitializedException from the generator is rethrown as an unchecked CtxtException,
        // so callers need no throws clause.
        try {
            // one entry per thread and used core, e.g. mk_boot_thread_core0
            for (int iCoreId : gen.getUsedCoreIds()) {

                // %1$d uses the single core id argument twice, once for the thread name and once
                // for the array index.
                declaration.add(String.format(
                    "\"mk_boot_thread_core%1$d\" = "
                    + "\"MK_bootThreadConfig[%1$d]->name\"", 
                    Integer.valueOf(iCoreId)));
                declaration.add(String.format(
                    "\"mk_init_thread_core%1$d\" = "
                    + "\"MK_initThreadConfig[%1$d]->name\"",
                    Integer.valueOf(iCoreId)));
                declaration.add(String.format(
                    "\"mk_idle_thread_core%1$d\" = "
                    + "\"MK_idleThreadConfig[%1$d]->name\"",
                    Integer.valueOf(iCoreId)));
                declaration.add(String.format(
                    "\"mk_shutdown_thread_core%1$d\" = "
                    + "\"MK_shutdownThreadConfig[%1$d]->name\"",
                    Integer.valueOf(iCoreId)));
                declaration.add(String.format(
                    "\"mk_aux1_thread_core%1$d\" = "
                    + "\"MK_aux1Thread[%1$d]->name\"",
                    Integer.valueOf(iCoreId)));
                declaration.add(String.format(
                    "\"mk_aux2_thread_core%1$d\" = "
                    + "\"MK_aux2Thread[%1$d]->name\"",
                    Integer.valueOf(iCoreId)));
                declaration.add(String.format(
                    "\"mk_qmos_thread_core%1$d\" = "
                    + "\"MK_qmosThreadConfig[%1$d]->name\"",
                    Integer.valueOf(iCoreId)));

                // add the name of trusted function thread, if available
                if (gen.getApplicationsOnCore(iCoreId).hasAnyAppTrustedFunctions()) {
                    // The trusted function thread is listed only on cores where some application
                    // has trusted functions.
                    declaration.add(String.format(
                        "\"mk_trusted_function_thread_core%1$d\" = "
                        + "\"MK_trustedFunctionThreadConfig[%1$d]->name\"",
                        Integer.valueOf(iCoreId)));
                }

                // add the name of protection hook thread, if available
                if (gen.getOsConfig().hasProtectionHook()) {
                    // The hook threads depend on the OS-wide configuration, so each one is listed
                    // on every used core or on none.
                    declaration.add(String.format(
                        "\"mk_protection_hook_thread_core%1$d\" = "
                        + "\"MK_protectionHookThreadConfig[%1$d]->name\"",
                        Integer.valueOf(iCoreId)));
                }

                // add the name of error hook thread, if available
                if (gen.getOsConfig().hasErrorHook()) {
                    declaration.add(String.format(
                        "\"mk_error_hook_thread_core%1$d\" = "
                        + "\"MK_errorHookThreadConfig[%1$d]->name\"",
                        Integer.valueOf(iCoreId)));
                }

                // add the name of shutdown hook thread, if available
                if (gen.getOsConfig().hasShutdownHook()) {
                    declaration.add(String.format(
                        "\"mk_shutdown_hook_thread_core%1$d\" = "
                        + "\"MK_shutdownHookThreadConfig[%1$d]->name\"",
                        Integer.valueOf(iCoreId)));
                }
            }
        } catch (NotInitializedException ex) {
            throw new CtxtException("function called in uninitialized context");
        }
    }

    /**
     * Return brackets for multi core definition or declaration.
     * @param gen OsGenerator
     * @param coreId Number of used core or a negative value for a declaration
     * @return String
     */
    private static String getMultiCoreBrackets(
        final OsGenerator gen, final int coreId) {
        String strAttributeArray = "";
        // On a single core no brackets are produced, and attributes stay scalar.
        if (gen.getNumUsedCores() > 1) {
            // in case of multi core, the attributes has to be arrays
            if (coreId < 0) {
                strAttributeArray = "[]";
            } else {
                // For example, core 2 gives "[2]".
                strAttributeArray = "[" + coreId + "]"; 
            }
        }
        return strAttributeArray;
    }
}
