package cn.fenrovex.agpflow.engine.model.soap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A node of the data tree that SOAP modules work on. Every node has a key; a complex object holds
 * named children, a collection holds a list of items and a simple object holds a text value.
 */
public abstract class NamedObject {
    private String key;

    private NamedObject parent;

    protected NamedObject(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The complex object this node was added to, or null for a root.
     */
    public NamedObject getParent() {
        return parent;
    }

    /**
     * Writes this node as an element named by its key under the given element.
     */
    protected abstract void writeXml(Element parentElement);

    /**
     * Object with named children, kept in insertion order and keyed by the child's key.
     */
    public static class ComplexObject extends NamedObject {
        private final Map<String, NamedObject> properties = new LinkedHashMap<>();

        public ComplexObject(String key) {
            super(key);
        }

        public Map<String, NamedObject> getProperties() {
            return properties;
        }

        /**
         * Adds or replaces the child with the same key and makes this object its parent.
         */
        public void addChild(NamedObject child) {
            child.parent = this;
            properties.put(child.getKey(), child);
        }

        /**
         * The whole subtree as XML, one element per node.
         */
        public String toXml() {
            Element element = DocumentHelper.createElement(getKey());
            writeChildren(element);
            return element.asXML();
        }

        @Override
        protected void writeXml(Element parentElement) {
            writeChildren(parentElement.addElement(getKey()));
        }

        private void writeChildren(Element element) {
            for (NamedObject child : properties.values()) {
                child.writeXml(element);
            }
        }
    }

    /**
     * Object holding a list of items; each item keeps its own key.
     */
    public static class CollectionObject extends NamedObject {
        private final List<NamedObject> items = new ArrayList<>();

        public CollectionObject(String key) {
            super(key);
        }

        public List<NamedObject> getItems() {
            return items;
        }

        @Override
        protected void writeXml(Element parentElement) {
            Element element = parentElement.addElement(getKey());
            for (NamedObject item : items) {
                item.writeXml(element);
            }
        }
    }

    /**
     * Leaf with a text value. toString returns the value, so Convert.toString reads it.
     */
    public static class SimpleObject extends NamedObject {
        private final String value;

        public SimpleObject(String key, String value) {
            super(key);
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        protected void writeXml(Element parentElement) {
            Element element = parentElement.addElement(getKey());
            if (value != null) element.setText(value);
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
