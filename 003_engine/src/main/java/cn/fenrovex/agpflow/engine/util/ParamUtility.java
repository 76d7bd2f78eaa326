/*
 * Builds parameter maps keyed by tokens of the form "@@KEY@@", always upper-cased, and substitutes
 * their values into text. For example, addParam with key "name" stores the key "@@NAME@@", and
 * addWorkflowParam with "id" stores "@@PAM_WFID@@". replaceParam encodes each value with the given
 * or default encoder, then replaces every token in the content for each map entry in turn. Null
 * values are stored as "".
 */
package cn.fenrovex.agpflow.engine.util;

import cn.fenrovex.agp.platform.core.encoder.EncoderFactory;
import cn.fenrovex.agp.platform.core.encoder.IEncoder;
import cn.fenrovex.agp.platform.utils.CaseMap;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParamUtility {

	private static final String paramFormat = "@@%s@@";// %s是替换内容

	private static final String paramWFPrefix = "PAM_WF";// 流程参数表达式的前缀

	public static void addWorkflowParam(Map<String, String> paramList, String key, String value) {
		if (StringUtils.isEmpty(key))
			return;

		addParam(paramList, paramWFPrefix + key, value);
	}

	/**
	 * 将key转换为参数变量标识形式
	 * 
	 * @param key
	 *            参数键
	 * @return 表达式
	 */
	public static String toKeyToken(String key) {
		// Produces the same token that addParam stores, for example "x" becomes "@@X@@".
		String keyToken = String.format(paramFormat, key);
		keyToken = keyToken.toUpperCase();
		return keyToken;
	}

	/**
	 * 规范化key和value到参数列表
	 * 
	 * @param paramList
	 *            参数列表
	 * @param key
	 *            参数变量key
	 * @param value
	 *            参数变量值
	 */
	public static void addParam(Map<String, String> paramList, String key, String value) {
		if (StringUtils.isEmpty(key)) {
			return;
		}

		// 格式化key
		String keyToken = String.format(paramFormat, key);
		keyToken = keyToken.toUpperCase();
		addParamToken(paramList, keyToken, value);
	}

	/**
	 * 将key和value添加到参数列表
	 * 
	 * @param paramList
	 *            参数列表
	 * @param key
	 *            参数变量key
	 * @param value
	 *            参数变量值
	 */
	public static void addParamToken(Map<String, String> paramList, String key, String value) {
		// The key is upper-cased again here, so callers that pass a raw token still get an
		// upper-case key.
		if (StringUtils.isEmpty(key)) {
			return;
		}

		key = key.toUpperCase();

		// 检查key是否已存在，存在的话，强制用新的值覆盖掉原始的值
		paramList.put(key, value == null ? "" : value);
	}

	/**
	 * 替换内容中的参数标识
	 */
	public static String replaceParam(String content, Map<String, String> paramList) {
		// Uses the Normal encoder type for values.
		return replaceParam(content, paramList, EncoderFactory.createEncoder(EncoderFactory.EncoderType.Normal));
	}

	// 替换内容中的参数标识
	public static String replaceParam(String content, Map<String, String> paramList, EncoderFactory.EncoderType encoderType) {
		IEncoder encoder = EncoderFactory.createEncoder(encoderType);
		return replaceParam(content, paramList, encoder);
	}

	// 替换内容中的参数标识
	public static String replaceParam(String content, Map<String, String> paramList, IEncoder encoder) {
		// Null or empty parameters, or blank content, return the content untouched, and each value
		// is encoded before substitution.
		if (paramList == null || paramList.isEmpty() || StringUtils.isBlank(content)) {
			return content;
		}

		for (Map.Entry<String, String> item : paramList.entrySet()) {
			content = replaceParam(content, item.getKey(), encoder.Encode(item.getValue()));
		}

		return content;
	}

	/**
	 * Rewrites the builder's whole contents in place with the substituted text.
	 */
	public static void replaceParam(StringBuilder builder, Map<String, String> paramList, IEncoder encoder) {
		String temp = replaceParam(builder.toString(), paramList, encoder);
		builder.replace(0, builder.length(), temp);
	}

	/**
	 * 执行参数和值的替换动作
	 * 
	 * @param builder
	 *            待替换的内容
	 * @param key
	 *            参数标识
	 * @param value
	 *            参数值
	 */
	private static String replaceParam(String builder, String key, String value) {
		// 防止空指针异常导致的执行流程失败
		if (builder != null) {
			// The first pass replaces the quoted token with the quoted encoded value. The key is
			// matched literally.
			Pattern pattern = Pattern.compile("'" + Pattern.quote(key) + "'", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(builder);
			builder = matcher.replaceAll(Matcher.quoteReplacement("'" + (value == null ? "" : value) + "'"));

			// Pattern.quote makes "@@" and any regex characters in the key match literally.
			// CASE_INSENSITIVE lets "@@name@@" in content match the upper-case key.
			pattern = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(builder);
			// value为空时替换为空字符串''
			builder = matcher.replaceAll(StringUtils.isBlank(value) ? "''" : Matcher.quoteReplacement(value));
		}
		return builder;
	}

	/**
	 * 合并两个参数列表
	 */
	public static void mergeParams(Map<String, String> paramList, Map<String, String> toMergeParamList) {
		if (toMergeParamList == null)
			return;

		for (Map.Entry<String, String> keyValuePair : toMergeParamList.entrySet()) {
			paramList.put(keyValuePair.getKey(), keyValuePair.getValue() == null ? "" : keyValuePair.getValue());
		}
	}

	/**
	 * 转换UI值中带有的formdata和变量列表
	 * @param from UI值
	 */
	public static Map<String, String> convertUiValues(Map<String, ? extends Object> from) {
		// Each key is turned into an "@@KEY@@" token through addParam, and each value into a
		// string through Convert.toString.
		Map<String, String> map = new CaseMap();
		if(from != null) {
			for(String s : from.keySet()) {
				addParam(map, s, Convert.toString(from.get(s)));
			}
		}
		return map;
	}
}
