/*
 * Holds a piece of generated C code as separate line lists for declaration, definition, comment,
 * header, footer and preprocessor conditions, and turns them into text for a declaration or a
 * definition context. Subclasses do the actual formatting through the two abstract four-flag
 * methods. The no-argument getFormatted and getCollector variants derive the comment, header and
 * footer flags from each part's PrintLocType, where BOTH counts for either context. Fragments are
 * merged by appending or prepending another collector's lists, and getOnly splits a fragment into
 * a FreeFormatText that carries only one context. Conditions open in insertion order and close in
 * reverse, so nested blocks balance.
 */
package eb.Os.Generator.Output.DataTypes;

import eb.Os.Generator.Helpers;
import eb.Os.Generator.Helpers.CommentStyle;

import java.util.ArrayList;

/**
 * Every list getter returns the live internal list, so a caller that edits a returned list changes
 * this fragment. The extern, autosar and comment style settings affect only how subclasses render
 * the text, not what is stored.
 */
public abstract class AbstractCodeFragment implements IDataCollector {
    // raw minimal data
    protected ArrayList<String> m_decl = new ArrayList<String>();
    /**
     * Definition lines; CData treats them as the initializer written after the '=' sign.
     */
    protected ArrayList<String> m_def = new ArrayList<String>();
    protected ArrayList<String> m_comment = new ArrayList<String>();
    /**
     * Each of the three location fields chooses where its part is printed: DECL, DEF or BOTH. BOTH
     * is the default, so a new fragment prints its comment, header and footer in either context.
     */
    protected PrintLocType m_commentLocation = PrintLocType.BOTH;
    protected ArrayList<String> m_header = new ArrayList<String>();
    protected PrintLocType m_headerLocation = PrintLocType.BOTH;
    protected ArrayList<String> m_footer = new ArrayList<String>();
    protected PrintLocType m_footerLocation = PrintLocType.BOTH;
    /**
     * Each condition carries its own location, which is filtered separately from the comment,
     * header and footer locations.
     */
    protected ArrayList<Condition> m_conditions = new ArrayList<Condition>();

    /**
     * Defaults to true, so subclasses emit the extern form unless setExtern(false) is called.
     */
    private boolean m_extern = true;
    private boolean m_autosar = false;
    private CommentStyle m_commentStyle = CommentStyle.C;

    /**
     * Goes through the add helpers, so the array elements are appended line by line into the lists
     * instead of keeping the arrays themselves.
     */
    public AbstractCodeFragment( String decl[],
                                 String def[],
                                 String comment[]) {
        addToDeclaration(decl);
        addToDefinition(def);
        addToComment(comment);
    }

    public AbstractCodeFragment( String decl[], String def[]) {
        // A missing comment becomes an empty array, so the comment list starts empty rather than
        // null.
        this(decl, def, new String[0]);
    }

    public AbstractCodeFragment( String decl[]) {
        this(decl, new String[0], new String[0]);
    }

    public AbstractCodeFragment() {
        super();
    }

    /**
     * Content is merged through add, which appends into this object's own lists. The Condition
     * objects are the same references as in the source, so calling setLocation on one of them
     * affects both fragments.
     */
    public AbstractCodeFragment(AbstractCodeFragment fragment) {
        this.add(fragment);
        m_commentLocation = fragment.m_commentLocation;
        m_headerLocation = fragment.m_headerLocation;
        m_footerLocation = fragment.m_footerLocation;
        m_extern = fragment.m_extern;
        m_autosar = fragment.m_autosar;
        m_commentStyle = fragment.m_commentStyle;
    }

