package eb.Os.generated.OperationStatus;

import dreisoft.tresos.lib2.api.log.APIOperationStatus;

/**
 * The message catalogue of the OS generator.
 * <p>
 * Every message the generator reports has a static factory here that builds the readable English text from its
 * arguments and gives it its severity:
 * <ul>
 * <li>ERROR: the configuration cannot be used; the run ends with GENERATOR_FAILED and writes no ORTI file,</li>
 * <li>WARNING: the generator tolerates the point and goes on; the user should look at it,</li>
 * <li>INFO: information only.</li>
 * </ul>
 */
public class OsGeneratorOperationStatus {

	/**
	 * @param message the readable text
	 * @return a message of severity ERROR
	 */
	private static APIOperationStatus error(String message) {
		// These three helpers are the only places a severity is set. A new factory must call one
		// of them so that its severity stays in the same three levels the class comment explains.
		// Each call builds a new status, so no instance is shared between reports.
		return new APIOperationStatus(APIOperationStatus.ERROR, message);
	}

	/**
	 * @param message the readable text
	 * @return a message of severity WARNING
	 */
	private static APIOperationStatus warning(String message) {
		// A WARNING does not stop the run, unlike ERROR, which ends it with GENERATOR_FAILED and
		// no ORTI file.
		return new APIOperationStatus(APIOperationStatus.WARNING, message);
	}

	/**
	 * @param message the readable text
	 * @return a message of severity INFO
	 */
	private static APIOperationStatus info(String message) {
		// INFO is used only for the success message.
		return new APIOperationStatus(APIOperationStatus.INFO, message);
	}

	/**
	 * An alarm increments a counter, and through the alarms driven by that counter (which increment further
	 * counters) the increment comes back to the alarm itself: the counters would be incremented in an endless cycle.
	 * @param alarm name of the alarm
	 * @param counter name of the counter the alarm increments
	 * @return ERROR
	 */
	public static APIOperationStatus ALARM_INVALID_INC_COUNTER_INDIRECTLY(String alarm, String counter) {
		// The alarm is named twice because it is both the start and the end of the cycle the
		// message describes.
		return error("Alarm " + alarm + " increments counter " + counter
				+ ", and through the alarms driven by that counter the increment leads back to alarm " + alarm
				+ ": counters must not be incremented in a cycle");
	}

	/**
	 * An element is assigned to more than one OS-Application; it is given to the system application instead.
	 * @param application name of (one of) the OS-Applications naming the element
	 * @param element name of the element
	 * @return ERROR
	 */
	public static APIOperationStatus APP_ALREADY_OWNED(String application, String element) {
		// The signature takes the application first but the text starts with the element. Both are
		// Strings, so callers must follow the signature order or the two names trade places in the
		// message.
		return error("\"" + element + "\" is assigned to more than one OS-Application (also to OS-Application "
				+ application + "); an element must belong to exactly one OS-Application");
	}

	/**
	 * In scalability class 3 or 4 elements belong to no OS-Application (they fall to the system application) while
	 * system objects are not permitted.
	 * @param elements the elements, each as "kind name; "
	 * @return ERROR
	 */
	public static APIOperationStatus APP_ELEMENTS_WITHOUT_APP(String elements) {
		return error("In scalability class 3 or 4 every element must belong to an OS-Application"
				+ " (or system objects must be permitted with OsPermitSystemObjects); these belong to none: "
				+ elements.trim());
	}

	/**
	 * More OS-Applications are configured than the OS supports.
	 * @param maxApplications the maximum number of OS-Applications
	 * @return ERROR
	 */
	public static APIOperationStatus APP_EXCEEDED_APPLICATIONS(int maxApplications) {
		// The limit includes one system application per used core. For example, a limit of 8 with
		// two cores used leaves room for 6 configured OS-Applications.
		return error("Too many OS-Applications: at most " + maxApplications
				+ " are supported, counting the system application of each used core");
	}

	/**
	 * An OS-Application names no core while others are assigned to a core: either all or none must name their core.
	 * @param application name of the OS-Application without a core assignment
	 * @return ERROR
	 */
	public static APIOperationStatus APP_MIXED_SINGLE_MULTI_CORE_ASSIGNMENT(String application) {
		return error("OS-Application " + application + " has no core assignment while other OS-Applications are"
				+ " assigned to a core: either all OS-Applications or none must name their core");
	}

	/**
	 * A trusted function has no stack size configured; the default stack size is used.
	 * @param function name of the trusted function
	 * @param application name of its OS-Application
	 * @param defaultSize the default stack size used
	 * @return WARNING
	 */
	public static APIOperationStatus APP_TF_DEFAULT_STACK_USED(String function, String application, int defaultSize) {
		return warning("Trusted function " + function + " of OS-Application " + application
				+ " has no stack size configured; the default stack size " + defaultSize + " is used");
	}

	/**
	 * The stack size of a trusted function is out of the range the architecture allows.
	 * @param function name of the trusted function
	 * @param application name of its OS-Application
	 * @param minSize the configured size must be greater than this
	 * @param maxSize the configured size must not be greater than this
	 * @return ERROR
	 */
	public static APIOperationStatus APP_TF_INVALID_STACK(String function, String application, long minSize,
			long maxSize) {
		// The lower bound is exclusive and the upper bound inclusive, and the text must keep that
		// wording in line with the check. For example, minSize 0 and maxSize 4096 allow 1 to 4096.
		return error("Trusted function " + function + " of OS-Application " + application
				+ ": the stack size is out of range; it must be greater than " + minSize + " and at most " + maxSize);
	}

