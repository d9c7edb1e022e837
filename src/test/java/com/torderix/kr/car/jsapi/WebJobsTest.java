/*
 * Drives the main screen's web bridge from the page side and checks what each call does on the
 * device. Every call is a JSON string with an apiCode and an apiData object. page.callAndWait
 * returns the answer directly. page.call returns a handle that page.answer resolves later, which
 * lets a test act on a started activity or dialog before the answer arrives. Network and payment
 * answers are checked against the portal started in setUp. Started activities are read from the
 * application's queue of started intents, skipping permission requests.
 */
package com.torderix.kr.car.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.torderix.kr.car.R;
import com.torderix.kr.car.coord.CoordTransform;
import com.torderix.kr.car.host.Host;
import com.torderix.kr.car.host.Page;
import com.torderix.kr.car.preference.PreferenceHelper;
import com.torderix.kr.car.ui.MainActivity;
import com.torderix.kr.car.ui.ShowPdfActivity;
import com.torderix.kr.car.ui.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.PortalServer;

/** The page's bridge jobs on the main screen other than Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Portal that the network, payment and file calls are checked against; uploads holds the files
     * it received.
     */
    private PortalServer portal;
    private MainActivity main;
    /**
     * Page wrapper bound to main; every bridge call in these tests goes through it, except the
     * back key and the location prompts.
     */
    private Page page;

    /**
     * Runs before each test, so each test gets a fresh portal, key server, services and main
     * screen; the main screen is launched last, after both servers are started.
     */
    @Before
    public void setUp() throws Exception {
        portal = Host.startPortal();
        Host.startKeyServer();
        Host.provideServices(false);
        main = Host.launchMain();
        // page is built from the launched activity, so it has to come after launchMain.
        page = new Page(main);
    }

    /**
     * Pulls the apiData object out of a bridge answer; getJSONObject throws if the key is missing,
     * so a malformed answer fails the test instead of yielding null.
     */
    private static JSONObject apiData(JSONObject answer) throws Exception {
        return answer.getJSONObject("apiData");
    }

    @Test
    public void networkCallsReachTheUrlOfTheirApiRow() throws Exception {
        // A type 0 call names its API row in str and sends obj as the body; the assertion expects
        // the u1 sent in obj to come back under obj.body.resultData.
        JSONObject answer = page.callAndWait("{\"apiCode\":\"APP_NetWork\",\"apiData\":{\"type\":0,\"str\":\"KR-USER-INFO\",\"obj\":{\"userId\":\"u1\"}}}");
        assertEquals("u1", apiData(answer).getJSONObject("obj").getJSONObject("body").getJSONObject("resultData").getString("userId"));

        // An str with no matching row answers status 0, with a fixed message in apiData.str.
        JSONObject unknown = page.callAndWait("{\"apiCode\":\"APP_NetWork\",\"apiData\":{\"type\":0,\"str\":\"KR-NOWHERE\",\"obj\":{}}}");
        assertEquals(0, unknown.getInt("status"));
        assertEquals("没有找到对应的URL", apiData(unknown).getString("str"));

        // A small file in the cache directory serves as the upload; only its bytes are compared
        // afterwards.
        File photo = new File(main.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // Type 1 uploads: each arr entry gives a form key and a local file path, and obj travels
        // alongside as form data that the answer reflects back as token.
        JSONObject uploaded = page.callAndWait("{\"apiCode\":\"APP_NetWork\",\"apiData\":{\"type\":1,\"str\":\"KR-UPLOAD\",\"obj\":{\"token\":\"t1\"},"
                + "\"arr\":[{\"key\":\"img\",\"value\":\"" + photo.getAbsolutePath() + "\"}]}}");
        JSONObject stored = apiData(uploaded).getJSONObject("obj").getJSONObject("body").getJSONObject("resultData");
        assertEquals("t1", stored.getString("token"));
        // The answer is expected to name the stored file img0.jpg, and the portal's first upload
        // must match the local file byte for byte.
        assertEquals("img0.jpg", stored.getJSONArray("files").getJSONObject(0).getString("name"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(portal.uploads.get(0).toPath())));
    }

    @Test
    public void theDatabaseCallPutsGetsAndRemovesKeysInOrder() throws Exception {
        // One APP_DB call carries a batch whose entries run in array order, and the answer's arr
        // keeps one result per entry at the same index. Here the type 1 entry stores abc under
        // token, index 1 reads it back, the type 2 entry removes it, index 3 then reads null, and
        // index 4 reads UserAPPVersion as 1.0.0 without the page ever writing it.
        JSONObject answer = page.callAndWait("{\"apiCode\":\"APP_DB\",\"apiData\":{\"arr\":["
                + "{\"type\":1,\"key\":\"token\",\"value\":\"abc\"},"
                + "{\"type\":3,\"key\":\"token\",\"classType\":\"String\"},"
                + "{\"type\":2,\"key\":\"token\"},"
                + "{\"type\":3,\"key\":\"token\",\"classType\":\"String\"},"
                + "{\"type\":3,\"key\":\"UserAPPVersion\",\"classType\":\"String\"}]}}");
        assertEquals(1, answer.getInt("status"));
        JSONArray values = apiData(answer).getJSONArray("arr");
        assertEquals("abc", values.getJSONObject(1).getString("value"));
        assertEquals("null", values.getJSONObject(3).getString("value"));
        assertEquals("1.0.0", values.getJSONObject(4).getString("value"));
    }

    /** The next activity the app starts, past the system's permission dialogs. */
    private static Intent nextStarted() {
        // One-element array so the lambda can hand back the intent it found. Each attempt drains
        // the permission-request intents that Robolectric queues like started activities, then
        // stops at the first other intent or at an empty queue. waitFor keeps retrying until a
        // real one appears. Permission requests drained here are gone from the queue for any later
        // check.
        Intent[] next = new Intent[1];
        Host.waitFor("an activity to start", () -> {
            do {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (next[0] != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
            return next[0] != null;
        });
        return next[0];
    }

    /**
     * ShadowDialog.reset clears the last shown dialog, so the wait below can only see the chooser
     * opened by this call. type is spliced in before obj: "" gives an APP_Mapnavigation payload,
     * and "\"type\":1," gives the same point as an APP_ThirdPart type 1 call. The point is fixed
     * at latitude 39.915, longitude 116.404.
     */
    private Dialog mapChooser(String apiCode, String type) {
        ShadowDialog.reset();
        // page.call is used instead of callAndWait because what this call produces is the dialog,
        // not an answer.
        page.call("{\"apiCode\":\"" + apiCode + "\",\"apiData\":{" + type + "\"obj\":{\"address\":\"天安门\",\"longitude\":\"116.404\",\"latitude\":\"39.915\"}}}");
        Host.waitFor("the map chooser", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void navigationOpensTheMapChooserAndTheChosenMapGetsItsCoordinates() throws Exception {
        // With neither map package installed, tv_gaode_map only shows a toast. Both this chooser
        // and the cancelled one must close without starting any activity.
        Dialog missing = mapChooser("APP_Mapnavigation", "");
        missing.findViewById(R.id.tv_gaode_map).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("如果您没有安装高德地图"));
        Dialog cancelled = mapChooser("APP_Mapnavigation", "");
        cancelled.findViewById(R.id.tv_cancel).performClick();
        assertFalse(missing.isShowing() || cancelled.isShowing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Installing the two packages lets the chooser launch them; the tv_tencent_map entry opens
        // a web URL instead, so it needs no package.
        Host.installApp("com.autonavi.minimap");
        Host.installApp("com.baidu.BaiduMap");
        mapChooser("APP_Mapnavigation", "").findViewById(R.id.tv_gaode_map).performClick();
        String amap = nextStarted().getDataString();
        // The gaode and tencent links carry the point converted by bd09ToGcj02, while the baidu
        // link carries 39.915,116.404 unchanged. gcj02 holds latitude then longitude, as the
        // dlat/dlon and tocoord order shows.
        double[] gcj02 = CoordTransform.bd09ToGcj02(39.915, 116.404);
        assertTrue(amap, amap.startsWith("amapuri://route/plan/") && amap.contains("dlat=" + gcj02[0] + "&dlon=" + gcj02[1] + "&dname=天安门"));
        Dialog tencent = mapChooser("APP_Mapnavigation", "");
        tencent.findViewById(R.id.tv_tencent_map).performClick();
        String web = nextStarted().getDataString();
        assertTrue(web, web.startsWith("https://apis.map.qq.com/uri/v1/routeplan?") && web.contains("to=天安门&tocoord=" + gcj02[0] + "," + gcj02[1]));
        assertFalse(tencent.isShowing());

        // The same point sent through APP_ThirdPart type 1 reaches the same chooser.
        mapChooser("APP_ThirdPart", "\"type\":1,").findViewById(R.id.tv_baidu_map).performClick();
        String baidu = nextStarted().getDataString();
        assertTrue(baidu, baidu.contains("destination=latlng:39.915,116.404|name:天安门"));
    }

    /**
     * Share request for one platform code with a title, description and URL; it waits for the
     * answer, so it suits only platforms that answer without a round trip through a started
     * activity.
     */
    private JSONObject share(int platform) {
        return page.callAndWait("{\"apiCode\":\"APP_ThirdPart\",\"apiData\":{\"type\":2,\"obj\":{\"platformType\":" + platform
                + ",\"shareTitle\":\"KR车主\",\"shareDescr\":\"新车上市\",\"shareURL\":\"http://127.0.0.1/share\"}}}");
    }

    @Test
    public void sharingReportsWhatEachPlatformAnswers() throws Exception {
        // Platform 1001 answers success at once and leaves shareURL on the clipboard.
        JSONObject copied = share(1001);
        assertEquals(1, copied.getInt("status"));
        assertEquals("分享成功", apiData(copied).getString("str"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/share", clipboard.getText().toString());

        // Platform 4 fails at once: the error text with code -6 is passed through in apiData.str
        // after the failure prefix.
        JSONObject qq = share(4);
        assertEquals(0, qq.getInt("status"));
        assertEquals("分享失败onError:  code:-6, msg:QQ is not installed, detail:null", apiData(qq).getString("str"));

        // Platform 0 starts an activity and answers only after that intent is fed back into the
        // main screen through newIntent. Returned unchanged, it reports failure, which is why this
        // step uses page.call followed later by page.answer.
        String weibo = page.call("{\"apiCode\":\"APP_ThirdPart\",\"apiData\":{\"type\":2,\"obj\":{\"platformType\":0,\"shareTitle\":\"KR车主\",\"shareURL\":\"http://127.0.0.1/share\"}}}");
        Host.mainController.newIntent(nextStarted());
        assertEquals("分享失败", apiData(page.answer(weibo)).getString("str"));

        // Platform 13 opens messaging with ACTION_SENDTO and the URL as sms_body; the answer waits
        // for the activity result, and RESULT_OK turns it into success.
        String sms = page.call("{\"apiCode\":\"APP_ThirdPart\",\"apiData\":{\"type\":2,\"obj\":{\"platformType\":13,\"shareURL\":\"http://127.0.0.1/share\"}}}");
        Intent messaging = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, messaging.getAction());
        assertEquals("http://127.0.0.1/share", messaging.getStringExtra("sms_body"));
        shadowOf(main).receiveResult(messaging, android.app.Activity.RESULT_OK, null);
        assertEquals("分享成功", apiData(page.answer(sms)).getString("str"));
    }

    @Test
    public void payingPostsTheOrderAndThePaymentServicesAnswerUnpaid() throws Exception {
        // Type 3 posts the order to the KR-PAY row and hands back the portal's answer; the check
        // is only that prepay_id begins with wx.
        JSONObject wechat = page.callAndWait("{\"apiCode\":\"APP_ThirdPart\",\"apiData\":{\"type\":3,\"str\":\"KR-PAY\",\"obj\":{\"orderNo\":\"A1\",\"amount\":\"9.90\"}}}");
        assertTrue(apiData(wechat).getJSONObject("obj").getJSONObject("body").getJSONObject("resultData").getString("prepay_id").startsWith("wx"));

        // Type 4 answers once the order is posted, but the payment result comes later and is only
        // logged under the KrCar tag, so the wait reads the log instead of the answer.
        page.callAndWait("{\"apiCode\":\"APP_ThirdPart\",\"apiData\":{\"type\":4,\"str\":\"KR-PAY\",\"obj\":{\"orderNo\":\"A2\",\"amount\":\"19.90\"}}}");
        Host.waitFor("the payment result", () -> ShadowLog.getLogsForTag("KrCar").stream().anyMatch(log -> log.msg.contains("resultStatus:6001")));

        // With an empty obj, the answer carries errorMsg in obj.body, and a toast is shown as
        // well.
        JSONObject missing = page.callAndWait("{\"apiCode\":\"APP_ThirdPart\",\"apiData\":{\"type\":4,\"str\":\"KR-PAY\",\"obj\":{}}}");
        assertEquals("缺少订单号或金额", apiData(missing).getJSONObject("obj").getJSONObject("body").getString("errorMsg"));
        assertEquals("支付失败，无参数", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds an APP_HardWare call and returns its handle. str goes between quotes as given and obj
     * is inserted as raw JSON, so callers pass text without quotes and a complete object.
     */
    private String hardware(int type, String str, String obj) {
        return page.call("{\"apiCode\":\"APP_HardWare\",\"apiData\":{\"type\":" + type + ",\"str\":\"" + str + "\",\"obj\":" + obj + "}}");
    }

    @Test
    public void pagesOpenInTheWebScreenOrThePdfScreenAndLinksInTheBrowser() throws Exception {
        // Type 1 with isPDF 0 opens WebViewActivity on str; Host.follow picks up the activity that
        // main started.
        hardware(1, portal.url("/files/notice.html"), "{\"isPDF\":\"0\"}");
        WebViewActivity web = Host.follow(main, WebViewActivity.class).get();
        assertEquals(portal.url("/files/notice.html"), shadowOf((WebView) web.findViewById(R.id.bridgeWebView)).getLastLoadedUrl());
        // The action bar's left view acts as back and finishes the screen.
        web.findViewById(R.id.actionbar_left_view_click).performClick();
        assertTrue(web.isFinishing());

        // With isPDF 1, ShowPdfActivity opens instead and saves the download as show.pdf in its
        // cache. The test waits until pdfview shows that name before reading the file, whose
        // content includes the requested file name.
        hardware(1, portal.url("/files/manual.pdf"), "{\"isPDF\":\"1\"}");
        ShowPdfActivity pdf = Host.follow(main, ShowPdfActivity.class).get();
        TextView shown = pdf.findViewById(R.id.pdfview);
        Host.waitFor("the PDF", () -> shown.getText().toString().startsWith("show.pdf"));
        assertTrue(new String(Files.readAllBytes(new File(pdf.getCacheDir(), "show.pdf").toPath()), "UTF-8").contains("manual.pdf"));

        // Type 4 hands the link to another app as an ACTION_VIEW intent instead of opening a
        // screen of this app.
        hardware(4, "http://127.0.0.1/news", "{}");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
    }

    @Test
    public void theWebScreenWithoutAPageAndAPdfThatFailsToDownloadSaySo() throws Exception {
        // Started with no extras, WebViewActivity has no page to load and reports it in a toast.
        Robolectric.buildActivity(WebViewActivity.class).setup();
        assertEquals("未传入有效数据", ShadowToast.getTextOfLatestToast());

        // A PDF request for a path the portal cannot serve ends in an alert dialog rather than a
        // shown file.
        hardware(1, portal.url("/files/missing.doc"), "{\"isPDF\":\"1\"}");
        Host.follow(main, ShowPdfActivity.class);
        Host.waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("数据更新失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void callingAsksForThePermissionFirstThenDials() throws Exception {
        // Without CALL_PHONE granted, type 2 only requests the permission. The sole started intent
        // is that request, and no ACTION_CALL follows.
        hardware(2, "4008001234", "{}");
        Host.waitFor("the permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once the permission is granted, the same call dials str directly as a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        hardware(2, "4008001234", "{}");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void theUserNameIsSavedAndCleared() {
        // Type 5 saves str under the username preference, and type 6 resets it to an empty string.
        // Neither is instant, so each step waits on the stored value.
        hardware(5, "zhangsan", "{}");
        Host.waitFor("the saved name", () -> "zhangsan".equals(PreferenceHelper.getString("username")));
        hardware(6, "", "{}");
        Host.waitFor("the cleared name", () -> "".equals(PreferenceHelper.getString("username")));
    }

    @Test
    public void theLocationComesFromTheLastFixOrReportsTheFailure() throws Exception {
        WebChromeClient chrome = shadowOf((WebView) main.findViewById(R.id.bridgeWebView)).getWebChromeClient();
        boolean[] allowed = new boolean[3];
        chrome.onGeolocationPermissionsShowPrompt("https://elsewhere.example/", (origin, allow, retain) -> allowed[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> allowed[1] = allow);
        chrome.onGeolocationPermissionsShowPrompt(portal.url("/"), (origin, allow, retain) -> allowed[2] = allow);
        assertTrue(!allowed[0] && allowed[1] && allowed[2]);

        // With no last known fix, type 3 answers with ostype 0 at the top level of the answer, not
        // under apiData.
        JSONObject none = page.answer(hardware(3, "", "{}"));
        assertEquals("0", none.getString("ostype"));

        // A GPS fix stamped with the current time, set as the last known location, is what type 3
        // then reports. Latitude and longitude come back as strings with the same digits, and
        // ostype becomes 1 under apiData.obj.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject located = page.answer(hardware(3, "", "{}"));
        assertEquals(1, located.getInt("status"));
        assertEquals("22.5431", apiData(located).getJSONObject("obj").getString("latitude"));
        assertEquals("114.0579", apiData(located).getJSONObject("obj").getString("longitude"));
        assertEquals("1", apiData(located).getJSONObject("obj").getString("ostype"));

        // With fine location denied, type 3 requests the permission, using request code 4372.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        hardware(3, "", "{}");
        Host.waitFor("the permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(4372, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    /**
     * Sends a back key-down straight to onKeyDown and returns whether the screen consumed it.
     */
    private boolean back() {
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theBackKeyFollowsTheRouteRulesAndASecondPressOnHomeCloses() throws Exception {
        // One foreground event arrives at launch, and each pause and resume adds another.
        Host.waitFor("the foreground event", () -> page.events("APP_WillEnterForeground").size() == 1);
        Host.mainController.pause().resume();
        Host.waitFor("the next foreground event", () -> page.events("APP_WillEnterForeground").size() == 2);

        WebView web = main.findViewById(R.id.bridgeWebView);
        // Routes are built on the index URL held in preference 204. Each pair is the hash that is
        // loaded and the hash the back key must load in its place, rather than going back through
        // history.
        String index = PreferenceHelper.getString(204);
        String[][] routes = {{"#/article", "#/club"}, {"#/club", "#/home"}, {"#/service", "#/user"}, {"#/carnetworking", "#/user"}};
        for (String[] route : routes) {
            web.loadUrl(index + route[0]);
            assertTrue(back());
            assertEquals(index + route[1], shadowOf(web).getLastLoadedUrl());
        }
        // A route outside the table goes back through the WebView's history when there is one,
        // exactly once per press.
        web.loadUrl(index + "#/warn");
        shadowOf(web).setCanGoBack(true);
        assertTrue(back());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // On #/home, the first press only shows a toast and keeps the activity; a second press
        // finishes it.
        web.loadUrl(index + "#/home");
        assertTrue(back());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }
}
