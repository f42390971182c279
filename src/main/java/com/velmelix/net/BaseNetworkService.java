/*
 * Subclasses call executeRequest, normally from onHandleIntent. Because IntentService runs each
 * intent on one worker thread, requests run one at a time. executeRequest builds the HTTP request
 * from the operation, sends it and then fills the operation in place: status code, raw body,
 * parsed entities or error message. It always ends by calling processResponse, including after an
 * IOException. processResponse hands successful operations to the subclass's saveData before
 * broadcasting, so receivers see data that is already stored. preferencesManager is assigned in
 * onCreate, and createRequest needs it to read the token.
 */
package com.velmelix.net;

import android.app.IntentService;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.velmelix.db.entity.AveragePerformanceMetric;
import com.velmelix.db.entity.BaseEntity;
import com.velmelix.db.entity.EmailAddress;
import com.velmelix.db.entity.LoginResponse;
import com.velmelix.db.entity.Message;
import com.velmelix.db.entity.Office;
import com.velmelix.db.entity.PhoneNumber;
import com.velmelix.db.entity.PhotoUploadResponse;
import com.velmelix.db.entity.Profile;
import com.velmelix.db.entity.ResponseError;
import com.velmelix.db.entity.SalesLevelCommissions;
import com.velmelix.utils.L;
import com.velmelix.utils.PreferencesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runs a BaseOperation over HTTP against the web service: the operation's method and url, its
 * entities as the JSON body and the stored token in the "token" header. The answer is read into
 * the entity class that the url stands for, kept on the operation and sent back to the screens as
 * the local broadcast "operation".
 */
public abstract class BaseNetworkService extends IntentService {

    private static final String TAG = "BaseNetworkService";
    /**
     * Receivers must register for this action. The extra that carries the operation is put under
     * the literal key "operation".
     */
    public static final String ACTION_OPERATION = "operation";
    /**
     * Applied separately to connecting and to each socket read, so one slow request can take
     * longer than 20 seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    /** The entity class of each url's answer, by WSUrl id. */
    private static final HashMap<Integer, Class<? extends BaseEntity>> RESPONSE_CLASSES = new HashMap<>();

    static {
        // The map is looked up with WSUrl.matchUrl(operation.getUrl()). A url with no entry still
        // gets its status code and raw body on a 200, but no response entities. All three login
        // urls parse into LoginResponse.
        RESPONSE_CLASSES.put(WSUrl.LOGIN_ID, LoginResponse.class);
        RESPONSE_CLASSES.put(WSUrl.TRAINEE_LOGIN_ID, LoginResponse.class);
        RESPONSE_CLASSES.put(WSUrl.TRAINEE_FIRST_LOGIN_ID, LoginResponse.class);
        RESPONSE_CLASSES.put(WSUrl.PROFILE_ID, Profile.class);
        RESPONSE_CLASSES.put(WSUrl.OFFICE_ID, Office.class);
        RESPONSE_CLASSES.put(WSUrl.PROFILE_EMAILS_ID, EmailAddress.class);
        RESPONSE_CLASSES.put(WSUrl.PHONE_NUMBERS_ID, PhoneNumber.class);
        RESPONSE_CLASSES.put(WSUrl.SALES_LEVEL_COMMISSIONS_BY_FILTER_ID, SalesLevelCommissions.class);
        RESPONSE_CLASSES.put(WSUrl.UPLOAD_PROFILE_PHOTO_ID, PhotoUploadResponse.class);
        RESPONSE_CLASSES.put(WSUrl.CREATE_MESSAGE_ID, Message.class);
        RESPONSE_CLASSES.put(WSUrl.AVERAGE_PERFORMANCE_METRIC_ID, AveragePerformanceMetric.class);
    }

    /**
     * Stays null until onCreate runs. createRequest dereferences it for the token.
     */
    protected PreferencesManager preferencesManager;

