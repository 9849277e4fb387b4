/*
 * Turns a JSON array into a list of AlertContact through Gson, using a TypeToken so the element
 * type survives erasure; the last parsed list stays in a static field shared by all callers.
 */
package bbsr.crut.mobus.utils;

import bbsr.crut.mobus.api.been.AlertContact;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Helper {
   static  ArrayList<AlertContact> alertContacts= new ArrayList<>();

   public static ArrayList<AlertContact> getEmergencyContactList(String json){
       alertContacts = (ArrayList<AlertContact>) fromJson(json,
               new TypeToken<ArrayList<AlertContact>>() {}.getType());
       // Both branches return the same list; Gson gives null for empty input, so callers can
       // receive null.
       if(alertContacts==null || alertContacts.size()<=0){
           return alertContacts;
       }else{
           return alertContacts;
       }
   }

    public static Object fromJson(String json, Type type) {
        return new Gson().fromJson(json, type);
    }
}
