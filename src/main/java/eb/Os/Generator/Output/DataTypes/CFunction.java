/*
 * Turns a C function into output lines. The declaration is the prototype: a linkage prefix, then
 * each declaration line, with ';' after the last line. The definition repeats the declaration
 * lines and adds the body lines inside braces. Both outputs can be wrapped, in fixed order, in the
 * formatted comment, the condition start lines, the header, then the footer and the condition end
 * lines. Constructors that take a Condition append it to the inherited condition list after the
 * superclass has stored the lines.
 */
package eb.Os.Generator.Output.DataTypes;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A code fragment for C functions: the declaration is printed as a
 * prototype, the definition as the function body in braces.
 */
public class CFunction extends AbstractCodeFragment {

	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------

	public CFunction() {
		super();
	}
	
	
	public CFunction(String[] decl) {
		super(decl);
	}
	
	
	public CFunction(String[] decl, String[] def) {
		super(decl, def);
	}
	
	
	public CFunction(String[] decl, String[] def, String[] comment) {
		super(decl, def, comment);
	}
	
	
	public CFunction(String decl) {
		super(new String[] { decl });
	}
	
	
	public CFunction(String decl, Condition cond) {
		super(new String[] { decl });
		// The single condition is appended, so it joins any conditions the list already holds.
		m_conditions.add(cond);
	}
	
	
	public CFunction(String decl, String def) {
		super(new String[] { decl }, new String[] { def });
	}
	
	
	public CFunction(String decl, String def, Condition cond) {
		super(new String[] { decl }, new String[] { def });
		m_conditions.add(cond);
	}
	
	
	public CFunction(String decl, String def, String comment) {
		super(new String[] { decl }, new String[] { def }, 
				new String[] { comment });
	}
	
	
	public CFunction(String decl, String def, String comment, Condition cond) {
		super(new String[] { decl }, new String[] { def }, 
				new String[] { comment });
		m_conditions.add(cond);
	}
	
	
	public CFunction(CFunction function) {
		super(function);
	}

	// ---------------------------------------------------
	// Implementation Interface
	// ---------------------------------------------------

	public ArrayList<String> getFormattedDeclaration(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		ArrayList<String> finalDecl = new ArrayList<String>();
		
		// With no declaration lines the result is an empty list, so even the comment and the
		// conditions are left out.
		if (m_decl.size() > 0) {
			if (commentFlag) finalDecl.addAll(getFormattedComment());
			if (conditionFlag) finalDecl.addAll(getConditionsStart(true));
			if (headerFlag) finalDecl.addAll(m_header);

			// The prefix is the extern or the static string. Only the first line gets it, because
			// the buffer is replaced after each line.
			StringBuffer addLine = new StringBuffer();
			if (isExtern())
				addLine.append(getExternString());
			else
				addLine.append(getStaticString());
			
			// Print all declaration lines and add the termination chars
			Iterator<String> lineCount = m_decl.iterator();
			while (lineCount.hasNext()) {
				String line = lineCount.next();	
				
				// Example: a non-extern declaration ["void f(", "int a)"] gives
				// getStaticString()+"void f(" and then "int a);".
				addLine.append(line);
	
				// The last line gets a ';'
				if (!lineCount.hasNext())
					addLine.append(';');
				
				finalDecl.add(addLine.toString());	
				// A new buffer keeps one line's text from running into the next.
				addLine = new StringBuffer();
			}

			
			if (footerFlag) finalDecl.addAll(m_footer);
			// The conditions close after the footer, the reverse of the opening order.
			if (conditionFlag) finalDecl.addAll(getConditionsEnd(true));
		}
		
		return finalDecl;
		
	}
	
	
	public ArrayList<String> getFormattedDefinition(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		ArrayList<String> finalDef = new ArrayList<String>();
		
		// A definition needs both a declaration and a body; if either is missing, nothing is
		// printed.
		if ((m_decl.size() > 0) && (m_def.size() > 0)) {
			if (commentFlag) finalDef.addAll(getFormattedComment());
			if (conditionFlag) finalDef.addAll(getConditionsStart(false));
			if (headerFlag) finalDef.addAll(m_header);
			
			// If externally linked, print raw multiline declaration
			if (isExtern())
				finalDef.addAll(m_decl);
			// If statically linked, add the keyword to the first line
			else {
				// No ';' is added here, because these lines head a body. Only the first line gets
				// the static prefix, which matches the declaration form.
				finalDef.add(getStaticString() + m_decl.get(0));
				
				if (m_decl.size() > 1)
					finalDef.addAll(m_decl.subList(1, m_decl.size()));
			}
			
			finalDef.add("{");
			
			// Print the enclosed data indented one level
			for (String line : m_def) {
				// Each body line gets two spaces in front, and any indentation of its own follows
				// after them.
				StringBuffer lineBuffer = new StringBuffer("  ");
				lineBuffer.append(line);
				finalDef.add(lineBuffer.toString());
			}
			
			finalDef.add("}");	
			
			if (footerFlag) finalDef.addAll(m_footer);
			if (conditionFlag) finalDef.addAll(getConditionsEnd(false));
		}
		
		return finalDef;
	}

	
	// ---------------------------------------------------
	// New Interface
	// ---------------------------------------------------
	
	public boolean add(CFunction fragment) {
		// The cast picks the IDataCollector overload. Without it, the call would choose this more
		// specific add(CFunction) again and recurse forever.
		return add((IDataCollector) fragment);
	}
	
}
