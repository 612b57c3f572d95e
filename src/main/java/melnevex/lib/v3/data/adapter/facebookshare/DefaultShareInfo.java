/*
 * Holds share fields given directly as strings, for sharing content that has no service model to
 * adapt. The five values are fixed at construction and only read back through the
 * FacebookShareInfo getters.
 */
package melnevex.lib.v3.data.adapter.facebookshare;

public class DefaultShareInfo implements FacebookShareInfo {


    /**
     * The empty-string defaults never survive construction, because the only constructor
     * overwrites all five fields; a null argument therefore stays null.
     */
    private String Name = "";

    private String Description = "";

    private String Caption = "";

    private String ShareLink = "";

    private String PictureURL = "" ;


    /**
     * Arguments are stored as given, with no trimming or null checks, in the order name,
     * description, caption, link, picture.
     */
    public DefaultShareInfo(final String name
            ,final String description
            ,final String caption
            ,final String shareLink
            ,final String pictureUrl ){

        Name        = name;
        Description = description;
        Caption     = caption;
        ShareLink   = shareLink;
        PictureURL  = pictureUrl;
    }

    @Override
    public String getName(){
        return Name;
    }

    @Override
    public String getDescription(){
        return Description;
    }

    @Override
    public String getCaption(){
        return Caption;
    }

    @Override
    public String getShareLink(){
        return ShareLink;
    }

    @Override
    public String getPictureURL(){
        return PictureURL;
    }

    @Override
    public boolean isSharePromotionBook() {
        // Reports true like the other share adapters, so callers treat a plain share the same way
        // as a promotion share.
        return true;
    }
}
