/*
 * Holds the configured applications and turns them into generated output: config and user header
 * macros, microkernel configuration macros, trusted function tables and makefile lists. The DCtxt
 * constructor loads one Application per list entry. setup validates the list, and generate then
 * emits everything from it. Each application's position in m_osElements serves as its global ID in
 * generate and as its bit in the permission masks, so list order decides both. The filtering
 * helpers return new ApplicationList sublists built with the same message router and architecture
 * properties.
 */
package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CFunction;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.Iterator;

public class ApplicationList extends AbstractOsElementList<Application>
{
    /**
     * The maximum number of applications.
     */
    private final static int MAX_APPLICATIONS = 32;

    /**
     * Prefix for the name of the trusted function configuration structure of the microkernel.
     */
    private static final String MK_TFCFG_ = "MK_TFCFG_";

    /**
     * Creates an empty list. getTrusted, getNonTrusted and generate use it to build sublists that
     * are then filled with add or addAll.
     */
    public ApplicationList(MessageRouter messages, IArchProperties archProperties)
    {
        super(messages, archProperties);
    }

    /**
     * Builds the list from a configuration list node. A null node, or one that is not a list,
     * throws CtxtException before any element is loaded.
     */
    public ApplicationList(DCtxt listNode, MessageRouter messages, IArchProperties archProperties)
    {
        super(messages, archProperties);

        if (listNode == null || !listNode.any.isLst())
        {
            throw new CtxtException("No list node passed to ApplicationList.");
        }

        for (DCtxt element : listNode.ctr.getEntries())
        {
            // The class is resolved by name through Helpers.loadArchClass in OS_ELEMENTS_PACKAGE
            // and built reflectively with the (DCtxt, MessageRouter, IArchProperties) constructor.
            // The cast requires the resolved class to be an Application.
            Application newApp = (Application) Helpers.loadArchClass("Application", OS_ELEMENTS_PACKAGE,
                    new Class[] { DCtxt.class, MessageRouter.class, IArchProperties.class },
                    new Object[] { element, messages, archProperties });
            // Entries keep the node's iteration order, and that order later becomes each
            // application's global ID in generate.
            m_osElements.add(newApp);
        }
    }

    /**
     * Runs the base setup first, then adds list-wide checks. Exceeding MAX_APPLICATIONS only adds
     * a message and leaves the return value unchanged; a failed system-object check makes the
     * result false.
     */
    @Override
    public boolean setup(OsGenerator generator)
    {
        boolean retVal;

        retVal = super.setup(generator);

        // check computed properties
        if (size() > MAX_APPLICATIONS)
        {
            // With 33 applications, for example, the message is queued but setup still returns the
            // base result combined with checkSystemObjects.
            m_messages.addMessage(OsGeneratorOperationStatus.APP_EXCEEDED_APPLICATIONS(MAX_APPLICATIONS));
        }

        // The &= keeps a false from the base setup even when this check succeeds.
        retVal &= checkSystemObjects(generator);

        return retVal;
    }

