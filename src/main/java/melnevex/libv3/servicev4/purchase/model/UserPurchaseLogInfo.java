/*
 * Records each purchase step as an ORMLite row and sends it to the purchase-log API. Callers build
 * a row with with(), then call logToServer() or logResponseToServer(). Each call stamps the time
 * and sets orderIndex from the static ORDER_INDEX counter that all instances share. It then saves
 * the row and sends it asynchronously through the spice manager. When the server reports success,
 * the callback sets isLoggedToServer and saves the same row again, so the local table holds every
 * step and shows which ones reached the server.
 */
package melnevex.libv3.servicev4.purchase.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.Serializable;

import melnevex.lib.ScreenUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.database.OrmUserPurchaseLogDbManager;
import melnevex.libv3.purchasedialogs.PurchaseHistoryDialog;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.ui.v4.item.info.ContentInfo;

/**
 * Logs each step of a user purchase locally and to the server.
 */
@DatabaseTable(tableName = "UserPurchaseLogInfo")
public class UserPurchaseLogInfo implements Serializable, PurchaseHistoryDialog.TitledItem {
    /**
     * Default timeStamp for a row until logToServer replaces it with the current time.
     */
    private static final String dummyTimeStamp = "2010-03-01T00:00:00Z";
    /**
     * Step counter shared by every instance and kept only in memory. logToServer resets it to 1 on
     * USER_CLICK_BUY_BUTTON and adds 1 for any other action, so the steps after a buy click are
     * numbered in the order they are logged.
     */
    public static int ORDER_INDEX = 1;
    /**
     * Generated on insert; createOrUpdate uses it to tell a new row from an existing one, so the
     * second save after server success updates the same row.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;
    @DatabaseField
    private String timeStamp = dummyTimeStamp;
    @DatabaseField
    private int orderIndex = 1;
    @DatabaseField
    private boolean isLoggedToServer;
    @DatabaseField
    private String userName = "";
    @DatabaseField
    private int contentId;
    @DatabaseField
    private int contentType;
    @DatabaseField
    private String contentCode;
    @DatabaseField
    private String productId;
    @DatabaseField
    private String receipt;
    @DatabaseField
    private int resultCode;
    @DatabaseField
    private String message;
    @DatabaseField
    private String serviceResult;
    @DatabaseField
    private int melnevexNumbericId;
    @DatabaseField
    private String actionCode;

    public UserPurchaseLogInfo(){ }

    /**
     * Audio items store a numeric contentId with type 3. Books and magazines or newspapers store
     * the id string as contentCode with type 1 or 2. Any other content type leaves contentType at
     * 0, so isBook, isMagazine and isAudio all return false.
     */
    private UserPurchaseLogInfo(ContentInfo contentInfo, String productId, ActionCode actionCode){
        ContentType type = contentInfo.getContentType();
        if(type == ContentType.AUDIO){
            // Throws NumberFormatException when an audio id is not a decimal integer, for example
            // "12a".
            this.contentId = Integer.parseInt(contentInfo.getId());
            this.contentType = 3;
        }
        else{
            this.contentCode = contentInfo.getId();
            if(type == ContentType.BOOK){
                this.contentType = 1;
            }else if(type == ContentType.MAGAZINE || type == ContentType.NEWSPAPER){
                this.contentType = 2;
            }
        }
        this.productId = productId;
        // A new step starts with result 200 and an empty message; logResponseToServer overwrites
        // both.
        resultCode = 200;
        message = "";
        // Reads the current session, so with() expects a logged-in user whose account and profile
        // are present.
        userName = UserManager.getInstance().getSession().getAccount().getUsername();
        melnevexNumbericId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        this.actionCode = actionCode.getStrValue();
    }

    public static UserPurchaseLogInfo with(ContentInfo contentInfo, String productId, ActionCode actionCode) {
        return new UserPurchaseLogInfo(contentInfo, productId, actionCode);
    }

    public String getActionCode(){ return actionCode; }

    public int getContentType() {
        return contentType;
    }

    /**
     * Reads the numeric contentType set in the constructor: 1 is book, 2 is magazine or newspaper,
     * 3 is audio.
     */
    public boolean isBook(){
        return contentType == 1;
    }

    public boolean isMagazine(){
        return contentType == 2;
    }

