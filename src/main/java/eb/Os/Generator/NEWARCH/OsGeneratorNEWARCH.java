/*
 * Specialises the OS generator for NEWARCH, with constructors, linking, setup and output
 * collection all deferring to OsGenerator. The link and setup overrides return false as soon as
 * the base step fails and true otherwise, so they keep the base result.
 */
package eb.Os.Generator.NEWARCH;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;

import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputCollector;

/**
 * Code generator class for NEWARCH
 */
public class OsGeneratorNEWARCH extends OsGenerator {

   public OsGeneratorNEWARCH(final CodeGeneratorContext context) {
      super( context );
      if ( !isRunGenerator() ) {
         return;
      }
   }

   public OsGeneratorNEWARCH(final DCtxt cfgRoot) {
      super(cfgRoot);
      if ( !isRunGenerator() ) {
         return;
      }
   }

   @Override
   protected boolean link() {
      if (!super.link()) {
         return false;
      }

      return true;
   }

   /** {@inheritDoc} */
   @Override
   protected boolean setup()
   {
      if (!super.setup())
      {
        return false;
      }

      return true;
   }

   /** {@inheritDoc} */
   @Override
   protected OutputCollector collect()
     throws NotInitializedException {
      // Collection passes through unchanged, including any NotInitializedException raised by the
      // base class.
      return super.collect();
   }
}
