/*
 * Collects the configured IOC communication channels and turns them into generated C headers, C
 * sources and makefile fragments. The list-node constructor builds one IocNGCommunication per list
 * entry and reads the data type include header names from the parent node. setup then registers
 * the list as a microkernel add-on when at least one channel exists. generate assembles the output
 * in a fixed order: file headers and MISRA texts, the channel count, the output of each channel,
 * include directives, the kernel type settings and the makefile sections. It then prints the
 * channel initializer macro and, for the microkernel, a per-application table of readable memory
 * regions. m_channelInitStruct is shared: it is handed out through getChannelInitializeMacro and
 * printed only in genConstants, after the channels have generated.
 */
package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.IMkAddOn;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Helpers;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CData;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.Generator.Output.OutputFiles;

import java.util.ArrayList;

public class IocNGCommunicationList extends AbstractOsElementList<IocNGCommunication> implements IMkAddOn
{
    /**
     * Name of the entries, read from the parent of the channel list node, whose IncludeHeaderName
     * values become m_dataTypeIncludes.
     */
    private static final String IOC_DATATYPE_INCLUDES = "OsIocDataTypeIncludeHeader";

    private static final String IOC_PATH_GEN_INCLUDE = "include/";
    private static final String IOC_PATH_GEN_SRC = "src/";

    private static final String IOC_FILE_GEN_C = "Ioc_gen.c";
    private static final String IOC_FILE_GEN_H = "Ioc_gen.h";
    private static final String IOC_FILE_CH_CFG_H = "Ioc_ChCfg.h";
    private static final String IOC_FILE_CH_CFG_C = "Ioc_configuration.c";
    private static final String IOC_FILE_BUF_TYPES_H = "Ioc_BufferTypes.h";
    private static final String IOC_FILE_GEN_LIBCFG_H = "Ioc_gen_libcfg.h";
    /**
     * Both makefile paths are prefixed with the generator's make directory once, when the class is
     * initialised, not per generation run.
     */
    private static final String IOC_FILE_GEN_MAKE = OsGenerator.getGenMakeDir() + "Ioc_gen_filelist.mak";
    private static final String IOC_FILE_GEN_LIBCFG_MAKE = OsGenerator.getGenMakeDir() + "Ioc_gen_libcfg.mak";

    /**
     * Always included into the channel configuration files; the buffer types header is listed so
     * the configuration sees the generated buffer types.
     */
    private static final String[] includesChannelConfigDecl =
    {   "private/Ioc_tool.h",
        "private/Ioc_configinterface.h",
        /* Buffer type definition */
        IOC_FILE_BUF_TYPES_H
    };
    /**
     * Added to the configuration files instead of includesChannelConfigDeclQm when generate runs
     * for the microkernel.
     */
    private static final String[] includesChannelConfigDeclMk =
    {   "Mk_gen_config.h",
        "Mk_gen_user.h"
    };
    /**
     * Added only when the generator is not a microkernel.
     */
    private static final String[] includesChannelConfigDeclQm =
    {   "Os_config.h"
    };
    /**
     * Used twice in generate: for the wrapper header and for the buffer types header.
     */
    private static final String[] includesAutosarInterfaceDecl =
    {   "public/Ioc_public_api.h"
    };
    
    /**
     * The wrapper output files (outside komI)</br>
     */
    private OutputFiles m_outputFiles_wrapper = new OutputFiles(IOC_PATH_GEN_INCLUDE+IOC_FILE_GEN_H, IOC_PATH_GEN_SRC+IOC_FILE_GEN_C);
    /**
     * The config output files (inside komI)</br>
     */
    private OutputFiles m_outputFiles_config = new OutputFiles(IOC_PATH_GEN_INCLUDE+IOC_FILE_CH_CFG_H, IOC_PATH_GEN_SRC+IOC_FILE_CH_CFG_C);

    /**
     * The buffer types output file (outside komI)</br>
     */
    private OutputFiles m_outputFiles_types = new OutputFiles(IOC_PATH_GEN_INCLUDE+IOC_FILE_BUF_TYPES_H, true);

    /**
     * The libcfg output file (inside komI)</br>
     */
    private OutputFiles m_outputFiles_libcfg = new OutputFiles(IOC_PATH_GEN_INCLUDE+IOC_FILE_GEN_LIBCFG_H, null);

