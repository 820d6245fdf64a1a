package eb.Os.Generator.Base;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.ApplicationList;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Generic abstraction of all OS elements. An element is either read from its container in the configuration
 * (the DCtxt it was made from) or built internally by the generator with a given name and owner.
 * It keeps the element's name, its owning and accessing applications and its state in the
 * preLink/link/setup phases, and offers the reading of its configuration parameters to the subclasses.
 */
public abstract class AbstractOsElement implements IOsElementGenerator
{
    /** The categories of interrupts. */
    public enum InterruptType
    {
        /** Category 1 ISR: runs without OS support. */
        CAT1,
        /** Category 2 ISR: may call OS services. */
        CAT2,
        /** Category 2 ISR handled by the microkernel directly. */
        CAT2K,
        /** Interrupt of the kernel itself (e.g. a timer of a counter). */
        KERNEL,
        /** Cross-core notification interrupt. */
        CROSSCORE,
        /** Interrupt internal to the microkernel. */
        MKINTERNAL;

        /**
         * @return the category as it is spliced into C names and ORTI: the number of a category
         *         ("1", "2", "2K"), else the kind's name.
         */
        @Override
        public String toString()
        {
            return name().startsWith( "CAT" ) ? name().substring( 3 ) : name();
        }
    }

    /** Units in which times are configured. */
    public enum TimeUnit
    {
        /** Counter ticks. */
        TICKS,
        /** Nanoseconds. */
        NS
    }

    /** Pattern of a valid C identifier. */
    private static final Pattern C_IDENTIFIER = Pattern.compile( "[A-Za-z_][A-Za-z0-9_]*" );

    /** Instance of the message router service to be passed along the objects hierarchy. */
    protected MessageRouter m_messages = null;
    /** Contains the architecture dependent properties. */
    protected IArchProperties m_archProperties = null;

    /** The configuration container of this element, null for internal elements. */
    private DCtxt m_context = null;
    /** Name of the element. */
    private String m_name = null;
    /** The application owning this element, null until it is known. */
    private Application m_owningApp = null;
    /** The applications that may access this element, null until linked. */
    private ApplicationList m_accessingApps = null;
    /** Bit mask of the accessing applications. */
    private long m_appAccessMask = 0;
    /** Element is built by the generator, not configured by the user. */
    private boolean m_internal = false;
    /** Indicates that the setup phase is finished. */
    private boolean m_setupFinished = false;

    /**
     * Creates an element from its configuration container.
     * @param context        the element's container in the configuration.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     * @throws CtxtException when no container is passed.
     */
    public AbstractOsElement( DCtxt context, MessageRouter messages, IArchProperties archProperties ) throws CtxtException
    {
        if( context == null )
        {
            throw new CtxtException( "no configuration container passed." );
        }
        m_context = context;
        m_name = context.getName();
        m_messages = messages;
        m_archProperties = archProperties;
    }

    /**
     * Creates an internal element that has no configuration container.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     * @param name           the element's name.
     * @param owningApp      the owning application, or null when it is resolved while linking.
     */
    public AbstractOsElement( MessageRouter messages, IArchProperties archProperties, String name, Application owningApp )
    {
        m_messages = messages;
        m_archProperties = archProperties;
        m_name = name;
        m_owningApp = owningApp;
        m_internal = true;
    }

    /**
     * Creates an internal element that has no configuration container and is accessed by the given applications.
     * @param messages       the messages service for creating OS error/warning messages.
     * @param archProperties the architecture dependent properties.
     * @param name           the element's name.
     * @param owningApp      the owning application, or null when it is resolved while linking.
     * @param accessingApps  the applications that may access the element.
     */
    public AbstractOsElement( MessageRouter messages, IArchProperties archProperties, String name, Application owningApp,
            ApplicationList accessingApps )
    {
        this( messages, archProperties, name, owningApp );
        m_accessingApps = accessingApps;
    }

