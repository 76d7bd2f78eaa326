/*
 * Holds the string names under which module arguments are stored and looked up. ShowContentModule,
 * for instance, reads its extra message by passing ShowContentModuleExtraMessageKey to
 * ModuleDesc.getArgValue. Most values spell the field's own name, usually without the Key suffix,
 * and a stored description must use that string, not the Java identifier. A few fields hold fixed
 * values rather than key names, such as the input argument area name and the default encoding.
 */
package cn.fenrovex.agpflow.engine.soap.module;

/**
 * Every member is a public static final String literal, so each is a compile-time constant that
 * javac copies into referencing classes; changing a value means recompiling those classes too. No
 * two constants here share a string, and a new one must not reuse an existing string, because
 * modules look arguments up by string and two settings would collide.
 */
public class ModuleConst {
    /**
     * 输入参数数据区域的名称
     */
    public static final String InputParamDataSourceName = "InputArg";

    /**
     * Its value is a charset name rather than a lookup key; Java's Charset.forName matches names
     * regardless of case, so "utf-8" and "UTF-8" name the same charset.
     */
    public static final String DefaultEncoding = "utf-8";

    /**
      wsdl文件内容保存的key
     */
    public static final String DefinitionFileKey = "PAM_WS_DEFINITIONFILE";
    /**
     * 服务名称保存的key
     */
    public static final String ServiceNameKey = "PAM_WS_SERVICENAME";
    /**
     * 方法名称保存的key
     */
    public static final String MethodNameKey = "PAM_WS_METHODNAME";
    /*
      目标数据来源，数据库类型，如oracle, sqlserver, mysql等
     */
    public static final String TargetDbKey = "TargetDb";

    /*
      目标对象路径
     */
    public static final String TargetObjectPathKey = "TargetObjectPath";

    /*
      源对象路径，表示从哪一个对象开始序列化
     */
    public static final String SourceObjectPathKey = "SourceObjectPath";

    /*
      数据来源，非数据库类型
     */
    public static final String DataSourceKey = "DataSource";

    /**
     * 字符编码
     */
    public static final String EncodingKey = "Encoding";

    /*
     是否对XML进行缩进
     */
    public static final String IsIndentKey = "IsIndent";

    /*
     是否记录XML声明头
     */
    public static final String IsWriteDeclarationKey = "IsWriteDeclaration";

    /*
     存放参数生命周期开始的模块对象，主要是序列化和反序列化模块。
     */
    public static final String NowParamKey = "NowParamKey";

    /**
     * 日期时间格式key
     */
    public static final String DateTimeFormatKey = "DateTimeFormat";
    /**
     * 集合类 mapping 关系表
     */
    public static final String MemberDescKey = "MemberDesc";

    /**
     * 序列化为xml时是否插入换行
     */
    public static final String IsInsertLineBreaksKey = "IsInsertLineBreaks";

    /**
     * 各个要校验的项的配置，xml格式
     */
    public static final String CheckItemXmlKey = "CheckItemXml";

    /**
     * 数据转换时是否包含下级数据（子级）
     */
    public static final String IsIncludeChildKey = "IsIncludeChild";

    /**
     * 是否批量执行SQL
     */
    public static final String IsBatchExecuteSql = "IsBatchExecuteSql";

    /**
     * 执行的SQL语句
     */
    public static final String SqlKey = "Sql";

    /**
     * 执行的存储过程名称
     */
    public static final String StoreProcedureKey = "StoreProcedure";

    /**
     * 参数映射表xml
     */

    public static final String ParamMappingXmlKey = "ParamMappingXml";

    /**
     * 输入参数映射表xml
     */
    public static final String InputParamMappingXmlKey = "InputParamMappingXml";

    /**
     * 是否重新抛出异常key
     */
    public static final String IsRethrowErrorKey = "IsRethrowError";

    /**
     * 异常系统模块序列化后的XML
     */
    public static final String TryCatchModuleXmlKey = "TryCatchModuleXml";

