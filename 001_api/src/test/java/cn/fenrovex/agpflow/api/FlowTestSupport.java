/*
 * A base for integration tests that start App over HTTP on a random port. Subclasses reach the
 * program in three ways: JSON POSTs to its /api/flowservice routes, a count of the client-queue
 * pushes recorded by MQService, and plain SQL on the "Default" database for setting up fixtures
 * and checking results. The SQL helpers pass no parameters, so every value is inlined into the
 * statement text by the caller.
 */
package cn.fenrovex.agpflow.api;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.service.core.MQService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/** The started program (App over HTTP, on a random port) and SQL on its Default database. */
@SpringBootTest(classes = App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class FlowTestSupport {
    /**
     * Spring Boot points this template at the random port, so the relative paths built in post
     * reach the running App.
     */
    @Autowired
    protected TestRestTemplate rest;

    /**
     * Posts to /api/flowservice/<route> and returns the reply parsed as a JSON object. For
     * example, route "startworkflow" hits /api/flowservice/startworkflow.
     */
    protected JSONObject post(String route, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The body string is parsed into a JSONObject first, so it is sent as a JSON object with
        // the content type set above, not as a quoted string.
        return rest.postForObject("/api/flowservice/" + route, new HttpEntity<>(JSON.parseObject(json), headers), JSONObject.class);
    }

    /** How many "TaskNumChanged" pushes to the client queue named this user so far. */
    protected static long taskNumChangedTo(String user) {
        // Wraps the receiver list in commas so that a user only matches a whole entry. For user
        // "u1", the list "u10,u1" becomes ",u10,u1," and contains ",u1,", while "u10" alone
        // becomes ",u10," and does not.
        return MQService.instance().getPostedMessages().stream().filter(m -> "TaskNumChanged".equals(m.getTopic())
                && "AGPClientMQ".equals(m.getQueueName()) && ("," + m.getRecieverIds() + ",").contains("," + user + ",")).count();
    }

    protected static IDB db() {
        // Each call opens a handle by the name "Default"; the helpers below use it for a single
        // statement.
        return IDBFactory.createDataBase("Default");
    }

    protected static void sql(String... statements) {
        // Runs the statements one by one in the given order, so a later statement can rely on an
        // earlier one, as the delete-before-insert pairs in the subclasses do.
        for (String s : statements)
            db().executeUpdate(s, null);
    }

    protected static List<Map<String, Object>> rows(String query) {
        return db().selectMaps(query, null);
    }

    protected static Object scalar(String query) {
        return db().executeScalar(query, null);
    }
}