    /**
     * Checks, if there are non-internal elements owned by the system application
     * while scalability class 3 or 4 is configured and system objects are not
     * permitted. Such elements are reported as a message.
     *
     * @param generator The generator reference.
     * @return Returns false, if the check could not be performed, true otherwise.
     */
    private boolean checkSystemObjects(OsGenerator generator)
    {
        boolean retVal = true;

        // System objects are only relevant, if scalability class 3 or 4 is
        // set and no system permitting optimization is set.
        if (generator.getOsOptimize().isPermitSystemObjects() == false)
        {
            // Collects "TypeName name; " pairs across all six element kinds, so that a single
            // message lists every offender.
            String elements = "";

            try
            {
                // Any NotInitializedException thrown inside this block abandons the whole scan, so
                // no partial list of offenders is reported.
                if (generator.getOsConfig().getScalabilityClass() > 2)
                {
                    for (Alarm alarm : generator.getAlarms())
                    {
                        if (alarm.isInternal())
                        {
                            continue;
                        }

                        if (alarm.getOwningApplication().isAPP_SYSTEM())
                        {
                            elements += alarm.getElementTypeName() + " " + alarm.getName() + "; ";
                        }
                    }

                    for (Counter counter : generator.getCounters())
                    {
                        if (counter.isInternal())
                        {
                            continue;
                        }

                        if (counter.getOwningApplication().isAPP_SYSTEM())
                        {
                            elements += counter.getElementTypeName() + " " + counter.getName() + "; ";
                        }
                    }

                    for (Resource res : generator.getResources())
                    {
                        if (res.isInternal())
                        {
                            continue;
                        }

                        // Per-core resources are left out of the report even when the system
                        // application owns them.
                        if (res.getOwningApplication().isAPP_SYSTEM() && !res.isPerCore())
                        {
                            elements += res.getElementTypeName() + " " + res.getName() + "; ";
                        }
                    }

                    for (ScheduleTable st : generator.getScheduleTables())
                    {
                        if (st.isInternal())
                        {
                            continue;
                        }

                        if (st.getOwningApplication().isAPP_SYSTEM())
                        {
                            elements += st.getElementTypeName() + " " + st.getName() + "; ";
                        }
                    }

                    for (Interrupt interrupt : generator.getInterrupts())
                    {
                        if (interrupt.isInternal())
                        {
                            continue;
                        }

                        if (interrupt.getOwningApplication().isAPP_SYSTEM())
                        {
                            elements += interrupt.getElementTypeName() + " " + interrupt.getName() + "; ";
                        }
                    }

                    for (Task task : generator.getAllTasks())
                    {
                        if (task.isInternal())
                        {
                            continue;
                        }

                        if (task.getOwningApplication().isAPP_SYSTEM())
                        {
                            elements += task.getElementTypeName() + " " + task.getName() + "; ";
                        }
                    }

                    // An empty string means no offenders were found, so no message is added.
                    if (!elements.equals(""))
                    {
                        m_messages.addMessage(OsGeneratorOperationStatus.APP_ELEMENTS_WITHOUT_APP(elements));
                    }
                }
            }
            catch (NotInitializedException e)
            {
                // The exception is handed to the generator and the check returns false, which
                // makes setup fail.
                generator.catchException(e);
                retVal = false;
            }
        }

        return retVal;
    }


