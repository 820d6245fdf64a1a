package eb.Os.Generator.db;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import eb.Os.Generator.OsActivator;
import eb.Os.Generator.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Implements the internal configuration database to read all configuration parameter default settings.
 */
public class GenDataBase implements GenDataBaseStruct {
    /**
     * This path is relative to the plugin bundle, and the target name is appended to pick the
     * subdirectory, giving "data/configuration/" plus the target.
     */
    private static final String CONF_DB_PATH = "data/configuration";

    /** contains the complete configuration data base */
    private Vector<String> m_data = new Vector<String>(100);

    /** flag indicating if the configuration data have been read from the file */
    private boolean m_dataRead = false;

    /** last record fetched by a getNextRecord() call from the iterator */
    private int m_next = 0; // helper for iterator functionality

    /**
     * Returns whether the database has already been read.
     * 
     * @return flag if configuration data has been read from file
     */
    public boolean isDataRead() {
        return m_dataRead;
    }

    /**
     * Constructor. Opens the default file to the database.<br>
     * <i>(Will open the file every time the constructor is called!)</i>
     */
    public GenDataBase() {

        Bundle bundle = Platform.getBundle(OsActivator.getSymbolicName());
        String path = CONF_DB_PATH + "/" + Version.getTarget();
        URL url = FileLocator.find(bundle, new Path(path), null);
        if (url == null) {
            throw new CtxtException("Configuration database path" + CONF_DB_PATH + "could not be found.");
        }
        try {
            // Resolving turns the bundle URL into a local file URL, so the directory can be listed
            // with File.
            File dir = new File(FileLocator.resolve(url).getFile());
            if (dir == null || !dir.isDirectory()) {
                throw new CtxtException("Configuration database path" + url.getFile()
                        + "is not a directory or could not be opened.");
            }
            // Only files ending in ".conf" are read, in the order listFiles returns them. That
            // order is not guaranteed, so when several files hold the same record, which one a
            // first-match lookup finds depends on that order.
            File[] conffiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dname, String name) {
                    return name.endsWith(".conf");
                }
            });

            for (File conffile : conffiles) {
                BufferedReader input = new BufferedReader(new FileReader(conffile));
                if (input != null) {
                    parse(input); // fill data vector

                    // The flag becomes true once at least one file has been parsed; it stays false
                    // when no ".conf" file exists.
                    m_dataRead = true;
                    input.close();
                }
            }
        } catch (IOException io) {
            // An I/O error becomes a CtxtException; the cause is not passed on.
            throw new CtxtException("IOException during constructor of GenDataBase.");
        }
    }

    /**
     * Read successive lines from the configuration database and parse the data.
     * 
     * @param file
     *            reference to file to be parsed
     * @throws IOException
     *             thrown for errors encountered during parsing
     */
    private void parse(BufferedReader file) throws IOException {
        String s = null;
        s = file.readLine();
        while (s != null) {
            if (s.endsWith("\r\n") && s.length() > 2) {
                s = s.substring(0, s.length() - 2) + "\n"; // remove carriage return
            }
            // A trailing carriage return is dropped, so lines from CRLF files compare the same as
            // others.
            if (s.endsWith("\r") && s.length() > 1) {
                s = s.substring(0, s.length() - 1); // remove carriage return
            }

            // Lines starting with "#" and empty lines are skipped. Every other line is stored
            // verbatim, so an indented "#" line is kept as data.
            if (!s.equals(System.getProperty("line.separator")) && !s.startsWith("#") && !s.equals("")) {
                m_data.addElement(s); // if not empty or comment store
                // sometimes strings with only the line-separator occur.
            }
            s = file.readLine();
        }
    }

    /**
     * Given a certain kind of data subset, returns true if the data path is part of the subset.
     * 
     * @param chip
     *            CPU type
     * @param key
     *            first keyword
     * @param data
     *            configuration database entry
     * @return true if record matches given subset
     */
    private boolean match(String chip, String key, String data) {
        // A record matches when it begins with "chip:key:", and the match is case-sensitive. For
        // example, chip "X" and key "PARAMETER" match "X:PARAMETER:name:value".
        String s = chip + ":" + key + ":";
        if (data.startsWith(s)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Iterate over all elements of the <b>specified</b> subset and allow for continuation by use of 'getNextRecord'.
     * 
     * @param chip
     *            CPU type
     * @param key
     *            first key
     * @return (first) matching record in config database
     * 
     * @see GenDataBase.RecordIterator instead of this!
     */
    @Deprecated
    public String getFirstRecord(String chip, String key) {
        // The cursor m_next is shared by the whole database. Any getFirstRecord call, including
        // the one inside getMatchedRecord, resets it, so getNextRecord must follow a
        // getFirstRecord with the same chip and key.
        m_next = 0;

        for (int i = 0; i < m_data.size(); i++) {
            if (match(chip, key, m_data.elementAt(i))) {
                m_next = i;
                return m_data.elementAt(i);
            }
        }

        return null;
    }

    /**
     * Completes iteration started in 'getFirstRecord'.
     * 
     * @param chip
     *            CPU type
     * @param key
     *            first key
     * @return next matching record in config database (null if list end reached)
     * 
     * @see GenDataBase.RecordIterator instead of this!
     */
    @Deprecated
    public String getNextRecord(String chip, String key) {
        // The search resumes just after the last returned record.
        m_next++;

        while (m_next < m_data.size()) {
            if (match(chip, key, m_data.elementAt(m_next))) {
                return m_data.elementAt(m_next);
            } else {
                m_next++;
            }
        }

        return null;
    }

    /**
     * An iterator to get all elements of the configuration database for a specific chip and key.
     * 
     *
     */
    public final class RecordIterator {
        /** target chip to search the database for */
        String m_chip;
        /** target key to search the database for */
        String m_key;
        /** current position in database references by this iterator */
        int m_idx;

        /**
         * Creates a new iterator for the given subset in the configuration database.
         * 
         * @param chip
         *            CPU type
         * @param key
         *            first key
         * @see GenDataBase
         */
        public RecordIterator(String chip, String key) {
            m_chip = chip;
            m_key = key;
            m_idx = 0;
        }

        /**
         * Returns the next record following the previously returned record (starting with the first one).
         * 
         * @return found entry in the database
         */
        public String next() {
            // Each iterator keeps its own index, so several can run at once. Once null has been
            // returned, every later call returns null too.
            while (m_idx < m_data.size()) {
                if (match(m_chip, m_key, m_data.elementAt(m_idx))) {
                    // The index is moved past the match before returning, so the next call starts
                    // after it.
                    m_idx++;
                    return m_data.elementAt(m_idx - 1);
                } else {
                    m_idx++;
                }
            }

            return null;
        }
    }

    /**
     * Return an iterator for the specified subset of the configuration database.
     * 
     * @param chip
     *            CPU type
     * @param key
     *            first key
     * @return iterator to iterate over records in configuration database
     * @see GenDataBase
     */
    public RecordIterator iterateRecords(String chip, String key) {
        return new RecordIterator(chip, key);
    }

    /**
     * Extract an n-th field from a string.<br>
     * Evaluate up to the next colon ':'.
     * 
     * @param txt
     *            string to investigate
     * @param nr
     *            relative position within the string (>= 1)
     * @return indicated field or null if not found
     */
    public static String getNField(String txt, int nr) {
        // Fields are 1-based and separated by colons, and the last field runs to the end of the
        // text. For "A:B: c :D", nr 3 gives "c". A missing field, a null text or nr below 1 all
        // give null.
        int pos = 0;
        String retStr;

        if (txt == null) {
            return null;
        }
        if (nr < 1) {
            return null;
        }

        int curField = 1;
        while (curField < nr) {
            // indexOf returns -1 when no colon is left, which turns pos into 0 and marks the field
            // as absent.
            pos = txt.indexOf(':', pos) + 1;
            if (pos == 0) {
                return null; // field not in string!
            }
            curField++;
        }
        // found our field, since it exists
        int pos2 = txt.indexOf(':', pos);
        retStr = txt;
        if (pos2 >= 0) {
            retStr = txt.substring(pos, pos2);
        } else {
            retStr = txt.substring(pos);
        }

        return retStr.trim(); // removes white space at beginning or end of field
    }

    /**
     * Finds that element in a txt which matches a certain string in another position of the database text.
     * 
     * @param chip
     *            CPU type
     * @param key
     *            first key
     * @param fieldtxt
     *            the value of the field to be compared
     * @param fieldnr
     *            the position of the field to be compared
     * @return the matching 'line' if any found, null otherwise
     */
    public String getMatchedRecord(String chip, String key, String fieldtxt, int fieldnr) {
        // This returns the first record whose field equals fieldtxt exactly (case-sensitive, after
        // trimming). It resets the shared cursor.
        String txt = getFirstRecord(chip, key);
        String field = null;
        while (txt != null && txt != "") {
            field = getNField(txt, fieldnr);
            if (field != null) {
                if (field.equals(fieldtxt)) {
                    return txt;
                }
            }
            txt = getNextRecord(chip, key);
        }
        return null;
    }

    /**
     * Checks if the specified field in the string contains "YES" or "TRUE"; this function can be used as an additional
     * primitive variant type.<br>
     * (i.e. for very simple purposes we save the calls for byte and int value. At the moment we do not wan't a complete
     * expression evaluator)!
     * 
     * @param txt
     *            string to investigate
     * @param nr
     *            relative position within the string (>= 1)
     * @return indicated field, false if not found
     */
    public static boolean isYesNField(String txt, int nr) {
        String field = getNField(txt, nr);
        boolean retVal = false;
        if (field != null) {
            // Matching is case-insensitive. A field can be neither yes nor no; then both checks
            // return false.
            if (field.equalsIgnoreCase("YES") || field.equalsIgnoreCase("TRUE")) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Checks if the specified field in the string contains "NO" or "FALSE"; this function can be used as an additional
     * primitive variant type.<br>
     * (i.e. for very simple purposes we save the calls for byte and int value. At the moment we do not wan't a complete
     * expression evaluator)!
     * 
     * @param txt
     *            string to investigate
     * @param nr
     *            relative position within the string (>= 1)
     * @return indicated field, false if neither "NO" nor "FALSE"
     */
    public static boolean isNoNField(String txt, int nr) {
        String field = getNField(txt, nr);
        boolean retVal = false;
        if (field != null) {
            if (field.equalsIgnoreCase("NO") || field.equalsIgnoreCase("FALSE")) {
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Returns the n-th field in integer format. The field can be provided in decimal, or hexa-decimal format, with '0x'
     * prefix.
     * 
     * @param txt
     *            string to investigate
     * @param nr
     *            relative position within the string (>= 1)
     * @return indicated field, -1 if not found
     */
    public static int getIntNField(String txt, int nr) {
        String s = getNField(txt, nr);

        // A missing, empty or unparsable field all give -1, so a stored -1 cannot be told apart
        // from them. Integer.decode reads "0x1F" as 31 and a leading 0 as octal, so "010" gives 8.
        if (s == null || s.equals("")) {
            return -1;
        }
        int result;
        try {
            result = Integer.decode(s).intValue();
        } catch (NumberFormatException e) {
            result = -1;
        }
        return result;
    }

    /**
     * Returns the n-th field in long format. The field can be provided in decimal, or hexa-decimal format, with '0x'
     * prefix.
     * 
     * @param txt
     *            string to investigate
     * @param nr
     *            relative position within the string (>= 1)
     * @return indicated field, -1 if not found
     */
    public static long getLongNField(String txt, int nr) {
        String s = getNField(txt, nr);

        if (s == null || s.equals("")) {
            return -1;
        }
        long result;
        try {
            result = Long.decode(s).longValue();
        } catch (NumberFormatException e) {
            result = -1;
        }
        return result;
    }

    /**
     * Get a long parameter.
     * 
     * @param cpuName
     *            the Os_Config_Type
     * @param name
     *            name of the parameter
     * @param defaultVal
     *            the default value. Will be returned if no explicit one found
     * @return the long value of the parameter
     */
    public long getParameterLong(String cpuName, String name, long defaultVal) {
        String tmp = null;
        String rec = getMatchedRecord(cpuName, KEY_PARAMETER, name, FIELD_VARIABLENAME);

        long val = defaultVal;

        if (rec != null) {
            tmp = getNField(rec, FIELD_VARIABLEVALUE);
        }
        if (tmp != null) {
            // Unlike getLongNField, this accepts plain decimal only. Any other value, including an
            // empty one, throws NumberFormatException to the caller instead of returning the
            // default.
            val = Long.parseLong(tmp);
        }
        return val;
    }

    /**
     * Get an integer parameter.
     * 
     * @param cpuName
     *            the Os_Config_Type
     * @param name
     *            name of the parameter
     * @param defaultVal
     *            value to return in case none is found for specified parameter
     * @return the int value of the parameter
     */
    public int getParameterInt(String cpuName, String name, int defaultVal) {
        String tmp = null;
        String rec = getMatchedRecord(cpuName, KEY_PARAMETER, name, FIELD_VARIABLENAME);

        int val = defaultVal;

        if (rec != null) {
            tmp = getNField(rec, FIELD_VARIABLEVALUE);
        }
        if (tmp != null) {
            // Only plain decimal is accepted here; any other value throws NumberFormatException
            // instead of returning the default.
            val = Integer.parseInt(tmp);
        }
        return val;
    }

    /**
     * Get a string parameter.
     * 
     * @param cpuName
     *            the Os_Config_Type
     * @param name
     *            name of the parameter
     * @param defaultVal
     *            value to return in case none is found for specified parameter
     * @return the string value of the parameter
     */
    public String getParameterString(String cpuName, String name, String defaultVal) {
        String tmp = null;
        String rec = getMatchedRecord(cpuName, KEY_PARAMETER, name, FIELD_VARIABLENAME);

        String val = defaultVal;

        if (rec != null) {
            tmp = getNField(rec, FIELD_VARIABLEVALUE);
        }
        // The default is used only when the record or its value field is missing; an empty value
        // is returned as is.
        if (tmp == null) {
            tmp = val;
        }
        return tmp;
    }

    /**
     * Get a boolean parameter.
     * 
     * @param cpuName
     *            the Os_Config_Type
     * @param name
     *            name of the parameter
     * @param defaultVal
     *            value to return in case none is found for specified parameter
     * @return the boolean value of the parameter
     */
    public boolean getParameterBoolean(String cpuName, String name, boolean defaultVal) {
        String tmp = null;
        String rec = getMatchedRecord(cpuName, KEY_PARAMETER, name, FIELD_VARIABLENAME);

        boolean val = defaultVal;

        if (rec != null) {
            tmp = getNField(rec, FIELD_VARIABLEVALUE);

            // A present value that is not YES or TRUE gives false, not the default.
            if (tmp != null) {
                val = isYesNField(rec, FIELD_VARIABLEVALUE);
            }
        }

        return val;
    }

    /**
     * Get a parameter of type list of string (by splitting the string parameter by ',')
     * 
     * @param cpu
     *            the cpu type for which this parameter is being looked
     * @param name
     *            the name of the parameter
     * @param defaultVal
     *            the default value to use if no parameter is found
     * @return a String[] containing the list
     */
    public String[] getParameterCommaSeparatedStrings(String cpu, String name, String[] defaultVal) {

        String strvalue = getParameterString(cpu, name, null);
        String[] result = defaultVal;

        if (strvalue != null) {
            //split with comma separator
            result = strvalue.split("\\s*,\\s*");
        }
        return result;
    }

    /**
     * Get a parameter of type list of integers parsing a string List parameter in the database (by splitting the string
     * parameter by ',')
     * 
     * @param cpu
     *            the cpu type for which this parameter is being looked
     * @param name
     *            the name of the parameter
     * @param defaultVal
     *            the default value to use if no parameter is found
     * @return an array of integers containing the list
     */
    public int[] getParameterCommaSeparatedInts(String cpu, String name, int[] defaultVal) {

        String[] strs = getParameterCommaSeparatedStrings(cpu, name, null);
        int[] result = defaultVal;

        if (strs != null) {
            result = new int[strs.length];
            for (int i = 0; i < result.length; i++) {
                // Every element must be a plain decimal int, otherwise NumberFormatException is
                // thrown.
                result[i] = Integer.parseInt(strs[i]);
            }
        }
        return result;
    }
}
