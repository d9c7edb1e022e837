/*
 * Stores app settings in the private SharedPreferences file "share_date" and whole lists as JSON
 * in files of their own. getValue picks the typed getter from its default's runtime type and
 * putValue picks the setter from a type name, so a key is read with a default of the type it was
 * written as.
 */
package com.dorvavel.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

public class PrefsUtils {


 /**
  * An Integer default tries getInt and falls back to getString if that throws, e.g. when a String
  * is stored; a null context, or a default of another type such as null, returns the default.
  */
 public static Object getValue(Context context, String key,
   Object defaultObject) {
  if(context==null){
   return defaultObject;
  }

  SharedPreferences sp =  context.getSharedPreferences(
    "share_date", Context.MODE_PRIVATE);
  if (defaultObject instanceof String) {
   return sp.getString(key, (String) defaultObject);
  } else if (defaultObject instanceof Integer) {

   int result = 0;
   try{
    result = Integer.parseInt(defaultObject.toString());
    return sp.getInt(key, result);
   }catch (Exception e){
    return sp.getString(key, defaultObject.toString());
   }

  } else if (defaultObject instanceof Boolean) {
   return sp.getBoolean(key, (Boolean) defaultObject);
  } else if (defaultObject instanceof Float) {
   return sp.getFloat(key, (Float) defaultObject);
  }else if (defaultObject instanceof Long) {
   return sp.getLong(key, (Long) defaultObject);
  }

  return defaultObject;
 }

 /**
  * An unrecognised type name commits without changes; an object that does not match type throws
  * ClassCastException.
  */
 public static void putValue(Context context, String key, Object object,String type) {


  SharedPreferences sp = context.getSharedPreferences(
    "share_date", Context.MODE_PRIVATE);
  SharedPreferences.Editor editor = sp.edit();

  if ("String".equals(type)) {
   editor.putString(key, (String) object);
  } else if ("Integer".equals(type)) {
   editor.putInt(key, (Integer) object);
  } else if ("Boolean".equals(type)) {
   editor.putBoolean(key, (Boolean) object);
  } else if ("Float".equals(type)) {
   editor.putFloat(key, (Float) object);
  }else if ("Long".equals(type)) {
   editor.putLong(key, (Long) object);
  }
  editor.commit();

 }



 /**
  * Clears every key in the file called name, then writes the JSON under key name; a null context
  * or list writes nothing.
  */
 public static <T> void saveList(Context context, String name, List<T> dataList) {
  String strJson = "";


  if(context==null){
   return;
  }
  SharedPreferences sp = context.getSharedPreferences(name,
    Context.MODE_PRIVATE);
  SharedPreferences.Editor editor = sp.edit();
  if (dataList == null) {
   return;
  }
  Gson gson = new Gson();
  strJson = gson.toJson(dataList);
  if(editor!=null){
   editor.clear();
   editor.putString(name, strJson);
   editor.commit();
  }


 }
}
