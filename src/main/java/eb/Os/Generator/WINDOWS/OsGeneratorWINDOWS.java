/*
 * Windows generator that is built from either a generator context or a configuration node. Its
 * collect, link and setup methods pass straight through to OsGenerator and return the base-class
 * results unchanged.
 */
package eb.Os.Generator.WINDOWS;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;

import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.OutputCollector;

public class OsGeneratorWINDOWS extends OsGenerator {

	public OsGeneratorWINDOWS(CodeGeneratorContext context) {
		super(context);

		if (isRunGenerator()) {
		}
	}

	public OsGeneratorWINDOWS(DCtxt osConfig) {
		super(osConfig);

		if (isRunGenerator()) {
		}
	}

	@Override
	protected OutputCollector collect() throws NotInitializedException {
		return super.collect();
	}

  @Override
  protected boolean link() {
    return super.link();
  }

  @Override
	protected boolean setup() {
		return super.setup();
	}
}
