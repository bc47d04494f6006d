/*
 * Collects static helpers that the app's screens call to start other activities, load images, show
 * dialogs and convert units. init must run before destroy, because destroy uses the image loader
 * that init creates. init also fills the shared image option objects that callers read. Navigation
 * helpers either start an activity directly or start it for a result under one of the request-code
 * constants, and the calling activity matches that constant in its result callback. The report and
 * web-page launchers all go through showWebPage, which picks the start mode from the request code.
 */
package com.jalledor.lami.components.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.struct.SArticleBean;
import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.ui.account.RegisterActivity;
import com.jalledor.lami.components.ui.map.MapLocationActivity;
import com.jalledor.lami.components.ui.site.AddComparisonActivity;
import com.jalledor.lami.components.ui.site.GeneralComparisonResultActivity;
import com.jalledor.lami.components.ui.site.StoreInfoEditActivity;
import com.jalledor.lami.components.ui.web.WebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;

public class UI {

    public static final String COLOR = "#3FA0E4";
    /**
     * Request codes passed to startActivityForResult; a screen's result callback compares against
     * these to tell which launched activity returned.
     */
    public static final int RESULT_PHOTO = 1;
    public static final int RESULT_MAP_LOCATION = 2;
    public static final int RESULT_ADD_COMPARISON = 3;
    public static final int RESULT_SHOW_REPORT = 4;
    /**
     * Sent by showLogin as the tag extra, not used as a request code.
     */
    public static final int KEPP_TO_LOGIN = 0x5;

    /**
     * RESULT_STOREUPLOAD_EDIT is the request code used by showStoreInfoEditUI; the register codes
     * fit the result argument of showRegisterActivity.
     */
    public static final int RESULT_STOREUPLOAD_EDIT = 101;
    public static final int RESULT_REGISTER_HOME = 201;
    public static final int RESULT_REGISTER_ADDSTORE = 202;
    public static final int RESULT_REGISTER_FAVORITE = 203;
    public static final int RESULT_REGISTER_GENERALCOMPARISON = 204;
    public static final int RESULT_REGISTER_COMPETITION = 205;

    /**
     * Created once by init and cleared by destroy.
     */
    static ImageLoader imageLoader;
    /**
     * Both option sets are rebuilt on every init call, so they stay null until init has run.
     */
    public static DisplayImageOptions DISPLAY_OPTIONS;
    public static ImageOptions IMAGE_OPTIONS;
    /**
     * Shared formatter, on a 24-hour clock, for the timestamp strings that showReportPage and
     * showWebPage2 set on site beans.
     */
    public final static SimpleDateFormat DATA_FORMAT_LONG1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void init(Context cxt) {

        // The no-image drawable stands in for empty or failed URIs. The view is reset before each
        // load so a recycled view does not keep its previous picture. RGB_565 uses two bytes per
        // pixel instead of four and drops alpha.
        DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_mark_no_img)
                .showImageOnFail(R.drawable.ic_mark_no_img)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // A 120 by 120 dp center-cropped target with a 1 dp corner radius, memory caching on, and
        // the no-image drawable on failure.
        IMAGE_OPTIONS = (new ImageOptions.Builder())
                .setSize(dip2px(120), dip2px(120)).setRadius(dip2px(1))
                .setCrop(true)
                .setFailureDrawableId(R.drawable.ic_mark_no_img)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(true)
                .setParamsBuilder(new ImageOptions.ParamsBuilder() {
                    @Override
                    public RequestParams buildParams(RequestParams requestParams, ImageOptions imageOptions) {
                        // Every image request built with these options gets cache max age 0 and
                        // the fixed User-Agent header set here.
                        requestParams.setCacheMaxAge(0);
                        requestParams.setHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.71 Safari/537.36");
                        return requestParams;
                    }
                }).build();

