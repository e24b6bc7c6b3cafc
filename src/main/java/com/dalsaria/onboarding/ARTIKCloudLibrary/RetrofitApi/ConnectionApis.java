/*
 * Declares the ARTIK Cloud REST calls as a Retrofit interface. Retrofit generates the
 * implementation, as CloudAuth does with create(ConnectionApis.class). Each method only builds a
 * Call, and the request runs when the caller enqueues or executes it. Every method takes the
 * Authorization header value per call, and all but getDeviceToken also take the Content-Type
 * value, so callers pass something like "application/json" and "Bearer " + token themselves. @Path
 * values fill the {...} segments of the relative path, @Query values are appended to the query
 * string, and @Body objects carry the JSON keys named by their @SerializedName fields.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitApi;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.BaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.ConfirmUserRequest;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceAdd;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceCreateBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceManifestBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceStatus;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceTokenUpdateBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceTypeBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceTypeSpecificBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.GetRulesListResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.LastMessagesBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.MessageSnapshot;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.PostActionBody;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.PresenceBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.RuleBody;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.ShareDeviceRequest;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.SingleDeviceResponse;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The ARTIK Cloud REST api v1.1 calls used by FetchDevicesHandling (paths relative to the base url)
 */
public interface ConnectionApis {

    /* user */

    @GET("users/self")
    Call<BaseResponse> login(@Header("Content-Type") String contentType,
                             @Header("Authorization") String authorization);

    /**
     * Pages through the user's devices: offset is where the page starts and count is how many
     * devices it may hold, and the reply carries total, offset and count. For example, with count
     * 100 and a reported total of 250, offsets 0, 100 and 200 cover every device.
     */
    @GET("users/{uid}/devices")
    Call<DeviceBaseResponse> getDeviceList(@Header("Content-Type") String contentType,
                                           @Header("Authorization") String authorization,
                                           @Path("uid") String uid,
                                           @Query("offset") int offset,
                                           @Query("count") int count);

    /**
     * Uses the same offset and count paging as getDeviceList; the boolean includeShared is written
     * into the query as the text true or false.
     */
    @GET("users/{uid}/devicetypes")
    Call<DeviceTypeBaseResponse> getDeviceTypesList(@Header("Content-Type") String contentType,
                                                    @Header("Authorization") String authorization,
                                                    @Path("uid") String uid,
                                                    @Query("includeShared") boolean includeShared,
                                                    @Query("offset") int offset,
                                                    @Query("count") int count);

    /* devices */

    @DELETE("devices/{did}")
    Call<ResponseBody> deleteDevice(@Header("Content-Type") String contentType,
                                    @Header("Authorization") String authorization,
                                    @Path("did") String did);

    /**
     * Fetches one device by id; the reply's data key holds a single DeviceListResponse (id, uid,
     * dtid, name, manifestVersion, createdOn) rather than a list.
     */
    @GET("devices/{did}")
    Call<SingleDeviceResponse> getDevice(@Header("Content-Type") String contentType,
                                         @Header("Authorization") String authorization,
                                         @Path("did") String did);

    /**
     * Creates a device from DeviceAdd, whose body carries the owner under uid, the device type
     * under dtid and the device name under name.
     */
    @POST("devices")
    Call<DeviceCreateBaseResponse> addDevice(@Header("Content-Type") String contentType,
                                             @Header("Authorization") String authorization,
                                             @Body DeviceAdd deviceAdd);

    /**
     * Despite the get prefix this is a PUT, with no body parameter and no Content-Type argument;
     * the reply's data key holds a DeviceTokenUpdateResponse with the issued accessToken, uid and
     * did.
     */
    @PUT("devices/{did}/tokens")
    Call<DeviceTokenUpdateBaseResponse> getDeviceToken(@Header("Authorization") String authorization,
                                                       @Path("did") String did);

    /**
     * Asks for the presence of one device, selected by the did path segment.
     */
    @GET("devices/{did}/presence")
    Call<PresenceBaseResponse> getPresence(@Header("Content-Type") String contentType,
                                           @Header("Authorization") String authorization,
                                           @Path("did") String did);

    /**
     * Shares one device with another user; the body is a ShareDeviceRequest, which carries only an
     * email key.
     */
    @POST("devices/{did}/shares")
    Call<JSONObject> shareDevice(@Header("Content-Type") String contentType,
                                 @Header("Authorization") String authorization,
                                 @Path("did") String did,
                                 @Body ShareDeviceRequest shareDeviceRequest);

