/*
 * Wraps the REST calls, through the Retrofit-built ConnectionApis, that read and change a user's
 * devices, device types, manifests, messages, presence and rules. Most methods queue a request
 * asynchronously. The callback then either writes the result into the DatabaseAccessor singleton,
 * often on a fresh background thread, or sends an Android broadcast whose action string tells
 * listeners which step finished. The bearer token and user id are read from Hawk in the
 * constructor and reused by the requests. Device listing is the most involved path: fetchDevices
 * loads a first page of ten and queues the rest, and the shared page callback plus the static
 * counters numberOfRequests and newDTIDs decide when "refreshed" and "devicetypesloaded" go out.
 * deviceTypeSet and deviceManifestSet keep a type or manifest from being requested again.
 */
package com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitCall;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitApi.ApiClient;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitApi.ConnectionApis;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.Actions;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.ActionsBody;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.BaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.ConfirmUserRequest;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceAdd;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceCreateBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceCreateResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceListResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceManifestBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceManifestProperties;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceManifestResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceSnapshotResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceStatus;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceStatusDataResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceStatusResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceTokenUpdateBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceTokenUpdateResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceTypeBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceTypeListResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.DeviceTypeSpecificBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.GetRulesListResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.LastMessagesBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.LoginResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.MessageSnapshot;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.PostActionBody;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.PresenceBaseResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.PresenceResponse;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.RuleBody;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.ShareDeviceRequest;
import com.dalsaria.onboarding.ARTIKCloudLibrary.RetrofitModelClasses.SingleDeviceResponse;
import com.dalsaria.onboarding.Database.DatabaseAccessor;
import com.dalsaria.onboarding.Model.Device;
import com.dalsaria.onboarding.Model.DeviceManifest;
import com.dalsaria.onboarding.Model.DeviceType;
import com.dalsaria.onboarding.Utilities.Constants;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/** This class is the Retrofit interface between the UI and the ARTIK Cloud api,
 * calling the api definitions of the ConnectionApis interface and broadcasting the results
 */

public class FetchDevicesHandling {

    /**
     * Log tag used by the error logs of the single-request methods; the device-list paths log
     * under their own literal tags.
     */
    public static final String TAG = "FetchDevicesHandling";
    /**
     * Every broadcast is sent through this context, so it must stay valid for as long as queued
     * callbacks can still fire.
     */
    private final Context context;
    /**
     * Retrofit instance for the API base URL in Constants; it is only used to create
     * connectionApis in the constructor.
     */
    private Retrofit retrofit;
    private ConnectionApis connectionApis;
    /**
     * Local store for everything the callbacks receive; it is a shared singleton, so the listing,
     * status and rule paths all write into the same database.
     */
    private final DatabaseAccessor databaseAccessor;
    /**
     * Null until userLogin receives a 200 or 201 response.
     */
    private LoginResponse userDetails;
    /**
     * Read once from Hawk at construction; only fetchDevices and deleteDevice check it for null
     * before building the "Bearer " header.
     */
    private String accessToken;
    private String userId;
    /**
     * Callback shared by every device-list page after the first; it is built in the constructor so
     * that fetchDevices can enqueue it for each extra page.
     */
    private Callback<DeviceBaseResponse> deviceBaseCallbackResponse;
    /**
     * Device type ids either already in the database or already seen in a response; add()
     * returning true is how the code detects a type that still has to be fetched.
     */
    private HashSet<String> deviceTypeSet;
    /**
     * Keys of the form dtid-version whose manifest has already been requested; the constructor
     * assigns a new empty set again.
     */
    private HashSet<String> deviceManifestSet = new HashSet<>();

    /**
     * Static, so it is shared by all instances: the number of follow-up device pages queued whose
     * responses have not yet been handled. fetchDevices resets it to zero.
     */
    private static volatile int numberOfRequests;
    /**
     * Static countdown of device types still to be loaded. The page handlers increment it for each
     * new dtid, loadDeviceTypeSet resets it to the set size, and loadDeviceType decrements it when
     * forceNotify is false.
     */
    private static volatile int newDTIDs;

