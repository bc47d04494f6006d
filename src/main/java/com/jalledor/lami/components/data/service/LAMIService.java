/*
 * Declares the app's HTTP API as a Retrofit interface: each method maps to one endpoint and
 * returns a Call that the caller runs with execute or enqueue. Most business, user, monitor and
 * article requests are form-encoded POSTs. The json/ resources are plain GETs, store sources go up
 * as a multipart POST, and files come down through a streaming GET on a full URL. Relative paths
 * resolve against the base URL of the Retrofit instance that creates the implementation.
 * RemoteFileHelper passes json() to CallHelper.start, while StoreUploadHelper runs uploadStore
 * synchronously on its own worker thread.
 */
package com.jalledor.lami.components.data.service;

import com.jalledor.lami.components.data.struct.SSiteDescBean;
import com.jalledor.lami.components.data.struct.SUpgrade;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface LAMIService {
    /**
     * Every entry of the map becomes one form field. Retrofit throws on a null key or value in a
     * FieldMap, so callers must drop empty filters before passing the map.
     */
    @FormUrlEncoded
    @POST("v1/business/mall/list")
    Call<PaginationResponse<SSiteDescBean>> mallList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("v1/business/pu/list")
    Call<PaginationResponse<SSiteDescBean>> puList(@FieldMap Map<String, String> map);

    /**
     * Sends only the city, as city_id; a null argument is left out of the form body rather than
     * sent as an empty field.
     */
    @FormUrlEncoded
    @POST("v1/business/pu/list/default")
    Call<PaginationResponse<SSiteDescBean>> puDefault(@Field("city_id") String city_id);

    @FormUrlEncoded
    @POST("v1/business/mall/default")
    Call<PaginationResponse<SSiteDescBean>> mallDefault(@Field("city_id") String city_id);

    /**
     * Each details call posts a single id field whose name differs per endpoint (mallID, puID,
     * locationID), and the answer is parsed into its own flat response class.
     */
    @FormUrlEncoded
    @POST("v1/business/mall/details")
    Call<MallInfo> mallInfo(@Field("mallID") String mallID);

    @FormUrlEncoded
    @POST("v1/business/pu/details")
    Call<StoreInfo> storeInfo(@Field("puID") String puID);

    @FormUrlEncoded
    @POST("v1/business/location/details")
    Call<LocationInfo> locationInfo(@Field("locationID") String locationID);

    /**
     * jsonStr carries an already serialized JSON document as an ordinary form value, so the caller
     * must build the string itself.
     */
    @FormUrlEncoded
    @POST("v1/business/pu/sourcecheck")
    Call<LAMIPusourceResponse> sourcecheck(@Field("userID") String userID, @Field("jsonStr") String jsonStr);

    @FormUrlEncoded
    @POST("v1/business/location/getid")
    Call<LAMIResponse> locationID(
            @Field("userID") String userID,
            @Field("appUUID") String appUUID,
            @Field("city_id") String city_id,
            @Field("geoCode") String geoCode,
            @Field("province") String province,
            @Field("city") String city,
            @Field("district") String district,
            @Field("streetAddress") String streetAddress);

    @FormUrlEncoded
    @POST("v1/business/analysis/spacesplit")
    Call<LAMIGeometryResponse> spacesplit(@Field("jsonStr") String jsonStr, @Field("city_id") String city_id);

    @FormUrlEncoded
    @POST("v1/business/analysis/brandsearch")
    Call<LAMIResponse> brandsearch(@Field("brandName") String brandName, @Field("city_id") String city_id);

    @FormUrlEncoded
    @POST("v1/business/analysis/brandadd")
    Call<LAMIResponse> brandadd(@Field("brandID") String brandID, @Field("city_id") String city_id);

    @FormUrlEncoded
    @POST("v1/user/accounts/create")
    public Call<LAMIResponse> createAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("v1/user/accounts/mobilecheck")
    public Call<LAMIResponse> mobilecheck(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("v1/user/accounts/mobileidentify")
    public Call<LAMIResponse> mobileidentify(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("v1/user/accounts/registmobileidentify")
    public Call<LAMIResponse> registMobileidentify(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("v1/user/accounts/start")
    public Call<LAMIResponse> phoneinfo(
            @Field("osVersion") String osVersion,
            @Field("mobileType") String mobileType,
            @Field("appUUID") String appUUID,
            @Field("channel") String channel,
            @Field("deviceID") String deviceID,
            @Field("deviceIDAliyun") String deviceIDAliyun);

    @FormUrlEncoded
    @POST("v1/user/accounts/startIndustry")
    public Call<LAMIResponse> storeinfo(
            @Field("userJoinType") String userJoinType,
            @Field("appUUID") String appUUID,
            @Field("cityID") String cityID,
            @Field("superStoreType") String superStoreType,
            @Field("storeType") String storeType);

    @FormUrlEncoded
    @POST("v1/user/accounts/login/loginMobileIndentity")
    public Call<LAMIResponse> loginMobileIndentity(
            @Field("mobile") String mobile, @Field("checknum") String checknum);

    @FormUrlEncoded
    @POST("v1/user/accounts/usernamecheck")
    public Call<LAMIResponse> usernamecheck(@Field("username") String username);

    @FormUrlEncoded
    @POST("v1/user/accounts/changepassword")
    public Call<LAMIResponse> changepassword(
            @Field("user_id") String user_id,
            @Field("password") String password,
            @Field("password_change_1") String password_change_1,
            @Field("password_change_2") String password_change_2);

    @FormUrlEncoded
    @POST("v1/user/accounts/changeindustry")
    Call<LAMIResponse> changeindustry(
            @Field("userID") String userID,
            @Field("superStoreType") String superStoreType,
            @Field("storeType") String storeType,
            @Field("userJoinType") String userJoinType);

    /**
     * Credentials go as form fields in the POST body, not in the URL query.
     */
    @FormUrlEncoded
    @POST("v1/user/accounts/login")
    Call<LAMIResponse> login(
            @Field("username") String username,
            @Field("password") String password);

    @FormUrlEncoded
    @POST("v1/user/accounts/userdetails")
    Call<LAMIUserDetailResponse> userdetails(@Field("userID") String userID);

    /**
     * islogin and buy send a token along with the user id, while most other user calls send userID
     * alone.
     */
    @FormUrlEncoded
    @POST("v1/user/islogin")
    Call<LAMIResponse> islogin(@Field("userID") String userID, @Field("token") String token);

    @FormUrlEncoded
    @POST("v1/user/buy")
    Call<LAMIResponse> buy(
                           @Field("jsonStr") String jsonStr,
                           @Field("userID") String userID,
                           @Field("token") String token,
                           @Field("buyType") String buyType);

    @FormUrlEncoded
    @POST("v1/user/keep/id")
    Call<LAMIResponse> kepp(
                            @Field("id") String id,
                            @Field("userID") String userID,
                            @Field("token") String token,
                            @Field("keepType") String keepType);

    @FormUrlEncoded
    @POST("v1/user/keep/change")
    Call<LAMIResponse> keepChange(
            @Field("userID") String userID,
            @Field("jsonStr") String jsonStr);

    /**
     * keepType is an int, which Retrofit turns into its decimal text, so 2 is sent as the field
     * value "2".
     */
    @FormUrlEncoded
    @POST("v1/user/keep/list")
    Call<PaginationResponse<SSiteDescBean>> keepList(
            @Field("userID") String userID,
            @Field("keepType") int keepType);

    @FormUrlEncoded
    @POST("v1/user/evaluate/list")
    Call<PaginationResponse<SSiteDescBean>> evaluateList(
            @Field("userID") String userID,
            @Field("keepType") int keepType,
            @Field("city_id") String city_id);

    @FormUrlEncoded
    @POST("v1/monitor/geocode")
    Call<LAMIResponse> monitor(
            @Field("geoCode") String geoCode,
            @Field("appUUID") String appUUID,
            @Field("userID") String userID);

    /**
     * The type argument fills one URL segment and is URL-encoded by default, so a value containing
     * a slash would become %2F rather than a deeper path.
     */
    @FormUrlEncoded
    @POST("v1/business/evaluate/{type}")
    Call<PaginationResponse<SSiteDescBean>> evaluate(
            @Path("type") String type,
            @Field("userID") String userID,
            @Field("jsonStr") String jsonStr);

    @GET("json/version")
    Call<SUpgrade> version();

    @GET("json/banner")
    Call<String[]> banner();

    /**
     * encoded = true lets the path keep its slashes. RemoteFileHelper passes "search/" + type +
     * "/" + city, which must reach the server as json/search/type/city rather than with %2F
     * escapes.
     */
    @GET("json/{path}")
    Call<ResponseBody> json(@Path(value = "path", encoded = true) String path);

    @GET("json/pusource_version")
    Call<SUpgrade> pusourceVersion();

    @GET("json/pusource")
    Call<String[]> pusource();

    /**
     * Here type and city are separate segments, each encoded, forming json/search/{type}/{city}.
     * RemoteFileHelper reaches the same resource through json() instead.
     */
    @GET("json/search/{type}/{city}")
    Call<ResponseBody> searchCriteria(@Path("type") String type, @Path("city") String city);


    /**
     * Posts with no parameters and no FormUrlEncoded marker, so no form fields are sent.
     */
    @POST("v1/article/category")
    Call<LAMIArticleResponse> articleCategory();

    @FormUrlEncoded
    @POST("v1/article/list")
    Call<LAMIArticleResponse> articleList(@Field("categoryID") String categoryID);

    @Multipart
    @POST("v1/business/pu/source")
    Call<LAMIResponse> uploadStore(
            @Part MultipartBody.Part json,
            @Part MultipartBody.Part file);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
