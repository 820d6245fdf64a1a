package eb.Os.Generator.Base;

import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputCollector;

/**
 * ----------------------------------------------------------------------------
 * Abstract interface representing a class that generates
 * OS elements
 * 
 */
public interface IOsElementGenerator {

	/**
	 * Shared names available to every generator that implements this interface.
	 */
	public static final String OS_ELEMENTS_PACKAGE = "Elements";
	
	/**
	 * Resource names kept as plain strings so every generator uses the same spelling.
	 */
	public static final String RES_SCHEDULER = "RES_SCHEDULER";
	public static final String MK_RESCAT1 = "MK_RESCAT1";
	public static final String MK_RESCAT2 = "MK_RESCAT2";
	
	/**
	 * Name of the default application mode
	 */
	public static final String DEFAULTAPPMODE = "OSDEFAULTAPPMODE";
	/**
	 * The name of the system application
	 */
	public static final String APP_SYSTEM = "OS_SYSTEM";
	/**
	 * The name of the null application
	 */
	public static final String APP_NULL = "OS_NULLAPP";
		
	/**
	 * @brief 			Set up before the intern structures are linked 
	 * 					together
	 *           
	 * @return 			true if setup was successful
	 */
	boolean preLink(OsGenerator generator);
	
	/**
	 * @brief 			Set up the stored reference elements using the 
	 * 					configuration
	 *           
	 * @return 			true if setup was successful
	 */
	public boolean link(OsGenerator generator);

	/**
	 * @brief 			Set up the element after linking.
	 *           
	 * @return 			true if setup was successful
	 * 
	 * @throw CtxtException When programming conditions are violated. In this 
	 * 						context, errors are not recoverable.
	 */
	public boolean setup(OsGenerator generator);

	/**
	 * @brief 			Generates the output of this element.
	 *           
	 * @return 			The collected output of the element.
	 */
	public OutputCollector generate(OsGenerator generator) throws NotInitializedException;
	
	/** 
	 * @brief 			Get an ID by which this object can be referenced
	 * 
	 * @return 			The ID 
	 */
	public String getGenId() throws NotInitializedException;
	
	/** 
	 * @brief 			Says whether or not setup() has been finished
	 * 
	 * @return 			true if setup has finished
	 */
	public boolean isSetupFinished();
}
