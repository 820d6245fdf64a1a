/*
 * Eclipse plugin activator that keeps the platform-created instance in a static field, so the
 * bundle's symbolic name can be read statically.
 */
package eb.Os.Generator;

import org.eclipse.core.runtime.Plugin;

public class OsActivator extends Plugin
{
    private static Plugin s_plugin = null;

    public OsActivator()
    {
        s_plugin = this;
    }

	public static String getSymbolicName()
	{
		// Before the platform constructs the activator, null is returned.
		if (s_plugin != null)
		{
			return s_plugin.getBundle().getSymbolicName();
		}
		return null;
	}
}
