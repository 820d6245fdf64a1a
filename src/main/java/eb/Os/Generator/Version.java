package eb.Os.Generator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple version class that contains all VersionInfo required by the ORTI
 * generator and maybe in other erea's.
 */
public class Version {
	//INFO:Please don't forget to update the following informations

	// The variables are private to prevent access from outside or other generators
	private static final int major    = 6;
	private static final int minor    = 0;
	private static final int patch    = 302;
	private static final String date       = "2020-03-03";
	private static final String build      = "20200303";
	private static final String variant    = "TS_T19D1M6I0R0";
	/**
	 * loadArchClass uses this as the package and class suffix when looking up target-specific
	 * classes.
	 */
	private static final String target     = "WINDOWS";
	private static final String derivate   = "WIN32X86";

	public static int getMajor ()    {return major;}
	public static int getMinor ()    {return minor;}
	public static int getPatch ()    {return patch;}
	public static String getDateString() {return date;}
	public static String getBuild()      {return build;}
	public static String getVariant()    {return variant;}
 	public static String getTarget()     {return target;}
	public static String getDerivate()   {return derivate;}

	/**
	 * Retrieve compilation date as a java.util.Date object.
	 * @return java.util.Date representing the compile date
	 */
	public static Date getDate() {
		// Created per call because SimpleDateFormat is not thread-safe. The result is midnight in
		// the default time zone.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date buildDate = null;
		try {
			buildDate = dateFormatter.parse(getDateString());
		} catch (ParseException e) {
			// An unparseable date string yields null rather than an exception.
			buildDate = null;
		}
		return buildDate;
	}
}
