/*
 * STAND-IN for the configuration tool's data model node (dreisoft.tresos DCtxt).
 * The tool cannot be had here: this small replacement reads the configuration tree from a plain XML file
 * that a user writes and offers the members that the plug-in calls. It is not the tool's code.
 *
 * File format: the root element is the module container; below it
 *   <ctr name="..">  a container          <lst name="..">  a list of containers
 *   <chc name="..">  a choice container, holding the one chosen container
 *   <var name=".." value=".."/>  a parameter <ref name=".." value="Target"/>  a reference (to the target's name)
 * A parameter or reference that stands several times under one name is a list of values.
 * An optional parameter or container is enabled when it is present.
 */
package dreisoft.tresos.datamodel2.api.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A node of the configuration tree: a container, a list, a choice, a parameter or a reference.
 */
public class DCtxt {

	/** The node kinds, as the tag names of the configuration file. */
	private static final List<String> KINDS = List.of("ctr", "lst", "chc", "var", "ref");

	/** Container access. */
	public final Ctr ctr = new Ctr();
	/** Parameter access. */
	public final Var var = new Var();
	/** Node kind and presence. */
	public final Any any = new Any();
	/** Access options. */
	public final Opt opt = new Opt();

	private final String m_kind;
	private final String m_name;
	private final String m_value;
	private final DCtxt m_parent;
	private final List<DCtxt> m_children = new ArrayList<DCtxt>();
	private int m_options = 0;

	private DCtxt(Element element, DCtxt parent) {
		m_kind = element.getTagName();
		m_name = element.getAttribute("name");
		m_parent = parent;
		if (!KINDS.contains(m_kind) || m_name.isEmpty()) {
			throw new CtxtException("configuration: <" + m_kind + "> needs to be one of " + KINDS + " with a name");
		}
		m_value = element.hasAttribute("value") ? element.getAttribute("value") : element.getTextContent().trim();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				m_children.add(new DCtxt((Element) child, this));
			}
		}
	}

	/**
	 * Reads a configuration file.
	 * @param file the XML file
	 * @return the module node (the root element)
	 */
	public static DCtxt load(File file) {
		try {
			return new DCtxt(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement(), null);
		} catch (CtxtException e) {
			throw e;
		} catch (Exception e) {
			throw new CtxtException("configuration " + file + " cannot be read: " + e.getMessage());
		}
	}

	/** @return the short name of this node */
	public String getName() {
		return m_name;
	}

	/** @return the node that holds this one, or null for the module */
	public DCtxt getParent() {
		return m_parent;
	}

	/** @return the '/'-separated path of this node from the module's parent */
	public String getPath() {
		return (m_parent == null ? "" : m_parent.getPath()) + "/" + m_name;
	}

	/**
	 * @return the position of this entry in its list, counted from one when option 2 is set, else from zero
	 */
	public int getIndex() {
		int index = m_parent == null ? 0 : m_parent.m_children.indexOf(this);
		return (m_options & 2) != 0 ? index + 1 : index;
	}

	/** @return the children of a node; a choice hands on those of its chosen container */
	private List<DCtxt> children() {
		if (m_kind.equals("chc")) {
			return m_children.isEmpty() ? m_children : m_children.get(0).m_children;
		}
		return m_children;
	}

	/**
	 * @param path '/'-separated names below this node
	 * @return all nodes at that path, in file order
	 */
	private List<DCtxt> find(String path) {
		List<DCtxt> nodes = List.of(this);
		for (String name : path.split("/")) {
			List<DCtxt> next = new ArrayList<DCtxt>();
			for (DCtxt node : nodes) {
				for (DCtxt child : node.children()) {
					if (child.m_name.equals(name)) {
						next.add(child);
					}
				}
			}
			nodes = next;
		}
		return nodes;
	}

	/** Container access. */
	public class Ctr {
		/** @return the entries of this list, or the children of this container */
		public List<DCtxt> getEntries() {
			return children();
		}

		/**
		 * @param path path of a list below this node
		 * @return its entries; none when the list is absent
		 */
		public List<DCtxt> getEntries(String path) {
			List<DCtxt> entries = new ArrayList<DCtxt>();
			for (DCtxt list : find(path)) {
				entries.addAll(list.children());
			}
			return entries;
		}
	}

	/** Parameter access. */
	public class Var {
		/**
		 * @param path path of a parameter or reference below this node
		 * @return its value, null when it is absent
		 */
		public String getValue(String path) {
			String[] values = getValues(path);
			return values.length == 0 ? null : values[0];
		}

		/**
		 * @param path path of a parameter below this node
		 * @return its value, the empty string when it is absent
		 */
		public String getString(String path) {
			String value = getValue(path);
			return value == null ? "" : value;
		}

		/**
		 * @param path path of a parameter or reference below this node
		 * @return the values of every parameter or reference at that path, in file order
		 */
		public String[] getValues(String path) {
			List<String> values = new ArrayList<String>();
			for (DCtxt node : find(path)) {
				if (node.m_kind.equals("var") || node.m_kind.equals("ref")) {
					values.add(node.m_value);
				}
			}
			return values.toArray(new String[0]);
		}
	}

	/** Node kind and presence. */
	public class Any {
		/** @return true when this node is a list */
		public boolean isLst() {
			return m_kind.equals("lst");
		}

		/**
		 * @param path path below this node
		 * @return true when a node stands at that path (an optional node is enabled)
		 */
		public boolean exists(String path) {
			return !find(path).isEmpty();
		}

		/**
		 * @param path path of a choice container below this node
		 * @return the name of the chosen container, null when there is none
		 */
		public String getChoice(String path) {
			for (DCtxt node : find(path)) {
				if (node.m_kind.equals("chc") && !node.m_children.isEmpty()) {
					return node.m_children.get(0).m_name;
				}
			}
			return null;
		}
	}

	/** Access options. */
	public class Opt {
		/** @param options option bits; 2 makes {@link DCtxt#getIndex()} count from one */
		public void setOptions(int options) {
			m_options = options;
		}
	}
}
