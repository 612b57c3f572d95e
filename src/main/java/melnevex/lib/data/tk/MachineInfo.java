/*
 * Wraps one machine record parsed from a JSON object; the values sit in public fields and are also
 * returned by getters.
 */
package melnevex.lib.data.tk;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineInfo {
    public int _id;
    public int _accountId;
    public String _machineId;
    public String _createDate;

    public MachineInfo(JSONObject data){
        // All four keys are required and read in this order. The first missing one silently ends
        // parsing, so later ints stay 0 and later strings stay null.
        try {
            _id = data.getInt("Id");
            _accountId = data.getInt("AccountId");
            _machineId = data.getString("MachineId");
            _createDate = data.getString("CreateDate");

        } catch ( JSONException e){

        }
    }

    public int getId(){
        return _id;
    }

    public int getAccountId(){
        return _accountId;
    }

    public String getMachineId(){
        return _machineId;
    }

    public String getCreateDate(){
        return _createDate;

    }
}
