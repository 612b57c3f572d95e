package melnevex.lib.v3.ui;

interface ObBaseViewController {
	void showDialog(int index);

	void iniComponent();
}
