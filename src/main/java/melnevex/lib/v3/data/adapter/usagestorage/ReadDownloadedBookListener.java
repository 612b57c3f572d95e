package melnevex.lib.v3.data.adapter.usagestorage;

public interface ReadDownloadedBookListener  {
}