    /**
     * Produces all application-related output in a fixed order. Global IDs, per-application
     * macros, MK_CFG_APPLIST entries and trusted function indices all follow the order of
     * m_osElements, so they stay consistent with each other and with getPermissionMask.
     */
    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException
    {
        OutputCollector apps = new OutputCollector();

        apps.setCurrentSection("Applications");

        apps.add(super.generate(generator));

        apps.add(generator.genConfigFiles, new Macro("OS_NAPPS", Integer.toString(m_osElements.size())));

        apps.add(generator.genMkConfigFile, new Macro("MK_CFG_NAPPLICATIONS",
                                                      Integer.toString(m_osElements.size())));

        // Collects the name of each per-application config macro. With ordinals and without braces
        // it becomes the body of MK_CFG_APPLIST.
        StructData mkAppList = new StructData();
        mkAppList.setBraces(false);
        mkAppList.setOrdinals(true);
        mkAppList.setStartInNextLine(true);

        for (int i = 0; i < m_osElements.size(); i++)
        {
            // Index i becomes the application's global ID macro in the microkernel user file; the
            // third application, for example, gets the value 2.
            Application app = m_osElements.get(i);
            // generate global ids
            apps.add(generator.genMkUserFile, new Macro(app.getName(), Integer.toString(i)));

            // generate application config wrapped in MK_APPCONFIG( ... )
            StructData mkAppCfg = new StructData(app.getName());
            mkAppCfg.setBraces(true);
            mkAppCfg.setBraceStrings("MK_APPCONFIG(", ")");

            int coreId = app.getCoreAssignment();
            // The local ID is the application's position among the applications on the same core
            // and indexes that core's appDynamic array. An application that is second on core 1
            // refers to &MK_c1_appDynamic[1].
            int localId = getElementsOnCore(coreId).getId(app);

            // Numeric fields carry a u suffix so that they are emitted as unsigned C literals.
            mkAppCfg.add(i + "u", "ID");
            mkAppCfg.add("&MK_c" + coreId + "_appDynamic[" + localId + "]", "dynamic data");
            mkAppCfg.add(coreId + "u", "core ID");
            Task restartTask = app.getRestartTask();
            // An application without a restart task gets MK_INVALID_TASK instead of a task name.
            if (restartTask == null)
            {
                mkAppCfg.add("MK_INVALID_TASK", "restart task");
            }
            else
            {
                mkAppCfg.add(restartTask.getName(), "restart task");
            }
            mkAppCfg.add(app.getMkPermString(), "global permissions");
            long appAccessMask = 0;
            // empty for system application as it is never used
            // (system application can always access all other applications)
            if (!app.isAPP_SYSTEM())
            {
                appAccessMask = app.getAppAccessMask();
            }
            // The mask is written in hex inside braces, so a mask of 5 becomes {0x5u}. Because of
            // the branch above, the system application always gets {0x0u}.
            mkAppCfg.add("{0x" + Long.toHexString(appAccessMask) + "u}", "accessing applications");

            String appCfgName = "MK_APPCONFIG_" + app.getName();
            apps.add(generator.genMkConfigFile, new Macro(appCfgName, mkAppCfg.getFormattedStructData()
                    .toArray(new String[0])));

            // Only the macro name is listed, so MK_CFG_APPLIST refers to the MK_APPCONFIG_ macros
            // defined in this loop.
            mkAppList.add(appCfgName);
        }

        apps.add(generator.genMkUserFile, new FreeFormatText(""));

        apps.add(generator.genMkConfigFile, new Macro("MK_CFG_APPLIST", mkAppList
                .getFormattedStructData().toArray(new String[0])));

        apps.add(generator.genMkConfigFile, new FreeFormatText(""));

        // Counts the applications whose isTrusted is false.
        apps.add(generator.genConfigFiles, new Macro("OS_NAPPSNONPRIV", Integer
                .toString(this.getNumNonTrusted())));

        // With no applications, both the identifier output and OS_APPCONFIG are skipped.
        if (m_osElements.size() > 0)
        {
            apps.add(genIdentifiers(this, "Applications", false, generator));
            apps.add(genConfigStruct(this, "OS_APPCONFIG", "Applications", generator));
        }

        // numTf counts trusted functions across all applications in list order, so each function's
        // index is its position in that flattened sequence. With two functions in the first
        // application and one in the second, the indices are 0, 1 and 2.
        int numTf = 0;

        StructData mkTrustedFunctions = new StructData();   // array of all trusted functions
        mkTrustedFunctions.setBraces(false);
        mkTrustedFunctions.setOrdinals(true);
        mkTrustedFunctions.setStartInNextLine(true);

        for(Application app : m_osElements)
        {
            // generate identifiers
            for(TrustedFunction tf : app.getTrustedFunctions())
            {
                // In microkernel mode each function gets an MK_TFCFG_ structure, an entry in
                // mkTrustedFunctions and its index macro in the microkernel user file. Otherwise
                // only the index macro goes to the regular user files.
                if(generator.isMicroKernel())
                {
                    generateMkTrustedFunctionCfg(generator, tf, app, apps);
                    mkTrustedFunctions.add(MK_TFCFG_ + tf.getName());
                    apps.add(generator.genMkUserFile, new Macro(tf.getName(), Integer.toString(numTf)));
                }
                else
                {
                    apps.add(generator.genUserFiles, new Macro(tf.getName(), Integer.toString(numTf)));
                }
                ++numTf;
            }
        }

        // Both count macros use the same numTf, whichever mode produced the index macros.
        apps.add(generator.genConfigFiles, new Macro("OS_NFUNCTIONS", Integer.toString(numTf)));

        apps.add(generator.genMkConfigFile, new Macro("MK_CFG_NTRUSTEDFUNCTIONS",
                                                      Integer.toString(numTf)));

        // Print the list of trusted functions only if there is at least one of them.
        if (numTf > 0) {
            apps.add(generator.genMkConfigFile, new Macro("MK_CFG_TRUSTEDFUNCTIONLIST",mkTrustedFunctions.getFormattedStructData().toArray(new String[0])));
        }

        if(numTf > 0)
        {
            // genEntryConfig walks applications and their functions in the same order as the index
            // loop above, so each position in OS_FUNCTIONCONFIG matches the function's index
            // macro.
            Macro trustFuncs = genEntryConfig("OS_FUNCTIONCONFIG", generator);
            apps.add(generator.genConfigFiles, trustFuncs);
        }

        // The 'APPLICATIONS' macro tells the build process what all
        // the APPLICATION objects are.
        FreeFormatText makeAppList = new FreeFormatText();
        makeAppList.setComment("The APPLICATIONS macro tells the build process the names",
                "of all the application objects");
        makeAppList.setCommentStyle(Helpers.CommentStyle.HASH);
        StringBuffer appList = new StringBuffer("APPLICATIONS = ");

        // The 'TASKS_' and 'ISRS_' macros tell the build process
        // what all the runnables are in each application
        FreeFormatText makeRunnableList = new FreeFormatText();
        makeRunnableList.setComment("For each application XXX in the APPLICATIONS macro:",
                "- the macro TASKS_XXX tells the build process the names of all the tasks",
                "  that belong to the application XXX",
                "- the macro ISRS_XXX tells the build process the names of all the ISRs",
                "  that belong to the application XXX");
        makeRunnableList.setCommentStyle(Helpers.CommentStyle.HASH);

        long shookStack = 0;
        long ehookStack = 0;

        // Iterates over a new list holding the same applications in the same order.
        ApplicationList allApps = new ApplicationList(m_messages, m_archProperties);
        allApps.addAll(m_osElements);

        Iterator<Application> appIt = allApps.iterator();
        while(appIt.hasNext())
        {
            Application app = appIt.next();
            appList.append(app.getName());
            // A separator is added only while more applications follow, so for applications A and
            // B the line reads "APPLICATIONS = A B".
            if(appIt.hasNext())
            {
                appList.append(' ');
            }

            // Internal applications get no TASKS_ or ISRS_ lines, except the system application,
            // which is listed even when it is internal. APPLICATIONS still names every
            // application.
            if (!app.isInternal() || app.isAPP_SYSTEM())
            {
                // List all the tasks for the application.
                StringBuffer taskList = new StringBuffer("TASKS_");
                taskList.append(app.getName());
                taskList.append(" = ");
                Iterator<Task> taskIt = app.getTasks().iterator();
                while(taskIt.hasNext())
                {
                    Task task = taskIt.next();
                    // Internal tasks are left out of the makefile list.
                    if (task.isInternal())
                    {
                        continue;
                    }
                    taskList.append(task.getName());
                    if (taskIt.hasNext())
                    {
                        taskList.append(' ');
                    }
                }


                // List all the ISRs for the application.
                StringBuffer isrList = new StringBuffer("ISRS_");
                isrList.append(app.getName());
                isrList.append(" = ");
                Iterator<Interrupt> isrIt = app.getInterrupts().iterator();
                while(isrIt.hasNext())
                {
                    Interrupt isr = isrIt.next();
                    // Internal ISRs are left out of the makefile list in the same way.
                    if (isr.isInternal())
                    {
                        continue;
                    }
                    isrList.append(isr.getName());
                    if (isrIt.hasNext())
                    {
                        isrList.append(' ');
                    }
                }

                // Add 'runnable' lists to the FreeFormatText entry that
                // will be output into the final makefile
                makeRunnableList.addToDeclaration(taskList.toString());
                makeRunnableList.addToDeclaration(isrList.toString());
            }

            // Compute the largest startup/shutdown and error hook stacks
            // of all applications.
            if (app.hasStartupHook())
            {
                if (app.getStartupHookStack() > shookStack)
                {
                    shookStack = app.getStartupHookStack();
                }
            }
            // Shutdown hooks are compared against the same shookStack as startup hooks, so one
            // value covers both. A startup stack of 256 and a shutdown stack of 512 give 512.
            if (app.hasShutdownHook())
            {
                if (app.getShutdownHookStack() > shookStack)
                {
                    shookStack = app.getShutdownHookStack();
                }
            }
            // Error hooks keep a separate maximum, which stays 0 if no application has an error
            // hook.
            if (app.hasErrorHook())
            {
                if (app.getErrorHookStack() > ehookStack)
                {
                    ehookStack = app.getErrorHookStack();
                }
            }
        }

        // Output the makefile lists and the hook stack lengths.
        makeAppList.addToDeclaration(appList.toString());
        apps.add(generator.genMakeFiles, makeAppList);
        apps.add(generator.genMakeFiles, makeRunnableList);
        apps.add(generator.genConfigFiles, new Macro("OS_SHOOKSTACKLEN", Long.toString(shookStack)));
        apps.add(generator.genConfigFiles, new Macro("OS_EHOOKSTACKLEN", Long.toString(ehookStack)));

        // Render out core local application counts
        for (int coreId = 0; coreId < generator.getEndOfCoreIds(); coreId++)
        {
            String countStr = Integer.toString(getElementsOnCore(coreId).size());
            apps.add(generator.genConfigFiles, new Macro("OS_NAPPS_CORE" + coreId , countStr));
            apps.add(generator.genMkConfigFile, new Macro("MK_CFG_C" + coreId + "_NAPPLICATIONS", countStr));
        }

        return apps;
    }

