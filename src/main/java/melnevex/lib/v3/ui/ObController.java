package melnevex.lib.v3.ui;

import melnevex.lib.ookbeeme.service.PageDownloadRequest;

public interface ObController {
	void changeUserContext(PageDownloadRequest<?> user);

	PageDownloadRequest<?> getUserContext();
}