    /**
     * 错误时系统模块序列化后的XML
     */
    public static final String ErrorModuleXmlKey = "ErrorModuleXml";

    /**
     * 模块名称
     */
    public static final String ModuleNameKey = "ModuleName";

    /**
     * 组合系统模块描述序列化后的xml
     */
    public static final String CompositeModuleDescXmlKey = "CompositeModuleDescXml";

    /**
     * 事务系统模块描述序列化后的xml
     */
    public static final String TransactionModuleDescXmlKey = "TransactionModuleDescXml";

    /*
    循环模块序列化后的xml
     */
    public static final String ForeachModuleDescXml = "ForeachModuleDescXml";

    /**
     * 循环执行的条件
     */
    public static final String WhileConditionKey = "WhileCondition";

    /**
     * 循环模块序列化后的xml
     */
    public static final String WhileModuleDescXml = "WhileModuleDescXml";

    /**
     * 编码方式key
     */
    public static final String EncoderTypeKey = "EncoderType";

    /**
     * 值转换成枚举类型key
     */
    public static final String ValueToEnumTypeKey = "ValueToEnumType";

    /**
     * 转换成的类型名称
     */
    public static final String ConvertToTypeKey = "ConvertToType";

    /**
     * 条件值key
     */
    public static final String ConditionExpectedValueKey = "ConditionExpectedValue";

    /**
     * 条件值为true时执行的模块的xml
     */
    public static final String IfConditionTrueModuleXmlKey = "IfConditionTrueModuleXml";

    /**
     * 条件值为false时执行的模块的xml
     */
    public static final String IfConditionElseModuleXmlKey = "IfConditionElseModuleXml";

    /**
     * 将要设置为的值key
     */
    public static final String ValueToSetKey = "ValueToSet";

    /**
     * xml验证key
     */
    public static final String XmlInvalidModuleXmlKey = "XmlInvalidModuleXml";

    /**
     * 提示信息(提示语),key
     */
    public static final String ErrorMessageKey = "ErrorMessage";

    /**
     * xml文件反序列化对象存储路径key
     */
    public static final String XmlDeSerializeObjectStorePathKey = "XmlDeSerializeObjectStorePath";

    /**
     * 序列化对象存储路径key
     */
    public static final String XmlSerializeObjectStorePathKey = "XmlSerializeObjectStorePath";

    /**
     * 读取xml文件对象存储路径key
     */
    public static final String ReadXmlFileStorePathKey = "ReadXmlFileStorePath";

    /**
     * base64编码对象存储路径key
     */
    public static final String Base64EncodingObjectStorePathKey = "Base64EncodingObjectStorePath";
    /**
     * base64解码对象存储路径key
     */
    public static final String Base64DecodingObjectStorePathKey = "Base64DecodingObjectStorePath";

    /**
     * 输出信息key
     */
    public static final String ShowContentModuleExtraMessageKey = "ShowContentModuleExtraMessage";

    /**
     * 数据源列表key
     */
    public static final String DataSourcesXmlKey = "DataSourcesXml";


    /**
     * Argument name spelled exactly like the field; the field can be renamed freely, but changing
     * the string breaks any stored description that uses it.
     */
    public static final String ProcTargetSource = "ProcTargetSource";

    /**
     * 是否为常量key
     */
    public static final String IsConstKey = "IsConst";


    /**
     * 是否为变量key
     */
    public static final String IsVariable = "IsVariable";

    /**
     * 消息格式化字符串key
     */
    public static final String MessageFormatKey="MessageFormat";


    /**
     * FTP服务器地址key
     */
    public static final String FtpServerKey="FtpServer";

    /**
     * FTP服务器用户名key
     */
    public static final String FtpUserNameKey="FtpUserName";

    /**
     * FTP服务器用户名密钥key
     */
    public static final String FtpPasswordKey="FtpPassword";

