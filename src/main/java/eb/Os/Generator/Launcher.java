/*
 * Picks the OS generator for the configured target, builds it by reflection with the code
 * generator context, and runs it. The class name is formed from this package, the os_target value
 * and "OsGenerator" plus that value, so target "ABC" loads "<package>.ABC.OsGeneratorABC". Each
 * start-up failure is turned into a GENERATOR_START_FAILED message on the context instead of
 * propagating. After that, the context's error state alone decides whether a failed or succeeded
 * message is added. Only on success may the ORTI info generator run, and it reuses the generator
 * instance built here.
 */
package eb.Os.Generator;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.generator.api.generator.ICodeGenerator;
import dreisoft.tresos.generator.api.generator.ParameterSet;

import eb.Os.Generator.Info.InfoGeneratorLauncher;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class Launcher implements ICodeGenerator {
	/* The generator */
	private OsGenerator m_generator = null;
	/* The target architecture */
	private String m_generatorArch = null;

	public void generate(CodeGeneratorContext context) {
		// A missing parameter gives null here, which ends up in the class name and surfaces as the
		// not-found message.
		m_generatorArch = (String) context.getParameters().get("os_target");

		try {
			/* Instantiate the architecture specific generator via reflection */
			Class<?> genClass = Class.forName(OsGenerator.class.getPackage().getName()
					+ "." + m_generatorArch + ".OsGenerator" + m_generatorArch);
			Class<?>[] genParamTypes = new Class[1];
			genParamTypes[0] = CodeGeneratorContext.class;
			Constructor<?> genConstructor = genClass.getConstructor(genParamTypes);

			Object[] genParams = new Object[1];
			genParams[0] = context;
			// The constructor must take exactly one CodeGeneratorContext, because getConstructor
			// matches the declared parameter types exactly.
			m_generator = (OsGenerator)genConstructor.newInstance(genParams);
			// generate() is a direct call, not a reflective one, so its exceptions are not
			// wrapped. A SecurityException or IllegalArgumentException it throws still lands in
			// the handlers below.
			m_generator.generate();
        }
		catch (ClassNotFoundException e) {
			context.addMessage(OsGeneratorOperationStatus.GENERATOR_START_FAILED(
					"class " + OsGenerator.class.getPackage().getName()
					+ "." + m_generatorArch + ".OsGenerator" + m_generatorArch
					+ " not found"));
        }
		catch (SecurityException e) {
			context.addMessage(OsGeneratorOperationStatus.GENERATOR_START_FAILED("security violation"));
        }
		catch (NoSuchMethodException e) {
			context.addMessage(OsGeneratorOperationStatus.GENERATOR_START_FAILED("constructor not found"));
        }
		catch (IllegalArgumentException e) {
			context.addMessage(OsGeneratorOperationStatus.GENERATOR_START_FAILED("illegal constructor argument"));
        }
		catch (InstantiationException e) {
			context.addMessage(OsGeneratorOperationStatus.GENERATOR_START_FAILED("could not instantiate generator"));
        }
		catch (IllegalAccessException e) {
			context.addMessage(OsGeneratorOperationStatus.GENERATOR_START_FAILED("access to field or method denied"));
        }
		catch (InvocationTargetException e) {
			// Only the reflective constructor call wraps exceptions, so the cause here comes from
			// the generator's constructor.
			Throwable targetException = e.getCause();

			// The class is compared exactly, so subclasses of CtxtException are reported as
			// unknown errors with their full toString().
			if (targetException.getClass() == CtxtException.class) {
				context.addMessage(OsGeneratorOperationStatus.GENERATOR_START_FAILED("internal error: " + targetException.getMessage()));
            } else {
				context.addMessage(OsGeneratorOperationStatus.GENERATOR_START_FAILED("unknown error: " + targetException.toString()));
            }
        }

		// This also picks up errors the generator itself reported while running, not only the
		// start-up failures above.
		if(context.hasErrors()) {
			context.addMessage(OsGeneratorOperationStatus.GENERATOR_FAILED(context.getStringVariable(CodeGeneratorContext.VARIABLE_MODULE, "")));
        } else {
            context.addMessage(OsGeneratorOperationStatus.GENERATOR_SUCCEEDED(context.getStringVariable(CodeGeneratorContext.VARIABLE_MODULE, "")));
            InfoGeneratorLauncher infoLauncher = new InfoGeneratorLauncher();

            //ORTI generation is skipped only if osek.orti is set to something other than TRUE
			if (m_generator.isRunGenerator() && (System.getProperty("osek.orti") == null || System.getProperty("osek.orti").equalsIgnoreCase("TRUE"))) {
					infoLauncher.generate(context, m_generator, InfoGeneratorLauncher.InfoGenerators.ORTI);
            }
        }
    }

    public String[] getAvailableModes(ParameterSet parameters) {
        return new String[] { MODE_GENERATE, MODE_VERIFY };
    }

    public String getDefaultMode() {
        return MODE_GENERATE;
    }
}
