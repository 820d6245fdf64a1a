/*
 * STAND-IN for the configuration tool (the host program that loads the plug-in). The tool cannot be had here;
 * this short host plays its part: it boots a real Equinox framework with the Eclipse runtime bundles and the
 * plug-in directory, reads a configuration file, and calls the plug-in's Launcher (or, as another plug-in
 * would, its OsObjectAccessor). It is not the tool's code.
 */
package dreisoft.tresos.host;

import dreisoft.tresos.datamodel2.api.model.DCtxt;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.generator.api.generator.ICodeGenerator;
import dreisoft.tresos.generator.api.generator.ParameterSet;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Usage: {@code Host <config.xml> <output folder> [os_target] [generate|verify]} or {@code Host list <config.xml>}.
 */
public final class Host {
	/** The tool's API packages that the host shares with the plug-in. */
	private static final String API_PACKAGES = "dreisoft.tresos.datamodel2.api.model,"
			+ "dreisoft.tresos.generator.api.generator,dreisoft.tresos.lib2.api.log";
	/** The plug-in's bundle name. */
	private static final String PLUGIN = "eb.Os.Generator";

	private Host() {
	}

	/**
	 * Runs the plug-in on a configuration file; exits non-zero when the run reported errors.
	 * @param args see the class comment
	 * @throws Exception when the framework cannot be booted
	 */
	public static void main(String[] args) throws Exception {
		boolean list = args.length == 2 && args[0].equals("list");
		if (!list && (args.length < 2 || args.length > 4)) {
			System.err.println("usage: Host <config.xml> <output folder> [os_target] [generate|verify]"
					+ " | Host list <config.xml>");
			System.exit(2);
		}
		Framework framework = boot(new File(System.getProperty("host.target", "target")));
		boolean ok;
		try {
			if (list) {
				ok = list(plugin(framework), DCtxt.load(new File(args[1])), System.out);
			} else {
				String target = args.length > 2 ? args[2] : "WINDOWS";
				String mode = args.length > 3 ? args[3] : ICodeGenerator.MODE_GENERATE;
				ok = !generate(plugin(framework), new File(args[0]), new File(args[1]), target, mode, System.out)
						.hasErrors();
			}
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
		System.exit(ok ? 0 : 1);
	}

	/**
	 * Boots Equinox with the runtime bundles of target/bundles and the plug-in directory target/classes.
	 * @param target the build folder
	 * @return the started framework
	 * @throws Exception when a bundle cannot be installed or started
	 */
	public static Framework boot(File target) throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(Constants.FRAMEWORK_STORAGE, new File(target, "osgi").getAbsolutePath());
		properties.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		properties.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, API_PACKAGES);
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(properties);
		framework.start();
		try {
			BundleContext context = framework.getBundleContext();
			List<Bundle> bundles = new ArrayList<Bundle>();
			File[] jars = new File(target, "bundles").listFiles((dir, name) -> name.endsWith(".jar"));
			Arrays.sort(jars);
			for (File jar : jars) {
				bundles.add(context.installBundle(jar.toURI().toString()));
			}
			bundles.add(context.installBundle("reference:" + new File(target, "classes").toURI()));
			for (Bundle bundle : bundles) {
				if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
					bundle.start(Bundle.START_ACTIVATION_POLICY);
				}
			}
			return framework;
		} catch (Exception e) {
			framework.stop();
			throw e;
		}
	}

	/**
	 * @param framework a booted framework
	 * @return the plug-in's bundle
	 */
	public static Bundle plugin(Framework framework) {
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			if (PLUGIN.equals(bundle.getSymbolicName())) {
				return bundle;
			}
		}
		throw new IllegalStateException("plug-in " + PLUGIN + " is not installed");
	}

	/**
	 * Runs the plug-in's Launcher as the tool does.
	 * @param plugin the plug-in's bundle
	 * @param config the configuration file
	 * @param outputDir where the files go
	 * @param target the os_target parameter
	 * @param mode the mode
	 * @param out where the messages are printed
	 * @return the run's context, with its messages
	 * @throws Exception when the Launcher cannot be made
	 */
	public static CodeGeneratorContext generate(Bundle plugin, File config, File outputDir, String target,
			String mode, PrintStream out) throws Exception {
		CodeGeneratorContext context = new CodeGeneratorContext(DCtxt.load(config), outputDir,
				new ParameterSet(Map.of("os_target", target)), mode, out);
		ICodeGenerator launcher = (ICodeGenerator) plugin.loadClass("eb.Os.Generator.Launcher")
				.getConstructor().newInstance();
		try {
			launcher.generate(context);
		} catch (RuntimeException e) {
			// the tool reports what a generator throws as an error of the run
			context.addMessage(new APIOperationStatus(APIOperationStatus.ERROR, "generator aborted: " + e));
		} finally {
			context.closeWriters();
		}
		context.printMessages();
		return context;
	}

	/**
	 * Calls the plug-in's OsObjectAccessor as another plug-in would and prints its tasks, ISRs and alarms.
	 * @param plugin the plug-in's bundle
	 * @param module the OS module's configuration node
	 * @param out where the lists are printed
	 * @return false when the accessor refused the configuration
	 * @throws Exception when the accessor cannot be made
	 */
	public static boolean list(Bundle plugin, DCtxt module, PrintStream out) throws Exception {
		Class<?> accessor = plugin.loadClass("eb.Os.Generator.OsObjectAccessor");
		Object objects;
		try {
			objects = accessor.getConstructor(DCtxt.class).newInstance(module);
		} catch (InvocationTargetException e) {
			out.println("ERROR: " + e.getCause().getMessage());
			return false;
		}
		for (String kind : new String[] { "Tasks", "ISRs", "Alarms" }) {
			out.println(kind + ": " + accessor.getMethod("get" + kind).invoke(objects));
		}
		return true;
	}
}
