/*
 * Turns a named C struct into header lines: a typedef line, then a struct declaration whose body
 * is the declaration list. There is no definition output. Definition setters write into the
 * declaration list, and getRawDefinition returns a fresh empty list. Formatting the declaration
 * throws a CtxtException while the identifier is null. When fragments are merged, an unnamed
 * struct takes its name from another CTypedefStruct.
 */
package eb.Os.Generator.Output.DataTypes;

import dreisoft.tresos.datamodel2.api.model.CtxtException;

import java.util.ArrayList;
import java.util.Iterator;

public class CTypedefStruct extends AbstractCodeFragment {
	
	private String m_identifier = null;

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------
	
	public CTypedefStruct(String identifier) {
		this(identifier, new String[] { }, new String[] { });
	}
	
	
	public CTypedefStruct(String identifier, String... data) {
		this(identifier, data, new String[] { });
	}
	
	
	public CTypedefStruct(String identifier, String[] data, String[] comment) {
		// The data becomes the declaration lines, and the definition list starts empty.
		super(data, new String[] { }, comment);
		m_identifier = identifier;
	}
	
	
	public CTypedefStruct(CTypedefStruct typedefStruct) {
		super(typedefStruct);
		m_identifier = typedefStruct.m_identifier;
	}

	
	/**
	 * The identifier stays null here, so formatting throws until setIdentifier is called.
	 */
	public CTypedefStruct() {
	}
	

	// ---------------------------------------------------
	// Arrays
	// ---------------------------------------------------

	
	public boolean add(IDataCollector fragment) {
		// A name that is already set is kept. Any fragment that is not a CTypedefStruct leaves the
		// name null.
		if (getIdentifier() == null) {
			if (fragment instanceof CTypedefStruct) {
				setIdentifier(((CTypedefStruct) fragment).getIdentifier());
			}
			
		}

		return super.add(fragment);
	}
	
	
	public void addToDefinition(String... def) {
		// Definition lines are appended to the declaration, so both setters feed the struct body.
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
		ArrayList<String> finalTypedef = new ArrayList<String>();

		if (commentFlag) finalTypedef.addAll(getFormattedComment());
		if (conditionFlag) finalTypedef.addAll(getConditionsStart(true));
		if (headerFlag) finalTypedef.addAll(m_header);		
	
		// The identifier must be set!
		if (m_identifier != null) {
			
			// Print plain typedef without actual struct declaration
			finalTypedef.add("typedef struct " + m_identifier + "_s " + 
					m_identifier + "_t;");
			
			// Print struct declaration
			StringBuffer addLine = new StringBuffer("struct ");
			// With identifier "Foo" and lines ["{", "int a;", "};"], the output is "typedef struct
			// Foo_s Foo_t;", then "struct Foo_s {", "int a;", "};".
			addLine.append(m_identifier);
			addLine.append("_s ");
	
			// An empty body, or a single line of only whitespace, gives the forward form "struct
			// Foo_s ;".
			if ((m_decl.isEmpty()) || 
					(m_decl.size() == 1 && m_decl.get(0).matches("^\\s*$"))) {
				addLine.append(';');			
				finalTypedef.add(addLine.toString());
			}
			else {		 
				// Print all declaration lines.
				Iterator<String> lineCount = m_decl.iterator();
				while (lineCount.hasNext()) {
					String line = lineCount.next();
					
					addLine.append(line);
					// Lines are printed unchanged, with no ';' added. The body lines must carry
					// the closing "};" themselves.
					finalTypedef.add(addLine.toString());	
					addLine = new StringBuffer();
				}
			}
			
		}
		else {
			// Any comment, condition or header lines already gathered are discarded along with the
			// local list.
			throw new CtxtException(
					"Tried to form the declaration of an unnamed typedef");
		}

		if (footerFlag) finalTypedef.addAll(m_footer);
		if (conditionFlag) finalTypedef.addAll(getConditionsEnd(true));
		
		return finalTypedef;
	}	
	
	
	public ArrayList<String> getFormattedDefinition(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		// This object type has no definitions (which would later be placed in
		// source files).
		return new ArrayList<String>();
	}

	
	public ArrayList<String> getTypedef() {
		return getFormattedDeclaration();
	}
	
	
	// ---------------------------------------------------
	// New Interface
	// ---------------------------------------------------
	

	public String getIdentifier() {
		return m_identifier;
	}

	
	/*! Adds the C postfix ("_t") to the identifier.
	 */
	public String getCIdentifier() {
		// A null identifier gives "null_t", because this is plain string concatenation.
		return m_identifier + "_t";
	}


	public void setIdentifier(String identifier) {
		m_identifier = identifier;
	}

}
