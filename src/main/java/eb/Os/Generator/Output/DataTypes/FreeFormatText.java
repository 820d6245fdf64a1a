/*
 * Holds declaration and definition lines that are printed unchanged, with no C syntax added.
 * Merging through add flattens another fragment. Its formatted declaration and definition, taken
 * with every flag off, are appended to this text. Its raw comment, header, footer and conditions
 * are appended to this fragment's own lists. The two outputs are checked on their own: each prints
 * whenever its own list is non-empty.
 */
package eb.Os.Generator.Output.DataTypes;

import java.util.ArrayList;

public class FreeFormatText extends AbstractCodeFragment {
	
	// ---------------------------------------------------
	// Construction
	// ---------------------------------------------------


	public FreeFormatText(String[] decl, String[] def, String[] comment) {
		super(decl, def, comment);
	}

	
	public FreeFormatText(String[] decl, String[] def) {
		super(decl, def);
	}

	
	public FreeFormatText(String[] decl) {
		super(decl);
	}
	
	
	public FreeFormatText(String decl, String def, String comment) {
		super(new String[] { decl }, new String[] { def }, 
				new String[] { comment });
	}

	
	public FreeFormatText(String decl, String def) {
		super(new String[] { decl }, new String[] { def });
	}

	
	public FreeFormatText(String decl) {
		super(new String[] { decl });
	}
	
	
	public FreeFormatText() {
		super();
	}
	
	
	public FreeFormatText(FreeFormatText text) {
		super(text);
	}
	
	
	public FreeFormatText(IDataCollector coll) {
		super(coll);
	}
	
	
	// ---------------------------------------------------
	// Arrays
	// ---------------------------------------------------


	public boolean add(IDataCollector fragment) {

		// All flags are off, so the other fragment's comment, conditions, header and footer are
		// not baked into the text. They are merged into the separate lists below and printed under
		// this fragment's flags. The merged conditions therefore wrap the whole combined text.
		m_decl.addAll(fragment.getFormattedDeclaration(false, false, false, 
				false));
		m_def.addAll(fragment.getFormattedDefinition(false, false, false, 
				false));
		m_comment.addAll(fragment.getRawComment());
		m_header.addAll(fragment.getHeader());
		m_footer.addAll(fragment.getFooter());
		m_conditions.addAll(fragment.getConditions());

		// Always returns true, whatever was merged.
		return true;
	}

	
	public ArrayList<String> getFormattedDeclaration() {
		return super.getFormattedDeclaration();
	}
	
	
	// ---------------------------------------------------
	// Implementation Interface
	// ---------------------------------------------------

	public ArrayList<String> getFormattedDeclaration(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		ArrayList<String> finalDecl = new ArrayList<String>();
		
		// An empty declaration list gives an empty result, with no comment or conditions.
		if (m_decl.size() > 0) {
			if (commentFlag) finalDecl.addAll(getFormattedComment());
			if (conditionFlag) finalDecl.addAll(getConditionsStart(true));
			if (headerFlag) finalDecl.addAll(m_header);

			finalDecl.addAll(m_decl);
			
			if (footerFlag) finalDecl.addAll(m_footer);
			if (conditionFlag) finalDecl.addAll(getConditionsEnd(true));
		}

		return finalDecl;	
	}
	

	public ArrayList<String> getFormattedDefinition() {
		return super.getFormattedDefinition();
	}
	
	
	public ArrayList<String> getFormattedDefinition(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		ArrayList<String> finalDef = new ArrayList<String>();
		
		// Only the definition list is checked. A definition prints even when there is no
		// declaration, unlike CFunction.
		if ((m_def.size() > 0)) {
			if (commentFlag) finalDef.addAll(getFormattedComment());
			if (conditionFlag) finalDef.addAll(getConditionsStart(false));
			if (headerFlag) finalDef.addAll(m_header);

			finalDef.addAll(m_def);
			
			if (footerFlag) finalDef.addAll(m_footer);
			if (conditionFlag) finalDef.addAll(getConditionsEnd(false));
		}

		return finalDef;	
	}
	
}
