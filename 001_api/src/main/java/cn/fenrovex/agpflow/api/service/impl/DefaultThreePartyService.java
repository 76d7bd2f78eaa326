/*
 * Implements the engine's three-party service by forwarding each request over HTTP to a platform
 * call endpoint. Each operation fills URI parameters that name a target service and function. It
 * sends its argument as a JSON request body, posting through a single RestClient to the URL held
 * in the AgpCallUrl setting, or to a localhost template when that setting is absent. The app id,
 * auth token and settings come from inherited methods. The nested FetchEntityModeArgument is the
 * request body for the offline data service calls.
 */
package cn.fenrovex.agpflow.api.service.impl;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;
import cn.fenrovex.agp.platform.core.rest.RestClient;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agpflow.engine.IThreePartyService;
import cn.fenrovex.agpflow.engine.entity.EntityInfo;
import cn.fenrovex.agpflow.engine.service.impl.ThreePartyService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * <p>
 * agpflow,agp整合服务，通过agp的通用call接口调用所需服务
 * </p>
 */
public class DefaultThreePartyService extends ThreePartyService implements IThreePartyService {

    //需要调用agp的服务
    public static final String ServiceName_DataSourceService = "Platform_Services_DataSourceService";

    public static final String ServiceName_OfflineDataService = "Acp.Services.OffLineDataService";

    RestClient restClient;

    public DefaultThreePartyService() {
        // One RestClient, obtained here, is used for every call made by this instance.
        this.restClient = RestClient.instance();
    }

    /**
     * 获取调用地址
     *
     * @return String
     */
    private String getCallUrl() {
        String url = this.getAppSetting().getSettingValue("AgpCallUrl");
        // Only a null setting triggers the default. Its placeholders {aid}, {pd}, {fc}, {t} and
        // {dgk} are filled from createUriParams.
        if (url == null) {
            url = "http://localhost:8088/{aid}/call.ashx?pd={pd}&fc={fc}&t={t}&aid={aid}&dgk={dgk}";
        }
        return url;
    }

    /**
     * 获取参数
     * /call.ashx?pd={pd}&fc={fc}&t={t}&aid={aid}&dgk={dgk}
     *
     * @param pd
     * @param fc
     * @return Map
     */
    private Map<String, Object> createUriParams(String pd, String fc) {
        // Keys match the URL template placeholders. aid appears twice in the default template, in
        // the path and in the query, and both places take the same value. ak is also supplied, dgk
        // is always empty, and t is taken from the current time at each call.
        Map<String, Object> params = new HashMap<>();
        params.put("pd", pd);
        params.put("fc", fc);
        params.put("aid", getCurrentAppId());
        params.put("ak", getAuthTokens());
        params.put("t", GeneralUtil.Now().getTime());
        params.put("dgk", "");
        return params;
    }

    /**
     * 包装参数对象
     *
     * @param arg
     * @return Object
     */
    private Object getRequestArg(Object arg) {
        // 头信息
        HttpHeaders headers = new HttpHeaders();
        // 发送数据采用JSON格式
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(type);
        // A String argument is sent as is, which is how saveDataSource forwards its JSON
        // unchanged; any other object is serialized to JSON first.
        HttpEntity<String> formEntity = new HttpEntity<String>((arg instanceof String) ? arg.toString() : SerializeFactory.toJson(arg), headers);
        return formEntity;
    }

    /**
     * @param request
     * @param clazz
     * @param uriParams
     * @return <T> T
     */
    private <T> T callMethod(Object request, Class<T> clazz, Map<String, Object> uriParams) {
        String url = this.getCallUrl();
        // The response body is converted to clazz, for example String for saveDataSource or
        // EntityInfo for getResDict.
        return this.restClient.postForObject(url, getRequestArg(request), clazz, uriParams);
    }

    /**
     * 保存数据源
     *
     * @param argument
     * @return Object
     * @throws Exception
     */
    @Override
    public Object saveDataSource(String argument) throws Exception {
        // The JSON argument is forwarded unparsed to SaveDataSource of the data source service,
        // and the raw response string is returned.
        String r = this.callMethod(argument, String.class, this.createUriParams(ServiceName_DataSourceService, "SaveDataSource"));
        return r;
    }

    /**
     * @param id
     * @param prefix
     * @return String
     * @throws Exception
     */
    @Override
    public String getModelData(String id, String prefix) throws Exception {
        // 调用OffLineDataService的FetchModelData方法
        FetchEntityModeArgument arg = new FetchEntityModeArgument();

        // keyId carries the model id and prefix the prefix; provider and extPara1 stay null.
        arg.setKeyId(id);
        arg.setPrefix(prefix);
        String r = this.callMethod(arg, String.class, this.createUriParams(ServiceName_OfflineDataService, "FetchModelData"));
        return r;
    }

    /**
     * 获取资源字典数据
     *
     * @param entityId
     */
    @Override
    public Object getResDict(String entityId) {
        // 调用OffLineDataService的FetchResDict方法
        FetchEntityModeArgument arg = new FetchEntityModeArgument();
        arg.setKeyId(entityId);
        // Only keyId is set, and the response is read as EntityInfo.
        EntityInfo r = this.callMethod(arg, EntityInfo.class, this.createUriParams(ServiceName_OfflineDataService, "FetchResDict"));
        return r;

    }

    /**
     * 获取数据库配置
     *
     * @param db
     * @return String
     */
    public String getDbConfig(String db) {
        FetchEntityModeArgument arg = new FetchEntityModeArgument();
        arg.setKeyId(db);
        // The db name travels as keyId to FetchDoConfig, and the response string is returned
        // unchanged.
        String r = this.callMethod(arg, String.class, this.createUriParams(ServiceName_OfflineDataService, "FetchDoConfig"));
        return r;
    }

    /**
     * An inner, non-static class, so every instance is tied to the enclosing
     * DefaultThreePartyService.
     */
    public class FetchEntityModeArgument extends PropertyEntity {
        private static final long serialVersionUID = 1L;

        private String keyId;
        private String provider;
        private Object extPara1;
        private String prefix;

        public String getKeyId() {
            return keyId;
        }

        public String getProvider() {
            return provider;
        }

        public Object getExtPara1() {
            return extPara1;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setExtPara1(Object extPara1) {
            this.extPara1 = extPara1;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }
    }
}
