package com.velmelix.net;

import com.velmelix.db.entity.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One request to the web service and, once NetworkService has run it, its response. It travels
 * to the service and back to the screens as a Serializable extra.
 */
public class BaseOperation implements Serializable {

    private static final long serialVersionUID = -1749514281839405962L;

    public enum Method {
        GET, POST, PUT
    }

    /** A WSUrl constant; where it is a template, urlParams fill it. */
    private String url;
    private String[] urlParams = new String[0];
    private Method method = Method.GET;
    /** Never null: many listeners call getTag().equals(...). */
    private String tag = "";

    /** Sent as the body. */
    private ArrayList<BaseEntity> entities = new ArrayList<BaseEntity>();
    /** Read from the response. */
    private ArrayList<BaseEntity> responseEntities = new ArrayList<BaseEntity>();
    private int responseStatusCode;
    private String responseString;
    private String responseError;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url, String... params) {
        this.url = url;
        this.urlParams = params;
    }

    /** The url to call: the template filled with its parameters. */
    public String getRequestUrl() {
        return urlParams.length == 0 ? url : String.format(url, (Object[]) urlParams);
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ArrayList<BaseEntity> getEntities() {
        return entities;
    }

    public ArrayList<? extends BaseEntity> getResponseEntities() {
        return responseEntities;
    }

    public void setResponseEntities(ArrayList<BaseEntity> responseEntities) {
        this.responseEntities = responseEntities;
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    public void setResponseStatusCode(int responseStatusCode) {
        this.responseStatusCode = responseStatusCode;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public String getResponseError() {
        return responseError;
    }

    public void setResponseError(String responseError) {
        this.responseError = responseError;
    }
}