    /**
     * Unlike the copy constructor, this one does not read extern or autosar from the collector, so
     * they keep their defaults of true and false.
     */
    public AbstractCodeFragment(IDataCollector coll) {
        this.add(coll);
        m_commentLocation = coll.getCommentLocation();
        m_headerLocation = coll.getHeaderLocation();
        m_footerLocation = coll.getFooterLocation();
        m_commentStyle = coll.getCommentStyle();
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#add(eb.Os.Generator.Output.DataTypes.IDataCollector)
     */
    public boolean add(IDataCollector fragment) {
        // Appends declaration, definition, comment, header, footer and then conditions after this
        // fragment's existing entries, and always returns true.
        m_decl.addAll(fragment.getRawDeclaration());
        m_def.addAll(fragment.getRawDefinition());
        m_comment.addAll(fragment.getRawComment());
        m_header.addAll(fragment.getHeader());
        m_footer.addAll(fragment.getFooter());

        m_conditions.addAll(fragment.getConditions());
        return true;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addFirst(eb.Os.Generator.Output.DataTypes.IDataCollector)
     */
    public final void addFirst(IDataCollector fragment) {
        // Inserting at index 0 places the other collector's lines ahead of this fragment's lines
        // while keeping their own order. For conditions, this makes the prepended ones the
        // outermost blocks.
        m_decl.addAll(0, fragment.getRawDeclaration());
        m_def.addAll(0, fragment.getRawDefinition());
        m_comment.addAll(0, fragment.getRawComment());
        m_header.addAll(0, fragment.getHeader());
        m_footer.addAll(0, fragment.getFooter());

        m_conditions.addAll(0, fragment.getConditions());
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getRawDeclaration()
     */
    public ArrayList<String> getRawDeclaration() {
        return m_decl;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setDeclaration(java.lang.String[])
     */
    public void setDeclaration(String... decl) {
        // Clears the list first, so the set methods replace the content while the addTo methods
        // only append.
        m_decl.clear();
        addToDeclaration(decl);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addToDeclaration(java.lang.String[])
     */
    public final void addToDeclaration(String... decl) {
        for (String line : decl) {
            m_decl.add(line);
        }
    }

    public ArrayList<String> getRawDefinition() {
        return m_def;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setDefinition(java.lang.String[])
     */
    public void setDefinition(String... def) {
        m_def.clear();
        addToDefinition(def);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addToDefinition(java.lang.String[])
     */
    public void addToDefinition(String... def) {
        for (String line : def) {
            m_def.add(line);
        }
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getRawComment()
     */
    public ArrayList<String> getRawComment() {
        return m_comment;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setComment(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType, java.lang.String[])
     */
    public void setComment(PrintLocType location, String... comment) {
        // Stores the location after the lines. The one-argument overload therefore always resets
        // the comment location to BOTH.
        m_comment.clear();
        addToComment(comment);
        m_commentLocation = location;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setComment(java.lang.String[])
     */
    public void setComment(String... comment) {
        setComment(PrintLocType.BOTH, comment);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addToComment(java.lang.String[])
     */
    public final void addToComment(String... comment) {
        for (String line : comment) {
            m_comment.add(line);
        }
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCommentLocation()
     */
    public final PrintLocType getCommentLocation() {
        return m_commentLocation;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setCommentLocation(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType)
     */
    public final void setCommentLocation(PrintLocType commentLocation) {
        m_commentLocation = commentLocation;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCommentStyle()
     */
    public final CommentStyle getCommentStyle() {
        return m_commentStyle;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setCommentStyle(eb.Os.Generator.Helpers.CommentStyle)
     */
    public void setCommentStyle(CommentStyle commentStyle) {
        this.m_commentStyle = commentStyle;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getHeader()
     */
    public ArrayList<String> getHeader() {
        return m_header;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setHeader(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType, java.lang.String[])
     */
    public void setHeader(PrintLocType headerLocation, String... header) {
        // Like setComment, this replaces the lines and the location together; the one-argument
        // overload resets the location to BOTH.
        m_header.clear();
        addToHeader(header);
        this.m_headerLocation = headerLocation;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setHeader(java.lang.String[])
     */
    public void setHeader(String... header) {
        setHeader(PrintLocType.BOTH, header);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addToHeader(java.lang.String[])
     */
    public void addToHeader(String... header) {
        for (String line : header) {
            m_header.add(line);
        }
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getHeaderLocation()
     */
    public PrintLocType getHeaderLocation() {
        return m_headerLocation;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setHeaderLocation(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType)
     */
    public void setHeaderLocation(PrintLocType headerLocation) {
        this.m_headerLocation = headerLocation;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFooter()
     */
    public ArrayList<String> getFooter() {
        return m_footer;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setFooter(java.lang.String[])
     */
    public void setFooter(String... footer) {
        setFooter(PrintLocType.BOTH, footer);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setFooter(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType, java.lang.String[])
     */
    public void setFooter(PrintLocType footerLocation, String... footer) {
        // Replaces the footer lines and their location in one call, as setHeader does for the
        // header.
        m_footer.clear();
        addToFooter(footer);
        this.m_footerLocation = footerLocation;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addToFooter(java.lang.String[])
     */
    public void addToFooter(String... footer) {
        for (String line : footer) {
            m_footer.add(line);
        }
    }
    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFooterLocation()
     */
    public PrintLocType getFooterLocation() {
        return m_footerLocation;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setFooterLocation(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType)
     */
    public void setFooterLocation(PrintLocType footerLocation) {
        this.m_footerLocation = footerLocation;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addCondition(eb.Os.Generator.Output.DataTypes.AbstractCodeFragment.Condition)
     */
    public void addCondition(Condition condition) {
        m_conditions.add(condition);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addConditionFirst(eb.Os.Generator.Output.DataTypes.AbstractCodeFragment.Condition)
     */
    public void addConditionFirst(Condition condition) {
        // Putting a condition at index 0 makes it the outermost block: it opens first and closes
        // last.
        m_conditions.add(0, condition);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addCondition(java.lang.String, java.lang.String)
     */
    public void addCondition(String condition, String end) {
        // The two-argument Condition constructor leaves the location at BOTH, so this condition
        // wraps both contexts.
        m_conditions.add(new Condition(condition, end));
    }

    public boolean isExtern() {
        return m_extern;
    }

    public void setExtern(boolean extern) {
        this.m_extern = extern;
    }

    public boolean isAutosar() {
        return m_autosar;
    }

    public void setAutosar(boolean autosar) {
        this.m_autosar = autosar;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFormattedDeclaration()
     */
    public ArrayList<String> getFormattedDeclaration() {
        // A part marked DECL or BOTH is shown in a declaration. Conditions are always requested
        // here, because getConditionsStart and getConditionsEnd apply their own per-condition
        // location filter.
        boolean commentFlag = (m_commentLocation == PrintLocType.DECL) ||
        (m_commentLocation == PrintLocType.BOTH);
        boolean headerFlag = (m_headerLocation == PrintLocType.DECL) ||
        (m_headerLocation == PrintLocType.BOTH);
        boolean footerFlag = (m_footerLocation == PrintLocType.DECL) ||
        (m_footerLocation == PrintLocType.BOTH);
        return getFormattedDeclaration(commentFlag, true, headerFlag, footerFlag);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFormattedDeclaration(boolean, boolean, boolean, boolean)
     */
    public abstract ArrayList<String> getFormattedDeclaration(boolean commentFlag,
                                                              boolean conditionFlag,
                                                              boolean headerFlag,
                                                              boolean footerFlag);

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFormattedDefinition()
     */
    public ArrayList<String> getFormattedDefinition() {
        // This is the mirror of getFormattedDeclaration: a part marked DEF or BOTH is shown in a
        // definition.
        boolean commentFlag = (m_commentLocation == PrintLocType.DEF) ||
        (m_commentLocation == PrintLocType.BOTH);
        boolean headerFlag = (m_headerLocation == PrintLocType.DEF) ||
        (m_headerLocation == PrintLocType.BOTH);
        boolean footerFlag = (m_footerLocation == PrintLocType.DEF) ||
        (m_footerLocation == PrintLocType.BOTH);
        return getFormattedDefinition(commentFlag, true, headerFlag, footerFlag);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFormattedDefinition(boolean, boolean, boolean, boolean)
     */
    public abstract ArrayList<String> getFormattedDefinition(boolean commentFlag,
                                                             boolean conditionFlag,
                                                             boolean headerFlag,
                                                             boolean footerFlag);

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCollectorDeclaration()
     */
    public IDataCollector getCollectorDeclaration() {
        boolean commentFlag = (m_commentLocation == PrintLocType.DECL) ||
        (m_commentLocation == PrintLocType.BOTH);
        boolean headerFlag = (m_headerLocation == PrintLocType.DECL) ||
        (m_headerLocation == PrintLocType.BOTH);
        boolean footerFlag = (m_footerLocation == PrintLocType.DECL) ||
        (m_footerLocation == PrintLocType.BOTH);
        return getCollectorDeclaration(commentFlag, true, headerFlag, footerFlag);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCollectorDeclaration(boolean, boolean, boolean, boolean)
     */
    public IDataCollector getCollectorDeclaration(boolean commentFlag,
                                                  boolean conditionFlag,
                                                  boolean headerFlag,
                                                  boolean footerFlag) {
        // Delegates to getOnly with DECL, which returns a FreeFormatText holding only the
        // declaration side of this fragment.
        return getOnly(PrintLocType.DECL, commentFlag, conditionFlag, headerFlag, footerFlag);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCollectorDefinition()
     */
    public IDataCollector getCollectorDefinition() {
        boolean commentFlag = (m_commentLocation == PrintLocType.DEF) ||
        (m_commentLocation == PrintLocType.BOTH);
        boolean headerFlag = (m_headerLocation == PrintLocType.DEF) ||
        (m_headerLocation == PrintLocType.BOTH);
        boolean footerFlag = (m_footerLocation == PrintLocType.DEF) ||
        (m_footerLocation == PrintLocType.BOTH);
        return getCollectorDefinition(commentFlag, true, headerFlag, footerFlag);
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCollectorDefinition(boolean, boolean, boolean, boolean)
     */
    public IDataCollector getCollectorDefinition(boolean commentFlag,
                                                 boolean conditionFlag,
                                                 boolean headerFlag,
                                                 boolean footerFlag) {
        return getOnly(PrintLocType.DEF, commentFlag, conditionFlag, headerFlag, footerFlag);
    }

    /**
     * Builds a detached FreeFormatText for a single context. Comment, header and footer are copied
     * only when their flag is set and their location matches the requested one or is BOTH, and
     * each copy is pinned to the requested location. For example, with location DEF and a comment
     * stored at DECL, the comment is dropped even if commentFlag is true.
     */
    public FreeFormatText getOnly(PrintLocType location,
                                  boolean commentFlag,
                                  boolean conditionFlag,
                                  boolean headerFlag,
                                  boolean footerFlag) {
        FreeFormatText newColl = new FreeFormatText();
        if (commentFlag &&
        ((getCommentLocation() == location) ||
        (getCommentLocation() == PrintLocType.BOTH))) {
            newColl.setComment(getRawComment().toArray(new String[0]));
            newColl.setCommentLocation(location);
            newColl.setCommentStyle(getCommentStyle());
        }
        if (conditionFlag) {
            for (Condition cond : getConditions()) {
                // Skips conditions that belong only to the other context; with location BOTH,
                // every condition passes. Each kept condition is copied before it is relabeled, so
                // this fragment's own Condition objects keep their location.
                if ((location != PrintLocType.BOTH) &&
                (cond.getLocation() != location) &&
                (cond.getLocation() != PrintLocType.BOTH)) {
                    continue;
                }
                Condition newCond = new Condition(cond);
                newCond.setLocation(location);
                newColl.addCondition(newCond);
            }
        }
        if (headerFlag &&
        ((getHeaderLocation() == location) ||
        (getHeaderLocation() == PrintLocType.BOTH))) {
            newColl.setHeader(getHeader().toArray(new String[0]));
            newColl.setHeaderLocation(location);
        }
        if (footerFlag &&
        ((getFooterLocation() == location) ||
        (getFooterLocation() == PrintLocType.BOTH))) {
            newColl.setFooter(getFooter().toArray(new String[0]));
            newColl.setFooterLocation(location);
        }
        // The body text is formatted by the subclass with every flag false, so comment,
        // conditions, header and footer are not baked into it a second time. They travel in the
        // new collector's own fields instead.
        if (location == PrintLocType.DECL ||
            location == PrintLocType.BOTH) {
            newColl.m_decl = getFormattedDeclaration(false, false, false, false);
        }
        if (location == PrintLocType.DEF ||
            location == PrintLocType.BOTH) {
            newColl.m_def  = getFormattedDefinition(false, false, false, false);
        }

        return newColl;
    }

    /**
     * Picks the comment shape from the line count: exactly one line uses SHORT, more than one uses
     * NORMAL, and no lines give an empty list.
     */
    public ArrayList<String> getFormattedComment() {
        ArrayList<String> finalComment = new ArrayList<String>();
        if (m_comment.size() == 1) {
            finalComment = Helpers.toComment(m_comment, m_commentStyle, Helpers.CommentType.SHORT);
        }
        else if (m_comment.size() > 1) {
            finalComment = Helpers.toComment(m_comment, m_commentStyle, Helpers.CommentType.NORMAL);
        }
        return finalComment;
    }

    /**
     * The autosar flag switches from the plain C keyword to the macro spelling. Both strings end
     * in a space, so the declarator can follow directly.
     */
    protected String getExternString() {
        return (isAutosar() ? "_EXTERN_ " : "extern "); //NOI18N //$NON-NLS-1$ //$NON-NLS-2$
    }
    protected String getStaticString() {
        return (isAutosar() ? "_STATIC_ " : "static "); //NOI18N //$NON-NLS-1$ //$NON-NLS-2$
    }

    public ArrayList<Condition> getConditions() {
        return m_conditions;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getConditionsStart(boolean)
     */
    public ArrayList<String> getConditionsStart(boolean decl) {
        // Keeps insertion order. With decl true, only DECL and BOTH conditions are kept; otherwise
        // only DEF and BOTH conditions are kept.
        ArrayList<String> finalConditions = new ArrayList<String>();
        for (Condition cond : m_conditions) {
            if (decl) {
                if ((cond.getLocation() != PrintLocType.DECL) &&
                (cond.getLocation() != PrintLocType.BOTH)) {
                    continue;
                }
                finalConditions.add(cond.getConditionStart());
            }
            else {
                if ((cond.getLocation() != PrintLocType.DEF) &&
                (cond.getLocation() != PrintLocType.BOTH)) {
                    continue;
                }
                finalConditions.add(cond.getConditionStart());
            }
        }
        return finalConditions;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getConditionsStart()
     */
    public ArrayList<String> getConditionsStart() {
        // Ignores every location and returns all start lines in insertion order.
        ArrayList<String> finalConditions = new ArrayList<String>();
        for (Condition cond : m_conditions) {
            finalConditions.add(cond.getConditionStart());
        }
        return finalConditions;
    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getConditionsEnd(boolean)
     */
    public ArrayList<String> getConditionsEnd(boolean decl) {
        ArrayList<String> finalConditions = new ArrayList<String>();
        for (int i = m_conditions.size() - 1; i >= 0; i--) {
            if (decl) {
                if ((m_conditions.get(i).getLocation() == PrintLocType.DECL) ||
                (m_conditions.get(i).getLocation() == PrintLocType.BOTH)) {
                    finalConditions.add(m_conditions.get(i).getConditionEnd());
                }
            }
            else {
                if ((m_conditions.get(i).getLocation() == PrintLocType.DEF) ||
                (m_conditions.get(i).getLocation() == PrintLocType.BOTH)) {
                    finalConditions.add(m_conditions.get(i).getConditionEnd());
                }
            }
        }
        return finalConditions;
    }
    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getConditionsEnd()
     */
    public ArrayList<String> getConditionsEnd() {
        // Returns all end lines in reverse, with no location filtering.
        ArrayList<String> finalConditions = new ArrayList<String>();
        for (int i = m_conditions.size() - 1; i >= 0; i--) {
            finalConditions.add(m_conditions.get(i).getConditionEnd());
        }
        return finalConditions;
    }

    /**
     * Pairs an opening and a closing preprocessor text with the context they wrap. Either text may
     * span several lines inside one string.
     */
    public static class Condition {
        private String conditionStart = null;
        private String conditionEnd = null;
        private PrintLocType location = PrintLocType.BOTH;

        public Condition(String startString, String endString, PrintLocType location) {
            this.conditionStart = startString;
            this.conditionEnd = endString;
            this.location = location;
        }

        /**
         * The location keeps its field default of BOTH.
         */
        public Condition(String startString, String endString) {
            this.conditionStart = startString;
            this.conditionEnd = endString;
        }
        /**
         * Copies all three fields, so getOnly can relabel the copy without touching the original.
         */
        public Condition(Condition cond) {
            this.conditionStart = cond.conditionStart;
            this.conditionEnd = cond.conditionEnd;
            this.location = cond.location;
        }

        public String getConditionStart() {
            return conditionStart;
        }

        public String getConditionEnd() {
            return conditionEnd;
        }

        public PrintLocType getLocation() {
            return location;
        }

        public void setLocation(PrintLocType location) {
            this.location = location;
        }

        @SuppressWarnings("unused")
        static public Condition IFDEF (String macro) {
            // The macro name is repeated in the #endif comment so the closing line shows which
            // block it ends.
            return new Condition("#ifdef " + macro, "#endif  /* " + macro + " */"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        @SuppressWarnings("unused")
        static public Condition IFNDEF (String macro) {
            return new Condition("#ifndef " + macro, "#endif  /* " + macro + " */"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        @SuppressWarnings("unused")
        static public Condition IF (String condition) {
            return new Condition("#if " + condition,  //$NON-NLS-1$
                                 "#endif"); //$NON-NLS-1$
        }

        @SuppressWarnings("unused")
        static public Condition EXTERN_C() {
            // The start and end texts each hold three lines joined into one string. The separator
            // comes from the system property when it is set and falls back to a plain newline
            // otherwise.
            String newLine = null;
            if(System.getProperty("tresos.line.separator") != null) { //$NON-NLS-1$
                newLine = System.getProperty("tresos.line.separator"); //$NON-NLS-1$
            } else {
                newLine = "\n";
            }
            return new Condition("#ifdef __cplusplus" + newLine + //$NON-NLS-1$
                                 "extern \"C\" {" + newLine + //$NON-NLS-1$
                                 "#endif", //$NON-NLS-1$
                                 "#ifdef __cplusplus" + newLine + //$NON-NLS-1$
                                 "}" + newLine + "#endif"); //$NON-NLS-1$ //$NON-NLS-1$
        }

    }

    /* (non-Javadoc)
     * @see eb.Os.Generator.Output.DataTypes.IDataCollector#isEmpty()
     */
    public boolean isEmpty() {
        // True only when all six lists are empty; the location, style, extern and autosar settings
        // are not considered.
        return m_comment.isEmpty() & m_conditions.isEmpty() & m_header.isEmpty() & m_footer.isEmpty() & m_decl.isEmpty() & m_def.isEmpty();
    }

}
