/*
 * Turns a named #define into header lines. There is no definition output, and definition setters
 * write into the declaration list. The declaration lines form the value; if there is none, the
 * value defaults to 1. A multi-line value gets backslash continuations. If the identifier is null,
 * only the comment, condition, header and footer lines are printed. When fragments are merged, an
 * unnamed macro takes its name from another Macro.
 */
package eb.Os.Generator.Output.DataTypes;

import java.util.ArrayList;
import java.util.Iterator;

public class Macro extends AbstractCodeFragment {
	
	private String m_identifier = null;

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------
	
	public Macro(String identifier) {
		this(identifier, new String[] { }, new String[] { });
	}
	
	
	public Macro(String identifier, String... data) {
		this(identifier, data, new String[] { });
	}
	
	
	public Macro(String identifier, String[] data, String[] comment) {
		// The data becomes the value lines, and the definition list stays empty.
		super(data, new String[] { }, comment);
		m_identifier = identifier;
	}
	
	
	public Macro(Macro macro) {
		super(macro);
		m_identifier = macro.m_identifier;
	}

	
	/**
	 * The identifier stays null, so no #define line is printed until setIdentifier is called.
	 */
	public Macro() {
	}
	

	// ---------------------------------------------------
	// Arrays
	// ---------------------------------------------------

	
	public boolean add(IDataCollector fragment) {
		// An identifier that is already set is kept. Fragments of other types leave it unchanged.
		if (getIdentifier() == null) {
			if (fragment instanceof Macro) {
				setIdentifier(((Macro) fragment).getIdentifier());
			}
			
		}

		return super.add(fragment);
	}
	
	
	public void addToDefinition(String... def) {
		// Definition lines are appended to the declaration, so they become part of the macro's
		// value.
		super.addToDeclaration(def);
	}

	
	public ArrayList<String> getRawDefinition() {
		return new ArrayList<String>();
	}

	
	public void setDefinition(String... def) {
		super.setDeclaration(def);
	}

	
	public ArrayList<String> getFormattedDeclaration(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		ArrayList<String> finalMacro = new ArrayList<String>();

		if (commentFlag) finalMacro.addAll(getFormattedComment());
		if (conditionFlag) finalMacro.addAll(getConditionsStart(true));
		if (headerFlag) finalMacro.addAll(m_header);		
	
		// With no identifier, the #define line is skipped, but the wrapping lines are still
		// printed.
		if (m_identifier != null) {
			StringBuffer addLine = new StringBuffer("#define ");
			addLine.append(m_identifier);
			// The space separates the name from the first value line.
			addLine.append(' ');
	
			// If no value is given, default to '1' and print a single line.
			if ((m_decl.isEmpty()) || 
					(m_decl.size() == 1 && m_decl.get(0).matches("^\\s*$"))) {
				// Example: identifier "FOO" with no value gives "#define FOO 1".
				addLine.append('1');			
				finalMacro.add(addLine.toString());
			}
			else {		 
				// Print all declaration lines and add the backslashes.
				Iterator<String> lineCount = m_decl.iterator();
				while (lineCount.hasNext()) {
					String line = lineCount.next();
					
					// Every line but the last ends with a backslash
					addLine.append(line);
					// Example: ["(A +", "B)"] gives "#define FOO (A +" followed by two spaces and
					// a backslash, then "B)" on its own line.
					if (lineCount.hasNext())
						addLine.append("  \\");
	
					finalMacro.add(addLine.toString());	
					addLine = new StringBuffer();
				}
			}
			
		}
		
		if (footerFlag) finalMacro.addAll(m_footer);
		if (conditionFlag) finalMacro.addAll(getConditionsEnd(true));
		
		return finalMacro;
	}	
	
	
	public ArrayList<String> getFormattedDefinition(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		// This object type has no definitions (which would later be placed in
		// source files).
		return new ArrayList<String>();
	}

	
	public ArrayList<String> getMacro() {
		return getFormattedDeclaration();
	}
	
	
	// ---------------------------------------------------
	// New Interface
	// ---------------------------------------------------
	

	public String getIdentifier() {
		return m_identifier;
	}


	public void setIdentifier(String identifier) {
		m_identifier = identifier;
	}

}
