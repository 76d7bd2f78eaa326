// Stand-in for the maker's platform (cn.fenrovex.agp): creates an encoder by type.
package cn.fenrovex.agp.platform.core.encoder;

public class EncoderFactory {

    public enum EncoderType {
        Normal, Sql
    }

    public static IEncoder createEncoder(EncoderType type) {
        return type == EncoderType.Sql ? new Encoder.SqlEncoder() : new Encoder.NormalEncoder();
    }
}
