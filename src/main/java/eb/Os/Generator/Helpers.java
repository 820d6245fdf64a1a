package eb.Os.Generator;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.Output.DataTypes.AbstractCodeFragment;
import eb.Os.Generator.Output.DataTypes.IDataCollector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static helpers for decimal string shifting, loading per-target classes by reflection, building
 * comment text and formatting hex and stack traces.
 */
public class Helpers
{
	public enum CommentStyle { C, HASH, CPP }
	/**
	 * SHORT closes on the same line, NORMAL puts the closing marker on its own line, and BLOCK
	 * adds ruler lines above and below.
	 */
	public enum CommentType { SHORT, NORMAL, BLOCK }

    /**
     * shifts a decimal point within the string representation of a floating point "number"
     * 
     * @param number the floating point number string to manipulate 
     * @param index the shift value - positive number correspond to multiplying 
     *      string's number (e.g. a value of 1 multiplies the number with 10)
     * @return if success a new number as string, else the String "-1"
     */
    public static String shiftDecimal(String number, int index) {

        int firstDigit;
        int lastDigit;
        int ePos;
        int oldPos, newPos;
        int i;
        int exp;
        String mantissa;
        String digits;
        String firstDigits;
        StringBuffer retNumber = null;
        int shift = index;

        // check the mantissa given non-engineering format, e.g. "1", "1.0", 
        // ".9" but not "1." (which includes the case of an empty argument)
        if (!(number.matches("^\\d*\\.?\\d+([eE][+-]?\\d+)?$"))) {
            retNumber = new StringBuffer("-1");
        } 
        else if (number.matches("^0*\\.?0+([eE][+-]?\\d+)?$")) {
            //all-zero values always yield "0"
            retNumber = new StringBuffer("0");
        }
        else {
            //extract an exponent (if existent)
            mantissa = number.replace('E', 'e');
            ePos = mantissa.indexOf('e');
            exp = 0;
            if (ePos != -1) {
                // Integer.parseInt accepts the optional '+'. An exponent outside the int range
                // throws NumberFormatException instead of returning "-1".
                exp = Integer.parseInt(mantissa.substring(ePos + 1));
                mantissa = mantissa.substring(0, ePos);
            }

            //respect also the exponent
            shift += exp;

            //find position of the decimal point (if existent)
            oldPos = mantissa.indexOf('.');
            // Without a point, the point sits after the last digit, so "125" is treated as "125.".
            oldPos = oldPos == -1 ? mantissa.length() : oldPos;

            //correct position to respect the shift value
            newPos = oldPos + shift;
            digits = mantissa.replaceAll("\\.", "");

            // For example, oldPos 2 with shift -3 gives newPos -1. That makes "0." plus one zero
            // plus "125".
            if (newPos <= 0) {
                //new position is left of the mantissa digits
                StringBuffer zeroString = new StringBuffer("0.");
                for (i = newPos; i < 0; i++) {
                    zeroString.append('0');
                }
                retNumber = new StringBuffer(zeroString);
                retNumber.append(digits);
            } 
            else if (newPos < digits.length()) {
                // the shifted decimal point lies within the digits
                firstDigits = digits.substring(0, newPos);
                retNumber = new StringBuffer(firstDigits);
                retNumber.append('.');
                retNumber.append(digits.substring(newPos));
            } 
            else {
                //new point position location lies right of the digits -> append zeroes
                retNumber = new StringBuffer(digits);
                // For example, digits "125" with newPos 4 pads one zero to give "1250".
                for (i = digits.length(); i < newPos; i++) {
                    retNumber.append('0');
                }
            }


            //delete all leading zeroes, except for one before the point occurs
            for (firstDigit = 0; firstDigit < retNumber.length() && retNumber.charAt(firstDigit) == '0'; firstDigit++) {
                //do nothing
            }

            // This cannot run past the end, because a non-zero digit always remains. Stepping back
            // one keeps a single "0" before the point, as in "0.0125".
            if (retNumber.charAt(firstDigit) == '.') {
                firstDigit--;
            }

            retNumber.delete(0, firstDigit);
            //remove trailing zeroes behind the decimal point
            if (retNumber.indexOf(".") != -1) {
                for (lastDigit = retNumber.length() - 1; lastDigit >= 0 && retNumber.charAt(lastDigit) == '0'; lastDigit--) {
                    //do nothing
                }

                // If only zeros followed the point, the point is deleted too. For example "15.0"
                // becomes "15".
                if (retNumber.charAt(lastDigit) != '.') {
                    lastDigit++;
                }
                retNumber.delete(lastDigit, retNumber.length());
            }
        }



        return retNumber.toString();
    }
    
    
    /**
     * Loads an architecture specific generator class. This method is called by all calling loader 
     * methods.
     * 
     * @param className 
     * @param subPackage
     * @param constructorParams
     * @return generator or checker object (no generator conversion has been done, user needs to cast acc)
     */
    public static Object loadArchClass(String className, String subPackage, Object[] constructorParams) {
        return loadArchClass(className, subPackage, (Class<?>[])null, constructorParams);

    }
    /**
     * Loads an architecture specific generator class. This method is called by all calling loader 
     * methods.
     * 
     * @param className 
     * @param subPackage
     * @param constructorTypes
     * @param constructorParams
     * @return generator or checker object (no generator conversion has been done, user needs to cast acc)
     */
    public static Object loadArchClass(String className, String subPackage, Class<?>[] constructorTypes, Object[] constructorParams) {
        // The target-specific class is tried first. The "NEWARCH" variant is used only if it is
        // not found.
        StringBuffer archClassPath = getClassPath(className, subPackage, Version.getTarget());
        StringBuffer fallbackClassPath = getClassPath(className, subPackage, "NEWARCH");
        Object osObject = null;
        Class<?> osObjClass;

        try {
           try {
                osObjClass = Class.forName(archClassPath.toString());
            } 
            catch (ClassNotFoundException ex) {
                osObjClass = Class.forName(fallbackClassPath.toString());
            }
            
            
            // A null parameter array means the no-argument constructor is used.
            if (constructorParams == null) {
                osObject = osObjClass.newInstance();
            } 
            else {
                //use the actual class types as parameter types
                Class<?>[] osParamClasses = null;
                if (constructorTypes != null) {
                    osParamClasses = constructorTypes;
                } 
                else {
                    osParamClasses = new Class[constructorParams.length];
                    for (int i = 0; i < constructorParams.length; i++) {
                        // getConstructor needs an exact type match. A constructor declared with a
                        // supertype or interface is not found this way, and a null parameter
                        // throws NullPointerException here. Pass constructorTypes for those cases.
                        osParamClasses[i] = constructorParams[i].getClass();
                    }
                }

                Constructor<?> osObjCon = osObjClass.getConstructor(osParamClasses);
                osObject = osObjCon.newInstance(constructorParams);
                
            }

            return osObject;
        } 
		catch (ClassNotFoundException e) {
            throw new CtxtException("Generator class " + archClassPath.toString() + " (or " + fallbackClassPath.toString() + ") could not be loaded: Not found");
        } catch (InstantiationException e) {
            throw new CtxtException("Generator class " + archClassPath.toString() + " could not be loaded: Instantiation failed");
        } catch (IllegalAccessException e) {
            throw new CtxtException("Generator class " + archClassPath.toString() + " could not be loaded: Access denied");
        } catch (SecurityException e) {
            throw new CtxtException("Generator class " + archClassPath.toString() + " could not be loaded: Access denied");
        } catch (NoSuchMethodException e) {
            throw new CtxtException("Generator class " + archClassPath.toString() + " could not be loaded: no such method");
        } catch (IllegalArgumentException e) {
            throw new CtxtException("Generator class " + archClassPath.toString() + " could not be loaded: illegal argument");
        } catch (InvocationTargetException e) {
            // The message is taken from the exception the constructor itself threw.
            throw new CtxtException("Generator class " + archClassPath.toString() + " exception caught: " + e.getCause().getMessage());
        }
        catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
    }
    