    /**
     * @return the name of the element.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @return the application owning this element.
     * @throws NotInitializedException when the owner is not known yet (before linking).
     */
    public Application getOwningApplication() throws NotInitializedException
    {
        if( m_owningApp == null )
        {
            throw new NotInitializedException();
        }
        return m_owningApp;
    }

    /**
     * Finds the application owning this element; called while linking when no owner was given.
     * By default the element belongs to the system application.
     * @param generator the generator holding all elements.
     * @return the owning application.
     * @throws NotInitializedException when the owner cannot be known yet.
     */
    protected Application resolveOwningApplication( OsGenerator generator ) throws NotInitializedException
    {
        return generator.getDefaultSystemApp();
    }

    /**
     * Finds the owner of an element that applications list among the elements they own: an element listed by
     * several applications is reported and, like an unlisted one, belongs to the default system application.
     * @param generator the generator holding all elements.
     * @param ownedList gives an application's list of owned elements of this element's kind.
     * @return the owning application.
     */
    protected Application resolveListingApplication( OsGenerator generator,
            Function<Application, ? extends AbstractOsElementList<?>> ownedList )
    {
        int found = 0;
        Application owningApp = null;

        for( Application app : generator.getApplications() )
        {
            if( ownedList.apply( app ).get( getName() ) != null )
            {
                found++;
                owningApp = app;
            }
        }

        if( found > 1 )
        {
            m_messages.addMessage( OsGeneratorOperationStatus.APP_ALREADY_OWNED( owningApp.getName(), getName() ) );
            owningApp = generator.getDefaultSystemApp();
        }
        else if( found == 0 )
        {
            owningApp = generator.getDefaultSystemApp();
        }

        return owningApp;
    }

    /**
     * @return the applications configured to access this element besides its owner.
     * @throws NotInitializedException before the element is linked.
     */
    public ApplicationList getAccessingApplications() throws NotInitializedException
    {
        if( m_accessingApps == null )
        {
            throw new NotInitializedException();
        }
        return m_accessingApps;
    }

    /**
     * @return the name of the reference list naming the applications that may access this element.
     */
    public String getConfAccessingApplicationName()
    {
        return "Os" + getElementTypeName() + "AccessingApplication";
    }

    /**
     * @return the bit mask of the owning and the accessing applications (valid after linking).
     */
    public long getAppAccessMask()
    {
        return m_appAccessMask;
    }

    /**
     * Checks whether an element may access this one: its owner is a system application, this element
     * belongs to a system application, or its owner owns or may access this element.
     * @param element the accessing element.
     * @return true when the access is permitted.
     * @throws NotInitializedException before the elements are linked.
     */
    public boolean hasAccessRights( AbstractOsElement element ) throws NotInitializedException
    {
        Application accessor = element.getOwningApplication();
        return accessor.isAPP_SYSTEM() || getOwningApplication().isAPP_SYSTEM()
                || accessor == getOwningApplication() || getAccessingApplications().contains( accessor );
    }

    /**
     * Adds the owning application and the permissions of the applications to an element's configuration entry;
     * all applications may access an element of a system application (see {@link #getAppAccessMask()}).
     * @param config    the configuration entry.
     * @param generator the generator holding all elements.
     * @throws NotInitializedException before the element is linked.
     */
    protected void addOwnerConfig( StructData config, OsGenerator generator ) throws NotInitializedException
    {
        config.add( "&OS_appTable[" + getOwningApplication().getName() + "]", "Application" );
        config.add( "0x" + Long.toHexString( getAppAccessMask() ) + "U", "Permissions" );
    }

    /**
     * Reports when this element has no right to access another one.
     * @param target the accessed element.
     * @throws NotInitializedException before the elements are linked.
     */
    protected void checkAccessTo( AbstractOsElement target ) throws NotInitializedException
    {
        if( !target.hasAccessRights( this ) )
        {
            m_messages.addMessage( OsGeneratorOperationStatus.GENERAL_PERMISSION_DENIED( getElementTypeName(), getName(),
                    target.getElementTypeName(), target.getName() ) );
        }
    }

