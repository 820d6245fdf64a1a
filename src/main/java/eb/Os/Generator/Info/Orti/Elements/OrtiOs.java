/*
 * Builds the ORTI description of the operating system object in two halves that must agree:
 * getDeclaration emits the type section, naming each attribute with its ENUM, CTYPE or STRING
 * type, and generate emits the instance entry that assigns an expression or literal to those same
 * attribute names. Both halves choose attributes by osGenerator.isMicroKernel(): the microkernel
 * path describes the running thread, while the other path describes the running task, ISR, service
 * trace and the signal enums. The private helpers each build one StructData enum (an opening "ENUM
 * [" and a closing header carrying the attribute name), filled from the generator's tasks,
 * interrupts or application modes. generate must run only after the OS generator has finished;
 * otherwise its NotInitializedException is turned into a CtxtException.
 */
package eb.Os.Generator.Info.Orti.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.AppMode;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.Elements.OsConfig;
import eb.Os.Generator.Elements.Task;
import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.Info.Orti.OrtiGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

/**
 * Holds no instance state, so every output depends only on the OsGenerator passed in and on the
 * constant names and value patterns below.
 */
public class OrtiOs extends AbstractOrtiElement{

    /**
     * Used bare as the declaration name and, followed by a space and the CPU name, as the instance
     * name in generate.
     */
    private static final String ORTI_OS = "OS";
    private static final String ORTINAME_CURRENTAPPMODE = "CURRENTAPPMODE";
    private static final String ORTINAME_RUNNINGTASK = "RUNNINGTASK";
    private static final String ORTINAME_VS_RUNNINGTHREAD = "vs_RUNNINGTHREAD";
    private static final String ORTINAME_VS_SIGNALTASK = "vs_SIGNAL_RUNNINGTASK";
    private static final String ORTINAME_RUNNINGTASKPRIO = "RUNNINGTASKPRIORITY";
    private static final String ORTINAME_VS_RUNNINGTHREADPRIO = "vs_RUNNINGTHREADPRIORITY";
    private static final String ORTINAME_LASTERROR = "LASTERROR";
    private static final String ORTINAME_VS_CC = "vs_CC";
    private static final String ORTINAME_VS_SCHEDULE = "vs_SCHEDULE";
    private static final String ORTINAME_VS_STATUS = "vs_STATUS";
    private static final String ORTINAME_VS_SCALABILITYCLASS = "vs_SCALABILITYCLASS";
    private static final String ORTINAME_RUNNINGISR2 = "RUNNINGISR2";
    private static final String ORTINAME_VS_SIGNALISR2 = "vs_SIGNAL_RUNNINGISR2";
    private static final String ORTINAME_SERVICETRACE = "SERVICETRACE";
    private static final String ORTINAME_VS_SIGNALSERVICETRACE = "vs_SIGNAL_SERVICETRACE";
    private static final String ORTINAME_VS_STARTUPHOOK = "vs_STARTUPHOOK";
    private static final String ORTINAME_VS_ERRORHOOK = "vs_ERRORHOOK";
    private static final String ORTINAME_VS_SHUTDOWNHOOK = "vs_SHUTDOWNHOOK";
    private static final String ORTINAME_VS_PRETASKHOOK = "vs_PRETASKHOOK";
    private static final String ORTINAME_VS_POSTTASKHOOK = "vs_POSTTASKHOOK";
    private static final String ORTINAME_VS_USEGETSERVICEID = "vs_USEGETSERVICEID";
    private static final String ORTINAME_VS_USEPARAMETERACCESS = "vs_USEPARAMETERACCESS";
    private static final String ORTINAME_VS_USERESSCHEDULER = "vs_USERESSCHEDULER";
    private static final String ORTINAME_VS_PROTECTIONHOOK = "vs_PROTECTIONHOOK";
    private static final String ORTINAME_VS_EXTRACHECK = "vs_EXTRA_RUNTIME_CHECKS";
    private static final String ORTINAME_VS_PREISRHOOK = "vs_PREISRHOOK";
    private static final String ORTINAME_VS_POSTISRHOOK = "vs_POSTISRHOOK";
    private static final String ORTINAME_VS_USELASTERROR = "vs_USELASTERROR";
    private static final String ORTINAME_VS_STACKOPTIMIZATION = "vs_STACKOPTIMIZATION";
    private static final String ORTINAME_VS_PROTECTION = "vs_PROTECTION";
    private static final String ORTINAME_VS_TRAPPING = "vs_TRAPPING";
    /**
     * Declared and given a value only when more than one core is used.
     */
    private static final String ORTINAME_VS_NUMCPU = "vs_SMP_NUMCPU";
    
