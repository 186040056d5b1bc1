/*
 * Asks the remote data layer whether the logged-in user may use the app on this device, reading
 * the login type and user id from Session.Current.
 */
package com.valnoria.nebi.model;

import com.valnoria.nebi.model.DAL.DataAccess;

public class Licence extends DataAccess {

    public Boolean Status = false;
    public String Message = "";


    /**
     * The reply is split on colons. If the first part equals "success", Status becomes true;
     * otherwise the second part becomes Message, so "fail:Expired" gives Status false and Message
     * "Expired".
     */
    public static Licence Check(String IMEI) {
        Licence lic = new Licence();

        int loginType = Session.Current.LoginType.getNumericType();
        int userId =0;

        if(Session.Current.LoginType == Session.LoginType.Customer)
            userId = Session.Current.Customer.Users.Id;
        else
            userId = Session.Current.Salesman.Id;

        String data =  getDAL().checkLicence(loginType, userId, 1, IMEI);
        String[] dataList = data.split(":");

        if(dataList[0].compareTo("success") == 0)
            lic.Status = true;
        else
            lic.Message = dataList[1];

        return lic;
    }
}
