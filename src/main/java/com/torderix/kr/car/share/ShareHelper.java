package com.torderix.kr.car.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.torderix.kr.car.App;
import com.torderix.kr.car.R;
import com.torderix.kr.car.bean.ShareBean;
import com.torderix.kr.car.network.ThirdPartyConfig;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Process-wide singleton. withActivity swaps the target activity and each share call replaces the
 * callback, so results of an earlier share go to the latest callback.
 */
public class ShareHelper {

    private Activity activity;
    private static ShareHelper instance = new ShareHelper();
    private Tencent tencentInstance;
    private ShareListener listener = new ShareListener();
    private ShareCallback callback;
    private int scene = SendMessageToWX.Req.WXSceneSession ;
    private IWXAPI wxApi = null;
    private WbShareHandler weiboHandler;

    /**
     * Must be called before share, which uses this activity for every platform; the reference is
     * kept until replaced.
     */
    public static ShareHelper withActivity(Activity activity) {
        instance.activity = activity;
        return instance;
    }

    private TextObject toTextObject(ShareBean shareBean) {
        TextObject textObject = new TextObject();
        // Body is the description, "#", then the URL, e.g. "Nice car" and "u" give "Nice car#u".
        textObject.text = shareBean.getShareDescr() + "#" + shareBean.getShareURL();
        textObject.title = shareBean.getShareTitle();
        textObject.actionUrl = shareBean.getShareURL();
        return textObject;
    }

