package com.pribevan.mars.resources;

/**
 * 靜態資源值類
 */
public final class R
{
    private R()
    {

    }
    
    public static final class integer 
    {
    	public static final int bitrate = 2131230725;
    	public static final int samplerate = 2131230728;
    	public static final int timeout = 2131230730;
    	
    	public static final int EnableAskUserRule = 2131230720;        
    	/** 是否啟用FB登入功能  */        
    	public static final int EnableFBLogin = 2131230721;
    	/** 是否啟用UJ帳號功能  */        
    	public static final int EnableUJAccount = 2131230722;

    	private integer()
    	{

    	}
    }
    
    public static final class string 
    {
    	public static final int AskUserRuleCheckOption = 2131427337;
    	public static final int Company = 2131427346;
    	//FB登入用網址  
    	public static final int FB_WebLoginReceiveURL = 2131427349;
    	public static final int FB_WebLoginURL = 2131427350;
    	public static final int Language = 2131427364;
    	public static final int MarsVersion = 2131427389;
    	//站台圖片上傳網站    
    	public static final int Mars_Image_Message_UploadServer = 2131427390;
    	//站台圖片上傳網站    
    	public static final int Mars_Image_Personal_UploadServer = 2131427391;        
    	//Mars營運主網址    
    	public static final int Mars_Service = 2131427392;        
    	//聲音下載伺服器    
    	public static final int Mars_Voice_DownloadServer = 2131427393;        
    	//聲音上傳伺服器    
    	public static final int Mars_Voice_UploadServer = 2131427394;        
    	public static final int Mars_WebApi = 2131427395;        
    	//英文版隱私權政策網址  
    	public static final int PrivacyPolicyEN = 2131427425;
    	//HK版隱私權政策網址  
    	public static final int PrivacyPolicyHK = 2131427426;
    	//JP版隱私權政策網址  
    	public static final int PrivacyPolicyJP = 2131427427;
    	//TW版隱私權政策網址  
    	public static final int PrivacyPolicyTW = 2131427428;
    	public static final int UJ_WebApi = 2131427444;        
    	//英文版服務規範網址  
    	public static final int UserRuleEN = 2131427450;
    	//HK版服務規範網址  
    	public static final int UserRuleHK = 2131427451;
    	//JP版服務規範網址  
    	public static final int UserRuleJP = 2131427452;
    	//TW版服務規範網址  
    	public static final int UserRuleTW = 2131427453;
    	//FB登入設定  
    	public static final int facebook_app_id_gameapp = 2131427530;
    	public static final int facebook_app_id_ujplatform = 2131427531;
    	public static final int facebook_app_name_gameapp = 2131427532;
    	public static final int facebook_app_name_ujplatform = 2131427533;
    	public static final int gameid = 2131427536;

    	private string()
    	{

    	}
    }
    
}
