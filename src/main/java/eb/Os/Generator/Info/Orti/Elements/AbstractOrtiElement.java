/*
 * Base type for info generators that must also provide a declaration entry built from the
 * generator.
 */
package eb.Os.Generator.Info.Orti.Elements;

import eb.Os.Generator.Info.Base.IInfoElementGenerator;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.OrtiEntry;

public abstract class AbstractOrtiElement implements IInfoElementGenerator {

  public abstract OrtiEntry getDeclaration(OsGenerator osGenerator);

}
