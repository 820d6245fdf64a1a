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
      final boolean valid = super.link();
      if (!valid) {
         return false;
      }

      return true;
   }

   /** {@inheritDoc} */
   @Override
   protected boolean setup()
   {
      final boolean setupOk = super.setup();
      if (!setupOk)
      {
        return false;
      }

      return true;
   }

   /** {@inheritDoc} */
   @Override
   protected OutputCollector collect()
     throws NotInitializedException {
      final OutputCollector coll = super.collect();
      return coll;
   }
}
