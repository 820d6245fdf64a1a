/*
 * Renders a C variable as a declaration and, when an initializer is given, as a definition. The
 * declaration prints the declaration lines with an extern or static prefix and a closing
 * semicolon. The definition uses the single line from setCDefinition or, if that is unset, the
 * same declaration lines as the declarator, then appends the definition lines as the initializer.
 * The constructors choose which output is produced: DECL when only declaration lines are given,
 * BOTH when an initializer is also given.
 */
package eb.Os.Generator.Output.DataTypes;

import java.util.ArrayList;
import java.util.Iterator;

public class CData extends AbstractCodeFragment {

    /**
     * Gates the two formatter outputs, separately from the comment, header and footer locations.
     */
    private PrintLocType m_location = PrintLocType.BOTH;
    private String m_c_definition;

    private final ArrayList<String> getCDefinition(){
        // Without an override, this returns the live declaration list; otherwise it returns a new
        // one-line list.
        if(m_c_definition == null) return m_decl; 
        ArrayList<String> ret = new ArrayList<String>();
        ret.add(m_c_definition);
        return ret;
    }

    public final void setCDefinition(String definition){
        m_c_definition = definition;
    }

    public CData( String decl[]) {
        super(decl);
        setLocation(PrintLocType.DECL);
    }

    public CData( String decl[], String def[]) {
        super(decl, def);
        setLocation(PrintLocType.BOTH);
    }

    public CData( String decl) {
        this(new String[]{decl});
    }

    public CData( String decl, Condition cond) {
        this(new String[]{decl});
        // The condition is appended after construction and keeps whatever location the caller gave
        // it.
        m_conditions.add(cond);
    }

    public CData( String decl, String def) {
        this(new String[]{decl}, new String[]{def});
    }

    public CData( String decl, String def, Condition cond) {
        this(new String[]{decl}, new String[]{def});
        m_conditions.add(cond);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFormattedDeclaration(boolean, boolean, boolean, boolean)
     */
    @Override
    public final ArrayList<String> getFormattedDeclaration(boolean commentFlag,
                                                           boolean conditionFlag,
                                                           boolean headerFlag,
                                                           boolean footerFlag) {
        ArrayList<String> finalDecl = new ArrayList<String>();
        // Empty declaration lines or a DEF-only location give an empty list, with no comment or
        // conditions either.
        if (!m_decl.isEmpty() &&
             ((m_location == PrintLocType.DECL) ||
              (m_location == PrintLocType.BOTH))) {

            if (commentFlag) {
                finalDecl.addAll(getFormattedComment());
            }
            if (conditionFlag) {
                finalDecl.addAll(getConditionsStart(true));
            }
            if (headerFlag) {
                finalDecl.addAll(m_header);
            }
            StringBuffer addLine = new StringBuffer();
            if (this.isExtern()) {
                addLine.append(getExternString());
            }
            else {
                addLine.append(getStaticString());
            }
            // The buffer is replaced after each line, so only the first line gets the extern or
            // static prefix and only the last line gets the ';'. For example, an extern fragment
            // with {"uint8 x"} gives "extern uint8 x;".
            for(Iterator<String> lineCount = m_decl.iterator(); lineCount.hasNext();) {
                String line = lineCount.next();
                addLine.append(line);
                if(!lineCount.hasNext()) {
                    addLine.append(';');
                }
                finalDecl.add(addLine.toString());
                addLine = new StringBuffer();
            }
            if (footerFlag) {
                finalDecl.addAll(m_footer);
            }
            if (conditionFlag) {
                finalDecl.addAll(getConditionsEnd(true));
            }
        }
        return finalDecl;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFormattedDefinition(boolean, boolean, boolean, boolean)
     */
    @Override
    public final ArrayList<String> getFormattedDefinition(boolean commentFlag,
                                                          boolean conditionFlag,
                                                          boolean headerFlag,
                                                          boolean footerFlag) {
        ArrayList<String> finalDef = new ArrayList<String>();
        ArrayList<String> defl = getCDefinition();
        // A declaration-only CData has location DECL, so it yields no definition text.
        if (!defl.isEmpty() &&
            ((m_location == PrintLocType.DEF) ||
             (m_location == PrintLocType.BOTH))) {

            if (commentFlag) {
                finalDef.addAll(getFormattedComment());
            }
            if (conditionFlag) {
                finalDef.addAll(getConditionsStart(false));
            }
            if (headerFlag) {
                finalDef.addAll(m_header);
            }
            // Extern definitions get no prefix; otherwise the static keyword is added only to the
            // first declarator line.
            if (this.isExtern()) {
                finalDef.addAll(defl);
            }
            else {
                finalDef.add(getStaticString() + " " + defl.get(0)); //$NON-NLS-1$
                if (defl.size() > 1)
                    finalDef.addAll(defl.subList(1, defl.size()));
            }
            // finalDef always has a line at this point because defl is non-empty, so the last
            // declarator line can be taken back out to have the initializer appended.
            StringBuffer lastLine = new StringBuffer(finalDef.remove(finalDef.size()-1));
            if(!m_def.isEmpty()){
                lastLine.append(" ="); //$NON-NLS-1$
                // A single initializer line joins the declarator, so "uint8 x" with {"5"} gives
                // "uint8 x = 5;". Several lines go below it, indented by two spaces, and the
                // semicolon lands on the last one, for example "uint8 a[2] =", "  {", "  1, 2", "
                // };".
                if (m_def.size() == 1) {
                    lastLine.append(' ');
                    lastLine.append(m_def.get(0));
                    finalDef.add(lastLine.toString());
                }
                else {
                    finalDef.add(lastLine.toString());
                    for( String line : m_def) {
                       finalDef.add("  " + line); //$NON-NLS-1$
                    }
                }
                lastLine = new StringBuffer(finalDef.remove(finalDef.size()-1));
            }
            lastLine.append(';');
            finalDef.add(lastLine.toString());
            if (footerFlag) {
                finalDef.addAll(m_footer);
            }
            if (conditionFlag) {
                finalDef.addAll(getConditionsEnd(false));
            }
        }
        return finalDef;
    }

    public final void setLocation(PrintLocType location) {
        this.m_location = location;
    }

}
