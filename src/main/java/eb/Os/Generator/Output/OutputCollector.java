package eb.Os.Generator.Output;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.generator.api.generator.GeneratorWriter;

import eb.Os.Generator.Output.DataTypes.IDataCollector;
import eb.Os.Generator.Output.FileTypes.FilePairDataContainer;
import eb.Os.Generator.Output.FileTypes.SectionDataContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Maps the elements to output file pairs and collects their data.
 * File pairs sharing an output file are concatenated when printed.
 */
public class OutputCollector 
{
  /**
   * Sentinel keys for the default pair. Each collector owns its own DEFAULT_OUTPUT instance, and
   * only its names change later, never these keys.
   */
  private static final String DEFAULT_KEY_HEADER = "__DEFAULT_HEADER";
  private static final String DEFAULT_KEY_DATA = "__DEFAULT_DATA";
  
	/* The default file names for this Collector */
	private final OutputFiles DEFAULT_OUTPUT = new OutputFiles( DEFAULT_KEY_HEADER, DEFAULT_KEY_DATA );
	/**
	 * Null until set; printAll fills them in from the configuration path, so an explicit name set
	 * earlier wins.
	 */
	private String defaultHeaderFilename = null;
	private String defaultDataFilename = null;
	
	/* Current names of the output files */
	private OutputFiles currentOutputFiles = DEFAULT_OUTPUT;
	
	/* Active Section in this class. Reference is not necessarily valid
	 * unless the fileNames indicate which buffer
	 */
	private String currentSection = null;
	
	/** The individual file names for the output */	
	private HashMap<OutputFiles, FilePairDataContainer> filePairs = new HashMap<OutputFiles, FilePairDataContainer>();

	public OutputCollector(){
		// Add in the default file pair data
		FilePairDataContainer defFPDC = new FilePairDataContainer(DEFAULT_OUTPUT);
		// The collector's section name starts as the default pair's, so pairs created later begin
		// on the same section.
		currentSection = defFPDC.getCurrentSectionName();
		filePairs.put(DEFAULT_OUTPUT, defFPDC);	
	}

	/**
   * Create an output collector and add the envelope data
   * to the envelope of the default file pair data.
   * 
   * @param envelope The envelope data
   */
	public OutputCollector(IDataCollector envelope){
	  // The default pair must exist before the envelope is added to it.
	  this();
	  
	  // Setup in the default file pair
	  filePairs.get(DEFAULT_OUTPUT).addToEnvelope(envelope);
	}

	public String getDefaultHeaderFilename(){
		return defaultHeaderFilename;
	}
	public void setDefaultHeaderFilename(String defaultFilename){
		// Update our default file
		this.defaultHeaderFilename = defaultFilename;
		
		// Update the map index
		DEFAULT_OUTPUT.setHeaderFileName(defaultFilename);
	}
	public String getDefaultDataFilename(){
		return defaultDataFilename;
	}
	public void setDefaultDataFilename(String defaultFilename){
		// Update our default file
		this.defaultDataFilename = defaultFilename;
		
		// Update the map index
		DEFAULT_OUTPUT.setDataFileName(defaultFilename);
	}
	
	/**
	 * Get the file names for the current output buffer
	 * @return OutputFiles the FileNameKey for the Current OutputBuffer
	 */
	public OutputFiles getCurrentOutputFiles(){
		return currentOutputFiles;
	}
	
	/**
	 * Set the output collector to the default output file data
	 *
	 */
	public void setDefaultFilePairData(){
		currentOutputFiles = DEFAULT_OUTPUT;
	}
	
	/**
	 * Get the file pair data of the current output files
	 * @return FilePairDataContainer
	 */
	public FilePairDataContainer getCurrentFilePairData(){
		return getFilePairData(getCurrentOutputFiles());
	}
	
	/**
	 * Set the current file pair file names to collect on
	 * @param fileNames
	 */
	public void setCurrentFilePairData( OutputFiles fileNames ){
		// No container is created here; getFilePairData creates it on first use.
		currentOutputFiles = fileNames;
	}

