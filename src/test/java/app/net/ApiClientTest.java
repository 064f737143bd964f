/*
 * Tests the network client against a local stub token server that is started fresh for each test.
 * requestUploadToken hands the raw response body to a success or error callback, and parseResponse
 * turns a body into the given response class, reports success or failure to a listener and returns
 * the result field. The listener records each callback as one string, so the tests can compare
 * both the order and the content of the calls. HttpUtil's query-string builder is checked here as
 * well.
 */
package app.net;

import static com.fentalio.dqt.activity.ActivityTestBase.waitFor;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.fentalio.net.bean.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.UploadTokenServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private UploadTokenServer server;
    private final List<String> calls = new ArrayList<>();
    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onSuccess(String tag, Object object) {
            calls.add("success " + tag + " " + object);
        }

        @Override
        public void onFailure(String tag, int code, String msg) {
            calls.add("failure " + tag + " " + code + " " + msg);
        }
    };

    @Before
    public void tokenService() throws Exception {
        // Port 0 lets the stub choose any free port, and its url() then replaces the client's
        // static upload token URL, so every request made in this class reaches the stub.
        server = new UploadTokenServer(0);
        ApiClient.uploadTokenUrl = server.url();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Blocks until either callback fills the one-slot array: success stores the raw body and
     * failure stores "error " plus the exception, so the caller gets one string either way.
     */
    private String requestToken(String product, String source, String saveKey) throws Exception {
        String[] response = new String[1];
        ApiClient.requestUploadToken(r -> response[0] = (String) r, e -> response[0] = "error " + e, "token", product, source, saveKey);
        waitFor(() -> response[0] != null);
        return response[0];
    }

    @Test
    public void uploadTokenIsFetchedWithTheCommonHeaders() throws Exception {
        Object result = ApiClient.parseResponse("token", requestToken("shop", "camera", "img/1.jpg"), BaseResponse.class, listener);
        assertEquals(UploadTokenServer.token("shop", "camera", "img/1.jpg"), ((JSONObject) result).getString("token"));
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("success token {"));
    }

    @Test
    public void uploadTokenRequestWithAMissingValueSendsNoParameters() throws Exception {
        // With saveKey null the request carries no parameters at all, so the stub answers 400
        // naming product, the first field it checks, and parseResponse reports this as a failure.
        ApiClient.parseResponse("token", requestToken("shop", "camera", null), BaseResponse.class, listener);
        assertEquals(Collections.singletonList("failure token 400 missing product"), calls);
    }

    @Test
    public void parseResponseReportsFailuresAndReturnsTheResult() {
        assertEquals("r", ApiClient.parseResponse("t", "{\"code\":500,\"msg\":\"busy\",\"result\":\"r\"}", BaseResponse.class, listener));
        // An empty msg is replaced by a fixed fallback text, a server-error message in Chinese, so
        // code 404 with msg "" reports that text; non-200 codes still return the result field.
        assertEquals("r", ApiClient.parseResponse("t", "{\"code\":404,\"msg\":\"\",\"result\":\"r\"}", BaseResponse.class, listener));
        assertEquals("ok", ApiClient.parseResponse("t", "{\"code\":200,\"result\":\"ok\"}", BaseResponse.class, listener));
        assertEquals(List.of("failure t 500 busy", "failure t 404 服务器发生了未知错误!", "success t ok"), calls);
    }

    @Test
    public void parseResponseGivesNothingForBadJsonWrongTypeOrNoListener() {
        // Truncated JSON gives null without any callback, while valid JSON that does not fit the
        // target class reports code 0 with a format-mismatch message. With a null listener even a
        // 200 body yields null.
        assertNull(ApiClient.parseResponse("t", "{\"code\":", BaseResponse.class, listener));
        assertTrue(calls.isEmpty());
        assertNull(ApiClient.parseResponse("t", "\"text\"", String.class, listener));
        assertEquals(List.of("failure t 0 数据格式不匹配"), calls);
        assertNull(ApiClient.parseResponse("t", "{\"code\":200,\"result\":\"ok\"}", BaseResponse.class, null));
    }

    @Test
    public void urlParamsAreEncodedAndJoinedOrLeftOut() {
        Map<String, String> params = new LinkedHashMap<>();
        // A null or empty map leaves the URL unchanged. Values are form-encoded, so a space
        // becomes + and & becomes %26, and a URL that already has a query is joined with & instead
        // of ?.
        assertEquals("https://a.example/p", HttpUtil.getUrlWithParams("https://a.example/p", null));
        assertEquals("https://a.example/p", HttpUtil.getUrlWithParams("https://a.example/p", params));
        params.put("q", "a b&c");
        params.put("n", "1");
        assertEquals("https://a.example/p?q=a+b%26c&n=1", HttpUtil.getUrlWithParams("https://a.example/p", params));
        assertEquals("https://a.example/p?x=0&q=a+b%26c&n=1", HttpUtil.getUrlWithParams("https://a.example/p?x=0", params));
        // A single null value makes the whole query be left out, so the bare URL comes back.
        params.put("empty", null);
        assertEquals("https://a.example/p", HttpUtil.getUrlWithParams("https://a.example/p", params));
    }
}
