package eb.Os.Generator.Output.FileTypes;

import dreisoft.tresos.generator.api.generator.GeneratorWriter;

import eb.Os.Generator.Helpers;
import eb.Os.Generator.Helpers.CommentStyle;
import eb.Os.Generator.Helpers.CommentType;
import eb.Os.Generator.Output.DataTypes.AbstractCodeFragment.Condition;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;

import java.util.ArrayList;
import java.util.Collection;

/** A data collector that contains an internal array with the elements
 * 		of the section and all the characteristics of a normal collector.
 * 		<BR>
 * 		This can be used instead of an IDataCollector in order to keep
 * 		all the elements of the section from the moment they are added
 *      and print them together without the interlace of data printed 
 *      in the meanwhile.
 *		<BR><BR>
 *		From collectors point of view, this object will return the 
 *			declaration/definition of it's elements.
 */

public class SectionDataContainer extends ArrayList<IDataCollector>
		implements IDataPrinter, IDataCollector  {
	

	/**
	 * Needed because ArrayList is Serializable.
	 */
	private static final long serialVersionUID = -7256931152603346477L;

	/** The name of the section */
	private String 							m_name				= null;
	
	/** The comment associated with the section */
	private ArrayList<String> 				m_comment 			= new ArrayList<String>();

	/** The location of the comment */
	private PrintLocType 					m_commentLocation 	= PrintLocType.BOTH;
	
	/** The comment style */
	private CommentStyle 					m_commentStyle 		= CommentStyle.C;
	
	/** The strings that should be printed before any other section */
	private ArrayList<String> 				m_header 			= new ArrayList<String>();

	/** The header printing location */
	private PrintLocType 					m_headerLocation 	= PrintLocType.BOTH;
	
	/** The strings that should be printed after any other section */
	private ArrayList<String> 				m_footer 			= new ArrayList<String>();

	/** The footer printing location */
	private PrintLocType 					m_footerLocation 	= PrintLocType.BOTH;
	
	/** The conditions under this section exists*/
	private ArrayList<Condition>			m_conditions 		= new ArrayList<Condition>();
	
	/** Indicates if the section title should be printed or not */
	private boolean							m_printSectionTitle	= true;
		
	/** Default constructor. Initializes the internal arraylist. */
	public SectionDataContainer() {
		super();
	}
	
	/** Simple constructor with the given name of the section.
	 *  	The section internal array list is initialized.
	 *  
	 *  @param name 	the name of the section
	 *  */
	public SectionDataContainer(String name) {
		super();
		
		m_name = name;
	}
	
	/** Simple constructor based on a collector.
	 * 		Adds a single freeFormatText to the internel arraylist.
	 * 		Sets all parameters of the collectors. This doesn't sets
	 * 			the name of the section, the
	 * 			{@link #m_printSectionTitle} or the
	 *          declaration/definition locations or styles.
	 *  
	 *  @param coll 	the collector to copy
	 *  */
	public SectionDataContainer(IDataCollector coll) {
		super();
		
		// Add the free form text
		add(new FreeFormatText(coll.getFormattedDeclaration(false, false, false, false).toArray(new String[0]),
								coll.getFormattedDefinition(false, false, false, false).toArray(new String[0]))
			);
		
		// Copy the parameters
		m_comment.addAll(coll.getRawComment());
		// Passing false for every flag above keeps the collector's comment, conditions, header and
		// footer out of the free text. They live in this section's own fields instead, so they are
		// not printed twice.
		m_commentLocation	= coll.getCommentLocation();
		m_commentStyle		= coll.getCommentStyle();
		
		m_header.addAll(coll.getHeader());
		m_headerLocation	= coll.getHeaderLocation();
		
		m_footer.addAll(coll.getFooter());
		m_footerLocation	= coll.getFooterLocation();
		
		m_conditions.addAll( coll.getConditions() );
	}
	
	/** Simple copy constructor.
	 *  
	 *  @param container 	the section to copy
	 *  */
	public SectionDataContainer(SectionDataContainer container) {
		// ArrayList's copy constructor copies the element references without going through the
		// addAll override below. The comment, header, footer and conditions are therefore copied
		// explicitly afterwards. The child collectors are shared with the source section, not
		// duplicated.
		super(container);
		
		// Copy the parameters
		m_comment.addAll(container.m_comment);
		m_commentLocation	= container.m_commentLocation;
		m_commentStyle		= container.m_commentStyle;
		
		m_header.addAll(container.m_header);
		m_headerLocation	= container.m_headerLocation;
		
		m_footer.addAll(container.m_footer);
		m_footerLocation	= container.m_footerLocation;
		
		m_conditions.addAll(container.m_conditions);
		
		m_name				= container.m_name;
		m_printSectionTitle	= container.m_printSectionTitle;
	}
	

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.FileTypes.IDataPrinter#printAll(dreisoft.tresos.generator.api.generator.GeneratorWriter)
	 */
	public boolean printAll(GeneratorWriter file) {
		// Just call the general function specifying only
		//	one file
		return printAll(file, file);
	}
	
	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.FileTypes.IDataPrinter#printAll(dreisoft.tresos.generator.api.generator.GeneratorWriter, dreisoft.tresos.generator.api.generator.GeneratorWriter)
	 */
	public boolean printAll(GeneratorWriter hfile, GeneratorWriter cfile) {
		// Set on the first line written, so the result is false when the formatted output is
		// empty.
		boolean printed = false;
		
		// If the two are the same call the formatted file
		if (hfile == cfile){
			
			for (String line : getFormattedFile(PrintLocType.BOTH, true, true, true, true)){
				hfile.println(line);				
				printed = true;
			}
	
		} 
		else {		
			
			// This means two seperate files, so print accordingly
			if (hfile != null){
				
				for (String line : getFormattedDeclaration()){
					hfile.println(line);				
					printed = true;
				}
			}
			
			if (cfile != null){
				for (String line : getFormattedDefinition()){
					cfile.println(line);				
					printed = true;
				}
			}
		}
		
		return printed;
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.FileTypes.IDataPrinter#printHeader(dreisoft.tresos.generator.api.generator.GeneratorWriter)
	 */
	public boolean printHeader(GeneratorWriter hfile) {
		return printAll(hfile, null);
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.FileTypes.IDataPrinter#printData(dreisoft.tresos.generator.api.generator.GeneratorWriter)
	 */
	public boolean printData(GeneratorWriter cfile) {
		return printAll(null, cfile);
	}
	
	/** Accessor to the name of the section.
	 * 
	 * 	@return the name of the section
	 */
	public String getName() {
		return m_name;
	}

	/** Sets the name of the section.
	 *  
	 *  @param name 		the section name
	 *  */
	public void setName(String name) {
		m_name = name;
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends IDataCollector> c) {
		
		// Check if this is another section
		if (c instanceof SectionDataContainer) {
			// Add its comment, header, footer and conditions
			m_comment.addAll(	((SectionDataContainer)c).getRawComment()		);
			m_header.addAll(	((SectionDataContainer)c).getHeader()			);
			m_footer.addAll(	((SectionDataContainer)c).getFooter()			);
			m_conditions.addAll(((SectionDataContainer)c).getConditions()		);
		}
		
		// Passing another section merges its comment, header, footer and conditions into this one.
		// It adds that section's child collectors, not the section itself. Its name, locations,
		// comment style and title flag are not taken.
		return super.addAll(c);
	}
	
	/* (non-Javadoc)
	 * @see java.util.ArrayList#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(int index, Collection<? extends IDataCollector> c) {
		
		// Check if this is another section
		if (c instanceof SectionDataContainer) {
			// Add its comment, header, footer and conditions
			m_comment.addAll(	((SectionDataContainer)c).getRawComment()		);
			m_header.addAll(	((SectionDataContainer)c).getHeader()			);
			m_footer.addAll(	((SectionDataContainer)c).getFooter()			);
			m_conditions.addAll(((SectionDataContainer)c).getConditions()		);
		}

		
		// Same merge as addAll(Collection). The index only places the child collectors; the merged
		// comment, header, footer and conditions go at the end of this section's lists.
		return super.addAll(index, c);
	}
	
	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addCondition(eb.Os.Generator.Output.DataTypes.AbstractCodeFragment.Condition)
	 */
	public void addCondition(Condition condition) {
		m_conditions.add(condition);

	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addCondition(java.lang.String, java.lang.String)
	 */
	public void addCondition(String condition, String end) {
		m_conditions.add(new Condition(condition, end));

	}
	
	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addConditionFirst(eb.Os.Generator.Output.DataTypes.AbstractCodeFragment.Condition)
	 */
	public void addConditionFirst(Condition condition) {
		// Index 0 makes this the outermost condition. Its start is emitted before all others and
		// its end after all others.
		m_conditions.add(0, condition);
		
	}
	
	/** Adds a collector at the beginning of the list.
	 * 		Should be avoided as it is slow for ArrayList.
	 * <BR><BR>
	 * @param data 		the collector to add
	 */
	public void addFirst(IDataCollector data) {
		super.add(0, data);
		
	}

	
	/** Adds a line or more of free format text to the collector comment.
	 * 
	 * @param comment 		the desired lines of text
	 */
	public void addToComment(String... comment) {
		
		for (String line : comment){
			m_comment.add(line);
		}

	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addToDeclaration(java.lang.String[])
	 */
	public void addToDeclaration(String... decl) {
		
		super.add(new FreeFormatText(decl));

	}
	
	
	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#addToDefinition(java.lang.String[])
	 */
	public void addToDefinition(String... def) {
		
		// The declaration side is an empty array, so this element contributes to the definition
		// only.
		super.add(new FreeFormatText(new String[0], def));

	}

	/** Adds a line or more of free format text to the footer region.
	 * 
	 * @param footer 		the desired lines of text
	 */
	public void addToFooter(String... footer) {
		
		for (String line : footer){
			m_footer.add(line);
		}

	}

	/** Adds a line or more of free format text to the header region.
	 * 
	 * @param header 		the desired lines of text
	 */
	public void addToHeader(String... header) {
		
		for (String line : header){
			m_header.add(line);
		}

	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#clear()
	 */
	@Override
	public void clear() {
		// Clears the children and the comment, header, footer and conditions. The name, the three
		// locations, the comment style and the title flag are kept.
		super.clear();
		
		m_comment.clear();	
		
		m_header.clear();		
		m_footer.clear();		
		m_conditions.clear();
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getConditions()
	 */
	public ArrayList<Condition> getConditions() {
		// Returns the live list, so changes made by callers alter this section's conditions. The
		// same holds for getRawComment, getHeader and getFooter.
		return m_conditions;
	}

	/** Accessor to the raw comment of the section.
	 * 
	 * 		@return the raw comment lines
	 */	
	public ArrayList<String> getRawComment() {
		return m_comment;
	}
	
	/** Accessor to the location of the comment specifier in the
	 * 			output files.
	 * <BR><BR>
	 * 		Default is BOTH
	 * <BR><BR>
	 * @see PrintLocType
	 * 
	 * 		@return the location type from {@link PrintLocType}
	 */
	public PrintLocType getCommentLocation(){
		return m_commentLocation;
	}

	/** Accessor to the comment style to be used for the section.
	 * <BR><BR>
	 * 		The comments are formatted based on this ENUM.
	 * <BR><BR>
	 * @see Helpers
	 * 
	 * 		@return the comment style
	 */
	public CommentStyle getCommentStyle() {
		return m_commentStyle;
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getConditionsEnd(boolean)
	 */
	public ArrayList<String> getConditionsEnd(boolean decl) {
		// Ends are collected in reverse so nested conditions close innermost first. Conditions A,
		// B open as A, B and close as B, A. Only conditions whose location is the requested side
		// or BOTH take part, matching getConditionsStart(boolean).
		ArrayList<String> finalConditions = new ArrayList<String>();
		
		// Read from last to first adding all condition ends
		//	that match the criteria
		for (int i= m_conditions.size() -1; i>= 0; i-- ){
			
			if (decl){
				if (	 m_conditions.get(i).getLocation() == PrintLocType.DECL
					  || m_conditions.get(i).getLocation() == PrintLocType.BOTH){
					
					finalConditions.add(m_conditions.get(i).getConditionEnd() );
				}
			} 
			else{
				if (	 m_conditions.get(i).getLocation() == PrintLocType.DEF
					  || m_conditions.get(i).getLocation() == PrintLocType.BOTH){
					
					finalConditions.add(m_conditions.get(i).getConditionEnd() );
				}
			}
		}
		
		return finalConditions;	
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getConditionsEnd()
	 */
	public ArrayList<String> getConditionsEnd() {
		// Unfiltered reverse of every condition, used when formatting for BOTH.
		ArrayList<String> finalConditions = new ArrayList<String>();
		
		// Read from last to first adding all condition ends
		for (int i= m_conditions.size() -1; i>= 0; i-- ){
			finalConditions.add(m_conditions.get(i).getConditionEnd() );
		}
		
		return finalConditions;	
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getConditionsStart(boolean)
	 */
	public ArrayList<String> getConditionsStart(boolean decl) {
		ArrayList<String> finalConditions = new ArrayList<String>();
		
		// Read from first to last adding all condition starts
		//	that match the criteria
		for (Condition cond : m_conditions ){
			if (decl){
				if ( 	 cond.getLocation() == PrintLocType.DECL
					  || cond.getLocation() == PrintLocType.BOTH){
					
					finalConditions.add(cond.getConditionStart() );
				}
			}		 
			else{
				if (	 cond.getLocation() == PrintLocType.DEF
					  || cond.getLocation() == PrintLocType.BOTH){
					
					finalConditions.add(cond.getConditionStart() );
				}
			}		 
		}
		
		return finalConditions;	
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getConditionsStart()
	 */
	public ArrayList<String> getConditionsStart() {
		ArrayList<String> finalConditions = new ArrayList<String>();

		// Read from first to last adding all condition starts
		for (Condition cond : m_conditions ){
			finalConditions.add(cond.getConditionStart() );
		}

		return finalConditions;	
	}

	/** Accessor to the raw declaration of a section.
	 * 
	 * 		@return the declaration of the section.
	 * 			Each member collector RawDeclaration
	 * 			is appended to the list.
	 */
	public ArrayList<String> getRawDeclaration() {
		ArrayList<String> decl = new ArrayList<String>();
		
		// Add each RawDeclaration to the overall RawDeclaration
		for (IDataCollector coll : this){
			// Concatenates the children's raw declarations only. This section's own comment,
			// header, footer and conditions are not part of it.
			decl.addAll(coll.getRawDeclaration());
		}
		
		return decl;
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getRawDefinition()
	 */
	public ArrayList<String> getRawDefinition() {
		ArrayList<String> def = new ArrayList<String>();
		
		// Add each RawDefinition to the overall RawDefinition
		for (IDataCollector coll : this){
			def.addAll(coll.getRawDefinition());
		}
		
		return def;	}

	/** Accessor to the footer comment portion of the generated section.
	 * 
	 * 		@return the footer comment
	 */			
	public ArrayList<String> getFooter() {
		return m_footer;
	}

	/** Accessor to the location of the footer specifier in the
	 * 			output files.
	 * <BR><BR>
	 * 		Default is BOTH
	 * <BR><BR>
	 * @see PrintLocType
	 * 
	 * 		@return the location type from {@link PrintLocType}
	 */
	public PrintLocType getFooterLocation() {
		return m_footerLocation;
	}

	/** Accessor to the comment of a section, properly formatted
	 * 			according to the sections specifications.
	 * <BR><BR>
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFormattedComment()
	 * 
	 * 		@return the comment as a formatted list of strings
	 */
	public ArrayList<String> getFormattedComment() {
		
		ArrayList<String> finalComment = new ArrayList<String>();

		// Add a single liner or not
		if(m_comment.size() == 1){

			// A single line becomes a SHORT comment and several become a NORMAL one. No lines give
			// an empty list, so neither the comment nor its blank line is printed.
			finalComment = Helpers.toComment(m_comment, m_commentStyle, CommentType.SHORT);
			
		}
		else if (m_comment.size() > 1){
			
			finalComment = Helpers.toComment(m_comment, m_commentStyle, CommentType.NORMAL);
			
		}
			
		return finalComment;
	}

	/** Accessor to the formated declaration of a section.
	 * <BR><BR>
	 * 		Returns the declaration of all contained elements.
	 * <BR>
	 * 		Comment and declaration will be printed if the comment location is either
	 * 			DECL or BOTH and the header/footer if the location is DECL or BOTH
	 * 
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFormattedDeclaration()
	 * 
	 * 		@return the declaration string list
	 */
	public ArrayList<String> getFormattedDeclaration() {
		
		boolean commentFlag = (m_commentLocation == PrintLocType.DECL) || (m_commentLocation == PrintLocType.BOTH) ;
		boolean headerFlag	= (m_headerLocation == PrintLocType.DECL)  || (m_headerLocation == PrintLocType.BOTH) ;
		boolean footerFlag	= (m_footerLocation == PrintLocType.DECL)  || (m_footerLocation == PrintLocType.BOTH) ;

		// Conditions are always on. The other three flags follow whether their location is DECL or
		// BOTH.
		return getFormattedDeclaration(commentFlag, true, headerFlag, footerFlag);
	}

	/** Accessor to the formatted declaration of a section.
	 * <BR><BR>
	 * 		See {@link #getFormattedFile(PrintLocType, boolean, boolean, boolean, boolean)}
	 * 
	 * 		@return the declaration string list
	 */
	public ArrayList<String> getFormattedDeclaration(boolean commentFlag,
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
				
		return getFormattedFile(PrintLocType.DECL, commentFlag, conditionFlag, headerFlag, footerFlag);
	}

	/** Accessor to the formated definition of a section.
	 * <BR><BR>
	 * 		Returns the definition of all contained elements.
	 * <BR>
	 * 		Comment and declaration will be printed if the comment location is either
	 * 			DEF or BOTH and the header/footer if the location is DEF or BOTH
	 * 
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getFormattedDefinition()
	 * 
	 * 		@return the definition string list
	 */
	public ArrayList<String> getFormattedDefinition() {
		
		boolean commentFlag = (m_commentLocation == PrintLocType.DEF) || (m_commentLocation == PrintLocType.BOTH) ;		
		boolean headerFlag	= (m_headerLocation == PrintLocType.DEF)  || (m_headerLocation == PrintLocType.BOTH) ;		
		boolean footerFlag	= (m_footerLocation == PrintLocType.DEF)  || (m_footerLocation == PrintLocType.BOTH) ;

		// Conditions are always on. The other three flags follow whether their location is DEF or
		// BOTH.
		return getFormattedDefinition(commentFlag, true, headerFlag, footerFlag);
	}

	/** Accessor to the formatted definition of a section.
	 * <BR><BR>
	 * 		See {@link #getFormattedFile(PrintLocType, boolean, boolean, boolean, boolean)}
	 * 
	 * 		@return the definition string list
	 */
	public ArrayList<String> getFormattedDefinition(boolean commentFlag,
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		
		return getFormattedFile(PrintLocType.DEF, commentFlag, conditionFlag, headerFlag, footerFlag);
	}

	/** Accessor to the formatted output of the section for the given
	 * 		location (DECL, DEF or BOTH).
	 * <BR><BR>
	 * 		The output consists of the comment, the opening conditions, the header,
	 * 			the contents, the footer and the closing conditions, preceded by
	 * 			the section title if the section has a name and it should be printed.
	 * 
	 * 		@return the formatted file string list
	 */
	public ArrayList<String> getFormattedFile(
							PrintLocType type, 
							boolean commentFlag, 
							boolean conditionFlag, 
							boolean headerFlag, 
							boolean footerFlag) {
		
		// In order not to have multiple copies we must have a boolean whether we search
		//	for definition or declaration... 
		boolean decl = ( type == PrintLocType.DECL);
		
		ArrayList<String> finalFile = new ArrayList<String>();
		
		// The comment's location is not checked here; callers decide through commentFlag. Each
		// non-empty block (comment, opening conditions, header, footer) is followed by one blank
		// line. The closing conditions are not.
		if (commentFlag){
			ArrayList<String> comments = getFormattedComment(); 
			if (comments.size() > 0){
				finalFile.addAll(comments);
				finalFile.add("");
			}
		}

		
		// Print the opening conditions for the requested location
		if (conditionFlag){
			// BOTH takes every condition whatever its location. DECL or DEF takes only the
			// conditions for that side or for BOTH.
			ArrayList<String> conds = null;
			
			// Get the appropriate results
			if (type == PrintLocType.BOTH){
				conds = getConditionsStart();
			} 
			else {
				
				conds = getConditionsStart(decl);
				
			}
			
			if (conds.size() > 0){
				finalFile.addAll(conds );
				finalFile.add("");
			}
		}

		// With type BOTH the first test only matches a BOTH header, so a DECL or DEF header is
		// left out of a combined output. The footer check below behaves the same way.
		if (	headerFlag &&
				(	( type == getHeaderLocation() ) 
				 || ( 	getHeaderLocation() == PrintLocType.BOTH )) ){
			
			ArrayList<String> headerLines = getHeader();
			if (headerLines.size() > 0){
				finalFile.addAll(headerLines);
				finalFile.add("");
			}			
		}
		
		
		// For BOTH, the declarations of all children come first, then the definitions of all
		// children. They are not interleaved per child.
		if (	( type == PrintLocType.BOTH )
			 || ( type == PrintLocType.DECL )){
			
			
			// Add the declaration
			ArrayList<String> declStr = new ArrayList<String>();
			for (IDataCollector coll : this){
				declStr.addAll(coll.getFormattedDeclaration());
			}
			
			finalFile.addAll(declStr);		
			// A block of three lines or fewer gets no trailing blank line; a longer block is
			// followed by one.
			if (declStr.size() > 3){
				finalFile.add("");
			}
		}
		
		if (	( type == PrintLocType.BOTH )
			 || ( type == PrintLocType.DEF )){
			
			// Add definition
			ArrayList<String> defStr = new ArrayList<String>();
			for (IDataCollector coll : this){
				defStr.addAll(coll.getFormattedDefinition());
			}
			
			finalFile.addAll(defStr);
			if (defStr.size() > 3){
				finalFile.add("");
			}
		}
	
		if (		footerFlag 
			 && (	( type == getFooterLocation()) ||
					( getFooterLocation() == PrintLocType.BOTH))){
			
			ArrayList<String> footerLines = getFooter();
			if (footerLines.size() > 0){
				finalFile.addAll(footerLines);
				finalFile.add("");
			}
		}

		if (conditionFlag){
			ArrayList<String> conds = null;
			
			// Get the appropriate results
			if (type == PrintLocType.BOTH){
				conds = getConditionsEnd();
			} 
			else {
				
				conds = getConditionsEnd(decl);
				
			}
			
			if (conds.size() > 0){
				finalFile.addAll(conds );
			}
		}

		// If we have anything to print and the name is not empty  
		//	we will include a section name
		if (finalFile.size() > 0 && getName() != null && isPrintSectionTitle()){
			// The title is inserted last at index 0, so the output reads: title block, blank line,
			// then the comment. It is only added when some other line was produced, the name is
			// not null and the title flag is set.
			ArrayList<String> secTitle = new ArrayList<String>();
			
			secTitle.add(getName());
			
			finalFile.add(0, "");
			finalFile.addAll(0, Helpers.toComment(secTitle, m_commentStyle, CommentType.BLOCK));
		}
		
		return finalFile;
	}

	/** Returns a section that has only the contents for the
	 * 		indicated location ( either declaration or definition ).
	 * 		The new section keeps the name of this section and whether its title is printed.
	 * <BR>
	 * 		Comment, conditions, header and footer are copied if requested and
	 * 			their location matches the given one or is BOTH.
	 * 
	 * @param location		the location to keep
	 * 		@return the new section
	 */
	public SectionDataContainer getOnly (	
							PrintLocType location,
							boolean commentFlag,
							boolean conditionFlag,
							boolean headerFlag, 
							boolean footerFlag){
		
		// Start by creating the new section
		SectionDataContainer newSection = new SectionDataContainer(getName());
		// The new section keeps the name and title flag. Parts that are copied get their location
		// narrowed to the requested one. Parts not copied keep the defaults: empty lists, BOTH
		// locations and the C comment style.
		newSection.setPrintSectionTitle(isPrintSectionTitle());
		
		// First check for all the simple instances and copy them
		if (		commentFlag && 
				(	( getCommentLocation() == location ) ||
					( getCommentLocation() == PrintLocType.BOTH ))){
			
			// setComment resets the location to BOTH, so the requested location must be set after
			// it. Header and footer below also go through toArray into the new section's own
			// lists, so nothing is shared.
			newSection.setComment(getRawComment().toArray(new String[0]));
			newSection.setCommentLocation(location);
			newSection.setCommentStyle(getCommentStyle());
		}
		
		// Check for conditions
		if (conditionFlag){
			
			// For all conditions prepare to keep the ones
			//	that refer to either the same location/both
			for (Condition cond : getConditions()){
				if (		location == PrintLocType.BOTH || 
						( cond.getLocation() == location) ||
						( cond.getLocation() == PrintLocType.BOTH)){
					
					// Copy the condition to keep all 
					//	settings
					Condition newCond = new Condition(cond);
					
					// Restrict the copy to the requested location
					newCond.setLocation(location);
					
					// Each kept condition is a copy narrowed to the requested location, so this
					// section's own conditions stay unchanged. With location BOTH every condition
					// is kept.
					newSection.addCondition(newCond);
				}
			}
		}
		
		// Check header
		if (
				headerFlag && 
				(	( getHeaderLocation() == location ) || 
					( getHeaderLocation() == PrintLocType.BOTH )) ){
			
			newSection.setHeader(getHeader().toArray(new String[0]));
			newSection.setHeaderLocation(location);
		}
		
		
		// Check footer
		if (footerFlag && 
				(	( getFooterLocation() == location ) ||
					( getFooterLocation() == PrintLocType.BOTH ))){
			
			newSection.setFooter(getFooter().toArray(new String[0]));
			newSection.setFooterLocation(location);
		}
		
		// Now all that is left is the content, which we need to copy
		//	but only for the desired location.
		//	This should be accomplished by ordering all IDataCollectors
		//	to remove the additional data, based on the given location
		for (IDataCollector coll : this){
			
			IDataCollector newColl = null;
			
			// Only DECL takes the declaration-only collector; DEF and BOTH both take the
			// definition-only one.
			if (location== PrintLocType.DECL){
				newColl = coll.getCollectorDeclaration();
			} else{
				
			// Get the collector clear from any declaration
			newColl = coll.getCollectorDefinition();
			}
			
			// If the collector is empty don't add it
			if (!newColl.isEmpty()){
				// Children that report empty after filtering are dropped. For nested sections this
				// includes ones holding only empty collectors.
				newSection.add(newColl);
			}
		}

		return newSection;
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCollectorDeclaration(boolean, boolean, boolean, boolean)
	 */
	public IDataCollector getCollectorDeclaration(	boolean commentFlag,
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
				
		return getOnly(PrintLocType.DECL, commentFlag, conditionFlag, headerFlag, footerFlag);
	}
	
	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCollectorDeclaration()
	 */
	public IDataCollector getCollectorDeclaration() {

		// Member function will determine the values of these based on the objects
		//	common parameters
		boolean commentFlag = (m_commentLocation == PrintLocType.DECL) || (m_commentLocation == PrintLocType.BOTH) ;
		boolean headerFlag	= (m_headerLocation == PrintLocType.DECL)  || (m_headerLocation == PrintLocType.BOTH) ;
		boolean footerFlag	= (m_footerLocation == PrintLocType.DECL)  || (m_footerLocation == PrintLocType.BOTH) ;
		
		
		
		// Conditions are always included. Comment, header and footer are included only when their
		// location is DECL or BOTH.
		return getCollectorDeclaration(commentFlag, true, headerFlag, footerFlag);
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCollectorDefinition(boolean, boolean, boolean, boolean)
	 */
	public IDataCollector getCollectorDefinition(	boolean commentFlag,
			boolean conditionFlag, boolean headerFlag, boolean footerFlag) {
		
		return getOnly(PrintLocType.DEF, commentFlag, conditionFlag, headerFlag, footerFlag);
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#getCollectorDefinition()
	 */
	public IDataCollector getCollectorDefinition() {
		// Member function will determine the values of these based on the objects
		//	common parameters
		boolean commentFlag = (m_commentLocation == PrintLocType.DEF) || (m_commentLocation == PrintLocType.BOTH) ;
		boolean headerFlag	= (m_headerLocation == PrintLocType.DEF)  || (m_headerLocation == PrintLocType.BOTH) ;
		boolean footerFlag	= (m_footerLocation == PrintLocType.DEF)  || (m_footerLocation == PrintLocType.BOTH) ;
		
		
		
		// Conditions are always included. Comment, header and footer are included only when their
		// location is DEF or BOTH.
		return getCollectorDefinition(commentFlag, true, headerFlag, footerFlag);
	}

	/** Accessor to the header comment portion of the generated file.
	 * 
	 * 		@return the header comment
	 */
	public ArrayList<String> getHeader() {
		return m_header;
	}

	/** Accessor to the location of the header specifier in the
	 * 			output files.
	 * <BR><BR>
	 * 		Default is BOTH
	 * <BR><BR>
	 * @see PrintLocType
	 * 
	 * 		@return the location type from {@link PrintLocType}
	 */
	public PrintLocType getHeaderLocation() {
		return m_headerLocation;
	}

	/** Sets the comment "contents"
	 * 		Removes any previous contents and sets the location to BOTH.
	 * <BR><BR>
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setComment(java.lang.String[])
	 * 
	 * @param comment the new comment
	 */
	public void setComment(String... comment) {
		setComment(PrintLocType.BOTH, comment);
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setComment(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType, java.lang.String[])
	 */
	public void setComment(PrintLocType location, String... comment) {
		m_comment.clear();
		addToComment(comment);
		
		m_commentLocation = location;
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setCommentLocation(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType)
	 */
	public void setCommentLocation(PrintLocType commentLocation) {
		m_commentLocation = commentLocation;
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setCommentStyle(eb.Os.Generator.Helpers.CommentStyle)
	 */
	public void setCommentStyle(CommentStyle commentStyle) {
		m_commentStyle = commentStyle;
		
		// The comment style applies to all contents of the section
		for (IDataCollector coll : this){
			// Only collectors already in the section get the new style. Collectors added
			// afterwards keep their own.
			coll.setCommentStyle(commentStyle);
		}
		
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setDeclaration(java.lang.String[])
	 */
	public void setDeclaration(String... decl) {
		// Clear the declarations of all contents
		for (IDataCollector coll : this){
			// A nested section is cleared by calling setDeclaration with no lines, which also
			// appends a FreeFormatText built from no lines to it. Existing children stay in place,
			// and the new lines are appended at the end as one FreeFormatText.
			if (coll instanceof SectionDataContainer)
				coll.setDeclaration();
			else
				coll.getRawDeclaration().clear();
		}
		
		addToDeclaration(decl);
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setDefinition(java.lang.String[])
	 */
	public void setDefinition(String... def) {
		// Clear the definitions of all contents
		for (IDataCollector coll : this){
			// Same clearing scheme as setDeclaration, on the definition side.
			if (coll instanceof SectionDataContainer)
				coll.setDefinition();
			else
				coll.getRawDefinition().clear();
		}
		
		addToDefinition(def);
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
	public void setFooter(PrintLocType location, String... footer) {
		m_footer.clear();
		addToFooter(footer);
		
		m_footerLocation =location;
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setFooterLocation(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType)
	 */
	public void setFooterLocation(PrintLocType footerLocation) {
		m_footerLocation = footerLocation;
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setHeader(java.lang.String[])
	 */
	public void setHeader(String... header) {
		setHeader(PrintLocType.BOTH, header);			
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setHeader(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType, java.lang.String[])
	 */
	public void setHeader(PrintLocType location, String... header) {
		m_header.clear();
		addToHeader(header);			

		m_headerLocation = location;

	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#setHeaderLocation(eb.Os.Generator.Output.DataTypes.IDataCollector.PrintLocType)
	 */
	public void setHeaderLocation(PrintLocType headerLocation) {
		m_headerLocation = headerLocation;
	}

	/* (non-Javadoc)
	 * @see eb.Os.Generator.Output.DataTypes.IDataCollector#isEmpty()
	 */
	public boolean isEmpty() {
		// The "array is empty" should inform us on the content of
		//	the simple ArrayList of collectors
		boolean empty = true;
		
		// This overrides ArrayList.isEmpty. A section that holds only empty collectors therefore
		// reports empty even though size() is above zero, and getOnly uses this to drop such
		// children. With no children the loop leaves empty true, so only the comment, conditions,
		// header and footer decide.
		for (IDataCollector coll : this){
			empty &= coll.isEmpty();
		}
		
		// In addition all other members should be empty
		empty &= (   m_comment.isEmpty() &
					 m_conditions.isEmpty() &
					 m_header.isEmpty() &
					 m_footer.isEmpty()
				);
		
		return empty;
	}

	/** Accessor to the {@link #m_printSectionTitle} field. If this 
	 * 		is true the name of the section will be printed in the
	 * 		beginning of the contents.
	 * 
	 * @return {@link #m_printSectionTitle}
	 */
	public boolean isPrintSectionTitle() {
		return m_printSectionTitle;
	}

	/** Sets the {@link #m_printSectionTitle}. If this 
	 * 		is true the name of the section will be printed in the
	 * 		beginning of the contents.
	 * 
	 * @param printSectionTitle 	the new value of {@link #m_printSectionTitle}
	 */
	public void setPrintSectionTitle(boolean printSectionTitle) {
		m_printSectionTitle = printSectionTitle;
	}
	
}