	/**
	 * A hardware timer is already used by a counter and cannot drive a second one.
	 * @param counter name of the counter already using the timer
	 * @param timer name of the hardware timer
	 * @return ERROR
	 */
	public static APIOperationStatus COUNTER_HWTIMER_IN_USE(String counter, String timer) {
		// The signature takes (counter, timer) while the text names the timer first, so the
		// argument order matters even though both are Strings.
		return error("Hardware timer " + timer + " is already used by counter " + counter
				+ "; a hardware timer can drive only one counter");
	}

	/**
	 * No hardware counter is configured, so the OSEK system counter constants are not generated.
	 * @return WARNING
	 */
	public static APIOperationStatus COUNTER_NO_SYSCOUNTER() {
		return warning("No hardware counter is configured: there is no system counter, and the constants"
				+ " OSMAXALLOWEDVALUE, OSTICKSPERBASE, OSMINCYCLE and OSTICKDURATION are not generated");
	}

	/**
	 * A hardware timer is not present in the architecture database of the derivative.
	 * @param user name of the element asking for the timer
	 * @param timer name of the hardware timer
	 * @param cpu name of the derivative
	 * @return ERROR
	 */
	public static APIOperationStatus COUNTER_TIMER_NOT_PRESENT(String user, String timer, String cpu) {
		// The message starts with the asking element, so the user sees which configuration entry
		// names the missing timer.
		return error(user + ": hardware timer \"" + timer + "\" does not exist on derivative " + cpu
				+ " (it is not in the architecture database)");
	}

	/**
	 * An event mask has more than one bit set.
	 * @param event name of the event
	 * @return ERROR
	 */
	public static APIOperationStatus EVENT_MASK_MULTIPLE_BITS(String event) {
		// A valid mask is a power of two. For example, 0x4 is accepted, while 0x6 has two bits set
		// and lands here.
		return error("Event " + event + ": the event mask has more than one bit set; it must have exactly one");
	}

	/**
	 * A configured event mask is zero or negative.
	 * @param event name of the event
	 * @return ERROR
	 */
	public static APIOperationStatus EVENT_MASK_ZERO(String event) {
		// Zero and negative masks get this message rather than the multiple-bits one, so the
		// caller must check for them separately.
		return error("Event " + event + ": the configured event mask must be greater than 0");
	}

	/**
	 * An event gets no bit within the event word: either the mask is above the highest bit or no free bit is left
	 * for it in the tasks using it.
	 * @param event name of the event
	 * @param maxEvents the maximum number of events of a task
	 * @return ERROR
	 */
	public static APIOperationStatus EVENT_MAX_EXCEEDED(String event, int maxEvents) {
		// One message covers two causes: a mask above the top bit, and no free bit left in a task.
		// The text names both because the caller does not say which one applied.
		return error("Event " + event + ": no event bit is left for it or its mask exceeds the event word;"
				+ " a task can use at most " + maxEvents + " events");
	}

	/**
	 * An event is used by no task.
	 * @param event name of the event
	 * @return WARNING
	 */
	public static APIOperationStatus EVENT_NOT_USED(String event) {
		return warning("Event " + event + " is not used by any task");
	}

	/**
	 * Two events used by the same task have overlapping masks.
	 * @param event name of the event
	 * @param otherEvent name of the event whose mask overlaps
	 * @return ERROR
	 */
	public static APIOperationStatus EVENT_OVERLAPPING_MASK(String event, String otherEvent) {
		return error("Event " + event + ": its mask overlaps the mask of event " + otherEvent
				+ ", which is used by the same task");
	}

	/**
	 * An element references another element more than once; the duplicate reference is ignored.
	 * @param type kind of the referencing element
	 * @param name name of the referencing element
	 * @param refType kind of the referenced element
	 * @param refName name of the referenced element
	 * @return WARNING
	 */
	public static APIOperationStatus GENERAL_DUPLICATE_REFERENCE(String type, String name, String refType,
			String refName) {
		// The duplicate does not stop the run, so WARNING is the severity.
		return warning(type + " " + name + " references " + refType + " " + refName
				+ " more than once; the duplicate reference is ignored");
	}

	/**
	 * A parameter has a value that is not allowed.
	 * @param parameter name (or path) of the parameter
	 * @param value the value found
	 * @return ERROR
	 */
	public static APIOperationStatus GENERAL_INVALID_PARAMETER(String parameter, String value) {
		// The quotes keep an empty or blank value visible, so that it shows as "" instead of
		// nothing. In all plain concatenations here a null argument prints as "null" and does not
		// throw.
		return error("Parameter " + parameter + " has an invalid value: \"" + value + "\"");
	}

	/**
	 * A reference names an element that does not exist.
	 * @param type kind of the referencing element
	 * @param name name of the referencing element
	 * @param parameter the reference parameter (or what it references)
	 * @param ref the name referenced
	 * @return ERROR
	 */
	public static APIOperationStatus GENERAL_INVALID_REFERENCE(String type, String name, String parameter,
			String ref) {
		// The referenced name is quoted so that an empty or blank reference is still visible in
		// the text.
		return error(type + " " + name + ": parameter " + parameter + " references \"" + ref
				+ "\", which does not exist");
	}