    public BaseNetworkService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferencesManager = PreferencesManager.getInstance();
    }

    /**
     * Each call creates a new client, and the finally block shuts its connection manager down.
     * Because processResponse sits outside the try, saveData and the broadcast still happen after
     * a network IOException.
     */
    protected void executeRequest(BaseOperation operation) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MILLIS);
        try {
            HttpResponse response = client.execute(createRequest(operation));
            // Buffering makes the entity repeatable. The body read here can therefore be read a
            // second time by readResponseToOperation, which stores the same string again.
            if (response.getStatusLine().getStatusCode() != 200 && response.getEntity() != null) {
                // An error's body is kept even where a subclass reads only the status.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
                operation.setResponseString(
                        readString(AndroidHttpClient.getUngzippedContent(response.getEntity())));
            }
            readResponseToOperation(response, operation);
        } catch (IOException e) {
            L.e(TAG, operation.getRequestUrl() + ": " + e);
            // Status 0 means no HTTP answer was received. processResponse skips saveData because
            // the status is not 200, but it still broadcasts.
            operation.setResponseStatusCode(0);
        } finally {
            client.getConnectionManager().shutdown();
        }
        processResponse(operation);
    }

    private HttpRequestBase createRequest(BaseOperation operation) throws IOException {
        String url = operation.getRequestUrl();
        HttpRequestBase request;
        // GET requests never carry a body. PUT becomes HttpPut, and every other method becomes
        // HttpPost.
        if (operation.getMethod() == BaseOperation.Method.GET) {
            request = new HttpGet(url);
        } else {
            HttpEntityEnclosingRequestBase bodyRequest = operation.getMethod() == BaseOperation.Method.PUT
                    ? new HttpPut(url) : new HttpPost(url);
            // Only the first entity is checked. If it is an AttachmentRequestEntity, the file at
            // its path is sent as image/jpeg and all other entities are left out of the request.
            if (!operation.getEntities().isEmpty()
                    && operation.getEntities().get(0) instanceof AttachmentRequestEntity) {
                String path = ((AttachmentRequestEntity) operation.getEntities().get(0)).getAttachmentPath();
                bodyRequest.setEntity(new FileEntity(new File(path), "image/jpeg"));
            } else {
                String json = getRequestJson(operation);
                // With no entities, getRequestJson returns null and the POST or PUT goes out with
                // no body.
                if (json != null) {
                    StringEntity body = new StringEntity(json, "UTF-8");
                    body.setContentType("application/json; charset=UTF-8");
                    bodyRequest.setEntity(body);
                }
            }
            request = bodyRequest;
        }
        // The header is left out when no token is stored or the token is empty.
        String token = preferencesManager.getString("token", null);
        if (!TextUtils.isEmpty(token)) {
            request.setHeader("token", token);
        }
        // Both body readers unwrap the content through getUngzippedContent. That call handles
        // gzip-encoded and plain responses alike, so a server that ignores this header still
        // works.
        request.setHeader("Accept-Encoding", "gzip");
        return request;
    }

    /**
     * One entity goes as its JSON object, several as a JSON array, none as no body.
     */
    protected String getRequestJson(BaseOperation operation) {
        ArrayList<BaseEntity> entities = operation.getEntities();
        if (entities.isEmpty()) {
            return null;
        }
        Gson gson = GsonWrapper.getGson();
        // One entity is sent as a bare object, for example {...}. Two or more are sent as an array
        // [{...},{...}]. An endpoint therefore receives a different JSON shape depending on the
        // entity count.
        return entities.size() == 1 ? gson.toJson(entities.get(0)) : gson.toJson(entities);
    }

    protected BaseOperation readResponseToOperation(HttpResponse response, BaseOperation operation)
            throws IOException {
        // The status code and raw body are stored before any parsing, so they survive a parse
        // failure.
        int code = response.getStatusLine().getStatusCode();
        operation.setResponseStatusCode(code);
        String body = "";
        if (response.getEntity() != null) {
            body = readString(AndroidHttpClient.getUngzippedContent(response.getEntity()));
        }
        operation.setResponseString(body);
        Gson gson = GsonWrapper.getGson();
        try {
            if (code == 200) {
                // A JSON array gives one entity per element, and an object gives one entity. Any
                // other JSON value, such as a bare string or null, leaves the list empty. An empty
                // list is still set.
                Class<? extends BaseEntity> clazz = RESPONSE_CLASSES.get(WSUrl.matchUrl(operation.getUrl()));
                if (clazz != null && !TextUtils.isEmpty(body)) {
                    ArrayList<BaseEntity> entities = new ArrayList<>();
                    JsonElement json = JsonParser.parseString(body);
                    if (json.isJsonArray()) {
                        for (JsonElement element : json.getAsJsonArray()) {
                            entities.add(gson.fromJson(element, clazz));
                        }
                    } else if (json.isJsonObject()) {
                        entities.add(gson.fromJson(json, clazz));
                    }
                    operation.setResponseEntities(entities);
                }
            } else if (!TextUtils.isEmpty(body)) {
                // If the body parses to null, for example a literal "null", the stored error
                // message is null. Malformed JSON or an unexpected shape is only logged, which
                // leaves both entities and error unset.
                ResponseError error = gson.fromJson(body, ResponseError.class);
                operation.setResponseError(error != null ? error.getError() : null);
            }
        } catch (JsonSyntaxException | IllegalStateException e) {
            L.e(TAG, operation.getRequestUrl() + ": " + e);
        }
        return operation;
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The buffer is never empty, so read returns a positive count or -1 at end of stream, and
        // the loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }

    /**
     * Stores what the app reads later from a successful answer, then tells the screens.
     */
    protected void processResponse(BaseOperation operation) {
        // saveData runs only for a 200 response. Error responses and status 0 are still broadcast,
        // but nothing is stored.
        if (operation.getResponseStatusCode() == 200) {
            saveData(operation);
        }
        notifyOperationFinished(operation);
    }

    protected abstract void saveData(BaseOperation operation);

    protected void notifyOperationFinished(BaseOperation operation) {
        Intent intent = new Intent(ACTION_OPERATION);
        // The operation object goes into the local broadcast with the response fields it carries,
        // so receivers read the outcome straight from it.
        intent.putExtra("operation", operation);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