    /**
     * The fixed includeSnapshot and includeSnapshotTimestamp flags stay in the relative URL and
     * Retrofit appends dids after them, so every status request also asks for snapshots with their
     * timestamps. Each entry of the reply's data list pairs a did with its status data.
     */
    @GET("devices/status?includeSnapshot=true&includeSnapshotTimestamp=true")
    Call<DeviceStatus> getDeviceStatus(@Header("Content-Type") String contentType,
                                       @Header("Authorization") String authorization,
                                       @Query("dids") String dids);

    /**
     * Confirms a device registration pin; ConfirmUserRequest sends the user id under uid and the
     * code under pin.
     */
    @PUT("devices/registrations/pin")
    Call<JSONObject> confirmUser(@Header("Content-Type") String contentType,
                                 @Header("Authorization") String authorization,
                                 @Body ConfirmUserRequest confirmUserRequest);

    /* device types */

    @GET("devicetypes/{dtid}")
    Call<DeviceTypeSpecificBaseResponse> getDeviceType(@Header("Content-Type") String contentType,
                                                       @Header("Authorization") String authorization,
                                                       @Path("dtid") String dtid);

    /**
     * Both the device type id and the manifest version fill path segments, so a numeric version
     * such as 2 must be passed as the string 2.
     */
    @GET("devicetypes/{dtid}/manifests/{version}/properties")
    Call<DeviceManifestBaseResponse> getDeviceManifest(@Header("Content-Type") String contentType,
                                                       @Header("Authorization") String authorization,
                                                       @Path("dtid") String dtid,
                                                       @Path("version") String version);

    /* messages and actions */

    @GET("messages/last")
    Call<LastMessagesBaseResponse> getLastMessages(@Header("Content-Type") String contentType,
                                                   @Header("Authorization") String authorization,
                                                   @Query("count") int count,
                                                   @Query("sdids") String sdids);

    /**
     * includeTimestamp is taken as a String, so the caller passes the literal query text, for
     * example true.
     */
    @GET("messages/snapshots")
    Call<MessageSnapshot> getMessageSnapshot(@Header("Content-Type") String contentType,
                                             @Header("Authorization") String authorization,
                                             @Query("includeTimestamp") String includeTimestamp,
                                             @Query("sdids") String sdids);

    /**
     * Posts an action request built from PostActionBody to the actions endpoint.
     */
    @POST("actions")
    Call<JSONObject> postAction(@Header("Content-Type") String contentType,
                                @Header("Authorization") String authorization,
                                @Body PostActionBody postActionBody);

    /* rules */

    @GET("users/self/rules")
    Call<GetRulesListResponse> getRules(@Header("Content-Type") String contentType,
                                        @Header("Authorization") String authorization,
                                        @Query("owner") String owner,
                                        @Query("offset") int offset,
                                        @Query("count") int count);

    /**
     * Creates a rule from RuleBody's name, description and rule JSON; its enabled field is a
     * Boolean that stays null unless setEnabled was called before this call is made.
     */
    @POST("rules")
    Call<JSONObject> createRule(@Header("Content-Type") String contentType,
                                @Header("Authorization") String authorization,
                                @Body RuleBody ruleBody);

    /**
     * Replaces the rule with id rid, using the same RuleBody shape as createRule.
     */
    @PUT("rules/{rid}")
    Call<JSONObject> updateRule(@Header("Content-Type") String contentType,
                                @Header("Authorization") String authorization,
                                @Path("rid") String rid,
                                @Body RuleBody ruleBody);

    /**
     * Deletes the rule with id rid; no body is sent.
     */
    @DELETE("rules/{rid}")
    Call<JSONObject> deleteRule(@Header("Content-Type") String contentType,
                                @Header("Authorization") String authorization,
                                @Path("rid") String rid);

    /**
     * Posts to the rule's actions endpoint; here the body parameter is a plain String rather than
     * a model object.
     */
    @POST("rules/{rid}/actions")
    Call<JSONObject> ruleTestAction(@Header("Content-Type") String contentType,
                                    @Header("Authorization") String authorization,
                                    @Path("rid") String rid,
                                    @Body String body);
}