    /**
     * Builds the class path for the generator class.
     * 
     * @param className
     * @param subPackage
     * @param target
     * @return class path
     */
    private static StringBuffer getClassPath(String className, String subPackage, String target) {
        StringBuffer classPath = new StringBuffer(OsGenerator.class.getPackage().getName());
        classPath.append('.');
        classPath.append(target);
        
        if (subPackage != null) {
            classPath.append('.');
            classPath.append(subPackage);
        }
        
        classPath.append('.');
        classPath.append(className);
        // The target name is appended to the class name as well as used as the package name.
        classPath.append(target);
        
        return classPath;
    }

    /**
     * Create a comment block for a single string
     * @param text The text to put into the comment
     * @param style The comment style to generate
     *
     * @return A string containing a comment block
     */
    public static String toComment(String text, CommentStyle style)
    {
        ArrayList<String> finalComment = new ArrayList<String>();

        finalComment.add(text);
        finalComment = toComment(finalComment, style, CommentType.SHORT);
        return finalComment.get(0);
    }

	/**
	 * The first line gets the start marker, later lines get the center prefix, and the last line
	 * gets the end marker. Entries carry no trailing line separator. An empty input gives an empty
	 * list.
	 */
	public static ArrayList<String> toComment(ArrayList<String> text, CommentStyle style, CommentType type)
	{
		ArrayList<String> finalComment = new ArrayList<String>();
		if (text.size() > 0)
		{
			String addLine = getCommentStart(style, type);
			Iterator<String> lineIt = text.listIterator();
			while (lineIt.hasNext())
			{
				String line = lineIt.next();
				addLine += line;
				if(!lineIt.hasNext())
				{
					addLine += getCommentEnd(style, type);
				}
				finalComment.add(addLine);
				addLine = getCommentCenter(style, type);
			}
		}
		return finalComment;
	}