    /**
     * FTP服务器路径key
     */
    public static final String FtpFilePathKey="FtpFilePath";

    /**
     * FTP文件保存地址key
     */
    public static final String FtpLocalFileStorePathKey="FtpLocalFileStorePath";

    /**
     * 本地文件保存地址key
     */
    public static final String FilePathKey="FilePath";

    /**
     * 本地文件名保存地址key
     */
    public static final String FileNameStorePathKey="FileNameStorePath";

    /**
     * 上传附件路径/id
     */
    public static final String AttachPointIdKey="AttachPointId";

    /**
     * 上传附件大小
     */
    public static final String AttachSizeKey="AttachSize";

    /**
     * 是否删除本地文件
     */
    public static final String IsDeleteLocalFileKey="IsDeleteLocalFile";

    /**
     * WFInstanceId
     */
    public static final String WFInstanceIdKey="WFInstanceId";

    /**
     * jSonStorePath
     */
    public static final String JsonStorePathKey="JsonStorePath";
    /**
     * contentType
     */
    public static final String ContentTypeKey="ContentType";

    /**
     * userIdPath
     */
    public static final String UserIdPathKey="UserIdPath";

    /**
     * sessionIdPath
     */
    public static final String SessionIdPathKey="SessionIdPath";

    /**
     * sessionErrorPath
     */
    public static final String SessionErrorPathKey="SessionErrorPath";

    /**
     * sessionCheckResultPath
     */
    public static final String SessionCheckResultPathKey="SessionCheckResultPath";

    /**
     * 授权token
     */
    public static final String AuthToken="AuthToken";

    /**
     * 授权用户相关信息的列
     */
    public static final String AuthFields="AuthFields";

    /*
     *从后台接口获取随机字符串是否有效时间戳
     */
    public static final String AuthTimeTick="AuthTimeTick";

    /**
     * Sits with the AuthToken, AuthFields and AuthTimeTick keys, and like them its string matches
     * the field name.
     */
    public static final String AuthExpiredMinutes="AuthExpiredMinutes";

    /**
     * baseUrlPath
     */
    public static final String BaseUrlPath="BaseUrlPath";

    /**
     * Belongs to the Is-prefixed flag keys alongside IsIndentKey and IsConstKey; it has no Key
     * suffix, but its string still equals the field name.
     */
    public static final String IsRelativePath="IsRelativePath";

    /**
     * saveUrlNodeName
     */
    public static final String SaveUrlNodeName="SaveUrlNodeName";

    /**
     * UrlParamObjectPath表示url类型数据的存储位置
     */
    public static final String UrlParamObjectPath="UrlParamObjectPath";

    /**
     * UrlParamFields
     */
    public static final String UrlParamFields="UrlParamFields";

    /**
     * UrlQueryStringFields
     */
    public static final String UrlQueryStringFields="UrlQueryStringFields";

    /**
     * ParamNodeName
     */
    public static final String ParamNodeName="ParamNodeName";

    /**
     * ParamObjectPath
     */
    public static final String ParamObjectPath="ParamObjectPath";

    /**
     * StorePath
     */
    public static final String StorePath="StorePath";

    /**
     * The string drops the Key suffix that the field name carries, as with most fields ending in
     * Key.
     */
    public static final String InvokeMockDataKey="InvokeMockData";

    /**
     * One of the trailing keys without a Key suffix; its string equals the field name.
     */
    public static final String WsNamespacePrefix="WsNamespacePrefix";

    public static final String RequestParamPath="RequestParamPath";

    /**
     * Request and response encodings have separate keys, both distinct from the general Encoding
     * key and from the DefaultEncoding value.
     */
    public static final String RequestEncoding="RequestEncoding";

    public static final String ResponseEncoding="ResponseEncoding";

    /**
     * Last argument name in the class; like the others it is looked up by its exact string.
     */
    public static final String RootNodeName="RootNodeName";
}
