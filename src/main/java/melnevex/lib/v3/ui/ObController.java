package melnevex.lib.v3.ui;

import melnevex.lib.ookbeeme.service.Session;

public interface ObController {
	void changeUserContext(Session<?> user);

	Session<?> getUserContext();
}
