/*
 * Builds demo data for a manager view. getFakeDemoShortList creates five sample ManagerRepView
 * objects, each pairing a Profile with a CollatedActivityReport that carries the goal, demos
 * scheduled and demos cancelled passed in. It returns them in a map keyed by profile id. The keys
 * come from each profile's setRandomUuid, so two samples with the same name still occupy separate
 * entries as long as those ids differ; the HashMap gives no ordering.
 */
package com.velmelix.helpers;

import com.velmelix.db.entity.CollatedActivityReport;
import com.velmelix.db.entity.ManagerRepView;
import com.velmelix.db.entity.Profile;

import java.util.HashMap;
import java.util.Map;

public class FakeManagerRepViewHelper {

    public Map<String, ManagerRepView> getFakeDemoShortList() {
        Map<String,ManagerRepView> managerRepViews = new HashMap<>();
        ManagerRepView managerRepView;

        managerRepView = getManagerRepView("Jhon Dou", 6, 5, 0);
        managerRepViews.put(managerRepView.getProfile().getProfileId(),managerRepView);

        managerRepView = getManagerRepView("Jhon Dou", 5, 2, 0);
        managerRepViews.put(managerRepView.getProfile().getProfileId(),managerRepView);

        managerRepView = getManagerRepView("Bbrash", 5, 4, 0);
        managerRepViews.put(managerRepView.getProfile().getProfileId(),managerRepView);

        managerRepView = getManagerRepView("Abrash", 5, 4, 0);
        managerRepViews.put(managerRepView.getProfile().getProfileId(),managerRepView);

        managerRepView = getManagerRepView("Jack Douglas", 5, 3, 0);
        managerRepViews.put(managerRepView.getProfile().getProfileId(),managerRepView);
        return managerRepViews;
    }

    private ManagerRepView getManagerRepView(String name, Integer goal, Integer demoSched, Integer demoCanc) {

        Profile profile = new Profile();
        profile.setRandomUuid();
        profile.setName(name);

        CollatedActivityReport collatedActivityReport = new CollatedActivityReport();
        collatedActivityReport.setRandomUuid();
        // Setting the profile id on the report is what ties each report to its rep's profile.
        collatedActivityReport.setProfileId(profile.getProfileId());
        collatedActivityReport.setGoal(goal);
        collatedActivityReport.setDemosScheduled(demoSched);
        collatedActivityReport.setDemosCancelled(demoCanc);

        ManagerRepView managerRepView = new ManagerRepView();
        managerRepView.setProfile(profile);
        managerRepView.setCollatedReport(collatedActivityReport);

        return managerRepView;
    }

}
