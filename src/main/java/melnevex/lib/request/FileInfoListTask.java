/*
 * Request task typed to a list of FileInfo, whose start2 and cleanup hooks do nothing.
 */
package melnevex.lib.request;

import java.util.List;

import melnevex.lib.data.FileInfo;

public class FileInfoListTask extends BaseRequest<List<FileInfo>> {

    @Override
    protected void cleanup() {

    }

    @Override
    protected void start2() {
    }

}
