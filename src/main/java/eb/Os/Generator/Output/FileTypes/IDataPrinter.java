package eb.Os.Generator.Output.FileTypes;

import dreisoft.tresos.generator.api.generator.GeneratorWriter;

import eb.Os.Generator.Output.DataTypes.IDataCollector;

import java.util.ArrayList;

/**
 * Every write method returns a boolean for success, which callers have to check. getFormattedFile
 * builds lines for a location without writing them, and its flags pick which parts are included:
 * comment, conditions, header and footer. Header and data can go to one writer or to two separate
 * ones.
 */
public interface IDataPrinter {
	
	/**
	 * Write all data into the given file.
	 * @param writer The GeneratorWriter for the file.
	 * @return Boolean indicating success.
	 */
	public boolean printAll(GeneratorWriter writer);

	/**
	 * Write header data into the given section of the file.
	 * @param writer The GeneratorWriter for the file.
	 * @return Boolean indicating success.
	 */
	public boolean printHeader(GeneratorWriter writer);

	/**
	 * Write "normal" data into the given file.
	 * Never write any kind of (fancy, cool) comments!
	 * Only the "raw" data, no headers, comments, etc..
	 * @param writer The GeneratorWriter for the file.
	 * @return Boolean indicating success.
	 */
	public boolean printData(GeneratorWriter writer);
	
	/**
	 * Write header data and "normal" data into separate files.
	 * @param writer_header The GeneratorWriter for the header data.
	 * @param writer_data The GeneratorWriter for the "normal" data.
	 * @return Boolean indicating success.
	 */
	public boolean printAll(GeneratorWriter writer_header,
							 GeneratorWriter writer_data);

	/**
	 * Get the formatted lines of the handled file.
	 * @param location					Where to print the output:	<BR>
	 * 									to a GeneratorWriter,		<BR>
	 * 									to the .h-file,				<BR>
	 * 									to stdout, ...				<BR>
	 * @param commentFlag				Add the comment.			<BR>
	 * @param conditionFlag				Add the conditions.			<BR>
	 * @param headerFlag				Add the header.				<BR>
	 * @param footerFlag				Add the footer.				<BR>
	 * @return							The formatted lines.		<BR>
	 */
	public ArrayList<String> getFormattedFile(IDataCollector.PrintLocType location,
												boolean commentFlag, boolean conditionFlag,
												boolean headerFlag, boolean footerFlag);
}
