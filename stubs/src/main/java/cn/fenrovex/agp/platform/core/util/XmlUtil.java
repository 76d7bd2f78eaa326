// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

/** XML binding through JAXB. */
public class XmlUtil {
    private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    /**
     * Reads the XML into an object of the given class. The root element's name is not checked, so
     * classes without @XmlRootElement work too.
     */
    public static Object xmlToBean(String xml, Class<?> cls) throws JAXBException, IOException {
        if (xml == null) {
            throw new IOException("no XML to read");
        }
        JAXBContext ctx = CONTEXTS.get(cls);
        if (ctx == null) {
            ctx = JAXBContext.newInstance(cls);
            CONTEXTS.put(cls, ctx);
        }
        return ctx.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), cls).getValue();
    }
}
