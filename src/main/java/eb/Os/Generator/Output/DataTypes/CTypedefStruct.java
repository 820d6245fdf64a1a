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
		super(data, new String[] { }, comment);
		m_identifier = identifier;
	}
	
	
	public CTypedefStruct(CTypedefStruct macro) {
		super(macro);
		m_identifier = macro.m_identifier;
	}

	
	public CTypedefStruct() {
	}
	

	// ---------------------------------------------------
	// Arrays
	// ---------------------------------------------------

	
	public boolean add(IDataCollector fragment) {
		if (getIdentifier() == null) {
			if (fragment instanceof CTypedefStruct) {
				setIdentifier(((CTypedefStruct) fragment).getIdentifier());
			}
			
		}

		return super.add(fragment);
	}
	
	
	public void addToDefinition(String... def) {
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
	
		// The identifier must be set!
		if (m_identifier != null) {
			
			// Print plain typedef without actual struct declaration
			finalMacro.add("typedef struct " + m_identifier + "_s " + 
					m_identifier + "_t;");
			
			// Print struct declaration
			StringBuffer addLine = new StringBuffer("struct ");
			addLine.append(m_identifier);
			addLine.append("_s ");
	
			if ((m_decl.isEmpty()) || 
					(m_decl.size() == 1 && m_decl.get(0).matches("^\\s*$"))) {
				addLine.append(';');			
				finalMacro.add(addLine.toString());
			}
			else {		 
				// Print all declaration lines.
				Iterator<String> lineCount = m_decl.iterator();
				while (lineCount.hasNext()) {
					String line = lineCount.next();
					
					addLine.append(line);
					finalMacro.add(addLine.toString());	
					addLine = new StringBuffer();
				}
			}
			
		}
		else {
			throw new CtxtException(
					"Tried to form the declaration of an unnamed typedef");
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

	
	/*! Adds the C postfix ("_t") to the identifier.
	 */
	public String getCIdentifier() {
		return m_identifier + "_t";
	}


	public void setIdentifier(String identifier) {
		m_identifier = identifier;
	}

}