    /**
     * Generates the configuration for the trusted functions as needed for the microkernel.
     *
     * @param generator [in] The generators reference.
     * @param tf [in] The current trusted function to handle.
     * @param app [in] The current application the trusted function belongs to.
     * @param apps [out] The so far generated output.
     * @throws NotInitializedException
     */
    private void generateMkTrustedFunctionCfg(OsGenerator generator, TrustedFunction tf, Application app, OutputCollector apps) throws NotInitializedException
    {
        StructData mkTrustedFunc = new StructData();
        // The fields follow the argument order of MK_TRUSTEDFUNCTIONCFG: the quoted name, the
        // owning application's core, the TRUSTED_ entry symbol, three processor status strings and
        // the partition index.
        mkTrustedFunc.setBraceStrings("MK_TRUSTEDFUNCTIONCFG(", ")");
        mkTrustedFunc.add("\"" + tf.getName() + "\"", "name");
        mkTrustedFunc.add(Integer.toString(app.getCoreAssignment()), "core");
        mkTrustedFunc.add("TRUSTED_" + tf.getName(), "func");
        mkTrustedFunc.add(tf.getProcessorStatus().getProcessorModeString(),"Processor mode");
        mkTrustedFunc.add(tf.getProcessorStatus().getFpEnabledString(), "Floating point enabled flag");
        mkTrustedFunc.add(tf.getProcessorStatus().getHwExtensionString(), "Hardware specific extensions");
        // Looks up the function's microkernel memory partition among the owning application's
        // partitions on its assigned core.
        int pInd = app.getPartitionIndex(generator, app.getCoreAssignment(), tf.getMkMemoryPartition());
        mkTrustedFunc.add(Integer.toString(pInd), "Partition index");
        apps.add(generator.genMkConfigFile, new Macro(MK_TFCFG_ + tf.getName(), mkTrustedFunc.getFormattedStructData()
                .toArray(new String[0])));

        // Prototype of the trusted function, guarded by the MK_ASM condition.
        CFunction tfProto = new CFunction("void TRUSTED_" + tf.getName() + "(TrustedFunctionIndexType, TrustedFunctionParameterRefType)");
        // The prototype's name matches the TRUSTED_ symbol placed in the func field above, and it
        // is emitted only under the MK_ASM condition.
        tfProto.addCondition(Helpers.getConditionMK_ASM());
        apps.add(generator.genMkUserFile, tfProto);
    }

