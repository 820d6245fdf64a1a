/*
 * Turns an ORTI entry into output lines, and prints it only as a definition; the declaration
 * output is always empty. An entry is the declaration line, then the body lines indented inside
 * braces, and it closes with "};". Condition lines are never printed, whatever conditionFlag says.
 * addValue builds body lines of the form name = "value";. The constructors that build from lines
 * set the CPP comment style.
 */
package eb.Os.Generator.Output.DataTypes;

import eb.Os.Generator.Helpers;

import java.util.ArrayList;

public class OrtiEntry extends AbstractCodeFragment {

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------

	public OrtiEntry() {
		super();
		setCommentStyle(Helpers.CommentStyle.CPP);
	}
	
	
	public OrtiEntry(String decl) {
		super(new String[] { decl });
		setCommentStyle(Helpers.CommentStyle.CPP);
	}
	
	
	public OrtiEntry(String decl, String[] body) {
		super(new String[] { decl }, body);
		setCommentStyle(Helpers.CommentStyle.CPP);
	}
	
	
	public OrtiEntry(String decl, String[] body, String[] comment) {
		super(new String[] { decl }, body, comment);
		setCommentStyle(Helpers.CommentStyle.CPP);
	}
	
	
	public OrtiEntry(String decl, String body) {
		super(new String[] { decl }, new String[] { body });
		setCommentStyle(Helpers.CommentStyle.CPP);
	}
	
	
	public OrtiEntry(String decl, String body, String comment) {
		super(new String[] { decl }, new String[] { body }, 
				new String[] { comment });
		setCommentStyle(Helpers.CommentStyle.CPP);
	}
	
	
	public OrtiEntry(OrtiEntry entry) {
		// Sets no comment style itself, unlike the other constructors.
		super(entry);
	}
	
	// ---------------------------------------------------
	// Implementation
	// ---------------------------------------------------
	

	public ArrayList<String> getFormattedDeclaration(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, 
			boolean footerFlag) {
		// Returns an empty list whatever the flags, so the entry never appears in declaration
		// output.
		ArrayList<String> finalDecl = new ArrayList<String>();
			
		return finalDecl;
		
	}
	
	
	public ArrayList<String> getFormattedDefinition(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		ArrayList<String> finalDef = new ArrayList<String>();
		
		// The entry needs both a declaration and a body; otherwise nothing is printed.
		if ((m_decl.size() > 0) && (m_def.size() > 0)) {
			if (commentFlag) finalDef.addAll(getFormattedComment());
			// conditionFlag is not read here, so no condition lines are ever added.
			if (headerFlag) finalDef.addAll(m_header);


			finalDef.addAll(m_decl);

			StringBuffer lineBuffer = null;

			finalDef.add("{");

			// Print the enclosed data indented one level
			for (String line : m_def) {
				lineBuffer = new StringBuffer("  ");
				lineBuffer.append(line);
				finalDef.add(lineBuffer.toString());
			}

			// The closing brace carries a semicolon to end the entry.
			finalDef.add("};");	

			if (footerFlag) finalDef.addAll(m_footer);
		}


		return finalDef;
	}

	
	// ---------------------------------------------------
	// New Interface
	// ---------------------------------------------------
	
	public boolean add(OrtiEntry fragment) {
		// The cast picks the IDataCollector overload. Without it, the call would choose
		// add(OrtiEntry) again and recurse forever.
		return add((IDataCollector) fragment);
	}
	
	
	/*! Adds a single name = "value"; line to the definition.
	 */
	public void addValue(String name, String value) {
		// Example: addValue("name", "main") appends the line name = "main"; to the body.
		addToDefinition(name + " = \"" + value + "\";");
	}
}
