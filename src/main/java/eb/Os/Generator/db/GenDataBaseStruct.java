package eb.Os.Generator.db;

/**
 * Limited subset of the OS configuration data needed by {@link GenDataBase}.
 * 
 *
 */
public interface GenDataBaseStruct {

    //
    // Enter here all keys used for identifying information in
    // the different parts of database
    // ============================================================
    //

    /**
     * Key for interrupt information of the database. All functions are inside.
     */
    String KEY_INTERRUPT = "INTERRUPT";

    /**
     * Key for timer information of the database. All functions are inside.
     */
    String KEY_TIMER = "TIMER";

    /**
     * Key for information about the type of the OIL generator. All functions are inside.
     */
    String KEY_TYPE = "TYP";

    /**
     * Key parameter list (constants) that are needed in all OIL generators.
     */
    String KEY_PARAMETER = "PARAMETER";

    /**
     * Key for internal interrupt information of the database.
     */
    String KEY_INTERNALINTERRUPT = "INTERNALINTERRUPT";

    // positions of interesting fields within a line containing one key

    // ============================================================
    // Parameter config data
    // ============================================================
    /**
     * The name of a configuration variable is the third field in such a line.
     */
    int FIELD_VARIABLENAME = 3;

    /**
     * The constant of a configuration variable is the fourth field in such a line.
     */
    int FIELD_VARIABLEVALUE = 4;

    // ============================================================
    // INTERNALINTERRUPT specific

    /**
     * The name of an internal interrupt is the third field.
     */
    int FIELD_INTERNALINTERRUPTNAME = 3;

    /**
     * The source of an internal interrupt is the fourth field.
     */
    int FIELD_INTERNALINTERRUPTSOURCE = 4;

    /**
     * The default priority of an internal interrupt is the fifth field.
     */
    int FIELD_INTERNALINTERRUPTPRIORITY = 5;

    /**
     * The kernel internal function to be called is the sixth field.
     */
    int FIELD_INTERNALINTERRUPTFUNCTION = 6;

    /**
     * The core id is the seventh field.
     */
    int FIELD_INTERNALINTERRUPTCOREID = 7;

}