    /**
     * Sets one bit for each application in the list. With 3 applications, (1L << 3) - 1 = 7, which
     * is binary 111.
     */
    public long getAllPermissionsMask()
    {
        return (1L << m_osElements.size()) - 1L;
    }

    /**
     * The system application gets every bit. Any other application gets the single bit at its
     * position from getId, so position 2 gives 4.
     */
    public long getPermissionMask(Application app)
    {
        long mask = 0;
        if (app.isAPP_SYSTEM())
        {
            mask = getAllPermissionsMask();
        }
        else
        {
            int appIndex = getId(app);
            mask = 1L << appIndex;
        }

        return mask;
    }

    /**
     * ORs together the masks of every application in the given list, using bit positions from this
     * list. If the given list contains the system application, the result is the full mask.
     */
    public long getPermissionMask(ApplicationList apps)
    {
        long mask = 0;
        for(Application application : apps)
        {
            mask |= getPermissionMask(application);
        }
        return mask;
    }

    /**
     * @return the number of trusted applications in the configuration
     */
    public int getNumTrusted()
    {
        int num = 0;
        for(Application app : m_osElements)
        {
            if (app.isTrusted())
            {
                ++num;
            }
        }

        return num;
    }

    /**
     * @return a sublist containing only trusted applications
     */
    public ApplicationList getTrusted()
    {
        // The sublist refers to the same Application objects as this list, in the same relative
        // order.
        ApplicationList apps = new ApplicationList(m_messages, m_archProperties);

        for(Application app : m_osElements)
        {
            if (app.isTrusted())
            {
                apps.add(app);
            }
        }

        return apps;
    }

