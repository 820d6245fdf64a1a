package eb.Os.Generator.Base;

/**
 * ----------------------------------------------------------------------------
 * Abstract interface representing a microkernel add-on.
 * 
 */
public interface IMkAddOn {
    /**
     * Returns the ID of the add-on as a String. This will be checked
     * case-insensitively.
     */
    String getMkAddOnId();
    
    /**
     * Returns a copy of the add-on descriptor's contents.
     * 
     * If the add-on is correctly configured and needs to be added, the file's
     * contents must be returned. If it is disabled or shall not be added to the
     * descriptor for another reason, an empty string must be returned.
     * 
     * @return string representation of the file's content, with substitutions
     * 		points prepared to insert the APPLICATIONNAME and COREID (%s). 
     */
    String getMkAddOnDescriptor();

    /**
     * Similar to {@link #getMkAddOnDescriptor}, this returns the string
     * representing a header file that shall be added to the descriptor. If the
     * desired header file has no contents to be returned, return an empty string
     * 
     * @return string ready to be printf'ed
     */
    String getMkAddOnDescriptorHeader();
}
