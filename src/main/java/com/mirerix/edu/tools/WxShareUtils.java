/*
 * Shares a web page to WeChat with a link, title, description and optional thumbnail. setShareData
 * stores the app's share details in static fields, which shareAppWeb reads later; until it runs,
 * shareAppWeb only shows a toast. Both share entry points load an image with Glide as a Bitmap,
 * scale it to 300x200 with compressBitmap and call shareWeb; if the image fails to load they share
 * without a thumbnail. shareWeb builds a SendMessageToWX request for chat or timeline and
 * dismisses the dialog it is given.
 */
package com.mirerix.edu.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirerix.edu.consts.SystemConsts;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class WxShareUtils {

    /**
     * Static state shared by all callers; each setShareData call overwrites all four fields.
     */
    private static String logoUrl;
    private static String shareUrl;
    private static String shareText;
    private static String contact;

    public static void setShareData(Map<String, Object> info) {
        // The string concatenation turns an absent key into the text "null", and that text is what
        // filterNull receives.
        logoUrl = SystemTools.filterNull("" + info.get("logoUrl"));
        shareUrl = SystemTools.filterNull("" + info.get("shareUrl"));
        shareText = SystemTools.filterNull("" + info.get("shareText"));
        contact = SystemTools.filterNull("" + info.get("contact"));
    }

    /**
     * The shareUrl parameter hides the static field of the same name, while the description comes
     * from the static contact set by setShareData.
     */
    public static void shareDubbingWeb(Context context, String imgUrl, String shareUrl, String title,
                                       int statue, AlertDialog dialog) {
        // If either value is empty, a toast is shown, nothing is sent and the dialog stays open.
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(shareUrl)) {
            SystemTools.Toast(context, "分享参数错误！");
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(imgUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Scales the image to 300x200; if compressBitmap returns null, the
                            // share goes out with no thumbnail.
                            Bitmap bitmap = compressBitmap(resource, 300, 200);
                            shareWeb(context, SystemConsts.WX_APPID, shareUrl, title, contact,
                                    bitmap, statue, dialog);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed image load still sends the share, only without a thumbnail.
                            shareWeb(context, SystemConsts.WX_APPID, shareUrl, title, contact,
                                    null, statue, dialog);
                        }
                    });
        }
    }

    /**
     * Uses the logo, link and title stored by setShareData, with contact as the description.
     */
    public static void shareAppWeb(Context context, int state, AlertDialog dialog) {
        if (TextUtils.isEmpty(logoUrl) || TextUtils.isEmpty(shareUrl)) {
            SystemTools.Toast(context, "APP信息获取失败");
        } else {
            Glide.with(context)
                    .asBitmap()
                    .load(logoUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            Bitmap bitmap = compressBitmap(resource, 300, 200);
                            shareWeb(context, SystemConsts.WX_APPID, shareUrl, shareText, contact,
                                    bitmap, state, dialog);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            shareWeb(context, SystemConsts.WX_APPID, shareUrl, shareText, contact,
                                    null, state, dialog);
                        }
                    });
        }
    }

    /**
     * 分享连接到微信
     *
     * @param wxappId         微信appId
     * @param shareUrl        分享链接
     * @param shareText       分享标题
     * @param shareSubText    分享内容
     * @param shareBimmap     分享logo
     * @param shareStatus     分享场景，0 为会话，其他为朋友圈
     */
    public static void shareWeb(final Context context, String wxappId, String shareUrl,
                                String shareText, String shareSubText, Bitmap shareBimmap,
                                final int shareStatus, AlertDialog dialog) {
        // A new API handle is created for each share using the given app id.
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, wxappId);
        // When WeChat is missing, a toast is shown and the dialog is dismissed.
        if (!iwxapi.isWXAppInstalled()) {
            SystemTools.Toast(context, "您还没有安装微信");
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = shareUrl;
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            wxMediaMessage.title = shareText;
            wxMediaMessage.description = shareSubText;
            wxMediaMessage.setThumbImage(shareBimmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = wxMediaMessage;
            // Any non-zero status maps to scene 1, so 2 and -1 behave like 1.
            if (shareStatus == 0) {
                req.scene = 0;
            } else {
                req.scene = 1;
            }
            iwxapi.sendReq(req);
            // The dialog is dismissed after the request has been sent.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 缩放微信分享图标到指定宽高
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int oldWidth, int oldHeight) {
        // Returns null for a null bitmap or one with zero width, so callers must accept a null
        // thumbnail.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getWidth() == 0) {
            return null;
        }

        // oldWidth and oldHeight are the target size, and each axis is scaled separately without
        // keeping the aspect ratio: a 600x600 image gives 0.5 and about 0.333, producing 300x200.
        float scaleW = (float) oldWidth / (float) bitmap.getWidth();
        float scaleH = (float) oldHeight / (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleW, scaleH); // 长和宽放大缩小的比例
        // Passing true turns on filtering when the bitmap is scaled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