    /**
     * Plain expression with no format slot, so generate adds it directly with addValue rather than
     * through appendAttributeDefinition.
     */
    private static final String ORTIVALUE_CURRENTAPPMODE = "OS_appMode";
    /**
     * Each %1$d pattern here holds one integer format slot and is always passed to
     * OrtiGenerator.appendAttributeDefinition, never to addValue.
     */
    private static final String ORTIVALUE_MK_CURRENTAPPMODE = "MK_coreTable[%1$d]->qmosAppMode";
    private static final String ORTIVALUE_RUNNINGTASK = "OS_kernel_ptr[%1$d]->taskCurrent";
    private static final String ORTIVALUE_RUNNINGISR2 = "OS_kernel_ptr[%1$d]->isrCurrent";
    private static final String ORTIVALUE_SERVICETRACE = "OS_kernel_ptr[%1$d]->inFunction";
    private static final String ORTIVALUE_LASTERROR = "OS_kernel_ptr[%1$d]->errorStatus.result";
    private static final String ORTIVALUE_RUNNINGTASKPRIO = "OS_kernel_ptr[%1$d]->taskCurrent->dynamic->prio";

    /**
     * Microkernel-only patterns; the running-thread name and priority pair with the NO_THREAD enum
     * and the thread-priority CTYPE declared in getDeclaration.
     */
    private static final String ORTIVALUE_VS_RUNNINGTHREAD = "MK_coreTable[%1$d]->currentThread->name";
    private static final String ORTIVALUE_VS_RUNNINGTHREADPRIO = "MK_coreTable[%1$d]->currentThread->currentPriority";
    private static final String ORTIVALUE_MK_LASTERROR = "MK_errorInfo[%1$d]->osekError";
    /**
     * Written verbatim as the values of the three signal attributes, and only when the kernel is
     * not a microkernel.
     */
    private static final String ORTIVALUE_VS_SIGNALTASK = "OTM.1.2.0";
    private static final String ORTIVALUE_VS_SIGNALISR2 = "OTM.1.2.1";
    private static final String ORTIVALUE_VS_SIGNALSERVICETRACE = "OTM.1.2.2";
    
    
    /**
     * Assembles the type declaration of the OS object; the set and order of attributes must match
     * what generate assigns, or an entry will use a name that is never declared.
     */
    @Override
    public OrtiEntry getDeclaration(final OsGenerator osGenerator) {
        OrtiEntry os = new OrtiEntry(ORTI_OS);
        
        // The core-count CTYPE appears only on multi-core builds, which keeps the same condition
        // as the value added in generate.
        if (osGenerator.getNumUsedCores() > 1) {
            os.addToDefinition("CTYPE \"int\" " + ORTINAME_VS_NUMCPU + ", \"Number of cores\";");
        }
        
        // The microkernel path declares only the thread name enum and thread priority; the running
        // task, ISR2, service trace and signal attributes appear only in the else branch.
        if (osGenerator.isMicroKernel()) {
            os.addToDefinition(getRunningThreadDeclaration(osGenerator).getFormattedStructData(true).toArray(new String[0]));
            os.addToDefinition("CTYPE " + ORTINAME_VS_RUNNINGTHREADPRIO + OrtiGenerator.getMultiCoreBracketsForDeclaration(osGenerator) + ", \"Running thread priority\";");
        } else {
            os.addToDefinition(getRunningTaskDeclaration(osGenerator).getFormattedStructData(true).toArray(new String[0]));
            os.addToDefinition(getRunningIsrDeclaration(osGenerator).getFormattedStructData().toArray(new String[0]));
            os.addToDefinition(getSignalRunningTaskDeclaration(osGenerator).getFormattedStructData(true).toArray(new String[0]));
            os.addToDefinition(getSignalRunningIsrDeclaration(osGenerator).getFormattedStructData().toArray(new String[0]));
            // The same service-trace enum is built twice: once with per-core brackets for
            // SERVICETRACE and once without them for the single signal attribute.
            os.addToDefinition(getServiceTraceDeclaration(osGenerator, ORTINAME_SERVICETRACE, "Current Service Identification", true).getFormattedStructData().toArray(new String[0]));
            os.addToDefinition(getServiceTraceDeclaration(osGenerator, ORTINAME_VS_SIGNALSERVICETRACE, "Trace Service Identification", false).getFormattedStructData().toArray(new String[0]));
            // The literal RUNNINGTASKPRIORITY equals ORTINAME_RUNNINGTASKPRIO, the name generate
            // fills from ORTIVALUE_RUNNINGTASKPRIO, so editing one without the other breaks the
            // pairing.
            os.addToDefinition(String.format("CTYPE RUNNINGTASKPRIORITY%1$s, \"Running task priority\";", OrtiGenerator.getMultiCoreBracketsForDeclaration(osGenerator)));
        }
        
        // Application mode and last error are declared for both kernel kinds, with their enums
        // built by the helpers further down.
        appendAppModeDeclaration(osGenerator, os);
        os.addToDefinition(getLastErrorDeclaration(osGenerator).getFormattedStructData().toArray(new String[0]));
        // All configuration switches are declared as STRING so that generate can hand over textual
        // values such as "true" or a toString() result.
        os.addToDefinition(
                "STRING " + ORTINAME_VS_SCALABILITYCLASS + ", \"Scalability class\";",
                "STRING " + ORTINAME_VS_CC + ", \"Conformance class\";",
                "STRING " + ORTINAME_VS_SCHEDULE + ", \"Schedule\";",
                "STRING " + ORTINAME_VS_STATUS + ", \"Status\";",
                "STRING " + ORTINAME_VS_USERESSCHEDULER + ", \"use RES SCHEDULER\";",
                "STRING " + ORTINAME_VS_STARTUPHOOK + ", \"StartUpHook\";",
                "STRING " + ORTINAME_VS_SHUTDOWNHOOK + ", \"ShutdownHook\";",
                "STRING " + ORTINAME_VS_ERRORHOOK + ", \"Error Hook\";",
                "STRING " + ORTINAME_VS_PROTECTIONHOOK + ", \"Protection Hook\";",
                "STRING " + ORTINAME_VS_PRETASKHOOK + ", \"Pre Task Hook\";",
                "STRING " + ORTINAME_VS_POSTTASKHOOK + ", \"Post Task Hook\";",
                "STRING " + ORTINAME_VS_PREISRHOOK + ", \"PreIsrHook\";",
                "STRING " + ORTINAME_VS_POSTISRHOOK + ", \"PostIsrHook\";",
                "STRING " + ORTINAME_VS_STACKOPTIMIZATION + ", \"Stackoptimization\";",
                "STRING " + ORTINAME_VS_USEGETSERVICEID + ", \"Use Get ServiceId\";",
                "STRING " + ORTINAME_VS_USEPARAMETERACCESS + ", \"Use ParameterAccess\";",
                "STRING " + ORTINAME_VS_USELASTERROR + ", \"Use Last Error\";",
                "STRING " + ORTINAME_VS_EXTRACHECK + ", \"Extra Runtime Checks\";",
                "STRING " + ORTINAME_VS_TRAPPING + ", \"Trapping kernel\";",
                "STRING " + ORTINAME_VS_PROTECTION + ", \"Protection\";"
                );

        return os;
    }