    /**
     * The generated makefile (outside komI)</br>
     */
    private OutputFiles m_genMakeFile = new OutputFiles(IOC_FILE_GEN_MAKE);

    /***
     * The libcfg generated makefile (outside komI)
     */

    private OutputFiles m_genLibCfgMakeFile = new OutputFiles(IOC_FILE_GEN_LIBCFG_MAKE);
    
    /**
     * The identifiers of the header files, to be included into all C files in the communication channels,
     * which contain the application specific data types.
     */
    private ArrayList<String> m_dataTypeIncludes = new ArrayList<String>();
    /**
     * The struct data, which allows to assemble the channel initializer struct.
     */
    private StructData m_channelInitStruct;

    /**
     * Both constructors set these two sections, and generate writes them into the generated
     * makefile, mappings first.
     */
    private FreeFormatText m_genMakeSectionFileList= null;
    private FreeFormatText m_genMakeSectionMappings= null;

    /**
     * Returns the live section object, so any text a caller adds to it ends up in the generated
     * makefile.
     */
    public FreeFormatText getGenMakeSectionFileList()
    {
    	return m_genMakeSectionFileList;
    }

    public FreeFormatText getGenMakeSectionMappings()
    {
    	return m_genMakeSectionMappings;
    }

    /**
     * Builds an empty list without reading any configuration, so requiresIocCode is false and the
     * makefile file list carries only a comment saying the IOC is disabled.
     */
    public IocNGCommunicationList(MessageRouter messages, IArchProperties archProperties)
    {
    	super(messages, archProperties);
        this.m_channelInitStruct = new StructData();
        // Same initializer struct setup as in the list-node constructor, so
        // getChannelInitializeMacro never returns null.
        this.m_channelInitStruct.setOrdinals(true);

        m_genMakeSectionFileList= new FreeFormatText();
        m_genMakeSectionFileList.setComment("There are no files to be compiled, because the IOC is disabled");
        m_genMakeSectionFileList.setCommentStyle(Helpers.CommentStyle.HASH);

        m_genMakeSectionMappings = initGenMakeSectionMappings();
    }

    /**
     * Requires a list node; the data type includes are read from the node's parent, not from the
     * list itself.
     */
    public IocNGCommunicationList(DCtxt listNode, MessageRouter messages, IArchProperties archProperties, OsGenerator generator)
    {
        super(messages, archProperties);
        
        // A null node or a node that is not a list is rejected with a CtxtException, so no partly
        // built list is returned.
        if(listNode!=null && listNode.any.isLst())
        {
            /* Create one communication element per list entry */
            for(DCtxt element : listNode.ctr.getEntries())
            {
                this.m_osElements.add(new IocNGCommunication(element, messages, archProperties, generator));
            }

            /* Read data type include file */
            if(listNode.getParent()!=null)
            {
                // Include names are appended in configuration order and duplicates are kept; the
                // same order later fixes the order of the #include lines and of getGenId.
                for(DCtxt child : listNode.getParent().ctr.getEntries(IOC_DATATYPE_INCLUDES))
                {
                    this.m_dataTypeIncludes.add(child.var.getString("IncludeHeaderName"));
                }
            }

            /* Prepare data objects */
            this.m_channelInitStruct = new StructData();
            this.m_channelInitStruct.setOrdinals(true);

            m_genMakeSectionFileList= new FreeFormatText();
            m_genMakeSectionFileList.setComment("List of generated files to be compiled");
            m_genMakeSectionFileList.setCommentStyle(Helpers.CommentStyle.HASH);
            // Example: with the constants above the makefile line reads "Ioc_GEN_FILES +=
            // $(Ioc_OUTPUT_PATH)/src/Ioc_gen.c", so only the wrapper source is listed here.
            m_genMakeSectionFileList.addToDefinition("Ioc_GEN_FILES += $(Ioc_OUTPUT_PATH)/"+IOC_PATH_GEN_SRC+IOC_FILE_GEN_C);

            m_genMakeSectionMappings = initGenMakeSectionMappings();

        }
        else
        {
            throw new CtxtException("No list node passed to IocNGCommunicationList.");
        }
    }

