package eb.Os.Generator.Elements;

import eb.Os.Generator.Base.IMkAddOn;

import java.util.ArrayList;

/**
 * Simple container for all AddOns requested by components.
 */

public class MkAddOnList extends ArrayList<IMkAddOn>
{
}