    /**
     * Builds the OS instance entry and wraps it in a SectionDataContainer; any
     * NotInitializedException thrown by the generator's accessors while reading the configuration
     * aborts the whole entry.
     */
    @Override
    public IDataCollector generate(AbstractInfoGenerator infoGenerator, final OsGenerator osGenerator) {
        SectionDataContainer osObjectDefinition = new SectionDataContainer();
        try {
        
            OsConfig osConfig = osGenerator.getOsConfig();
            // The instance is named after the CPU, for example "OS " followed by the name
            // getCpuName returns.
            OrtiEntry osEntry = new OrtiEntry(ORTI_OS + " " + osGenerator.getOsConfig().getCpuName());

            if (osGenerator.getNumUsedCores() > 1) {
                // Writes the configured maximum core count, not the used count: with 2 used cores
                // and a maximum of 4, the value is "4".
                osEntry.addValue(ORTINAME_VS_NUMCPU,Integer.toString(osGenerator.getOsConfig().getNumCPUCoresMax()));
            }
            
            if (osGenerator.isMicroKernel()) {
                OrtiGenerator.appendAttributeDefinition(osGenerator, osEntry, ORTINAME_VS_RUNNINGTHREAD, ORTIVALUE_VS_RUNNINGTHREAD);
                OrtiGenerator.appendAttributeDefinition(osGenerator, osEntry, ORTINAME_VS_RUNNINGTHREADPRIO, ORTIVALUE_VS_RUNNINGTHREADPRIO);
                OrtiGenerator.appendAttributeDefinition(osGenerator, osEntry, ORTINAME_LASTERROR, ORTIVALUE_MK_LASTERROR);
                // In the microkernel the application mode is read per core, which matches the
                // bracketed name that appendAppModeDeclaration declares for this case.
                OrtiGenerator.appendAttributeDefinition(osGenerator, osEntry, ORTINAME_CURRENTAPPMODE, ORTIVALUE_MK_CURRENTAPPMODE);
            } else {
                OrtiGenerator.appendAttributeDefinition(osGenerator, osEntry, ORTINAME_RUNNINGTASK, ORTIVALUE_RUNNINGTASK);
                OrtiGenerator.appendAttributeDefinition(osGenerator, osEntry, ORTINAME_RUNNINGISR2, ORTIVALUE_RUNNINGISR2);
                OrtiGenerator.appendAttributeDefinition(osGenerator, osEntry, ORTINAME_SERVICETRACE, ORTIVALUE_SERVICETRACE);
                OrtiGenerator.appendAttributeDefinition(osGenerator, osEntry, ORTINAME_RUNNINGTASKPRIO, ORTIVALUE_RUNNINGTASKPRIO);
                OrtiGenerator.appendAttributeDefinition(osGenerator, osEntry, ORTINAME_LASTERROR, ORTIVALUE_LASTERROR);
                // Outside the microkernel a single OS_appMode expression serves all cores, and the
                // matching declaration carries no core brackets.
                osEntry.addValue(ORTINAME_CURRENTAPPMODE, ORTIVALUE_CURRENTAPPMODE);
            }
            // From here each configuration item becomes text via toString or Boolean.toString, so
            // a configured startup hook, for example, is written as "true".
            osEntry.addValue(ORTINAME_VS_SCALABILITYCLASS, Integer.toString(osConfig.getScalabilityClass()));
            osEntry.addValue(ORTINAME_VS_CC, osConfig.getCC().toString());
            osEntry.addValue(ORTINAME_VS_SCHEDULE, osConfig.getSchedule().toString());
            osEntry.addValue(ORTINAME_VS_STATUS, osConfig.getStatus().toString());
            osEntry.addValue(ORTINAME_VS_STARTUPHOOK, Boolean.toString(osConfig.hasStartupHook()));
            osEntry.addValue(ORTINAME_VS_SHUTDOWNHOOK, Boolean.toString(osConfig.hasShutdownHook()));
            osEntry.addValue(ORTINAME_VS_ERRORHOOK, Boolean.toString(osConfig.hasErrorHook()));
            osEntry.addValue(ORTINAME_VS_PROTECTIONHOOK, Boolean.toString(osConfig.hasProtectionHook()));
            osEntry.addValue(ORTINAME_VS_PRETASKHOOK, Boolean.toString(osConfig.hasPreTaskHook()));
            osEntry.addValue(ORTINAME_VS_POSTTASKHOOK, Boolean.toString(osConfig.hasPostTaskHook()));
            osEntry.addValue(ORTINAME_VS_PREISRHOOK, Boolean.toString(osConfig.hasPreISRHook()));
            osEntry.addValue(ORTINAME_VS_POSTISRHOOK, Boolean.toString(osConfig.hasPostISRHook()));
            osEntry.addValue(ORTINAME_VS_USEGETSERVICEID, Boolean.toString(osConfig.isUsingGetServiceId()));
            osEntry.addValue(ORTINAME_VS_USEPARAMETERACCESS, Boolean.toString(osConfig.isUsingParameterAccess()));
            osEntry.addValue(ORTINAME_VS_USERESSCHEDULER, Boolean.toString(osConfig.isUsingResScheduler()));
            osEntry.addValue(ORTINAME_VS_STACKOPTIMIZATION, osConfig.getStackOptimization().toString());
            osEntry.addValue(ORTINAME_VS_EXTRACHECK, Boolean.toString(osConfig.hasExtraRuntimeChecks()));
            osEntry.addValue(ORTINAME_VS_USELASTERROR, Boolean.toString(osConfig.isUsingLastError()));
            osEntry.addValue(ORTINAME_VS_PROTECTION, osConfig.getDebugMemoryProtection().toString());
            osEntry.addValue(ORTINAME_VS_TRAPPING, Boolean.toString(osConfig.isTrapping()));

            // The signal attributes are valued only where getDeclaration declared them, that is,
            // outside the microkernel.
            if (!osGenerator.isMicroKernel()) {
                osEntry.addValue(ORTINAME_VS_SIGNALTASK, ORTIVALUE_VS_SIGNALTASK);
                osEntry.addValue(ORTINAME_VS_SIGNALISR2, ORTIVALUE_VS_SIGNALISR2);
                osEntry.addValue(ORTINAME_VS_SIGNALSERVICETRACE, ORTIVALUE_VS_SIGNALSERVICETRACE);
            }
            osObjectDefinition.add(osEntry);
        }catch (NotInitializedException e) {
            throw new CtxtException("Error: "+this.getClass().getName()+"ORTI generator called before OS generator is finished.");
        }
        return osObjectDefinition;
    }
    
