/*
 * Carries the user's point balance. An unset balance reads as 0 through getUserPoints, so callers
 * always get a plain number.
 */
package com.evririo.android.ireward24.tasks;

import com.evririo.android.ireward24.net.Response;

/**
 * Response for GetUserPoints task.
 */
public class GetUserPointsResponse extends Response {

    private Long userPoints;

    public GetUserPointsResponse(){}

    public GetUserPointsResponse(Long userPoints) {
        this.userPoints = userPoints;
    }

    public long getUserPoints() {
        // Unboxing a null Long would throw, so null is mapped to 0 here.
        return userPoints == null ? 0 : userPoints;
    }

    public void setUserPoints(long userPoints) {
        this.userPoints = userPoints;
    }

}
