package eb.Os.Generator.Elements;

import eb.Os.Generator.Output.DataTypes.StructData;

/**
 * This class contains the processor mode and some optional settings.
 */
public class MkProcessorStatus {

    /**
     * User constant for user mode. The values have parameter character!
     */
    public static final int PROCESSOR_MODE_USER = 1;

    /**
     * User constant for supervisor mode. The values have parameter character!
     */
    public static final int PROCESSOR_MODE_SUPER = 2;

    /**
     * Configuration string for user mode.
     */
    public static final String PM_CONFIGSTR_USER = "USER";

    /**
     * Configuration string for supervisor mode.
     */
    public static final String PM_CONFIGSTR_SUPERVISOR = "SUPERVISOR";

    /**
     * Defaults: user mode, interrupts enabled, all interrupt levels enabled, no floating point.
     */
    private int m_mode = PROCESSOR_MODE_USER;
    private boolean m_ie = true;
    private int m_level = -1;
    private boolean m_useFp = false;

    @Override
    public String toString() {
        // Example output: the class name followed by ":1,true,-1,false" for the defaults.
        return this.getClass().getName() + ":" + m_mode + "," + m_ie + "," + m_level + "," + m_useFp;
    }

    /**
     * Constructor for a processor mode object.
     * @param processorMode The mode as defined by {@link #PROCESSOR_MODE_USER} or {@link #PROCESSOR_MODE_SUPER}
     * @param interruptsEnabled Flag for (default) interrupts enabled
     * @param interruptLevel The interrupt level, a negative value means all levels enabled
     */
    public MkProcessorStatus(int processorMode, boolean interruptsEnabled, int interruptLevel) {
        m_mode = processorMode;
        m_ie = interruptsEnabled;
        m_level = interruptLevel;
    }

    /**
     * Constructor for a processor mode object.
     * The interrupt level defaults to all levels enabled.
     * @param processorMode The mode as defined by {@link #PROCESSOR_MODE_USER} or {@link #PROCESSOR_MODE_SUPER}
     * @param interruptsEnabled Flag for (default) interrupts enabled
     */
    public MkProcessorStatus(int processorMode, boolean interruptsEnabled) {
        // The interrupt level keeps its default of -1, which means all levels enabled.
        m_mode = processorMode;
        m_ie = interruptsEnabled;
    }

    /**
     * Add the settings of this instance to the struct data. No limiter "brackets" are added.
     * @param s The struct data to add the symbolic representation to
     */
    public void addToStructData(StructData s) {
        // The five entries are added in this fixed order. Changing the order changes their
        // positions in the generated initializer.
        s.add(getProcessorModeString(), "Processor mode");
        s.add(getInterruptLevelString(), "Interrupt level");
        s.add(getInterruptsEnabledString(), "Interrupts enabled flag");
        s.add(getFpEnabledString(), "Floating point enabled flag");
        s.add(getHwExtensionString(), "Hardware specific extensions");
    }

    /** Set the processor mode (user or supervisor).
     * @param mode The mode as defined by {@link #PROCESSOR_MODE_USER} or {@link #PROCESSOR_MODE_SUPER}
     */
    public void setProcessorMode(int mode) {
        m_mode = mode;
    }

    /** Set the processor mode (user or supervisor), based on the config string, which should be
     * either USER or SUPERVISOR (does nothing otherwise!)
     * @param mode The config string {@link #PM_CONFIGSTR_USER} or {@link #PM_CONFIGSTR_SUPERVISOR}
     */
    public void setProcessorMode(String mode) {
        // The constant is on the left, so a null argument is handled like any unknown string and
        // the mode stays unchanged.
        if (PM_CONFIGSTR_USER.equals(mode)) {
            m_mode = PROCESSOR_MODE_USER;
        } else if (PM_CONFIGSTR_SUPERVISOR.equals(mode)) {
            m_mode = PROCESSOR_MODE_SUPER;
        }
    }

    /** Returns the processor mode as a string.
     * @return The string for user mode (MK_THRMODE_USER) or supervisor mode (MK_THRMODE_SUPER)
     */
    public String getProcessorModeString() {
        // Any value other than PROCESSOR_MODE_SUPER, including an invalid one, is emitted as user
        // mode.
        if (m_mode == PROCESSOR_MODE_SUPER) {
            return "MK_THRMODE_SUPER";
        } else {
            return "MK_THRMODE_USER";
        }
    }

    /** Returns the processor mode as an integer.
     * @return a processor mode constant
     */
    public int getProcessorMode() {
        return m_mode;
    }

    /** Set the flag for interrupts enabled or disabled.
     * @param ie Interrupts enabled or not
     */
    public void setInterruptsEnabled(boolean ie) {
        m_ie = ie;
    }

    /** Set the flag for the interrupt level.
     * A negative value means all interrupts enabled, that means the lowest possible level.
     * @param level Interrupt level
     */
    public void setInterruptLevel(int level) {
        m_level = level;
    }

    /**
     * Are interrupts enabled?
     * @return true if interrupts are supposed to be enabled
     */
    public boolean hasInterruptsEnabled() {
        return m_ie;
    }

    /** Returns the macro for interrupts enabled or disabled.
     * @return The string of the macro MK_THRIRQ_ENABLE or MK_THRIRQ_DISABLE, depending on the
     * flag being set
     */
    public String getInterruptsEnabledString() {
        if (m_ie) {
            return "MK_THRIRQ_ENABLE";
        } else {
            return "MK_THRIRQ_DISABLE";
        }
    }

    /**
     * Returns the last set interrupt level.
     * @return the interrupt level
     */
    public int getInterruptLevel() {
        return m_level;
    }

    public String getInterruptLevelString() {
        // Any negative level maps to the all-levels macro. Otherwise the level gets an unsigned
        // suffix, for example 5 becomes "5U" and 0 becomes "0U".
        if (m_level < 0) {
            return "MK_HWENABLEALLLEVEL";
        } else {
            return Integer.toString(m_level) + "U";
        }
    }

    /**
     * Set whether FP operations are enabled or disabled.
     * @param useFp whether FP operations are enabled
     */
    public void setUseFp(boolean useFp) {
        m_useFp = useFp;
    }

    /**
     * Will this task be executed with FP?
     * @return whether FP operations are enabled
     */
    public boolean isUsingFp() {
        return m_useFp;
    }

    /**
     * Returns the macro for FP operations enabled or disabled.
     * @return The string of the macro MK_THRFPU_ENABLE or MK_THRFPU_DISABLE
     */

    public String getFpEnabledString() {
        if (m_useFp) {
            return "MK_THRFPU_ENABLE";
        } else {
            return "MK_THRFPU_DISABLE";
        }
    }

    /** Returns the macro for hardware specific extensions.
     * @return The string of the macro MK_THRHWS_DEFAULT
     */
    public String getHwExtensionString() {
        return "MK_THRHWS_DEFAULT";
    }
}
