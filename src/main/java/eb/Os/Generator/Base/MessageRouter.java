package eb.Os.Generator.Base;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.generator.api.generator.CodeGeneratorContext;
import dreisoft.tresos.lib2.api.log.APIOperationStatus;

/**
 * ----------------------------------------------------------------------------
 * Class for convenient message setting
 * 
 */
public class MessageRouter {
	
	/**
	 * A null context puts the router in silent mode: messages are dropped and nothing is printed.
	 */
	private CodeGeneratorContext m_context = null;
	
	/**
	 * Accepts a null context; no check is made here.
	 */
	public MessageRouter(CodeGeneratorContext context) throws CtxtException {
		m_context = context;
	}
	
	/**
	 * Adds a message to the context; ignored if there is no context
	 */
	public void addMessage(APIOperationStatus status) {
		if ( m_context != null ) {
			m_context.addMessage(status);
		}
	}
	
	/**
	 * Print out gathered messages, if there are any
	 */
	public void printMessages() {
		if ( m_context != null ) {
			m_context.printMessages();
		}
	}
	
	/**
	 * Accessor to this router's messaging status
	 * If there is no context we assume to be in silence
	 */
	public boolean isSilentMode() {
		return (m_context == null);
	}
	
}