    /**
     * Lists "NO_ISR" = 0xfff, then each interrupt by name with its numeric getId. In the
     * microkernel case the single entry is "NOT_SUPPORTED" = 0xfff.
     */
    private StructData getRunningIsrDeclaration(final OsGenerator generator) {
        StructData runningIsrDecl = new StructData();
        runningIsrDecl.setBraceStrings("ENUM [", "] " + ORTINAME_RUNNINGISR2 + OrtiGenerator.getMultiCoreBracketsForDeclaration(generator) + ", \"Running ISR identification\";");
        if (generator.isMicroKernel()) {
            runningIsrDecl.add("\"NOT_SUPPORTED\" = 0xfff");
        } else {
            runningIsrDecl.add("\"NO_ISR\" = 0xfff");
            for (Interrupt osIsr : generator.getAllInterrupts()) {
                // getAllInterrupts() is called again for every interrupt to look up its id, so the
                // enum value is its position as the interrupt collection reports it.
                runningIsrDecl.add("\"" + osIsr.getName() + "\" = " + generator.getAllInterrupts().getId(osIsr) );
            }
        }
        return runningIsrDecl;
    }

    /**
     * The enum values are quoted address expressions, so RUNNINGTASK is matched against the task
     * pointer read from taskCurrent rather than against a number.
     */
    private StructData getRunningTaskDeclaration(final OsGenerator osGenerator) {
        StructData runningTaskDecl = new StructData();
        runningTaskDecl.setBraceStrings("ENUM [", "] " + ORTINAME_RUNNINGTASK + OrtiGenerator.getMultiCoreBracketsForDeclaration(osGenerator) + ", \"Running task identification\";");
        if (osGenerator.isMicroKernel()) {
            runningTaskDecl.add("\"NO_SUPPORTED\" = 0x0");
        } else {
            runningTaskDecl.add("\"NO_TASK\" = 0x0");
            for (Task osTask : osGenerator.getAllTasks()) {
                // A task with id 2 yields "Name" = "&OS_taskTable[2]", tying each enum entry to
                // its entry in the kernel's task table.
                runningTaskDecl.add("\"" + osTask.getName() + "\" = \"&OS_taskTable[" + osGenerator.getAllTasks().getId(osTask) + "]\"" );
            }
        }
        return runningTaskDecl;
    }

