package cn.fenrovex.agpflow.engine.model.soap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Description of one web service in a definition file: its methods, and for each method the
 * modules that run in order. Elements carry the field names, for example
 * {@code <WebServiceDesc><Name>s</Name><Methods><MethodDesc>...</MethodDesc></Methods></WebServiceDesc>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WebServiceDesc {
    @XmlElement(name = "Name")
    private String name;

    /**
     * An inactive service runs nothing. A description without the element is active.
     */
    @XmlElement(name = "IsActive")
    public boolean IsActive = true;

    @XmlElementWrapper(name = "Methods")
    @XmlElement(name = "MethodDesc")
    public List<MethodDesc> Methods = new ArrayList<>();

    public String getName() {
        return name;
    }

    /**
     * Called after unmarshalling: lists left out of the XML become empty lists.
     */
    public void afterDeserialize() {
        if (Methods == null) Methods = new ArrayList<>();
        for (MethodDesc method : Methods) {
            if (method.Modules == null) method.Modules = new ArrayList<>();
        }
    }

    /**
     * 服务的方法
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class MethodDesc {
        @XmlElement(name = "Name")
        private String name;

        @XmlElementWrapper(name = "Modules")
        @XmlElement(name = "ModuleDesc")
        public List<ModuleDesc> Modules = new ArrayList<>();

        public String getName() {
            return name;
        }
    }

    /**
     * One module run by a method: the template that does the work, and its arguments by key
     * (see ModuleConst). Also read alone from XML.
     */
    @XmlRootElement(name = "ModuleDesc")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ModuleDesc {
        @XmlElement(name = "TemplateName")
        public String TemplateName;

        @XmlElement(name = "DisplayName")
        public String DisplayName;

        @XmlElement(name = "IsNotExecute")
        private boolean IsNotExecute;

        @XmlElement(name = "IsLogWhenStart")
        private boolean IsLogWhenStart;

        @XmlElement(name = "Args")
        private Map<String, String> Args = new HashMap<>();

        public boolean isIsNotExecute() {
            return IsNotExecute;
        }

        public boolean isIsLogWhenStart() {
            return IsLogWhenStart;
        }

        /**
         * The argument with this key, or null when it is not set.
         */
        public String getArgValue(String key) {
            return Args == null ? null : Args.get(key);
        }
    }

    /**
     * SOAP 协议版本
     */
    public enum SoapVersion {
        Soap11,
        Soap12
    }
}