	/**
	 * Get the file pair data associated with the given file names
	 * Create a matching file pair data if it doesn't exist.
	 * @param fileNames
	 * @return FilePairDataContainer
	 */
	public FilePairDataContainer getFilePairData(OutputFiles fileNames){
		// The lookup uses OutputFiles equals/hashCode, so a different but equal OutputFiles
		// instance reaches the same container.
		FilePairDataContainer container = filePairs.get(fileNames);
		if( container == null ){
			container = new FilePairDataContainer(fileNames);
			// A new pair inherits the collector's current section, so data keeps going to the same
			// section name across pairs.
			container.setCurrentSection(this.currentSection);
			filePairs.put(fileNames, container);
		}
		
		return container;
	}
	
	/**
	 * Get the active output buffer of the file pair data within the 
	 * current file pair in use
	 * @return SectionDataContainer
	 */
	public SectionDataContainer getCurrentSection(){
		return getCurrentSection(currentOutputFiles);
	}

	/**
	 * Get the active output buffer of the file pair data
	 * for the given file names data
	 * @param fileNames
	 * @return SectionDataContainer
	 */
	public SectionDataContainer getCurrentSection( OutputFiles fileNames ){
		return getFilePairData(fileNames).getCurrentSection();
	}
	
	public String getCurrentSectionName(){
	  return currentSection;
	}

  /**
   * This routine will force a buffer switch with all associated buffers. Use it with care.
   * 
   * @param sectionName
   */
	public void setCurrentSection( String sectionName ){
    // This updates existing containers; pairs created afterwards pick up the name through
    // getFilePairData.
    currentSection = sectionName;
	  
	  // search all containers and set active the sectionName
	  Iterator<Map.Entry<OutputFiles, FilePairDataContainer>> i = filePairs.entrySet().iterator();
	  for( ; i.hasNext(); ){
	    Map.Entry<OutputFiles, FilePairDataContainer> entry = i.next();
	    entry.getValue().setCurrentSection(sectionName);
	  }
	}
	
	/**
	 * This method will cause the software to resume collection on the default section of all
	 * OutputFiles configured for this collector
	 *
	 */
	public void setDefaultSection(){
	  
    // search all containers and set active the default section
    Iterator<Map.Entry<OutputFiles, FilePairDataContainer>> i = filePairs.entrySet().iterator();
    for( ; i.hasNext(); ){
      Map.Entry<OutputFiles, FilePairDataContainer> entry = i.next();
      entry.getValue().setDefaultSection();
    }
	  
	  // Track the default section name
	  this.currentSection = getFilePairData(DEFAULT_OUTPUT).getCurrentSectionName();
	}

	/**
	 * Returns the specifed section data of the file pair data associated
	 * with the given file names
	 * @param fileNames OutputFiles file names of interest
	 * @param section Section within the file pair buffer
	 * @return SectionDataContainer the specified section buffer
	 */
	public SectionDataContainer getSection( OutputFiles fileNames, String section ){
		return getFilePairData(fileNames).get(section);
	}

	/**
	 * Adds the given OutputCollector to this OutputCollection by 
	 * either adding or collecting the FilePairDataContainer object
	 * types in the shared match of the FileNamesKey object.
	 * 
	 * @param coll The OutputCollection to add to this collection.
	 */
	public void add( OutputCollector coll ){

	  // Loop through the incoming file pairs and add each one
		for( Iterator<Map.Entry<OutputFiles, FilePairDataContainer>> i 
               = coll.filePairs.entrySet().iterator(); i.hasNext(); ){
			Map.Entry<OutputFiles, FilePairDataContainer> entry = i.next();

			// If we don't find it ... then this is a by ref add
			if( filePairs.get(entry.getKey() ) == null ){
				// The incoming container is stored by reference, so both collectors then share and
				// modify the same object.
				filePairs.put(entry.getKey(), entry.getValue() );
			}
			else {
				// Use the resulting collector and add to it
				filePairs.get(entry.getKey()).add(entry.getValue());
			}
		}
	}
	
