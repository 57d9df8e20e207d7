/*
 * A list of dubbings plus the server-reported total count.
 */
package com.mirerix.edu.dataserver.result.dubbing;

import java.util.List;

public class DubbingRankResult {


    /**
     * totalCount : 6
     */

    public int totalCount;
    public List<DubbingInfo> items;


}