	/**
	 * A list of elements holds more elements than allowed.
	 * @param maxEntries the maximum number of elements
	 * @param list the kind of list
	 * @return ERROR
	 */
	public static APIOperationStatus GENERAL_LISTSIZE_EXCEEDED(int maxEntries, String list) {
		// The count comes first in the signature although the text names the list first.
		return error("Too many elements in " + list + ": at most " + maxEntries + " are allowed");
	}

	/**
	 * An element uses another element its OS-Application has no access right to.
	 * @param type kind of the using element
	 * @param name name of the using element
	 * @param refType kind of the used element
	 * @param refName name of the used element
	 * @return ERROR
	 */
	public static APIOperationStatus GENERAL_PERMISSION_DENIED(String type, String name, String refType,
			String refName) {
		return error(type + " " + name + " has no access right to " + refType + " " + refName
				+ ": its OS-Application must be an accessing application of " + refType + " " + refName);
	}

	/**
	 * No architecture database file could be read.
	 * @return ERROR
	 */
	public static APIOperationStatus GENERATOR_ARCH_CONFIG() {
		return error("The architecture database could not be read: no *.conf file was found in the"
				+ " generator's data/configuration folder of the target");
	}

	/**
	 * The generator reported errors; the module was not generated.
	 * @param module name of the module
	 * @return ERROR
	 */
	public static APIOperationStatus GENERATOR_FAILED(String module) {
		// GENERATOR_FAILED and GENERATOR_SUCCEEDED both go through moduleText, so the two texts
		// name a module the same way.
		return error("Generation of " + moduleText(module) + " failed; see the errors reported");
	}

	/**
	 * Linking the configuration (resolving the references between its elements) failed.
	 * @return ERROR
	 */
	public static APIOperationStatus GENERATOR_LINK() {
		return error("The OS configuration could not be linked: references between its elements could not be"
				+ " resolved");
	}

	/**
	 * Setting up the configuration (its checks and computed values) failed.
	 * @return ERROR
	 */
	public static APIOperationStatus GENERATOR_SETUP() {
		return error("The OS configuration could not be set up: its elements failed the consistency checks");
	}

	/**
	 * The architecture generator could not be started or ended with an exception.
	 * @param reason what went wrong
	 * @return ERROR
	 */
	public static APIOperationStatus GENERATOR_START_FAILED(String reason) {
		return error("The OS generator could not run: " + reason);
	}

	/**
	 * The module was generated without errors.
	 * @param module name of the module
	 * @return INFO
	 */
	public static APIOperationStatus GENERATOR_SUCCEEDED(String module) {
		return info("Generation of " + moduleText(module) + " succeeded");
	}

	/**
	 * @param module name of the module, may be empty
	 * @return the module as named in a message
	 */
	private static String moduleText(String module) {
		// An empty name gives "the OS module" and any other name gives "module X". For example, ""
		// yields "Generation of the OS module failed; ..." and "Os" yields "Generation of module
		// Os failed; ...". A null name throws a NullPointerException here instead of printing
		// "null", so callers must pass at least an empty string.
		return module.isEmpty() ? "the OS module" : "module " + module;
	}

	/**
	 * The interrupt vector of a hardware timer already has an ISR; that ISR is shared instead of creating a timer
	 * ISR. A software counter's incrementer does not share it: that counter fails linking.
	 * @param timer name of the hardware timer or counter
	 * @param vector the interrupt vector
	 * @return WARNING
	 */
	public static APIOperationStatus HWTIMER_VECTOR_IN_USE(String timer, String vector) {
		// Only the warning for sharing the ISR comes from here. The linking failure of a software
		// counter's incrementer is reported elsewhere.
		return warning(timer + ": interrupt vector " + vector
				+ " is already used by another ISR; that ISR is shared instead of creating a timer ISR");
	}

	/**
	 * An IOC channel asks for an inter-core lock, but only one core is used; the lock is not used.
	 * @param channel name of the IOC channel
	 * @return WARNING
	 */
	public static APIOperationStatus IOC_IGNORE_INTERCORELOCK_SC(String channel) {
		// The lock is dropped rather than rejected, so only a WARNING is issued.
		return warning("IOC channel " + channel
				+ ": the inter-core lock is ignored because only one core is used");
	}

	/**
	 * An IOC channel asks for an interrupt lock, which is not used with the microkernel when the sender API traps.
	 * @param channel name of the IOC channel
	 * @param lockType the configured intra-core lock type
	 * @return WARNING
	 */
	public static APIOperationStatus IOC_INTERRUPT_LOCK_INVALID(String channel, String lockType) {
		return warning("IOC channel " + channel + ": the intra-core lock type " + lockType
				+ " is ignored with the microkernel when the sender API traps; no lock is used");
	}

	/**
	 * An IOC channel names an intra-core lock type that is not known.
	 * @param channel name of the IOC channel
	 * @param lockType the configured intra-core lock type
	 * @return ERROR
	 */
	public static APIOperationStatus IOC_INTERRUPT_LOCK_UNKNOWN(String channel, String lockType) {
		// The lock type is quoted so that an empty value shows as "".
		return error("IOC channel " + channel + ": the intra-core lock type \"" + lockType + "\" is unknown");
	}

