package eb.Os.Generator.Output.DataTypes;

import eb.Os.Generator.Helpers;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An StructData object represents a structure with a defined amount/set of
 * members. It has its own indentation and format print methods. A structure can
 * contain all kinds of data such as "plain" strings (such as "31" or
 * "Array[CoreCount]"), or another structure (for sub-structures).<BR>
 * Therefore you can represent the most complex structures in an easy way. Or
 * easier: You can create structures with it which are equal to OSEK structures.<BR>
 * <BR>
 * Technically, it is implemented as an ArrayList with some additional
 * properties.<BR>
 * <BR>
 * For convenience, there are add, get and set methods with additional
 * parameters to be used with simple strings rather than StructData.DataEntry
 * elements.
 */
public class StructData extends ArrayList<StructData.DataEntry> {

	private static final long serialVersionUID = -5109708801171384288L;

	/**
	 * Describes one member of a struct. An entry is either of type "data" which
	 * is a string or of type "structData" which is another StructData.
	 */
	public class DataEntry {
		/**
		 * DataEntry is a non-static inner class, so getSeparator() and m_commentIndent used below
		 * belong to the StructData that created the entry. The add and set helpers create entries
		 * on the list they fill, so the separator and comment column follow that list.
		 */
		private String data = null;
		private StructData structData = null;

		private String name = null;
		private boolean last = false;

		/**
		 * Cctor: Create a data entry with a plain string.
		 * 
		 * @param data  Data of that member.
		 * @param name  Comment of that member.
		 * @param last  Specify if the member is the last of the struct.
		 */
		public DataEntry(String data, String name, boolean last) {
			this.data = data;
			this.name = name;
			this.last = last;
		}
		
		/**
		 * Cctor: Create a data entry with a plain string.
		 * 
		 * @param data  Data of that member.
		 * @param name  Comment of that member.
		 */
		public DataEntry(String data, String name) {
			this(data, name, false);
		}
		
		/**
		 * Cctor: Create a data entry with a plain string.
		 * 
		 * @param data  Data of that member.
		 */
		public DataEntry(String data) {
			this(data, null, false);
		}

		/**
		 * Cctor: Create a data entry with sub-data (another StructData).
		 *
		 * @param data  StructData of that member.
		 * @param last  Specify if the member is the last of the struct.
		 */
		public DataEntry(StructData data, boolean last) {
			structData = data;
			this.last = last;
		}
		
		/**
		 * Cctor: Create a data entry with sub-data (another StructData).
		 * 
		 * @param data  StructData of that member.
		 */
		public DataEntry(StructData data) {
			this(data, false);
		}

		/**
		 * Cctor/Copy-cctor.
		 * 
		 * @param entry
		 *            StructData.DataEntry.
		 */
		public DataEntry(DataEntry entry) {
			this.data = entry.data;
			// Only the reference is copied, so a nested StructData is shared between the original
			// and the copy, and changes to it show in both.
			this.structData = entry.structData;

			this.name = entry.name;
			this.last = entry.last;
		}

		/**
		 * Get the comment of this member. This can be null!
		 * 
		 * @return String object of the comment or null.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Set the comment of this member. This can be null if there is no
		 * comment!
		 * 
		 * @param name String (comment).
		 */
		public void setComment(String name) {
			this.name = name;
		}

		/**
		 * Get the last-status of this member. This information is needed e.g.
		 * for printing all entries separated by maybe a comma.
		 * 
		 * @return Boolean.
		 */
		public boolean isLast() {
			return last;
		}

		/**
		 * Set the last-status of this member. This information is needed e.g.
		 * for printing all entries separated by maybe a comma.
		 * 
		 * @param last	Boolean indicating the last member.
		 */
		public void setLast(boolean last) {
			this.last = last;
		}