    /**
     * @return the number of non-trusted applications in the configuration
     */
    public int getNumNonTrusted()
    {
        int num = 0;
        for(Application app : m_osElements)
        {
            if (!app.isTrusted())
            {
                ++num;
            }
        }

        return num;
    }

    /**
     * @return a sublist containing only non-trusted applications
     */
    public ApplicationList getNonTrusted()
    {
        // Same selection as getNumNonTrusted, returned as a list of the same Application objects.
        ApplicationList apps = new ApplicationList(m_messages, m_archProperties);

        for(Application app : m_osElements)
        {
            if (!app.isTrusted())
            {
                apps.add(app);
            }
        }

        return apps;
    }

    /* returns true if any of the applications has any trusted functions */
    public boolean hasAnyAppTrustedFunctions()
    {
        // Returns at the first application that owns at least one trusted function.
        for(Application app : m_osElements)
        {
            if(app.getTrustedFunctions().size() > 0)
            {
                return true;
            }
        }

        return false;
    }

    /* generate configuration entries for all trusted functions */
    protected Macro genEntryConfig(String macroName, OsGenerator generator) throws NotInitializedException
    {
        Macro config = new Macro(macroName);

        if(m_osElements.size() > 0)
        {
            TrustedFunction lastTf = null;
            // A first pass finds the final trusted function across all applications, so that only
            // its structure is marked last. With f1 in the first application and f2, f3 in the
            // second, only f3 gets setLast(true).
            for (Application app : m_osElements) for (TrustedFunction tf : app.getTrustedFunctions()) lastTf = tf;
            Iterator<Application> appIt = m_osElements.iterator();
            while(appIt.hasNext())
            {
                Application app = appIt.next();
                Iterator<TrustedFunction> entryIt = app.getTrustedFunctions().iterator();
                while(entryIt.hasNext())
                {
                    TrustedFunction tf = entryIt.next();
                    // Each function's own config struct is formatted and appended in application
                    // order, then in function order.
                    StructData configStruct = tf.getConfigStruct(generator);
                    if(tf == lastTf)
                    {
                        configStruct.setLast(true);
                    }
                    else
                    {
                        configStruct.setLast(false);
                    }
                    config.addToDeclaration(configStruct.getFormattedStructData().toArray(new String[0]));
                }
            }
        }
        else
        {
            // With no applications, the macro expands to OS_NULL. With applications but no trusted
            // functions, nothing is added to it.
            config.setDeclaration("OS_NULL");
        }

        return config;
    }

    /**
     * Detects a mixed set of single and multicore applications
     *
     * Checks if a mixed set of single and multicore applications exists and
     * outputs a configuration error if true.
     *
     */
    public void checkMixedSingleAndMulticoreApplications()
    {
        // Another application counts as multicore when getCoreAssignmentUnchecked returns anything
        // other than -1.
        boolean hasMulticoreApp = false;

        // Find if any multicore applications - any app assigned to a core other than -1
        for (Application app : this)
        {
            if (app.getCoreAssignmentUnchecked() != -1) {
                hasMulticoreApp = true;
            }
        }
        // If no multi core apps don't bother checking everyone else for single core apps
        if (hasMulticoreApp) {
            // Find all apps that aren't multicore
            for (Application app : this)
            {
                // Once a multicore application exists, each application still at -1 gets its own
                // message. If every application is at -1, or the list is empty, nothing is
                // reported.
                if (app.getCoreAssignmentUnchecked() == -1)
                {
                    m_messages.addMessage(OsGeneratorOperationStatus.APP_MIXED_SINGLE_MULTI_CORE_ASSIGNMENT(app.getName()));
                }
            }
        }
    }
}