	/**
	 * A data type of an IOC channel has no valid C type name.
	 * @param channel name of the IOC channel
	 * @param dataType name of the data type entry
	 * @param typeName the configured type name
	 * @return ERROR
	 */
	public static APIOperationStatus IOC_NO_DATATYPE_NAME(String channel, String dataType, String typeName) {
		// The type name is quoted so that an empty or blank name still shows in the message.
		return error("IOC channel " + channel + ", data type " + dataType + ": the type name \"" + typeName
				+ "\" is not a valid C identifier");
	}

	/**
	 * An IOC channel transmits no data element.
	 * @param channel name of the IOC channel
	 * @return ERROR
	 */
	public static APIOperationStatus IOC_NO_DATA_ELEMENTS(String channel) {
		return error("IOC channel " + channel + " has no data type: a channel must transmit at least one data element");
	}

	/**
	 * An IOC channel has a data initializer although the kind of channel does not allow one.
	 * @param channel name of the IOC channel
	 * @param reason why the channel allows no data initializer
	 * @return ERROR
	 */
	public static APIOperationStatus IOC_UNALLOWED_INITSYMBOL(String channel, String reason) {
		return error("IOC channel " + channel + ": a data initializer is not allowed for this channel (" + reason
				+ ")");
	}

	/**
	 * A primitive data type of an IOC channel is marked as of variable length.
	 * @param channel name of the IOC channel
	 * @param typeName name of the data type
	 * @return ERROR
	 */
	public static APIOperationStatus IOC_VARIABLE_LENGTH_PRIMITIVE(String channel, String typeName) {
		return error("IOC channel " + channel + ": data type " + typeName
				+ " is primitive and cannot have a variable length; only complex (array or string) types can");
	}

	/**
	 * An executable memory region is used in a partition other than the global one, which the architecture does
	 * not support.
	 * @param region name of the memory region
	 * @return ERROR
	 */
	public static APIOperationStatus MK_DYNAMIC_EXECUTABLE_REGION(String region) {
		return error("Memory region " + region + " is executable and used outside the global partition;"
				+ " this architecture does not support executable regions that are switched per partition");
	}

	/**
	 * A memory region is to be initialised per core but not to be initialised at all; per core is ignored.
	 * @param region name of the memory region
	 * @return WARNING
	 */
	public static APIOperationStatus MK_INITPERCORE_BUT_NOINIT(String region) {
		// The conflicting settings are resolved by ignoring the per-core one, and the run goes on.
		return warning("Memory region " + region
				+ " is set to be initialised per core but not to be initialised; the per-core setting is ignored");
	}

	/**
	 * A microkernel stack size is out of the range the architecture allows.
	 * @param parameter the stack size parameter
	 * @param minSize the smallest allowed size
	 * @param maxSize the largest allowed size
	 * @return ERROR
	 */
	public static APIOperationStatus MK_INVALID_STACK(String parameter, long minSize, long maxSize) {
		return error("Microkernel parameter " + parameter + ": the stack size must be between " + minSize + " and "
				+ maxSize);
	}

	/**
	 * The startup hook is enabled; with the microkernel it can do only a limited set of things.
	 * @return WARNING
	 */
	public static APIOperationStatus MK_LIMITED_STARTUPHOOK() {
		return warning("The startup hook is enabled: with the microkernel the startup hook has limited support"
				+ " (it runs as a thread of the microkernel and can use only part of the OS services)");
	}

	/**
	 * A microkernel function parameter holds no valid C function name.
	 * @param parameter the function parameter
	 * @param value the configured name
	 * @return ERROR
	 */
	public static APIOperationStatus MK_NO_FUNC_NAME(String parameter, String value) {
		// The quotes make an empty function name visible.
		return error("Microkernel parameter " + parameter + ": \"" + value + "\" is not a valid C function name");
	}

	/**
	 * The duration of a simple schedule table differs from the modulus of its counter.
	 * @param scheduleTable name of the schedule table
	 * @param counter name of its counter
	 * @param duration the duration of the schedule table
	 * @param maxAllowedValue the maximum allowed value of the counter
	 * @return ERROR
	 */
	public static APIOperationStatus MK_SCHEDULETABLE_DURATION_MUST_EQUATE_COUNTER_MODULUS(String scheduleTable,
			String counter, long duration, long maxAllowedValue) {
		// The text prints the maximum allowed value and spells out "+ 1" rather than computing the
		// modulus. The number shown is therefore the counter's own value: for 65535 it reads "(its
		// maximum allowed value 65535 + 1)", and the required duration is 65536.
		return error("Simple schedule table " + scheduleTable + ": the duration " + duration
				+ " must equal the modulus of counter " + counter + " (its maximum allowed value " + maxAllowedValue
				+ " + 1)");
	}

	/**
	 * A simple schedule table uses a synchronization strategy.
	 * @param scheduleTable name of the schedule table
	 * @return ERROR
	 */
	public static APIOperationStatus MK_SCHEDULETABLE_MUST_BE_NOT_SYNCHRONIZED(String scheduleTable) {
		return error("Simple schedule table " + scheduleTable + " must not be synchronized (strategy NONE)");
	}

