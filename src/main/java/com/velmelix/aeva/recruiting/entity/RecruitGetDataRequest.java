/*
 * Carries the identifying fields of a recruiting request plus a client OS string, and prepareData
 * Base64-encodes each non-null field in place. A subclass overrides prepareData and calls this
 * version first. It should run once, because a repeat encodes the already encoded values again.
 */
package com.velmelix.aeva.recruiting.entity;

import android.os.Build;
import android.util.Base64;

import java.io.Serializable;

/**
 * Web service request DTO.
 */
public class RecruitGetDataRequest implements Serializable {
    private static final long serialVersionUID = 7991198325733175688L;

    protected String firstThreeLettersOfLastName;
    protected String recruitId;
    /**
     * Set at construction to "Android " followed by the device's release string, and replaced only
     * through setOs.
     */
    protected String os = "Android " + Build.VERSION.RELEASE;

    public String getFirstThreeLettersOfLastName() {
        return firstThreeLettersOfLastName;
    }

    public void setFirstThreeLettersOfLastName(String firstThreeLettersOfLastName) {
        this.firstThreeLettersOfLastName = firstThreeLettersOfLastName;
    }

    public String getRecruitId() {
        return recruitId;
    }

    public void setRecruitId(String recruitId) {
        this.recruitId = recruitId;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void prepareData(){
        if (firstThreeLettersOfLastName != null)
            firstThreeLettersOfLastName = Base64.encodeToString(firstThreeLettersOfLastName.getBytes(), Base64.NO_WRAP);

        if (recruitId != null)
            recruitId = Base64.encodeToString(recruitId.getBytes(), Base64.NO_WRAP);

        if (os != null)
            os = Base64.encodeToString(os.getBytes(), Base64.NO_WRAP);
    }
}