    /**
     * A null type yields bare milliseconds; otherwise the type is prefixed, e.g. "webpage"
     * followed by the current milliseconds.
     */
    private String createTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    private void initWeiboAndShare(final Activity activity, final ShareBean shareBean) {
        // The SDK must be installed and the handler registered before shareToWeibo, which relies
        // on weiboHandler being set.
        WbSdk.install(activity, new AuthInfo(activity, ThirdPartyConfig.getAppKey(),
                ThirdPartyConfig.getRedirectUrl(),
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        weiboHandler = new WbShareHandler(activity);
        weiboHandler.registerApp();
        shareToWeibo(activity, shareBean);
    }

    /**
     * Crops the top-left square whose side is the shorter edge, e.g. 200x120 gives 120x120, and
     * encodes it as JPEG at quality 100. With recycle true the input is recycled and must not be
     * used afterwards; the square is always recycled.
     */
    public static byte[] toSquareJpeg(Bitmap image, boolean recycle) {//压缩图片
        int width;
        int height;
        if (image.getHeight() > image.getWidth()) {
            width = image.getWidth();
            height = image.getWidth();
        } else {
            width = image.getHeight();
            height = image.getHeight();
        }
        Bitmap square = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(square);
        while (true) {
            canvas.drawBitmap(image, new Rect(0, 0, width, height),
                    new Rect(0, 0, width, height), null);

            if (recycle) {
                image.recycle();
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            square.compress(Bitmap.CompressFormat.JPEG, 100, output);
            square.recycle();
            byte[] array = output.toByteArray();
            try {
                output.close();
                return array;
            } catch (Exception e) {
                width = image.getHeight();
                height = image.getHeight();
            }
        }
    }

    private ImageObject createWeiboImage(Activity activity) {
        ImageObject imageObject = new ImageObject();
        // Weibo always gets the launcher icon as its image.
        Bitmap bm = BitmapFactory.decodeResource(activity.getResources(),
                R.mipmap.ic_launcher);
        imageObject.setImageObject(bm);
        return imageObject;
    }

    private void shareBySms(Activity activity, final ShareBean shareBean) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", shareBean.getShareURL());
        // Request code 200; this path never invokes the callback.
        activity.startActivityForResult(intent, 200);
    }

    private void shareToWeChatTimeline(Activity activity, ShareBean shareBean){
        this.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi = WXAPIFactory.createWXAPI(activity, ThirdPartyConfig.getWechatAppId());
        wxApi.registerApp(ThirdPartyConfig.getWechatAppId());
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareBean.getShareURL();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareBean.getShareTitle();
        msg.description = shareBean.getShareDescr();
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(),
                R.mipmap.ic_launcher);
        // Already square, so toSquareJpeg keeps the whole 150x150 thumbnail and recycles this
        // scaled bitmap.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        msg.thumbData = toSquareJpeg(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("webpage");
        req.message = msg;
        req.scene = this.scene;
        wxApi.sendReq(req);
    }

    private void shareToWeChatSession(Activity activity, ShareBean shareBean){
        this.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi = WXAPIFactory.createWXAPI(activity, ThirdPartyConfig.getWechatAppId());
        wxApi.registerApp(ThirdPartyConfig.getWechatAppId());
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareBean.getShareURL();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareBean.getShareTitle();
        msg.description = shareBean.getShareDescr();
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(),
                R.mipmap.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        msg.thumbData = toSquareJpeg(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("webpage");
        req.message = msg;
        req.scene = this.scene;
        wxApi.sendReq(req);
    }

    private void shareToQQ(Activity activity, ShareBean shareBean){
        tencentInstance = Tencent.createInstance(ThirdPartyConfig.getQqAppId(),activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putString("targetUrl", shareBean.getShareURL());
        params.putString("title", shareBean.getShareTitle());
        // The image URL is sent only when non-null and non-empty.
        if(shareBean.getShareImage() != null && !"".equals(shareBean.getShareImage()))
            params.putString("imageUrl", shareBean.getShareImage());
        params.putString("summary", shareBean.getShareDescr()
        );
        params.putString("appName", "");
        tencentInstance.shareToQQ(activity, params, listener);
    }
    private void shareToQZone(Activity activity, ShareBean shareBean){
        tencentInstance = Tencent.createInstance(ThirdPartyConfig.getQqAppId(),activity.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareBean.getShareTitle());
        params.putString("summary", shareBean.getShareDescr());
        params.putString("targetUrl", shareBean.getShareURL());
        ArrayList<String> imageUrls = new ArrayList<String>();
        // An empty list is still put under imageUrl when no image is given.
        if(shareBean.getShareImage() != null && !"".equals(shareBean.getShareImage()))
            imageUrls.add(shareBean.getShareImage());
        params.putStringArrayList("imageUrl", imageUrls);
        tencentInstance.shareToQzone(activity, params, listener);
    }

    private void shareToWeibo(Activity activity, ShareBean shareBean){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text is attached only when the title is non-null; a null description or URL appears as
        // "null" in it.
        if(shareBean.getShareTitle() != null) {
            weiboMessage.textObject = toTextObject(shareBean);
        }
        weiboMessage.imageObject = createWeiboImage(activity);
        weiboHandler.shareMessage(weiboMessage, false);
    }

    public void onWeiboSuccess(){
        // Called from outside once Weibo reports success; share must have run first so the
        // callback is set.
        callback.onSuccess(App.getInstance().getString(R.string.share_suc));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The hosting activity must forward its results here for QQ and QZone to report; before
        // any QQ share this does nothing.
        if (tencentInstance != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    public void share(ShareBean shareBean, ShareCallback callback) {
        instance.callback = callback;
        // Platform codes: 0 Weibo, 1 WeChat session, 2 WeChat timeline, 4 QQ, 5 QZone, 13 SMS,
        // 1001 copy link. Any other code does nothing and the callback is never called.
        switch (shareBean.getPlatformType()) {
            case 0:
                initWeiboAndShare(activity, shareBean);
                break;
            case 1:
                shareToWeChatSession(activity, shareBean);
                break;
            case 2:
                shareToWeChatTimeline(activity, shareBean);
                break;
            case 4:
                shareToQQ(activity, shareBean);
                break;
            case 5:
                shareToQZone(activity, shareBean);
                break;
            case 13:
                shareBySms(activity, shareBean);
                break;
            case 1001:      // 复制链接
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(shareBean.getShareURL());
                // Copying reports success at once, with an empty message.
                callback.onSuccess("");
                break;
            default:
                break;
        }
    }

    private class ShareListener implements IUiListener {
        @Override
        public void onCancel() {
            callback.onCancel();
        }

        @Override
        public void onComplete(Object response) {
            // The response must be non-null; its toString becomes the success message.
            callback.onSuccess(response.toString());
        }

        @Override
        public void onError(UiError e) {
            callback.onError("onError:  code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

    }

    public WbShareHandler getWeiboHandler() {
        return weiboHandler;
    }

    public ShareCallback getCallback() {
        return callback;
    }
}
