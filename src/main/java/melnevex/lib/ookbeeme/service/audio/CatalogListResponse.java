package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

// modeling classes
public class CatalogListResponse extends ApiResponse<AudioCatalogInfo> {}