        // The null check creates the loader only once across repeated init calls. isInited guards
        // the library singleton, which stays initialized after destroy nulls this field, so a
        // later init reuses it without initializing it again.
        if (imageLoader == null) {
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(cxt);
            Log.d("LAMI", "init image loader " + imageLoader);
            imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(configuration);
            }
        }

    }

    /**
     * Empties both image loader caches and drops the reference so the next init fetches the
     * singleton again. It must follow init, because the field is dereferenced without a null
     * check.
     */
    public static void destroy() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        imageLoader = null;
    }

    public static int dip2px(float dpValue) {
        return DensityUtil.dip2px(dpValue);
    }

    /**
     * Divides by the font scaled density and adds 0.5 before truncating, which rounds to nearest
     * for positive input: 30 px at scaled density 2.0 gives 15.5, which becomes 15.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Inverse of px2sp with the same rounding: 14 sp at scaled density 1.5 gives 21.5, which
     * truncates to 21.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static void show(Context cxt, Class clazz) {
        Log.d("DEV", "start " + clazz.getName());
        cxt.startActivity(new Intent(cxt, clazz));
    }

    /**
     * Starts the activity from the fragment's host activity, so the fragment must be attached;
     * getActivity returns null otherwise.
     */
    public static void show(Fragment f, Class clazz) {

        final Activity act = f.getActivity();
        act.startActivity(new Intent(act, clazz));
    }

    public static void toast(Context cxt, String message) {

        Toast.makeText(cxt, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Starts registration for a result under the caller's code. The number extra is added only
     * when it is non-null, so otherwise the register screen sees no number key.
     */
    public static void showRegisterActivity(Activity act, int result, String number) {
        Intent intent = new Intent(act, RegisterActivity.class);
        if (number != null) {
            intent.putExtra("number", number);
        }
        act.startActivityForResult(intent, result);
    }

    public static void showMapLocationUI(Activity act) {
        Intent intent = new Intent(act, MapLocationActivity.class);

        act.startActivityForResult(intent, RESULT_MAP_LOCATION);
    }

    /**
     * Only a positive id goes into the extras, so 0 or a negative value opens the edit screen with
     * no id key. The result returns under RESULT_STOREUPLOAD_EDIT.
     */
    public static void showStoreInfoEditUI(Activity act, int id) {

        Intent intent = new Intent(act, StoreInfoEditActivity.class);
        if (id > 0) {
            intent.putExtra("id", id);
        }
        act.startActivityForResult(intent, RESULT_STOREUPLOAD_EDIT);

    }

    /**
     * The id list is turned into a string with toJson and passed under the json key along with the
     * type; no result is requested.
     */
    public static void showGeneralComparisonResult(Activity act, int type, List<String> ids) {
        Intent intent = new Intent(act, GeneralComparisonResultActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("json", G.gson().toJson(ids));
        act.startActivity(intent);
    }

    public static void showAddComparisonUI(Activity act) {

        Intent intent = new Intent(act, AddComparisonActivity.class);
        act.startActivityForResult(intent, RESULT_ADD_COMPARISON);
    }

    /**
     * Starts the camera for a result under RESULT_PHOTO and returns the file Uri the camera was
     * told to write to. The caller must keep this Uri to read the picture when the result arrives.
     * When no activity can handle the capture intent, nothing starts and null is returned.
     */
    public static Uri takePicture(Activity act) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;
        // ensure there is a camera
        if (takePictureIntent.resolveActivity(act.getPackageManager()) != null) {
            // The capture target is whatever file tempPictureFile returns on this call.
            uri = Uri.fromFile(G.ws().tempPictureFile());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // launch the camera activity
            act.startActivityForResult(takePictureIntent, RESULT_PHOTO);

        }
        return uri;
    }

    /**
     * Does nothing for a null name. Otherwise it loads the named picture file as a file URL
     * through bindImage2, then sets the view's scale type to FIT_XY.
     */
    public static void displayPicture(Context context, String name,
                                      ImageView view) {

        if (name != null) {
            File f = G.ws().getPictureFile(name);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);

            bindImage2(context, "file://" + f.getAbsolutePath(), view);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Same file lookup as displayPicture, but it loads through bindImage3 so the image is fitted
     * inside the view instead of cropped, and it leaves the view's scale type unchanged.
     */
    public static void displayPopupPicture(Context context, String name,
                                      ImageView view) {

        if (name != null) {
            File f = G.ws().getPictureFile(name);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);

            bindImage3(context, "file://" + f.getAbsolutePath(), view);
        }
    }

    /**
     * All three bind methods load with Glide at high priority, cross-fade in, cache both the
     * source and the transformed result on disk, and show the no-image drawable on error. This one
     * applies no crop and first shows a thumbnail at one tenth of full size.
     */
    public static void bindImage(Context context, String Url, ImageView view) {
        Glide.with(context)
                .load(Url)
                .error(R.drawable.ic_mark_no_img)
                .priority(Priority.HIGH)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.1f)
                .into(view);
    }

    /**
     * Crops to fill the view, cutting off whatever overflows the view's aspect ratio.
     */
    public static void bindImage2(Context context, String Url, ImageView view) {
        Glide.with(context)
                .load(Url)
                .centerCrop()
                .error(R.drawable.ic_mark_no_img)
                .priority(Priority.HIGH)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);


    }
    /**
     * Scales the whole image to fit inside the view, keeping its aspect ratio, so nothing is cut
     * off.
     */
    public static void bindImage3(Context context, String Url, ImageView view) {
        Glide.with(context)
                .load(Url)
                .fitCenter()
                .error(R.drawable.ic_mark_no_img)
                .priority(Priority.HIGH)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);


    }





    /**
     * Passes request code 0, so showWebPage uses plain startActivity and no result comes back.
     */
    public static void showReportPage(Activity activity,
                                      SSiteDescBean bean, int type) {
        showReportPage(activity, bean, type, 0);
    }

    /**
     * Changes the bean first: it stores the type and stamps the current time. It then opens the
     * URL that reportPageURL builds from the type and the bean id. Unlike showWebPage2, it does
     * not pass the bean to addHistoryItem.
     */
    public static void showReportPage(Activity activity,
                                      SSiteDescBean bean, int type, int requestCode) {

        bean.setType(type);
        bean.timestamp = DATA_FORMAT_LONG1.format(System.currentTimeMillis());

        String url = G.data().reportPageURL(type, bean.id);
        showWebPage(activity, url, "详情", requestCode, false);

    }

    /**
     * Builds the same report URL from a bare id without touching any bean, and never asks for a
     * result.
     */
    public static void showReportPage(Activity activity, String id, int type) {


        String url = G.data().reportPageURL(type, id);
        showWebPage(activity, url, "详情", 0, false);
    }

    /**
     * Differs from the id-based showReportPage only in the request code.
     * Activity.RESULT_FIRST_USER is 1, which is positive, so showWebPage starts WebActivity for a
     * result under code 1.
     */
    public static void showReportPage2(Activity activity, String id, int type) {


        String url = G.data().reportPageURL(type, id);
        showWebPage(activity, url, "详情", Activity.RESULT_FIRST_USER, false);
    }

    /**
     * Passes -1 as the request code, so no result comes back. It is the only caller in this class
     * that sets cache to true.
     */
    public static void showArticlePage(Activity activity,
                                       SArticleBean bean) {


        String url = G.data().articlePageURL(bean.url);
        showWebPage(activity, url, "米库", -1, true);

    }

    /**
     * The request code always goes out as the code extra, but only a value above zero starts the
     * activity for a result; 0 and negative codes fall back to startActivity. The title extra is
     * left out when the title is null.
     */
    public static void showWebPage(Activity activity, String url,
                                   String title, int requestCode, boolean cache) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cache", cache);
        intent.putExtra("code", requestCode);
        if (title != null) {
            intent.putExtra("title", title);
        }

        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }

    }

    /**
     * This overload opens any given activity class with an ID extra and always starts it for a
     * result, whatever the code.
     */
    public static void showWebPage(String ID, Activity activity, Class clazz, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("ID", ID);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * Records the visit before launching: the bean gets the type and a fresh timestamp and is
     * passed to addHistoryItem. The intent carries the bean id, and the type as a string rather
     * than an int.
     */
    public static void showWebPage2(SSiteDescBean bean, Activity activity, Class clazz, int type, int requestCode) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("ID", bean.id);
        intent.putExtra("type", String.valueOf(type));
        bean.setType(type);
        bean.timestamp = UI.DATA_FORMAT_LONG1.format(System.currentTimeMillis());
        G.agent().addHistoryItem(bean);

        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Installs the custom action bar layout, then zeroes the toolbar padding and content insets so
     * the custom view spans the full width. It needs a support action bar, and the custom view's
     * parent must be a Toolbar for the cast to succeed.
     */
    public static void initCustomActionBar(AppCompatActivity act) {

        UIUtils.setCustomActionBar(act, R.layout.view_actionbar);
        View customView = act.getSupportActionBar().getCustomView();
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

    }

    /**
     * Installs the same layout but keeps the toolbar insets, and wires the listener to the left
     * button.
     */
    public static void initCustomActionBar(AppCompatActivity act, View.OnClickListener listener) {

        UIUtils.setCustomActionBar(act, R.layout.view_actionbar);
        View v = act.getSupportActionBar().getCustomView();
        UIUtils.bind(v, R.id.btn_actionbar_left, listener);
    }

    /**
     * Works only after one of the initCustomActionBar methods has installed the layout that holds
     * this button.
     */
    public static Button getActionBarLeftButton(AppCompatActivity act) {

        return (Button) act.getSupportActionBar().getCustomView().findViewById(R.id.btn_actionbar_left);
    }

    /**
     * Single-button dialog; the listener runs when the confirm button is pressed.
     */
    public static void alert(Activity activity, String message,
                             DialogInterface.OnClickListener onClicked) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        builder.setTitle("提示");
        builder.setMessage(message);

        builder.setPositiveButton("确定", onClicked);
        builder.show();

    }

    public static void ask(Activity activity, String message,
                           DialogInterface.OnClickListener onOkClicked,
                           DialogInterface.OnClickListener onCancekClicked) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        builder.setTitle("提示");
        builder.setMessage(message);

        builder.setNegativeButton("取消", onCancekClicked);
        builder.setPositiveButton("确定", onOkClicked);
        builder.show();

    }

    /**
     * Login-or-register prompt: the positive button goes to login and the negative to register.
     * The neutral cancel button has no listener, so it only dismisses.
     */
    public static void ask(Activity activity, DialogInterface.OnClickListener onLoginClicked,
                           DialogInterface.OnClickListener onRegisterClicked) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        builder.setTitle("提示");
        builder.setMessage("请先登录或注册...");

        builder.setNegativeButton("去注册", onRegisterClicked);
        builder.setPositiveButton("去登录", onLoginClicked);
        builder.setNeutralButton("取消", null);
        builder.show();

    }

    /**
     * Variant that takes a caller title and styled text, such as the Spanned built by message.
     */
    public static void ask(Activity activity, String title, Spanned message,
                           DialogInterface.OnClickListener onOkClicked,
                           DialogInterface.OnClickListener onCancekClicked) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("取消", onCancekClicked);
        builder.setPositiveButton("确定", onOkClicked);
        builder.show();

    }

    /**
     * Whitespace at both ends does not count: " abc12 " trims to five characters and fails, null
     * fails, and six or more characters pass.
     */
    public static boolean isValidPassword(String pwd) {

        return pwd != null && pwd.trim().length() >= 6;
    }

    /**
     * isActive reports whether the input method is active for any view. The keyboard is hidden
     * using the window token of the decor view that peekDecorView returns.
     */
    public static void closeKeyboard(Activity activity) {

        View view = activity.getWindow().peekDecorView();


        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        boolean isOpen = imm.isActive();

        if (isOpen) {

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns sizes in pixels, read from the default display.
     */
    public static int screenWidth(Activity activity) {

        WindowManager wm = activity.getWindowManager();

        return wm.getDefaultDisplay().getWidth();
    }

    public static int screenHeight(Activity activity) {
        WindowManager wm = activity.getWindowManager();

        return wm.getDefaultDisplay().getHeight();
    }

    public static void set_text(TextView view, String text) {
        if (view != null) view.setText(text);
    }

    /**
     * Appends a space after each run of digits, hyphens or vertical bars, since the bracket class
     * holds all three: "a010-12b3" becomes "a010-12 b3 ". Null yields an empty string.
     */
    public static String mate(String des) {
        return des == null ? "" : des.replaceAll("([\\d|-]+)", "$1 ");
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    public static void call(Activity activity, String number) {

        Uri uri = Uri.parse("tel:" + number);
        Intent call = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(call);
    }

    /**
     * Builds HTML that colors the type and one fixed phrase and embeds the remaining report count.
     * Html.fromHtml then turns it into a Spanned for the ask overload that takes styled text.
     */
    public static Spanned message(String type, String report_num) {

        String info = "报告类型: <font color=\"#FB8D18\">" + type + "</font>" + "<br/>尊敬的客户,当前的报告余量为 " + report_num + ", 请确认是否查看<br/>" +
                "<br/>温馨提示: 查看过报告的商铺都可以到" + "<font color=\"#FB8D18\">综合比对</font>中进行快速比较";

        return Html.fromHtml(info);

    }

    /**
     * Both showLogin and showRegister start for a result under the literal code 300. showLogin
     * opens HomeActivity with KEPP_TO_LOGIN as its tag extra.
     */
    public static void showLogin(Activity activity){
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("tag", KEPP_TO_LOGIN);
        activity.startActivityForResult(intent, 300);
    }

    public static void showRegister(Activity activity){
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, 300);
    }

}