    /**
     * Reads the stored token and user id, seeds deviceTypeSet from the types already in the
     * database so known types are not fetched again, and builds the shared page callback.
     */
    public FetchDevicesHandling(Context context)
    {
        /** Call api client from package RetrofitApi and also get access token from
         * Hawk library key value pair
         */
        this.context = context;
        this.retrofit = ApiClient.getApiClient(Constants.ARTIK_API_URL);
        //create an instance of the ConnectionApis

        this.connectionApis = retrofit.create(ConnectionApis.class);
        this.databaseAccessor = DatabaseAccessor.getInstance();
        // Hawk returns the given default of null when the key was never stored, which leaves the
        // user-scoped methods without credentials.
        this.accessToken = Hawk.get("OnboardingAccessToken",null);
        this.userId = Hawk.get("OnboardingUserId",null);
        this.deviceTypeSet = new HashSet<>();
        this.deviceManifestSet = new HashSet<>();

        // Seeding from the database means a dtid only counts as new when neither the database nor
        // an earlier response has it.
        for (DeviceType deviceType : databaseAccessor.getAllDeviceTypes())
        {
            deviceTypeSet.add(deviceType.getDtid());
        }
        // Handles each page queued by fetchDevices's paging loop; the page whose response brings
        // numberOfRequests to zero does the final refresh.
        deviceBaseCallbackResponse = new Callback<DeviceBaseResponse>() {
            @Override
            public void onResponse(Call<DeviceBaseResponse> call, final Response<DeviceBaseResponse> response) {
                // A non-200 page still counts as finished, so the counter can reach zero, and
                // "refreshed" is broadcast so listeners are not left waiting on it.
                if(response.code()!=200) {
                    numberOfRequests--;
                    notifyChange("refreshed");
                    return;
                }
                final DeviceBaseResponse deviceBaseResponse = response.body();
                final List<DeviceListResponse> modules = deviceBaseResponse.getDeviceResponse().getDevices();
                Log.i("FetchDevicesStart","offset "+deviceBaseResponse.getOffset() + " total "+deviceBaseResponse.getTotal() + " count "+deviceBaseResponse.getCount());
                // Logs the count as it will be after the decrement on the next line.
                Log.i("FetchDevices","Number of Requests Left "+(numberOfRequests-1));
                numberOfRequests--;
                // Only the response that drains the counter sets refresh. For example, with total
                // 250 fetchDevices queues pages at offsets 10, 110 and 210, so numberOfRequests is
                // 3 and only the third response handled sees 0.
                final boolean refresh = (numberOfRequests==0);
                // Database writes and the status request run on a new thread, leaving the Retrofit
                // callback thread free.
                new Thread() {
                    @Override
                    public void run()
                    {
                        // Page threads lock the instance, so their inserts and set updates run one
                        // after another. The nested block below re-enters the same monitor, and
                        // Java monitors are reentrant, so it does not block.
                        synchronized(FetchDevicesHandling.this)
                        {
                            // Thread.run() with no Runnable target does nothing, so this call has
                            // no effect; the same holds in the other anonymous threads.
                            super.run();
                            databaseAccessor.insertDevices(modules);
                            String deviceIdListForStatusUpdate = "";
                            synchronized (FetchDevicesHandling.this) {
                                for (DeviceListResponse device : modules) {
                                    // A dtid missing from the set is added and counted once,
                                    // however many devices of that type the page holds.
                                    if (deviceTypeSet.add(device.getDtid())) {
                                        newDTIDs++;
                                    }

                                    // Builds a comma-separated id list: for devices a and b it
                                    // becomes "a,b," before the trailing comma is cut.
                                    deviceIdListForStatusUpdate = deviceIdListForStatusUpdate + device.getId() + ",";
                                }
                                // An empty page leaves the string empty, so no status request is
                                // sent for it.
                                if (!deviceIdListForStatusUpdate.isEmpty()) {
                                    deviceIdListForStatusUpdate = deviceIdListForStatusUpdate.substring(0, deviceIdListForStatusUpdate.length() - 1);
                                    // Asks for the status of every device on this page in a single
                                    // request.
                                    updateDeviceStatus(deviceIdListForStatusUpdate);
                                }
                                // Type loading starts only after the last page, so it covers the
                                // dtids from every page; with no new dtid nothing is fetched.
                                if (refresh && newDTIDs > 0) {
                                    loadDeviceTypeSet();
                                }
                            }
                            // Sent after the insert above, so listeners reloading on "refreshed"
                            // see this page's devices.
                            if (refresh) {
                                Log.i("FetchDevices","Time to refresh");
                                //database changed need to refresh the screen
                                notifyChange("refreshed");
                            }
                        }
                    }
                }.start();
            }

            @Override
            public void onFailure(Call<DeviceBaseResponse> call, Throwable t) {
                // A failed page also counts as finished and triggers a refresh, so the counter
                // still drains.
                numberOfRequests--;
                notifyChange("refreshed");
            }
        };
    }

    /**
     * Returns the profile cached by the last successful userLogin, or null before then.
     */
    public LoginResponse getUserDetails()
    {
        return this.userDetails;
    }

