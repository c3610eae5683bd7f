/*
 * Exercises the payment calls a page makes through the DongHeJSInterface bridge on MainActivity.
 * Each test builds a fresh bridge with page() and passes a JSON payload shaped {"data":{...}}. It
 * then checks the effects: the toast text, the activities Robolectric saw started, the requests
 * recorded by the Harness server, and the PayInfo singleton that later screens read. Requests sent
 * to WeChat are flattened into text by nextWeChatRequest, so the checks on them are substring
 * matches.
 */
package com.zendedor.tweb;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zendedor.tweb.activity.OrderActivity;
import com.zendedor.tweb.activity.PayResultActivity;
import com.zendedor.tweb.agentWebView.DongHeJSInterface;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends Harness {
    /**
     * Robolectric's application object; its shadow queues every started activity, and the
     * assertions read from that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Launches a new MainActivity and returns the bridge attached to its WebView, so each test
     * starts from its own page.
     */
    private DongHeJSInterface page() {
        MainActivity activity = launch(MainActivity.class, new Intent(app, MainActivity.class));
        return bridge(activity.mWebView);
    }

    /** All extras of the next request handed to WeChat, as text. */
    private String nextWeChatRequest() {
        // getNextStartedActivity removes the intent from the shadow's queue, so two calls read two
        // different requests.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was sent to WeChat", intent);
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        Bundle extras = intent.getExtras();
        StringBuilder sb = new StringBuilder();
        // Each extra becomes one key=value line, with values rendered by string concatenation; the
        // substring checks in the tests match against this text.
        for (String key : extras.keySet()) {
            sb.append(key).append('=').append(extras.get(key)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void aliPayNeedsAlipayThenFetchesOrderAndOpensResultPage() {
        DongHeJSInterface js = page();
        // The same payload is sent twice, once before and once after the Alipay package is
        // installed.
        String call = "{\"data\":{\"orderSn\":\"SN202612160001\",\"orderId\":\"1001\",\"type\":1}}";
        js.ToPayZFB(call);
        // Without com.eg.android.AlipayGphone installed, the first call is expected to end in the
        // not-installed toast.
        assertEquals("您未安装支付宝，请安装后重试！", toastText());
        installApp("com.eg.android.AlipayGphone");
        js.ToPayZFB(call);
        // peekNextStartedActivity leaves the intent queued, so the final assertion can still take
        // it with getNextStartedActivity.
        waitFor("the result page", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(server.requests.contains("POST /api/order/transations/aliPayOrder"));
        // The result URL is WEB_URL plus orderId and orderSn copied from the payload, with
        // type=zfb and from=mtOrder fixed; orderId 1001 and orderSn SN202612160001 give the string
        // below.
        assertEquals(URLConfig.WEB_URL + "#/pages/money/paySuccess?f=app&design=android&orderId=1001&orderSn=SN202612160001&type=zfb&from=mtOrder",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void weChatPaySendsServerPayReqAndKeepsOrder() throws Exception {
        installWeChat();
        DongHeJSInterface js = page();
        js.ToPayWX("{\"data\":{\"orderSn\":\"SN202612160002\",\"orderId\":\"1002\",\"type\":0}}");
        // PayInfo's type turns to "wx" only after the server's pay reply is handled, so the test
        // waits on that and not on the intent.
        waitFor("the pay request", () -> "wx".equals(PayInfo.getInstance().getType()));
        assertEquals("SN202612160002", PayInfo.getInstance().getOrderSn());
        String req = nextWeChatRequest();
        // 1900000109 appears in neither payload nor test, so finding it shows that fields from the
        // server's reply reached the request.
        assertTrue(req, req.contains("1900000109"));
        assertTrue(req, req.contains("Sign=WXPay"));
    }

    @Test
    public void weChatPayOfUnknownOrderShowsServerMessage() {
        installApp("com.tencent.mm");
        // An unknown orderSn makes the server answer with an error, and its message is expected as
        // the toast text verbatim.
        page().ToPayWX("{\"data\":{\"orderSn\":\"NOPE\"}}");
        waitFor("the message", () -> "订单不存在".equals(toastText()));
        // A failed order leaves no payment type recorded in PayInfo.
        assertNull(PayInfo.getInstance().getType());
    }

    @Test
    public void merchantPayUsesThePagesOwnFields() throws Exception {
        installWeChat();
        // Every request field comes from the page payload and no server call is awaited; the type
        // is asserted right after the call.
        page().ToPayMCH("{\"data\":{\"appId\":\"wxapp\",\"partnerId\":\"p1\",\"prepayId\":\"wx-prepay-77\",\"nonceStr\":\"n\","
                + "\"packageValue\":\"Sign=WXPay\",\"sign\":\"S\",\"timeStamp\":\"1700000000\",\"orderId\":\"1001\",\"orderSn\":\"SN1\",\"type\":0}}");
        assertEquals("MCH", PayInfo.getInstance().getType());
        String req = nextWeChatRequest();
        assertTrue(req, req.contains("wx-prepay-77"));
        // The order fields also travel in the request, as a JSON string that contains orderSn.
        assertTrue(req, req.contains("\"orderSn\":\"SN1\""));
    }

    @Test
    public void cmbcPreOrderOpensMiniProgramWithPayUrlQuery() throws Exception {
        FakeWeChat weChat = installWeChat();
        // The payload has no amount, so the 99.00 in the mini-program path must come from the
        // server's pre-order reply.
        page().ToPayCMBC("{\"data\":{\"orderSn\":\"SN202612160001\",\"orderId\":\"1001\",\"type\":1}}");
        waitFor("the mini program", () -> "CMBC".equals(PayInfo.getInstance().getType()));
        assertTrue(server.requests.contains("POST /api/order/msPay/mtPreOrder"));
        // The FakeWeChat returned by installWeChat keeps the requests it received; their list is
        // matched as one string.
        String req = weChat.requests.toString();
        assertTrue(req, req.contains("gh_0123456789ab"));
        // The path is the fixed jsminipg_pay page with type=app, followed by orderSn, amount and
        // channel=mt.
        assertTrue(req, req.contains("pages/app/jsminipg_pay/jsminipg_pay.html?type=app&orderSn=SN202612160001&amount=99.00&channel=mt"));
    }

    @Test
    public void cmbcPlusAndRcmbcOpenTheMiniProgramFromPageData() throws Exception {
        FakeWeChat weChat = installWeChat();
        DongHeJSInterface js = page();
        // The query of pay_url (x=1 here) is appended after type=app, and userName picks the mini
        // program; the check runs right after the call.
        js.ToPayCMBCPlus("{\"data\":{\"orderSn\":\"SN9\",\"orderId\":\"9\",\"type\":0,\"pay_url\":\"https://pay.example/p?x=1\",\"userName\":\"gh_plus\"}}");
        assertTrue(weChat.requests.toString(), weChat.requests.toString().contains("pages/app/jsminipg_pay/jsminipg_pay.html?type=app&x=1"));
        // For RCMBC, userName and path from the page are passed on unchanged.
        js.ToPayRCMBC("{\"data\":{\"userName\":\"gh_r\",\"path\":\"pages/r/index\"}}");
        String req = weChat.requests.toString();
        assertTrue(req, req.contains("gh_r") && req.contains("pages/r/index"));
    }

    @Test
    public void payResultLoadsItsUrlAndOrderShowsItsLayout() {
        // PayResultActivity is expected to load its url extra exactly as given.
        PayResultActivity result = launch(PayResultActivity.class,
                new Intent(app, PayResultActivity.class).putExtra("url", "https://tweb.vendor.example/#/pages/money/paySuccess"));
        android.webkit.WebView web = find(result.getWindow().getDecorView(), android.webkit.WebView.class, null);
        assertEquals("https://tweb.vendor.example/#/pages/money/paySuccess", loadedUrl(web));
        // OrderActivity is only checked to inflate a layout containing rl_title.
        OrderActivity order = launch(OrderActivity.class, new Intent(app, OrderActivity.class));
        assertNotNull(order.findViewById(R.id.rl_title));
    }
}
