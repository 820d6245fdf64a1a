package eb.Os.Generator.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Base.SetEventData;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.FlagList;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * AUTOSAR object description of tresos data type OS::SCHEDULETABLE
 *
 */
public class ScheduleTable extends AbstractOsElement 
{

/* Autosar paths */
	
	/** Configuration path for the attached counter */
	private final static String ST_COUNTER      = "OsScheduleTableCounterRef";	
	
	/** Configuration path for the repeating flag */
	private final static String ST_REPEATING    = "OsScheduleTableRepeating";	
	
	/** Configuration path for the schedule table duration */
	private final static String ST_DURATION     = "OsScheduleTableDuration";	

	/** Configuration path for the accessing application list */
	private final static String ST_ACCESSING_APPLICATIONS = "OsSchTblAccessingApplication";
	
	/** Configuration path for the isSimpleScheduleTable flag */
	private final static String ST_IS_SIMPLE   = "OsScheduleTableIsSimple";
	
	/** Configuration path for the autostart flag */
	private final static String ST_AUTOSTART    = "OsScheduleTableAutostart";
	
	/** Configuration path for the absolute start time */
	private final static String ST_ABSTIME      = ST_AUTOSTART + "/OsScheduleTableAbsValue";	
	
	/** Configuration path for the relative start time */
	private final static String ST_RELOFFSET    = ST_AUTOSTART + "/OsScheduleTableRelOffset";	

	/** Configuration path for the starting value*/
	private final static String ST_STARTVALUE    = ST_AUTOSTART + "/OsScheduleTableStartValue";	
	
	/** Configuration path for the application mode list */
	private final static String ST_APPMODE      = ST_AUTOSTART + "/OsScheduleTableAppModeRef";	
	
	/** Configuration path for the starting method type */
	private final static String ST_STARTTYPE    = ST_AUTOSTART + "/OsScheduleTableAutostartType";	
	
	/** Configuration enumeration value for the starting method ABSOLUTE */
	private final static String ST_ABSOLUTE     = "ABSOLUTE";				
	
	/** Configuration enumeration value for the starting method RELATIVE */
	private final static String ST_RELATIVE     = "RELATIVE";
	
	/** Configuration enumeration value for the starting method SYNCHRON */
	private final static String ST_SYNCHRON     = "SYNCHRON";				
	
	/** Configuration path for the time unit */
	private final static String ST_TIMEUNIT     = "OsTimeUnit";
	
	/** Configuration enumeration value for the time unit TICKS */
	private final static String ST_TICKS        = "TICKS";					
	
	/** Configuration enumeration value for the time unit NANOSECONDS */
	private final static String ST_NS           = "NANOSECONDS";			
	
	/** Configuration path for the expiry point list */
	private final static String ST_EXPIRYPOINT  = "OsScheduleTableExpiryPoint";
	
	/** Configuration path for synchronization */
	private final static String ST_SYNCABLE = "OsScheduleTableSync";	
	
	/** Configuration path for the explicit precision value*/
	private final static String ST_EXPLICIT_PRECISION = ST_SYNCABLE + "/OsScheduleTblExplicitPrecision";
	
	/** Configuration path for the synchronization strategy */
	private final static String ST_SYNC_STRATEGY = ST_SYNCABLE + "/OsScheduleTblSyncStrategy";
	
	/** Configuration enumeration value for explicit synchronization strategy */
	private final static String ST_EXPLICIT = "EXPLICIT";					
	
	/** Configuration enumeration value for implicit synchronization strategy */
	private final static String ST_IMPLICIT = "IMPLICIT";					
	
	/** Configuration enumeration value for no synchronization strategy */
	private final static String ST_NONE = "NONE";
	
/* enumerations */
	
	/** Synchronization strategy */
	public static enum SyncStrategy {
		
		/** Define explicit synchronization */
		EXPLICIT,
		
		/** Define implicit synchronization */
		IMPLICIT,
		
		/** Define no synchronization */
		NONE
	}
	
	/** Schedule table start type */
	public static enum ScheduleStartType {
	
		/** Define schedule table start type ABSOlUTE */
		ABSOLUTE, 
		
		/** Define schedule table start tyep RELATIVE */
		RELATIVE, 
		
		/** Define schedule table start type SYNCHRON */
		SYNCHRON	
	}

/* static variables */
	
	/** Name of section used for generated code */
	public static final String SECTION_NAME = "Schedule Tables";
	
	/** Name of the section used for simple schedule table generated code */
	public static final String SST_SECTION_NAME = "Simple Schedule Tables";
	
/* variables */
	
	/** Name of the counter attached to this schedule table */
	private String m_counterRef = null;
	
	/** Pointer to the counter attached to this schedule table */
	private Counter m_counter = null;
	
	/** Pointer to the alarm connected to this schedule table */
	private Alarm m_stAlarm = null;
	
	/** List of expiry points */
	private ArrayList<ExpiryPoint> m_expiryPoints = new ArrayList<ExpiryPoint>();
	
	/** Duration of the schedule table */
	private long  m_duration = 0;
	
	/** Periodic schedule table flag */
	private boolean m_repeating = false;
	
	/** Synchronized schedule table flag */
	private boolean m_useSynchronization = false;
	
	/** Precision value */
	private long  m_explicitPrecision = 0;
	
	/** Synchronization strategy */
	private SyncStrategy m_strategy = SyncStrategy.NONE;
	
	/** Cutoff time */
	private long  m_cutOff = 0;
	
	/** Total maximum advance of all adjustable expiry points */
	private long  m_totalInc = 0;
	
	/** Total maximum retard of all adjustable expiry points */
	private long  m_totalDec = 0;
	
	/** Autostart flag */
	private boolean m_autoStart = false;
	
	/** Defines the value for absolute start of the schedule table */
	private long  m_absoluteTime = 0;
	
	/** Defines the value for relative start of the schedule table */
	private long  m_relativeOffset = 0;
	
	/** Defines how the schedule table will be started */
	private ScheduleStartType m_startType = ScheduleStartType.ABSOLUTE;
	
	/** Unit used for offset and duration setting */
	private TimeUnit m_timeUnit = TimeUnit.TICKS;

	/** Names of the application modes used for ScheduleTable autostart */
	private String[] m_appModeRef = null;
	
	/** List of application modes used for schedule table autostart */
	private AppModeList m_appModes = null;
	
	/** Simple schedule table flag */
	private boolean m_isSimpleScheduleTable = false;
	
/* methods */

