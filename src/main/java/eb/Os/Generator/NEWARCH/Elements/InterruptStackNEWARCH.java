/*
 * Declares the interrupt stack type for this architecture; all behaviour comes from
 * AbstractInterruptStack and the given arch properties.
 */
package eb.Os.Generator.NEWARCH.Elements;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Elements.AbstractInterruptStack;

/**
 * Architecture specific interrupt stack.
 */
public class InterruptStackNEWARCH extends AbstractInterruptStack {

  private static final long serialVersionUID = 1625845824951250097L;


  public InterruptStackNEWARCH(IArchProperties archProperties) {
    super(archProperties);
  }

} // class
