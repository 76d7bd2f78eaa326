// Stand-in for the maker's platform (cn.fenrovex.agp.*), written from the project's call sites.
package cn.fenrovex.agp.platform.core.rest;

import java.util.Map;

import org.springframework.web.client.RestTemplate;

/** HTTP calls through Spring's RestTemplate. */
public class RestClient {
    private static final RestClient INSTANCE = new RestClient();

    private final RestTemplate restTemplate = new RestTemplate();

    public static RestClient instance() {
        return INSTANCE;
    }

    /** POSTs request (an HttpEntity or a body) to url, expanding its {placeholders} from uriVars. */
    public <T> T postForObject(String url, Object request, Class<T> responseType, Map<String, ?> uriVars) {
        return restTemplate.postForObject(url, request, responseType, uriVars);
    }
}
