package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * API envelope whose data is an AccountSettings.
 */
public class AccountSettingsResponse extends ApiResponse<AccountSettings> {
//{
//    "status": "Success",
//    "serverMessage": "",
//    "clientMessage": "",
//    "data":{
//    "permisisonLevel": 1,
//    "offlineAccessLifeTimeInSecodes": 60,
//    "hasDisneyContentAccess": false,
//    "serverTime": "19-01-2017 10:33:45 AM"}
//}
}
