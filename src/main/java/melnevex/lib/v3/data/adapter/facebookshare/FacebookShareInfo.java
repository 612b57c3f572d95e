package melnevex.lib.v3.data.adapter.facebookshare;

public interface FacebookShareInfo  {
}
