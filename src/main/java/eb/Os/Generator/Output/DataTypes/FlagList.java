/*
 * A list of flag strings that renders as one C expression. The flags are joined by a separator and
 * put inside an opening and a closing brace string; the defaults are "(", "|" and ")". An empty
 * list renders as the literal 0. toString joins the one-line result into a string.
 */
package eb.Os.Generator.Output.DataTypes;

import java.util.ArrayList;
import java.util.Iterator;

public class FlagList extends ArrayList<String> {
	
	// ---------------------------------------------------
	// Arrays
	// ---------------------------------------------------

	private static final long serialVersionUID = 3132181474974577165L;

	private String m_braceOpen = "(";
	private String m_braceClose = ")";
	private String m_separator = "|";

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------

	public FlagList() {
		super();
	}

	
	/**
	 * Only the separator changes; the default parentheses stay.
	 */
	public FlagList(String separator) {
		super();
		m_separator = separator;
	}

	
	public FlagList(String openingBrace, String separator, 
			String closingBrace) {
		super();
		m_braceOpen = openingBrace;
		m_separator = separator;
		m_braceClose = closingBrace;
	}

	
	/**
	 * Only the capacity is set; the braces and separator keep their defaults.
	 */
	public FlagList(int initialCapacity) {
		super(initialCapacity);
	}
	
	
	/**
	 * Copies the elements and all three format strings, so the copy prints the same way.
	 */
	public FlagList(FlagList c) {
		super(c);
		m_braceOpen = c.m_braceOpen;
		m_braceClose = c.m_braceClose;
		m_separator = c.m_separator;
	}

	// ---------------------------------------------------
	// Implementation Interface
	// ---------------------------------------------------


	public ArrayList<String> getFormattedFlagList() {
		ArrayList<String> finalList = new ArrayList<String>();
		StringBuffer line = new StringBuffer();

		// An empty list gives "0" with no braces, a value that sets no flags.
		if (size() > 0) {
			line.append(m_braceOpen);

			Iterator<String> iterator = iterator();
			while (iterator.hasNext()) {
				String flag = iterator.next();

				line.append(flag);
				
				// The separator goes only between flags. Example: ["A","B","C"] with " | " gives
				// "(A | B | C)", and ["A"] gives "(A)".
				if (iterator.hasNext())
					line.append(m_separator);
			}

			line.append(m_braceClose);
		} else
			line.append('0');

		// The result always holds exactly one line.
		finalList.add(line.toString());
		return finalList;
	}


	public String toString() {
		StringBuffer buffer = new StringBuffer();

		for (String line : getFormattedFlagList()) {
			buffer.append(line);
		}

		return buffer.toString();
	}
	

	// ---------------------------------------------------
	// New Interface
	// ---------------------------------------------------

	
	public String getSeparator() {
		return m_separator;
	}


	public void setSeparator(String separator) {
		m_separator = separator;
	}
	
	
	public void setBraces(String open, String close) {
		m_braceOpen = open;
		m_braceClose = close;
	}
}
