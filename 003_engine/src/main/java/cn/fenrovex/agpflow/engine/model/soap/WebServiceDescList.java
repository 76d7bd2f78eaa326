/*
 * JAXB reads a service definition file straight into this list: with field access switched off,
 * getServices is the only mapped property, and because it returns the list itself each
 * WebServiceDesc element is added as an item.
 */
package cn.fenrovex.agpflow.engine.model.soap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root of a service definition file: one WebServiceDesc element per service.
 */
@XmlRootElement(name = "WebServiceDescList")
@XmlAccessorType(XmlAccessType.NONE)
public class WebServiceDescList extends ArrayList<WebServiceDesc> {
    private static final long serialVersionUID = 1L;

    @XmlElement(name = "WebServiceDesc")
    public List<WebServiceDesc> getServices() {
        return this;
    }
}