	public String getGenId()
		throws NotInitializedException
	{
		// Every setting that affects the generated data is joined here without separators. A new
		// setting that changes output belongs in this string too.
		StringBuilder b = new StringBuilder();
		b.append(super.getGenId());
		b.append(m_counterRef);
		b.append(m_duration);
		b.append(m_repeating);
		b.append(m_useSynchronization);
		b.append(m_explicitPrecision);
		b.append(m_strategy);
		b.append(m_cutOff);
		b.append(m_totalInc);
		b.append(m_totalDec);
		b.append(m_autoStart);
		b.append(m_absoluteTime);
		b.append(m_relativeOffset);
		b.append(m_startType);
		b.append(m_timeUnit);
		if (m_appModeRef != null) {
			for (String appMode : m_appModeRef) {
				b.append(appMode);
			}
		}
		if (m_expiryPoints != null) {
			for (ExpiryPoint ep : m_expiryPoints) {
				// Expiry point ids follow the current list order, which setup sorts by offset.
				b.append(ep.getGenId());
			}
		}
		b.append(m_isSimpleScheduleTable);
		
		return b.toString();
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param messages
	 * @param archProperties 
	 */
	public ScheduleTable(DCtxt context, MessageRouter messages, 
	                     IArchProperties archProperties)
		throws CtxtException
	{
		super(context, messages, archProperties);
		
		// counter
		m_counterRef = getConfRefListValues(ST_COUNTER)[0];
		
		// repeating
		m_duration = getConfValueAsLong(ST_DURATION);
		m_repeating = getConfValueAsBoolean(ST_REPEATING);
		m_isSimpleScheduleTable = getConfValueAsBoolean(ST_IS_SIMPLE);
		
		// expiry points
		for (DCtxt listEntry : context.ctr.getEntries(ST_EXPIRYPOINT))
		{
			ExpiryPoint newEp = new ExpiryPoint(listEntry, messages, archProperties);
			m_expiryPoints.add(newEp);
		}

		// no expiry points
		if (m_expiryPoints.size() == 0) {
			messages.addMessage( OsGeneratorOperationStatus.ST_NO_EXPIRYPOINTS(getName()) );
		}
		
		// unit
		String unitStr = getConfValueAsString(ST_TIMEUNIT);
		// An unknown unit is reported and TICKS stays in effect.
		if (unitStr.equals(ST_NS))            { m_timeUnit = TimeUnit.NS;    }
		else if (unitStr.equals(ST_TICKS))    { m_timeUnit = TimeUnit.TICKS; }
		else { messages.addMessage(
			OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(ST_TIMEUNIT, unitStr) ); }
		
		// autostart
		String confStr = null;
		m_autoStart = getConfEnabledStatus(ST_AUTOSTART);
		
		if (m_autoStart) {
			
			// A single start value serves both as the absolute time and as the relative offset.
			if (getConfExistingStatus(ST_STARTVALUE)) {
				m_absoluteTime = getConfValueAsLong(ST_STARTVALUE);
				m_relativeOffset = m_absoluteTime;
			} else {
				// absolute time
				m_absoluteTime = getConfValueAsLong(ST_ABSTIME);
				m_relativeOffset = getConfValueAsLong(ST_RELOFFSET);
			}
			
			// auto start enumeration ABSOLUTE, RELATIVE, SYNCHRON
			confStr = getConfValueAsString(ST_STARTTYPE);
			// An unknown start type is reported and ABSOLUTE stays in effect.
			if (confStr.equals(ST_ABSOLUTE))      { m_startType = ScheduleStartType.ABSOLUTE; }
			else if (confStr.equals(ST_RELATIVE)) { m_startType = ScheduleStartType.RELATIVE; }
			else if (confStr.equals(ST_SYNCHRON)) { m_startType = ScheduleStartType.SYNCHRON; }
			else { messages.addMessage(
				OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(ST_STARTTYPE,confStr)) ;}
			
			// application modes
			m_appModeRef = getConfRefListValues(ST_APPMODE);
			
			// no application modes
			if (m_appModeRef == null || m_appModeRef.length == 0) {
				messages.addMessage( OsGeneratorOperationStatus.ST_NO_APPMODE_SPECIFIED(getName()) );
			}
		}
		
		// synchronization
		if (getConfEnabledStatus(ST_SYNCABLE)) {
			
			m_useSynchronization = true;
			
			// Without an explicit precision the value remains 0.
			if (getConfEnabledStatus(ST_EXPLICIT_PRECISION)) {
				m_explicitPrecision = getConfValueAsLong(ST_EXPLICIT_PRECISION);
			}
			
			// strategy enumeration EXPLICIT, IMPLICIT, NONE
			confStr = getConfValueAsString(ST_SYNC_STRATEGY);
			if (confStr.equals(ST_EXPLICIT))     { m_strategy = SyncStrategy.EXPLICIT; }
			else if (confStr.equals(ST_IMPLICIT)){ m_strategy = SyncStrategy.IMPLICIT; }
			else if (confStr.equals(ST_NONE))    { m_strategy = SyncStrategy.NONE; }
			else { messages.addMessage(
				OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(ST_SYNC_STRATEGY, confStr) ); }
			
			// check explicit configuration
			if (m_strategy == SyncStrategy.EXPLICIT && (m_explicitPrecision >= m_duration / 2)) {
				messages.addMessage(OsGeneratorOperationStatus.ST_PRECISION_TOO_LARGE(getName()));
			}
		}
		
	}
	
	/**
	 * Linking step.
	 * 
	 * @param generator the generator.
	 * 
	 */
	public boolean link(OsGenerator generator) {
		
		boolean retVal = super.link(generator);
		
		// find the counter
		m_counter = generator.getCounters().get(m_counterRef);
		
		// A missing counter fails linking. setup checks m_counter for null before the
		// access-rights check.
		if (m_counter == null) {
			m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
					getElementTypeName(), getName(), "Counter", m_counterRef));
			retVal = false;
		} else {
			m_counter.linkToObject(this);
		}
		
		// prepare application list
		if (m_appModes == null) {
			m_appModes = new AppModeList(m_messages,m_archProperties);
		}
		