	public static String getCommentStart(CommentStyle style, CommentType type)
	{
		String start = "";
		String newLine = getNewLine();
		switch (style)
		{
			case C:
					switch (type)
					{
						case SHORT:
						case NORMAL:
								start = "/* ";
								break;
						case BLOCK:
								// The BLOCK start already contains a line break and the first
								// center prefix.
								start = "/*===================================================================" + newLine + getCommentCenter(style, CommentType.BLOCK);
								break;
					}
				break;
			case CPP:
					switch (type)
					{
						case SHORT:
						case NORMAL:
								start = "// ";
								break;
						case BLOCK:
								start = "//-------------------------------------------------------------------" + newLine + getCommentCenter(style, CommentType.BLOCK);
								break;
					}
				break;
			case HASH:
					switch (type)
					{
						case SHORT:
						case NORMAL:
								start = "# ";
								break;
						case BLOCK:
								start = "#####################################################################" + newLine + getCommentCenter(style, CommentType.BLOCK);
								break;
					}
				break;
		}
		return start;
	}

	/**
	 * The type is not used, because every type shares the same continuation prefix.
	 */
	public static String getCommentCenter(CommentStyle style, CommentType type)
	{
		String center = "";
		switch (style)
		{
			case C:
					center = " * ";
				break;
			case CPP:
					center = "// ";
				break;
			case HASH:
					center = "# ";
				break;
		}
		return center;
	}

	public static String getCommentEnd(CommentStyle style, CommentType type)
	{
		String end = "";
		String newLine = getNewLine();
		switch (style)
		{
			case C:
					switch (type)
					{
						case SHORT:
								end = " */";
								break;
						case NORMAL:
								end = newLine + " */";
								break;
						case BLOCK:
								end = newLine + " *==================================================================*/";
								break;
					}
				break;
			case CPP:
					switch (type)
					{
						case SHORT:
						case NORMAL:
								// Line comments need no closing marker.
								end = "";
								break;
						case BLOCK:
								end = newLine + "//-------------------------------------------------------------------";
								break;
					}
				break;
			case HASH:
					switch (type)
					{
						case SHORT:
						case NORMAL:
								end = "";
								break;
						case BLOCK:
								end = newLine + "#####################################################################";
								break;
					}
				break;
		}
		return end;
	}

