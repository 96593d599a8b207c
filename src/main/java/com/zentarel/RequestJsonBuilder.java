/*
 * Builds the JSON bodies for two requests: a large parameter object and a small phone object. Both
 * methods put the argument values into a new JSONObject and return it. The only logic is which
 * keys are optional and how a few keys are named.
 */
package com.zentarel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * helper class for building the json fields
 */
public class RequestJsonBuilder {


    private static final String logTag = "sc";

    public static JSONObject buildRequestJson(String name, String pkid, String fuid, String diid, String acid, String bnid,
                                              String apid, String suid, String clid, String mcc, String mnc, String adid,
                                              String bpid, String spid, String said, String taid,
                                              String packageName, Boolean addt, String reid, int flag, boolean premium, String am,
                                              String av, String xlid, String sdks, boolean tunnel, boolean tenjin, String referral, String store_id, String saidSource, String auidSource) throws JSONException {


        JSONObject obj = new JSONObject();

        // The suid value reaches the debug log whenever debug logging is on.
        Logger.logDebug("suid", "suid = " + suid);

        // With org.json, put with a null value removes the key, so null string arguments leave
        // their key out instead of storing JSON null.
        obj.put("name", name);
        obj.put("pkid", pkid);
        obj.put("diid", diid);
        obj.put("acid", acid);
        obj.put("suid", suid);
        obj.put("said", said);
        obj.put("bnid", bnid);
        obj.put("apid", apid);
        obj.put("fuid", fuid);
        obj.put("clid", clid);
        obj.put("mcc", mcc);
        obj.put("mnc", mnc);
        obj.put("taid", taid);
        obj.put("adid", adid);
        obj.put("package", packageName);
        obj.put("am", am);
        obj.put("av", av);
        obj.put("bpid", bpid);
        obj.put("spid", spid);
        // addt is a boxed Boolean, so a null value also leaves the key out.
        obj.put("addt", addt);
        obj.put("reid", reid);
        obj.put("xlid",  xlid);
        obj.put("flag", flag);
        obj.put("premium", premium);
        obj.put("sdks", sdks);
        obj.put("tunnel", tunnel);
        obj.put("tenjin", tenjin);
        obj.put("store_id", store_id);
        // referral, saidSource and auidSource are added only when non-null. saidSource is stored
        // under the key auid and auidSource under dpid.
        if(referral != null){
            obj.put("referral", referral);
        }

        if (saidSource != null) {
            obj.put("auid", saidSource);
        }

        if (auidSource != null) {
            obj.put("dpid", auidSource);
        }

        return obj;
    }

    /**
     * alternative and manual are stored as the string "true" rather than as JSON booleans, and are
     * left out entirely when false.
     */
    public static JSONObject buildPhoneJson(String number, boolean alternative, boolean manual) throws JSONException {

        JSONObject obj = new JSONObject();
        obj.put("phone", number);
        if (alternative) {
            obj.put("alternative", "true");
        }
        if (manual) {
            obj.put("manual", "true");
        }
        return obj;
    }
}