    public boolean isAudio(){
        return contentType == 3;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentId() {
        return contentId;
    }

    public String getContentCode() {
        return contentCode;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getReceipt() {
        return receipt;
    }

    public UserPurchaseLogInfo setReceipt(String receipt) {
        this.receipt = receipt;
        return this;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getServiceResult() {
        return serviceResult;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setIsLoggedToServer(boolean isLoggedToServer) {
        this.isLoggedToServer = isLoggedToServer;
    }

    public boolean isLoggedToServer() {
        return isLoggedToServer;
    }

    public String getUserName() {
        return userName;
    }

    public int getMelnevexNumbericId(){
        return melnevexNumbericId;
    }

    /**
     * internally generate timestamp , orderIndex and store to db
     */
    public void logToServer(){
        timeStamp = ScreenUtils.getCurrentTimeStamp();
        // Expects actionCode to be set, as with() does. Example: a buy click gets orderIndex 1,
        // then BEFORE_CANPURCHASE gets 2 and RESPONSE_CANPURCHASE gets 3.
        if(getActionCode().equalsIgnoreCase(ActionCode.USER_CLICK_BUY_BUTTON.getStrValue())){
            ORDER_INDEX = 1;
        }else{
            ORDER_INDEX += 1;
        }
        orderIndex = ORDER_INDEX;
        // Saves before sending, so the step is kept locally with isLoggedToServer false even when
        // the request fails or never returns.
        createOrUpdateToDatabase();
        // Sends StorageManager.folderName as the client id, together with the profile user id read
        // from the current session.
        logToServer(StorageManager.folderName , UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
    }

    /**
     * Example: on an instance built with RESPONSE_REDEEM, logResponseToServer(500, false) stores
     * resultCode 500 and the message "RESPONSE_REDEEM is fail", then logs the row as the next
     * step.
     */
    public void logResponseToServer(int resultCode, boolean success) {
        setResultCode(resultCode);
        String message = success ? "success" : "fail";
        setMessage(getActionCode() + " is " + message);
        logToServer();
    }

    /**
     * Queues the request on the library spice manager and returns at once; the listener runs later
     * and updates this same instance.
     */
    private void logToServer(final String clientId, final int melneVexId){
        MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication()
                .execute(
                        AlacarteClientService.INSTANCE.getPurchaseApi().requestUserPurchaseLog(this, clientId, melneVexId),
                        new RequestListener<StatusResponse>() {
                            @Override
                            public void onRequestSuccess(StatusResponse response) {
                                // Both the envelope and its data must report success; otherwise
                                // the row keeps isLoggedToServer false.
                                if(response != null && response.isSuccess()){
                                    if(response.getData().isSuccess()){
                                        //success
                                        setIsLoggedToServer(true);
                                        createOrUpdateToDatabase();
                                    }
                                }
                            }

                            // Failures are ignored, leaving the saved row marked as not logged.
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {

                            }
                        }
                        );
    }

    /**
     * Returns true only when ORMLite reports that the row was created or updated; any exception is
     * printed and yields false.
     */
    public boolean createOrUpdateToDatabase(){
        boolean result = false;
        try{
            Dao.CreateOrUpdateStatus status = OrmUserPurchaseLogDbManager.INSTANCE.getHelper().getUserPurchaseInfoDao().createOrUpdate(this);
            if(status.isCreated() || status.isUpdated()){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes by id and returns the number of rows removed, which is 0 when nothing matched or
     * when an exception was printed.
     */
    public int deleteFromDatabase(){
        int itemRemoved = 0;
        try{
            itemRemoved = OrmUserPurchaseLogDbManager.INSTANCE.getHelper().getUserPurchaseInfoDao().delete(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        return itemRemoved;
    }

    /**
     * Each constant's string equals its name; that string is stored in actionCode and compared in
     * logToServer.
     */
    public static enum ActionCode{
        USER_CLICK_BUY_BUTTON("USER_CLICK_BUY_BUTTON"),
        BEFORE_CANPURCHASE("BEFORE_CANPURCHASE"),
        RESPONSE_CANPURCHASE("RESPONSE_CANPURCHASE"),
        BEFORE_REQUEST_PURCHASE_PLAYSTORE("BEFORE_REQUEST_PURCHASE_PLAYSTORE"),
        RESPONSE_FROM_PLAYSTORE("RESPONSE_FROM_PLAYSTORE"),
        BEFORE_USER_REDEEM("BEFORE_USER_REDEEM"),
        RESPONSE_REDEEM("RESPONSE_REDEEM"),
        ;
        private String strValue;
        private ActionCode(String strValue){
            this.strValue = strValue;
        }

        public String getStrValue(){
            return strValue;
        }
    }

    /**
     * Every log row appears in the purchase history dialog under this same fixed header.
     */
    @Override
    public String getTitleHeader() {
        return "Google Play";
    }
}
