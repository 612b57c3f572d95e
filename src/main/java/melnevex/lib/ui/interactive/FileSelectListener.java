package melnevex.lib.ui.interactive;

public interface FileSelectListener  {
}
