/*
 * Counts the "exp" pref down by 10 on each broadcast while it is 20 or more. Once it falls between
 * 1 and 19, it posts a login request with the stored phone, phoneSn, vin and checkCode to
 * hostAddress plus "/bt/user/sdkLogin" and hands the reply to LoginResultHandler. A value of 0 or
 * below is rewritten as "0". For example, 35 becomes 25 and then 15, and the next broadcast logs
 * in.
 */
package com.dorvavel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvavel.Utils.CommandUtils;
import com.dorvavel.Utils.PrefsUtils;
import com.dorvavel.Utils.RequestBuilder;

public class LogUploadReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (Integer.parseInt(PrefsUtils.getValue(context, "exp", "0").toString()) > 0)
    {
      if (Integer.parseInt(PrefsUtils.getValue(context, "exp", "0").toString()) < 20) {
    	  CommandUtils.postJson(RequestBuilder.buildRegisterRequest(
        		PrefsUtils.getValue(context, "phone", "").toString(),
	            PrefsUtils.getValue(context, "phoneSn", "").toString(),
	            PrefsUtils.getValue(context, "vin", "").toString(),
	            PrefsUtils.getValue(context, "checkCode", "").toString()
	            ).toJSONString(),
	            PrefsUtils.getValue(context, "hostAddress", "").toString()+"/bt/user/sdkLogin",
	            new LoginResultHandler(this, context));
        return;
      }
      int exp = Integer.parseInt(PrefsUtils.getValue(context, "exp", "0").toString()) - 10;
      PrefsUtils.putValue(context, "exp", String.valueOf(exp), "String");
      return;
    }
    PrefsUtils.putValue(context, "exp", "0", "String");
  }
}
