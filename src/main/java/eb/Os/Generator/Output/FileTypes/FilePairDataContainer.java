/*
 * Collects generated code for one header/data file pair, holding it as named sections in the
 * inherited map plus a separate "envelope" list of file-level items (comments, headers, footers,
 * preprocessor conditions). Callers pick a current section and add code to it, or add envelope
 * items through the addTo/set/addCondition methods. Containers can be merged with
 * add(FilePairDataContainer), which pools sections, envelope items and file pair configs.
 * getFormattedFile assembles the text for the declaration file, the definition file or both, and
 * the printAll variants write that text to GeneratorWriter targets. getOnly splits off a new
 * container that holds just the declaration or just the definition side.
 */
package eb.Os.Generator.Output.FileTypes;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.generator.api.generator.GeneratorWriter;

import eb.Os.Generator.Helpers;
import eb.Os.Generator.Output.DataTypes.AbstractCodeFragment;
import eb.Os.Generator.Output.DataTypes.FreeFormatText;
import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.OutputFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keys are section names and values their code; sections are emitted in sorted key order, with the
 * envelope content around them.
 */
public class FilePairDataContainer
  extends HashMap<String, SectionDataContainer>
  implements IDataPrinter
{
  private static final long serialVersionUID = -1993787813856401349L;
  /**
   * The default section's key; it is put in the map by the constructor, so the initial current
   * section exists from the start.
   */
  private final String DEFAULT_SECTION = "!!DEFAULT!!";
  private String m_currentSection = DEFAULT_SECTION;
  /**
   * Element 0 is the primary pair: getOutputFiles, the include guard name and getOnly read only
   * that entry, while merged containers append further pairs that only affect the generated
   * #include lines.
   */
  private ArrayList<FilePairConfig> m_filePairConfigs = new ArrayList<>();
  private Helpers.CommentStyle m_commentStyle = Helpers.CommentStyle.C;
  /**
   * File-level items kept apart from the sections; their comments, conditions, headers and footers
   * wrap the section content when formatting.
   */
  private ArrayList<IDataCollector> m_envelope = new ArrayList<>();
  /**
   * This flag and m_cppExtern below only change the declaration (DECL) output of
   * getConditionsStart and getConditionsEnd.
   */
  private boolean m_dblIncludePrevention = true;
  private boolean m_cppExtern = true;
  /**
   * Default locations given to new comment, header and footer items; getOnly narrows all three to
   * a single side.
   */
  private IDataCollector.PrintLocType m_commentLocation = IDataCollector.PrintLocType.BOTH;
  private IDataCollector.PrintLocType m_headerLocation = IDataCollector.PrintLocType.BOTH;
  private IDataCollector.PrintLocType m_footerLocation = IDataCollector.PrintLocType.BOTH;
  
  /**
   * Placement of the generated "#include <header>" line within the definition file's header block;
   * NONE suppresses it.
   */
  public static enum IncludeLoc
  {
    FIRST,  LAST,  NONE;
  }
  
  /**
   * The comment style is set on the default section before it is stored, so it matches
   * m_commentStyle like every other section this class creates.
   */
  public FilePairDataContainer(OutputFiles outputFiles)
  {
    this.m_filePairConfigs.add(new FilePairConfig(outputFiles));
    
    SectionDataContainer defSection = new SectionDataContainer();
    defSection.setCommentStyle(this.m_commentStyle);
    put(DEFAULT_SECTION, defSection);
  }
  
  public SectionDataContainer getCurrentSection()
  {
    return get(this.m_currentSection);
  }
  
  public String getCurrentSectionName()
  {
    return this.m_currentSection;
  }
  
  // A missing section is created and stored, but null is still returned for it.
  @Override
  public SectionDataContainer get(Object key)
  {
    // Because a missing key yields null on the first call but a stored section on the next,
    // methods in this class test for null and then call get again to obtain the new section.
    SectionDataContainer container = super.get(key);
    if (container == null)
    {
      SectionDataContainer sec = new SectionDataContainer((String)key);
      sec.setCommentStyle(this.m_commentStyle);
      put((String)key, sec);
    }
    return container;
  }
  
  /**
   * Creates the section if needed, so add(IDataCollector), addFirst and the addTo methods can rely
   * on get returning non-null for the current section.
   */
  public void setCurrentSection(String section)
  {
    this.m_currentSection = section;
    if (!containsKey(section))
    {
      SectionDataContainer sec = new SectionDataContainer(section);
      sec.setCommentStyle(this.m_commentStyle);
      put(section, sec);
    }
  }
  
  public void setDefaultSection()
  {
    this.m_currentSection = DEFAULT_SECTION;
  }
  
  public OutputFiles getOutputFiles()
  {
    return this.m_filePairConfigs.get(0).m_outputFiles;
  }
  
  /**
   * The collector takes on this container's comment style before it joins the current section.
   */
  public boolean add(IDataCollector code)
  {
    code.setCommentStyle(this.m_commentStyle);
    return get(this.m_currentSection).add(code);
  }
  
  public void add(String section, IDataCollector code)
  {
    // The first get call already stores a fresh section for a missing key; this block then
    // replaces it with another fresh one, and the final get returns whichever is stored.
    if (get(section) == null)
    {
      SectionDataContainer sec = new SectionDataContainer(section);
      sec.setCommentStyle(this.m_commentStyle);
      put(section, sec);
    }
    get(section).add(code);
  }
  
  public void add(SectionDataContainer sectionData)
  {
    sectionData.setCommentStyle(this.m_commentStyle);
    // An unnamed section is merged into the current section; a named one is either stored as is
    // (the get in the test has just put an empty placeholder, which put replaces) or merged into
    // the existing section of that name.
    if (sectionData.getName() == null) {
      get(getCurrentSectionName()).addAll(sectionData);
    } else if (get(sectionData.getName()) == null)
    {
      put(sectionData.getName(), sectionData);
    }
    else
    {
      get(sectionData.getName()).addAll(sectionData);
    }
  }
  
  public void add(FilePairDataContainer container)
  {
    // Sections from the other container are stored as the same objects when the name is new, so
    // later changes to them show in both containers; otherwise their content is appended to ours.
    for (Map.Entry<String, SectionDataContainer> entry : container.entrySet()) {
      if (get(entry.getKey()) == null) {
        put(entry.getKey(), entry.getValue());
      } else {
        get(entry.getKey()).addAll(entry.getValue());
      }
    }
    // Envelope items are appended after ours, so their conditions nest inside ours and their
    // headers and footers follow ours.
    this.m_envelope.addAll(container.m_envelope);
    
    // Pairs count as duplicates when their OutputFiles are equal (see FilePairConfig.equals); the
    // first occurrence keeps its IncludeLoc.
    for (FilePairConfig fpConfig : container.m_filePairConfigs)
    {
      boolean found = false;
      for (FilePairConfig checkFp : this.m_filePairConfigs) {
        if (checkFp.equals(fpConfig))
        {
          found = true;
          break;
        }
      }
      if (!found) {
        this.m_filePairConfigs.add(fpConfig);
      }
    }
    // Reapplies this container's style to everything, including sections and envelope items just
    // taken from the other container.
    setCommentStyle(this.m_commentStyle);
  }
  
  public ArrayList<IDataCollector> getEnvelope()
  {
    return this.m_envelope;
  }
  
  public void addToEnvelope(IDataCollector text)
  {
    text.setCommentStyle(this.m_commentStyle);
    this.m_envelope.add(text);
  }
  
  public void addToEnvelopeFirst(IDataCollector text)
  {
    text.setCommentStyle(this.m_commentStyle);
    this.m_envelope.add(0, text);
  }
  
  public boolean isDblIncludePrevention()
  {
    return this.m_dblIncludePrevention;
  }
  
  public void setDblIncludePrevention(boolean includePrevention)
  {
    this.m_dblIncludePrevention = includePrevention;
  }
  
  /**
   * True as soon as any file pair has FIRST or LAST; false only when every pair is NONE.
   */
  public boolean isAddInclude()
  {
    boolean addInclude = false;
    for (FilePairConfig config : this.m_filePairConfigs) {
      addInclude |= (config.m_addInclude == IncludeLoc.FIRST) || (config.m_addInclude == IncludeLoc.LAST);
    }
    return addInclude;
  }
  
  /**
   * The boolean form maps true to FIRST and false to NONE for every pair, overwriting the
   * placements of merged pairs too.
   */
  public void setAddInclude(boolean addInclude)
  {
    for (FilePairConfig config : this.m_filePairConfigs) {
      if (!addInclude) {
        config.m_addInclude = IncludeLoc.NONE;
      } else {
        config.m_addInclude = IncludeLoc.FIRST;
      }
    }
  }
  
  public void setAddInclude(IncludeLoc addInclude)
  {
    for (FilePairConfig config : this.m_filePairConfigs) {
      config.m_addInclude = addInclude;
    }
  }
  
  public boolean isCppExtern()
  {
    return this.m_cppExtern;
  }
  
  public void setCppExtern(boolean cppExtern)
  {
    this.m_cppExtern = cppExtern;
  }
  
  @Override
  public boolean printAll(GeneratorWriter file)
  {
    // Passing the same writer twice selects the single-file BOTH layout in printAll(hfile, cfile).
    return printAll(file, file);
  }
  
  @Override
  public boolean printHeader(GeneratorWriter hfile)
  {
    return printAll(hfile, null);
  }
  
  @Override
  public boolean printData(GeneratorWriter cfile)
  {
    return printAll(null, cfile);
  }
  
  @Override
  public boolean printAll(GeneratorWriter hfile, GeneratorWriter cfile)
  {
    boolean printedAll = false;
    // Returns false when both writers are null or no line was produced for either of them.
    if ((hfile != null) || (cfile != null))
    {
      // One writer for both sides gets the combined BOTH layout instead of the declaration text
      // followed by the definition text.
      if (hfile == cfile)
      {
        for (String line : getFormattedFile(IDataCollector.PrintLocType.BOTH, true, true, true, true))
        {
          hfile.println(line);
          printedAll = true;
        }
      }
      else
      {
        if (hfile != null) {
          for (String line : getFormattedFile(IDataCollector.PrintLocType.DECL, true, true, true, true))
          {
            hfile.println(line);
            printedAll = true;
          }
        }
        if (cfile != null) {
          for (String line : getFormattedFile(IDataCollector.PrintLocType.DEF, true, true, true, true))
          {
            cfile.println(line);
            printedAll = true;
          }
        }
      }
    }
    return printedAll;
  }
  
  @Override
  public boolean isEmpty()
  {
    // Overrides HashMap.isEmpty: the container counts as empty even when it holds sections, as
    // long as every section and every envelope item reports empty.
    boolean empty = true;
    for (IDataCollector coll : values()) {
      empty &= coll.isEmpty();
    }
    for (IDataCollector coll : getEnvelope()) {
      empty &= coll.isEmpty();
    }
    return empty;
  }
  
  public void addCondition(AbstractCodeFragment.Condition condition)
  {
    FreeFormatText cond = new FreeFormatText();
    cond.addCondition(condition);
    addToEnvelope(cond);
  }
  
  public void addCondition(String condition, String end)
  {
    FreeFormatText cond = new FreeFormatText();
    cond.addCondition(new AbstractCodeFragment.Condition(condition, end));
    addToEnvelope(cond);
  }
  
  /**
   * Putting the condition at the front of the envelope makes it the outermost one: starts are
   * emitted in envelope order and ends in reverse, so with conditions A then B the output is
   * A-start, B-start, ..., B-end, A-end.
   */
  public void addConditionFirst(AbstractCodeFragment.Condition condition)
  {
    FreeFormatText cond = new FreeFormatText();
    cond.addCondition(condition);
    addToEnvelopeFirst(cond);
  }
  
  public void addFirst(IDataCollector data)
  {
    get(this.m_currentSection).addFirst(data);
  }
  
  /**
   * Unlike setComment, this keeps all existing envelope items untouched and simply appends another
   * comment item at m_commentLocation.
   */
  public void addToComment(String... comment)
  {
    FreeFormatText commentObj = new FreeFormatText();
    commentObj.setComment(this.m_commentLocation, comment);
    addToEnvelope(commentObj);
  }
  
  public void addToDeclaration(String... decl)
  {
    get(this.m_currentSection).addToDeclaration(decl);
  }
  
  public void addToDefinition(String... def)
  {
    get(this.m_currentSection).addToDefinition(def);
  }
  
  public void addToFooter(String... footer)
  {
    FreeFormatText footerObj = new FreeFormatText();
    footerObj.setFooter(this.m_footerLocation, footer);
    addToEnvelope(footerObj);
  }
  
  public void addToHeader(String... header)
  {
    FreeFormatText headerObj = new FreeFormatText();
    headerObj.setHeader(this.m_headerLocation, header);
    addToEnvelope(headerObj);
  }
  
  public IDataCollector.PrintLocType getCommentLocation()
  {
    return this.m_commentLocation;
  }
  
  public Helpers.CommentStyle getCommentStyle()
  {
    return this.m_commentStyle;
  }
  
  /**
   * Rebuilt from the envelope on each call, in envelope order; getConditionsEnd calls it once per
   * index.
   */
  public ArrayList<AbstractCodeFragment.Condition> getConditions()
  {
    ArrayList<AbstractCodeFragment.Condition> conds = new ArrayList<>();
    for (IDataCollector coll : getEnvelope()) {
      conds.addAll(coll.getConditions());
    }
    return conds;
  }
  
  /**
   * Produces the closing lines in reverse of getConditionsStart so nesting is balanced.
   */
  public ArrayList<String> getConditionsEnd(IDataCollector.PrintLocType location)
  {
    ArrayList<String> finalConditions = new ArrayList<>();
    if (location == IDataCollector.PrintLocType.BOTH) {
      // BOTH closes every condition regardless of its location and adds no extern "C" or include
      // guard ends.
      for (int i = getConditions().size() - 1; i >= 0; i--) {
        finalConditions.add(getConditions().get(i).getConditionEnd());
      }
    } else {
      for (int i = getConditions().size() - 1; i >= 0; i--) {
        if ((getConditions().get(i).getLocation() == location) || (getConditions().get(i).getLocation() == IDataCollector.PrintLocType.BOTH)) {
          finalConditions.add(getConditions().get(i).getConditionEnd());
        }
      }
      // For the declaration file, extern "C" is closed before the include guard, mirroring the
      // start order guard, #define, extern "C".
      if (location == IDataCollector.PrintLocType.DECL)
      {
        if (this.m_cppExtern) {
          finalConditions.add(AbstractCodeFragment.Condition.EXTERN_C().getConditionEnd());
        }
        String dblIncludeString = getDblIncludeName();
        if ((dblIncludeString != null) && (this.m_dblIncludePrevention)) {
          AbstractCodeFragment.Condition inclPrevention = AbstractCodeFragment.Condition.IFNDEF(dblIncludeString);
          finalConditions.add(inclPrevention.getConditionEnd());
        }
      }
    }
    return finalConditions;
  }
  
  /**
   * Emits a make-style guard: "ifndef ID" and "ID := 1" as header items and "endif" as a footer
   * item, all at the current header and footer locations.
   */
  public void addMakefileIncludeGuard(String id)
  {
    addToHeader("ifndef " + id);
    addToHeader(id + " := 1");
    addToFooter("endif");
  }
  
  /**
   * For DECL the order is include guard, its #define, extern "C", then the conditions for DECL or
   * BOTH; DEF gets only its matching conditions, and BOTH gets every condition without guard or
   * extern "C".
   */
  public ArrayList<String> getConditionsStart(IDataCollector.PrintLocType location)
  {
    ArrayList<String> finalConditions = new ArrayList<>();
    if (location == IDataCollector.PrintLocType.BOTH) {
      for (AbstractCodeFragment.Condition cond : getConditions()) {
        finalConditions.add(cond.getConditionStart());
      }
    } else {
      if (location == IDataCollector.PrintLocType.DECL)
      {
        String dblIncludeString = getDblIncludeName();
        if ((dblIncludeString != null) && (this.m_dblIncludePrevention))
        {
          AbstractCodeFragment.Condition inclPrevention = AbstractCodeFragment.Condition.IFNDEF(dblIncludeString);
          finalConditions.add(inclPrevention.getConditionStart());
          finalConditions.add("#define " + dblIncludeString);
        }
        if (this.m_cppExtern) {
          finalConditions.add(AbstractCodeFragment.Condition.EXTERN_C().getConditionStart());
        }
      }
      for (AbstractCodeFragment.Condition cond : getConditions()) {
        if ((cond.getLocation() == location) || (cond.getLocation() == IDataCollector.PrintLocType.BOTH)) {
          finalConditions.add(cond.getConditionStart());
        }
      }
    }
    return finalConditions;
  }
  
  /**
   * Derives the guard macro from the primary pair's header file name only, and returns null when
   * that pair has no header name, which suppresses the guard.
   */
  private String getDblIncludeName()
  {
    String fName = this.m_filePairConfigs.get(0).m_outputFiles.getHeaderFileName();
    String dblIncludeString = null;
    if (fName != null)
    {
      // Drops any directory part, then uppercases and turns '.' and '-' into '_':
      // "out/Os-config.h" gives "Os-config.h", then "OS-CONFIG_H", then "OS_CONFIG_H".
      fName = new File(fName).getName();
      dblIncludeString = fName.toUpperCase().replace('.', '_');
      dblIncludeString = dblIncludeString.replace('-', '_');
    }
    return dblIncludeString;
  }
  
  /**
   * BOTH takes every envelope footer; a single side takes footers whose location is that side or
   * BOTH, keeping envelope order.
   */
  public ArrayList<String> getFooter(IDataCollector.PrintLocType location)
  {
    ArrayList<String> finalFooter = new ArrayList<>();
    if (location == IDataCollector.PrintLocType.BOTH) {
      for (IDataCollector envElement : this.m_envelope) {
        finalFooter.addAll(envElement.getFooter());
      }
    } else {
      for (IDataCollector envElement : this.m_envelope) {
        if ((envElement.getFooterLocation() == location) || (envElement.getFooterLocation() == IDataCollector.PrintLocType.BOTH)) {
          finalFooter.addAll(envElement.getFooter());
        }
      }
    }
    return finalFooter;
  }
  
  public ArrayList<String> getFooter()
  {
    return getFooter(this.m_footerLocation);
  }
  
  public IDataCollector.PrintLocType getFooterLocation()
  {
    return this.m_footerLocation;
  }
  
  public ArrayList<String> getFormattedComment(IDataCollector.PrintLocType location)
  {
    return Helpers.toComment(getRawComment(location), this.m_commentStyle, Helpers.CommentType.NORMAL);
  }
  
  public ArrayList<String> getFormattedComment()
  {
    return getFormattedComment(this.m_commentLocation);
  }
  
  public ArrayList<String> getFormattedDeclaration()
  {
    return getFormattedFile(IDataCollector.PrintLocType.DECL, true, true, true, true);
  }
  
  public ArrayList<String> getFormattedDefinition()
  {
    return getFormattedFile(IDataCollector.PrintLocType.DEF, true, true, true, true);
  }
  
  /**
   * Builds the output in a fixed order: comment, condition starts, headers, envelope declarations
   * and definitions, sections, footers, condition ends. Each non-empty block before the sections
   * and the footer block is followed by one blank line; section output and the condition ends are
   * added without it.
   */
  @Override
  public ArrayList<String> getFormattedFile(IDataCollector.PrintLocType type, boolean commentFlag, boolean conditionFlag, boolean headerFlag, boolean footerFlag)
  {
    ArrayList<String> finalFile = new ArrayList<>();
    if (commentFlag)
    {
      ArrayList<String> comments = getFormattedComment(type);
      if (comments.size() > 0) {
        finalFile.addAll(comments);
        finalFile.add("");
      }
    }
    if (conditionFlag)
    {
      ArrayList<String> conds = getConditionsStart(type);
      if (conds.size() > 0)
      {
        finalFile.addAll(conds);
        finalFile.add("");
      }
    }
    if (headerFlag)
    {
      ArrayList<String> headerLines = getHeader(type);
      if (headerLines.size() > 0) {
        finalFile.addAll(headerLines);
        finalFile.add("");
      }
    }
    // The envelope items are formatted with all flags false, so their comments, conditions,
    // headers and footers are not repeated here; those come from the file-level blocks above and
    // below.
    if ((type == IDataCollector.PrintLocType.BOTH) || (type == IDataCollector.PrintLocType.DECL)) {
      for (IDataCollector coll : getEnvelope())
      {
        ArrayList<String> decl = coll.getFormattedDeclaration(false, false, false, false);
        if (decl.size() > 0) {
          finalFile.addAll(decl);
          finalFile.add("");
        }
      }
    }
    if ((type == IDataCollector.PrintLocType.BOTH) || (type == IDataCollector.PrintLocType.DEF)) {
      for (IDataCollector coll : getEnvelope())
      {
        ArrayList<String> def = coll.getFormattedDefinition(false, false, false, false);
        if (def.size() > 0) {
          finalFile.addAll(def);
          finalFile.add("");
        }
      }
    }
    // Sorting by name gives a stable section order; "!!DEFAULT!!" starts with '!', so it sorts
    // before any section whose name begins with a letter or digit.
    ArrayList<String> sectionNames = new ArrayList<>(keySet());
    Collections.sort(sectionNames);
    for (String secName : sectionNames)
    {
      SectionDataContainer section = get(secName);
      if ((type == IDataCollector.PrintLocType.BOTH) || (type == IDataCollector.PrintLocType.DECL))
      {
        // For BOTH, each section's declaration is emitted directly before its own definition,
        // rather than all declarations first.
        ArrayList<String> secDecl = section.getFormattedDeclaration();
        if (secDecl.size() > 0) {
          finalFile.addAll(section.getFormattedDeclaration());
        }
      }
      if ((type == IDataCollector.PrintLocType.BOTH) || (type == IDataCollector.PrintLocType.DEF)) {
        finalFile.addAll(section.getFormattedDefinition());
      }
    }
    if (footerFlag)
    {
      ArrayList<String> footerLines = getFooter(type);
      if (footerLines.size() > 0) {
        finalFile.addAll(footerLines);
        finalFile.add("");
      }
    }
    if (conditionFlag) {
      finalFile.addAll(getConditionsEnd(type));
    }
    return finalFile;
  }
  
  public FilePairDataContainer getCollectorDeclaration(boolean commentFlag, boolean conditionFlag, boolean headerFlag, boolean footerFlag)
  {
    return getOnly(IDataCollector.PrintLocType.DECL, commentFlag, conditionFlag, headerFlag, footerFlag);
  }
  
  /**
   * The comment, header and footer flags are true only when the matching location field is DECL or
   * BOTH; conditions are always requested.
   */
  public FilePairDataContainer getCollectorDeclaration()
  {
    boolean commentFlag = (this.m_commentLocation == IDataCollector.PrintLocType.DECL) || (this.m_commentLocation == IDataCollector.PrintLocType.BOTH);
    boolean headerFlag = (this.m_headerLocation == IDataCollector.PrintLocType.DECL) || (this.m_headerLocation == IDataCollector.PrintLocType.BOTH);
    boolean footerFlag = (this.m_footerLocation == IDataCollector.PrintLocType.DECL) || (this.m_footerLocation == IDataCollector.PrintLocType.BOTH);
    return getCollectorDeclaration(commentFlag, true, headerFlag, footerFlag);
  }
  
  public FilePairDataContainer getCollectorDefinition(boolean commentFlag, boolean conditionFlag, boolean headerFlag, boolean footerFlag)
  {
    return getOnly(IDataCollector.PrintLocType.DEF, commentFlag, conditionFlag, headerFlag, footerFlag);
  }
  
  public FilePairDataContainer getCollectorDefinition()
  {
    boolean commentFlag = (this.m_commentLocation == IDataCollector.PrintLocType.DEF) || (this.m_commentLocation == IDataCollector.PrintLocType.BOTH);
    boolean headerFlag = (this.m_headerLocation == IDataCollector.PrintLocType.DEF) || (this.m_headerLocation == IDataCollector.PrintLocType.BOTH);
    boolean footerFlag = (this.m_footerLocation == IDataCollector.PrintLocType.DEF) || (this.m_footerLocation == IDataCollector.PrintLocType.BOTH);
    return getCollectorDefinition(commentFlag, true, headerFlag, footerFlag);
  }
  
  /**
   * Builds a new container for the primary pair's OutputFiles with the same include placement,
   * extra pairs, guard and extern "C" flags and comment style, but with comment, header and footer
   * locations set to the requested side. Any type other than DECL, including BOTH, takes the
   * definition side of each envelope item.
   */
  public FilePairDataContainer getOnly(IDataCollector.PrintLocType type, boolean commentFlag, boolean conditionFlag, boolean headerFlag, boolean footerFlag)
  {
    OutputFiles outputFile = this.m_filePairConfigs.get(0).m_outputFiles;
    FilePairDataContainer singleFile = new FilePairDataContainer(outputFile);
    // The new container's own primary config is a fresh object, so only its IncludeLoc is copied
    // over from ours.
    singleFile.m_filePairConfigs.get(0).m_addInclude = this.m_filePairConfigs.get(0).m_addInclude;
    // The remaining pairs are the same FilePairConfig objects as ours, so setAddInclude on either
    // container changes their placement in both.
    singleFile.m_filePairConfigs.addAll(this.m_filePairConfigs.subList(1, this.m_filePairConfigs.size()));
    singleFile.m_dblIncludePrevention = this.m_dblIncludePrevention;
    singleFile.m_cppExtern = this.m_cppExtern;
    singleFile.setCommentLocation(type);
    singleFile.setCommentStyle(getCommentStyle());
    singleFile.setHeaderLocation(type);
    singleFile.setFooterLocation(type);
    for (IDataCollector coll : getEnvelope()) {
      if (type == IDataCollector.PrintLocType.DECL) {
        singleFile.addToEnvelope(coll.getCollectorDeclaration());
      } else {
        singleFile.addToEnvelope(coll.getCollectorDefinition());
      }
    }
    // Each section is reduced to the same side and merged by name through
    // add(SectionDataContainer).
    for (SectionDataContainer section : values()) {
      singleFile.add(section.getOnly(type, true, true, true, true));
    }
    return singleFile;
  }
  
  /**
   * BOTH returns every envelope header with no #include lines; a single side returns the headers
   * for that side or BOTH, and for DEF wraps them in the generated #include lines placed by
   * IncludeLoc.
   */
  public ArrayList<String> getHeader(IDataCollector.PrintLocType location)
  {
    ArrayList<String> finalHeader = new ArrayList<>();
    if (location == IDataCollector.PrintLocType.BOTH)
    {
      for (IDataCollector envElement : this.m_envelope) {
        finalHeader.addAll(envElement.getHeader());
      }
    }
    else
    {
      ArrayList<String> locFirst = new ArrayList<>();
      ArrayList<String> locLast = new ArrayList<>();
      // The generated #include lines appear only in the definition file's header block.
      if (location == IDataCollector.PrintLocType.DEF) {
        for (FilePairConfig fpConfig : this.m_filePairConfigs) {
          // A pair gets an #include only if its placement is not NONE, it has a header name, its
          // data file name matches the primary pair's ignoring case (the primary pair's data file
          // name is dereferenced here, so it must be set), and its header and data names differ.
          // Example: data "Os.c" with header "Os.h" and FIRST yields "#include <Os.h>" ahead of
          // the envelope headers.
          if ((fpConfig.m_addInclude != IncludeLoc.NONE) && (fpConfig.m_outputFiles.getHeaderFileName() != null) && (this.m_filePairConfigs.get(0).m_outputFiles.getDataFileName().equalsIgnoreCase(fpConfig.m_outputFiles.getDataFileName())) && (!fpConfig.m_outputFiles.getHeaderFileName().equalsIgnoreCase(fpConfig.m_outputFiles.getDataFileName())))
          {
            StringBuffer b = new StringBuffer("#include <");
            b.append(new File(fpConfig.m_outputFiles.getHeaderFileName()).getName());
            b.append('>');
            if (fpConfig.m_addInclude == IncludeLoc.FIRST) {
              locFirst.add(b.toString());
            } else if (fpConfig.m_addInclude == IncludeLoc.LAST) {
              locLast.add(b.toString());
            } else {
              throw new CtxtException("FilePairDataContainer: unknown IncludeLoc type.");
            }
          }
        }
      }
      if (locFirst.size() > 0) {
        finalHeader.addAll(locFirst);
      }
      for (IDataCollector envElement : this.m_envelope) {
        if ((envElement.getHeaderLocation() == location) || (envElement.getHeaderLocation() == IDataCollector.PrintLocType.BOTH)) {
          finalHeader.addAll(envElement.getHeader());
        }
      }
      if (locLast.size() > 0) {
        finalHeader.addAll(locLast);
      }
    }
    return finalHeader;
  }
  
  public ArrayList<String> getHeader()
  {
    return getHeader(this.m_headerLocation);
  }
  
  public IDataCollector.PrintLocType getHeaderLocation()
  {
    return this.m_headerLocation;
  }
  
  /**
   * BOTH collects the raw comment of every envelope item; a single side collects only items whose
   * comment location is that side or BOTH.
   */
  public ArrayList<String> getRawComment(IDataCollector.PrintLocType location)
  {
    ArrayList<String> finalComment = new ArrayList<>();
    for (IDataCollector envElement : this.m_envelope) {
      if (location == IDataCollector.PrintLocType.BOTH) {
        finalComment.addAll(envElement.getRawComment());
      } else if ((envElement.getCommentLocation() == location) || (envElement.getCommentLocation() == IDataCollector.PrintLocType.BOTH)) {
        finalComment.addAll(envElement.getRawComment());
      }
    }
    return finalComment;
  }
  
  public ArrayList<String> getRawComment()
  {
    return getRawComment(this.m_commentLocation);
  }
  
  public void setComment(String... comment)
  {
    setComment(this.m_commentLocation, comment);
  }
  
  public void setCommentLocation(IDataCollector.PrintLocType commentLocation)
  {
    this.m_commentLocation = commentLocation;
  }
  
  /**
   * Calls the no-argument setComment on each existing envelope item before appending a new comment
   * item at the given location, where addToComment only appends.
   */
  public void setComment(IDataCollector.PrintLocType location, String... comment)
  {
    for (IDataCollector coll : getEnvelope()) {
      coll.setComment();
    }
    FreeFormatText commentObj = new FreeFormatText();
    commentObj.setCommentStyle(this.m_commentStyle);
    commentObj.setComment(location, comment);
    addToEnvelope(commentObj);
  }
  
  /**
   * Pushes the style to every current section and envelope item; items added later get it from
   * add, addToEnvelope or the section-creating methods.
   */
  public void setCommentStyle(Helpers.CommentStyle commentStyle)
  {
    this.m_commentStyle = commentStyle;
    for (SectionDataContainer sec : values()) {
      sec.setCommentStyle(commentStyle);
    }
    for (IDataCollector coll : this.m_envelope) {
      coll.setCommentStyle(commentStyle);
    }
  }
  
  public void setFooter(String... footer)
  {
    setFooter(this.m_footerLocation, footer);
  }
  
  /**
   * Follows the same pattern as setComment: the no-argument setFooter on each envelope item, then
   * a new footer item at the given location.
   */
  public void setFooter(IDataCollector.PrintLocType location, String... footer)
  {
    for (IDataCollector coll : getEnvelope()) {
      coll.setFooter();
    }
    FreeFormatText footerObj = new FreeFormatText();
    footerObj.setFooter(location, footer);
    addToEnvelope(footerObj);
  }
  
  public void setFooterLocation(IDataCollector.PrintLocType footerLocation)
  {
    this.m_footerLocation = footerLocation;
  }
  
  public void setHeader(String... header)
  {
    setHeader(this.m_headerLocation, header);
  }
  
  public void setHeader(IDataCollector.PrintLocType location, String... header)
  {
    for (IDataCollector coll : getEnvelope()) {
      coll.setHeader();
    }
    FreeFormatText headerObj = new FreeFormatText();
    headerObj.setHeader(location, header);
    addToEnvelope(headerObj);
  }
  
  public void setHeaderLocation(IDataCollector.PrintLocType headerLocation)
  {
    this.m_headerLocation = headerLocation;
  }
  
  /**
   * Non-static inner class pairing one OutputFiles with the placement of its #include line; new
   * configs default to FIRST.
   */
  private class FilePairConfig
  {
    private OutputFiles m_outputFiles = null;
    private FilePairDataContainer.IncludeLoc m_addInclude = FilePairDataContainer.IncludeLoc.FIRST;
    
    private FilePairConfig(OutputFiles outputFiles)
    {
      this.m_outputFiles = outputFiles;
    }
    
    @Override
    public int hashCode()
    {
      int prime = 31;
      int result = 1;
      // This step always gives 31, so the hash is 961 plus the OutputFiles hash (961 when it is
      // null), consistent with equals, which compares only m_outputFiles.
      result = prime * result;
      result = prime * result + (this.m_outputFiles == null ? 0 : this.m_outputFiles.hashCode());
      return result;
    }
    
    /**
     * Two configs are equal when their OutputFiles are both null or equal; m_addInclude is
     * ignored, which is what lets add(FilePairDataContainer) skip a pair for the same files with a
     * different placement.
     */
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      FilePairConfig other = (FilePairConfig)obj;
      if (this.m_outputFiles == null)
      {
        if (other.m_outputFiles != null) {
          return false;
        }
      }
      else if (!this.m_outputFiles.equals(other.m_outputFiles)) {
        return false;
      }
      return true;
    }
  }
}
