// Stand-in for the maker's platform (cn.fenrovex.agp): the encoders behind IEncoder.
package cn.fenrovex.agp.platform.core.encoder;

public class Encoder {

    /** For values spliced inside '...' SQL literals: doubles every single quote. */
    public static class SqlEncoder implements IEncoder {
        public SqlEncoder() {
        }

        @Override
        public String Encode(String value) {
            return value == null ? null : value.replace("'", "''");
        }
    }

    /** Leaves the value unchanged. */
    public static class NormalEncoder implements IEncoder {
        public NormalEncoder() {
        }

        @Override
        public String Encode(String value) {
            return value;
        }
    }
}