    /**
     * Produces a section holding only hash-style comment lines that describe the naming
     * conventions; it adds no make statements itself.
     */
    private static FreeFormatText initGenMakeSectionMappings()
    {
        FreeFormatText res = new FreeFormatText();
        res.setComment("Mappings between applications and object files. Should be used to link objects to",
                       "respective data sections.",
                       "Naming convention for user-mode data: IOC_OBJS_APP(__<application_name>)+",
                       "  Where the <application_name> is appended for each application,",
                       "  in the order, in which they appear in the configuration.",
                       "Naming convention for kernel-mode data: IOC_OBJS_KERN(_<core_id>)+",
                       "  Where the suffix is a list of all cores, which may write to the contained variables.",
                       "  The core ids are decimal numbers, sorted in ascending order.",
                       "Naming convention for user-mode data (deprecated):",
                       "IOC_OBJS_APP<_application_id>+",
                       "Naming convention for named user-mode data (deprecated):",
                       "IOC_NM_OBJS_APP<_application_name>+");
        res.setCommentStyle(Helpers.CommentStyle.HASH);

        return res;
    }


    /**
     * Adds MISRA justification comments at the beginning of the configuration, buffer type and
     * libcfg output files. This is needed since generated files violate deliberately MISRA rules.
     * 
     * This function should be called once for each generation of files
     */
    private void addMISRAJustificationsToFiles(OutputCollector output)
    {
        // Each of the three texts is a header printed in both the declaration and definition files
        // of its target, so every generated file opens with its deviation list.
        final FreeFormatText mjConfigC = new FreeFormatText();
        mjConfigC.setHeader(  IDataCollector.PrintLocType.BOTH,
                              "/*",
                              " * MISRA-C:2012 Deviation List",
                              " *",
                              " * MISRAC2012-1) Deviated Rule: 5.1 (required)",
                              " * External identifiers shall be unique.",
                              " *",
                              " * Reason:",
                              " * These identifiers depend on the channel names chosen by the user.",
                              " *",
                              " * MISRAC2012-2) Deviated Rule: 8.6 (required)",
                              " * An identifier with external linkage shall have exactly one",
                              " * external definition.",
                              " *",
                              " * Reason:",
                              " * False positive.",
                              " * There are generated C files for each channel, which define these symbols.",
                              " *",
                              " * MISRAC2012-3) Deviated Rule: 20.1 (advisory)",
                              " * #include directives should only be preceded by preprocessor directives",
                              " * or comments.",
                              " *",
                              " * Reason:",
                              " * The C++ guards allow usage of the OS with a C++-compiler.",
                              " *",
                              " * MISRAC2012-4) Deviated Rule: 11.9 (required)",
                              " * The macro NULL shall be the only permitted form of integer null pointer constant.",
                              " *",
                              " * Reason:",
                              " * The macro IOC_OFFSETOF uses the literal constant 0 as a pointer to an imaginary object",
                              " * with structure type, which allows to determine the offset of one of its fields.",
                              " * The value 0 is necessary to make this offset relative to the start address of an",
                              " * object with that structure type. Furthermore, the null pointer is never dereferenced",
                              " * in the calculation.",
                              "*/",
                              "",
                              "/* Deviation MISRAC2012-1, MISRAC2012-2, MISRAC2012-3 <*> */",
                              ""
                              );

        // The configuration files get the longest list; generate calls this method after adding
        // the default file header, so the header comes first in the envelope.
        output.addToEnvelope(getOutputFilesForConfig(),mjConfigC);

        final FreeFormatText mjTyp = new FreeFormatText();
        mjTyp.setHeader(  IDataCollector.PrintLocType.BOTH,
                              "/*",
                              " * MISRA-C:2012 Deviation List",
                              " *",
                              " * MISRAC2012-1) Deviated Rule: 5.1 (required)",
                              " * External identifiers shall be unique.",
                              " *",
                              " * Reason:",
                              " * These identifiers depend on the channel names chosen by the user.",
                              " *",
                              " * MISRAC2012-2) Deviated Rule: 20.1 (advisory)",
                              " * #include directives should only be preceded by preprocessor directives",
                              " * or comments.",
                              " *",
                              " * Reason:",
                              " * The C++ guards allow usage of the OS with a C++-compiler.",
                              "*/",
                              "",
                              "/* Deviation MISRAC2012-1, MISRAC2012-2 <*> */",
                              ""
                           );

        // The buffer types header has no C file, so this text ends up only in the header.
        output.addToEnvelope(getOutputFilesForTypes(),mjTyp);

        final FreeFormatText mjLibcfg = new FreeFormatText();
        mjLibcfg.setHeader(  IDataCollector.PrintLocType.BOTH,
                          "/*",
                          " * MISRA-C:2012 Deviation List",
                          " *",
                          " * MISRAC2012-1) Deviated Rule: 20.1 (advisory)",
                          " * #include directives should only be preceded by preprocessor directives",
                          " * or comments.",
                          " *",
                          " * Reason:",
                          " * The C++ guards allow usage of the OS with a C++-compiler.",
                          "*/",
                          "",
                          "/* Deviation MISRAC2012-1 <*> */",
                          ""
                       );

        // The libcfg output was created with a null source, so this text lands only in
        // Ioc_gen_libcfg.h.
        output.addToEnvelope(getOutputFilesForLibConfig(),mjLibcfg);

    }


