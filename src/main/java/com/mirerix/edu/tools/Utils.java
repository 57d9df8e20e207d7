/*
 * Static helpers that normalise phone numbers, pick an index letter for sorted lists, and load
 * images with Glide into ImageViews or view backgrounds. Each loader builds RequestOptions in
 * which one drawable serves as placeholder, fallback (for a null URL) and error image. The rounded
 * variants add a RoundedCorners transform with the given radius in pixels. The Activity overloads
 * tie the request to that activity's lifecycle, and the Context overloads tie it to the given
 * context.
 */
package com.mirerix.edu.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirerix.edu.R;

import java.util.regex.Pattern;

/**
 * 工具类
 */
public class Utils {

    /**
     * 去掉手机号中的横线及拨号前缀
     */
    public static String formatNumber(String phone) {
        // Null or empty input gives null, not an empty string.
        if (null==phone||phone.length()==0){
            return  null;
        }
        // Hyphens are removed first so the prefixes below can match; for example "+86-123-4567"
        // becomes "+861234567" and then "1234567".
        phone = phone.replaceAll("-", "");
        // Only the first matching prefix is stripped: three characters for +86, five for each
        // dialing prefix.
        if (phone.startsWith("+86")) {
            return phone.substring(3, phone.length());
        } else if (phone.startsWith("17951")) {
            return phone.substring(5, phone.length());
        } else if (phone.startsWith("12593")) {
            return phone.substring(5, phone.length());
        } else if (phone.startsWith("17911")) {
            return phone.substring(5, phone.length());
        } else if (phone.startsWith("17900")) {
            return phone.substring(5, phone.length());
        }
        return phone;
    }

    /**
     * 获取首字母
     */
    public static String formatAlpha(String key) {
        // Null, empty or whitespace-only keys all map to "#".
        if (key == null) {
            return "#";
        }
        if(key.trim().length() == 0){
            return "#";
        }
        // Takes the first character after trimming; " apple" gives 'a' and returns "A", while
        // "1abc" returns "#".
        char alpha = key.trim().substring(0, 1).charAt(0);
        // Matched against a single character, so only an ASCII letter passes; the pattern is
        // compiled again on every call.
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(alpha + "").matches()) {
            return (alpha + "").toUpperCase();
        }
        return "#";
    }


    /**
     * Uses the R.mipmap.ad2 image for the placeholder, fallback and error states.
     */
    public static void showsImages(Activity context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ad2)
                .fallback(R.mipmap.ad2)
                .error(R.mipmap.ad2);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Same as showsImages but uses bj_def for all three states.
     */
    public static void showImages(Context context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.bj_def)
                .fallback(R.drawable.bj_def)
                .error(R.drawable.bj_def);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Rounded corners with cc_de as the placeholder, fallback and error image.
     */
    public static void showImageRans(Activity context, String url, int radius, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions();
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius)).
                placeholder(R.drawable.cc_de)
                .fallback(R.drawable.cc_de)
                .error(R.drawable.cc_de);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Rounded-corner loader for any Context, using bj_def.
     */
    public static void showImagetRans(Context context, String url, int radius, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions();
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius)).
                placeholder(R.drawable.bj_def)
                .fallback(R.drawable.bj_def)
                .error(R.drawable.bj_def);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Uses user_def for all three states.
     */
    public static void showHeadImageRans(Context context, String url, int radius, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions();
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius)).
                placeholder(R.drawable.user_def)
                .fallback(R.drawable.user_def)
                .error(R.drawable.user_def);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Loads a Bitmap and sets it as the view's background instead of an image source, so it works
     * for any View; the rounded transform is applied before the bitmap arrives.
     */
    public static void showImageBack(Activity context, String url, int radius, View imgView) {
        RequestOptions requestOptions = new RequestOptions();
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius)).
                placeholder(R.drawable.cc_de)
                .fallback(R.drawable.cc_de)
                .error(R.drawable.cc_de);
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        BitmapDrawable drawable = new BitmapDrawable(resource);
                        // Runs only when the load succeeds; on failure the view's background is
                        // left unchanged.
                        imgView.setBackground(drawable);
                    }
                });
    }
}
