// Stand-in for the maker's platform (cn.fenrovex.agp): encodes a value before it is spliced into
// text.
package cn.fenrovex.agp.platform.core.encoder;

public interface IEncoder {
    /** The encoded value; null stays null. */
    String Encode(String value);
}
