/*
 * Plays the web page in tests. call() hands a JSON request to the bridge's JavaScript interface
 * under a fresh id, as the page script would. Everything native pushes back is read from the
 * scripts PageShadow recorded on the same BridgeWebView. Those scripts are parsed again on every
 * query, so answers() for one id and events() for one apiCode always see the whole history, oldest
 * first. Responses to page calls are told apart by responseId, and handler pushes by handlerName.
 */
package com.torderix.kr.car.host;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.torderix.kr.car.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** The web page's side of the bridge: it calls native handlers and reads what native sends back. */
public final class Page {
    private static final String PREFIX = "WebViewJavascriptBridge._handleMessageFromNative(";
    private final BridgeWebView view;
    /**
     * Counter behind call ids, pre-incremented so ids run page_1, page_2 and so on. Each Page
     * keeps its own count, so two Page objects on one view would hand out the same ids.
     */
    private int next;

    public Page(Activity activity) {
        view = activity.findViewById(R.id.bridgeWebView);
    }

    private PageShadow shadow() {
        return Shadow.extract(view);
    }

    /** Calls JSCalliOS as the page's script does; returns the call's id. */
    public String call(String json) {
        String id = "page_" + (++next);
        ((BridgeWebView.NativeInterface) shadow().getJavascriptInterface(BridgeWebView.INTERFACE_NAME)).send("JSCalliOS", json, id);
        return id;
    }

    /** Waits for native's answers to the call, for at least the given number, and returns them all. */
    public List<JSONObject> answers(String id, int count, long timeoutMs) {
        List<JSONObject> answers = new ArrayList<>();
        // The list is cleared and rebuilt from every recorded script each time the condition runs,
        // so no answer is counted twice. It may end with more than count entries if native
        // answered more often.
        Host.waitFor("the answer to " + id, timeoutMs, () -> {
            answers.clear();
            for (JSONObject message : messages()) {
                if (id.equals(message.optString("responseId"))) {
                    answers.add(parse(message.optString("responseData")));
                }
            }
            return answers.size() >= count;
        });
        return answers;
    }

    public JSONObject answer(String id) {
        // Takes only the first answer, with a fixed 15 s wait.
        return answers(id, 1, 15000).get(0);
    }

    public JSONObject callAndWait(String json) {
        return answer(call(json));
    }

    /** What native sent to the page's iOSCallJS handler under the apiCode, oldest first. */
    public List<JSONObject> events(String apiCode) {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject message : messages()) {
            // Only handler pushes carry handlerName. Responses to the page's own calls have none
            // and are skipped here.
            JSONObject data = message.has("handlerName") ? parse(message.optString("data")) : null;
            if (data != null && apiCode.equals(data.optString("apiCode"))) {
                events.add(data);
            }
        }
        return events;
    }

    private List<JSONObject> messages() {
        List<JSONObject> messages = new ArrayList<>();
        for (String script : shadow().received) {
            if (script.startsWith(PREFIX)) {
                // Keeps only bridge deliveries. Cutting the prefix and the last two characters
                // that close the call leaves its JSON argument.
                messages.add(parse(script.substring(PREFIX.length(), script.length() - 2)));
            }
        }
        return messages;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Turned into an AssertionError, so a malformed message fails the test and shows the
            // offending text.
            throw new AssertionError("not JSON: " + json, e);
        }
    }
}
