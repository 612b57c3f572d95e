/*
 * A mutable object that carries the three parts of an activity result (request code, result code
 * and data Intent) as one unit, with a getter and setter for each.
 */
package melnevex.lib.bus;

import android.content.Intent;

public class ActivityResult {
    private int requestCode;
    private int resultCode;
    private Intent data;

    /**
     * Stores the Intent reference as given; null is accepted.
     */
    public ActivityResult(int requestCode,int resultCode,Intent data){
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
