/*
 * Wraps an OsGenerator built from a data model context, linking it and then setting it up during
 * construction. It exposes the names of its tasks, interrupts and alarms as string lists. Callers
 * therefore always get a fully linked and set-up generator, or an exception.
 */
package eb.Os.Generator;

import dreisoft.tresos.datamodel2.api.model.CtxtException;
import dreisoft.tresos.datamodel2.api.model.DCtxt;

import eb.Os.Generator.Base.AbstractOsElement;
import eb.Os.Generator.Base.AbstractOsElementList;
import eb.Os.generated.OperationStatus.OsGeneratorOperationStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OsObjectAccessor {

	private final OsGenerator m_osGenerator;

	public OsObjectAccessor(DCtxt context) {
		if(context == null) {
			throw new IllegalArgumentException("Invalid context");
		}

		m_osGenerator = new OsGenerator(context);
		// Linking must succeed before setup runs. Either failure throws a CtxtException carrying
		// the localized status text, so no accessor is returned.
		boolean success = m_osGenerator.link();
		if(!success) {
			throw new CtxtException(OsGeneratorOperationStatus.GENERATOR_LINK().getLocalizedMessage(null));
		}

		success = m_osGenerator.setup();
		if(!success) {
			throw new CtxtException(OsGeneratorOperationStatus.GENERATOR_SETUP().getLocalizedMessage(null));
		}
	}

	public List<String> getTasks() {
		return getElementNames(m_osGenerator.getTasks());
	}

	public List<String> getISRs() {
		return getElementNames(m_osGenerator.getInterrupts());
	}

	public List<String> getAlarms() {
		return getElementNames(m_osGenerator.getAlarms());
	}

	/**
	 * A null list gives an immutable empty list. Otherwise a new list holds the names in the
	 * element list's iteration order.
	 */
	private List<String> getElementNames(AbstractOsElementList<? extends AbstractOsElement> elements) {
		if(elements == null) {
			return Collections.emptyList();
		}

		ArrayList<String> result = new ArrayList<String>(elements.size());
		for(AbstractOsElement element : elements) {
			result.add(element.getName());
		}

		return result;
	}
}
