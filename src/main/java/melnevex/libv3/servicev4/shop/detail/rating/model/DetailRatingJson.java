/*
 * Wraps rating data in ApiResponse, with the nested DetailRatingDataEntity as the payload. Gson
 * maps each field by its @SerializedName key, and each getter returns its field unchanged.
 */
package melnevex.libv3.servicev4.shop.detail.rating.model;

import com.google.gson.annotations.SerializedName;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DetailRatingJson extends ApiResponse<DetailRatingJson.DetailRatingDataEntity> {
    /**
     * Any key missing from the JSON leaves its int or float field at 0 and itemId at null. Missing
     * data therefore reads the same as a count or rating of zero.
     */
    public static class DetailRatingDataEntity {
        @SerializedName("itemId")
        private String itemId;
        @SerializedName("rate1")
        private int rate1;
        @SerializedName("rate2")
         private int rate2;
        @SerializedName("rate3")
        private int rate3;
        @SerializedName("rate4")
        private int rate4;
        @SerializedName("rate5")
        private int rate5;
        @SerializedName("overallRating")
        private float overallRating;
        @SerializedName("numberOfReview")
        private int numberOfReview;

        public String getItemId() {
            return itemId;
        }

        public int getRate1() {
            return rate1;
        }

        public int getRate2() {
            return rate2;
        }

        public int getRate3() {
            return rate3;
        }

        public int getRate4() {
            return rate4;
        }

        public int getRate5() {
            return rate5;
        }

        public float getOverallRating() {
            return overallRating;
        }

        public int getNumberOfReview() {
            return numberOfReview;
        }
    }
}