	/**
	 * A simple schedule table does not give its times in ticks.
	 * @param scheduleTable name of the schedule table
	 * @return ERROR
	 */
	public static APIOperationStatus MK_SCHEDULETABLE_MUST_BE_TICKS(String scheduleTable) {
		return error("Simple schedule table " + scheduleTable + " must give its times in ticks");
	}

	/**
	 * A parameter is set that the microkernel does not support.
	 * @param parameter the parameter
	 * @param value its value
	 * @return ERROR
	 */
	public static APIOperationStatus MK_UNSUPPORTED(String parameter, String value) {
		// The value is quoted so that an empty setting is still shown.
		return error("Parameter " + parameter + " (value \"" + value + "\") is not supported with the microkernel");
	}

	/**
	 * A memory region is execute-only, which the architecture does not support; it falls back to read/execute.
	 * @param region name of the memory region
	 * @return ERROR
	 */
	public static APIOperationStatus MK_UNSUPPORTED_EXECUTE_ONLY(String region) {
		return error("Memory region " + region + " is execute-only, which this architecture does not support"
				+ " (it would be readable and executable)");
	}

	/**
	 * The execution timer shares its interrupt with other hardware timers.
	 * @param vector the interrupt vector
	 * @return ERROR
	 */
	public static APIOperationStatus OS_EXECUTION_TIMER_INTERRUPTID_SHARED(String vector) {
		return error("The execution timer shares interrupt vector " + vector
				+ " with another hardware timer; the execution timer needs an interrupt of its own");
	}

	/**
	 * The hardware timer chosen as execution timer is already used by a counter.
	 * @param timer name of the hardware timer
	 * @param counter name of the counter using it
	 * @return ERROR
	 */
	public static APIOperationStatus OS_EXECUTION_TIMER_USED(String timer, String counter) {
		// The signature is (timer, counter), the reverse of COUNTER_HWTIMER_IN_USE. Check each
		// call against the signature it uses.
		return error("Hardware timer " + timer + " cannot be the execution timer: it is already used by counter "
				+ counter);
	}

	/**
	 * A linked resource links to an internal resource.
	 * @param resource name of the linked resource
	 * @param linked name of the internal resource
	 * @return ERROR
	 */
	public static APIOperationStatus RES_INVALID_REF_INTERNAL(String resource, String linked) {
		return error("Resource " + resource + " links to resource " + linked
				+ ", which is internal; a linked resource must link to a standard or linked resource");
	}

	/**
	 * A linked resource links to itself.
	 * @param resource name of the resource
	 * @return ERROR
	 */
	public static APIOperationStatus RES_INVALID_SELFREFERENCE(String resource) {
		return error("Resource " + resource + " links to itself");
	}

	/**
	 * A resource is used by no task and no ISR.
	 * @param resource name of the resource
	 * @return WARNING
	 */
	public static APIOperationStatus RES_NOT_USED(String resource) {
		return warning("Resource " + resource + " is not used by any task or ISR");
	}

	/**
	 * RES_SCHEDULER is given to OS-Applications; it is accessible by all tasks anyway.
	 * @return WARNING
	 */
	public static APIOperationStatus RES_SCHEDULER_APP() {
		return warning("RES_SCHEDULER is assigned to OS-Applications; RES_SCHEDULER is accessible by all tasks,"
				+ " the assignment has no effect");
	}

	/**
	 * A resource RES_SCHEDULER is configured while the use of RES_SCHEDULER is disabled.
	 * @return ERROR
	 */
	public static APIOperationStatus RES_SCHEDULER_DISABLED() {
		return error("Resource RES_SCHEDULER is configured, but the use of RES_SCHEDULER is disabled"
				+ " (OsUseResScheduler)");
	}

	/**
	 * A linked resource links to RES_SCHEDULER while the use of RES_SCHEDULER is disabled.
	 * @param resource name of the linked resource
	 * @return ERROR
	 */
	public static APIOperationStatus RES_SCHEDULER_DISABLED_LINKED(String resource) {
		return error("Resource " + resource + " links to RES_SCHEDULER, but the use of RES_SCHEDULER is disabled"
				+ " (OsUseResScheduler)");
	}

	/**
	 * RES_SCHEDULER is not a standard resource.
	 * @return ERROR
	 */
	public static APIOperationStatus RES_SCHEDULER_NOT_STANDARD() {
		return error("Resource RES_SCHEDULER must be a STANDARD resource");
	}

	/**
	 * A resource is used by tasks or ISRs on different cores.
	 * @param resource name of the resource
	 * @param firstKind kind (TASK or ISR) of the first user
	 * @param firstName name of the first user
	 * @param firstCore core of the first user
	 * @param otherKind kind (TASK or ISR) of the user on another core
	 * @param otherName name of the user on another core
	 * @param otherCore core of that user
	 * @return ERROR
	 */
	public static APIOperationStatus RES_USED_BY_TASK_ISR_ON_DIFFERENT_CORES(String resource, String firstKind,
			String firstName, int firstCore, String otherKind, String otherName, int otherCore) {
		// The cores are ints and print as plain numbers, for example "on core 0 ... on core 1".
		return error("Resource " + resource + " is used on different cores: by " + firstKind + " " + firstName
				+ " on core " + firstCore + " and by " + otherKind + " " + otherName + " on core " + otherCore
				+ "; a resource can only be shared on one core");
	}