    /**
     * Fetches the signed-in user's profile and copies its name, email and dates into Hawk. A 401
     * broadcasts Constants.AUTH_FAILURE; other codes and transport failures are only logged.
     */
    public void userLogin(){
        //generate the request that returns the details of the logged in user
        Call<BaseResponse> call = connectionApis.login("application/json","Bearer "+accessToken);

        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                // Both 200 and 201 count as success.
                if (response.code() == 200 || response.code() ==201) {

                    //got a successful response containing user info
                    BaseResponse baseResponse = response.body();
                    userDetails = baseResponse.getLoginResponse();
                    Log.i("FetchUserDetails" , " user Login 200 response"+ response.toString());

                    // The values are persisted under these Hawk keys, so they remain after this
                    // instance is gone.
                    Hawk.put("name",userDetails.getFullName());
                    Hawk.put("emailId",userDetails.getEmail());
                    Hawk.put("createdDate",userDetails.getCreatedOn());
                    Hawk.put("modifiedDate",userDetails.getModifiedOn());
                } else if (response.code() == 401) {
                    notifyChange(Constants.AUTH_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

                Log.e("FetchUserDetails" , "onFailure - onErrorResponse Called. = " + t.getMessage());
            }
        });
    }

    /**
     * Full device refresh: replaces the local device table with the cloud list and refreshes
     * statuses and device types. It returns without any broadcast when the user id or token is
     * missing.
     */
    public void fetchDevices(){

        if(userId == null || accessToken == null)
        {
            return;
        }

        // Counters are reset before any request is queued, so counts left by an earlier refresh do
        // not carry over.
        numberOfRequests = 0;
        newDTIDs = 0;

        // Re-seeds the set so it includes device types inserted since this instance was built.
        for (DeviceType deviceType : databaseAccessor.getAllDeviceTypes())
        {
            deviceTypeSet.add(deviceType.getDtid());
        }

        // First page: offset 0, limit 10.
        Call<DeviceBaseResponse> call = connectionApis.getDeviceList("application/json","Bearer "+accessToken,userId,0,10);
        call.enqueue(new Callback<DeviceBaseResponse>() {
            @Override
            public void onResponse(Call<DeviceBaseResponse> call, final Response<DeviceBaseResponse> response) {
                // On a non-200 first page no further pages are queued and the counters stay at
                // zero; only "refreshed" is sent.
                if(response.code()!=200) {
                    notifyChange("refreshed");
                    return;
                }
                final DeviceBaseResponse deviceBaseResponse = response.body();
                final List<DeviceListResponse> modules = deviceBaseResponse.getDeviceResponse().getDevices();
                // Start of the next page: the response's offset plus the number of devices it
                // returned, so 0 + 10 gives 10.
                final int offset = deviceBaseResponse.getOffset() + deviceBaseResponse.getCount();
                final int total = deviceBaseResponse.getTotal();

                new Thread() {
                    @Override
                    public void run()
                    {

                        super.run();
                        int intermediateOffset = offset;
                        //delete the devices from the existing database
                        databaseAccessor.deleteALLARTIKModule();
                        //Insert the list of devices to the database
                        databaseAccessor.insertDevices(modules);
                        //database changed need to refresh the screen
                        notifyChange("refreshed");
                        //add device type ids to list of device type ids
                        String deviceIdListForStatusUpdate = "";
                        // Same dtid counting and id-list building as in the shared page callback,
                        // applied to the first page.
                        for (DeviceListResponse device : modules) {
                            if(deviceTypeSet.add(device.getDtid()))
                            {
                                //this is a new device brand
                                newDTIDs++;
                            }
                            //add device id for getting status of the devices simultaneously
                            deviceIdListForStatusUpdate += device.getId() + ",";
                        }
                        if(!deviceIdListForStatusUpdate.isEmpty()) {
                            deviceIdListForStatusUpdate = deviceIdListForStatusUpdate.substring(0, deviceIdListForStatusUpdate.length() - 1);
                            updateDeviceStatus(deviceIdListForStatusUpdate);
                        }

                        //request the remaining devices in pages of 100
                        while(total>intermediateOffset) {
                            //call another request and response with the new offset as the old Offset + limit
                            Call<DeviceBaseResponse> pageCall = connectionApis.getDeviceList("application/json", "Bearer " + accessToken, userId, intermediateOffset, 100);
                            // The page is counted before it is queued, so its response never
                            // decrements a count that does not include it.
                            numberOfRequests++;
                            pageCall.enqueue(deviceBaseCallbackResponse);
                            intermediateOffset += 100;
                        }
                        // Starts device type loading here when the counter is already zero, for
                        // example when the first page held every device; otherwise the page
                        // callback that drains the counter does it.
                        if(numberOfRequests==0 && newDTIDs >0)
                        {
                            loadDeviceTypeSet();
                        }
                    }
                }.start();
            }

            @Override
            public void onFailure(Call<DeviceBaseResponse> call, Throwable t) {
                notifyChange("refreshed");
            }
        });
    }

    /**
     * Count comes straight from the local database; no request is made.
     */
    public long countDevices()
    {
        return databaseAccessor.countDevices();
    }
    /**
     * Broadcasting that the data fetching is complete
     */
    public void fetchDevicesFromDB()
    {

        // Sends the type broadcast first, then "refreshed", so listeners reload both from the
        // database without any network call.
        notifyChange("devicetypesloaded");
        notifyChange("refreshed");
    }

    /**
     * Sends a broadcast that carries only an action, with no extras and no target package.
     */
    private void notifyChange(String action)
    {
        Intent intent = new Intent();
        intent.setAction(action);

        context.sendBroadcast(intent);
    }

    /**
     * Same as notifyChange but adds the text under the "message" extra; the rule methods use it to
     * pass the server's error text.
     */
    private void notifyWithMessage(String action,String message)
    {
        Intent intent=new Intent();

        intent.putExtra("message",message);
        intent.setAction(action);

        context.sendBroadcast(intent);
    }


    /**
     * Deletes a device in the cloud and then locally. It does nothing if the id or token is null,
     * and a response code other than 200, 201 or 404 sends no broadcast at all.
     */
    public void deleteDevice(final String deviceID){
        if(deviceID == null || accessToken == null)
        {
            return;
        }
        // One Intent is reused: it gets action "refreshed" on success or "delete_failed" on a
        // transport failure.
        final Intent dbRefreshed = new Intent();

        Call<ResponseBody> call = connectionApis.deleteDevice("application/json","Bearer "+accessToken,deviceID);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 404 is handled the same way as success.
                if (response.code() == 200 || response.code() ==201|| response.code() ==404) {

                    //the device is gone from the cloud, remove it locally
                    databaseAccessor.deleteARTIKModule(deviceID);
                    // "deletesuccess" is sent before "refreshed", and only after the local row has
                    // been removed.
                    notifyChange("deletesuccess");
                    //tell the activity to refresh
                    dbRefreshed.setAction("refreshed");
                    context.sendBroadcast(dbRefreshed);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dbRefreshed.setAction("delete_failed");
                context.sendBroadcast(dbRefreshed);
            }
        });

    }



    /**
     * Requests the latest values for the given device id and stores each returned snapshot and its
     * newest timestamp as that device's last-seen time. "deviceactivityrefreshed" is broadcast on
     * a non-200 response or after the loop.
     */
    public void updateMessageSnapShot(String deviceId)
    {
        Call<MessageSnapshot> snapshotCall = connectionApis.getMessageSnapshot("application/json",
                "Bearer " + accessToken, "true", deviceId);

        snapshotCall.enqueue(new Callback<MessageSnapshot>() {
            @Override
            public void onResponse(Call<MessageSnapshot> call, Response<MessageSnapshot> response) {
                // A non-200 response still broadcasts "deviceactivityrefreshed", so listeners stop
                // waiting.
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    notifyChange("deviceactivityrefreshed");
                    return;
                }
                final List<DeviceSnapshotResponse> deviceSnapshotResponses = response.body().getDevicesSnapShotResponse();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        boolean updated = false;
                        for (DeviceSnapshotResponse deviceSnapshotResponse : deviceSnapshotResponses) {
                            String sdid = deviceSnapshotResponse.getSDID();
                            // Stores the raw snapshot JSON text under the device's sdid before the
                            // timestamp is worked out.
                            databaseAccessor.updateDeviceSnapShot(sdid, deviceSnapshotResponse.getData().toString());
                            // Stays -1 if the data is not a JSON object or the timestamp walk
                            // throws; updateLastSeen is still called with that -1.
                            long lastSeen = -1;
                            JsonElement data = deviceSnapshotResponse.getData();
                            try {
                                final JSONObject obj = new JSONObject(data.getAsJsonObject().toString());
                                lastSeen = getMostRecentTimeStamp(obj);
                            } catch (Exception e) {
                            }
                            // A return value greater than zero is taken to mean a row changed, so
                            // the presence broadcast below is only sent when some device actually
                            // changed.
                            if (databaseAccessor.updateLastSeen(deviceSnapshotResponse.getSDID(), lastSeen) > 0) {
                                updated = true;
                            }
                        }
                        // "device_presence_updated" is sent only when some row changed;
                        // "deviceactivityrefreshed" is sent in either case.
                        if (updated) {
                            notifyChange("device_presence_updated");
                        }
                        notifyChange("deviceactivityrefreshed");
                    }
                }.start();
            }

            // A transport failure sends no broadcast.
            @Override
            public void onFailure(Call<MessageSnapshot> call, Throwable t) {

            }
        });
    }



    /**
     * Walks a snapshot object recursively and returns the largest "ts" found at any depth, or -1
     * if none. Every value visited must itself be an object. For
     * {"a":{"ts":100},"b":{"c":{"ts":150}}} it returns max(100, 150) = 150.
     */
    private long getMostRecentTimeStamp(final JSONObject obj)
    {
        JSONObject childObj;
        long mostRecentTimeStamp = -1;
        try {
            // names() is null for an empty object, so the NullPointerException rises to
            // updateMessageSnapShot, whose catch leaves lastSeen at -1.
            for (int i = 0; i < obj.names().length(); i++) {
                // A non-object value, such as "b":3 in {"a":{"ts":5},"b":3,"c":{"ts":9}}, throws
                // here. The catch below ends the loop, so 5 is returned and "c" is never read.
                childObj = obj.getJSONObject(obj.names().getString(i));
                if(childObj.has("ts"))
                {
                    // An object that has "ts" is not searched any deeper; its own stamp is used.
                    mostRecentTimeStamp = Math.max(mostRecentTimeStamp,childObj.getLong("ts"));
                }
                else
                {
                    // Without "ts", the child's own fields are searched and the larger of the two
                    // results is kept.
                    mostRecentTimeStamp = Math.max(mostRecentTimeStamp,getMostRecentTimeStamp(childObj));
                }

            }
        } catch (JSONException e) {
        }
        return mostRecentTimeStamp;
    }

    /**
     * Reads the device from the local database only.
     */
    public Device getDevice(String sdid)
    {
        return databaseAccessor.getDevice(sdid);
    }

    /**
     * Requests the user's device types (offset 0, limit 100) and inserts them. The insert runs on
     * the callback thread, not a new one; a transport failure is silent.
     */
    public void loadUserDeviceTypes()
    {
        Call<DeviceTypeBaseResponse> call = connectionApis.getDeviceTypesList("application/json","Bearer "+accessToken,userId,false,0,100);

        call.enqueue(new Callback<DeviceTypeBaseResponse>() {
            @Override
            public void onResponse(Call<DeviceTypeBaseResponse> call, Response<DeviceTypeBaseResponse> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    // A non-200 response is only logged; no broadcast is sent.
                    return;
                }
                final List<DeviceTypeListResponse> deviceTypeListResponses= response.body().getDeviceTypeResponseList().getDeviceTypeListResponses();

                //add the device types to the database
                databaseAccessor.insertDeviceTypes(deviceTypeListResponses);
                //broadcast that the device type have been refreshed
                notifyChange("devicetypesloaded");
            }

            @Override
            public void onFailure(Call<DeviceTypeBaseResponse> call, Throwable t) {

            }
        });
    }
    /**
     * Reads device types from the local database; no request is made.
     */
    public ArrayList<DeviceType> getDeviceTypes(){
        return databaseAccessor.getAllDeviceTypes();
    }

    /**
     * Requests every dtid in the set, not only the new ones. newDTIDs is reset to the set size so
     * each response counts it down: with 4 ids it starts at 4, and the fourth successful response
     * brings it to 0 and broadcasts "devicetypesloaded".
     */
    private void loadDeviceTypeSet()
    {
        newDTIDs = deviceTypeSet.size();
        for(String deviceTypeId : deviceTypeSet)
        {
            loadDeviceType(deviceTypeId,false);
        }
    }

    /**
     * Requests a manifest at most once per dtid and version, using a key such as "abc-2". The key
     * is recorded before the request is queued, so a failed request is not retried by this
     * instance. Synchronized, so two device threads cannot both miss the same key.
     */
    private synchronized void addDeviceManifestSet(String deviceTypeId, int version)
    {
        String deviceTypeVersion = deviceTypeId+"-"+Integer.toString(version);
        if (deviceManifestSet.contains(deviceTypeVersion))
        {
            return;
        }
        deviceManifestSet.add(deviceTypeVersion);
        loadDeviceManifestProperties(deviceTypeId, version);
    }

    /**
     * Fetches one device type and inserts it. With forceNotify true it broadcasts
     * "devicetypesloaded" at once. With false it counts down newDTIDs and broadcasts only when
     * that count and numberOfRequests are both zero.
     */
    public void loadDeviceType(final String deviceTypeId, final boolean forceNotify)
    {
        Call<DeviceTypeSpecificBaseResponse> call = connectionApis.getDeviceType("application/json","Bearer "+accessToken,deviceTypeId);

        call.enqueue(new Callback<DeviceTypeSpecificBaseResponse>() {
            @Override
            public void onResponse(Call<DeviceTypeSpecificBaseResponse> call, Response<DeviceTypeSpecificBaseResponse> response) {
                // A non-200 response leaves newDTIDs where it is and sends nothing.
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    return;
                }
                // The single type is wrapped in a list below, because insertDeviceTypes takes a
                // list.
                final DeviceTypeListResponse deviceTypeResponse= response.body().getDeviceTypeResponse();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        //write the device into the database
                        ArrayList<DeviceTypeListResponse> deviceTypes = new ArrayList<>();

                        Log.i("FetchDevices","Device Type is "+deviceTypeResponse.getName());
                        deviceTypes.add(deviceTypeResponse);
                        //add the device types to the database
                        databaseAccessor.insertDeviceTypes(deviceTypes);
                        if(forceNotify)
                        {
                            Log.i("FetchDevices","Broadcasting the message for device type loaded");
                            notifyChange("devicetypesloaded");
                        }
                        else{
                            // Each successful response of a bulk load takes one off the countdown
                            // set by loadDeviceTypeSet.
                            newDTIDs--;
                            if(numberOfRequests ==0 && newDTIDs ==0)
                            {
                                Log.i("FetchDevices","Device Type Refresh");
                                notifyChange("devicetypesloaded");
                            }
                        }
                    }
                }.start();
            }

            @Override
            public void onFailure(Call<DeviceTypeSpecificBaseResponse> call, Throwable t) {
                // A transport failure broadcasts "devicetypesloaded" whatever forceNotify is,
                // without changing newDTIDs.
                notifyChange("devicetypesloaded");
            }
        });
    }

    /**
     * Loads the manifest of the given device type and version into the database
     */
    public void loadDeviceManifestProperties(final String deviceTypeId,final int version)
    {
        // The manifest version is sent as a decimal string, so version 2 becomes "2".
        Call<DeviceManifestBaseResponse> call = connectionApis.getDeviceManifest("application/json","Bearer "+accessToken,deviceTypeId,Integer.toString(version));

        call.enqueue(new Callback<DeviceManifestBaseResponse>() {
            @Override
            public void onResponse(Call<DeviceManifestBaseResponse> call, Response<DeviceManifestBaseResponse> response) {
                // The body is read before the status check; it is only used after a 200 response.
                final DeviceManifestBaseResponse deviceManifestBaseResponse = response.body();
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    return;
                }
                final DeviceManifestResponse deviceManifestResponse = deviceManifestBaseResponse.getDeviceManifestResponse();
                final DeviceManifestProperties deviceManifestProperties= deviceManifestResponse.getProperties();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        DeviceManifest deviceManifest = new DeviceManifest();

                        // The dtid comes from the argument, while the version comes from the
                        // response, not from the requested number.
                        deviceManifest.setDtid(deviceTypeId);
                        deviceManifest.setVersion(deviceManifestResponse.getVersion());

                        JSONObject field;
                        JSONObject action;
                        // Fields and actions are converted from Gson values to org.json objects.
                        // If the second parse throws, fields are already set and actions are not,
                        // and the manifest is still inserted below.
                        try {
                            field =new JSONObject(deviceManifestProperties.getFields().toString());
                            action = new JSONObject(deviceManifestProperties.getActions().toString());
                            deviceManifest.setFields(field);
                            deviceManifest.setActions(action);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        databaseAccessor.insertDeviceTypeManifest(deviceManifest);
                        // Sent after every insert, including one whose fields or actions could not
                        // be parsed.
                        notifyChange("devicemanifestloaded");
                    }
                }.start();
            }

            @Override
            public void onFailure(Call<DeviceManifestBaseResponse> call, Throwable t) {

            }
        });

    }

    /**
     * Loads the device's most recent messages, up to the given number, and inserts them.
     * "deviceactivityrefreshed" is broadcast on success, on a non-200 response and on a transport
     * failure.
     */
    public void loadDeviceLastMessages(String sdid, int numberOfMessages)
    {
        Call<LastMessagesBaseResponse> call = connectionApis.getLastMessages("application/json","Bearer "+accessToken,numberOfMessages,sdid);

        call.enqueue(new Callback<LastMessagesBaseResponse>() {
            @Override
            public void onResponse(Call<LastMessagesBaseResponse> call, Response<LastMessagesBaseResponse> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    notifyChange("deviceactivityrefreshed");
                    return;
                }
                // The messages list is raw-typed and passed to the database unchanged.
                final List messageResponses= response.body().getMessages();

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        databaseAccessor.insertDeviceMessages(messageResponses);
                        notifyChange("deviceactivityrefreshed");
                    }
                }.start();
            }

            @Override
            public void onFailure(Call<LastMessagesBaseResponse> call, Throwable t) {
                notifyChange("deviceactivityrefreshed");
            }
        });
    }

    /**
     * Sends one named action with its parameters to a device. "deviceactionsuccess" or
     * "deviceactionfailed" reports the outcome; nothing is stored locally.
     */
    public void postDeviceAction(String sdid, String actionName, JSONObject actionBody)
    {
        ArrayList<Actions> actions = new ArrayList<>();
        JsonParser jsonParser = new JsonParser();

        // Converts the org.json body to a Gson JsonObject, the type the Actions model takes; a
        // JSONObject's toString always yields an object, so getAsJsonObject succeeds.
        JsonObject actionBodyInJSON = jsonParser.parse(actionBody.toString()).getAsJsonObject();


        // The list always holds exactly this one action.
        actions.add(new Actions(actionName,actionBodyInJSON));

        PostActionBody postActionBody = new PostActionBody(sdid,new ActionsBody(actions));

        Log.i("FetchDevices","PostAction "+postActionBody.toString());

        Call<JSONObject> postActionCall = connectionApis.postAction("application/json",
                "Bearer " + accessToken, postActionBody);

        postActionCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    notifyChange("deviceactionfailed");
                    return;
                }
                notifyChange("deviceactionsuccess");
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                notifyChange("deviceactionfailed");
            }
        });
    }

    /**
     * Asks for a device's presence and stores its last-seen time. When the server has no last-seen
     * value it falls back to a status request for the same device.
     */
    public void getPresence(final String sdid)
    {
        Call<PresenceBaseResponse> presenceCall = connectionApis.getPresence("application/json",
                "Bearer " + accessToken, sdid);

        presenceCall.enqueue(new Callback<PresenceBaseResponse>() {
            @Override
            public void onResponse(Call<PresenceBaseResponse> call, Response<PresenceBaseResponse> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    return;
                }
                PresenceBaseResponse presenceBaseResponse = response.body();
                PresenceResponse presenceResponse = presenceBaseResponse.getPresenceResponse();

                // A lastSeenOn of -1 marks a missing value; any other value is written as the
                // last-seen time.
                if(presenceResponse.getLastSeenOn() != -1 ) {
                    //update the last seen in the database
                    if (databaseAccessor.updateLastSeen(presenceBaseResponse.getSdid(), presenceResponse.getLastSeenOn()) > 0) {
                        notifyChange("device_presence_updated");
                    }
                }
                else
                {
                    //the last seen on has not been set , too old device
                    updateDeviceStatus(sdid);
                }
            }

            @Override
            public void onFailure(Call<PresenceBaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Creates a device in two chained requests: first the device itself, then a token for the new
     * device id. Success broadcasts "devicecreatedsuccess" with the id and token, then fetches the
     * full device record. A failure at either step broadcasts "devicecreatedfailed".
     */
    public void addDevice(final String deviceName, final String deviceDTId) {
        // The new device is registered under the user id read from Hawk at construction.
        DeviceAdd deviceAdd = new DeviceAdd(userId,deviceDTId,deviceName);

        Call<DeviceCreateBaseResponse> deviceCreateBaseResponseCall = connectionApis.addDevice("application/json","Bearer "+accessToken,deviceAdd);

        deviceCreateBaseResponseCall.enqueue(new Callback<DeviceCreateBaseResponse>() {
            @Override
            public void onResponse(Call<DeviceCreateBaseResponse> call, Response<DeviceCreateBaseResponse> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    notifyChange("devicecreatedfailed");
                    return;
                }
                DeviceCreateResponse deviceCreateResponse = response.body().getDeviceCreateResponse();


                // This request sends only the authorization header, unlike the other calls.
                Call<DeviceTokenUpdateBaseResponse> deviceTokenUpdateBaseResponseCall = connectionApis.getDeviceToken("Bearer "+accessToken,deviceCreateResponse.getDid());
                deviceTokenUpdateBaseResponseCall.enqueue(new Callback<DeviceTokenUpdateBaseResponse>() {
                    @Override
                    public void onResponse(Call<DeviceTokenUpdateBaseResponse> call, Response<DeviceTokenUpdateBaseResponse> response) {
                        if(response.code()!=200)
                        {
                            Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                            notifyChange("devicecreatedfailed");
                            return;
                        }
                        DeviceTokenUpdateResponse deviceTokenUpdateResponse = response.body().getDeviceTokenUpdateResponse();
                        final String did = deviceTokenUpdateResponse.getDid();
                        // This local variable shadows the field: it holds the new device's token,
                        // not the user's.
                        String accessToken = deviceTokenUpdateResponse.getAccessToken();
                        Intent deviceCreationSuccessful = new Intent();
                        deviceCreationSuccessful.putExtra("deviceId",did);
                        deviceCreationSuccessful.putExtra("deviceToken",accessToken);

                        deviceCreationSuccessful.setAction("devicecreatedsuccess");
                        // setPackage limits delivery to receivers in this app; this is the only
                        // broadcast that carries a token.
                        deviceCreationSuccessful.setPackage(context.getPackageName());
                        context.sendBroadcast(deviceCreationSuccessful);
                        // The fetch runs on a new thread, but fetchDevice only queues a request,
                        // so the thread ends right away.
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                super.run();
                                fetchDevice(did);
                            }
                        }.start();

                    }

                    @Override
                    public void onFailure(Call<DeviceTokenUpdateBaseResponse> call, Throwable t) {
                        notifyChange("devicecreatedfailed");
                    }
                });

            }

            @Override
            public void onFailure(Call<DeviceCreateBaseResponse> call, Throwable t) {
                notifyChange("devicecreatedfailed");
            }
        });
    }

    /**
     * Fetches one device, inserts it, and then starts follow-up loads for its type, manifest and
     * last 100 messages. Non-200 responses are only logged, and transport failures send nothing.
     */
    public void fetchDevice(String deviceId)
    {
        Call<SingleDeviceResponse> deviceCall = connectionApis.getDevice("application/json", "Bearer " + accessToken, deviceId);

        deviceCall.enqueue(new Callback<SingleDeviceResponse>() {
            @Override
            public void onResponse(Call<SingleDeviceResponse> call, Response<SingleDeviceResponse> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    return;
                }
                final DeviceListResponse deviceListResponse = response.body().getDeviceResponse();

                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        // The device row is written before the follow-up loads start.
                        databaseAccessor.insertDevice(deviceListResponse);

                        String dtid = deviceListResponse.getDtid();
                        // Its type is requested only if the dtid was not already in the set;
                        // forceNotify false makes that load part of the newDTIDs countdown.
                        if(deviceTypeSet.add(dtid))
                        {
                            loadDeviceType(dtid,false);
                        }
                        // The manifest is requested through the dedupe set, so devices that share
                        // a type and version trigger only one manifest load.
                        addDeviceManifestSet(dtid, deviceListResponse.getManifestVersion());
                        // Loads up to 100 of the device's latest messages, which broadcasts
                        // "deviceactivityrefreshed" when done.
                        loadDeviceLastMessages(deviceListResponse.getId(),100);

                    }
                }.start();
            }

            @Override
            public void onFailure(Call<SingleDeviceResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Sends a confirmation code for the given user id. Success broadcasts "sdrconfirmuser"; a
     * non-200 response or a transport failure broadcasts "devicecreatedfailed", the same action
     * addDevice uses for its failures.
     */
    public void confirmUser(String authorizedUserID, String confirmationCode)
    {
        ConfirmUserRequest requestData = new ConfirmUserRequest(authorizedUserID,confirmationCode);
        Call<JSONObject> call = connectionApis.confirmUser("application/json", "Bearer " + accessToken, requestData);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.code()!=200)
                {
                    notifyChange("devicecreatedfailed");
                    return;
                }
                notifyChange("sdrconfirmuser");
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                notifyChange("devicecreatedfailed");
            }
        });
    }

    /**
     * Shares the resource identified by sdr with the given user id. The outcome goes out as the
     * share success or failure action from Constants; nothing is stored locally.
     */
    public void shareDevice(String sdr, String authorizedUserID)
    {
        ShareDeviceRequest requestData = new ShareDeviceRequest(authorizedUserID);
        Call<JSONObject> call = connectionApis.shareDevice("application/json", "Bearer " + accessToken,sdr, requestData);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.code()!=200)
                {
                    notifyChange(Constants.DEVICE_SHARE_FAILED);
                    return;
                }
                notifyChange(Constants.DEVICE_SHARE_SUCCESS);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                notifyChange(Constants.DEVICE_SHARE_FAILED);
            }
        });
    }

    /**
     * Requests status for one device id or, as fetchDevices passes it, a comma-separated list of
     * ids. For each device it stores the snapshot and the newest of its last online, action and
     * message times as the last-seen time.
     */
    public void updateDeviceStatus(String sdid)
    {
        Call<DeviceStatus> deviceStatusCall = connectionApis.getDeviceStatus("application/json", "Bearer " + accessToken, sdid);

        deviceStatusCall.enqueue(new Callback<DeviceStatus>() {
            @Override
            public void onResponse(Call<DeviceStatus> call, Response<DeviceStatus> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    // A non-200 response still broadcasts "deviceactivityrefreshed".
                    notifyChange("deviceactivityrefreshed");
                    return;
                }
                final List<DeviceStatusResponse> deviceStatusResponses = response.body().getDevices();

                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        boolean updated = false;
                        for ( DeviceStatusResponse deviceStatusResponse : deviceStatusResponses)
                        {
                            DeviceStatusDataResponse deviceStatusDataResponse = deviceStatusResponse.getDeviceStatusDataResponse();
                            // The snapshot is stored under the device id, just as
                            // updateMessageSnapShot stores it under the sdid.
                            databaseAccessor.updateDeviceSnapShot(deviceStatusResponse.getDid(), deviceStatusDataResponse.getSnapshot().toString());
                            // Last-seen is the largest of -1 and the three times. For 1000, 0 and
                            // 1500 it gives 1500; -1 only remains when all three are below it.
                            long mostRecentTimeStamp = Math.max(Math.max(Math.max(-1L,deviceStatusDataResponse.getLastTimeOnline()),deviceStatusDataResponse.getLastActionReceived()),deviceStatusDataResponse.getLastMessageSent());
                            if (databaseAccessor.updateLastSeen(deviceStatusResponse.getDid(), mostRecentTimeStamp) > 0) {
                                updated = true;
                            }
                        }
                        if (updated) {
                            notifyChange("device_presence_updated");
                        }
                        notifyChange("deviceactivityrefreshed");

                    }
                }.start();
            }

            // A transport failure is silent, unlike a non-200 response.
            @Override
            public void onFailure(Call<DeviceStatus> call, Throwable t) {

            }
        });
    }

    /**
     * Reloads up to 100 rules, filtered by the "thisApplication" argument, and replaces the local
     * rule table with them. "rules_refreshed" is broadcast after the replace or on a non-200
     * response; a transport failure sends nothing.
     */
    public void getRules()
    {

        Call<GetRulesListResponse> deviceCall = connectionApis.getRules("application/json", "Bearer " + accessToken,"thisApplication",0,100);

        deviceCall.enqueue(new Callback<GetRulesListResponse>() {
            @Override
            public void onResponse(Call<GetRulesListResponse> call, Response<GetRulesListResponse> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    notifyChange("rules_refreshed");
                    return;
                }
                // Raw-typed list, inserted unchanged.
                final List rules = response.body().getRules();

                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        // Deleting first means rules missing from the response are removed locally
                        // as well.
                        databaseAccessor.deleteRules();
                        databaseAccessor.insertRules(rules);
                        notifyChange("rules_refreshed");

                    }
                }.start();
            }

            @Override
            public void onFailure(Call<GetRulesListResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Creates a rule from a name, description and its JSON definition. On a non-200 response the
     * server's error text is passed on in the "message" extra of "rules_create_failed".
     */
    public void createRule(String name, String description , JSONObject whenChange)
    {
        JsonParser parser = new JsonParser();

        // The org.json definition is converted to Gson, the type RuleBody takes.
        JsonObject convertedWhenChange = parser.parse(whenChange.toString()).getAsJsonObject();

        RuleBody ruleBody = new RuleBody(name,description,convertedWhenChange);

        Call<JSONObject> call = connectionApis.createRule("application/json", "Bearer " + accessToken,ruleBody);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    try {
                        // OkHttp's error body can be read only once. For a body of
                        // {"error":{"message":"x"}} the broadcast carries "x"; any body that does
                        // not parse that way makes the catch send a single space instead.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String error = jObjError.getJSONObject("error").getString("message");
                        notifyWithMessage("rules_create_failed", error);

                    }catch (Exception e){
                        notifyWithMessage("rules_create_failed", " ");
                    }

                    return;
                }
                notifyChange("rules_create_success");
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A transport failure uses notifyChange, so this broadcast has no "message" extra.
                notifyChange("rules_create_failed");
            }
        });
    }

    /**
     * Replaces a rule's name, description, definition and enabled flag. Rules are reloaded after
     * both a success and a non-200 response, so the local table follows the server either way; a
     * transport failure sends "rules_update_failed" with no reload.
     */
    public void updateRule(String rid, String name, String description, boolean active, JSONObject whenChange)
    {
        JsonParser parser = new JsonParser();

        JsonObject convertedWhenChange = parser.parse(whenChange.toString()).getAsJsonObject();

        RuleBody ruleBody = new RuleBody(name, description, convertedWhenChange);
        // The enabled flag is set separately, since the constructor call above does not take it.
        ruleBody.setEnabled(active);
        Call<JSONObject> call = connectionApis.updateRule("application/json", "Bearer " + accessToken, rid, ruleBody);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());

                    // Error text is pulled out the same way as in createRule, with a single space
                    // as the fallback.
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String error = jObjError.getJSONObject("error").getString("message");
                        notifyWithMessage("rules_update_failed", error);

                    }catch (Exception e){
                        notifyWithMessage("rules_update_failed", " ");
                    }
                    // Reloads even after a rejected update, so the local copy does not keep values
                    // the server refused.
                    getRules();
                    return;
                }

                notifyChange("rules_update_success");
                getRules();
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                notifyChange("rules_update_failed");
            }
        });
    }

    /**
     * Deletes a rule in the cloud. Only a 200 reloads the rule list; errors report the server
     * message as createRule does.
     */
    public void deleteRule(String rid)
    {
        Call<JSONObject> call = connectionApis.deleteRule("application/json", "Bearer " + accessToken, rid);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.code()!=200)
                {
                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String error = jObjError.getJSONObject("error").getString("message");
                        notifyWithMessage("rules_delete_failed", error);

                    }catch (Exception e){
                        notifyWithMessage("rules_delete_failed", " ");
                    }
                    return;
                }
                notifyChange("rules_delete_success");
                // Reloading replaces the whole local rule table, which removes the deleted rule.
                getRules();
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                notifyChange("rules_delete_failed");
            }
        });
    }

    /**
     * Asks the server to test-run the rule's action with the literal body "{}". The outcome goes
     * out as "rules_action_success" or "rules_action_failed", using the same error-text extraction
     * as createRule.
     */
    public void testRuleAction(String rid)
    {
        Call<JSONObject> call = connectionApis.ruleTestAction("application/json", "Bearer " + accessToken, rid,"{}");

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.code()!=200)
                {

                    Log.e(TAG,"FetchRequest Error - Call  "+call.toString()+" Response "+response.toString());
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String error = jObjError.getJSONObject("error").getString("message");
                        notifyWithMessage("rules_action_failed", error);

                    }catch (Exception e){
                        notifyWithMessage("rules_action_failed", " ");
                    }
                    return;
                }
                notifyChange("rules_action_success");
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                notifyChange("rules_action_failed");
            }
        });
    }
}