    /**
     * Returns a unique identifier for this generated element. The id must be unique for configured
     * entry tables, which are assembled into the same source file. This ensures to generate
     * artifacts only once.</br>
     * 
     * This id has to consist of the types of the entries within the table. This leaves out all
     * symbolic parts of the entry.
     */
    @Override
    public String getGenId() throws NotInitializedException
    {
        // The id is the base id followed by every include name, concatenated without separators in
        // list order. Example: base "X" with includes "a.h" and "b.h" gives "Xa.hb.h". Lists that
        // differ only in their data type includes therefore get different ids.
        StringBuilder b = new StringBuilder();
        b.append(super.getGenId());
        
        for(String include : this.m_dataTypeIncludes)
        {
            b.append(include);
        }
        
        return b.toString();
    }

    @Override
    public boolean link(OsGenerator generator)
    {
        // Adds nothing beyond the base class linking.
        return super.link(generator);
    }
    
    @Override
    public boolean setup(OsGenerator generator)
    {
        boolean retval = super.setup(generator);
        // The list becomes a microkernel add-on only when there is at least one channel; with no
        // channels the kernel configuration never sees the IOC add-on.
        if(generator.isMicroKernel() && this.requiresIocCode())
        {
            generator.getMkConfig().getAddOns().add(this);
        }
        return retval;
    }

    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException
    {
        final OutputCollector out = new OutputCollector();

        /* Add File headers */
        out.addToEnvelope(this.getOutputFilesForConfig(), generator.getDefaultFileHeader());
        addMISRAJustificationsToFiles(out);
        // The wrapper file header is placed in the macros section of the channels, while the
        // earlier configuration header was added in the collector's current section.
        out.setCurrentSection(IocNGCommunication.IOC_SECTION_NAME_MACROS);
        out.addToEnvelope(this.getOutputFilesForWrapper(), generator.getDefaultFileHeader());
        
        /* Constants */
        Macro numberOfChannels = new Macro(IocNGCommunication.IOC_MACRO_NCHANNELS, Integer.toString(super.size()));
        // Example: three configured channels give the macro value "3". addToEnvelopeFirst puts the
        // count ahead of the headers and MISRA texts already added to the configuration files.
        out.addToEnvelopeFirst(this.getOutputFilesForConfig(), numberOfChannels);
        

        /* Channels */
        out.add(super.generate(generator));

        /* Add includes for channel configurations */
        this.addIncludes(this.getOutputFilesForConfig(), out, includesChannelConfigDecl, IDataCollector.PrintLocType.DECL);
        // The kernel flavour decides whether the microkernel configuration headers or Os_config.h
        // are included.
        if (generator.isMicroKernel())
        {
        	this.addIncludes(this.getOutputFilesForConfig(), out, includesChannelConfigDeclMk, IDataCollector.PrintLocType.DECL);
        }
        else
        {
        	this.addIncludes(this.getOutputFilesForConfig(), out, includesChannelConfigDeclQm, IDataCollector.PrintLocType.DECL);
        }
        // This macro goes to the generator's own configuration files, not to the IOC files: "1"
        // when any channel exists, otherwise "0".
        out.add(generator.genConfigFiles, new Macro("OS_IOC_ENABLED", requiresIocCode() ?"1":"0"));
        
        /* Add includes for AUTOSAR-API */
        this.addIncludes(this.getOutputFilesForWrapper(), out, includesAutosarInterfaceDecl, IDataCollector.PrintLocType.DECL);

        /* Add includes for buffer types */
        this.addIncludes(this.getOutputFilesForTypes(), out, includesAutosarInterfaceDecl, IDataCollector.PrintLocType.DECL);
        // The buffer types header includes the public API header first and then every configured
        // data type header, so application types are known before the buffer types use them.
        this.addIncludes(this.getOutputFilesForTypes(), out, this.getDataTypeIncludes().toArray(new String[0]), IDataCollector.PrintLocType.DECL);

        this.addIncludes(this.getOutputFilesForLibConfig(), out, new String[] { "public/Ioc_defs.h" }, IDataCollector.PrintLocType.DECL);
        
        /* Generate Kernel Type for LibCfg and Library Config Make*/
        out.setDefaultSection();
        // The same kernel type string is written twice: as a C macro in the libcfg header and as a
        // make variable in the libcfg makefile, so both stay consistent.
        String kerneltype =(generator.isMicroKernel())?"IOC_MICROKERNEL":"IOC_AUTOCOREOS";
        
        out.add(this.getOutputFilesForLibConfig(), new Macro("IOC_LCFG_KERNEL_TYPE", kerneltype));
        FreeFormatText makeKerneltype =new FreeFormatText();
        makeKerneltype.setComment("Defines for which OS the IOC is compiled.");
        makeKerneltype.setCommentStyle(Helpers.CommentStyle.HASH);
        makeKerneltype.setDeclaration( "IOC_LCFG_KERNEL_TYPE = "+kerneltype);
        out.add(this.getOutputFilesForLibConfigMake(), makeKerneltype);

    	/* Generate Makefile statements */
    	out.setDefaultSection();
    	// The mappings comment is added before the file list, which fixes their order in
    	// Ioc_gen_filelist.mak.
    	out.add(this.m_genMakeFile, m_genMakeSectionMappings);
    	out.add(this.m_genMakeFile, m_genMakeSectionFileList);

        /* Print configuration data constants */
        genConstants(out);

        // Only the microkernel gets the readable region table. It has one entry per application,
        // in the order the generator returns them, so index i matches the i-th application.
        if (generator.isMicroKernel())
        {
            SectionDataContainer regDecls = new SectionDataContainer();

            StructData mkAppList = new StructData();
            mkAppList.setBraces(true);
            mkAppList.setOrdinals(true);
            mkAppList.setStartInNextLine(false);

            for (Application app :generator.getApplications())
            {
            	String entry;

            	// Example: for a trapping sender application named App1 the entry is
            	// "IOC_ADDRESSRANGE_BEGIN_END_INIT(&IOC_MR_START_ADR(App1),
            	// &IOC_MR_LIMIT_ADR(App1))", and both symbols are also declared as const
            	// ioc_uint8_t. Every other application gets IOC_EMPTY_ADDRESSRANGE_INIT and no
            	// declarations.
            	if (this.isTrappingSender(app))
            	{
                    String begin = "IOC_MR_START_ADR("+app.getName()+")";
                    String end = "IOC_MR_LIMIT_ADR("+app.getName()+")";
                    entry =  "IOC_ADDRESSRANGE_BEGIN_END_INIT(&"+begin+", &"+end+")";
                    regDecls.add( new CData("const ioc_uint8_t "+begin ));
                    regDecls.add( new CData("const ioc_uint8_t "+end ));
            	}
            	else
            	{
                    entry =  "IOC_EMPTY_ADDRESSRANGE_INIT";
            	}
            	 mkAppList.add(entry);
            }
            out.setCurrentSection("Readable Regions Initializer");
            // The region count is tied to MK_CFG_NAPPLICATIONS because the loop above emits
            // exactly one entry per application.
            out.add(this.getOutputFilesForConfig(),new Macro("IOC_CFG_NREADABLEMKREGIONS","MK_CFG_NAPPLICATIONS"));
            out.add(this.getOutputFilesForConfig(),new Macro("IOC_CFG_READABLEMKREGIONS",mkAppList.getFormattedStructData().toArray(new String[0])));
            out.setCurrentSection("Readable Region Symbol Declarations");
            // Declarations are collected only for trapping senders, so this container is empty
            // when no application sends through a trapping channel.
            out.add(this.getOutputFilesForConfig(), regDecls);
        }
        
        return out;
    }