	/**
	 * A resource is used by only one task or ISR, so it protects nothing.
	 * @param resource name of the resource
	 * @return WARNING
	 */
	public static APIOperationStatus RES_USED_ONCE(String resource) {
		return warning("Resource " + resource + " is used by only one task or ISR");
	}

	/**
	 * The chain of successor spinlocks leads back to the spinlock itself.
	 * @param spinlock name of the spinlock
	 * @param predecessor name of the spinlock in the chain that names it as successor
	 * @return ERROR
	 */
	public static APIOperationStatus SPINLOCK_INVALID_SELF_REFERENCE(String spinlock, String predecessor) {
		// The predecessor is the link that closes the cycle. Naming it tells the user which
		// successor reference to change.
		return error("Spinlock " + spinlock + ": the chain of successor spinlocks leads back to it (spinlock "
				+ predecessor + " names " + spinlock + " as its successor)");
	}

	/**
	 * A spinlock names a lock method that is not known.
	 * @param spinlock name of the spinlock
	 * @param lockMethod the configured lock method
	 * @return ERROR
	 */
	public static APIOperationStatus SPINLOCK_UNKNOWN_LOCK_METHOD(String spinlock, String lockMethod) {
		// The lock method is quoted so that an empty value shows as "".
		return error("Spinlock " + spinlock + ": the lock method \"" + lockMethod + "\" is unknown");
	}

	/**
	 * A stack slot is larger than the architecture allows.
	 * @param slot name of the stack slot
	 * @param size its size
	 * @param maxSize the largest allowed size
	 * @return ERROR
	 */
	public static APIOperationStatus STACKSLOT_TOO_LARGE(String slot, long size, long maxSize) {
		// Both the configured size and the limit are shown, so the user sees by how much the slot
		// is too large.
		return error("Stack " + slot + ": the size " + size + " exceeds the maximum stack size " + maxSize);
	}

	/**
	 * A schedule table and its counter are on different cores.
	 * @param scheduleTable name of the schedule table
	 * @param counter name of its counter
	 * @return ERROR
	 */
	public static APIOperationStatus ST_AND_COUNTER_ON_DIFFERENT_CORES(String scheduleTable, String counter) {
		return error("Schedule table " + scheduleTable + " and its counter " + counter
				+ " are on different cores; they must be on the same core");
	}

	/**
	 * The autostart value of a schedule table exceeds the maximum value of its counter.
	 * @param scheduleTable name of the schedule table
	 * @param startValue the start value (ticks)
	 * @return ERROR
	 */
	public static APIOperationStatus ST_AUTOSTART_EXCEEDED_COUNTER(String scheduleTable, long startValue) {
		// The start value is printed, but the counter's limit is not passed in, so the text cannot
		// show it.
		return error("Schedule table " + scheduleTable + ": the autostart value " + startValue
				+ " exceeds the maximum allowed value of its counter");
	}

	/**
	 * The duration of an explicitly synchronized schedule table exceeds the maximum value of its counter.
	 * @param scheduleTable name of the schedule table
	 * @return ERROR
	 */
	public static APIOperationStatus ST_DURATION_EXCEED_COUNTER(String scheduleTable) {
		// No numbers are passed in, so the text can only name the schedule table.
		return error("Schedule table " + scheduleTable + " is explicitly synchronized, but its duration exceeds"
				+ " the maximum allowed value of its counter");
	}

	/**
	 * The final delay of a schedule table (duration minus the offset of the last expiry point) is out of range.
	 * @param scheduleTable name of the schedule table
	 * @param expiryPoint name of the last expiry point
	 * @return ERROR
	 */
	public static APIOperationStatus ST_FINAL_DELAY_OUT_OF_RANGE(String scheduleTable, String expiryPoint) {
		// The final delay is the duration minus the offset of the last expiry point. For example,
		// a duration of 100 with the last expiry point at 90 leaves a final delay of 10. For a
		// simple schedule table the upper bound is the modulus rather than the maximum allowed
		// value.
		return error("Schedule table " + scheduleTable + ": the final delay after the last expiry point "
				+ expiryPoint + " (duration minus its offset) is out of the range its counter allows (minimum cycle"
				+ " to maximum allowed value; up to the counter modulus for a simple schedule table)");
	}

	/**
	 * The duration of an implicitly synchronized schedule table is not the modulus of its counter.
	 * @param scheduleTable name of the schedule table
	 * @return ERROR
	 */
	public static APIOperationStatus ST_IMPLICIT_WRONGVALUE(String scheduleTable) {
		// The duration must equal the counter modulus, that is the maximum allowed value plus one.
		// For example, a counter with a maximum allowed value of 999 needs a duration of 1000, and
		// 999 itself is rejected.
		return error("Schedule table " + scheduleTable + " is implicitly synchronized, so its duration must equal"
				+ " the maximum allowed value of its counter + 1");
	}

	/**
	 * The offset of an expiry point is neither zero nor within the range of the counter.
	 * @param scheduleTable name of the schedule table
	 * @param expiryPoint name of the expiry point
	 * @return ERROR
	 */
	public static APIOperationStatus ST_INITIAL_OFFSET_OUT_OF_RANGE(String scheduleTable, String expiryPoint) {
		return error("Schedule table " + scheduleTable + ": the offset of expiry point " + expiryPoint
				+ " must be 0 or between the minimum cycle and the maximum allowed value of the counter");
	}

