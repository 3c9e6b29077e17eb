/*
 * Answers the web page's request for site settings with one JSON object: the server URL from
 * AppConfig, plus a company and a project. The company and project come from this bridge's fields
 * when those are set, and otherwise from AppData's home values.
 */
package com.alvaza.core.hybrid.bridges.sitesInfo;

import com.alvaza.core.AppConfig;
import com.alvaza.core.AppData;
import com.alvaza.core.hybrid.Bridge;
import com.alvaza.core.hybrid.BridgeCallback;

import org.json.JSONObject;

/**
 * Passes the server URL, company and project to the web page.
 */
public class SitesInfoBridge extends Bridge {

    /**
     * Project sent to the page; when null, the AppData home project is sent instead.
     */
    public String mProject;

    public String mCompany;

    public SitesInfoBridge() {

    }

    public SitesInfoBridge(String company, String project) {
        this.mCompany = company;
        this.mProject = project;
    }

    @Override
    public boolean jsToNative(String handlerName, JSONObject data, BridgeCallback callback) {
        // Only the matching handler name is answered; any other name returns false, and no
        // callback is made.
        if (getFunctionName().equals(handlerName)) {
            // Response data
            JSONObject result = new JSONObject();
            try {

                result.put("engineURL", AppConfig.getInstance(getActivity()).getServerURL());

                if (this.mCompany != null) {
                    result.put("company", this.mCompany);
                } else {
                    result.put("company", AppData.getInstance().getHomeCompany());
                }

                if (this.mProject != null) {
                    result.put("project", this.mProject);
                } else {
                    result.put("project", AppData.getInstance().getHomeProject());
                }

                // success callback
                callback.success(result);
            } catch (Exception e) {
                // A failure while building the result is only printed, so callback.success is
                // never reached and the page gets no reply, yet the method still returns true.
                e.printStackTrace();
            }

            return true;
        }

        return  false;
    }

}