    /**
     * Runs after the channels have generated, so the initializer macro contains whatever entries
     * were placed in m_channelInitStruct up to that point.
     */
    private void genConstants(OutputCollector out)  
    {
    	out.setCurrentSection(IocNGCommunication.IOC_SECTION_NAME_CONST);
    	// Data type headers go into both parts of the configuration files but only into the
    	// wrapper header.
    	this.addIncludes(this.getOutputFilesForConfig(), out, this.getDataTypeIncludes().toArray(new String[0]), IDataCollector.PrintLocType.BOTH);
        this.addIncludes(this.getOutputFilesForWrapper(), out, this.getDataTypeIncludes().toArray(new String[0]), IDataCollector.PrintLocType.DECL);

        out.setCurrentSection(IocNGCommunication.IOC_SECTION_NAME_CHANNEL_INIT);
        // The formatted struct lines become the body of the channel initializer macro, in the
        // order the entries were added.
        final Macro channelSummary = new Macro(IocNGCommunication.IOC_MACRO_CHANNEL_INIT);
        channelSummary.addToDefinition(this.m_channelInitStruct.getFormattedStructData().toArray(new String[0]));
        out.add(this.getOutputFilesForConfig(), channelSummary);
    }
    
    public OutputFiles getOutputFilesForWrapper()
    {
        return m_outputFiles_wrapper;
    }
    public OutputFiles getOutputFilesForConfig()
    {
        return m_outputFiles_config;
    }
    public OutputFiles getOutputFilesForTypes()
    {
        return m_outputFiles_types;
    }
    private OutputFiles getOutputFilesForLibConfig()
    {
        return m_outputFiles_libcfg;
    }
    private OutputFiles getOutputFilesForLibConfigMake()
    {
        return m_genLibCfgMakeFile;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect getGenId and
     * every generated include.
     */
    public ArrayList<String> getDataTypeIncludes()
    {
        return m_dataTypeIncludes;
    }

    /**
     * Adds one header directive per name, in array order, at the given print location. An empty
     * array adds nothing, which happens when no data type includes are configured.
     */
    private void addIncludes(OutputFiles of, OutputCollector out, String[] includes, IDataCollector.PrintLocType printLoc)
    {
        for(String include : includes)
        {
            final FreeFormatText includeFF = new FreeFormatText();
            includeFF.setHeader(printLoc, "#include <"+include+">");
            out.addToEnvelope(of, includeFF);
        }
    }

    /**
     * Hands out the shared initializer struct so that others can add entries before genConstants
     * prints it.
     */
    public StructData getChannelInitializeMacro()
    {
        return this.m_channelInitStruct;
    }

    /**
     * Indicates if code using the IOC must be generated. This is the case if any configured channels exist.
     */
    public boolean requiresIocCode()
    {
        // True as soon as one channel exists; this controls the OS_IOC_ENABLED value and the
        // add-on registration in setup.
        return !this.isEmpty();
    }

    // IMPLEMENT mk addon

    @Override
    public String getMkAddOnId()
    {
        // Fixed identifiers under which the IOC is registered as a microkernel add-on in setup.
        return "MK_ADDON_ID_IOC";
    }

    @Override
    public String getMkAddOnDescriptor()
    {
        return "IOC_mkaddon_descriptor";
    }

    @Override
    public String getMkAddOnDescriptorHeader()
    {
        return "private/Ioc_mkaddon_private.h";
    }

    /**
     * Returns true if any channel marked as sender-trapping has a sender whose sending application
     * is this same Application object; the test compares references, not names. The break only
     * ends the sender loop, but once result is true it never becomes false again.
     */
    private boolean isTrappingSender(Application app)
    {
    	boolean result = false;
        for (IocNGCommunication com :this)
        {
            if (com.isSenderTrapping())
            {
            	for (IocNGCommunication.IocSender sender : com.getSenders())
            	{
        			if (sender.getSendingApp()==app)
        			{
        				result = true;
        				break;
        			}
            	}
            }
        }
    	return result;
    }
}