    /**
     * Starts the thread enum with NO_THREAD = 0x0, then delegates the per-thread entries to
     * appendMkThreadsToRunningThreadDeclaration; the closing header takes per-core brackets like
     * the other running attributes.
     */
    private StructData getRunningThreadDeclaration(final OsGenerator osGenerator) {
        StructData runningThreadDecl = new StructData();
        runningThreadDecl.setBraceStrings("ENUM [",
                "] " + ORTINAME_VS_RUNNINGTHREAD + OrtiGenerator.getMultiCoreBracketsForDeclaration(osGenerator) 
                + ", \"Running thread identification\";");
        runningThreadDecl.add("\"NO_THREAD\" = 0x0");
        
        appendMkThreadsToRunningThreadDeclaration(osGenerator, runningThreadDecl); 
        return runningThreadDecl;
    }
    
    /**
     * Adds tasks first, then only the interrupts that have threads, then the internal threads
     * supplied by OrtiGenerator, each keyed by a quoted thread-name expression in its
     * configuration table.
     */
    private void appendMkThreadsToRunningThreadDeclaration(final OsGenerator generator, StructData runningThreadDecl){
        for (Task osTask : generator.getAllTasks()) {
            runningThreadDecl.add("\"" + osTask.getName() + "\" = \"MK_taskCfgTable[" + generator.getAllTasks().getId(osTask) + "].threadCfg.name\"");
        }
        for (Interrupt osIsr : generator.getAllInterrupts().getInterruptsWithThreads()) {
            // Interrupts here are indexed by getIsrId rather than getId, so the position in
            // MK_isrCfgTable may differ from the index used in the other ISR enums.
            runningThreadDecl.add("\"" + osIsr.getName() + "\" = \"MK_isrCfgTable[" + generator.getAllInterrupts().getIsrId(osIsr) + "].threadCfg.name\"" );
        }
        OrtiGenerator.appendMkInternalThreadsToDeclaration(generator, runningThreadDecl);
    }

