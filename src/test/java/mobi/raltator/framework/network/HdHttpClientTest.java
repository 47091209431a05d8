/*
 * Robolectric tests of HdHttpClient against the local API server that AppHost.startServer brings
 * up on port 18631 before each test. One test checks query encoding, and that extra parameters are
 * appended to a URL that already has a query. The other checks how a 404, a refused connection and
 * a main-thread request turn into HdHttpResponseException or HdHttpRequestException.
 */
package mobi.raltator.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import mobi.raltator.movie.android.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HdHttpClientTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh client with gzip and
     * timeout/retry support.
     */
    private final HdHttpClient client = new HdHttpClient().supportGzip().supportTimeoutAndRetry();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void queryIsEncodedAndAppendedToAnExistingQuery() throws Exception {
        List<BasicNameValuePair> params = Arrays.asList(new BasicNameValuePair("keyword", "夏日 a&b"),
                new BasicNameValuePair("p", "2"));
        // Values are UTF-8 percent-encoded with a space as '+' and '&' as %26, and the pairs are
        // joined with '&' in list order.
        assertEquals("keyword=%E5%A4%8F%E6%97%A5+a%26b&p=2", client.buildQueryString(params));

        // The URL already carries mtype=0, so p=3 has to be joined with '&'; the server answering
        // with currentpage 3 shows the parameter arrived.
        HdHttpResponse res = client.get("http://127.0.0.1:18631/api/v1/movie/list?mtype=0",
                Arrays.asList(new BasicNameValuePair("p", "3")));
        assertEquals(3, res.asJSONObject().getJSONObject("data").getJSONObject("pageInfo").getInt("currentpage"));
    }

    @Test
    public void failuresMapToTheirExceptions() throws Exception {
        try {
            client.get("http://127.0.0.1:18631/nothing");
            fail();
        } catch (HdHttpResponseException e) {
            // A response that arrives with an error status is reported with that status code.
            assertEquals(404, e.getStatusCode());
        }
        try {
            // Port 1 refuses the connection, so there is no response and the request exception
            // carries -1 as its status.
            client.get("http://127.0.0.1:1/");
            fail();
        } catch (HdHttpRequestException e) {
            assertEquals(-1, e.getStatusCode());
        }
        try {
            // The test body runs on the thread Robolectric treats as the main thread, so a client
            // with the main-thread check rejects the call.
            new HdHttpClient().supportMainThreadCheck().get("http://127.0.0.1:18631/api/v1/movie/cates");
            fail();
        } catch (HdHttpRequestException e) {
            assertTrue(e.getMessage().contains("main thread"));
        }
    }
}