		// Names are resolved only while the list is still empty. The else branch runs when no
		// references exist, which is the case whenever autostart is disabled. It also runs once
		// the list is already filled.
		if (m_appModeRef != null && m_appModes.size()==0) {

			for (String appMode : m_appModeRef) {

				AppMode newAppMode = generator.getAppModes().get(appMode);
				if (newAppMode == null) {
					m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
							getElementTypeName(), getName(), "Application mode", appMode));
				} else {
					m_appModes.add(newAppMode);
				}
			}

		} else {
			
			// even if not configured by user, 
			// we still assign a default app mode to each ScheduleTable
			
			AppMode mode;
			
			// first check if the default app mode exists...
			mode = generator.getAppModes().get("OSDEFAULTAPPMODE");
			
			if (mode != null) {
				// ok default AppMode exists -> now add it
				this.m_appModes.add(mode);
				
			} else {
				// default AppMode does not exist -> create it

				try {
					AppMode newDefault = new AppMode(
						m_messages,
						"OSDEFAULTAPPMODE",
						generator.getSystemApp(getOwningApplication().getCoreAssignment()),
						m_archProperties
					);
					
					newDefault.setInternal(false);
					
					// Registering the new mode lets later schedule tables find OSDEFAULTAPPMODE at
					// the lookup above instead of creating another one.
					generator.getAppModes().add(newDefault);
					m_appModes.add(newDefault);

				} catch (NotInitializedException e) {
					generator.catchException(e);
					retVal = false;
				}
				
			}
			
		}
		
		// autostart alarm
		// if the ST is a simple schedule table, 
		// we do not create an alarm.
		//
		try {
			if (!isSimpleScheduleTable()) {
				// Only non-simple tables get an alarm, named "OS_" plus the table name.
				// getConfigStruct throws if it is missing.
				m_stAlarm = new Alarm(m_messages, m_archProperties, "OS_"+getName(), 
				                      getOwningApplication(), getAccessingApplications(),
				                      getCounter(), this, null, null, 0, 0);
				generator.getAlarms().add(m_stAlarm);
			}
		} catch (NotInitializedException e) {
			generator.catchException(e);
			retVal = false;
		}
		
		// expiry points
		for (ExpiryPoint ep : m_expiryPoints) {
			// The non-short-circuit &= still links every expiry point after a failure, so all
			// reference errors are reported in one run.
			retVal &= ep.link(generator);
		}
		
		return retVal;
	}
	
	@Override
	public boolean setup(OsGenerator generator) {
		
		boolean retVal = super.setup(generator);
		
		// ok? is this ST allowed to access this counter?
		if (m_counter != null) {
			try {
				if (! m_counter.hasAccessRights(this)) {
					m_messages.addMessage(OsGeneratorOperationStatus.GENERAL_PERMISSION_DENIED(
							getElementTypeName(),getName(),m_counter.getElementTypeName(),m_counter.getName()));
				}
			} catch (NotInitializedException e) {
				generator.catchException(e);
				retVal = false;
			}
		}

		// sort and check expiry pointes
		if (m_expiryPoints.size() > 0) {
						
			for (ExpiryPoint ep : m_expiryPoints) {
				retVal &= ep.setup(generator);
			}
			
			// Sorting must follow the expiry point setup calls and come before checkOffset.
			// checkOffset compares neighbours and treats index 0 and the last index as the first
			// and last points in time. Collections.sort is stable, so points with equal offsets
			// keep their configured order.
			Collections.sort(m_expiryPoints);
			
			// check the offsets
			checkOffset(generator);
		}
		
		// check precision & strategy
		if (isSynchronized()) {
			retVal &= checkSync(generator);
			
			// find the increase/decrease
			m_totalInc = 0;
			m_totalDec = 0;
			for (ExpiryPoint ep : m_expiryPoints) {
				m_totalInc += ep.getMaxAdvance();
				m_totalDec += ep.getMaxRetard();
			}
			
			// compute the cut off value
			if (m_totalInc+m_totalDec > 0) {
				// Integer division, guarded by the check above so that an all-zero total never
				// divides by zero. In that case m_cutOff keeps its previous value, 0 unless set
				// earlier. Example: duration 100, total retard 2, total advance 3 gives (2*99+3)/5
				// = 201/5 = 40.
				m_cutOff = (m_totalDec*(m_duration-1)+m_totalInc)/(m_totalDec+m_totalInc); 
			}
		}
		
		// check simple schedule table constraints
		if (isSimpleScheduleTable()) {
			retVal &= checkSimpleScheduleTable();
		}
		
		// ST and attached OsCounter assigned to the same core?
		try {
			int scheduleTable_core = getOwningApplication().getCoreAssignment();
			int counter_core = m_counter.getOwningApplication().getCoreAssignment();
			if (scheduleTable_core != counter_core) {
				m_messages.addMessage( OsGeneratorOperationStatus.ST_AND_COUNTER_ON_DIFFERENT_CORES(
						super.getName(), m_counter.getName()) );
			}
		} catch (NotInitializedException e) {
			generator.catchException(e);
			retVal = false;
		}
				
		return retVal;
	}

	/**
	 * Check that the offsets of the expiry points
	 * 
	 * @param generator
	 */
	private void checkOffset(OsGenerator generator) 
	{

		// don't check for ns
		if (m_timeUnit == TimeUnit.TICKS) {
			
			// check the deltas between consecutive expiry points
			for (int i = 0; i < m_expiryPoints.size()-1; i++) {
				
				ExpiryPoint currentEp = m_expiryPoints.get(i);
				ExpiryPoint nextEp    = m_expiryPoints.get(i+1);
				
				// Initial offset within range?
				if ((currentEp.getOffset() != 0) &&
					(currentEp.getOffset() < m_counter.getMinCycle() || currentEp.getOffset() > m_counter.getMaxAllowedValue())) {
				
					m_messages.addMessage(OsGeneratorOperationStatus.ST_INITIAL_OFFSET_OUT_OF_RANGE(getName(),currentEp.getName()));
				}

				long maxInc = 0;
				long maxDec = 0;

				// maxInc and maxDec stay 0 unless the table is synchronized and the current point
				// is adjustable. Only in that case do the worst-case shifts widen the checks
				// below.
				if (isSynchronized()) {
					if (currentEp.isAdjustable()) {

						maxInc = currentEp.getMaxAdvance();
						maxDec = currentEp.getMaxRetard();

						if (currentEp.getOffset() + maxInc > getDuration() || currentEp.getOffset() - maxDec < 0) {

							m_messages.addMessage(OsGeneratorOperationStatus.ST_OFFSET_DELTA_TOO_SMALL_WORST_CASE(getName(), currentEp.getName()));

						} else if (nextEp.isAdjustable() && nextEp.getOffset() - nextEp.getMaxRetard() - (currentEp.getOffset() + maxInc) < m_counter.getMinCycle()) {

							m_messages.addMessage(OsGeneratorOperationStatus.ST_OFFSET_DELTA_TOO_SMALL_WORST_CASE(getName(), nextEp.getName()));
						}
					}
				}
				
				long counterValueLimit;
				// Simple tables are bounded by the counter modulus; all other tables are bounded
				// by the maximum allowed counter value.
				if (isSimpleScheduleTable()) {
					counterValueLimit = m_counter.getCounterModulus();
				} else {
					counterValueLimit = m_counter.getMaxAllowedValue();
				}
				
				// check max counter
				if (nextEp.getOffset() - currentEp.getOffset() + maxInc > counterValueLimit) {
					
					m_messages.addMessage(
							OsGeneratorOperationStatus.ST_OFFSET_DELTA_TOO_LARGE(getName(),nextEp.getName(),currentEp.getName(),maxInc)
					);
				}

				// check min cycle, this will be used if:
				// 1. period is exactly zero => severe failure
				// 2. period is really low => initial alarm must be restarted
				if (nextEp.getOffset() - currentEp.getOffset() - maxDec < m_counter.getMinCycle()) {
					
					m_messages.addMessage(
						OsGeneratorOperationStatus.ST_OFFSET_DELTA_TOO_SMALL(getName(),nextEp.getName(),currentEp.getName(),maxDec)
					);
				}
			}

			long maxIncLast = 0;
			long maxIncFirst = 0;
			
			ExpiryPoint firstEp = m_expiryPoints.get(0);
			ExpiryPoint lastEp  = m_expiryPoints.get(m_expiryPoints.size()-1);
	
			if (isSynchronized()) {
				if (lastEp.isAdjustable()) 
				{
					maxIncLast = lastEp.getMaxAdvance();

					if (lastEp.getOffset() + maxIncLast > getDuration() || lastEp.getOffset() - lastEp.getMaxRetard() < 0) {

						m_messages.addMessage(OsGeneratorOperationStatus.ST_OFFSET_DELTA_TOO_SMALL_WORST_CASE(getName(), lastEp.getName()));
					}
				}
				if (firstEp.isAdjustable())
				{
					// only the advance of the initial expiry point is taken into account
					maxIncFirst = firstEp.getMaxAdvance(); 
				}
			}

			// check the whole schedule table
			long finalDelay = getDuration()-lastEp.getOffset(); 
			
			if (isRepeating()) {
				
				// For a repeating table the step from the last point to the first point of the
				// next round is finalDelay plus the first offset. Example: 10 + 5 = 15, plus both
				// advances, must not exceed the max allowed value.
				if (finalDelay + maxIncLast + firstEp.getOffset() + maxIncFirst  > m_counter.getMaxAllowedValue()) {

					m_messages.addMessage(
						OsGeneratorOperationStatus.ST_REPEATING_OFFSET_EXCEEDED(
							getName(), lastEp.getName(), maxIncLast, firstEp.getName(), maxIncFirst
						)
					);
				}
				
				if (isSimpleScheduleTable()) {

					if (finalDelay > m_counter.getCounterModulus()) {
						m_messages.addMessage(
							OsGeneratorOperationStatus.ST_FINAL_DELAY_OUT_OF_RANGE(getName(),lastEp.getName())
						);
					}
					
				} else {
					if (finalDelay > m_counter.getMaxAllowedValue() || finalDelay < m_counter.getMinCycle()) {

						m_messages.addMessage(
							OsGeneratorOperationStatus.ST_FINAL_DELAY_OUT_OF_RANGE(getName(),lastEp.getName())
						);
					}
				}
			} else {
				
				if (finalDelay + maxIncLast > m_counter.getMaxAllowedValue()) {
									
					m_messages.addMessage(
							OsGeneratorOperationStatus.ST_OFFSET_TO_DURATION_EXCEEDED(getName(),lastEp.getName(),maxIncLast)
					);
				}
			}
		}
		
	}
	
	/** 
	 * Check that we gonna synchronize correctly
	 * 
	 * @param generator
	 * @return
	 */
	private boolean checkSync(OsGenerator generator) 
	{

		boolean retVal = true;
	
		//* check counter
		if (m_counter != null) {
			// Software counters are reported for synchronized tables.
			if (m_counter.getType() == Counter.CounterType.SOFTWARE) {
				m_messages.addMessage(OsGeneratorOperationStatus.ST_SYNC_SWCOUNTER(getName(), m_counter.getName()));
			}
		}
		
		//* check scalability class
		try {
			// Synchronization is accepted only in scalability classes 2 and 4; class 3, 1 or lower
			// is reported.
			if (generator.getOsConfig().getScalabilityClass() <= 1 ||
				generator.getOsConfig().getScalabilityClass() == 3  ){
				
				m_messages.addMessage(
					OsGeneratorOperationStatus.ST_INVALID_SC_SYNC(
						getName(), generator.getOsConfig().getScalabilityClass()));
			}
		} catch (NotInitializedException e) {
			generator.catchException(e);
			retVal = false;
		}
		
		//* check duration for every strategy
		if (m_counter != null) {
			if (getStrategy() == SyncStrategy.IMPLICIT) {
				// strategy implicit
				if (getDuration() != m_counter.getMaxAllowedValue() + 1) {
					m_messages.addMessage(
						OsGeneratorOperationStatus.ST_IMPLICIT_WRONGVALUE(
								getName())
					);
				}
			} else if (getStrategy() == SyncStrategy.EXPLICIT) {
				// strategy explicit
				if (getDuration() > m_counter.getMaxAllowedValue()) {
					m_messages.addMessage(
						OsGeneratorOperationStatus.ST_DURATION_EXCEED_COUNTER(
							getName())
					);
				}
			}
		}
		
		return retVal;
	}
	
	@Override
	public OutputCollector generate(OsGenerator generator) {
		return new OutputCollector();
	}

	
	/**
	 * Generates the ST_ConfigType
	 * 
	 * @param generator generator
	 * @return ST_ConfigType
	 * @throws NotInitializedException 
	 */
	public StructData getConfigStruct(OsGenerator generator) 
		throws NotInitializedException {
		
		if (isSimpleScheduleTable()) {
			// Simple tables have no config record, so callers receive null.
			return null; // we do not create a ST_configType for simple schedule tables
		}
		
		final StructData config = new StructData(getName());
		config.setBraceStrings("OS_STCONFIG_INIT(",")");
		
		final String owningAppId = getOwningApplication().getName();
		final String owningAppPtr = "&OS_appTable["+owningAppId+"]";
		
		// Starts with the mask of all applications. Only non-system owners are narrowed to their
		// own access mask. Example: a mask of 10 is written as "0xaU".
		String permissions = Long.toHexString(generator.getApplications().getAllPermissionsMask());
		
		if (getOwningApplication().isAPP_SYSTEM() == false) { // if app is system app, then store always all permissions
			permissions = Long.toHexString(getAppAccessMask());
		}
		
		// the owning application
		config.add(owningAppId,"Application id");
		config.add(owningAppPtr,"Application pointer");
		// application mask(permissons)
		config.add("0x"+permissions+"U", "Permissions");
		// eps 
		config.add("&OS_stEntries["+getNumberOfPriorEPActions(generator)+"]","Schedule table entries");
		
		// duration, precision, cutoff
		String durStr = Long.toString(getDuration());
 		String cutOffStr = Long.toString(m_cutOff);
		String precStr = Long.toString(m_explicitPrecision);
		
		if (m_timeUnit == TimeUnit.NS) {
			// Values stay in nanoseconds here. The generated code converts them through the
			// counter-specific OS_NsToTicks_ macro.
			durStr = "OS_NsToTicks_"+m_counter.getName()+"("+durStr+")"; // reduces time unit to ticks
			cutOffStr = "OS_NsToTicks_"+m_counter.getName()+"("+cutOffStr+")";
			precStr = "OS_NsToTicks_"+m_counter.getName()+"("+precStr+")";
		}
		
		config.add(durStr,"Duration");
		config.add(cutOffStr,"Cut off");
		config.add(precStr,"Precision");
		
		// alarm
		if (m_stAlarm == null) {
			throw new CtxtException("m_stAlarm is null, probably a microkernel schedule table. Invalid method called.");
		}
		int alarmId = generator.getAlarms().getId(m_stAlarm);
		config.add(Integer.toString(alarmId),"Alarm ID");
		
		// number of actions
		int numActions = 0;
		for (ExpiryPoint ep : m_expiryPoints) {
			// Uses the optimized count so it equals the number of records the expiry points emit.
			numActions += ep.getOptimizedNumberOfActions();
		}
		
		config.add(Integer.toString(numActions),"Number of expiry points");
		
		// flags
		
		FlagList flags = new FlagList();
		
		if (isRepeating()) {
			flags.add("OS_ST_REPEATING");
		} 
		if (getStrategy() == SyncStrategy.EXPLICIT) {
			flags.add("OS_ST_SYNCABLE");
		} else if (getStrategy() == SyncStrategy.IMPLICIT) {
			flags.add("OS_ST_IMPLICIT");	
		}
		
		// These totals are filled in setup only for synchronized tables, so setup must run before
		// this method.
		if (m_totalInc > 0) {
			flags.add("OS_ST_SYNCINC");
		}
		if (m_totalDec > 0) {
			flags.add("OS_ST_SYNCDEC");
		}
		
		config.add(flags.toString(),"Flags");
		
		// dynamic data pointer (this is a core local dynamic list; so each ST requires a local "link")
		// get the autosar schedule tables
		final int coreId = getOwningApplication().getCoreAssignment();
		final ScheduleTableList localScheduleTables = generator.getScheduleTablesOnCore(coreId);
		final ScheduleTableList localAutosarScheduleTables = localScheduleTables.getAutosarScheduleTables();
		// get id of this schedule table ...
		final int localId = localAutosarScheduleTables.getId(this);
		
		config.add("&OS_scheduleDynamic_core"+coreId+"["+localId+"]","dynamic data");

		return config;
	}
	
	/** 
	 * Creates autostart data of current ST
	 * 
	 * @return st config data, or "NULL" listing
	 */
	public StructData getAutostartConfig() {
		
		StructData conf = new StructData();
		
		conf.add(getName());
		
		String startType = null;
		String startTimeString = null;
		
		long startValue = 0;
		switch (getStartType()) {
		case ABSOLUTE:
			startType = "OS_STARTMETHOD_ABS";
			startValue = getAbsoluteTime();
			break;
		case RELATIVE:
			startType = "OS_STARTMETHOD_REL";
			startValue = getRelativeOffset();
			break;
		case SYNCHRON:
			startType = "OS_STARTMETHOD_SYNC";
			// A synchronized start always writes 0, whatever start value is configured.
			startValue = 0;	
			break;	
		default:
			break;
		}
		conf.add(startType);
		
		startTimeString = Long.toString(startValue);
		// The range check applies only to ticks; nanosecond start values are not checked against
		// the counter.
		if (getTimeUnit() == TimeUnit.NS) {
			startTimeString = "OS_NsToTicks_"+getCounter().getName()+"("+startTimeString+")"; // reduces time unit to ticks
		} else {

			// simple check
			if (startValue > getCounter().getMaxAllowedValue()) {
				m_messages.addMessage(OsGeneratorOperationStatus.ST_AUTOSTART_EXCEEDED_COUNTER(getName(), startValue));				
			}
		}
		
		conf.add(startTimeString);
		
		return conf;
	}

	/** 
	 * Return the dummy data for NULL ScheduleTable (required to fill arrays)
	 * 
	 * @return
	 */
	static public StructData getAutoStartNULLConfig() {
		
		StructData nullConf = new StructData();
		nullConf.add(getNULLScheduleTableName());
		// The filler entry uses a relative start with offset 0.
		nullConf.add("OS_STARTMETHOD_REL");
		nullConf.add("0");
		
		return nullConf;
	}
	
	/**
	 * Returns the name of the (autostart) null schedule table
	 * 
	 * @return
	 */
	static public String getNULLScheduleTableName() {
		return("OS_NULLSCHEDULE");
	}
	
	@Override
	public String getElementTypeName() {
		return "ScheduleTable";
	}
	
	@Override
	protected Application resolveOwningApplication(OsGenerator generator)
			throws NotInitializedException {
		
		int found = 0;
		Application owningApp = null;
		
		for (Application app : generator.getApplications() ){
		
			if (app.getScheduleTables().get(getName()) != null) {
				found++;
				owningApp = app;
			}
		}
		
		// Ownership by more than one application is reported with the last matching application's
		// name. The table then falls back to the default system application, as it does when no
		// application claims it.
		if (found > 1) {
			m_messages.addMessage(OsGeneratorOperationStatus.APP_ALREADY_OWNED(
					owningApp.getName(), getName()));
			owningApp = generator.getDefaultSystemApp();
		} else if (found == 0) {
			owningApp = generator.getDefaultSystemApp();
		}
		
		return owningApp;
	}
	
	@Override
	public String getConfAccessingApplicationName() {
		return ST_ACCESSING_APPLICATIONS;
	}
	
	/** @return true if ST used precision/synchronization */
	public boolean isSynchronized() {
		return m_useSynchronization;
	}
	
	/** @return counter pointer */
	public Counter getCounter() {
		return m_counter;
	}
	
	/** @return name of counter */
	public String getCounterRef() {
		return m_counterRef;
	}
	
	/** @return schedule table expiry points */
	public ArrayList<ExpiryPoint> getExpiryPoints() {
		return m_expiryPoints;
	}
	
	/** @return duration of schedule table */
	public long getDuration(){
		return m_duration;
	}
	
	/** @return unit used for expiry points */
	public TimeUnit getTimeUnit() {
		return m_timeUnit;
	}

	/** @return defines if ST is repeating */
	public boolean isRepeating() {
		return m_repeating;
	}

	/** @return defines if ST is auto started */
	public boolean isAutoStart() {
		return m_autoStart;
	}

	/** @return explicit precision value of ST */
	public long getPrecision() {
		return m_explicitPrecision;
	}

	/** @return used synchronization strategy */
	public SyncStrategy getStrategy() {
		return m_strategy;
	}

	/** @return list of application modes (used for auto start) 
	 * @throws NotInitializedException */
	public AppModeList getAppModes() 
			throws NotInitializedException {
		if (m_appModes == null) {
			throw new NotInitializedException();
		}
		return m_appModes;
	}

	/** @return auto start absolute value */
	public long getAbsoluteTime() {
		return m_absoluteTime;
	}
	
	/** @return auto start relative offset */
	public long getRelativeOffset() {
		return m_relativeOffset;
	}
	
	/** @return auto start type */
	public ScheduleStartType getStartType() {
		return m_startType;
	}

	/**
	 * Checks the constraints of a simple schedule table.
	 * 
	 * @return true, if the schedule table can be promoted to a simple schedule table
	 */
	private boolean checkSimpleScheduleTable() {
		
		boolean retVal = false;
		
		// Only the first failed constraint is reported, and the result is false in every failure
		// case.
		if (m_timeUnit != TimeUnit.TICKS) 
		{
			m_messages.addMessage(OsGeneratorOperationStatus.MK_SCHEDULETABLE_MUST_BE_TICKS(getName()));	
		}
		else if (m_strategy != SyncStrategy.NONE)
		{
			m_messages.addMessage(OsGeneratorOperationStatus.MK_SCHEDULETABLE_MUST_BE_NOT_SYNCHRONIZED(getName()));
		}
		else if (m_counter == null) 
		{
			// this means internal microkernel error since it is expected
			// that all schedule tables have been attached to a counter.
			throw new CtxtException("Found simple schedule table w/o a microkernel counter attached.");
		}
		else if (m_duration != m_counter.getCounterModulus())
		{
			// The check compares the duration against the counter modulus, but the message reports
			// the maximum allowed value.
			m_messages.addMessage(OsGeneratorOperationStatus.MK_SCHEDULETABLE_DURATION_MUST_EQUATE_COUNTER_MODULUS(
					getName(), m_counter.getName(), m_duration, m_counter.getMaxAllowedValue()));
		}
		else
		{
			retVal = true;
		}
		
		return retVal;
	}

	/** @return the simple schedule table flag */
	public final boolean isSimpleScheduleTable() {
		return m_isSimpleScheduleTable;
	}
	
	/**
	 * Computes the number of all EP-Actions for all schedule tables of the
	 * same kind (simple or not) which occur before the start of us in the list.
	 * 
	 * @param generator
	 * @return
	 */
	public final int getNumberOfPriorEPActions(OsGenerator generator) {
		
		int epAction = 0;
		final ArrayList<ExpiryPoint> expPoints = generator.getScheduleTables().getExpiryPoints(isSimpleScheduleTable());
		if (getExpiryPoints().size() > 0) {
			// Sums the actions of every expiry point that comes before this table's first point in
			// the generator's list for the same kind (simple or not). The result indexes
			// OS_stEntries. If that first point is not found, indexOf returns -1, the loop does
			// not run, and the result is 0. A table without expiry points also gets 0.
			for (int i=0; i<expPoints.indexOf(getExpiryPoints().get(0)); i++) {
				epAction += expPoints.get(i).getOptimizedNumberOfActions();
			}
		}
		return epAction;
	}
	
	/**
	 * Returns the total number of EP-Actions.
	 * @return
	 */
	public final int getNumberOfEPActions() {
		int ret = 0;
		for (ExpiryPoint e : getExpiryPoints()) {
			ret += e.getOptimizedNumberOfActions();
		}
		
		return ret;
	}
	
	@Override
	public String generateMKQmOsObjectProperties(OsGenerator generator)
		throws NotInitializedException 
	{
		// do not generate OsObject-Properties for simple schedule tables
		String ret = null;
		
		if (!this.isSimpleScheduleTable()) {
			// Simple tables yield null here.
			ret = super.generateMKQmOsObjectProperties(generator);	
		}
		
		return ret;
	}
	
	/**
	 * Internal class representing an expiry point of the schedule table
	 * providing methods to handle all data like target offset, associated
	 * actions and so on.
	 * 
	 */
	public class ExpiryPoint extends AbstractOsElement 
							 implements Comparable<ExpiryPoint>
	{

		/** Configuration path for the offset value of the expiry point */
		private static final String EXP_EXPIRY_OFFSET             = "OsScheduleTblExpPointOffset";
		
		/** Configuration path for the set event list*/
		private static final String EXP_SETEVENT_CTR              = "OsScheduleTableEventSetting";
		
		/** Configuration path for the event reference for set event with respect to EXP_SETEVENT_CTR*/
		private static final String EXP_SETEVENTREF               = "OsScheduleTableSetEventRef";
		
		/** Configuration path for the task reference for set event with respect to EXP_SETEVENT_CTR*/
		private static final String EXP_SETEVENTTASKREF           = "OsScheduleTableSetEventTaskRef";
		
		/** Configuration path for the task activation list for the expiry point */
		private static final String EXP_ACTIVATETASK_CTR          = "OsScheduleTableTaskActivation";
		
		/** Configuration path for the task reference of the task activation list */
		private static final String EXP_ACTIVATETASKREF           = "OsScheduleTableActivateTaskRef";
		
		/** Configuration path for the activation of the adjustable expiry point */
		private static final String EXP_ADJ_EXPPOINT              = "OsScheduleTblAdjustableExpPoint";
		
		/** Configuration path for the maximum advance for the adjustable expiry point */
		private static final String EXP_ADJ_MAXADVANCE            = EXP_ADJ_EXPPOINT + "/OsScheduleTableMaxAdvance";
		
		/** Configuration path for the maximum retard for the adjustable expiry point */
		private static final String EXP_ADJ_MAXRETARD             = EXP_ADJ_EXPPOINT + "/OsScheduleTableMaxRetard";

		/** Configuration path for the maximum lengthen for the adjustable expiry point */
		private static final String EXP_ADJ_MAXLENGTHEN           = EXP_ADJ_EXPPOINT + "/OsScheduleTableMaxLengthen";

		/** Configuration path for the maximum shorten for the adjustable expiry point */
		private static final String EXP_ADJ_MAXSHORTEN            = EXP_ADJ_EXPPOINT + "/OsScheduleTableMaxShorten";

		/** Name of section containing code generated for this class */
		public static final String SECTION_NAME         = "Expiry points";

		/** Schedule table to which this expiry point is attached */
		private ScheduleTable m_owningSt = ScheduleTable.this;
		
		/** Time offset referring to the beginning of the Schedule Table */
		private long m_offset = 0;
		
		/** Adjustable expiry point flag */
		private boolean m_adjustable = false;
		
		/** Maximum advance of the expiry point in case of adjustable expiry point */
		private long m_maxAdvance = 0;
		
		/** Maximum retard of the expiry point in case of adjustable expiry point */
		private long m_maxRetard = 0;
		
		/** Set event references */
		private String[] m_eventRef = null;
		
		/** Set event task references */
		private String[] m_eventTaskRef = null;
		
		/** List of set event with corresponding task, which should be set while the expiry */
		private ArrayList<SetEventData> m_setEvents = new ArrayList<SetEventData>();
		
		/** Event masks combined per task */
		private HashMap<Task,String> m_combinedSetEvents = null;
		
		/** Task references of the tasks, which should be activate during expiry point */
		private String[] m_activateTaskRef = null; 
		
		/** List of tasks, which should be activate during expiry point */
		private TaskList m_activateTasks = null;

		public String getGenId()
			throws NotInitializedException
		{
			StringBuilder b = new StringBuilder();
			
			b.append(super.getGenId());
			b.append(m_offset);
			b.append(m_adjustable);
			b.append(m_maxAdvance);
			b.append(m_maxRetard);
			
			if (m_eventRef != null) {
				for (String event : m_eventRef) {
					b.append(event);
				}
			}
			if (m_eventTaskRef != null) {
				for (String eventTask : m_eventTaskRef) {
					b.append(eventTask);
				}
			}
			if (m_activateTaskRef != null) {
				for (String actTask: m_activateTaskRef) {
					b.append(actTask);
				}
			}
			
			return b.toString();
		}
		
		/**
		 * Constructor.
		 * 
		 * @param context
		 * @param messages
		 */
		protected ExpiryPoint(DCtxt context, MessageRouter messages, IArchProperties archProperties) {
			
			super(context, messages, archProperties);
			
			// Read as an int. A negative offset is reported but kept.
			m_offset = getConfValueAsInt(EXP_EXPIRY_OFFSET);

			if (m_offset < 0) { 
							
				messages.addMessage(
					OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER(
					m_owningSt.getElementTypeName() + " " + m_owningSt.getName() + "/" + getName() + "/" + 
						EXP_EXPIRY_OFFSET, Long.toString(m_offset))
				);
			}
			
			// gathering our event links ...
			m_eventRef = getConfRefListValues(EXP_SETEVENT_CTR, EXP_SETEVENTREF);
			m_eventTaskRef = getConfRefListValues(EXP_SETEVENT_CTR, EXP_SETEVENTTASKREF);
			
			// the names of the tasks which must be activated at this point
			m_activateTaskRef = getConfRefListValues(EXP_ACTIVATETASK_CTR, EXP_ACTIVATETASKREF);
			
			// adjustable?
			if (getConfEnabledStatus(EXP_ADJ_EXPPOINT)) {
				
				m_adjustable = true;
				
				// When the lengthen value exists, lengthen and shorten are stored as advance and
				// retard in place of the advance/retard parameters.
				if (getConfExistingStatus(EXP_ADJ_MAXLENGTHEN) ){
					
					m_maxAdvance = getConfValueAsLong(EXP_ADJ_MAXLENGTHEN);
					m_maxRetard  = getConfValueAsLong(EXP_ADJ_MAXSHORTEN);
				}
				else {
					m_maxAdvance = getConfValueAsLong(EXP_ADJ_MAXADVANCE);
					m_maxRetard  = getConfValueAsLong(EXP_ADJ_MAXRETARD);
				}		
			}
			
		}	
		
		@Override
		public boolean link(OsGenerator generator) {
			
			boolean retVal = super.link(generator);
			
			// check if both Tasks and Events have been specified
			if (m_eventRef != null && m_eventTaskRef != null) {
				
				// Event and Task length should coincide
				if (m_eventRef.length == m_eventTaskRef.length) {
					
					for (int i = 0; i < m_eventRef.length; i++) {
						
						Event newEvent = generator.getEvents().get(m_eventRef[i]);
						Task newTask = generator.getAllTasks().get(m_eventTaskRef[i]);
						
						if (newEvent == null || newTask == null) {
							if (newEvent == null) {
								m_messages.addMessage( OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
										getElementTypeName(),getName(),"Event",m_eventRef[i]));
							}
							if (newTask == null)  {
								m_messages.addMessage( OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
									getElementTypeName(),getName(),"Task",m_eventTaskRef[i]));
							}
						} else {
							SetEventData setEvent = new SetEventData(newEvent,newTask);
							m_setEvents.add(setEvent);
						}
					}
				} else {
					m_messages.addMessage(OsGeneratorOperationStatus.ST_TASK_EVENT_NOMATCH(m_owningSt.getName(),getName()));
				}
			}
			
			if (m_activateTasks == null) {
				m_activateTasks = new TaskList(m_messages,m_archProperties);
			} 
			
			// Resolved only while the list is empty, so a repeated link does not add the tasks
			// twice.
			if (m_activateTaskRef != null && m_activateTasks.size()==0) {

				for (String taskName : m_activateTaskRef) {
					
					Task newTask = generator.getAllTasks().get(taskName);
					
					if (newTask == null) {
						m_messages.addMessage( OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
								getElementTypeName(), getName(), "Task", taskName)
						);
					} else {
						m_activateTasks.add(newTask);
					}
					
				}
				
			}
			
			return retVal;
		}
		
		/**
		 * Setup step.
		 * 
		 * @param generator the generator object.
		 */
		public boolean setup(OsGenerator generator) {
			
			boolean retVal = super.setup(generator);
			
			//* access rights task activation
			for (Task task : m_activateTasks) {
				try {
					if (! task.hasAccessRights(m_owningSt)) {
						m_messages.addMessage( OsGeneratorOperationStatus.GENERAL_PERMISSION_DENIED(
								getElementTypeName(), getName(), task.getElementTypeName(), task.getName()));
					}
				} catch (NotInitializedException e) {
					generator.catchException(e);
					retVal = false;
				}
			}
			
			//* access rights set event
			for ( SetEventData setEvent : m_setEvents) {
				try {
					if (! setEvent.getEventTask().hasAccessRights(m_owningSt)) {
						m_messages.addMessage( OsGeneratorOperationStatus.GENERAL_PERMISSION_DENIED(
								getElementTypeName(), getName(),
								setEvent.getEventTask().getElementTypeName(), setEvent.getEventTask().getName()));
					}
					
					// events and tasks belong together?
					if (! setEvent.getEventTask().getEvents().contains(setEvent.getEvent())) {
						
						m_messages.addMessage(
							OsGeneratorOperationStatus.ST_INVALID_TASKEVENT(
								getName(),
								setEvent.getEvent().getName(), setEvent.getEventTask().getName())
						);
					}
					
				} catch (NotInitializedException e) {
					generator.catchException(e);
					retVal = false;
				}
			}
			
			// do action?
			if (m_activateTasks.size() + m_setEvents.size() == 0) {
				m_messages.addMessage(OsGeneratorOperationStatus.ST_NOACTION(m_owningSt.getName(), getName()));
			}
			
			// check offset
			if (m_offset > m_owningSt.getDuration()) {
				
				m_messages.addMessage(
					OsGeneratorOperationStatus.ST_OFFSET_EXCEEDED(m_owningSt.getName(),getName(),m_offset)
				);
				
			} else {
				
				if (isAdjustable()) {
					if (m_maxAdvance >= m_owningSt.getDuration()) {
						m_messages.addMessage(
							OsGeneratorOperationStatus.ST_MAXADVANCE_EXCEEDS_DURATION(m_owningSt.getName(),getName()));
					}
				}
			}
			
			// check offset to counter (ticks)
			if (m_owningSt.getCounter() != null && ScheduleTable.this.m_timeUnit == TimeUnit.TICKS) {
				boolean checkFailed = false;

				// Same limits as in checkOffset: modulus for simple tables, max allowed value
				// otherwise.
				if (ScheduleTable.this.isSimpleScheduleTable()) {
					if (m_offset > m_owningSt.getCounter().getCounterModulus()) {
						checkFailed = true;
					}
				} else {
					if (m_offset > m_owningSt.getCounter().getMaxAllowedValue()) {
						checkFailed = true;
					}
				}
				
				if (checkFailed) {
					m_messages.addMessage(
						OsGeneratorOperationStatus.ST_OFFSET_EXCEEDED_COUNTER(m_owningSt.getName(),getName(),m_offset)
					);
				}
			}
			
			// Built only here. getOptimizedNumberOfActions, getConfigStruct and getMkConfigStruct
			// read this map without a null check, so they must not run before setup.
			m_combinedSetEvents = combineSetEvents(m_setEvents);
			
			return retVal;
		}
		
		/** @return the offset */
		public long getOffset() {
			return m_offset;
		}
		
		/** @return the adjustable */
		public boolean isAdjustable() {
			return m_adjustable;
		}
		
		/** @return the m_setEvents */
		public ArrayList<SetEventData> getSetEvents() {
			return m_setEvents;
		}
		
		/** @return the m_activateTasks */
		public TaskList getActivateTasks() {
			return m_activateTasks;
		}
		
		/**
		 * @return the m_maxAdvance
		 */
		public long getMaxAdvance() {
			return m_maxAdvance;
		}

		/**
		 * @return the m_maxRetard
		 */
		public long getMaxRetard() {
			return m_maxRetard;
		}

		public int getNumberOfActions() {
			return m_activateTasks.size() + m_setEvents.size();
		}
		
		public int getOptimizedNumberOfActions() {
			// Counts one action per task for event settings, however many events that task
			// receives. Example: activate T2 and set E1 and E2 on T1 gives 3 from
			// getNumberOfActions but 2 here. This count matches the number of records
			// getConfigStruct emits.
			return m_activateTasks.size() + m_combinedSetEvents.size();
		}

		/**
		 * Sorts the expiry points according to the offset in increasing order. 
		 */
		@Override
		public int compareTo(ExpiryPoint o) {
			// Compares offsets only; two points with the same offset compare as equal.
			return Long.valueOf(m_offset).compareTo(Long.valueOf(o.getOffset()));
		}
		
		@Override
		public OutputCollector generate(OsGenerator generator) {
			
			return null;
		}

		/**
		 * Generates the configuration data for the expiry point and 
		 * returns a list, since one expiry point can have multiple
		 * actions indicated by the (task) activations and the
		 * (event) settings.
		 * 
		 * @param generator
		 * @return
		 */
		public StructData getConfigStruct(OsGenerator generator) {
			
			final ArrayList<StructData> expConfigs = new ArrayList<StructData>();
			
			String offsetStr = Long.toString(getOffset());
			String maxIncStr = Long.toString(getMaxAdvance());
			String maxDecStr = Long.toString(getMaxRetard());
			
			if (ScheduleTable.this.m_timeUnit == TimeUnit.NS) {
				offsetStr = "OS_NsToTicks_"+ScheduleTable.this.m_counter.getName()+"("+offsetStr+")"; // reduces time unit to ticks
				maxIncStr = "OS_NsToTicks_"+ScheduleTable.this.m_counter.getName()+"("+maxIncStr+")";
				maxDecStr = "OS_NsToTicks_"+ScheduleTable.this.m_counter.getName()+"("+maxDecStr+")";
			} 

			// for each action of the expiry point we create a separate
			// config data record.
			
			// activation only action
			for (Task actTask : m_activateTasks) {

				final StructData taskConfig = new StructData();
				taskConfig.add(offsetStr,"Offset");
				taskConfig.add(maxIncStr,"Max advance");
				taskConfig.add(maxDecStr,"Max retard");
				taskConfig.add("0","Event");
				taskConfig.add(actTask.getName(),"Task");
				
				expConfigs.add(taskConfig);
			}
			
			// now the event action
			for (Task task : m_combinedSetEvents.keySet()) {
				
				final StructData eventConfig = new StructData();
				eventConfig.add(offsetStr,"Offset");
				eventConfig.add(maxIncStr,"Max advance");
				eventConfig.add(maxDecStr,"Max retard");
				eventConfig.add(m_combinedSetEvents.get(task),"Events");
				eventConfig.add(task.getName(),"Task");
				
				expConfigs.add(eventConfig);
			}
			
			// put data into one (anonymous) structdata
			final StructData config = new StructData(getName(), true, false);
			Iterator<StructData> configIt = expConfigs.iterator();
			while (configIt.hasNext()) {
				
				StructData epConfig = configIt.next();
				// Only the final record gets setLast(true). With no actions, the returned struct
				// is empty.
				if (configIt.hasNext()) {
					epConfig.setLast(false);
				} else {
					epConfig.setLast(true);
				}
				config.add(epConfig);
			}
			
			return config;
		}
		
		/**
		 * Puts all expiry point details for one expiry point into the given
		 * output data description. This output data item will contain all
		 * action details.
		 * 
		 * @param generator the generator itself
		 * @param output data blob to append collected data 
		 */
		public void getMkConfigStruct(OsGenerator generator, StructData output) {
			
			if (generator.isMicroKernel() == false) {
				throw new CtxtException("Microkernel-only method called for a QM-system!");
			}
			
			// only ticks are supported
			if (m_timeUnit != TimeUnit.TICKS) {
				throw new CtxtException("Unsupported time unit.");
			}
			
			final String offsetStr = Long.toString(getOffset());
			
			// activation only action
			for (Task actTask : m_activateTasks) {
				// Fields are offset, task, then the event mask, which is "0" for an
				// activation-only action.
				final FlagList taskConfig = new FlagList("MK_SSTACTIONCONFIG( ",", "," )");
				taskConfig.add(offsetStr);
				taskConfig.add(actTask.getName());
				taskConfig.add("0");
				output.add(taskConfig.toString());
			}
			
			// now the event action
			for (Task task : m_combinedSetEvents.keySet()) {
				final FlagList eventConfig = new FlagList("MK_SSTACTIONCONFIG( ",", "," )");
				eventConfig.add(offsetStr);
				eventConfig.add(task.getName());
				eventConfig.add(m_combinedSetEvents.get(task));
				output.add(eventConfig.toString());
			}
		}
		
		/**
		 * Combines all event-task combinations so that
		 * every task is activated in the task list exactly 
		 * once and all corresponding events are found in
		 * a composed event mask.
		 * 
		 * @param setEvents
		 * @return
		 */
		private HashMap<Task, String> combineSetEvents(ArrayList<SetEventData> setEvents) {
			
			// A LinkedHashMap keeps tasks in the order they first appear, so the generated records
			// come out in a repeatable order. Example: (E1,T1), (E2,T2), (E3,T1) becomes T1 -> "E1
			// | E3" and T2 -> "E2".
			LinkedHashMap<Task, String> combinedSetEvents = new LinkedHashMap<Task, String>();
			
			for (Iterator<SetEventData> iter = setEvents.iterator(); iter.hasNext();) {
				SetEventData setEvent = iter.next();
				
				if (combinedSetEvents.containsKey(setEvent.getEventTask())) {
					String newMask = combinedSetEvents.get(setEvent.getEventTask()) + " | " + setEvent.getEvent().getName();
					combinedSetEvents.put(setEvent.getEventTask(), newMask);
				} else {
					combinedSetEvents.put(setEvent.getEventTask(), setEvent.getEvent().getName());
				}
			}
			
			return combinedSetEvents;
		}

		@Override
		public String getElementTypeName() {
			return "ExpiryPoint";
		}

		@Override
		protected Application resolveOwningApplication(OsGenerator generator)
				throws NotInitializedException {
			// An expiry point always belongs to the application that owns its schedule table.
			return m_owningSt.getOwningApplication();
		}
	}
}