    /**
     * Unlike RUNNINGTASK, this enum uses plain numeric task ids with "NO_TASK" = 0xff and has no
     * per-core brackets, so one value covers all cores.
     */
    private StructData getSignalRunningTaskDeclaration(final OsGenerator osGenerator) {
        StructData sigRunningTaskDecl = new StructData();
        sigRunningTaskDecl.setBraceStrings("ENUM [", "] " + ORTINAME_VS_SIGNALTASK + ", \"Trace task identification\";");
        sigRunningTaskDecl.add("\"NO_TASK\" = 0xff");
        
        for (Task osTask : osGenerator.getAllTasks()) {
            sigRunningTaskDecl.add("\"" + osTask.getName() + "\" = "+osGenerator.getAllTasks().getId(osTask));
        }
        
        return sigRunningTaskDecl;
    }
    
    /**
     * Uses the same numeric interrupt ids as the running-ISR enum but a different no-ISR value,
     * 0x3ff, and no per-core brackets.
     */
    private StructData getSignalRunningIsrDeclaration(final OsGenerator osGenerator) {
        StructData sigRunningIsrDecl = new StructData();
        sigRunningIsrDecl.setBraceStrings("ENUM [", "] " + ORTINAME_VS_SIGNALISR2 + ", \"Trace ISR identification\";");
        sigRunningIsrDecl.add("\"NO_ISR\" = 0x3ff");
        
        for (Interrupt osIsr : osGenerator.getAllInterrupts()) {
            sigRunningIsrDecl.add("\"" + osIsr.getName() + "\" = "+osGenerator.getAllInterrupts().getId(osIsr));
        }
        return sigRunningIsrDecl;
    }
    