	/**
	 * A schedule table is synchronized in a scalability class without synchronization.
	 * @param scheduleTable name of the schedule table
	 * @param scalabilityClass the scalability class
	 * @return ERROR
	 */
	public static APIOperationStatus ST_INVALID_SC_SYNC(String scheduleTable, int scalabilityClass) {
		// The class number is appended directly after "SC", so 1 prints as "SC1" and 3 as "SC3".
		return error("Schedule table " + scheduleTable + " is synchronized, which scalability class SC"
				+ scalabilityClass + " does not support; synchronization needs SC2 or SC4");
	}

	/**
	 * An expiry point sets an event for a task that does not own the event.
	 * @param expiryPoint name of the schedule table's expiry point
	 * @param event name of the event
	 * @param task name of the task
	 * @return ERROR
	 */
	public static APIOperationStatus ST_INVALID_TASKEVENT(String expiryPoint, String event, String task) {
		return error("Schedule table expiry point " + expiryPoint + " sets event " + event + " for task " + task
				+ ", which does not use that event");
	}

	/**
	 * The maximum lengthening of an adjustable expiry point is not below the duration of its schedule table.
	 * @param scheduleTable name of the schedule table
	 * @param expiryPoint name of the expiry point
	 * @return ERROR
	 */
	public static APIOperationStatus ST_MAXADVANCE_EXCEEDS_DURATION(String scheduleTable, String expiryPoint) {
		// The bound is strict: a lengthening equal to the duration is already rejected.
		return error("Schedule table " + scheduleTable + ", expiry point " + expiryPoint
				+ ": the maximum lengthening must be less than the duration of the schedule table");
	}

	/**
	 * An expiry point activates no task and sets no event.
	 * @param scheduleTable name of the schedule table
	 * @param expiryPoint name of the expiry point
	 * @return WARNING
	 */
	public static APIOperationStatus ST_NOACTION(String scheduleTable, String expiryPoint) {
		return warning("Schedule table " + scheduleTable + ", expiry point " + expiryPoint
				+ " activates no task and sets no event");
	}

	/**
	 * An autostarted schedule table names no application mode.
	 * @param scheduleTable name of the schedule table
	 * @return ERROR
	 */
	public static APIOperationStatus ST_NO_APPMODE_SPECIFIED(String scheduleTable) {
		return error("Schedule table " + scheduleTable
				+ " is autostarted but names no application mode in which it starts");
	}

	/**
	 * A schedule table has no expiry point.
	 * @param scheduleTable name of the schedule table
	 * @return ERROR
	 */
	public static APIOperationStatus ST_NO_EXPIRYPOINTS(String scheduleTable) {
		return error("Schedule table " + scheduleTable + " has no expiry point; it needs at least one");
	}

	/**
	 * The delay between two consecutive expiry points (plus the maximum lengthening) exceeds the counter.
	 * @param scheduleTable name of the schedule table
	 * @param nextExpiryPoint name of the later expiry point
	 * @param expiryPoint name of the earlier expiry point
	 * @param maxInc the maximum lengthening of the earlier expiry point
	 * @return ERROR
	 */
	public static APIOperationStatus ST_OFFSET_DELTA_TOO_LARGE(String scheduleTable, String nextExpiryPoint,
			String expiryPoint, long maxInc) {
		// The parameters come as (next, earlier) but the text names the earlier expiry point
		// first. Both are Strings, so swapped arguments still compile and silently produce a
		// reversed message. For example, with offsets 10 and 50 and a maximum lengthening of 5,
		// the delay checked is 40 + 5 = 45 against the counter's maximum allowed value.
		return error("Schedule table " + scheduleTable + ": the delay from expiry point " + expiryPoint
				+ " to expiry point " + nextExpiryPoint + " (plus the maximum lengthening " + maxInc
				+ ") exceeds the maximum allowed value of the counter");
	}

	/**
	 * The delay between two consecutive expiry points (minus the maximum shortening) is below the minimum cycle.
	 * @param scheduleTable name of the schedule table
	 * @param nextExpiryPoint name of the later expiry point
	 * @param expiryPoint name of the earlier expiry point
	 * @param maxDec the maximum shortening of the earlier expiry point
	 * @return ERROR
	 */
	public static APIOperationStatus ST_OFFSET_DELTA_TOO_SMALL(String scheduleTable, String nextExpiryPoint,
			String expiryPoint, long maxDec) {
		// This uses the same (next, earlier) parameter order as the lengthening case. For example,
		// offsets 10 and 50 with a maximum shortening of 5 give 40 - 5 = 35, and that must not
		// fall below the minimum cycle.
		return error("Schedule table " + scheduleTable + ": the delay from expiry point " + expiryPoint
				+ " to expiry point " + nextExpiryPoint + " (minus the maximum shortening " + maxDec
				+ ") is less than the minimum cycle of the counter");
	}

	/**
	 * In the worst case of adjustment an expiry point would leave the schedule table or come closer than the
	 * minimum cycle to its neighbour.
	 * @param scheduleTable name of the schedule table
	 * @param expiryPoint name of the expiry point
	 * @return ERROR
	 */
	public static APIOperationStatus ST_OFFSET_DELTA_TOO_SMALL_WORST_CASE(String scheduleTable, String expiryPoint) {
		return error("Schedule table " + scheduleTable + ", expiry point " + expiryPoint
				+ ": with the maximum lengthening or shortening the expiry point would leave the schedule table"
				+ " or come closer than the minimum cycle of the counter to its neighbour");
	}

