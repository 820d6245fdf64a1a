/*
 * Base class for information generators that are themselves lists of element generators.
 * Subclasses fill the list and implement generate, which receives the OsGenerator, and getFiles,
 * which names the output files. The CodeGeneratorContext is required at construction and kept for
 * subclasses.
 */
package eb.Os.Generator.Info.Base;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;

import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputFiles;

import java.util.ArrayList;

/**
 * AbstractInfoGenerator.
 *
 */
public abstract class AbstractInfoGenerator
    extends ArrayList<IInfoElementGenerator>
{
    private static final long serialVersionUID = -96237958756080065L;

    /** m_context. */
    protected CodeGeneratorContext m_context = null;

    /**
     * AbstractInfoGenerator.
     * @param cgc  global CodeGeneratorContext
     */
    public AbstractInfoGenerator(final CodeGeneratorContext cgc) {
        super();
        // A null context is rejected with CtxtException, so m_context is set on every constructed
        // instance.
        if (cgc == null) {
            throw new CtxtException("InfoGenerator: no CodeGeneratorContext passed");
        }
        m_context = cgc;
    }

    /**
     * AbstractInfoGenerator.generate.
     * @param gen  global OsGenerator
     */
    abstract public void generate(final OsGenerator gen);

    /**
     * OutputFiles.getFiles.
     * @return OutputFiles
     */
    abstract public OutputFiles getFiles();
}
