/*
 * Bundles the request fields with a list of recruits. prepareData encodes the inherited fields and
 * then each recruit, so the list returned by getPersonalRecruits should be filled before
 * prepareData is called once.
 */
package com.velmelix.aeva.recruiting.entity;

import java.util.ArrayList;

public class PersonalRecruitsRequest extends RecruitGetDataRequest {
    private static final long serialVersionUID = -3985605404181481413L;

    private ArrayList<PersonalRecruit> personalRecruits = new ArrayList<>();

    @Override
    public void prepareData() {
        super.prepareData();
        for(PersonalRecruit recruit : personalRecruits)
            recruit.prepareData();
    }

    public ArrayList<PersonalRecruit> getPersonalRecruits() {
        return personalRecruits;
    }
}
