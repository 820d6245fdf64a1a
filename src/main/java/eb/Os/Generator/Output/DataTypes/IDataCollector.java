package eb.Os.Generator.Output.DataTypes;

import eb.Os.Generator.Helpers;

import java.util.ArrayList;

/**
 * A code fragment that yields declaration lines and definition lines, each wrapped in optional
 * comment, conditions, header and footer.
 */
public interface IDataCollector {
	
	// ---------------------------------------------------
	// Types
	// ---------------------------------------------------

	
	public enum PrintLocType {
		/**
		 * DECL means declaration output, DEF means definition output, and BOTH means both of them.
		 */
		DECL, DEF, BOTH
	}
	
	// ---------------------------------------------------
	// Joining
	// ---------------------------------------------------

	public boolean add(IDataCollector fragment);
	
	/**
	 * Like add, but the fragment's content is placed before this one's.
	 */
	public void addFirst(IDataCollector fragment);
	
	// ---------------------------------------------------
	// Getters & Setters
	// ---------------------------------------------------


	public ArrayList<AbstractCodeFragment.Condition> getConditions();
	
	
	/**
	 * The lines as stored, without comment, conditions, header or footer.
	 */
	public ArrayList<String> getRawDeclaration();
	
	
	/**
	 * Sets or replaces the entire declaration
	 */
	public void setDeclaration(String... decl);
	
	
	/**
	 * Appends one or more lines to the declaration
	 */
	public void addToDeclaration(String... decl);

	
	/**
	 * Macro and CTypedefStruct always return an empty list here, because their content lives in
	 * the declaration.
	 */
	public ArrayList<String> getRawDefinition();

	
	/**
	 * Sets or replaces the entire definition
	 */
	public void setDefinition(String... def);
	
	
	/**
	 * Appends one or more lines to the definition
	 *
	 */
	public void addToDefinition(String... def);
	
	
	public ArrayList<String> getRawComment();

	
	/**
	 * Replaces the whole comment.
	 */
	public void setComment(String... comment);
	
	
	/**
	 * Replaces the comment and sets where it is printed.
	 */
	public void setComment(IDataCollector.PrintLocType location, 
			String... comment);
	
	
	/**
	 * Appends lines to the existing comment.
	 */
	public void addToComment(String... comment);
	
	
	/*! Gets where the comment will be printed. Calls with type BOTH
	 *  equal calls with DECL.
	 */				
	public PrintLocType getCommentLocation();
	
	
	public void setCommentLocation(PrintLocType location);
	
	
	/**
	 * OrtiEntry constructors set CPP style; the other fragments keep whatever the base class sets.
	 */
	public Helpers.CommentStyle getCommentStyle();
				
	
	public void setCommentStyle(Helpers.CommentStyle style);
	
	
	/*! This header will be printed immediately after associated condition
	 * statements in each case (if set).
	 */
	public ArrayList<String> getHeader();
	
	
	/**
	 * Replaces the whole header.
	 */
	public void setHeader(String... header);
	
	
	public void setHeader(IDataCollector.PrintLocType location, 
			String... header);	

	
	/**
	 * Appends lines to the existing header.
	 */
	public void addToHeader(String... header);
		
	
	/*! @returns Returns the location the header will be printed.
	 * If type BOTH is given, the declaration is returned.
	 */
	public PrintLocType getHeaderLocation();

	
	public void setHeaderLocation(PrintLocType location);

	
	/*! This footer will be printed immediately before the closing
	 * condition statements in each case (if set).
	 */
	public ArrayList<String> getFooter();

	
	/**
	 * Replaces the whole footer.
	 */
	public void setFooter(String... footer);
	
	
	public void setFooter(IDataCollector.PrintLocType location, String... footer);	
	
	
	/**
	 * Appends lines to the existing footer.
	 */
	public void addToFooter(String... footer);
			

	/*! @returns Returns the location the footer will be printed.
	 * If type BOTH is given, the declaration is returned.
	 */
	public PrintLocType getFooterLocation();
	
	
	public void setFooterLocation(PrintLocType location);