    /**
     * @return true when the element is built by the generator, not configured by the user.
     */
    public boolean isInternal()
    {
        return m_internal;
    }

    /**
     * @param internal true when the element is built by the generator, not configured by the user.
     */
    public void setInternal( boolean internal )
    {
        m_internal = internal;
    }

    /**
     * @param coreId a core.
     * @return true when the element's owning application runs on that core.
     * @throws NotInitializedException before the element is linked.
     */
    public boolean isPresentOnCore( int coreId ) throws NotInitializedException
    {
        return getOwningApplication().getCoreAssignment() == coreId;
    }

    /**
     * Generates the entry of this element in the microkernel's object property table: the core and the
     * owning application.
     * @param generator the generator holding all elements.
     * @return the entry, or null when the element has none.
     * @throws NotInitializedException before the element is linked.
     */
    public String generateMKQmOsObjectProperties( OsGenerator generator ) throws NotInitializedException
    {
        return "MK_OBJECTPROPERTIES(" + getOwningApplication().getCoreAssignment() + "u, "
                + getOwningApplication().getName() + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean preLink( OsGenerator generator )
    {
        return true;
    }

    /**
     * Resolves the owning application (unless it was given) and the accessing applications.
     * {@inheritDoc}
     */
    @Override
    public boolean link( OsGenerator generator )
    {
        boolean retVal = true;

        try
        {
            if( m_owningApp == null )
            {
                m_owningApp = resolveOwningApplication( generator );
            }

            if( m_accessingApps == null )
            {
                m_accessingApps = new ApplicationList( m_messages, m_archProperties );
                for( String appName : getConfRefListValues( getConfAccessingApplicationName() ) )
                {
                    Application app = generator.getApplications().get( appName );
                    if( app == null )
                    {
                        m_messages.addMessage( OsGeneratorOperationStatus.GENERAL_INVALID_REFERENCE(
                                getElementTypeName(), getName(), getConfAccessingApplicationName(), appName ) );
                        retVal = false;
                    }
                    else if( !m_accessingApps.contains( app ) )
                    {
                        m_accessingApps.add( app );
                    }
                }
            }
            m_appAccessMask = generator.getApplications().getPermissionMask( m_accessingApps );
            if( generator.getApplications().contains( m_owningApp ) )
            {
                m_appAccessMask |= generator.getApplications().getPermissionMask( m_owningApp );
            }
        }
        catch( NotInitializedException e )
        {
            generator.catchException( e );
            retVal = false;
        }

        return retVal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setup( OsGenerator generator )
    {
        m_setupFinished = true;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGenId() throws NotInitializedException
    {
        if( !isSetupFinished() )
        {
            throw new NotInitializedException();
        }
        return getElementTypeName() + ":" + getName() + ":" + m_internal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSetupFinished()
    {
        return m_setupFinished;
    }

    /**
     * @param generator the generator holding all elements.
     * @return the configuration structure of this element.
     * @throws NotInitializedException before the element is set up.
     */
    public abstract StructData getConfigStruct( OsGenerator generator ) throws NotInitializedException;

    /**
     * @return the name of the element's kind, as used in messages.
     */
    public abstract String getElementTypeName();

    /**
     * @param param path of a parameter below the element's container.
     * @return its value; the empty string when it is absent.
     */
    protected String getConfValueAsString( String param )
    {
        String value = m_context == null ? null : m_context.var.getValue( param );
        return value == null ? "" : value;
    }

    /**
     * @param param path of a parameter below the element's container.
     * @return true when its value is "true" or "1"; false when it is absent.
     */
    protected boolean getConfValueAsBoolean( String param )
    {
        String value = getConfValueAsString( param );
        return value.equalsIgnoreCase( "true" ) || value.equals( "1" );
    }

    /**
     * @param param path of a parameter below the element's container.
     * @return its value, decimal, 0x or # hexadecimal, or octal with a leading 0.
     * @throws CtxtException when it is absent or not a number of that size.
     */
    protected int getConfValueAsInt( String param ) throws CtxtException
    {
        long value = getConfValueAsLong( param );
        if( value != (int) value )
        {
            throw new CtxtException( getConfPath() + "/" + param + ": " + value + " is out of range" );
        }
        return (int) value;
    }

    /**
     * @param param path of a parameter below the element's container.
     * @return its value, decimal, 0x or # hexadecimal, or octal with a leading 0.
     * @throws CtxtException when it is absent or not a number.
     */
    protected long getConfValueAsLong( String param ) throws CtxtException
    {
        String value = getConfValueAsString( param ).trim();
        if( value.length() == 0 )
        {
            throw new CtxtException( getConfPath() + "/" + param + ": parameter is missing" );
        }
        try
        {
            return Long.decode( value );
        }
        catch( NumberFormatException e )
        {
            throw new CtxtException( getConfPath() + "/" + param + ": \"" + value + "\" is not a number" );
        }
    }

    /**
     * @param param path of an optional parameter or container below the element's container.
     * @return true when it is enabled.
     */
    protected boolean getConfEnabledStatus( String param )
    {
        return m_context != null && m_context.any.exists( param );
    }

    /**
     * @param param path of a parameter or container below the element's container.
     * @return true when it exists in the configuration.
     */
    protected boolean getConfExistingStatus( String param )
    {
        return getConfEnabledStatus( param );
    }

    /**
     * @param param path of a reference list below the element's container.
     * @return the names of the referenced elements; none when the list is absent.
     */
    protected String[] getConfRefListValues( String param )
    {
        String[] refs = m_context == null ? new String[ 0 ] : m_context.var.getValues( param );
        for( int i = 0; i < refs.length; i++ )
        {
            refs[ i ] = refs[ i ].substring( refs[ i ].lastIndexOf( '/' ) + 1 );
        }
        return refs;
    }

    /**
     * @param container path of a list of containers below the element's container.
     * @param param     reference inside each entry of that list.
     * @return for each entry the name of the element it references, null where it references none.
     */
    protected String[] getConfRefListValues( String container, String param )
    {
        ArrayList<String> refs = new ArrayList<String>();
        if( m_context != null )
        {
            for( DCtxt entry : m_context.ctr.getEntries( container ) )
            {
                String ref = entry.var.getValue( param );
                refs.add( ref == null ? null : ref.substring( ref.lastIndexOf( '/' ) + 1 ) );
            }
        }
        return refs.toArray( new String[ 0 ] );
    }

    /**
     * @param param path of a choice container below the element's container.
     * @return the name of the chosen container, null when there is none.
     */
    protected String getConfChoiceValue( String param )
    {
        return m_context == null ? null : m_context.any.getChoice( param );
    }

    /**
     * @param identifier a name.
     * @return true when it is a valid C identifier.
     */
    protected static boolean checkC( String identifier )
    {
        return identifier != null && C_IDENTIFIER.matcher( identifier ).matches();
    }

    /**
     * Reports a name that is not a valid C identifier, since it is used as one in the generated code.
     * @param messages the messages service.
     * @param name     the name to check.
     * @return true when the name is valid.
     */
    protected static boolean checkName( MessageRouter messages, String name )
    {
        boolean valid = checkC( name );
        if( !valid )
        {
            messages.addMessage( OsGeneratorOperationStatus.GENERAL_INVALID_PARAMETER( "name", name ) );
        }
        return valid;
    }

    /**
     * @return the path of the element's container, or its name for internal elements.
     */
    private String getConfPath()
    {
        return m_context == null ? getName() : m_context.getPath();
    }
}