	/**
	 * The offset of an expiry point exceeds the duration of its schedule table.
	 * @param scheduleTable name of the schedule table
	 * @param expiryPoint name of the expiry point
	 * @param offset the offset
	 * @return ERROR
	 */
	public static APIOperationStatus ST_OFFSET_EXCEEDED(String scheduleTable, String expiryPoint, long offset) {
		return error("Schedule table " + scheduleTable + ", expiry point " + expiryPoint + ": the offset "
				+ offset + " exceeds the duration of the schedule table");
	}

	/**
	 * The offset of an expiry point exceeds the maximum value of the counter.
	 * @param scheduleTable name of the schedule table
	 * @param expiryPoint name of the expiry point
	 * @param offset the offset
	 * @return ERROR
	 */
	public static APIOperationStatus ST_OFFSET_EXCEEDED_COUNTER(String scheduleTable, String expiryPoint,
			long offset) {
		return error("Schedule table " + scheduleTable + ", expiry point " + expiryPoint + ": the offset "
				+ offset + " exceeds the maximum allowed value of the counter");
	}

	/**
	 * In a single-shot schedule table the final delay plus the maximum lengthening of the last expiry point exceeds
	 * the counter.
	 * @param scheduleTable name of the schedule table
	 * @param expiryPoint name of the last expiry point
	 * @param maxIncLast the maximum lengthening of the last expiry point
	 * @return ERROR
	 */
	public static APIOperationStatus ST_OFFSET_TO_DURATION_EXCEEDED(String scheduleTable, String expiryPoint,
			long maxIncLast) {
		return error("Schedule table " + scheduleTable + ": the final delay after the last expiry point "
				+ expiryPoint + " (plus its maximum lengthening " + maxIncLast
				+ ") exceeds the maximum allowed value of the counter");
	}

	/**
	 * The explicit precision of a schedule table is not less than half its duration.
	 * @param scheduleTable name of the schedule table
	 * @return ERROR
	 */
	public static APIOperationStatus ST_PRECISION_TOO_LARGE(String scheduleTable) {
		// "Less than half" is strict. For a duration of 100 a precision of 50 is rejected, and 49
		// is the largest accepted integer value.
		return error("Schedule table " + scheduleTable
				+ ": the explicit precision must be less than half the duration of the schedule table");
	}

	/**
	 * In a repeating schedule table the delay from the last expiry point round to the first one exceeds the counter.
	 * @param scheduleTable name of the schedule table
	 * @param lastExpiryPoint name of the last expiry point
	 * @param maxIncLast its maximum lengthening
	 * @param firstExpiryPoint name of the first expiry point
	 * @param maxIncFirst its maximum lengthening
	 * @return ERROR
	 */
	public static APIOperationStatus ST_REPEATING_OFFSET_EXCEEDED(String scheduleTable, String lastExpiryPoint,
			long maxIncLast, String firstExpiryPoint, long maxIncFirst) {
		// The wrap-around delay is the final delay after the last expiry point plus the offset of
		// the first one. For example, a duration of 100, a last offset of 90 and a first offset of
		// 5 give 15, and each point's lengthening is named because both ends can move.
		return error("Schedule table " + scheduleTable + " repeats: the delay from the last expiry point "
				+ lastExpiryPoint + " (maximum lengthening " + maxIncLast + ") round to the first expiry point "
				+ firstExpiryPoint + " (maximum lengthening " + maxIncFirst
				+ ") exceeds the maximum allowed value of the counter");
	}

	/**
	 * A synchronized schedule table is driven by a software counter.
	 * @param scheduleTable name of the schedule table
	 * @param counter name of the counter
	 * @return WARNING
	 */
	public static APIOperationStatus ST_SYNC_SWCOUNTER(String scheduleTable, String counter) {
		// This is a WARNING, not an ERROR: a software counter is allowed, but it limits the
		// precision.
		return warning("Schedule table " + scheduleTable + " is synchronized but driven by software counter "
				+ counter + "; the synchronization is only as precise as the software counter is incremented");
	}

	/**
	 * An expiry point names a different number of events and tasks for setting events.
	 * @param scheduleTable name of the schedule table
	 * @param expiryPoint name of the expiry point
	 * @return ERROR
	 */
	public static APIOperationStatus ST_TASK_EVENT_NOMATCH(String scheduleTable, String expiryPoint) {
		return error("Schedule table " + scheduleTable + ", expiry point " + expiryPoint
				+ ": each event to set must name exactly one task (the numbers of events and tasks differ)");
	}

	/**
	 * A task or ISR has a rate monitor (inter-arrival time protection), but the OS has no timestamp timer.
	 * @param type kind of the element (task or ISR)
	 * @param name name of the element
	 * @return ERROR
	 */
	public static APIOperationStatus TASKISR_RATEMON_NO_TIMESTAMP(String type, String name) {
		// The kind comes first so that one factory serves both tasks and ISRs, for example "TASK
		// T1 has ...".
		return error(type + " " + name + " has an inter-arrival time protection (rate monitor), which needs a"
				+ " timestamp timer, but the OS has none");
	}
}
