/*
 * Declares the backend endpoints as a Retrofit interface, with paths relative to the client's base
 * URL. Each call returns the ResultModel envelope, whose data field is untyped. The Observable
 * methods are used through RxJava with an observer. The Call methods run only when enqueued or
 * executed. Adding and removing a favourite exist in both forms on the same paths. Request bodies
 * are a JsonObject or one of the small DTOs, CheckVpn and FavouriteDto.
 */
package de.blinkt.openvpn.http.api;

import com.google.gson.JsonObject;

import de.blinkt.openvpn.model.CheckVpn;
import de.blinkt.openvpn.model.FavouriteDto;
import de.blinkt.openvpn.model.ResultModel;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** The backend's endpoints; the stored token goes in the "token" header (RetrofitClient). */
public interface ApiStore {
    @POST("api/user/login")
    Observable<ResultModel> login(@Body JsonObject params);

    @GET("api/user/token")
    Observable<ResultModel> checkToken();

    @GET("api/user/bind-code")
    Observable<ResultModel> queryUserBindCode();

    @POST("api/user/bind-code")
    Observable<ResultModel> bindCode(@Body JsonObject params);

    @POST("api/user/records")
    Observable<ResultModel> getBuyRecordList(@Body JsonObject params);

    @GET("api/user/area")
    Observable<ResultModel> getUserAreaIp();

    @POST("api/app/version")
    Observable<ResultModel> checkVersion(@Body JsonObject params);

    @GET("api/notice")
    Observable<ResultModel> queryNotice();

    @POST("api/line/check")
    Observable<ResultModel> checkVpn(@Body CheckVpn checkVpn);

    @POST("api/line/search")
    Observable<ResultModel> searchServiceProfile(@Body JsonObject params);

    @GET("api/line/link-token")
    Observable<ResultModel> getLinkToken();

    @POST("api/report/connect")
    Observable<ResultModel> submitConnectInfo(@Body JsonObject params);

    @POST("api/report/disconnect")
    Observable<ResultModel> disConnect(@Body JsonObject params);

    @POST("api/favourite/add")
    Observable<ResultModel> addFavourite(@Body FavouriteDto dto);

    @POST("api/favourite/remove")
    Observable<ResultModel> removeFavourite(@Body FavouriteDto dto);

    /**
     * Same path and body as addFavourite, returned as a Call for callers that work with callbacks
     * instead of RxJava.
     */
    @POST("api/favourite/add")
    Call<ResultModel> addFavouriteCall(@Body FavouriteDto dto);

    @POST("api/favourite/remove")
    Call<ResultModel> removeFavouriteCall(@Body FavouriteDto dto);

    @GET("api/favourite/list")
    Call<ResultModel> getFavouriteLines();

    @GET("api/line/recent")
    Call<ResultModel> getUserUsedLink();

    /**
     * The province and area lists are fetched with POST and a JSON body, not GET.
     */
    @POST("api/line/provinces")
    Call<ResultModel> getAllProvince(@Body JsonObject params);

    @POST("api/line/areas")
    Call<ResultModel> getAreaLineByProvinceId(@Body JsonObject params);
}