	// ---------------------------------------------------
	// Condition Interface
	// ---------------------------------------------------

	
	/*! The order of adding is important. Should never use expressions of
	 * type a AND b where a is only valid if b is true.
	 */
	public void addCondition(AbstractCodeFragment.Condition condition);
	
	
	/*! @brief Adds a condition to the begin of the list.
	 */
	public void addConditionFirst(AbstractCodeFragment.Condition condition);
	
	
	/*! The Condition will be printed as
	 * \code
	 * if name = value
	 * \endcode
	 * The order of adding is important. Should never use expressions of
	 * type a AND b where a is only valid if b is true.
	 */
	public void addCondition(String name, String value);




	// ---------------------------------------------------
	// Generate Output
	// ---------------------------------------------------


	/*! \brief Creates an array of ready formatted lines of the
	 * object's declaration. Handles indentation and inter line
	 * spacing.
	 */
	public ArrayList<String> getFormattedDeclaration();
	
	
	/*! This method also allows to omit parts of the code if necessary. 
	 * This includes
	 * object's comment, header, footer and condition. True enables
	 * a section, false disables it. By default
	 * AbstractCodeFragment::getFormattedComment() produces the doxygen
	 * comment, not intended for the declaration, only use if you know
	 * exactly what you are doing!
	 */
	public ArrayList<String> getFormattedDeclaration(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag);	


	/**
	 * Same as the flagged variant with the default sections enabled.
	 */
	public ArrayList<String> getFormattedDefinition();
	
	
	/*! This method also allows to omit parts of the code if necessary. 
	 * This includes objects
	 * comment, header, footer and condition. True enables
	 * a section, false disables it. By default
	 * AbstractCodeFragment::getFormattedComment() produces the doxygen
	 * comment, not intended for the definition, only use if you know
	 * exactly what you are doing!
	 */
	public ArrayList<String> getFormattedDefinition(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag);	

	
	/*! Fills a collector with all data intended to be placed in the
	 * declaration.
	 * Unlike getFormattedDeclaration conditions are omitted when specified.
	 */
	public IDataCollector getCollectorDeclaration(boolean commentFlag, 
			boolean conditionsFlag, boolean headerFlag, boolean footerFlag);	
	
	
	/*! Fills a collector with all data intended to be placed in the
	 * declaration.
	 */
	public IDataCollector getCollectorDeclaration();

	
	/*! Fills a collector with all data intended to be placed in the
	 * definition.
	 * Unlike getFormattedDefinition conditions are omitted when specified.
	 */
	public IDataCollector getCollectorDefinition(boolean commentFlag, 
			boolean conditionFlag, boolean headerFlag, boolean footerFlag);	

	
	/*! Fills a collector with all data intended to be placed in the
	 * definition.
	 */
	public IDataCollector getCollectorDefinition();
		
	
	/*! \returns the comment as vector of strings with the correct
	 * formatting set, preceding slashes (and asterisks). Does not return
	 * an empty string if the comment is unset but nothing instead.
	 */
	public ArrayList<String> getFormattedComment();

	
	/*! Creates all statements that must be placed before the declaration
	 * of this section. Does include open whitespace lines but no
	 * header or footer.
	 * 
	 * This method should add '#if' commands for conditional compilation
	 */
	public ArrayList<String> getConditionsStart(boolean declaration);

	
	/**
	 * Shown implementations pass true when printing a declaration and false when printing a
	 * definition.
	 */
	public ArrayList<String> getConditionsStart();
	
	
	/*! Creates all statements that must be placed after the declaration
	 * of this section. Does include close whitespace lines but no
	 * header or footer.
	 * 
	 * This method should add '#endif' commands for conditional compilation
	 */
	public ArrayList<String> getConditionsEnd(boolean declaration);
	
	
	/**
	 * Must pair with getConditionsStart, so every opened '#if' is closed after the content.
	 */
	public ArrayList<String> getConditionsEnd();
	

	// ---------------------------------------------------
	// Other
	// ---------------------------------------------------

	
	public boolean isEmpty();

}
