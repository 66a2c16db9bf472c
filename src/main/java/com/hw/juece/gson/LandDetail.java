package com.hw.juece.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class LandDetail implements Serializable {

    /**
     * Primitive int, so a missing district_id key leaves 0 rather than null.
     */
    @Expose
    @SerializedName("district_id")
    private int districtId;

    @Expose
    @SerializedName("block_id")
    private int blockId;

    @Expose
    @SerializedName("plate_id")
    private int plateId;

    @Expose
    @SerializedName("plate_name")
    private String plateName;

    @Expose
    @SerializedName("video_url")
    private String videoUrl;

    /**
     * Parsed by the Date adapter of whichever Gson instance is used, so the JSON text must match
     * that instance's date format, or parsing fails.
     */
    @Expose
    @SerializedName("accept_bid_apply_etime")
    private Date acceptBidTime;


    public int getDistrictId() {
        return districtId;
    }

    public int getBlockId() {
        return blockId;
    }

    public int getPlateId() {
        return plateId;
    }

    public String getPlateName() {
        return plateName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public Date getAcceptBidTime() {
        return acceptBidTime;
    }
}
