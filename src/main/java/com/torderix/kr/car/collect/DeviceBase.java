package com.torderix.kr.car.collect;

/**
*设备采集基类
 */
public class DeviceBase
{
	//交易时间
	protected String TIME;
	//设备序列号
	protected String MEID;
	//交易类型
	protected String TYPE;
	//交易平台
	protected String APP_CODE;
	//APP版本号
	protected String APP_VERSION;
	//数据采集协议版本号
	protected String PROTOCOL_VERSION;
	//数据源版本号
	protected String SOURCE_VERSION;
	//渠道号
	protected String canal;
	//用户id
	protected String UID;

	/**
	 * Field names, upper-case ones included, become the JSON keys when a subclass is serialized by
	 * Gson, so renaming a field changes the payload. Every value is held as text.
	 */
	public String getAPP_CODE()
	{
		return this.APP_CODE;
	}

	public String getAPP_VERSION()
	{
		return this.APP_VERSION;
	}

	public String getCanal()
	{
		return this.canal;
	}

	public String getMEID()
	{
		return this.MEID;
	}

	public String getPROTOCOL_VERSION()
	{
		return this.PROTOCOL_VERSION;
	}

	public String getSOURCE_VERSION()
	{
		return this.SOURCE_VERSION;
	}

	public String getTIME()
	{
		return this.TIME;
	}

	public String getTYPE()
	{
		return this.TYPE;
	}

	public String getUID()
	{
		return this.UID;
	}

	public void setAPP_CODE(String APP_CODE)
	{
		this.APP_CODE = APP_CODE;
	}

	public void setAPP_VERSION(String APP_VERSION)
	{
		this.APP_VERSION = APP_VERSION;
	}

	public void setCanal(String canal)
	{
		this.canal = canal;
	}

	public void setMEID(String MEID)
	{
		this.MEID = MEID;
	}

	public void setPROTOCOL_VERSION(String PROTOCOL_VERSION)
	{
		this.PROTOCOL_VERSION = PROTOCOL_VERSION;
	}

	public void setSOURCE_VERSION(String SOURCE_VERSION)
	{
		this.SOURCE_VERSION = SOURCE_VERSION;
	}

	/**
	 * DeviceCollectHelper stores epoch milliseconds here, formatted as decimal text.
	 */
	public void setTIME(String TIME)
	{
		this.TIME = TIME;
	}

	public void setTYPE(String TYPE)
	{
		this.TYPE = TYPE;
	}

	public void setUID(String UID)
	{
		this.UID = UID;
	}
}
