package eb.Os.Generator.Output.FileTypes;

import dreisoft.tresos.generator.api.generator.GeneratorWriter;

import eb.Os.Generator.Output.DataTypes.IDataCollector;

import java.util.ArrayList;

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
	 * @param printHeader				Print the header data.		<BR>
	 * @param printData					Print the "normal" data.	<BR>
	 * @param printComments				Add comments.				<BR>
	 * @param addOrdinalNumbers			Add ordinal numbers to each StructData entry, to see which entry is analyzed.
	 * @return							The formatted lines.		<BR>
	 */
	public ArrayList<String> getFormattedFile(IDataCollector.PrintLocType location,
												boolean printHeader, boolean printData,
												boolean printComments, boolean addOrdinalNumbers);
}