    /**
     *
     * @return Condition "#ifndef OS_ASM "
     */
    public static AbstractCodeFragment.Condition getConditionOS_ASM() {
        AbstractCodeFragment.Condition asm = AbstractCodeFragment.Condition.IFNDEF("OS_ASM");
        asm.setLocation(IDataCollector.PrintLocType.DECL);
    return asm;
    }
	
	    /**
     *
     * @return Condition "#ifndef EB_STATIC_CHECK "
     */
    public static AbstractCodeFragment.Condition getConditionNO_MISRA() {
        AbstractCodeFragment.Condition noMisra = AbstractCodeFragment.Condition.IFNDEF("EB_STATIC_CHECK");
        noMisra.setLocation(IDataCollector.PrintLocType.DECL);
    return noMisra;
    }	

    /**
     *
     * @return Condition "#ifndef MK_ASM "
     */
    public static AbstractCodeFragment.Condition getConditionMK_ASM() {
        AbstractCodeFragment.Condition asm = AbstractCodeFragment.Condition.IFNDEF("MK_ASM");
        asm.setLocation(IDataCollector.PrintLocType.DECL);
        return asm;
    }
    
    /**
     * Unlike the ifndef conditions above, no location is set.
     */
    public static AbstractCodeFragment.Condition getConditionNON_MICROKERNEL() {
        return AbstractCodeFragment.Condition.IF("OS_KERNEL_TYPE != OS_MICROKERNEL");
    }
    
    public static AbstractCodeFragment.Condition getConditionMICROKERNEL() {
        return AbstractCodeFragment.Condition.IF("OS_KERNEL_TYPE == OS_MICROKERNEL");
    }

	/** Converts an array of byte to a string
	 * @param bytes The byte array
	 * @return A string containing the bytes as hex numbers
	 */
	public static String toHexString(byte[] bytes)
	{
		String ret = "";

		for (int i = 0; i < bytes.length; ++i)
		{
			ret += byte2String(bytes[i]);
		}

		return ret;
	}

	/** Converts a byte to a string of 2 hex chars
	 * @param b The byte value
	 * @return The string of 2 hex chars
	 */	
	public static String byte2String(byte b)
	{
		// A negative byte is sign-extended, so -128 becomes "ffffff80" and only the last two
		// characters are kept. A single-digit result such as "5" is padded to "05".
		String shex = Integer.toHexString(b);
		int len = shex.length();
		int pos = len - 2;
		if (pos == -1)
			return "0"+shex;
		return shex.substring(pos);
	}

	/** Returns the local line separator
	 * @return The line separator string
	 */
	public static String getNewLine()
	{
		String newLine;

		// The "tresos.line.separator" property overrides the separator. Otherwise it is always
		// "\n", whatever the platform.
		if (System.getProperty("tresos.line.separator") != null)
		{
			newLine = System.getProperty("tresos.line.separator");
		}
		else
		{
			newLine = "\n";
		}

		return newLine;
	}

    /**
     * 
     * @param number
     * @return number of digits
     */
    public static  int countDigits(int number) {
        // The minus sign is counted too, so -42 gives 3.
        return String.valueOf(number).length();
    }
	
    /**
     * Could be used in error messages, exceptions etc. to get a string that contains 
     * the stack trace of a Throwable.
     * 
     * @param e the Throwable
     * @return the string
     */
    public static String getStackTraceStringOf(Throwable e) {
        StringWriter strW = new StringWriter();
        PrintWriter  prW = new PrintWriter(strW);
        
        e.printStackTrace(prW);
        
        return strW.toString();
    }
        
    /**
     * Could be used in error messages, exceptions etc. to get a string that contains 
     * just the current stack, to only see at which place this is called.
     * 
     * @return the string
     */
    public static String getStackTraceString() {
        // The trace also includes this method's own frame at the top.
        return Helpers.getStackTraceStringOf(new RuntimeException());
    }
    
  
}
