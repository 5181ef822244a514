package com.fenvetia.http.request;

import com.fenvetia.http.model.HttpResponse;
import com.priletor.saas.driver.api.ApiClient;
import com.priletor.saas.driver.bean.WaybillList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The response envelope {ret, msg, content} as HttpRequester reads it, through ApiClient against
 * a local server that answers every request with the body set by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    private HttpServer server;
    private volatile String answer;
    private volatile String lastQuery;
    private volatile String lastPlatformHeader;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            lastPlatformHeader = exchange.getRequestHeaders().getFirst("platform");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ApiClient.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void ret0GivesSuccessWithParsedContent() {
        answer = "{\"ret\":0,\"msg\":\"ok\",\"content\":{\"route_list\":[{\"route_id\":\"R1\"}],\"total\":1}}";

        HttpResponse<WaybillList> response = ApiClient.getWaybillList("0", "20");

        assertEquals(HttpResponse.SUCCESS, response.getCode());
        assertEquals("R1", response.getData().get(0).getWaybillNo());
        assertEquals(answer, response.getBody());
        // GET: the call's fields and the timestamp in the query, the common fields as headers.
        assertTrue(lastQuery, lastQuery.contains("pn=0") && lastQuery.contains("rn=20") && lastQuery.contains("timestamp="));
        assertEquals("android", lastPlatformHeader);
    }

    @Test
    public void otherRetGivesServerErrorWithRetAndMsg() {
        answer = "{\"ret\":1001,\"msg\":\"请重新登录\",\"content\":{}}";

        HttpResponse<WaybillList> response = ApiClient.getWaybillList("0", "20");

        assertEquals(HttpResponse.SERVER_ERROR, response.getCode());
        assertEquals(1001, response.getErrorCode());
        assertEquals("请重新登录", response.getMessage());
        assertNull(response.getData());
    }

    @Test
    public void ret2GivesNoUpdate() {
        answer = "{\"ret\":2,\"msg\":\"no change\"}";

        HttpResponse<WaybillList> response = ApiClient.getWaybillList("0", "20");

        assertEquals(HttpResponse.NO_UPDATE, response.getCode());
        assertNull(response.getData());
    }

    @Test
    public void bodyThatIsNotJsonGivesDataError() {
        answer = "<html>502 Bad Gateway</html>";

        HttpResponse<WaybillList> response = ApiClient.getWaybillList("0", "20");

        assertEquals(HttpResponse.DATA_ERROR, response.getCode());
        assertNull(response.getData());
        assertEquals(answer, response.getBody());
    }
}