	/**
	 * Add the given code to the Collector. Add the given code to the
	 * code buffer designated by the file names pattern for the given
	 * file pair.
	 * 
	 * @param fileNames The file pair identification of interest
	 * @param code The code added to the given file pair.
	 */
	public void add( OutputFiles fileNames, IDataCollector code ){
		// Get the code collector for the given file names
		FilePairDataContainer container = getFilePairData(fileNames);
		
		// Add the code to the file pair data
		container.add(this.currentSection, code);
	}

	/**
	 * Add the given code to the Collector. Data is added to the
	 * current output files.
	 * @param code
	 */
	public void add( IDataCollector code ){
		add( getCurrentOutputFiles(), code);
	}
	
	/**
	 * Add the given file pair data to the buffers of the indicated OutputFiles
	 * file pair buffer
	 * 
	 * @param fileNames The OutputFiles file pair buffers to add this data
	 * @param container The container of data to be added
	 */
	public void add( OutputFiles fileNames, FilePairDataContainer container ){
		if( filePairs.containsKey(fileNames) ){
			getFilePairData(fileNames).add(container);
		}
		else {
			// Stored by reference under fileNames, which can differ from the container's own
			// OutputFiles.
			filePairs.put(fileNames, container);
		}
	}
	
	/**
	 * Add the given file pair data to the buffers of the matching OutputFiles
	 * file pair buffer information
	 * 
	 * @param container The container of data to be added and the data
	 * 		contains its own OutputFiles to which it should be added.
	 */	
	public void add( FilePairDataContainer container ){
		add( container.getOutputFiles(), container );
	}
	
	/**
	 * Add the given section data to the buffer of the indicated OutputFiles
	 * file pair buffer.
	 * 
	 * @param fileNames
	 * @param sectionData
	 */
	public void add( OutputFiles fileNames, SectionDataContainer sectionData ){
		getFilePairData(fileNames).add(sectionData);
	}
	/**
	 * Add the given section data to the buffer of the current OutputFiles
	 * file pair buffer
	 * 
	 * @param sectionData
	 */
	public void add( SectionDataContainer sectionData ){
		add( getCurrentOutputFiles(), sectionData );
	}
	
	/**
	 * Add the text to the envelope of the indicated OutputFiles Collector file pair
	 * @param fileNames The OutputFiles file pair of interest
	 * @param text The text data to add
	 */
	public void addToEnvelope( OutputFiles fileNames, IDataCollector text ){
		getFilePairData(fileNames).addToEnvelope(text);
	}

	/**
	 * Add the text to the envelope of the current Output Collector file pair
	 * @param text The text data to add
	 */
	public void addToEnvelope( IDataCollector text ){
		addToEnvelope(getCurrentOutputFiles(), text);
	}
	
	/**
	 * Get the Header envelope of the current Output Collector file pair
	 * @return ArrayList of text data
	 */
	public ArrayList<IDataCollector> getEnvelope(){
		return getEnvelope(getCurrentOutputFiles());
	}
	
	/**
	 * Get the Header envelope of the indicated OutputFiles Collector file pair
	 * @param fileNames The OutputFiles file pair of interest
	 * @return ArrayList of text data
	 */
	public ArrayList<IDataCollector> getEnvelope( OutputFiles fileNames ){
		return getFilePairData(fileNames).getEnvelope();
	}

	/**
	 * Add the text first to the envelope of the indicated OutputFiles Collector file pair
	 * @param fileNames The OutputFiles file pair of interest
	 * @param text The text data to add
	 */
	public void addToEnvelopeFirst( OutputFiles fileNames, IDataCollector text ){
		getFilePairData(fileNames).addToEnvelopeFirst(text);
	}

	/**
	 * Add the text first to the current Output Collector file pair envelope
	 * @param text The text to add
	 */
	public void addToEnvelopeFirst( IDataCollector text ){
		addToEnvelopeFirst(getCurrentOutputFiles(), text);
	}

