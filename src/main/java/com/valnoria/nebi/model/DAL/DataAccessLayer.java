/*
 * Wraps each server operation in a SOAP 1.1 request sent over HTTP to one fixed web-service
 * endpoint. The login, session and licence methods pack their arguments into parallel name and
 * value arrays and hand them to CallWSMethod, which builds the request, sends it and returns the
 * response as text. The string-returning methods never let an exception escape; failures come back
 * as strings starting with "error:", so callers must inspect the returned text. The NoReturn
 * variants make the same call but discard both the response and any failure.
 */
package com.valnoria.nebi.model.DAL;

import com.valnoria.nebi.helper.HelperFunctions;
import com.valnoria.nebi.helper.MarshalDouble;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 Constant ve temel yapı methodlarını içeren Class<br>
 Sık kullanılan methodlar<br>
 CallWSMethod <br>
 CallWSMethodNoReturn <br>
 */
public class DataAccessLayer {


    //web service linki
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Every call in this class goes to this single endpoint, and each call creates its own
     * AndroidHttpTransport on it, so no connection state is shared between calls.
     */
    private static final String URL = "https://service.example/MobileWebService.asmx";
    /**
     * The SOAP action for a call is this namespace combined with the method name through
     * HelperFunctions.concat.
     */
    private static final String SOAP_ACTION = NAMESPACE;


    /**
     * /
     * /LOGIN METHODLARI
     * /
     */

    public String getSalesmanLogin(String code,String password){
        try{
            // The names array pairs index by index with the values array, and each name must match
            // what the server operation expects.
            return CallWSMethod("GetSalesmanLogin", new String[]{"pCode","pPassword"},new Object[]{code,password});
        }catch(Exception e){
            // This error text has no method name, unlike the error strings built inside
            // CallWSMethod.
            return String.format("error: %s",e.getMessage());
        }

    }
    public String getCustomerLogin(String code,String userCode,String password){
        try{
            return CallWSMethod("GetCustomerLogin", new String[]{"pCode","pUserCode","pPassword"},new Object[]{code,userCode,password});
        }catch(Exception e){
            return String.format("error: %s",e.getMessage());
        }

    }

    public String getSession(int id,int type,int tno){
        try{
            return CallWSMethod("InsertSession", new String[]{"userId","loginType","terminalNo"},new Object[]{id,type,tno});
        }catch(Exception e){
            return String.format("error: %s",e.getMessage());
        }

    }

    public String checkLicence(int userType,int userId,int deviceType,String IMEI){
        try{
            return CallWSMethod("LicenceCheck", new String[]{"userType","userId","deviceType","IMEI"},new Object[]{userType,userId,deviceType,IMEI});
        }catch(Exception e){
            return String.format("error: %s",e.getMessage());
        }

    }




    /**
     * Sunucuya çağrı yapan method<br>
     * Transport işlemlerini denetleyen methodlar<br>
     * Response bilgisini döndürmek amacıyla kullanılır<br>
     * @param method: çağrı yapılacak method adı
     * @param paramName: sunucudan çağrılacak parametre adı
     * @param paramValue: sunucudan çağrılacak parametre değeri
     * @return Methodun sonucu string olarak döner
     */
    public String CallWSMethod(String method, String[] paramName,Object[] paramValue) {

        try {
            SoapObject request = new SoapObject(NAMESPACE, method);
            // A mismatch returns this text without contacting the server, and the text does not
            // start with "error:", so a check on that prefix alone will not catch it.
            if (paramName.length != paramValue.length) {
                return  "Pareamter - Value Match Error";
            }

            // For example, names {pCode, pPassword} with values {code, password} add two
            // properties in that order.
            for (int i = 0; i < paramName.length; i++) {
                request.addProperty(paramName[i], paramValue[i]);
            }


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet mode applies the namespace handling that ASP.NET .asmx services expect, so
            // the server can read the parameters.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDouble md = new MarshalDouble();
            // MarshalDouble is registered on the envelope before the call so that it takes part in
            // serializing the request.
            md.register(envelope);

            AndroidHttpTransport aht = new AndroidHttpTransport(URL);
            aht.call(HelperFunctions.concat(SOAP_ACTION,method), envelope);
            // A SOAP fault raises an exception here, and a null response fails on toString; the
            // catch turns either into an error string naming the method.
            Object result = envelope.getResponse();
            return result.toString();
        } catch (Exception e) {
            return String.format("error: %s %s", method, e.getMessage());
        }
    }
    /**sunucuya çağrı yapan ama geriye değer döndürmeyen methodlar*/
    public void CallWSMethodNoReturn(String method, String[] paramName,Object[] paramValue) {

        try {
            SoapObject request = new SoapObject(NAMESPACE, method);
            // Unlike CallWSMethod, a mismatch here ends silently, with no request sent and no
            // signal to the caller.
            if (paramName.length != paramValue.length) {
                return;
            }

            for (int i = 0; i < paramName.length; i++) {
                request.addProperty(paramName[i], paramValue[i]);
            }


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            MarshalDouble md = new MarshalDouble();
            md.register(envelope);

            AndroidHttpTransport aht = new AndroidHttpTransport(URL);
            aht.call(HelperFunctions.concat(SOAP_ACTION,method), envelope);
            // The response is read but dropped, and the empty catch swallows every failure, so
            // callers cannot tell whether the call succeeded.
            envelope.getResponse();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sunucuya çağrı yapan method<br>
     * Transport işlemlerini denetleyen methodlar<br>
     * Response bilgisini döndürmek amacıyla kullanılır<br>
     * @param method: çağrı yapılacak method adı
     * @return Methodun sonucu string olarak döner
     */
    public String CallWSMethod(String method) {

        try {
            // This overload sends the method with no properties and does not register
            // MarshalDouble, since there are no values to serialize.
            SoapObject request = new SoapObject(NAMESPACE, method);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            AndroidHttpTransport aht = new AndroidHttpTransport(URL);
            aht.call(HelperFunctions.concat(SOAP_ACTION,method), envelope);
            Object result = envelope.getResponse();
            return  result.toString();
        } catch (Exception e) {
            return String.format("error: %s %s", method, e.getMessage());
        }
    }
    /**sunucuya çağrı yapan ama geriye değer döndürmeyen methodlar*/
    public void CallWSMethodNoReturn(String method) {

        try {
            SoapObject request = new SoapObject(NAMESPACE, method);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            AndroidHttpTransport aht = new AndroidHttpTransport(URL);
            aht.call(HelperFunctions.concat(SOAP_ACTION,method), envelope);
            envelope.getResponse();

        } catch (Exception ignored) {
        }

    }



}
