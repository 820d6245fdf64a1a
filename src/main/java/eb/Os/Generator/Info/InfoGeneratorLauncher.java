package eb.Os.Generator.Info;

import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;

import eb.Os.Generator.Info.Base.AbstractInfoGenerator;
import eb.Os.Generator.Info.Orti.OrtiGenerator;
import eb.Os.Generator.OsGenerator;

/**
 * Launches the information generators.
 *
 */
public class InfoGeneratorLauncher {

    /** Available information generators. */
    public static enum InfoGenerators {
        /** ORTI. */
        ORTI
    }

    /**
     * InfoGeneratorLauncher.
     */
    public InfoGeneratorLauncher() {
        // do nothing
    }

    /**
     * void InfoGeneratorLauncher.generate
     * @param cgc global CodeGeneratorContext
     * @param gen OsGenerator
     * @param genType type of information generator
     */
    public void generate(final CodeGeneratorContext cgc,
        final OsGenerator gen, final InfoGenerators genType) {
        // Each call builds a fresh generator, and that generator writes its file during
        // generate().
        AbstractInfoGenerator infoGen = null;

        switch (genType) {
            case ORTI :
                infoGen = new OrtiGenerator(cgc);
                infoGen.generate(gen);
                break;
            // A generator type without a case produces no output.
            default : /* do nothing in case of undefined infogen */
        }
    }
}