		/**
		 * Get the formatted structure of the entry.
		 * As a plain entry - it is easy to format -
		 * it will only make one line of strings.
		 * <BR>
		 * Using so-called "complex" data <BR>
		 * (which is a sub-StructData object!)
		 * will make some lines of data when some generic strings.
		 *
		 * @param lastMember	Boolean indicating that a separator shall be added to
		 * 						the entry unless it is the last member.
		 * 
		 * @return
		 * 		Formatted structure accordingly to the properties of this StructData object.<BR>
		 * 		<B><I>0</I></B>: An ArrayList which contains all (sub-)lines of that object.<BR>
		 */
		public ArrayList<String> getFormattedEntry(boolean lastMember) {
			ArrayList<String> entry = new ArrayList<String>();

			// A plain string takes precedence over a sub-structure. An entry with neither, such as
			// one added with a null String, yields an empty list and prints nothing.
			if (data != null) {
				// print an element/string
				StringBuffer line = new StringBuffer();
				
				line.append(data);
				
				if (lastMember) {
					// always add space after the last element
					// if there is a comment, just for separation
					if (getName() != null) {
						// A single space stands in for the separator so that, with a one-character
						// separator, the comment of the last member starts in the same column as
						// its siblings.
						line.append(" ");
					}
				}
				else {
					line.append(getSeparator());
				}
				
				// Padding is skipped only for a last member without a comment. A non-last member
				// is padded even when it has no comment, which leaves trailing spaces.
				if (lastMember == false || getName() != null) {
					// Padding is counted from the data length, not including the separator. For
					// data "31" and the default 50 the line is "31," plus 48 spaces, then two more
					// spaces and the comment. Data at or beyond the indent gets no padding.
					for (int i = data.length(); i < m_commentIndent; i++) {
						line.append(" ");
					}
					
					if (getName() != null) {
						line.append("  ");
						line.append(Helpers.toComment(
								getName(),
								Helpers.CommentStyle.C));
					}
				}
				entry.add(line.toString());
			}
			else if (structData != null) {
				// we have sub-struct data

				// add all the lines of the struct data to our result
				for (String line : structData.getFormattedStructData(lastMember))
				{
					// additionally with our indentation
					entry.add("  " + line);
				}

				// note: the delimiter after the structData is already handled!
			}

			return entry;
		}
		
		/**
		 * Get the formatted structure of the entry,
		 * as it is defined by the "last" state of the data entry.
		 * 
		 * @return
		 * 		Formatted structure accordingly to the properties of this StructData object.<BR>
		 * 		<B><I>0</I></B>: An ArrayList which contains all (sub-)lines of that object.<BR>
		 */
		public ArrayList<String> getFormattedEntry() {
			// This uses the entry's own last flag. Inside getFormattedStructData the flag is
			// ignored and the position in the list decides instead.
			return getFormattedEntry(last);
		}

		/**
		 * Returns a simple string containing the structure of the entry,
		 * as it is defined by the "last" state of the data entry.
		 * 
		 * <BR>
		 * The lines are concatenated without any end-of-line string.
		 *
		 * @return Formatted (as lines) StructData object.
		 */
		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			
			for (String line : getFormattedEntry()) {
				buffer.append(line);
			}
			
