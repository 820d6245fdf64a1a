package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.CData;
import eb.Os.Generator.Output.DataTypes.CFunction;
import eb.Os.Generator.Output.DataTypes.CTypedefStruct;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.Generator.Output.OutputFiles;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.TreeSet;

/**
 * One IOC channel. The constructor reads the configuration and chooses the API operations. link()
 * resolves the application references, setup() works out the cross-core flag and checks the init
 * value, and generate() emits the C configuration, buffers, wrappers and make entries.
 */
public class IocNGCommunication extends AbstractOsElement {
  
  /** Configuration element name for the configuration section of this element */
  static public final String SECTION_NAME = "IOC";

  /** Constant to be used as prefix for all generated identifiers */
  public static final String IOC_C_PREFIX = "Ioc_";
  /** Constant for section names */
  public static final String IOC_SECTION_NAME_MACROS = "Channel Initializers";
  /** Constant for section names */
  public static final String IOC_SECTION_NAME_TYPEDEFS = "Typedefs for Buffers";
  /** Constant for section names */
  public static final String IOC_SECTION_NAME_CONST = "Channel Configurations";
  /** Constant for section names */
  public static final String IOC_SECTION_NAME_CHANNEL_ID = "Channel IDs";
  /** Constant for section names */
  public static final String IOC_SECTION_NAME_TYPES = "Buffer data types";
  /** Constant for section names */
  public static final String IOC_SECTION_NAME_CHANNEL_INIT = "Configuration Initializer";
  /** Constant for section names */
  public static final String IOC_SECTION_NAME_BUFFERS = "Channel Buffers";
  /** Constant for section names */
  private static final String IOC_SECTION_NAME_OPS = "Operations";
  /** Constant for section names */
  public static final String IOC_SECTION_NAME_USRMACROS = "IOC channel user macros";

  /* Names of the IOC library interface functions */
  /** Read API function name */
  private static final String IOC_LIB_INTERFACE_READ = "IOC_Read";
  /** Write API function name */
  private static final String IOC_LIB_INTERFACE_WRITE = "IOC_Write";
  /** Send API function name */
  private static final String IOC_LIB_INTERFACE_SEND = "IOC_Send";
  /** Receive API function name */
  private static final String IOC_LIB_INTERFACE_RECV = "IOC_Receive";

  /** Container for Receiver configuration structs */
  private static final String IOC_RECEIVER_PROPERTIES = "OsIocReceiverProperties";
  /** Container for Sender configuration structs */
  private static final String IOC_SENDER_PROPERTIES = "OsIocSenderProperties";
  /** Container path to data type configuration */
  private static final String IOC_DATATYPE = "OsIocDataType";

  /** Parameter name to specify communication semantics */
  private static final String IOC_CFG_COMMUNICATION_TYPE = "OsIocCommunicationSemantics";
  /** Parameter name to specify last-is-best type communication */
  private static final String IOC_CFG_LASTISBEST_COMMUNICATION = "OsIocLastIsBestCommunication";
  /** Parameter name to specify queued type communication */
  private static final String IOC_CFG_QUEUED_COMMUNICATION = "OsIocQueuedCommunication";
  /** Parameter to assign a variable symbol as initialization value 
   * to the last-is-best type communication buffer.  
   */
  private static final String IOC_CFG_DATA_INITIALIZER = "OsIocCommunicationSemantics/OsIocInitValueSymbol";
  /** Parameter name to the communication buffer length */
  private static final String IOC_CFG_BUFFER_LENGTH = "OsIocCommunicationSemantics/OsIocBufferLength";
  /** Parameter to specify if sender API call is inter-core trapping */
  private static final String IOC_CFG_SENDER_API_TRAPPING = "OsIocSenderApiIsTrapping";
  /** Parameter to specify the intra-core lock */
  private static final String IOC_CFG_INTRA_CORE_LOCK_TYPE = "OsIocIntraCoreLockType";
  /** Parameter to specify that there is an interrupt lock to be used by the sender */
  private static final String IOC_CFGVAL_LOCK_TYPE_INTERRUPT = "INTERRUPT_LOCK";
  /** Parameter to specify that the sender does not need any lock */
  private static final String IOC_CFGVAL_LOCK_TYPE_NONE = "NO_LOCK";
   /** Parameter to specify if sender API uses inter-core lock */
  private static final String IOC_CFG_USE_INTER_CORE_LOCK = "OsIocUseInterCoreLock";

  /** Define expecting TRUE - TRUE */
  private static final String IOC_DEFINE_TRUE = "IOC_TRUE";
  /** Define expecting FALSE - FALSE */
  private static final String IOC_DEFINE_FALSE = "IOC_FALSE";
  /** Define expecting QUEUED - QUEUED */
  private static final String IOC_DEFINE_QUEUED = "IOC_QUEUED";
  /** Define expecting UNQUEUED - UNQUEUED */
  private static final String IOC_DEFINE_UNQUEUED = "IOC_UNQUEUED";
  /** Define expecting QUEUED_EXT - QUEUED_EXT */
  private static final String IOC_DEFINE_QUEUED_EXT = "IOC_QUEUED_EXT";
  /** Define expecting UNQUEUED_EXT - UNQUEUED_EXT */
  private static final String IOC_DEFINE_UNQUEUED_EXT = "IOC_UNQUEUED_EXT";
  /** Null pointer symbol of the IOC - IOC_NULL */
  private static final String IOC_DEFINE_NULL = "IOC_NULL";
 
  /** Constant to be used as IOC macro for the number of channels */
  protected static final String IOC_MACRO_NCHANNELS = "IOC_CFG_NCHANNELS";
  /** Constant to be used as IOC macro for the registration of ioc channels */
  protected static final String IOC_MACRO_CHANNEL_INIT = "IOC_CHANNEL_CONFIGURATIONS";
  /** Constant to be used as IOC macro for primitive channels */
  protected static final String IOC_MACRO_PRIMITIVE_INIT = "IOC_DATA_ELEMENT_LENGTH";
   /** Constant to be used as IOC macro for the offset of a struct member */
  protected static final String IOC_MACRO_OFFSETOF = "IOC_OFFSETOF";
  /** The generation path for the data buffer files */
  private static final String IOC_REL_GEN_PATH = "src/";
  /** Constant to be used as sub-prefix for all IOC data buffer files */
  private static final String IOC_CH_DATA_FILE_NAME_PREFIX = IOC_C_PREFIX + "data_";
  /** Space character */
  public static final String WS = " ";
  /** Underline character */
  public static final String UL = "_";
  /** Double underline as variable mapping separator */
  private static final String APPSEP = UL + UL;
  /** Start of a C block comment */
  public static final String IOC_C_COMMENT_OPEN = "/*";
  /** End of a C block comment */
  public static final String IOC_C_COMMENT_CLOSE = "*/";
  /** Continuation string for multiline C block comments */
  public static final String IOC_C_COMMENT_CONTINUE = " * ";

  /** Return value for autosar error handling */
  public static final String IOC_C_AUTOSAR_RETURN = "Std_ReturnType";
  /** AUTOSAR cast to void pointer */
  public static final String IOC_C_CAST_TO_VOID_PTR = "(void *)";

  /** Extension for C code files */
  public static final String IOC_C_FILE_EXTENSION_C = ".c";

  /** C variable name for constant IOC port configurations */
  protected static final String IOC_CONFIG_CHANNEL_CONST_NAME = "IOC_channelConfigurations";
  /** Constant for configuration data type name */
  protected static final String IOC_CONF_DATA_TYPE_NAME = "ioc_config_t";
  /** Constant for IOC data type name */
  protected static final String IOC_UINT32_DATA_TYPE_NAME = "ioc_uint32_t";
  /** Constant for IOC data type name */
  protected static final String IOC_ADDRESS_DATA_TYPE_NAME = "ioc_address_t";
  /** Constant for IOC data type name */
  protected static final String IOC_BOOLEAN_DATA_TYPE_NAME = "ioc_boolean_t";
  /** Constant for IOC data type name */
  protected static final String IOC_STATE_DATA_TYPE_NAME = "ioc_state_t";
  /** Constant for IOC data type name for variable length data elements */
  private static final String IOC_VARLENGTH_TYPE_NAME = "ioc_varlength_t";
  /** Constant for IOC data type name for data element length */
  private static final String IOC_INTLENGTH_TYPE_NAME = "ioc_ilength_t";

  /** Constants Make file object prefix */
  protected static final String IOC_MAKE_VAR_OBJS_PREFIX = "IOC_OBJS_";
  /** Constants Make file object prefix */
  protected static final String IOC_MAKE_VAR_NM_OBJS_PREFIX = "IOC_NM_OBJS_";
  /** Constants Make file object postfix */
  protected static final String IOC_MAKE_VAR_OBJS_KERNEL = "KERN";
  protected static final String IOC_MAKE_VAR_OBJS_USER = "APP";
  /** Constants Make file object output path prefix */
  static final String IOC_MAKE_VAR_OUTPUT_PATH = "$(" + IOC_C_PREFIX.substring(0, IOC_C_PREFIX.length() - 1) + "_OUTPUT_PATH)";
  /** Constants Make file object postfix */
  private static final String IOC_MAKE_OBJ_SUFFIX = ".$(OBJ_FILE_SUFFIX)";

  /**
   * Indicates how to protect internal communication data structures (counters 
   * etc) when a call from an interrupt level API function is accessing them. 
   * 
   *
   */
  protected enum IntraCoreLockingType {
    /** No locking */
    NO_LOCK, 
    /** Need to disable interrupts */
    INTERRUPT_LOCK
  }
 
  
  /** Flag if channel is queued */
  private boolean m_queued = false;
  /** Flag if channel has variable length */
  private boolean m_extended = false;
  /** Flag if channel is cross core */
  private boolean m_crossCore = false;
  /** Number of queue entries (queue size) */ 
  private int m_queueSize = 1;
  private String m_queueVarName = null;
  private String m_bufferName = null;
  private String m_bufferBaseName = null;
  private String m_senderStateVariableName = null;
  private String m_receiverStateVariableName = null;
  private String m_macroNameReaderConfig = null;
  private String m_macroNameWriterConfig = null;
  private String m_macroNameChannelOffsets = null;
  private String m_dataElementOffsetsConstArrName = null;
  private String m_dataElementSizeConstArrName = null;
  private String m_interLockType = null;