	/**
	 * This method will produce a set of outputs and do the necessary
	 * concatenation as required.
	 * 
	 * @param context
	 * @throws CtxtException
	 */
	public void printAll( CodeGeneratorContext context ) 
		throws CtxtException {
		
		// Get path of the current configuration container file, this will be the
		// context file name
		String fNameBase = context.getDCtxtVariable().getPath();
		// Keep only the part after the last '/', e.g. "/Os/OsConfig" gives "OsConfig.h" and
		// "OsConfig.c". With no '/', lastIndexOf is -1 and the whole path is kept.
		fNameBase = fNameBase.substring(fNameBase.lastIndexOf("/") + 1, fNameBase.length());
		if( this.getDefaultHeaderFilename() == null ){
			this.setDefaultHeaderFilename(fNameBase + ".h");	
		}
		if( this.getDefaultDataFilename() == null ){
			this.setDefaultDataFilename(fNameBase + ".c");	
		}
		
		// Which writers belong to which file keys
		HashMap<String, FileData> fileWriterMap = new HashMap<String, FileData>();

		// Which files should not be written
		HashSet<String> suppressedFiles = new HashSet<String>();

		// Map the header and data file names to writers, grouping the file pairs
		//  that share a file and tracking the suppressed files.
		try {
			// First pass: one writer per distinct file name. Pairs naming the same file join that
			// file's FileData instead of opening a second writer.
			Iterator<OutputFiles> iter = filePairs.keySet().iterator();
			while( iter.hasNext() ){
				OutputFiles fileNames = iter.next();

				// Empty pairs open no file and join no FileData.
				if( filePairs.get(fileNames).isEmpty() ){
					// skip this file set ... no buffers have data
					continue;
				}

				// get hfile file name from data
				String key = fileNames.getHeaderFileName();
				if( key != null ){
					String fileName = key;
					// A pair built with the sentinel name is written to the default header file.
					if( key.equals(DEFAULT_KEY_HEADER) ){
						fileName = getDefaultHeaderFilename();
					}

					// Restrict duplicate file output(s)
					if( !fileWriterMap.containsKey(key))
					{
						// Not present, just add it
						if( !fileNames.isHeaderSuppressed() ){
							// Verify suppression flag is not duplicated
							if( suppressedFiles.contains(key) ){
								// Every pair naming a file must agree on suppression. A suppressed
								// pair followed by an unsuppressed one fails here, and the reverse
								// order fails below.
								throw new CtxtException( "Ambiguous output suppresion flags for file \"" + key + "\"" );
							}

							// The writer opens the resolved file name, but the map is keyed by the
							// unresolved name.
							fileWriterMap.put(key, new FileData(context.getWriter(fileName), fileNames));
						}
						else {
							// Keep up with suppressed files and restrict 2 of the same
							suppressedFiles.add(key);
						}
					}
					else
					{
						// contained, need to verify suppression and restrict file
						//  output sharing.
						if( fileNames.isHeaderSuppressed() ){
							// We have a supression flag issue
							throw new CtxtException("Ambiguous output suppression flags for file \"" + key + "\"");
						}

						// Add to FileWriter Buffers
						fileWriterMap.get(key).add(fileNames);
					}
				}

				// Any work on the data file, skip if same as header file
				if( !Objects.equals(fileNames.getHeaderFileName(), fileNames.getDataFileName()) )
				{
					// get cfile names from data
					key = fileNames.getDataFileName();
					if( key != null ){
						String fileName = key;
						if( key.equals(DEFAULT_KEY_DATA) ){
							fileName = getDefaultDataFilename();
						}

						// Restrict duplicate file output(s)
						if( !fileWriterMap.containsKey(key)){
							// No filename key assigned
							if( !fileNames.isDataSuppressed() ){
								// Verify suppression flag is not duplicated
								if( suppressedFiles.contains(key) ){
									throw new CtxtException( "Ambiguous output suppression flags for file \"" + key + "\"" );
								}
								fileWriterMap.put(key, new FileData(context.getWriter(fileName), fileNames));
							}
							else {
								// Keep up with suppressed files and restrict 2 of the same
								suppressedFiles.add(key);
							}
						}
						else {
							// Filename key is in place, need to verify suppression and
							//  restrict file output sharing.
							if( fileNames.isDataSuppressed() ){
								// We have a supression flag issue
								throw new CtxtException( "Ambiguous output suppression flags for file\"" + key + "\"");
							}

							// Add file name data
							fileWriterMap.get(key).add(fileNames);
						}

					}
				}
			}
		} 
		catch (IOException e) {
			// Only the message of the IOException is kept, not the exception as cause.
			throw new CtxtException("Creating output file failed: " + e.getMessage());
		}

		// Now iterate the filePairEntry items
		Iterator<Map.Entry<OutputFiles, FilePairDataContainer>> iter = filePairs.entrySet().iterator();	
		while( iter.hasNext() ){
			Map.Entry<OutputFiles, FilePairDataContainer> filePairEntry = iter.next();
			OutputFiles fNames = filePairEntry.getKey();
			GeneratorWriter hfile = null;
			GeneratorWriter cfile = null;

			// Get the HFile as needed
			if( fNames.getHeaderFileName() != null ){
				if( !fNames.isHeaderSuppressed() ){
					FileData hfileData = fileWriterMap.get(fNames.getHeaderFileName());
					// Check for writer erasure ...
					if( hfileData != null ){
						if( !hfileData.isWritten() ){
							// Loop through any shared FilePair declaration types, copying
							//  to the envelope for printing
							Iterator<OutputFiles> i = hfileData.iterator();
							while( i.hasNext() ){
								OutputFiles outputFiles = i.next();
								// Identity comparison skips the owning pair itself; FileData holds
								// the same key instances as filePairs.
								if( outputFiles != fNames ){
									FilePairDataContainer currentContainer = filePairEntry.getValue();
									currentContainer.add(filePairs.get(outputFiles).getCollectorDeclaration());
								}
							}

							hfile = hfileData.getWriter();
							// Marking the file written keeps later sharing pairs from writing it
							// again.
							hfileData.setWritten(true);
						}
					}
				}
			}

			// Get the CFile as needed
			if( fNames.getDataFileName() != null ){
				if( !fNames.isDataSuppressed() ){
					FileData cfileData = fileWriterMap.get(fNames.getDataFileName());
					if( cfileData != null && !cfileData.isWritten() ){
						// Loop through any shared FilePair definition items, copying
						//  to the envelope for printing
						Iterator<OutputFiles> i = cfileData.iterator();
						while( i.hasNext() ){
							OutputFiles outputFiles = i.next();
							if( outputFiles != fNames ){
								FilePairDataContainer currentContainer = filePairEntry.getValue();
								currentContainer.add(filePairs.get(outputFiles).getCollectorDefinition());
							}
						}

						cfile = cfileData.getWriter();
						cfileData.setWritten(true);
					}
					else if ( cfileData != null && Objects.equals(fNames.getHeaderFileName(), fNames.getDataFileName()) ){
						// Must have got the cfile write by sharing with the hfile names
						cfile = cfileData.getWriter();
					}
				}
			}

			// Now print this item
			filePairEntry.getValue().printAll(hfile, cfile);
		}
	}
	
	/**
	 * All pairs sharing one output file, plus its writer. The first element is the pair that
	 * created the writer.
	 */
	protected class FileData 
		extends ArrayList<OutputFiles>
	{
		private static final long serialVersionUID = 842620350812459392L;
		

		/** The actual file writer, may be null */
		private GeneratorWriter writer = null;
		
		/** Has the FileData been written/flushed */
		private boolean written = false;
		
		/**
		 * File Data container for the file information indicated
		 * in the OutputFiles pair of interest.
		 * @param writer The file writer created for this file
		 * @param outputFiles The OutputFiles object of interest
		 */
		public FileData( GeneratorWriter writer, OutputFiles outputFiles ){
			super();
			
			this.writer = writer;
			add(outputFiles);
		}
		
		public GeneratorWriter getWriter(){	return writer;}
		public String getFileName(){
			return writer.getFile().getName();
		}
		
		public boolean isWritten(){ return written; }
		
		public void setWritten( boolean written ){ this.written = written; }
	}
}
