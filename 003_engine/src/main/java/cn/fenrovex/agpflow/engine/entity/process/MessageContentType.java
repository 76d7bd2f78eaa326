/*
 * Format of a message body. valueOf(Integer) resolves a code through EnumUtil, passing Text as the
 * default.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum MessageContentType implements EnumUtil.IEnumValue{
	 Text,
     Html,
     Xaml;
	 
	 public static MessageContentType valueOf(Integer i) { return (MessageContentType) EnumUtil.valueOf(values(), i, Text); }
}