  private String m_initDataName = null;
  private String m_variableInit = null;
  private IntraCoreLockingType m_intraLockType;

  /** Data type objects for this data element channel */
  private ArrayList<IocDataType> m_dataTypeList = new ArrayList<IocDataType>();
  /** All receivers configured for this channel */
  private ArrayList<IocReceiver> m_receivers = new ArrayList<IocReceiver>();
  /** All senders configured for this channel */
  private ArrayList<IocSender> m_senders = new ArrayList<IocSender>();
  /** AUTOSAR communication operations of this channel */
  private ArrayList<IocAutosarCommunicationOperation> m_commOps = new ArrayList<IocNGCommunication.IocAutosarCommunicationOperation>();

  private boolean m_isSenderTrapping;
  private boolean m_useInterCoreLock;
  private String m_osSpinlockName;
  private String m_userSpinlockName;
  private SpinLock m_spinlock = null;
  private ApplicationList m_spinLockAppList;
  /** Macro name for the channel configuration */
  private String m_channelCfgMacroName = null;
  /** Macro name for the channel ID */
  private String m_channelIdMacroName = null;


  /** C struct for the data element buffers */
  CTypedefStruct m_typedefStructBuffer = null;

    /**
   * Constructor
   * @param context To read the configuration from
   * @param messages The message router for this object
   * @param archProperties The arch properties for this object
   * @param generator The generator instance to link the channel to
   * 
   * @throws CtxtException on broken Arxml configuration
   */
  public IocNGCommunication(DCtxt context, 
                    MessageRouter messages,
                    IArchProperties archProperties,
                    OsGenerator generator) throws CtxtException {

    super(context, messages, archProperties);
  
    // Example for channel Ch1: buffer Ioc_Ch1_Buffer, element base Ioc_Ch1_DE_, ID macro Ioc_Ch1,
    // config macro Ioc_Ch1_CFG, OS spinlock Sp_Ioc_Ch1, and user lock Ioc_Ch1_lock.
    String channelName = getName();
    m_bufferName = IOC_C_PREFIX + getName() + UL + "Buffer";
    m_bufferBaseName = IOC_C_PREFIX + getName() + UL + "DE" + UL;
    m_senderStateVariableName = IOC_C_PREFIX + channelName + UL + "State" + UL + "Sender";
    m_receiverStateVariableName = IOC_C_PREFIX + channelName + UL + "State" + UL + "Receiver";
    m_macroNameReaderConfig = IOC_C_PREFIX + channelName + UL + "READER" + UL + "END";
    m_macroNameWriterConfig = IOC_C_PREFIX + channelName + UL + "WRITER" + UL + "END";
    m_macroNameChannelOffsets = IOC_C_PREFIX + channelName + UL + "CHANNEL" + UL + "OFFSETS";
    m_dataElementOffsetsConstArrName = IOC_C_PREFIX + channelName + UL + "dataElemOffsets";
    m_dataElementSizeConstArrName =  IOC_C_PREFIX + channelName + UL + "dataElemLengths";
    m_typedefStructBuffer = new CTypedefStruct(IOC_C_PREFIX + channelName);
    m_channelIdMacroName = IOC_C_PREFIX + channelName;
    m_channelCfgMacroName = IOC_C_PREFIX + channelName + "_CFG";

    m_osSpinlockName = "Sp_Ioc_" + channelName;
    m_userSpinlockName = IOC_C_PREFIX + channelName + UL + "lock";
    m_initDataName = IOC_C_PREFIX + channelName + UL + "InitData";

    //
    // Data types
    //
    for (DCtxt listEntry : context.ctr.getEntries(IOC_DATATYPE)) {
      IocDataType dataType = new IocDataType(listEntry, m_messages, m_archProperties);
      m_dataTypeList.add(dataType);
    }   

    // Construction goes on with an empty list. Later code reads element 0 (the single-element
    // operations and pass-by-value macros) and needs at least one entry.
    if (m_dataTypeList.isEmpty()) {
      messages.addMessage(OsGeneratorOperationStatus.IOC_NO_DATA_ELEMENTS(channelName));
    }

    //
    // Communication properties
    //
    m_isSenderTrapping = getConfValueAsBoolean(IOC_CFG_SENDER_API_TRAPPING);  

    // Any other choice is only reported. m_queued stays false and m_queueSize stays 1.
    String commType = getConfChoiceValue(IOC_CFG_COMMUNICATION_TYPE);
    if (commType.equals(IOC_CFG_LASTISBEST_COMMUNICATION)) {
      m_queued = false;

      // Data initializer is not needed for the queued communication channel
      if (getConfEnabledStatus(IOC_CFG_DATA_INITIALIZER)) {
        m_variableInit = getConfValueAsString(IOC_CFG_DATA_INITIALIZER);
        // An empty symbol is reported but still stored, so hasVariableInit() returns true for it.
        if (m_variableInit.equals("")) {
          messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(IOC_CFG_DATA_INITIALIZER,
              "<empty>"));
        }
      }
   
    } else if (commType.equals(IOC_CFG_QUEUED_COMMUNICATION)) {
      m_queued = true;
      // Only queued channels read a length. Last-is-best keeps 1, which becomes the sender
      // buffer's array length.
      m_queueSize = getConfValueAsInt(IOC_CFG_BUFFER_LENGTH);

    } else {
      messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(IOC_CFG_COMMUNICATION_TYPE,
          commType));
    }

    // For an unknown value only a message is recorded, and m_intraLockType is not assigned here.
    String intraCoreLockType = getConfValueAsString(IOC_CFG_INTRA_CORE_LOCK_TYPE);
    // if no lock is selected by user, skip
    if (intraCoreLockType.equals(IOC_CFGVAL_LOCK_TYPE_NONE)) {
      m_intraLockType = IntraCoreLockingType.NO_LOCK;
    } else if (intraCoreLockType.equals(IOC_CFGVAL_LOCK_TYPE_INTERRUPT)) {
      // With a microkernel and a trapping sender, the interrupt lock is replaced by NO_LOCK and a
      // message is raised.
      if(generator.isMicroKernel() && m_isSenderTrapping) {
        m_intraLockType = IntraCoreLockingType.NO_LOCK;
        m_messages.addMessage(OsGeneratorOperationStatus.IOC_INTERRUPT_LOCK_INVALID(getName(),intraCoreLockType));
      } else {
        m_intraLockType = IntraCoreLockingType.INTERRUPT_LOCK;
      }
    } else {
      m_messages.addMessage(OsGeneratorOperationStatus.IOC_INTERRUPT_LOCK_UNKNOWN(getName(),intraCoreLockType));
    }

    // use inter core spin lock
    m_useInterCoreLock = getConfValueAsBoolean(IOC_CFG_USE_INTER_CORE_LOCK);

    // With one used core the inter-core lock is dropped. No spinlock is created then, and
    // getSpinLock() yields IOC_NULL.
    if(m_useInterCoreLock && generator.getNumUsedCores() == 1) {
      m_useInterCoreLock = false;
      m_messages.addMessage(OsGeneratorOperationStatus.IOC_IGNORE_INTERCORELOCK_SC(getName()));
    }

    //
    // Receiver
    //
    for (DCtxt listEntry : context.ctr.getEntries(IOC_RECEIVER_PROPERTIES)) {
      IocReceiver newReceiver = new IocReceiver(listEntry, messages, archProperties);
      m_receivers.add(newReceiver);
    }
    
    //
    // Senders
    //
    for (DCtxt listEntry : context.ctr.getEntries(IOC_SENDER_PROPERTIES)) {
      IocSender newSender = new IocSender(listEntry, messages, archProperties);
      m_senders.add(newSender);
    }

    // A channel is extended when it carries more than one element, or when its single element has
    // variable length. Extended channels get a lengths array in the buffer struct and the _EXT
    // semantics.
    if(m_dataTypeList.size() > 1 || (!m_dataTypeList.isEmpty() && m_dataTypeList.get(0).hasVariableLength())) {
      m_extended = true;
    }

    // Operations are generated in list order. Queued channels add EmptyQueue first, and more than
    // one element selects the group variants.
    if (m_queued) {
      m_commOps.add(new IocAutosarEmptyQueueOperation());
      if (m_dataTypeList.size() > 1) {
        m_commOps.add(new IocAutosarReceiveGroupOperation());
        m_commOps.add(new IocAutosarSendGroupOperation());
      } else {
        m_commOps.add(new IocAutosarReceiveOperation());
        m_commOps.add(new IocAutosarSendOperation());
      }
    } else {
      if (m_dataTypeList.size() > 1) {
        m_commOps.add(new IocAutosarReadGroupOperation());
        m_commOps.add(new IocAutosarWriteGroupOperation());
      } else {
        m_commOps.add(new IocAutosarReadOperation());
        m_commOps.add(new IocAutosarWriteOperation());  
      }
    }

    // get the inter lock type from arch with platform specific parameters
    m_interLockType = archProperties.getConfDBParameter("IOC_INTER_LOCK_TYPE");

    // add a spinlock if needed
    if(m_useInterCoreLock && !isPlatformSpecificLockUsed()) {
      // Only inter-core locks without a platform lock get an OS spinlock.
      // isPlatformSpecificLockUsed() reads m_interLockType, so the platform lock type must be read
      // before this check. The application list starts empty and link() fills it with the sending
      // applications.
      SpinLockList spinlocks = generator.getSpinlocks();
      m_spinLockAppList = new ApplicationList(m_messages, m_archProperties);
      m_spinlock = new SpinLock(m_messages, m_archProperties, 
          m_osSpinlockName, null,
          m_spinLockAppList, null);
      spinlocks.add(m_spinlock);
    }
  }
  
  /**
   * Method for generating a unique identifier to compare elements on generic
   * level.
   */
  @Override
  public String getGenId() throws NotInitializedException {
    // The ID concatenates channel fields, then data types, receivers and senders in list order.
    // Reordering any list changes the ID.
    StringBuilder b = new StringBuilder();  
    b.append(super.getGenId());

    // Variables
    b.append(m_bufferName);
    b.append(m_variableInit);
    
    // General Gen ID
    b.append(m_queued);
    b.append(m_queueVarName);
    b.append(m_queueSize);

    // First the data types
    for (IocDataType data : getDataTypeList()) {
      b.append(data.getGenId());
    }

    // Then the receivers
    for (IocReceiver rec : getReceivers()) {
      b.append(rec.getGenId());
    }

    // Next the senders
    for (IocSender send : getSenders()) {
      b.append(send.getGenId());
    }

    return b.toString();

  }

  @Override
  public boolean link(OsGenerator generator) {
    // Uses &= so every child is still linked after a failure and all messages get reported.
    boolean retVal = super.link(generator);

    for (IocDataType dataType : m_dataTypeList) {
      retVal &= dataType.link(generator);
    }

    for (IocReceiver rec : m_receivers) {
      retVal &= rec.link(generator);
    }

    for (IocSender send : m_senders) {
      retVal &= send.link(generator);
      // The spinlock exists only when it was created in the constructor. Its applications are
      // exactly the sending applications.
      if(m_spinlock != null) {
        m_spinLockAppList.add(send.getSendingApp());
      }
    }
    return retVal;
  }
  
  
  @Override
  public boolean setup(OsGenerator generator) {
    boolean retVal = super.setup(generator);

    for (IocDataType dataType : m_dataTypeList) {
      retVal &= dataType.setup(generator);
    }

    for (IocSender sender : getSenders()) {
      retVal &= sender.setup(generator);
    }

        for (IocReceiver rec : getReceivers()) {
      retVal &= rec.setup(generator);
    }
    
    // Calculate the cross core flag
    int firstSendingCore = -1;
    // Needs resolved applications from link(). A channel is cross-core if any sender or receiver
    // sits on a different core than the first sender. Example: senders on cores 0 and 0 with a
    // receiver on core 1 gives true. With no senders the reference stays -1, so any receiver on a
    // real core marks the channel cross-core.
    for (IocSender sender : getSenders()) {
      int coreAssignment = sender.getSendingApp().getCoreAssignment();
      if (firstSendingCore == -1) {
        firstSendingCore = coreAssignment;
      } else if (coreAssignment != firstSendingCore) {
        m_crossCore = true;
      }
    }
    for (IocReceiver receiver : getReceivers()) {
      if (receiver.getReceivingApp().getCoreAssignment() != firstSendingCore) {
        m_crossCore = true;
      }
    }

    // Check if an init value symbol is allowed for this channel
    if (m_variableInit != null) { 
      // Each later check overwrites the reason, so only one message is raised. The priority runs:
      // queued, then variable length, then group, then extended.
      String reason = null;
      if (m_extended) {
        reason = "Is an extended channel";
      }
      if (m_dataTypeList.size() > 1) {
        reason = "Is a group-communication channel";
      }
      for (IocDataType dataType : m_dataTypeList) {
        if (dataType.hasVariableLength()) {
          reason = "Is a variable length transmission channel";
        }
      }
      if (m_queued) {
        reason = "Queues are initially empty";
      }
      if (reason != null) {
        m_messages.addMessage(OsGeneratorOperationStatus.IOC_UNALLOWED_INITSYMBOL(getName(), reason));
      }
    }

    return retVal;
  }

  @Override
  public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
    IocNGCommunicationList iocList = generator.getIocNGCommunication();
    OutputFiles of_config = iocList.getOutputFilesForConfig();
    OutputCollector out = new OutputCollector();

    // Names must exist before any implementation or alias is generated. initializeAPINames()
    // throws on a second call, so generate() can run only once per channel instance.
    for (IocAutosarCommunicationOperation commOp : m_commOps) {
      commOp.initializeAPINames();
    }

    SectionDataContainer sectMacros = new SectionDataContainer(IOC_SECTION_NAME_MACROS);
    SectionDataContainer sectConst = new SectionDataContainer(IOC_SECTION_NAME_CONST);

    // The reader and writer end macros are added before the channel macro that names them, so they
    // come first in the section.
    genConfigChannelEnd(iocList, sectMacros);
    genConfigChannel(iocList, sectMacros);

    // Configuration and derived constants
    genConfigConstants(iocList, sectConst, sectMacros);

    genBufferTypes(iocList, out);
    genBuffers(iocList, out);
    genChannelIdMacros(iocList, out);

    mapDataFiles(generator, iocList, out);

    out.add(of_config, sectMacros);
    out.add(of_config, sectConst);

    for (IocAutosarCommunicationOperation commOp : m_commOps) {
      out.add(commOp.genAutosarInterfaces(iocList));
    }

    SectionDataContainer sectUserMacros = getOpSectionDataContainer();
    OutputFiles of_wrapper = iocList.getOutputFilesForWrapper();
    genIocReInit(sectUserMacros);
    out.add(of_wrapper, sectUserMacros);

    return out;
  }

  private void genIocReInit(SectionDataContainer sectUserMacros) {
    // A reinit macro is made only for unqueued channels that have one element or no init symbol.
    if(!this.isQueued() && (getDataTypeList().size() == 1 || !this.hasVariableInit() )) {
      String name = "Ioc_ReInit_" + getName();
      Macro macroReInit = new Macro(name + "()", "IOC_ReInit(" + m_channelIdMacroName + ")");
      sectUserMacros.add(macroReInit);

      // if there are multiple senders on the channel, then we add aliases for each sender
      if(getSenders().size() > 1) {
        // use linked set as there can be repetitions
        LinkedHashSet<String> aliases = new LinkedHashSet<String>();
        // The linked set keeps sender order and removes duplicates when senders share an ID,
        // giving aliases like Ioc_ReInit_Ch1_2.
        for (IocSender sender : getSenders()) {
          aliases.add(name + "_" + sender.getSenderId());
        }

        for(String alias: aliases) {
          sectUserMacros.add(new Macro(alias, name));
        }
      }
    }
  }

  protected SectionDataContainer getOpSectionDataContainer() {
    return new SectionDataContainer(IOC_SECTION_NAME_OPS+" "+getName());
  }
  
  private void genChannelIdMacros(IocNGCommunicationList iocList,
      OutputCollector out) {
    SectionDataContainer sectChannelIDs = new SectionDataContainer(IOC_SECTION_NAME_CHANNEL_ID);
    OutputFiles of_wrapper = iocList.getOutputFilesForWrapper();

    // The numeric channel ID comes from the channel list. The same ID appears in the data file
    // names via getChDataFileNameStem().
    Macro channelIdMacro = new Macro(m_channelIdMacroName,
        Integer.toString(iocList.getId(this)));
    sectChannelIDs.add(channelIdMacro);
    out.add(of_wrapper, sectChannelIDs);
  }

  /**
   * Generate the typedef struct
   */
  private void genBufferTypes(IocNGCommunicationList iocList, OutputCollector out) {
    SectionDataContainer sectBuffersTypedef = new SectionDataContainer(IOC_SECTION_NAME_TYPEDEFS);

    StructData bufferArrayDeclarator = new StructData();
    bufferArrayDeclarator.setSeparator("");
    // The struct body ends with "};" and uses no separator between members.
    bufferArrayDeclarator.setBraceStrings("{", "};"); // separate struct def to 
    //                                                // allow usage of genInitializer()

    if(m_extended) {
      // The lengths array comes first in the struct and has one entry per element.
      bufferArrayDeclarator.add("ioc_ilength_t lengths[" + m_dataTypeList.size() + "];");
    }

    // Copy the single struct members into the struct declarator
    for (IocDataType dataType : m_dataTypeList) {
      // Uses only the first formatted line of each member definition, for example "T
      // Ioc_Ch1_DE_1".
      bufferArrayDeclarator.add(dataType.getCData().getFormattedDefinition().get(0));
    }

    // Add the struct data to the struct definition 
    m_typedefStructBuffer.addToDefinition(bufferArrayDeclarator.getFormattedStructData().toArray(new String[0]));
    sectBuffersTypedef.add(m_typedefStructBuffer);

    out.add(iocList.getOutputFilesForTypes(), sectBuffersTypedef);
  }

  /**
   * Adds entries to the IOC_OBJS_ make variables.
   */
  private void mapDataFiles(OsGenerator generator, IocNGCommunicationList iocList,
      OutputCollector out) throws NotInitializedException {
    FreeFormatText bufMappings = iocList.getGenMakeSectionMappings();

    // Generate mappings for senders
    String senderObjsVar = IOC_MAKE_VAR_OBJS_PREFIX; 
    // Example: a trapping channel with senders on cores 2, 0 and 2 gives IOC_OBJS_KERN_0_2, sorted
    // and deduplicated. Otherwise senders in AppA and AppB give IOC_OBJS_APP__AppA__AppB, one
    // entry per sender.
    if(m_isSenderTrapping) {
      senderObjsVar += IOC_MAKE_VAR_OBJS_KERNEL;
      // if it is kernel trapping, add the cores used for sending to the variable
      TreeSet<Integer> cids = new TreeSet<Integer>();
      for (IocSender sender : m_senders) {
        int cid = sender.getSendingApp().getCoreAssignment();
        cids.add(cid);
      }
      for (Integer cid : cids) {
        senderObjsVar += UL + cid.toString();
      }
    } else {
      senderObjsVar += IOC_MAKE_VAR_OBJS_USER;
      for (IocSender sender : m_senders) {
        senderObjsVar += APPSEP + sender.getSendingApp().getName();
      }
    }
    bufMappings.addToDefinition(senderObjsVar + " += " + getSenderFileName(iocList) + IOC_MAKE_OBJ_SUFFIX);

    // Generate mappings for receivers
    String receiverObjsVar = IOC_MAKE_VAR_OBJS_PREFIX; 
    // Receivers get their own object file only for queued channels, matching genBuffers().
    if(m_queued) {
      receiverObjsVar += IOC_MAKE_VAR_OBJS_USER;
      for (IocReceiver receiver : m_receivers) {
        receiverObjsVar += APPSEP + receiver.getReceivingApp().getName();
      }
      bufMappings.addToDefinition(receiverObjsVar  + " += " + getReceiverFileName(iocList) + IOC_MAKE_OBJ_SUFFIX);
    }
  }

  /**
   * Init data is defined only for an unqueued single-element channel with an init symbol;
   * genConfigChannel() uses the same test.
   */
  private boolean hasInitData() {
    return (!isQueued() && getDataTypeList().size() == 1 && hasVariableInit());
  }

  private String getInitDataName() {
    return m_initDataName;
  }

  /**
   * Generates static_assert statements to check if the channel has data elements which
   * are too large to be handled by the IOC.
   * 
   * @param out The created out file is based on sec.
   * @param file The out file which specifies the name and location of the data file.
   * @param sec The section data container which shall receive the assert statements.
   */
  private void genSizeofDataElementStaticAsserts(final OutputCollector out, final OutputFiles file,
      SectionDataContainer sec) {

    FreeFormatText incl = new FreeFormatText();
    incl.setHeader(IDataCollector.PrintLocType.DEF, "#include <private/" + IOC_C_PREFIX + "static_asserts.h>");
    out.addToEnvelope(file, incl);
    
    ArrayList<String> asserts = new ArrayList<String>();
    // Generate the sizeof asserts. Each type that has to be checked is uniquely
    // needed to be added only once.
    TreeSet<String> ids = new TreeSet<String>();

    // Each distinct type name gets one assert. The MISRA start marker is written before the first
    // assert and the stop marker only if there was one. An empty element list yields only the
    // comment and blank lines.
    asserts.add("");
    asserts.add("/* If one of the following asserts fails, the given type is too large to be handled by the IOC.");
    asserts.add(" * For further information see the \"IOC limits\" section of the IOC documentation.");
    asserts.add("*/");
    for (IocDataType t : m_dataTypeList) {
      // The ID set is empty only before the first element is added, so this fires at most once.
      if (ids.size() == 0) {
      // We need to add the MISRA deviations only if there are valid statements to compile
        asserts.add("/* Deviation MISRAC2012-1 <START> */");
      }
      String id = t.toString();
      if (!ids.contains(id)) {
        ids.add(id);
        asserts.add("IOC_DESIZEOF_ASSERT(" + id + ");");
      }
    }

    if (ids.size() != 0) {
      asserts.add("/* Deviation MISRAC2012-1 <STOP> */");
    }
    asserts.add(""); /* force a \n at the end of the asserts*/
    sec.addToDefinition(asserts.toArray(new String[0]));
  }

  private void genBuffers(IocNGCommunicationList iocList, OutputCollector out) throws NotInitializedException {
    SectionDataContainer sectBuffersSend = new SectionDataContainer(IOC_SECTION_NAME_BUFFERS+" Senders");
    SectionDataContainer sectBuffersReceive = new SectionDataContainer(IOC_SECTION_NAME_BUFFERS+" Receivers");
    SectionDataContainer sectBuffersMacro = new SectionDataContainer(IOC_SECTION_NAME_MACROS);
    
    // A copy of the config output files, redirected to the channel's own data file. Example for
    // channel ID 3: src/Ioc_data_kern_c1_ch3_Send.c for one trapping sender on core 1, or
    // src/Ioc_data_app_ch3_Send.c otherwise.
    OutputFiles of_sender = new OutputFiles(iocList.getOutputFilesForConfig());
    of_sender.setDataFileName(IOC_REL_GEN_PATH+getSenderFileName(iocList)+IOC_C_FILE_EXTENSION_C);

    FreeFormatText misraDeviations = new FreeFormatText();
    misraDeviations.setHeader(IDataCollector.PrintLocType.DEF, 
         "/*"
        ," * MISRA-C:2012 Deviation List"
        ," *"
        ," * MISRAC2012-1) Deviated Rule: 5.6 (required)"
        ," * A typedef name shall be a unique identifier."
        ," *"
        ," * Reason:"
        ," * The typedef is only used to construct a mechanism, which allows to make"
        ," * assertions at compile time. The defined types are never used to create objects."
        ,"*/"
        ,"");
    out.addToEnvelope(of_sender, misraDeviations);

    sectBuffersSend.addToDefinition(getMappingInfo(true));
    // Check type sizes
    genSizeofDataElementStaticAsserts(out, of_sender, sectBuffersSend);

    // Sender buffer definition
    String queueLength = "[" + m_queueSize + "]";
    // The array length is the queue size, so last-is-best channels get a one-entry buffer.
    String bufferDecl = m_typedefStructBuffer.getCIdentifier() + WS + m_bufferName + queueLength;
    CData buffer = new CData(bufferDecl);
    buffer.setLocation(IDataCollector.PrintLocType.BOTH);
    sectBuffersSend.add(buffer);

    // Count variable on sender
    CData stateSender = new CData(IOC_STATE_DATA_TYPE_NAME +WS+ m_senderStateVariableName);
    stateSender.setLocation(IDataCollector.PrintLocType.BOTH);
    sectBuffersSend.add(stateSender);

    // Inter core lock object
    if (isPlatformSpecificLockUsed()) {
      // Declared only when a platform lock type exists, the inter-core lock is on and the sender
      // does not trap. This matches the &lock that getSpinLock() puts in the config.
      CData lock = new CData(m_interLockType + WS + m_userSpinlockName);
      lock.setLocation(IDataCollector.PrintLocType.BOTH);
      sectBuffersSend.add(lock);
    }

    // A channel with configured data initializer defines a variable where the data initializer
    // points to if the channel is last is best
    if (hasInitData()) {
      CData init = new CData("const " + getDataTypeList().get(0) + WS + getInitDataName(), getVariableInit());
      init.setLocation(IDataCollector.PrintLocType.BOTH);

      sectBuffersSend.add(init);
    }
    
    // Mapping for make file
    out.add(of_sender, sectBuffersSend);
    addToGenMakeFile(out, iocList, of_sender.getDataFileName());

    // Receiver state only exists for queued channels
    if (m_queued) {
      OutputFiles of_receiver = new OutputFiles(iocList.getOutputFilesForConfig());
      of_receiver.setDataFileName(IOC_REL_GEN_PATH+getReceiverFileName(iocList)+IOC_C_FILE_EXTENSION_C);

      // Count variable on receiver
      CData stateReceiver = new CData(IOC_STATE_DATA_TYPE_NAME +WS+ m_receiverStateVariableName);
      stateReceiver.setLocation(IDataCollector.PrintLocType.BOTH);
      sectBuffersReceive.addToDefinition(getMappingInfo(false));
      sectBuffersReceive.add(stateReceiver);

      // Mapping for make file
      out.add(of_receiver, sectBuffersReceive);
      addToGenMakeFile(out, iocList, of_receiver.getDataFileName());
    }
    out.add(iocList.getOutputFilesForConfig(),sectBuffersMacro);
  }

  private String getReceiverFileName(final IocNGCommunicationList iocList) {
    StringBuilder receiverFileName = new StringBuilder(IOC_CH_DATA_FILE_NAME_PREFIX);
    receiverFileName.append(IOC_MAKE_VAR_OBJS_USER.toLowerCase());
    receiverFileName.append(getChDataFileNameStem(iocList) + "_Receive");
   
    return receiverFileName.toString();
  }

  private String getSenderFileName(final IocNGCommunicationList iocList) {
    StringBuilder senderFileName = new StringBuilder(IOC_CH_DATA_FILE_NAME_PREFIX);
    if (m_isSenderTrapping) {
      senderFileName.append(IOC_MAKE_VAR_OBJS_KERNEL.toLowerCase() + UL);
      if(m_senders.size() > 1) {
        senderFileName.append("shared");
      } else {
        // A trapping channel with one sender names the file after that sender's core. This path
        // needs at least one sender.
        senderFileName.append("c" + Integer.toString(m_senders.get(0).getSendingApp().getCoreAssignment()));
      }
    } else {
      senderFileName.append(IOC_MAKE_VAR_OBJS_USER.toLowerCase());
    }
    senderFileName.append(getChDataFileNameStem(iocList) + "_Send");

    return senderFileName.toString();
  }

  private String getMappingInfo(boolean isSender) throws NotInitializedException {
    String eol = System.getProperty("tresos.line.separator");
    StringBuilder mappingInfo = new StringBuilder();
    mappingInfo.append("/* ");
    mappingInfo.append("The following OS Objects need to have write access"
        + " to this file:" + eol + IOC_C_COMMENT_CONTINUE);
    ArrayList<String> accessors = new ArrayList<String>();
    if (isSender) {
      if (m_isSenderTrapping) {
        accessors.add("Kernel");
      } else {
       for(IocSender curSender : m_senders) {
         accessors.add(curSender.getSendingApp().getName());
       }
      }
    } else {
      if (m_queued) {
        for(IocReceiver curReceiver : m_receivers) {
          accessors.add(curReceiver.getReceivingApp().getName());
        }
      }
    }
    // A continuation prefix goes between accessors but not after the last. An unqueued receiver
    // side lists none, giving just the header and close.
    for(int i = 0; i < accessors.size(); i++) {
      mappingInfo.append(accessors.get(i));
      mappingInfo.append(eol);
      if (i < accessors.size() -1) {
        mappingInfo.append(IOC_C_COMMENT_CONTINUE);
      }
    }
    mappingInfo.append(IOC_C_COMMENT_CLOSE);

    return mappingInfo.toString();
  }

  private void addToGenMakeFile(OutputCollector out,
      IocNGCommunicationList iocList, String dataFileName) {
    FreeFormatText iocMake = iocList.getGenMakeSectionFileList();
    iocMake.addToDefinition(
        "Ioc_GEN_FILES" + WS + "+=" + WS 
        + IOC_MAKE_VAR_OUTPUT_PATH + "/" + dataFileName);
 
  }

  /**
   * Generates the constant configuration data and stores in supplied sections
   * @param iocList The IOC channel list
   * @param sectConst The constant data section to add the configuration data
   * @param sectMacros The macro section to add the configuration macros
   */
  private void genConfigConstants(IocNGCommunicationList iocList, SectionDataContainer sectConst, SectionDataContainer sectMacros) {
    StructData dataElementSizes = new StructData();
    StructData dataElementOffsets = new StructData();
    Macro dataElementOffsetsMacro = new Macro(m_macroNameChannelOffsets);

    dataElementSizes.setCommentIndentation(0);

    // A single element is written inline without indentation. Several elements are numbered and
    // placed one per line.
    if(m_dataTypeList.size() <= 1) {
      dataElementSizes.setIndentation("");
    } else {
      dataElementSizes.setOrdinals(true);
      dataElementSizes.setEndOfLine(System.getProperty("tresos.line.separator"));
    }
    for (IocDataType dataType : m_dataTypeList) {
      dataElementSizes.add(dataType.getCSize());
      dataElementOffsets.add(IOC_MACRO_OFFSETOF + "(" + m_typedefStructBuffer.getCIdentifier() + ", " + dataType.getCIdentifier() + ")");
    }

    dataElementOffsetsMacro.addToDefinition(dataElementOffsets.getFormattedStructData().toArray(new String[0]));
    sectMacros.add(dataElementOffsetsMacro);

    // Both arrays have one entry per element in list order. The offsets come from the offsets
    // macro built just above.
    CData deOffsets = new CData("const " + IOC_UINT32_DATA_TYPE_NAME + " " + m_dataElementOffsetsConstArrName + "[" +
        Integer.toString(m_dataTypeList.size())+ "]", m_macroNameChannelOffsets);
    CData deSizes = new CData("const " + IOC_INTLENGTH_TYPE_NAME + " " + m_dataElementSizeConstArrName + "[" +
        Integer.toString(m_dataTypeList.size())+ "]", dataElementSizes.toString());
    sectConst.add(new FreeFormatText("", "/* Deviation MISRAC2012-4 <1> */"));
    sectConst.add(deOffsets);
    sectConst.add(deSizes);
  }

  /**
   * Generates the macros for the receiver and sender ends of the channel. All the data in these macros are at channel level.
   * @param iocList The IOC channel list
   * @param sectMacros The macro section to add the configuration macros
   */
  private void genConfigChannelEnd(IocNGCommunicationList iocList, SectionDataContainer sectMacros) throws NotInitializedException {
  
    StructData channelEndReceiveInitializer = new StructData();
    StructData channelEndSendInitializer = new StructData();
    Macro channelEndConfig = new Macro(m_macroNameReaderConfig);
    // The receiving applications' permission masks are ORed into one mask. Example: masks 0x1 and
    // 0x4 give "0x5", lowercase hex without padding.
    long accessingapplications = 0;
    
    // Trapping flags
    if (m_isSenderTrapping) {
      channelEndSendInitializer.add(IOC_DEFINE_TRUE, "trapping");
    } else {
      channelEndSendInitializer.add(IOC_DEFINE_FALSE, "trapping");
    }
    // The receiver end is never marked trapping.
    channelEndReceiveInitializer.add(IOC_DEFINE_FALSE, "trapping");

    // Receiver
    for(IocReceiver receiver : m_receivers) {
      accessingapplications = (accessingapplications | receiver.getReceivingApp().getPermissionMask());
    }

    channelEndReceiveInitializer.add("0x" + Long.toString(accessingapplications, 16), "accessors");
    // Only queued channels have a receiver state variable; unqueued readers get IOC_NULL.
    if(m_queued) {
      channelEndReceiveInitializer.add("&" + m_receiverStateVariableName, "state");
    } else {
      channelEndReceiveInitializer.add(IOC_DEFINE_NULL, "state");
    }
    
    channelEndConfig.addToDefinition(channelEndReceiveInitializer.getFormattedStructData().toArray(new String[0]));
    sectMacros.add(channelEndConfig);

    // Sender
    channelEndConfig = new Macro(m_macroNameWriterConfig);
    // Reset so the writer mask holds only sender applications.
    accessingapplications = 0;

    for(IocSender sender : m_senders) {
      accessingapplications = (accessingapplications | sender.getSendingApp().getPermissionMask());
    }
    
    channelEndSendInitializer.add("0x" + Long.toString(accessingapplications, 16), "accessors");
    channelEndSendInitializer.add("&" + m_senderStateVariableName, "state");
    channelEndConfig.addToDefinition(channelEndSendInitializer.getFormattedStructData().toArray(new String[0]));
    sectMacros.add(channelEndConfig);
  }

  /**
   * Generates the configuration struct
   * @param sectMacros The macro section to add the configuration macros
   */
  private void genConfigChannel(IocNGCommunicationList iocList, SectionDataContainer sectMacros) {
    StructData channelInitializer = new StructData();
    Macro channelConfig = new Macro(m_channelCfgMacroName);

    channelConfig.setComment("Configuration for IOC channel with ID: " + iocList.getId(this) +
        ", Name: " + getName());

    channelInitializer.add(m_bufferName, "buffer");
    channelInitializer.add(getBufferSize(), "bufferSize");
    channelInitializer.add(m_macroNameReaderConfig, "readerConfig");
    channelInitializer.add(m_macroNameWriterConfig, "writerConfig");
    channelInitializer.add(getIntraLockType(), "writerLockTypeLocalCore");
    channelInitializer.add(getIntraLock(), "writerLockLocalCore");
    channelInitializer.add(getInterLockType(), "writerLockTypeCrossCore");
    channelInitializer.add(getSpinLock(), "writerLockCrossCore");
    channelInitializer.add(m_dataElementSizeConstArrName, "dataElemLengths");
    channelInitializer.add(m_dataElementOffsetsConstArrName, "dataElemOffsets");
    channelInitializer.add(Integer.toString(m_queueSize), "numQueueEntries");
    channelInitializer.add(getCommSemantics(), "commSemantics");
    channelInitializer.add(Integer.toString(m_dataTypeList.size()), "numDataElements");

    String initAddr = IOC_DEFINE_NULL;
    // Points to the constant defined in the sender data file, or stays IOC_NULL.
    if(hasInitData()) {
      initAddr = "(&" + getInitDataName() + ")";
    }
    channelInitializer.add(initAddr, "initData");
    
    channelConfig.addToDefinition(channelInitializer.getFormattedStructData().toArray(new String[0]));


    sectMacros.add(channelConfig);

    // Register the channel
    StructData channelSummary = iocList.getChannelInitializeMacro();
    // Adds this channel to the list-wide initializer. The order of generate() calls sets the order
    // of entries there.
    channelSummary.add(m_channelCfgMacroName);
  }

  private String getIntraLock() {
    switch (m_intraLockType) {
    case NO_LOCK:
    case INTERRUPT_LOCK:
      return IOC_DEFINE_NULL;
    default:
      throw new CtxtException("Unexpected IntraLockType: " + m_intraLockType);
  }
  }

  private boolean isPlatformSpecificLockUsed() {
    boolean usePlatformSpecificLock = false;
    // A platform lock needs the inter-core lock, a lock type from the architecture, and a
    // non-trapping sender.
    if(m_useInterCoreLock && (m_interLockType != null)) {
      if(!m_isSenderTrapping) {
        usePlatformSpecificLock = true;
      }
    }
    return usePlatformSpecificLock;
  }

  private String getSpinLock() {
    String spinLock = null;
    // Three outcomes: the address of the platform lock object, the OS spinlock cast to a void
    // pointer, or IOC_NULL.
    if(m_useInterCoreLock) {
      if(isPlatformSpecificLockUsed()) {
        spinLock = "&" + m_userSpinlockName;
      } else {
        spinLock = IOC_C_CAST_TO_VOID_PTR + WS + m_osSpinlockName;
      }
    } else {
      spinLock = IOC_DEFINE_NULL;
    }

    return spinLock;
  }
  
  private String getInterLockType() {
    String lockType;
    String accessTypePostFix;
    // A platform lock is never used with a trapping sender, so this condition has the same result
    // as m_isSenderTrapping alone.
    if (m_isSenderTrapping && !isPlatformSpecificLockUsed()) {
      accessTypePostFix = "_KERNEL";
      } else {
        accessTypePostFix = "_USER";
      }
  
    if(m_useInterCoreLock) {
      lockType = "IOC_LOCKINIT_INTER" + accessTypePostFix;
    } else {
      lockType = "IOC_LOCKINIT_NO_LOCK";
    }

    return lockType;
  }

  private String getIntraLockType() {
    String lockType;
    String accessTypePostFix;
    if (m_isSenderTrapping) {
      accessTypePostFix = "_KERNEL";
    } else {
      accessTypePostFix = "_USER";
    }
    switch (m_intraLockType) {
    case NO_LOCK:
      lockType = "IOC_LOCKINIT_NO_LOCK";
      break;
    case INTERRUPT_LOCK:
      lockType = "IOC_LOCKINIT_INTRA_INT" + accessTypePostFix;
      break;
    default:
      throw new CtxtException("Unexpected IntraLockType: " + m_intraLockType);
    }
    
    return lockType;
  }

  /**
   * The size covers the whole array, including every queue entry.
   */
  private String getBufferSize() {
      return "sizeof(" + m_bufferName + ")";
  }

  private String getCommSemantics() {
    String commSemantics = null;

    // Queued and extended map to the four semantics constants; for example, queued with one fixed
    // element gives IOC_QUEUED.
    if (m_queued && m_extended) {
      commSemantics = IOC_DEFINE_QUEUED_EXT;
    } else if (m_queued && !m_extended) {
      commSemantics = IOC_DEFINE_QUEUED;
    } else if (!m_queued && m_extended) {
      commSemantics = IOC_DEFINE_UNQUEUED_EXT;
    } else { 
      commSemantics = IOC_DEFINE_UNQUEUED;
    }

    return commSemantics;
  }


  @Override
  public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
    // These elements have special treatments, don't retrieve automatically
    StructData config = new StructData(getName());
      
    return config;
  }

  @Override
  public String getElementTypeName() {
    return "Ioc";
  }

  /**
   * Returns the data elements of this data element
   * channel.
   * The order of this list must match the order in the macros,
   * which are used by the read/write code.
   */
  public ArrayList<IocDataType> getDataTypeList() {
    return m_dataTypeList;
  }
  
  /**
   * Returns the receiver configuration structs
   */
  public ArrayList<IocReceiver> getReceivers() {
    return m_receivers;
  }

  /**
   * Returns the sender configuration structs
   */
  public ArrayList<IocSender> getSenders() {
    return m_senders;
  }

  /**
   * Returns the trapping status of the sender
   */
  public boolean isSenderTrapping() {
    return m_isSenderTrapping;
  }
  
  /**
   * Returns the name of the IOC buffer variable
   */
  public String getVariableName() {
    return m_bufferName;
  }
  
  /**
   * Returns true if an initialization is defined for this channel
   */
  public boolean hasVariableInit() {
    return (m_variableInit != null);
  }
  
  /**
   * Returns the defined initialization for this channel.
   * This value can only be used if hasVariableInit() is true.
   */
  public String getVariableInit() {
    return m_variableInit;
  }
  
  /**
   * Returns the name of the IOC queue variable
   */
  public String getQueueVarName() {
    return m_queueVarName;
  }

  /**
   * Returns the maximum length of the queue 
   */
  public int getQueueSize() {
    return m_queueSize;
  }

  /** 
   * Returns the queue type of this channel 
   * @return true if queued, else false
   */
  public boolean isQueued() {
    return m_queued;
  }

  /** 
   * Returns the cross core state of this channel
   * @return true if sending from one core to another, else false
   */
  public boolean isCrossCore() {
    return m_crossCore;
  }

  /**
   * Calculate the variable name for a single data type buffer in the struct.
   * The number of the struct element in the typedef struct is attached to the name.
   */  
  public String bufferVarName(IocDataType dataType) {
    // Group channels append the list position, so the second element gives Ioc_Ch1_Buffer1.
    // Single-element channels keep the plain buffer name.
    String retval = getVariableName();
    if(getDataTypeList().size() > 1) {
      retval += getDataTypeList().indexOf(dataType);
    }
    return retval;
  }


  /** 
   * Data element type and handling for communication over this handler
   */
  public class IocDataType extends AbstractOsElement {
    // Keys for configuration entries
    private static final String IOC_COMPLEX_TYPE = "IsComplexType";
    private static final String IOC_ARRAYSTRING_TYPE = "IsArrayOrStringType";
    private static final String IOC_DATATYPE_NAME = "DataTypeName";
    private static final String IOC_VARIABLE_LENGTH = "VariableLength";

    /** 
     * A flag that declares that this data type shall be treated as a C89 
     * structure for access functions
     */
    private boolean m_complexType = false;

    /**
     * A boolean flag that defines if the type is compatible to C89 array/string
     * type.  Only valid for complex types.
     */
    private boolean m_arrayOrStringType = false;

    /**
     * The configured data type name to use
     */
    private String m_datatypeName = "";

    /**
     * The index of the data type in the channel configuration
     */
    private int m_index;

    /**
     * The C identifier of this data type
     */
    private String m_cIdentifier;

    /**
     * Flag if this data type has variable length
     */
    private boolean m_variableLength = false;

    

    /**
     * Constructor
     * @param dataTypeRef Context of the data type config to read configuration from
     * @param messages The message router for this object
     * @param archProperties The arch properties for this object
     * 
     * @throws CtxtException on broken Arxml configuration
     */
    public IocDataType(DCtxt dataTypeRef, MessageRouter messages, 
        IArchProperties archProperties) throws CtxtException {
      super(dataTypeRef, messages, archProperties);

      // Get index of this data type
      dataTypeRef.opt.setOptions(2);
      // The index comes from the configuration context, not from list position. Argument and slot
      // numbers are derived from it.
      m_index = dataTypeRef.getIndex();

      // Get the configured flags
      m_complexType = getConfValueAsBoolean(IOC_COMPLEX_TYPE);
      if (m_complexType) {
        m_arrayOrStringType = getConfValueAsBoolean(IOC_ARRAYSTRING_TYPE);
      }

      // Get the data type name and check if it compiles as a C identifier
      m_datatypeName = getConfValueAsString(IOC_DATATYPE_NAME);
      if (!checkC(m_datatypeName)) {
        messages.addMessage(OsGeneratorOperationStatus.IOC_NO_DATATYPE_NAME(
            IocNGCommunication.this.getName(), getName(), m_datatypeName));
      }

      // Set internal identifier
      m_cIdentifier = m_bufferBaseName + m_index;

      // Check if this data type has variable length
      m_variableLength = getConfValueAsBoolean(IOC_VARIABLE_LENGTH);

      // The element identifier appends the configured index to the channel base name, so index 1
      // gives Ioc_Ch1_DE_1. Variable length on a primitive type is reported but the flag is kept.
      boolean isPrimitive = !m_complexType && !m_arrayOrStringType;
      if(m_variableLength && isPrimitive) {
        messages.addMessage(OsGeneratorOperationStatus.IOC_VARIABLE_LENGTH_PRIMITIVE(IocNGCommunication.this.getName(), m_datatypeName));
      }
    }

    /**
     * Create the parameters name for autosar function with this data type
     * @param generateType Add the C data type name
     * @param isSource Property to set the pointer and constness
     * @param isInMacroBody Special handling for macros
     */
    public String getAutosarParamName(boolean generateType, boolean isSource, boolean isInMacroBody) {
      // Examples for type T and index 1: a source primitive gives "T arg0", a sink primitive gives
      // "T * arg0", a complex source gives "T const * arg0", and an array/string source gives
      // "void const * arg0". Without a type, a macro body gives "(void *) (arg0)", or "(arg0)" for
      // a complex type. Otherwise it gives plain "arg0".
      StringBuilder retVal = new StringBuilder();
      boolean addBrackets = false;
      if (generateType) { 
        // create function type
        if (isArrayOrStringType()) {
          retVal.append("void ");
        } else {
          retVal.append(m_datatypeName + " ");
        }
        // add pointer if needed
        if(isArrayOrStringType() || isComplexType() || !isSource) {
          // add const if it is source
          if (isSource) {
            retVal.append("const ");
          }
          retVal.append("* ");
        }
      } else {
        // add cast if this is a macro body or type
        if (isInMacroBody) {
          addBrackets = true;
          // complex types are not casted
          if (!isComplexType()) {
            retVal.append("(void *) ");
          }
        }
      }
      
      if (addBrackets) {
        retVal.append("(");
      }

      // Argument numbers are the configured index minus one, so index 1 gives arg0. The lengthArg
      // names and the element slots in the wrappers use the same numbering.
      retVal.append("arg" + Integer.toString(m_index - 1));

      if (addBrackets) {
        retVal.append(")");
      }

      return retVal.toString();
    }

    /**
    * Returns the C sizeof expression of this data type
    */
    public String getCSize() {
      // Uses the configured type name, so the size is that of the whole type.
      return "sizeof(" + this.toString() + ")";
    }

    /**
     * Calculate the definition as CData for a single data type memory area
     * which will be part of a typedef struct.
     * @return CData object with struct member entry
     */
    public CData getCData() {
      StringBuilder bufferDefinition = new StringBuilder();

      // All data types are stored with their configured type
      boolean treatAsComplex = true;
      if (treatAsComplex) {
        bufferDefinition.append(this.toString());
      } else {
        bufferDefinition.append(IOC_ADDRESS_DATA_TYPE_NAME);
      }
      bufferDefinition.append(WS);
      bufferDefinition.append(m_cIdentifier);

      CData bufferDefinitionCData = new CData(bufferDefinition.toString());
      bufferDefinitionCData.setLocation(IDataCollector.PrintLocType.BOTH);
      return bufferDefinitionCData;
    }

    @Override
    public String getGenId() throws NotInitializedException {
      StringBuilder b = new StringBuilder(); 
      b.append(super.getGenId());
      b.append(m_complexType);
      b.append(m_arrayOrStringType);
      b.append(m_datatypeName);
      b.append(m_variableLength);
      return b.toString();
    }

    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
      return null;
    }

    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
      return null;
    }

    @Override
    public String getElementTypeName() {
      return "OsIocDataType";
    }
    

    /**
     * Returns the C identifier of this data type, which can be used for
     * variable definition and structure initialization.
     */
    public String getCIdentifier() {
      return m_cIdentifier;
    }

    /**
     * Returns the configured index of this type
     */
    public int getIndex() {
      return m_index;
    }

    /**
     * Returns the data type name as configured
     */
    @Override
    public String toString() {
      return m_datatypeName;
    }

    /**
     * Returns true if the type is complex, which means it will be handled C-compiler 
     * transparently from C95 on. False indicates a very simple type (not C89 array or structure).
     */
    public boolean isComplexType() {
      return m_complexType;
    }

    /**
     * Returns true if the type categorized as 'arrayOrStringType'.
     * There is no check for a valid C topology (like no structs, no arrays of structs,
     * nor statically defined length).
     */
    public boolean isArrayOrStringType() {
      return m_arrayOrStringType;
    }
    /**
     * Returns true if this element shall be handled as variable length communication element
     */
    public boolean hasVariableLength() {
      return m_variableLength;
    }
  }

  /**
   * Configuration of a receiver of the data
   */
  public class IocReceiver extends AbstractOsElement {
    private static final String IOC_RECEIVER_ID = "OsIocReceiverId";
    private static final String IOC_RECEIVER_PULL_CB = "OsIocReceiverPullCB";
    private static final String IOC_RECEIVING_APPLICATION = "OsIocReceivingOsApplicationRef";
    
    /** Runnable ID used to identify the receiver */
    private int m_receiverId = 0;

    /** The receiving application reference as configured*/
    private String m_receivingAppStr = null;

    /** Reference to the receiving application */
    private Application m_receivingApp;
 
    /** Call back function name to be called upon pull based receive */
    private String m_callback = null;

    /**
     * Constructor
     * @param context To read the configuration from
     * @param messages The message router for this object
     * @param archProperties The arch properties for this object
     * 
     * @throws CtxtException on broken Arxml configuration
     */
    public IocReceiver(DCtxt context, 
        MessageRouter messages,
        IArchProperties archProperties) throws CtxtException {
      super(context, messages, archProperties);

      // Get configuration values
      if(getConfEnabledStatus(IOC_RECEIVER_ID)) {
        m_receiverId = getConfValueAsInt(IOC_RECEIVER_ID);
      }
      // Only the first referenced application is used.
      m_receivingAppStr = getConfRefListValues(IOC_RECEIVING_APPLICATION)[0];

      if (getConfEnabledStatus(IOC_RECEIVER_PULL_CB)) {
        m_callback = getConfValueAsString(IOC_RECEIVER_PULL_CB);
      }
    }

    @Override
    public String getGenId() throws NotInitializedException {
      StringBuilder b = new StringBuilder(); 
      b.append(super.getGenId());
      b.append(m_receiverId);
      b.append(m_receivingAppStr);
      b.append(m_callback);
      return b.toString();
    }

    /**
     * Link the receiving application reference
     */
    @Override
    public boolean link(OsGenerator generator) {
      boolean retval = super.link(generator);

      if (m_receivingAppStr != null) {
        // An unresolved reference leaves the application null and raises a message. Later callers
        // of getReceivingApp() dereference it.
        m_receivingApp = generator.getApplications().get(m_receivingAppStr);

        if (m_receivingApp == null) {
          m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
              getElementTypeName(), this.getName(), "Application", m_receivingAppStr));
        }
      }

      return retval;
    }

    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
     return null;
    }

    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
      return null;
    }

    @Override
    public String getElementTypeName() {
      return "OsIocReceiverProperties";
    }

    public int getReceiverId() {
      return m_receiverId;
    }
   
    public Application getReceivingApp() {
      return m_receivingApp;
    }

    public String getCallback() {
      return m_callback;
    }

  }  

  /**
   * Configuration of a sender of the data
   */
  public class IocSender extends AbstractOsElement {
    
    private static final String IOC_SENDER_ID = "OsIocSenderId";
    private static final String IOC_SENDING_APPLICATION = "OsIocSendingOsApplicationRef";
 
    /** Runnable ID, which is used to identify the sender */
    private int m_senderId = 0;

    /** The sending application reference as configured */
    private String m_sendingAppStr = null;

    /** Reference to the sending application */
    private Application m_sendingApp;


    /**
     * Constructor
     * @param context To read the configuration from
     * @param messages The message router for this object
     * @param archProperties The arch properties for this object
     * 
     * @throws CtxtException on broken Arxml configuration
     */
    public IocSender(DCtxt context, 
        MessageRouter messages,
        IArchProperties archProperties) throws CtxtException {
      super(context, messages, archProperties);

      // Get configuration values
      if(getConfEnabledStatus(IOC_SENDER_ID)) {
        m_senderId = getConfValueAsInt(IOC_SENDER_ID);
      }

      m_sendingAppStr = getConfRefListValues(IOC_SENDING_APPLICATION)[0];
    }

    @Override
    public String getGenId() throws NotInitializedException {
      StringBuilder b = new StringBuilder(); 
      b.append(super.getGenId());
      b.append(m_senderId);
      b.append(m_sendingAppStr);
      return b.toString();
    }

    /**
     * Link the sending application reference
     */
    @Override
    public boolean link(OsGenerator generator) {
      boolean retval = super.link(generator);

      if (m_sendingAppStr != null) {
        m_sendingApp = generator.getApplications().get(m_sendingAppStr);

        if (m_sendingApp == null) {
          m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
              getElementTypeName(), this.getName(), "Application", m_sendingAppStr));
        }
      }

      return retval;
    }

    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
      return null;
    }

    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
      return null;
    }

    @Override
    public String getElementTypeName() {
      return "OsIocSenderProperties";
    }

    public int getSenderId() {
      return m_senderId;
    }
  
    public Application getSendingApp() {
      return m_sendingApp;
    }
  }

  /**
   * Abstract description of generic functions for autosar RTE based communication.
   */
  private abstract class IocAutosarCommunicationOperation {
    final protected String m_functionName;
    final protected String m_functionLegacyName;
    private boolean m_isSource;

    /**
     * List of the channel and operation dependent names for this operation
     */
    protected LinkedHashSet<String> m_names = null;

    public IocAutosarCommunicationOperation(String functionName, boolean isSource) {
      // This constructor uses the same string for the new and legacy names.
      this.m_functionName = functionName;
      this.m_functionLegacyName = functionName;
      this.m_isSource = isSource;
    }

    public IocAutosarCommunicationOperation(String functionName, String functionLegacyName, boolean isSource) {
      this.m_functionName = functionName;
      this.m_functionLegacyName = functionLegacyName;
      this.m_isSource = isSource;
    }

    /**
     * Return the C implementation of the wrapper function with
     * the autosar parameter protos of the current function as arguments.
     * @return The lines of the C function body
     */
    abstract protected String[] getAutosarWrapperDefinition();

    /**
     * Example for a reader with T0 fixed and T1 variable length: "T0 * arg0, T1 * arg1,
     * ioc_varlength_t *lengthArg1". Readers get the length as an out pointer; writers get it by
     * value.
     */
    protected String getParametersForGroupPrototype() {
      StringBuilder parameters = new StringBuilder();
      for (IocDataType dataType : m_dataTypeList) {
        parameters.append(dataType.getAutosarParamName(true, m_isSource, true));
        // add lengths if needed
        if (dataType.hasVariableLength()) {
          int i = dataType.getIndex() - 1;
          parameters.append(", " + IOC_VARLENGTH_TYPE_NAME + " ");
          if(!m_isSource) {
            parameters.append("*");
          }
          parameters.append("lengthArg" + i);
        }
        // A separator goes after every element except the last in list order.
        if(m_dataTypeList.indexOf(dataType) < m_dataTypeList.size() - 1) {
          parameters.append(", ");
        }
      }
      return parameters.toString();
    }

    public OutputCollector genAutosarInterfaces(IocNGCommunicationList iocList) {
      OutputCollector out = new OutputCollector();
      OutputFiles of_wrapper = iocList.getOutputFilesForWrapper();

      genImplementation(out, of_wrapper);

      genAPIAliases(out, of_wrapper);

      return out;
    }

    protected void genImplementation(OutputCollector out,
        OutputFiles of_wrapper) {
      // A single fixed-length element gives a function-like macro when the operation reads, or
      // when the element is complex. Everything else gets a real wrapper function. So Read and
      // Receive never reach their throwing branch for fixed-length data, because such a channel is
      // not extended and takes the macro path.
      if (!m_extended && (!m_isSource || (m_dataTypeList.get(0).isComplexType())) ) {
        genPassByValueMacros(out, of_wrapper);
      } else {
        genPassByPointerWrappers(out, of_wrapper);
      }
    }

    /**
     * Example for channel Ch1: Read gives IocRead_Ch1 and legacy Ioc_Read_Ch1. ReadGroup gives
     * IocReadGroup_Ch1 and legacy Ioc_Read_Group_Ch1. A sender ID of 2 appends _2 to both.
     */
    private String getFunctionIdentifier(String suffix) {
      return String.format("Ioc%s_%s%s",
          m_functionName, getName(), suffix);
    }

    protected String getPrimaryFunctionIdentifier() {
      // The primary name is the first one inserted. For multi-sender sources that is the first
      // sender's new-style identifier, and every other name becomes an alias macro for it.
      return m_names.iterator().next();
    }

    private String getLegacyIdentifier(String suffix) {
      return String.format(IOC_C_PREFIX + "%s_%s%s",
          m_functionLegacyName, getName(), suffix);
    }
    
    /**
     * Creates all the names which are needed to generate the channel.
     * This is done once to avoid name mismatches for the access functions which
     * have to use equivalent names for a given channel as the callee
     * and caller.
     */
    public void initializeAPINames() {
      if (m_names != null) {
        throw new CtxtException("IOC channel names have already been initialized.");
      }

      m_names = new LinkedHashSet<String>();
      if (m_isSource) {
        // With several senders, each sender ID gets its own pair of names. The set drops
        // duplicates when two senders share an ID.
        if (m_senders.size() > 1) {
          for (IocSender sender : m_senders) {
            String senderId = UL + Integer.toString(sender.getSenderId());
            m_names.add(getFunctionIdentifier(senderId));
            m_names.add(getLegacyIdentifier(senderId));

          }
        } else {
          m_names.add(getFunctionIdentifier(""));
          m_names.add(getLegacyIdentifier(""));
        }
      } else {
        m_names.add(getFunctionIdentifier(""));
        m_names.add(getLegacyIdentifier(""));

        // Queued channels get no per-receiver names; only unqueued reads add one pair per receiver
        // ID.
        if (!isQueued()) {
          for (IocReceiver reader : m_receivers) {
            String recvId = UL + Integer.toString(reader.getReceiverId());
            m_names.add(getFunctionIdentifier(recvId));
            m_names.add(getLegacyIdentifier(recvId));
          }
        }
      }
    }

    /**
     * Generate the channel alias macros
     * @param out The file collector for results
     * @param of_wrapper type of files where the output shall be added
     */
    protected void genAPIAliases(OutputCollector out,
        OutputFiles of_wrapper) {
      SectionDataContainer sectFuncs = getOpSectionDataContainer();
      String original = getPrimaryFunctionIdentifier();

      for (String name : m_names) {
        if (!name.equals(original)) {
          sectFuncs.add(new Macro(name, original));
        }
      }
      out.add(of_wrapper, sectFuncs);
    }
  
    private void genPassByPointerWrappers(OutputCollector out,
        OutputFiles of_wrapper) {
      SectionDataContainer sectFuncs = getOpSectionDataContainer();
      String functionIdentifier = getPrimaryFunctionIdentifier();

      CFunction iocFunction = new CFunction(
          String.format("%s %s(%s)",
              IOC_C_AUTOSAR_RETURN,
              functionIdentifier,
              getParametersForGroupPrototype()));

      iocFunction.addToDefinition(getAutosarWrapperDefinition());
      sectFuncs.add(iocFunction);

      out.add(of_wrapper, sectFuncs);
    }
    
    private void genPassByValueMacros(OutputCollector out, OutputFiles of_wrapper) {
      SectionDataContainer sectFuncs = getOpSectionDataContainer();
      String functionIdentifier = getPrimaryFunctionIdentifier();
      StringBuilder interfaceDef = new StringBuilder();
      IocDataType dataType  = m_dataTypeList.get(0);
     
      interfaceDef.append("#define ");
      interfaceDef.append(functionIdentifier);
      interfaceDef.append("(");
      // Example for a non-complex element: #define IocRead_Ch1(arg0) IOC_Read(Ioc_Ch1, (void *)
      // (arg0)). A complex element gives (arg0) without the cast.
      interfaceDef.append(dataType.getAutosarParamName(false, false, false));
      interfaceDef.append(")");
      interfaceDef.append(WS);
      interfaceDef.append("IOC_"+m_functionName);
      interfaceDef.append("(");
      interfaceDef.append(m_channelIdMacroName);
      interfaceDef.append(", " + dataType.getAutosarParamName(false, false, true));
      interfaceDef.append(")");

      FreeFormatText interfaceMacro = new FreeFormatText(interfaceDef.toString());
      sectFuncs.add(interfaceMacro);
      out.add(of_wrapper, sectFuncs);
    }

    private void addSourceExtArgsTo(FreeFormatText definition) {
      // One slot per element, indexed by the configured index minus one. Non-complex arguments
      // arrive by value and are passed by address. Fixed elements take their length from sizeof of
      // the configured type.
      definition.addToDefinition(String.format("ioc_extinput_t elements[%d];", m_dataTypeList.size()));

      for (IocDataType dataType : m_dataTypeList) {
        int i = dataType.getIndex() - 1;
        String ptrExpr;
        if (dataType.isComplexType()) {
          ptrExpr = dataType.getAutosarParamName(false, false, true);
        } else {
          ptrExpr = "&" + "(" + dataType.getAutosarParamName(false, false, false) + ")";
        }
        definition.addToDefinition(String.format(
            "elements[%d].data = %s;",
            dataType.getIndex()-1,
            ptrExpr));
        if(dataType.hasVariableLength()) {
          definition.addToDefinition(String.format(
              "elements[%d].length = (%s) lengthArg%d;",
              i,
              IOC_INTLENGTH_TYPE_NAME,
              i));
        } else {
          definition.addToDefinition(String.format(
              "elements[%d].length = (%s) %s;",
              i,
              IOC_INTLENGTH_TYPE_NAME,
              dataType.getCSize()));
        }
      }
    }

    protected String[] getWriteExtWrapperDef() {
      FreeFormatText definition = new FreeFormatText();
      definition.addToDefinition(IOC_C_AUTOSAR_RETURN + " ret;");

      addSourceExtArgsTo(definition);

      definition.addToDefinition(String.format(
            "ret = (%s) IOC_WriteExt(%s, elements);",
            IOC_C_AUTOSAR_RETURN,
            m_channelIdMacroName));

      definition.addToDefinition("return ret;");

      return definition.getFormattedDefinition().toArray(new String[0]);
    }

    protected String[] getSendExtWrapperDef() {
      FreeFormatText definition = new FreeFormatText();
      definition.addToDefinition(IOC_C_AUTOSAR_RETURN + " ret;");

      addSourceExtArgsTo(definition);

      definition.addToDefinition(String.format(
            "ret = (%s) IOC_SendExt(%s, elements);",
            IOC_C_AUTOSAR_RETURN,
            m_channelIdMacroName));

      definition.addToDefinition("return ret;");

      return definition.getFormattedDefinition().toArray(new String[0]);
    }

    protected String[] getReadExtWrapperDef() {
      FreeFormatText definition = new FreeFormatText();

      definition.addToDefinition(IOC_C_AUTOSAR_RETURN + " ret;");

      definition.addToDefinition(String.format(
          "%s lengths[%d];",
          IOC_INTLENGTH_TYPE_NAME,
          m_dataTypeList.size()));

      definition.addToDefinition(String.format(
          "void * destinations[%d];", m_dataTypeList.size()));

      definition.addToDefinition("/* Set pointers to elements */");
      for (IocDataType dataType : m_dataTypeList) {
        definition.addToDefinition(String.format(
            "destinations[%d] = %s;",
            dataType.getIndex()-1,
            dataType.getAutosarParamName(false, false, true)));
      }

      // The IOC call fills the lengths array. Only variable-length elements copy their length back
      // to the caller, and fixed lengths are discarded.
      definition.addToDefinition(String.format(
            "ret = (%s) IOC_ReadExt(%s, lengths, (const void *)destinations);",
            IOC_C_AUTOSAR_RETURN,
            m_channelIdMacroName));

      for (IocDataType dataType : m_dataTypeList) {
        if(dataType.hasVariableLength()) {
          int i = dataType.getIndex() - 1;
          definition.addToDefinition(String.format(
              "*(lengthArg%d) = (%s) lengths[%d];",
              i,
              IOC_VARLENGTH_TYPE_NAME,
              i));
        }
      }

      definition.addToDefinition("return ret;");

      return definition.getFormattedDefinition().toArray(new String[0]);
    }

    protected String[] getReceiveExtWrapperDef() {
      FreeFormatText definition = new FreeFormatText();
      definition.addToDefinition(IOC_C_AUTOSAR_RETURN + " ret;");

      definition.addToDefinition(String.format(
          "%s lengths[%d];",
          IOC_INTLENGTH_TYPE_NAME,
          m_dataTypeList.size()));

      definition.addToDefinition(String.format(
          "void * destinations[%d];", m_dataTypeList.size()));

      definition.addToDefinition("/* Set pointers to data elements */");
      for (IocDataType dataType : m_dataTypeList) {
        definition.addToDefinition(String.format(
            "destinations[%d] = %s;",
            dataType.getIndex()-1,
            dataType.getAutosarParamName(false, false, true)));
      }

      definition.addToDefinition(String.format(
            "ret = (%s) IOC_ReceiveExt(%s, lengths, (const void *)destinations);",
            IOC_C_AUTOSAR_RETURN,
            m_channelIdMacroName));

      for (IocDataType dataType : m_dataTypeList) {
        if(dataType.hasVariableLength()) {
          int i = dataType.getIndex() - 1;
          definition.addToDefinition(String.format(
              "*(lengthArg%d) = (%s) lengths[%d];",
              i,
              IOC_VARLENGTH_TYPE_NAME,
              i));
        }
      }

      definition.addToDefinition("return ret;");

      return definition.getFormattedDefinition().toArray(new String[0]);
    }

    protected CtxtException newUnsupportedImplementationException() {
      return new CtxtException(
          "Generator falsely tried to "
          +"create a C function implementation for operation \""
          + m_functionName + "\" "
          + "of channel \"" + getName() + "\"");
    }
  }

  
  /**
   * Functions to implement autosar communication operations as wrapper functions.
   */
  private class IocAutosarReadOperation extends IocAutosarCommunicationOperation {
    public IocAutosarReadOperation() {
      super("Read", false);
    }

    @Override
    protected String[] getAutosarWrapperDefinition() {
      IocDataType type = m_dataTypeList.get(0);
      String[] res;
      if(type.hasVariableLength()) {
        res = getReadExtWrapperDef();
      } else {
        throw newUnsupportedImplementationException();
      }
      return res;
    }
  }
  
  private class IocAutosarReadGroupOperation extends IocAutosarCommunicationOperation {
    public IocAutosarReadGroupOperation() {
      super("ReadGroup", "Read_Group", false);
    }

    @Override
    protected String[] getAutosarWrapperDefinition() {
      return getReadExtWrapperDef();
    }
  }
  
  private class IocAutosarWriteOperation extends IocAutosarCommunicationOperation {
    public IocAutosarWriteOperation() {
      super("Write", true);
    }

    @Override
    protected String[] getAutosarWrapperDefinition() {
      IocDataType type = m_dataTypeList.get(0);
      String[] res;
      if(type.hasVariableLength()) {
        res = getWriteExtWrapperDef();
      } else {
        // Reached only for a single fixed-length, non-complex element that is written. The
        // parameter is taken by value, so the wrapper passes its address to IOC_Write.
        res = new String[] {
            String.format("return (%s) IOC_Write(%s, &(%s));",
                IOC_C_AUTOSAR_RETURN,
                m_channelIdMacroName,
                m_dataTypeList.get(0).getAutosarParamName(false, false, false))
        };
      }

      return res;
    }
  }
  
  private class IocAutosarWriteGroupOperation extends IocAutosarCommunicationOperation {
    public IocAutosarWriteGroupOperation() {
      super("WriteGroup", "Write_Group", true);
    }

    @Override
    protected String[] getAutosarWrapperDefinition() {
      return getWriteExtWrapperDef();
    }
  }
  
  private class IocAutosarReceiveOperation extends IocAutosarCommunicationOperation {
    public IocAutosarReceiveOperation() {
      super("Receive", false);
    }

    @Override
    protected String[] getAutosarWrapperDefinition() {
      IocDataType type = m_dataTypeList.get(0);
      String[] res;
      if(type.hasVariableLength()) {
        res = getReceiveExtWrapperDef();
      } else {
        throw newUnsupportedImplementationException();
      }

      return res;
    }
  }
  
  private class IocAutosarSendOperation extends IocAutosarCommunicationOperation {
    public IocAutosarSendOperation() {
      super("Send", true);
    }

    @Override
    protected String[] getAutosarWrapperDefinition() {
      IocDataType type = m_dataTypeList.get(0);
      String[] res;
      if(type.hasVariableLength()) {
        res = getSendExtWrapperDef();
      } else {
        res = new String[] {
            String.format("return (%s) IOC_Send(%s, &(%s));",
                IOC_C_AUTOSAR_RETURN,
                m_channelIdMacroName,
                m_dataTypeList.get(0).getAutosarParamName(false, false, false))
        };
      }

      return res;
    }
  }
  
  private class IocAutosarSendGroupOperation extends IocAutosarCommunicationOperation {
    public IocAutosarSendGroupOperation() {
      super("SendGroup", "Send_Group", true);
    }

    @Override
    protected String[] getAutosarWrapperDefinition() {
      return getSendExtWrapperDef();
    }
  }
  
  private class IocAutosarReceiveGroupOperation extends IocAutosarCommunicationOperation {
    public IocAutosarReceiveGroupOperation() {
      super("ReceiveGroup", "Receive_Group", false);
    }

    @Override
    protected String[] getAutosarWrapperDefinition() {
      return getReceiveExtWrapperDef();
    }
  }
  
  private class IocAutosarEmptyQueueOperation extends IocAutosarCommunicationOperation {
    public IocAutosarEmptyQueueOperation() {
      super("EmptyQueue", true);
    }
    
    @Override
    protected String[] getAutosarWrapperDefinition() {
      throw newUnsupportedImplementationException();
    }

    @Override
    public void initializeAPINames() {
      // Replaces the base version, so there is no guard against a second call and no per-sender or
      // per-receiver names. Example: IocEmptyQueue_Ch1 and Ioc_EmptyQueue_Ch1.
      m_names = new LinkedHashSet<String>();
      String name = getName();
      m_names.add(String.format("IocEmptyQueue_%s", name));
      m_names.add(String.format("Ioc_EmptyQueue_%s", name));
    }
    
    @Override
    protected void genImplementation(OutputCollector out,
        OutputFiles of_wrapper) {
      SectionDataContainer sectFuncs = getOpSectionDataContainer();
      // Empty-queue is always a parameterless macro, whether or not the channel is extended.
      String id = getPrimaryFunctionIdentifier();
      FreeFormatText interfaceMacro = new FreeFormatText(
          String.format("#define %s() IOC_EmptyQueue(%s)", id, m_channelIdMacroName));
      sectFuncs.add(interfaceMacro);
      out.add(of_wrapper, sectFuncs);
    }
  }

  private String getChDataFileNameStem(final IocNGCommunicationList iocList) {
    // Example: channel ID 3 gives "_ch3".
    return "_ch"+Integer.toString(iocList.getId(this));
  }


}
