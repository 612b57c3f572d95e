/*
 * Compares two magazine lists by magazine code, sorting codes of the second list into those also
 * found in the first and those that are new; results accumulate in this instance's lists.
 */
package melnevex.lib.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineInfo;

public class MagazineDiff {
    private List<String> sharedCodes = new ArrayList<String>();
    private List<String> addedCodes = new ArrayList<String>();

    /**
     * For each item of comparable, scans origin for the same code: origin [A, B] and comparable
     * [B, C] give shared [B] and added [C]. Codes only in origin are not recorded, a repeated code
     * is recorded once per repeat, and the lists are never cleared, so a second call appends.
     */
    public void compare(List<MagazineInfo> origin, List<MagazineInfo> comparable) {
        int n1 = origin.size();
        int n2 = comparable.size();

        for (int i = 0; i < n2; i++) {
            MagazineInfo info1 = comparable.get(i);
            boolean found = false;
            for (int j = 0; j < n1; j++) {
                MagazineInfo info2 = origin.get(j);
                if (info1.getMagazineCode().equals(info2.getMagazineCode())) {
                    sharedCodes.add(info1.getMagazineCode());
                    found = true;
                    break;
                }
            }
            if (!found) {
                addedCodes.add(info1.getMagazineCode());
            }
        }
    }

    public List<String> getSharedCodes() {
        return sharedCodes;
    }

    public List<String> getAddedCodes() {
        return addedCodes;
    }

}
