package eb.Os.Generator.Info.Base;

import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.IDataCollector;

/**
 * IInfoElementGenerator.
 *
 */
public interface IInfoElementGenerator {

    /**
     * IDataCollector IInfoElementGenerator.generate.
     * @param iGen  global AbstractInfoGenerator
     * @param gen  global OsGenerator
     * @return IDataCollector
     */
    public IDataCollector generate(AbstractInfoGenerator iGen,
        OsGenerator gen);

}
