/*
 * Declares the JSON endpoints that Retrofit turns into requests, each returning a Call that is run
 * later to get a parsed model object. Login trades a mobile number and password for a User, and
 * most other calls then send api_token as a URL query parameter.
 */
package parseh.com.aparat.webService;

import java.util.List;

import parseh.com.aparat.model.Data;
import parseh.com.aparat.model.DownloadLink;
import parseh.com.aparat.model.Logout;
import parseh.com.aparat.model.Packages;
import parseh.com.aparat.model.StoreHistory;
import parseh.com.aparat.model.StoreSerial;
import parseh.com.aparat.model.User;
import parseh.com.aparat.model.Version;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIInterface {

    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST("login")
    Call<User> loginCall(@Field("mobile") String mobile,@Field("password") String password);

    @Headers({"Accept: application/json"})
    @GET("g/link")
    Call<DownloadLink> link();

    @Headers({"Accept: application/json"})
    @GET("student/package/movie")
    Call<List<Packages>> packageFilm(@Query("api_token") String api_token);

    @Headers({"Accept: application/json"})
    @GET("user")
    Call<Data> getUserDetails(@Query("api_token") String api_token);

    @Headers({"Accept: application/json"})
    @POST("logout")
    Call<Logout> logout(@Query("api_token") String api_token);

    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST("student/store_history")
    Call<StoreHistory> setInformationDevice(@Field("version") int version, @Field("pc_name") String pc_name ,@Field("system_serial_1") String system_serial_1,@Query("api_token")String api_token);

    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST("student/store_serial")
    Call<StoreSerial> storeSerial(@Field("system_serial_1") String system_serial_1,@Query("api_token")String api_token);

    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    @POST("version/app/check")
    Call<Version> versionUpdate(@Field("version") int version);
}