			return buffer.toString();
		}
	} // end of subclass DataEntry

	//////////////////
	// global propertie(s)
	
	/**
	 * Default indentation of the comments of the entries.
	 */
	private final static int COMMENT_INDENTATION = 50;

	//////////////////
	// instance propertie(s)
	
	private String m_name = null;
	/**
	 * Defaults to true, so a top-level struct printed by toString() gets no trailing separator.
	 */
	private boolean m_last = true;
	private boolean m_braces = true;
	private boolean m_addOrdinals = false;
	
	private boolean m_startInNextLine = false;
	/**
	 * Empty by default, so toString() runs all lines together until setEndOfLine is called.
	 */
	private String m_eol = "";
	private int m_commentIndent = COMMENT_INDENTATION; // good default value
	private String m_indent = "  ";	// default: 2 spaces
	private String m_braceOpen = "{";
	private String m_braceClose = "}";
	private String m_separator = ",";
	
	/**
	 * Cctor: Create a simple structure data object.
	 * <BR>
	 * This is an empty object and will produce braces only ({}).<BR>
	 * So not every StructData object will produce braces.
	 * This has to be defined by "braces" of the Parameter Definition.
	 */
	public StructData() {
		
		super();
		
		m_name = null;
		m_last = true;
		m_braces = true;
	}

	/**
	 * Copy-cctor.
	 * 
	 * @param data StructData object to be copied.
	 */
	public StructData(StructData data) {
		
		super();
		
		// the entries are copied to belong to this object
		for (DataEntry entry : data) {
			// Each copied entry is bound to the new object, so it takes this copy's separator and
			// comment indent. Nested structures stay shared.
			add(new DataEntry(entry));
		}
		
		m_name = data.m_name;
		m_last = data.m_last;
		m_braces = data.m_braces;
		m_addOrdinals = data.m_addOrdinals;
		m_startInNextLine = data.m_startInNextLine;
		m_eol = data.m_eol;
		m_commentIndent = data.m_commentIndent;
		m_indent = data.m_indent;
		m_braceOpen = data.m_braceOpen;
		m_braceClose = data.m_braceClose;
		m_separator = data.m_separator;
	}
	
	/**
	 * Cctor: Create a structure data object with a name (=comment).
	 * 
	 * @param name Name of that object (will be printed as a comment).
	 */
	public StructData(String name) {
		this();
		
		m_name = name;
	}

	/**
	 * Cctor: Create a structure data object with a name (=comment) and specify if it is the last object.
	 * 
	 * @param name Name of that object (will be printed as a comment).
	 * @param last The sub-object is the last of a bigger object.
	 */
	public StructData(String name, boolean last) {
		this(name);
		
		m_last = last;
	}
	
	/**
	 * Cctor: Create a structure data object with a name (=comment),
	 * specify if it is the last object and specify if it has its own braces as '{' and '}'.
	 * 
	 * @param name Name of that object (will be printed as a comment).
	 * @param last The sub-object is the last of a bigger object.
	 * @param braces true: With braces '{' and '}'<BR>
	 * 				 false: Without braces.
	 */
	public StructData(String name, boolean last, boolean braces) {
		this(name);
		
		m_last = last;
		m_braces = braces;
	}

	/**
	 * Get all lines (formatted) properly,
	 * using the last-state of this object.
	 *
	 * @return All lines of the object formatted as an ArrayList object.
	 */
	public ArrayList<String> getFormattedStructData() {
		return getFormattedStructData(m_last);
	}
	
	/**
	 * Get all lines of the object (StructData) formatted properly,
	 * as it is defined by the object properties.
	 * <BR>
	 * A "real" structure will be built.
	 * 
	 * @param output_last  True: output as last object - don't add a dilimiter.<BR>
	 * 		                   false: Add a delimiter at the end of the object.
	 * 
	 * @return
	 * 		An ArrayList<String> object containing all lines of the object.
	 */
	public ArrayList<String> getFormattedStructData(boolean output_last) {
		
		ArrayList<String> ret = new ArrayList<String>();

		/////////////
		// first line - header (C comment and braces)
		
		// {   /* name */
		StringBuffer line = new StringBuffer();
		
		if (hasBraces()) {
			line.append(m_braceOpen);
		}
		
		// The name is wrapped in C comment markers directly, four spaces after the opening brace,
		// or after four spaces at the start when there are no braces.
		if (getName() != null) {
			line.append("    /* ");
			line.append(getName());
			line.append(" */");
		}
		
		// With no braces and no name there is no header line at all.
		if (line.length() > 0) {
			ret.add(line.toString());
		}
		
		/////////////
		// DataEntry elements
		
		int i = 0;
		for (Iterator<DataEntry> iter = iterator();
			iter.hasNext(); )
		{
			DataEntry entry = iter.next();
			boolean first_line = true;
			
			// !iter.hasNext() marks only the final element as last. Each entry's own last flag,
			// and a nested struct's m_last, are ignored here, so separators stay right after
			// reordering or appending.
			for (String line_entry : entry.getFormattedEntry(!iter.hasNext())) {
				// The blank line goes only before the first output line of the first entry. If
				// that entry yields no lines, no blank line is added.
				if (m_startInNextLine && i == 0 && first_line) {
					// start DataEntry/element in next line
					// .. add just a blank line
					ret.add("");
				}
				
				String final_line = null;
				
				// Only an entry's first line gets the ordinal, and further lines of a multi-line
				// sub-struct keep the plain indent. i counts entries, not lines, and still
				// advances for an entry that prints nothing.
				if (m_addOrdinals && first_line) {
					// add ordinal number to each StructData entry
					int max_digits = Helpers.countDigits(this.size() - 1);
					String counting = "/* %" + max_digits + "d */ ";
					final_line = m_indent + String.format(counting,
											i) + line_entry;
				}
				else {
					// m_indent is added once per nesting level on top of the two fixed spaces a
					// sub-struct entry adds. With the defaults, a nested "{" ends up four spaces
					// in and its members six.
					final_line = m_indent + line_entry;
				}
				
				ret.add(final_line);
				
				first_line = false;
				
			} // each line
			
			++i;
			
		} // each DataEntry
		
		// closing braces
		// }...
		if (hasBraces()) {
			ret.add(m_braceClose);
		}
		
		// check if last
		if (output_last == false && !ret.isEmpty()) {
			// change the last entry to append the delimiter
			line = new StringBuffer(ret.remove(ret.size()- 1));
			line.append(getSeparator());
			ret.add(line.toString());
		}
		
		return ret;
	} // getFormattedStructData()
	
	//////////////////
	// properties
	
	/**
	 * Get the name of the structure data object.
	 * @return String of the name.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Set the name of the structure data object.
	 * @param name Name of the object.
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Get the last-state of the structure data object.<BR>
	 * This information is needed to know if an object is the last
	 * in a listing of objects or if a comma/dot/whatever is needed to be added.
	 * <BR>
	 * Not a very comfortable way, but ok.
	 * @return Boolean of the last state.
	 */
	public boolean isLast() {
		return m_last;
	}

	/**
	 * Set the last-state of the structure data object.<BR>
	 * This information is needed to know if an object is the last
	 * in a listing of objects or if a comma/dot/whatever is needed to be added.
	 * <BR>
	 * Not a very comfortable way, but ok.
	 * @param last True: Set last state - don't add a comma/dot/whatever.<BR>
	 * 			   False: Explicitly don't add a comma/dot/whatever.<BR>
	 */
	public void setLast(boolean last) {
		m_last = last;
	}

	/**
	 * Check if an object has braces defined.
	 * If it has no braces, print only name/comment and plain lines.
	 * @return Boolean containing if braces are set.
	 */
	public boolean hasBraces() {
		return m_braces;
	}

	/**
	 * Set the braces state for a StructData object.
	 * @param braces	"braces"	true: Print the StructData object with braces {...}.<BR>
	 * 							false: Without braces.
	 */
	public void setBraces(boolean braces) {
		m_braces = braces;
	}
	
	/**
	 * Set the opening and closing braces/brackets.
	 * @param brace_open	Opening brace/bracket.
	 * @param brace_close	Closing brace/bracket.
	 */
	public void setBraceStrings(String brace_open, String brace_close) {
		m_braceOpen = brace_open;
		m_braceClose = brace_close;
	}
	
	/**
	 * Get the opening and closing braces/brackets.
	 * @return
	 * 		Array of Strings:<BR>
	 * 		<B>0</B>	Opening brace/bracket.<BR>
	 * 		<B>1</B>	Closing brace/bracket.<BR>
	 */
	public String[] getBraceStrings() {
		// A new array is returned on each call, so changing it does not change the braces.
		return new String[] {m_braceOpen, m_braceClose};
	}
	
	/**
	 * Get the separating character between the StructData entries.
	 * 
	 * @return String of the separating character (e.g. comma).
	 */
	public String getSeparator() {
		return m_separator;
	}

	/**
	 * Set the separating character between the StructData entries.
	 * 
	 * @param separator Sring of the separating character (e.g. comma).
	 */
	public void setSeparator(String separator) {
		// Used after every non-last entry created by this object, and after this object's own last
		// line when it is printed as not last.
		m_separator = separator;
	}
	
	/**
	 * Set if the StructData entries are all with an ordinal at the front
	 * (e.g. "/" "* %2d"...)
	 * @param val Boolean indicating the ordinals.
	 */
	public void setOrdinals(boolean val) {
		m_addOrdinals = val;
	}
	
	/**
	 * Set if the StructData entries shall start in the next line
	 * (a blank line is added before the first entry).
	 * @param val Boolean indicating the start in next line...
	 */
	public void setStartInNextLine(boolean val) {
		m_startInNextLine = val;
	}
	
	/**
	 * Set the end-of-line (EOL) string.
	 * @param eol String of the EOL.
	 */
	public void setEndOfLine(String eol) {
		m_eol = eol;
	}
	
	/**
	 * Set the indentation of the comment of the StructData entries.
	 * @param indent Integer of the indentation in characters.
	 */
	public void setCommentIndentation(int indent) {
		// Counted from the start of an entry's data, excluding indentation and separator. A value
		// at or below the data length adds no padding.
		m_commentIndent = indent;
	}
	
	/**
	 * Set the indentation of children.
	 * Can be every String. Take care that it is formatted properly for you!
	 * @param indent		String of indentation.
	 */
	public void setIndentation(String indent) {
		// Applied once per nesting level, in addition to the two spaces every sub-struct entry
		// gets.
		m_indent = indent;
	}

	/*
	 * Add/set methods.
	 */
	
	/**
	 * Simple #1: add an element independently of its type.
	 */
	public boolean add(String data) {
		// The entry gets a null name and last set to false. The last flag has no effect when
		// printed inside a struct, since position decides.
		return add(new DataEntry(data));
	}
	
	/**
	 * Simple #2: add an element independently of its type.
	 */
	public boolean add(StructData data) {
		return add(new DataEntry(data));
	}
	
	/**
	 * Comfortable method to add an entry to the ArrayList - simple member.
	 * 
	 * @param data		"data"	Plain string (e.g. "OS_API")
	 * @param name		"name"	Name for comment (e.g. "Hook")
	 * 
	 * @return True (as specified by {@link Collection#add})
	 */
	public boolean add(String data, String name) {
		return add(new DataEntry(data, name));
	}
	
	/**
	 * Comfortable method to add an entry to the ArrayList - simple member.
	 * 
	 * @param data		"data"	Plain string (e.g. "5")
	 * @param name		"name"	Name for comment (e.g. "int")
	 * @param last		"last"	Entry is last element - don't add a comma.
	 * 
	 * @return True (as specified by {@link Collection#add})
	 */
	public boolean add(String data, String name, boolean last) {
		return add(new DataEntry(data, name, last));
	}
	
	/**
	 * Comfortable method to add an entry to the ArrayList - sub member.
	 * 
	 * @param data		"data"	StructData object (e.g. "ProtHook")
	 * @param last			"last"	Entry is last element - don't add a comma.
	 * 
	 * @return True (as specified by {@link Collection#add})
	 */
	public boolean add(StructData data, boolean last) {
		return add(new DataEntry(data, last));
	}
	
	/**
	 * Simple #1: add an element to the index, independently of its type.
	 */
	public void add(int index, String data) {
		add(index, new DataEntry(data));
	}
	
	/**
	 * Simple #2: add an element to the index, independently of its type.
	 */
	public void add(int index, StructData data) {
		add(index, new DataEntry(data));
	}
	
	/**
	 * Comfortable method to add an entry to the index - simple member.
	 * 
	 * @param index		"index"	Index to add to
	 * @param data		"data"	Plain string (e.g. "OS_API")
	 * @param name		"name"	Name for comment (e.g. "Hook")
	 */
	public void add(int index, String data, String name) {
		add(index, new DataEntry(data, name));
	}
	
	/**
	 * Comfortable method to add an entry to the index - simple member.
	 * 
	 * @param index		"index"	Index to add to
	 * @param data		"data"	Plain string (e.g. "5")
	 * @param name		"name"	Name for comment (e.g. "int")
	 * @param last		"last"	Entry is last element - don't add a comma.
	 */
	public void add(int index, String data, String name, boolean last) {
		add(index, new DataEntry(data, name, last));
	}
	
	/**
	 * Comfortable method to add an entry to the index - sub member.
	 * 
	 * @param index		"index"	Index to add to
	 * @param data		"data"	StructData object (e.g. "ProtHook")
	 * @param last			"last"	Entry is last element - don't add a comma.
	 */
	public void add(int index, StructData data, boolean last) {
		add(index, new DataEntry(data, last));
	}
	
	/**
	 * Simple #1: set a plain string element to the index.
	 */
	public DataEntry set(int index, String data) {
		return set(index, new DataEntry(data));
	}
	
	/**
	 * Simple #2: set a sub-struct element to the index.
	 */
	public DataEntry set(int index, StructData data) {
		return set(index, new DataEntry(data));
	}
	
	/**
	 * Comfortable method to set a new entry to the index - simple member.
	 * 
	 * @param index		"index"	Index to set to
	 * @param data		"data"	Plain string (e.g. "OS_API")
	 * @param name		"name"	Name for comment (e.g. "Hook")
	 * 
	 * @return The entry previously at the index.
	 */
	public DataEntry set(int index, String data, String name) {
		return set(index, new DataEntry(data, name));
	}
	
	/**
	 * Comfortable method to set a new entry to the index - simple member.
	 * 
	 * @param index		"index"	Index to set to
	 * @param data		"data"	Plain string (e.g. "5")
	 * @param name		"name"	Name for comment (e.g. "int", null)
	 * @param last		"last"	Entry is last element - don't add a comma.
	 * 
	 * @return The entry previously at the index.
	 */
	public DataEntry set(int index, String data, String name, boolean last) {
		return set(index, new DataEntry(data, name, last));
	}
	
	/**
	 * Comfortable method to set a new entry to the index - sub member.
	 * 
	 * @param index			"index"	Index to set to
	 * @param data			"data"	StructData object (e.g. "OsParamConfig")
	 * @param last			"last"	Entry is last element - don't add a comma.
	 * 
	 * @return The entry previously at the index.
	 */
	public DataEntry set(int index, StructData data, boolean last) {
		return set(index, new DataEntry(data, last));
	}
	
	/**
	 * Get an entry of the StructData object.
	 * 
	 * @param name Name of the entry (equals comment).
	 * @return **StructData.**DataEntry object
	 */
	public DataEntry get(String name) {
		// Returns the first entry whose comment equals name, while indexOf(String) returns the
		// last, so the two differ when comments repeat. Entries without a comment never match, so
		// a null name yields null.
		DataEntry ret = null;
		
		for (DataEntry entry : this) {
			if (entry.getName() != null &&
				entry.getName().equals(name)) {
				// found
				ret = entry;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Get the index of an entry with a specific name.
	 * @param name The name to search for.
	 * @return Index as integer or -1 if not found.
	 */
	public int indexOf(String name) {
		// The whole list is always scanned, even when the first entry matches. A null name gives
		// -1.
		int ret = -1;

		for (int i = 0; i < size(); ++i) {
			if (get(i).getName() != null &&
				get(i).getName().equals(name)) {
				// found
				ret = i;
				// don't stop here!
				// there could be more than one entry with the same name -
				// then this one would be the last one so far
			}
		}
		
		return ret;
	}

	/**
	 * Get a formatted representation of the object as a string.
	 * 
	 * @return
	 * 		String representation of the object.<BR>
	 * 		Each line is followed by the End-Of-Line (EOL) string.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		for (String line : getFormattedStructData()) {
			sb.append(line);
			sb.append(m_eol);
		}
		
		return sb.toString();
	}
}
