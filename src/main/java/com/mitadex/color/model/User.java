/*
 * Tracks the user's subscription state as three strings (user type, VIP type and VIP status) and
 * persists it as Gson JSON in preferences. loadUser restores the stored JSON. When nothing parses,
 * it builds a default, which becomes a free weekly VIP if the preference flag says so. update
 * derives the three values from the current subscription id and its start time, and each
 * derivation reads the present fields. It saves and returns true only when the result differs from
 * the current state.
 */
package com.mitadex.color.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mitadex.color.AppEx;
import com.mitadex.color.utils.PreferenceUtils;

public class User {
    public static final String VIP_TYPE = "vip_type";

    private static final String TAG = "UserManager";
    public static final String USER_TYPE = "user_type";
    public static final String VIP_STATUS = "vip_status";

    public static final String VIP_STATUS_FREE = "free";
    public static final String VIP_STATUS_GOOD = "good";
    public static final String VIP_STATUS_NONE = "none";

    public static final String USER_TYPE_VIP = "vip";
    public static final String USER_TYPE_NORMAL = "normal";

    public static final String VIP_TYPE_NONE = "none";
    public static final String VIP_TYPE_CANCEL = "vip_cancel";

    public String mUserType = USER_TYPE_NORMAL;
    public String mVipType = VIP_TYPE_NONE;
    public String mVipStatus = VIP_STATUS_NONE;

    public String getUserType() {
        return mUserType;
    }

    public void setUserType(String userType) {
        mUserType = userType;
    }

    public String getVipType() {
        return mVipType;
    }

    public void setVipType(String vipType) {
        mVipType = vipType;
    }

    public String getVipStatus() {
        return mVipStatus;
    }

    public void setVipStatus(String vipStatus) {
        mVipStatus = vipStatus;
    }

    /**
     * Any status other than none counts as VIP, including the free trial.
     */
    public boolean isVip() {
        return !VIP_STATUS_NONE.equals(mVipStatus);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares only the three state fields; update relies on this to decide whether to
        // persist.
        if (obj instanceof User) {
            User user = (User) obj;
            return mUserType.equals(user.getUserType()) &&
                    mVipType.equals(user.getVipType()) &&
                    mVipStatus.equals(user.getVipStatus());
        }
        return false;
    }

    public boolean update(String currentVipType, long startTime) {
        // All candidate values are computed before any field changes, because each cal method
        // reads the present state.
        User user = new User();
        String userType = calUserType(currentVipType);
        String vipType = calVipType(currentVipType);
        String vipStatus = calVipStatus(currentVipType, startTime);
        user.setUserType(userType);
        user.setVipType(vipType);
        user.setVipStatus(vipStatus);
        if (!equals(user)) {
            setUserType(user.getUserType());
            setVipType(user.getVipType());
            setVipStatus(user.getVipStatus());
            String jsonStr = new Gson().toJson(this);
            Log.d(TAG, "update: " + jsonStr);
            PreferenceUtils.setUser(AppEx.getInstance().getApplicationContext(), jsonStr);
            return true;
        }
        return false;
    }

    private String calUserType(String currentVipType) {
        // A user already typed vip stays vip even when the id is empty; only a normal user with no
        // id stays normal.
        if (TextUtils.isEmpty(currentVipType) && USER_TYPE_NORMAL.equals(mUserType)) {
            return USER_TYPE_NORMAL;
        }
        return USER_TYPE_VIP;
    }

    private String calVipType(String currentVipType) {
        // For example, "weekly_sub_pro" gives "vip_weekly_sub_pro"; an empty id gives vip_cancel
        // for a past VIP and none otherwise.
        if (!TextUtils.isEmpty(currentVipType)) {
            return "vip_" + currentVipType;
        } else if (USER_TYPE_VIP.equals(mUserType)) {
            return VIP_TYPE_CANCEL;
        }
        return VIP_TYPE_NONE;
    }

    private String calVipStatus(String currentVipType, long startTime) {
        if (TextUtils.isEmpty(currentVipType)) {
            return VIP_STATUS_NONE;
        }

        // A good status is kept as it is, so a finished trial is never recomputed.
        if (VIP_STATUS_GOOD.equals(mVipStatus)) {
            return VIP_STATUS_GOOD;
        }

        int day = getTrialDay(currentVipType);

        // The status becomes good once more than the trial length has passed since startTime, and
        // stays free before that. For example, weekly_sub_pro has 3 days, so a start 2 days ago
        // gives free and a start 4 days ago gives good.
        if (System.currentTimeMillis() - startTime > day * 24L * 60 * 60 * 1000) {
            return VIP_STATUS_GOOD;
        }
        return VIP_STATUS_FREE;
    }

    /**
     * Reached only with a non-empty id; unlisted ids get 0 days, so any time past startTime yields
     * good.
     */
    private int getTrialDay(String type) {
        switch (type) {
            case "monthly_sub_pro":
                return 7;
            case "yearly_sub_pro":
                return 7;
            case "weekly_sub_pro":
                return 3;
            default:
                return 0;
        }
    }

    public static User loadUser() {
        String userStr = PreferenceUtils.getUser(AppEx.getInstance().getApplicationContext());
        User user = null;
        Log.d(TAG, "loadUser: " + userStr);
        if (!TextUtils.isEmpty(userStr)) {
            Gson gson = new Gson();
            try {
                user = gson.fromJson(userStr, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Used when nothing is stored or the JSON fails to parse; without the VIP flag, the
        // defaults stay normal, none and none.
        if (user == null) {
            user = new User();

            if (PreferenceUtils.isVip(AppEx.getInstance().getApplicationContext())) {
                user.setVipStatus(VIP_STATUS_FREE);
                user.setVipType("vip_weekly_sub_pro");
                user.setUserType(USER_TYPE_VIP);
            }
        }

        return user;
    }
}
