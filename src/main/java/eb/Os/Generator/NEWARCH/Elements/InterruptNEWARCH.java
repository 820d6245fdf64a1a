/*
 * Adds architecture data to an interrupt's configuration struct and emits per-vector macros into
 * the generated config files. getConfigStruct appends an OS_ARCHISR_INIT( ... ) struct holding the
 * computed run priority. generate first collects the base output, then adds name, ISR id, entry
 * and type macros, each keyed by the vector number in lowercase hex padded to two digits. link and
 * setup only delegate to Interrupt.
 */
package eb.Os.Generator.NEWARCH.Elements;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.IArchProperties;
import eb.Os.Generator.Base.MessageRouter;
import eb.Os.Generator.Base.NotInitializedException;
import eb.Os.Generator.Elements.Application;
import eb.Os.Generator.Elements.Interrupt;
import eb.Os.Generator.OsGenerator;
import eb.Os.Generator.Output.DataTypes.Macro;
import eb.Os.Generator.Output.DataTypes.StructData;
import eb.Os.Generator.Output.OutputCollector;

/**
 * Represents the basic interrupt operations needed on all interrupts.
 */
public class InterruptNEWARCH extends Interrupt
{

    /**
     * Reads the interrupt from its configuration context.
     */
    public InterruptNEWARCH(DCtxt context, MessageRouter messages, IArchProperties archProperties) throws CtxtException {
        super(context, messages, archProperties);
    }

    /**
     * Creates an interrupt not read from configuration, as the counter and timer classes here do
     * for their timer interrupts.
     */
    public InterruptNEWARCH(MessageRouter messages,
                                  IArchProperties archProperties,
                                  Application owningApp,
                                  String name,
                                  String vector,
                                  InterruptType category,
                                  int priority,
                                  int stackSize,
                                  String isrFuncName,
                                  boolean enableOnStartup) {

        // The base constructor takes name before owningApp, so those two are swapped relative to
        // this constructor's parameters.
        super(messages,
              archProperties,
              name,
              owningApp,
              vector,
              category,
              priority,
              stackSize,
              isrFuncName,
              enableOnStartup);
    }

    @Override
    public StructData getConfigStruct(OsGenerator generator) throws NotInitializedException {
        StructData generalConfig = super.getConfigStruct(generator);
        StructData archConfig = new StructData();
        archConfig.setBraceStrings("OS_ARCHISR_INIT(", ")");

        // The run priority from getCalcPriority is written as a decimal string with the label Run
        // priority.
        archConfig.add(Integer.toString(getCalcPriority()),"Run priority");
        generalConfig.add(archConfig);

        return generalConfig;
    }

    /**
     * No arch-specific linking; the base result is returned as is.
     */
    @Override
    public boolean link(OsGenerator generator) {
        return super.link(generator);
    }

    @Override
    public boolean setup(OsGenerator generator) {
        return super.setup(generator);
    }

    @Override
    public OutputCollector generate(OsGenerator generator) throws NotInitializedException {
        OutputCollector interrupt = super.generate(generator);

        String vNumHex = "";
        // Pads to two hex digits, since Integer.toHexString adds no padding: vector 10 gives 0a,
        // vector 16 gives 10.
        if(getVectorNumber() < 16) {
          vNumHex = "0";
        }

        vNumHex += Integer.toHexString(getVectorNumber());

        // For vector 10 this yields OS_IRQ0a_NAME, defined as _OS_VECTOR_ followed by the vector
        // string.
        Macro isrName = new Macro("OS_IRQ"+vNumHex+"_NAME",    "_OS_VECTOR_"+this.getVector());
        interrupt.add(generator.genConfigFiles, isrName);

        Macro isrId = new Macro("OS_IRQ"+vNumHex+"_ISRID", this.getName());
        interrupt.add(generator.genConfigFiles, isrId);

        Macro isrEntry = null;
        // Only a category-1 interrupt with direct call enabled in the optimization settings points
        // its entry straight at the ISR function.
        if (this.getCategory() == InterruptType.CAT1
         && generator.getOsOptimize().isCat1DirectCall()) {
            isrEntry = new Macro("OS_IRQ"+vNumHex+"_ENTRY", this.getIsrFuncName());
        } else {
            // All other cases use a handler named OS_Cat plus the category's string form plus
            // Handler.
            isrEntry = new Macro("OS_IRQ"+vNumHex+"_ENTRY", "OS_Cat"+this.getCategory()+"Handler");
        }
        interrupt.add(generator.genConfigFiles, isrEntry);

        // The type macro likewise appends the category's string form to OS_VECTOR_TYPE_CAT.
        Macro isrType = new Macro("OS_IRQ"+vNumHex+"_TYPE", "OS_VECTOR_TYPE_CAT"+this.getCategory().toString());
        interrupt.add(generator.genConfigFiles, isrType);

        return interrupt;

    } // generate()

} // class
