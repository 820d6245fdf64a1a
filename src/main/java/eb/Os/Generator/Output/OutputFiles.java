package eb.Os.Generator.Output;

/**
 * Key object for output indexing. May be multiple,
 * unique keys to the same location.
 */
public class OutputFiles
{
	/**
	 * Keys are fixed at construction; names can change through the setters. hashCode uses only the
	 * keys, so renaming never moves a map entry.
	 */
	private String headerFileKey = null;
	private String dataFileKey = null;
	
	private String headerFileName = null;
	private String dataFileName = null;
	
	/** Flag the output supression */
	private boolean m_headerSuppressed = false;
	private boolean m_dataSuppressed = false;

	/**
	 * Setup the OutputFiles file pair storage location with
	 * the key of interest
	 * 
	 * @param headerFile
	 * @param dataFile
	 */
	public OutputFiles( String headerFile, String dataFile ){
		headerFileKey = headerFile;
		headerFileName = headerFile;
		dataFileKey = dataFile;
		dataFileName = dataFile;
	}

	/**
	 * Setup the OutputFiles file pair storage location with
	 * the key of interest
	 * 
	 * @param file the file name key of interest
	 */
	public OutputFiles( String file ){
		headerFileKey = file;
		headerFileName = file;
		dataFileKey = file;
		dataFileName = file;
	}

	/**
	 * Setup the OutputFiles file pair storage location with
	 * the key of interest
	 * 
	 * @param file the file name key of interest
	 * @param isHeader True if this file is header or data
	 */
	public OutputFiles( String file, boolean isHeader ){
		// The other side stays null, and printAll skips a side whose name is null.
		if( isHeader ){
			headerFileKey = file;
			headerFileName = file;
		}
		else {
			dataFileKey = file;
			dataFileName = file;
		}
	}
	
  /**
   * Setup the OutputFiles as a copy of another
   * 
   * @param outputFiles
   */
  public OutputFiles( OutputFiles outputFiles ){
    headerFileKey = outputFiles.headerFileKey;
    headerFileName = outputFiles.headerFileName;
    
    dataFileKey = outputFiles.dataFileKey;
    dataFileName = outputFiles.dataFileName;
    
    m_headerSuppressed = outputFiles.m_headerSuppressed;
    m_dataSuppressed = outputFiles.m_dataSuppressed;
  }

	public String getHeaderFileName(){
		return headerFileName;
	}
	public void setHeaderFileName( String fileName ){
		this.headerFileName = fileName;
	}
	public String getDataFileName(){
		return dataFileName;
	}
	public void setDataFileName( String fileName ){
		this.dataFileName = fileName;
	}
	
	public void setHeaderSuppressed( boolean supressOutput ){
		m_headerSuppressed = supressOutput;
	}
	public void setDataSuppressed( boolean supressOutput ){
		m_dataSuppressed = supressOutput;
	}
	public boolean isHeaderSuppressed(){
		return m_headerSuppressed;
	}
	public boolean isDataSuppressed(){
		return m_dataSuppressed;
	}
	
	/**
	 * Matches names, not keys.
	 */
	public boolean contains( String fileName ){
		boolean retVal = false;
		if( getHeaderFileName() != null && getHeaderFileName().equals(fileName)){
			retVal = true;
		}
		if( !retVal && getDataFileName() != null && getDataFileName().equals(fileName)){
			retVal = true;
		}
		
		return retVal;
	}
	
	@Override
	public boolean equals( Object obj ){
		if( !(obj instanceof OutputFiles) ){
			// Doesn't match type
			return false;
		}
		OutputFiles o = (OutputFiles)obj;
		// Together with the final test, each field matches only when both are null or both are
		// equal, e.g. ("a.h", null) never equals ("a.h", "a.c").
		if( headerFileKey == null && o.headerFileKey != null ){
			return false;
		}
		if( dataFileKey == null && o.dataFileKey != null ){
			return false;
		}
		if( headerFileName == null && o.headerFileName != null ){
			return false;
		}
		if( dataFileName == null && o.dataFileName != null ){
			return false;
		}
		if( (headerFileKey == null || headerFileKey.equals(o.headerFileKey)) &&
				(dataFileKey == null || dataFileKey.equals(o.dataFileKey)) &&
				(headerFileName == null || headerFileName.equals(o.headerFileName)) &&
				(dataFileName == null || dataFileName.equals(o.dataFileName)) )
		{
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		// Equal objects have equal keys and thus equal hashes. When header and data keys are the
		// same string, the XOR cancels, so every OutputFiles("x") hashes to 0.
		int hashCode = 0;
		if( headerFileKey != null ){
			hashCode = headerFileKey.hashCode();
		}
		if( dataFileKey != null ){
			hashCode = hashCode ^ dataFileKey.hashCode();
		}
		return hashCode;		
	}
	
  /**
   * Return a new OutputFiles copied from this object 
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    // Uses the copy constructor rather than Object.clone, so it never throws, although the class
    // does not implement Cloneable.
    return new OutputFiles( this );
  }
	
	@Override
	public String toString(){
	  // Format is "hkey:dkey(hname:dname)", e.g. OutputFiles("a.h", "a.c") gives
	  // "a.h:a.c(a.h:a.c)". Null parts and their separators are left out.
	  StringBuffer b = new StringBuffer();
	  if( headerFileKey != null ){
	    b.append(headerFileKey);
	  }
	  
	  if( b.length() > 0 && dataFileKey != null ){
	    b.append(":");
	  }
	  if( dataFileKey != null ){
	    b.append( dataFileKey );
	  }
	  
	  if( headerFileName != null || dataFileName != null ){
	    b.append( '(');
	    if( headerFileName != null ){
	      b.append( headerFileName );
	    }
      if( headerFileName != null && dataFileName != null ){
        b.append(":");
      }
      if( dataFileName != null ){
        b.append( dataFileName );
      }
	    b.append( ')');
	  }
	  return b.toString();
	}
}