    /**
     * The dimension flag controls only whether per-core brackets follow the attribute name; the
     * fifteen context codes from 0 to 14 are identical in both uses.
     */
    private StructData getServiceTraceDeclaration(final OsGenerator generator, final String ortiName, final String comment, boolean dimension) {
        StructData serviceTrace = new StructData();
        String dim;
        // With dimension false, dim is empty and the header reads "] vs_SIGNAL_SERVICETRACE,
        // \"Trace Service Identification\";".
        if(dimension){
            dim = OrtiGenerator.getMultiCoreBracketsForDeclaration(generator);
        } else {
            dim = "";
        }
        serviceTrace.setBraceStrings("ENUM [", "] " + ortiName + dim + ", \"" + comment + "\";");
        serviceTrace.add("\"Boot\" = 0");
        serviceTrace.add("\"Task\" = 1");
        serviceTrace.add("\"Cat1\" = 2");
        serviceTrace.add("\"Cat2\" = 3");
        serviceTrace.add("\"Alarm Callback\" = 4");
        serviceTrace.add("\"Shutdown\" = 5");
        serviceTrace.add("\"Internal\" = 6");
        serviceTrace.add("\"Startuphook\" = 7");
        serviceTrace.add("\"Shutdownhook\" = 8");
        serviceTrace.add("\"Errorhook\" = 9");
        serviceTrace.add("\"PreTaskHook\" = 10");
        serviceTrace.add("\"PostTaskHook\" = 11");
        serviceTrace.add("\"PreIsrHook\" = 12");
        serviceTrace.add("\"PostIsrHook\" = 13");
        serviceTrace.add("\"ProtectionHook\" = 14");
        return serviceTrace;
    }
    
    /**
     * Maps the status codes 0 to 8 onto their OSEK error names. The header has per-core brackets
     * but, unlike the other attributes, no description text.
     */
    private StructData getLastErrorDeclaration(final OsGenerator generator) {
        StructData lastError = new StructData();
        lastError.setBraceStrings("ENUM [", "] " + ORTINAME_LASTERROR + OrtiGenerator.getMultiCoreBracketsForDeclaration(generator) + ";");
        lastError.add("\"E_OK\" = 0");
        lastError.add("\"E_OS_ACCESS\" = 1");
        lastError.add("\"E_OS_CALLEVEL\" = 2");
        lastError.add("\"E_OS_ID\" = 3");
        lastError.add("\"E_OS_LIMIT\" = 4");
        lastError.add("\"E_OS_NOFUNC\" = 5");
        lastError.add("\"E_OS_RESOURCE\" = 6");
        lastError.add("\"E_OS_STATE\" = 7");
        lastError.add("\"E_OS_VALUE\" = 8");
        return lastError;
    }

    /**
     * Numbers each application mode by its id in getAppModes(). The name gets per-core brackets
     * only in the microkernel, to match the per-core expression that generate assigns there.
     */
    private void appendAppModeDeclaration(OsGenerator osGenerator, OrtiEntry os) {
        String ortiNameCurrAppMode = ORTINAME_CURRENTAPPMODE;
        // the microkernel keeps the application mode per core
        if (osGenerator.isMicroKernel()) {
            ortiNameCurrAppMode = ORTINAME_CURRENTAPPMODE
                    + OrtiGenerator.getMultiCoreBracketsForDeclaration(osGenerator);
        }
        StructData appmodes = new StructData();
        appmodes.setBraceStrings("ENUM [", "] " + ortiNameCurrAppMode + ", \"Application mode\";");
        for (AppMode osAppMode : osGenerator.getAppModes()) {
            appmodes.add("\"" + osAppMode.getName() + "\" = " + osGenerator.getAppModes().getId(osAppMode));
        }
        // The enum is added straight to the definition here, unlike the other helpers, whose
        // StructData is returned for getDeclaration to format.
        os.addToDefinition(appmodes.getFormattedStructData(true).toArray(new String[0]));
    }
}
